/*
 * Holds fixed lists that pair tool name string resources with tool output folders from AppConfig,
 * in two orders: audio tools first, and video tools first. Only the video-first pair is exposed;
 * index i of toolNameIdsShuffled matches index i of toolDirsOrdered, e.g. index 3 is video_merger
 * with mergedVideoDir.
 */
package app.util;

import com.draranor.video_isfresh27.R;

import java.util.Arrays;
import java.util.List;

public class ToolCatalog {
    private static final List<Integer> toolNameIds = Arrays.asList(
            R.string.audio_cutter, R.string.audio_converter, R.string.audio_merger,
            R.string.video_to_audio, R.string.video_converter, R.string.video_cutter, R.string.video_merger
    );
    private static final List<String> toolDirs = Arrays.asList(
            AppConfig.audioCutterDir, AppConfig.audioConverterDir, AppConfig.mergedAudioDir,
            AppConfig.videoToAudioDir, AppConfig.videoConverterDir, AppConfig.videoCutterDir, AppConfig.mergedVideoDir
    );
    private static final List<Integer> toolNameIdsShuffled = Arrays.asList(
            R.string.video_converter, R.string.video_to_audio, R.string.video_cutter,
            R.string.video_merger,
            R.string.audio_cutter, R.string.audio_converter, R.string.audio_merger
    );
    private static final List<String> toolDirsOrdered = Arrays.asList(
            AppConfig.videoConverterDir, AppConfig.videoToAudioDir, AppConfig.videoCutterDir,
            AppConfig.mergedVideoDir,
            AppConfig.audioCutterDir, AppConfig.audioConverterDir, AppConfig.mergedAudioDir
    );

    public static List<String> getToolDirsOrdered() {
        // Returns the shared fixed-size list from Arrays.asList; callers can't add or remove
        // entries, and set would change it for every caller.
        return toolDirsOrdered;
    }

    public static int getLayoutMode() {
        // The list has seven fixed entries, so this returns 0; 1 would need fewer than three
        // tools.
        return getToolNameIdsShuffled().size() < 3 ? 1 : 0;
    }

    public static List<Integer> getToolNameIdsShuffled() {
        return toolNameIdsShuffled;
    }
}
