/*
 * Answers which audio, video and subtitle codecs each container format accepts, and which audio
 * and video codec to pick by default. Each lookup is a switch over the format enum that either
 * builds a fresh array or picks a Codec constant. No call changes any state, so the methods can be
 * called in any order. The subtitle lookup alone takes a format string, which it first turns into
 * the enum through BaseCommandGenerator.parseVideoFormat. A null or unlisted format gives null
 * from the two list methods, an empty array from the subtitle method, and Codec.RECOMMENDED from
 * the two default methods.
 */
package app.format;

import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;

import app.converter.command.BaseCommandGenerator;

public class FormatCapabilities {
    /**
     * Index values 0 to 2. They are instance fields rather than static ones, so they are read
     * through an object.
     */
    public final int firstIndex = 0;
    public final int secondIndex = 1;
    public final int thirdIndex = 2;
    /**
     * Protected static strings shared by every instance and subclass. All four start out as empty
     * strings.
     */
    protected static String firstArgs = "";
    protected static String secondArgs = "";
    protected static String thirdArgs = "";
    protected static String fourthArgs = "";
    /**
     * The value begins with a space so it can be joined straight after earlier arguments in a
     * command string.
     */
    protected static String hevcTagArgs = " -vtag hvc1";
    /**
     * Container names are written in upper case. Every entry of mp4CompatibleContainers below also
     * appears in this list.
     */
    protected static String[] supportedContainers = new String[]{"3G2", "GP3", "AVI", "M4V", "MKV", "MOV", "MP4", "MPEG", "MPG", "MTS", "TS", "VOB", "WEBM"};
    protected static String[] mp4CompatibleContainers = new String[]{"3G2", "GP3", "M4V", "MKV", "MOV", "MP4", "VOB", "WEBM"};
    /**
     * Lower-case extensions with no leading dot. getAudioExtensions hands out this same array
     * object.
     */
    protected static String[] audioExtensions = new String[]{"flac", "ogg", "aac", "mp3", "mp2", "wma", "amr", "wav", "m4a", "opus", "ac3"};

    public FormatCapabilities() {
    }

    /**
     * Builds a new array on each call, so a caller may change it freely. Returns null both for a
     * null format and for any format without a case, so callers must check for null before
     * iterating. For example, WEBM gives {vorbis, opus} and VOB gives {ac3, mp2}.
     */
    public String[] getAudioCodecs(FileFormat targetFormat) {
        if (targetFormat == null) {
            return null;
        } else {
            String[] dest = null;
            switch (targetFormat) {
                case MP4:
                    dest = new String[]{"aac", "ac3", "e-ac3", "mp3", "mp2"};
                    break;
                case MKV:
                    dest = new String[]{"aac", "mp3", "ac3", "e-ac3", "mp2", "opus", "vorbis", "flac", "alac", "mp1"};
                    break;
                case GP3:
                    dest = new String[]{"aac", "amr_nb", "amr_wb"};
                    break;
                case F4V:
                    dest = new String[]{"aac", "mp3"};
                    break;
                case M4V:
                    dest = new String[]{"aac", "ac3"};
                    break;
                case MOV:
                    dest = new String[]{"aac", "mp3", "ac3", "mp2"};
                    break;
                case VOB:
                    dest = new String[]{"ac3", "mp2"};
                    break;
                case WEBM:
                    dest = new String[]{"vorbis", "opus"};
                    break;
                case FLV:
                    dest = new String[]{"aac", "mp3", "speex"};
                    break;
                case AVI:
                    dest = new String[]{"aac", "mp3", "ac3", "mp2", "amr_nb", "flac", "wma", "amr_wb"};
                    break;
                case MPEG:
                // MPEG and MPG share one list by falling through.
                case MPG:
                    dest = new String[]{"mp3", "mp2", "mp1"};
                    break;
                case WMV:
                    dest = new String[]{"wmav1", "wmav2", "wma"};
                    break;
                case MTS:
                    dest = new String[]{"aac", "ac3", "e-ac3"};
                    break;
                // This is the last case, so the missing break cannot fall into another case.
                case TS:
                    dest = new String[]{"aac", "mp3", "ac3", "mp2"};
            }

            return dest;
        }
    }

    /**
     * Never returns null. For example, MTS falls through together with M4V and TS to ac3, while
     * WMV gives wmav2.
     */
    public Codec getDefaultAudioCodec(FileFormat fileFormat) {
        if (fileFormat == null) {
            return Codec.RECOMMENDED;
        } else {
            Codec dest = null;
            switch (fileFormat) {
                case MP4:
                case MKV:
                case GP3:
                case F4V:
                case MOV:
                    dest = Codec.aac;
                    break;
                case M4V:
                case MTS:
                case TS:
                    dest = Codec.ac3;
                    break;
                case VOB:
                    dest = Codec.mp2;
                    break;
                case WEBM:
                    dest = Codec.vorbis;
                    break;
                case FLV:
                case AVI:
                case MPEG:
                case MPG:
                    dest = Codec.mp3;
                    break;
                case WMV:
                    dest = Codec.wmav2;
            }

            // dest stays null for any format the switch does not list, and that case is turned
            // into Codec.RECOMMENDED here.
            return dest == null ? Codec.RECOMMENDED : dest;
        }
    }

    /**
     * Works the same way as getDefaultAudioCodec. Nine containers share h264baseline; VOB, MPEG
     * and MPG give mpeg2video; a null or unlisted format gives Codec.RECOMMENDED.
     */
    public Codec getDefaultVideoCodec(FileFormat fileFormat) {
        if (fileFormat == null) {
            return Codec.RECOMMENDED;
        } else {
            Codec dest = null;
            switch (fileFormat) {
                case MP4:
                case MKV:
                case GP3:
                case F4V:
                case M4V:
                case MOV:
                case AVI:
                case MTS:
                case TS:
                    dest = Codec.h264baseline;
                    break;
                case VOB:
                case MPEG:
                case MPG:
                    dest = Codec.mpeg2video;
                    break;
                case WEBM:
                    dest = Codec.vp9;
                    break;
                case FLV:
                    dest = Codec.flv1;
                    break;
                case WMV:
                    dest = Codec.wmv2;
            }

            return dest == null ? Codec.RECOMMENDED : dest;
        }
    }

    /**
     * Returns the shared static array itself, not a copy, so any change a caller makes is seen by
     * every later caller.
     */
    public String[] getAudioExtensions() {
        return audioExtensions;
    }

    /**
     * A null string returns an empty array before any parsing is done. Any other string is parsed
     * first and the parsed value chooses the list.
     */
    public String[] getSubtitleCodecs(String inputFormat) {
        if (inputFormat == null) {
            return new String[0];
        } else {
            String[] dest = null;
            switch (BaseCommandGenerator.parseVideoFormat(inputFormat)) {
                case MP4:
                    dest = new String[]{"dvd_subtitle", "vobsub", "idx", "pgs", "sub", "subrip", "mov_text", "webvtt", "vtt", "srt", "ssa", "ass"};
                    break;
                case MKV:
                    dest = new String[]{"dvd_subtitle", "vobsub", "idx", "dvbsub", "dvdsub", "pgs", "sub", "subrip", "mov_text", "webvtt", "vtt", "srt", "ssa", "ass"};
                    break;
                case GP3:
                case F4V:
                case M4V:
                case MOV:
                    // GP3, F4V, M4V and MOV share this shorter list by falling through.
                    dest = new String[]{"subrip", "mov_text", "webvtt", "vtt", "srt", "ssa", "ass"};
                    break;
                case VOB:
                    dest = new String[]{"idx", "dvd_subtitle", "dvdsub", "dvbsub", "vobsub", "sub"};
                    break;
                case WEBM:
                    dest = new String[]{"vtt", "srt", "webvtt", "subrip"};
            }

            // Any parsed format without a case ends up here with an empty array rather than null,
            // unlike the two codec-list methods.
            return dest == null ? new String[0] : dest;
        }
    }

    /**
     * Entries are labels such as "h264 (baseline)" or "x265 (hevc)" rather than bare codec names.
     * Like getAudioCodecs, this returns a new array, or null for a null or unlisted format. For
     * example, WEBM gives {vp9, vp8, av1}.
     */
    public String[] getVideoCodecs(FileFormat targetFormat) {
        if (targetFormat == null) {
            return null;
        } else {
            String[] dest = null;
            switch (targetFormat) {
                case MP4:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "hevc", "mpeg4", "mpeg2", "mpeg1", "av1", "x265 (hevc)"};
                    break;
                case MKV:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "mpeg4", "mpeg2", "mpeg1", "hevc", "av1", "vp9", "vp8", "h262", "h261", "h265", "h266", "x265 (hevc)"};
                    break;
                case GP3:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "mpeg4", "h263"};
                    break;
                case F4V:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "h263"};
                    break;
                case M4V:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264"};
                    break;
                case MOV:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "hevc", "mpeg4", "mpeg2", "mpeg1", "flv1", "x265 (hevc)"};
                    break;
                case VOB:
                case MPEG:
                case MPG:
                    dest = new String[]{"mpeg2", "mpeg1", "x265 (hevc)"};
                    break;
                case WEBM:
                    dest = new String[]{"vp9", "vp8", "av1"};
                    break;
                case FLV:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "flv1", "vp6", "vp6f"};
                    break;
                case AVI:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "mpeg4", "mpeg2", "mpeg1", "vp9", "vp8", "hevc", "h265", "h263", "divx", "xvid", "h266", "x265 (hevc)"};
                    break;
                case WMV:
                    dest = new String[]{"wmv2", "wmv1", "wmv", "h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264"};
                    break;
                case MTS:
                case TS:
                    dest = new String[]{"h264 (baseline)", "h264 (high)", "h264 (main)", "h264 (high) level 4.2", "h264", "hevc", "mpeg4", "mpeg2", "mpeg1", "x265 (hevc)"};
            }

            return dest;
        }
    }
}
