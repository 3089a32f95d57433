package tasks;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;

import java.util.List;

import mediainfo.MediaInfoCollector;
import mediainfo.MediaInfoCollectorConfig;

/**
 * Hands the probed media info of a video merge to the collector. The picker opens the merger right
 * after, and the merger reads the list in its onCreate, so the list is written before this returns.
 */
public class MergeTaskRunner {
    private final MediaInfoCollector collector;
    private final MediaInfoCollectorConfig config;

    public MergeTaskRunner(MediaInfoCollector collector, MediaInfoCollectorConfig config) {
        this.collector = collector;
        this.config = config;
    }

    public void execute(List<MediaFileInfo> info) {
        collector.collect(info, config);
    }
}
