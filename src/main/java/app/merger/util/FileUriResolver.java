package app.merger.util;

import android.content.Context;
import android.net.Uri;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;

import java.io.File;

/** Names of picked files, and the clean-up of a failed merge's output. */
public class FileUriResolver {

    /** The last segment of a file path or URI, e.g. "song.mp3". */
    public static String fileName(String path) {
        if (path == null) {
            return "";
        }
        String segment = path.startsWith("content:") || path.startsWith("file:")
                ? Uri.parse(path).getLastPathSegment() : path;
        if (segment == null) {
            return path;
        }
        return segment.substring(segment.lastIndexOf('/') + 1);
    }

    /** Deletes what a failed or cancelled merge left at its output path. */
    public static void handleFailedTask(Context context, MergeTask task) {
        if (task == null || task.getOutputPath() == null || "external".equals(task.getOutputPath())) {
            return;
        }
        File output = new File(task.getOutputPath());
        if (output.isFile()) {
            output.delete();
        }
    }
}
