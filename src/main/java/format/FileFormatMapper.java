/*
 * Maps a file extension string to a FileFormat constant by upper-casing it and matching it against
 * a fixed set of names; null or unmatched input yields UNKNOWN, so callers never get null back.
 */
package format;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FileFormat;

import java.util.Locale;

public class FileFormatMapper {
    public static FileFormat parseFileFormat(String extension) {
        if (extension == null)
            return FileFormat.UNKNOWN;
        extension = extension.toUpperCase(Locale.ROOT);
        switch (extension) {
            case "MP4":
                return FileFormat.MP4;
            case "WEBM":
                return FileFormat.WEBM;
            case "MKV":
                return FileFormat.MKV;
            // Both spellings map to the same constant, so "3gpp" becomes "3GPP" and then GP3.
            case "3GP":
            case "3GPP":
                return FileFormat.GP3;
            case "WMV":
                return FileFormat.WMV;
            case "MPG":
                return FileFormat.MPG;
            case "AVI":
                return FileFormat.AVI;
            // "m2ts" and "mts" both resolve to MTS.
            case "MTS":
            case "M2TS":
                return FileFormat.MTS;
            case "MOV":
                return FileFormat.MOV;
            case "M4V":
                return FileFormat.M4V;
            case "TS":
                return FileFormat.TS;
            case "ORIGINAL":
                return FileFormat.ORIGINAL;
            case "F4V":
                return FileFormat.F4V;
            case "MPEG":
                return FileFormat.MPEG;
            case "VOB":
                return FileFormat.VOB;
            case "DAT":
                return FileFormat.DAT;
            case "FLV":
                return FileFormat.FLV;
            case "DAV":
                return FileFormat.DAV;
            case "MOVIE":
                return FileFormat.MOVIE;
            case "MOD":
                return FileFormat.MOD;
            // An empty string, or an extension passed with its leading dot such as ".mp4", also
            // ends here.
            default:
                return FileFormat.UNKNOWN;
        }
    }
}
