/*
 * Maps a codec name to a Codec constant, ignoring letter case; any name not listed falls back to
 * Codec.NONE.
 */
package app.media;

import com.draranor.audio_video_manager._enum.Codec;

public class CodecParser {
    public static Codec parseCodec(String value) {
        // The value must not be null, since toLowerCase is called on it directly; lowering first
        // lets "H264" and "h264" both reach the h264 case.
        switch (value.toLowerCase()) {
            case "h264" : return Codec.h264;
            case "h265" : return Codec.h265;
            case "h266" : return Codec.h266;
            case "hevc" : return Codec.hevc;
            case "mpeg4" : return Codec.mpeg4;
            case "h261" : return Codec.h261;
            case "h262" : return Codec.h262;
            case "mpeg1video" : return Codec.mpeg1video;
            case "mpeg2video" : return Codec.mpeg2video;
            case "h263" : return Codec.h263;
            case "flv1" : return Codec.flv1;
            case "wmv1" : return Codec.wmv1;
            case "wmv2" : return Codec.wmv2;
            case "av1" : return Codec.av1;
            case "vp6" : return Codec.vp6;
            case "vp6f" : return Codec.vp6f;
            case "vp8" : return Codec.vp8;
            case "vp9" : return Codec.vp9;
            // Besides concrete codecs, the option words fast and recommended map to the FAST and
            // RECOMMENDED constants.
            case "fast" : return Codec.FAST;
            case "recommended" : return Codec.RECOMMENDED;
            default : return Codec.NONE;
        }
    }
}
