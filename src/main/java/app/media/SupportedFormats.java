/*
 * Lists the video extensions the app recognizes and maps an extension string to a FileFormat,
 * case-insensitively and with null giving UNKNOWN.
 */
package app.media;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FileFormat;

import java.util.Locale;

public class SupportedFormats extends MediaInfo {
    public final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "mov", "flv", "mkv", "avi", "mts", "m2ts", "ts", "m4v"};

    public static FileFormat parseFileFormat(String extension) {
        if (extension == null) return FileFormat.UNKNOWN;
        // Only five extensions map to a format; others in VIDEO_EXTENSIONS, such as flv or ts,
        // return UNKNOWN. Locale.ROOT keeps lowercasing independent of the device language.
        switch (extension.toLowerCase(Locale.ROOT)) {
            case "mp4" : return FileFormat.MP4;
            case "mkv" : return FileFormat.MKV;
            case "3gp" : return FileFormat.GP3;
            case "mov" : return FileFormat.MOV;
            case "avi" : return FileFormat.AVI;
            default: return FileFormat.UNKNOWN;
        }
    }

    public final String defaultExtension = "mp4";
}
