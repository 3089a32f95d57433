package format;

import com.draranor.audio_video_manager._enum.FileFormat;

import app.converter.command.BaseCommandGenerator;

/**
 * Maps a file extension to a FileFormat: audio formats first, then video formats. A missing or
 * unknown extension gives UNKNOWN.
 */
public class FormatResolver {

    public static FileFormat resolve(String extension) {
        if (extension == null) {
            return FileFormat.UNKNOWN;
        }
        FileFormat format = BaseCommandGenerator.parseAudioFormat(extension);
        return format != FileFormat.UNKNOWN ? format : BaseCommandGenerator.parseVideoFormat(extension);
    }
}
