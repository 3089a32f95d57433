package mediainfo;

import app.util.AppConfig;

/** Where MediaInfoCollector keeps the probed files of a video merge: AppConfig.mediaInfoFile. */
public class MediaInfoCollectorConfig {

    public String getFilePath() {
        return AppConfig.mediaInfoFile;
    }
}
