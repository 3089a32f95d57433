package tasks;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;

import java.util.ArrayList;
import java.util.List;

import mediainfo.MediaInfoCollector;
import mediainfo.MediaInfoCollectorConfig;

/**
 * Hands the probed media info of a video merge to the collector on a worker thread, so the
 * picker can open the merger at once.
 */
public class MergeTaskRunner {
    private final MediaInfoCollector collector;
    private final MediaInfoCollectorConfig config;

    public MergeTaskRunner(MediaInfoCollector collector, MediaInfoCollectorConfig config) {
        this.collector = collector;
        this.config = config;
    }

    public void execute(List<MediaFileInfo> info) {
        final List<MediaFileInfo> items = new ArrayList<>(info);
        Thread thread = new Thread(() -> collector.collect(items, config));
        thread.setName("MergeTaskRunner");
        thread.start();
    }
}
