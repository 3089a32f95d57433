package mediainfo;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import com.google.gson.GsonBuilder;

/** Writes the probed files of a video merge as a JSON list to the configured file. */
public class MediaInfoCollector {

    public void collect(List<MediaFileInfo> items, MediaInfoCollectorConfig config) {
        try (Writer writer = new FileWriter(config.getFilePath())) {
            writer.write(new GsonBuilder().create().toJson(items));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
