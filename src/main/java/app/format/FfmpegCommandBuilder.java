/*
 * Builds FFmpeg command fragments for a media converter and decides whether audio and video can be
 * stream-copied or must be re-encoded. It also produces advantage and disadvantage hint texts for
 * codec choices and guesses a subtitle file's charset. Most decisions come from searching the text
 * of an ffmpeg stream description for markers such as "Video:", "Audio:", "start: " and "Hz".
 * Several methods share state through inherited string fields, so call order matters.
 * buildCodecSettings writes firstArgs, which buildEncoderArgs reads for -preset, and
 * setScaleDimensions writes fourthArgs, which buildScaleFilter starts from. setAsyncFlag writes
 * secondArgs, setBitstreamFilter writes thirdArgs, and the per-container codec lists and defaults
 * come from the superclass.
 */
package app.format;

import android.content.Context;
import android.net.Uri;

import com.arthenica.ffmpegkit.util.Pair;
import com.google.android.gms.common.util.ArrayUtils;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.model.CodecInfo;
import com.draranor.audio_video_manager.model.IndexedLabel;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.video_isfresh27.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import app.converter.command.BaseCommandGenerator;

/**
 * Relies on FormatCapabilities for the per-container codec lists, the default codecs and the
 * argument fields; calls on one instance share those fields.
 */
public class FfmpegCommandBuilder extends FormatCapabilities {

    private String getResourceString(Context context, int resourceId) {
        return context.getResources().getString(resourceId);
    }

    /**
     * Besides returning the codec settings, this writes firstArgs, which buildEncoderArgs later
     * emits as the -preset value. It must therefore run before that step. With fastMode, baseline
     * h264 becomes libx264 at veryfast with no profile or level. The other h264 variants become
     * the h264 encoder with an explicit profile and level.
     */
    private CodecInfo buildCodecSettings(Codec codec, boolean fastMode) {
        CodecInfo codecInfo = new CodecInfo();
        if (fastMode && codec == Codec.h264baseline) {
            firstArgs = "veryfast";
            codecInfo.setCodec(Codec.libx264);
            return codecInfo;
        } else if (codec == Codec.h264baseline || codec == Codec.h264high || codec == Codec.h264main || codec == Codec.h264high_l4) {
            firstArgs = "";
            String profile = "high";
            String level = "3.0";
            switch (codec) {
                case h264baseline:
                    profile = "baseline";
                    firstArgs = "ultrafast";
                    break;
                case h264main:
                    profile = "main";
                    firstArgs = "superfast";
                    break;
                case h264high:
                    firstArgs = "superfast";
                    break;
                case h264high_l4:
                    level = "4.2";
                    firstArgs = "superfast";
                    break;
                default:
                    profile = "medium";
                    break;
            }
            codecInfo.setCodec(Codec.h264);
            codecInfo.setLevel(level);
            codecInfo.setProfile(profile);
            return codecInfo;
        }
        // Among codecs outside the h264 branches only libx265 sets firstArgs; every other codec
        // leaves firstArgs holding whatever an earlier call stored.
        if (codec == Codec.libx265) {
            firstArgs = "ultrafast";
        }
        codecInfo.setCodec(codec);
        return codecInfo;
    }

    /**
     * Lists the codecs that buildEncoderArgs may give a -preset; libxvid, av1, the mpeg encoders
     * and all others never get one.
     */
    private boolean isVideoEncoder(Codec codec) {
        switch (codec) {
            case libx264:
            case libx265:
            case h264:
            case h264high:
            case h264main:
            case h264high_l4:
            case h264baseline:
                return true;
            default:
                return false;
        }
    }

    /**
     * compatMode 0 accepts any non-null format, and any other mode accepts only MP4, GP3, MOV and
     * M4V. A null format is rejected before the mode is looked at.
     */
    private boolean isMp4CompatibleFormat(int compatMode, FileFormat format) {
        if (format == null) {
            return false;
        }
        if (compatMode == 0) {
            return true;
        }
        switch (format) {
            case MP4:
            case GP3:
            case MOV:
            case M4V:
                return true;
            default:
                return false;
        }
    }

    // metadata sniffing

    private Pattern buildScriptPattern(int confidenceLevel) {
        // Level 1 looks for a character in the Arabic Unicode block. Every other level looks for
        // the Specials block, which holds U+FFFD, the character Java's stream decoder substitutes
        // for bytes that are invalid in the chosen charset.
        String regex = confidenceLevel == 1 ? "\\p{InARABIC}"
                                            : "\\p{InSPECIALS}";
        return Pattern.compile(regex, Pattern.UNICODE_CASE);
    }

    /**
     * Decodes the file with the given charset and tests each character on its own against the
     * level's pattern, stopping at the first hit. Level 2 and above reads the whole file, while
     * lower levels stop after the fourth line. A failure to open or read returns what was found
     * before it, so an unreadable file gives false.
     */
    private boolean scanFileForScript(Context context, Uri fileUri,
                                      String charset, int confidenceLevel) {
        boolean matchFound = false;
        try {
            InputStream inputStream = context.getContentResolver()
                    .openInputStream(fileUri);
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inputStream, charset))) {

                String line;
                Pattern scriptPattern = buildScriptPattern(confidenceLevel);
                int linesRead = 0;

                while ((line = reader.readLine()) != null && !matchFound) {
                    linesRead++;
                    for (int i = 0; i < line.length(); i++) {
                        matchFound = scriptPattern
                                .matcher(line.charAt(i) + "").matches();
                        if (matchFound) break;
                    }
                    // Example: at level 1, lines one to four are scanned, and after the fourth,
                    // linesRead is 4 and the loop breaks even without a match.
                    if (confidenceLevel < 2 && linesRead > 3) break;
                }
                inputStream.close();
            } catch (Exception e) {
                if (inputStream != null) inputStream.close();
            }
        } catch (Exception e) { /* unreadable file keeps the result found so far */ }
        return matchFound;
    }

    // public helpers

    public String[] getVideoCodecHints(Context context, String codecName, int position) {
        // Index 0 collects advantage text and index 1 disadvantage text; both start empty and each
        // later step appends to them.
        String[] hints = new String[]{"", ""};
        // A null name at position 0 yields two empty strings; at other positions the null still
        // goes to the parser.
        if (codecName == null && position == 0) return hints;

        Codec codec = BaseCommandGenerator.parseVideoCodec(codecName);

        // Position 1 or the FAST codec adds the fast advantage and then continues to the codec's
        // own hints. Position 2 or RECOMMENDED returns at once with only the recommended texts, so
        // position 2 with vp9 gets no vp9 text.
        if (position == 1 || codec == Codec.FAST) {
            hints[0] += getResourceString(context, R.string.fast_codec_adv) + " ";
            // The fast disadvantage is added here only for FAST itself. For position 1 with a real
            // codec, each case below picks its own disadvantage text.
            hints[1] += codec == Codec.FAST
                    ? getResourceString(context, R.string.fast_codec_disadv) : "";
        } else if (position == 2 || codec == Codec.RECOMMENDED) {
            hints[0] += getResourceString(context, R.string.recommended_codec_adv_video);
            hints[1] += getResourceString(context, R.string.recommended_codec_disadv_video);
            return hints;
        }

        switch (codec) {
            case h264:
            case h264high:
            case h264main:
            case h264baseline:
                // The second h264 advantage part is left out at position 1.
                hints[0] += getResourceString(context, R.string.adv_hint_h264_part1)
                        + (position != 1 ? " " + getResourceString(context, R.string.adv_hint_h264_part2) : "");
                hints[1] += getResourceString(context, R.string.disadv_hint_h264);
                break;
            case h264high_l4:
                hints[0] += getResourceString(context, R.string.adv_hint_h264_part1) + " "
                        + getResourceString(context, R.string.has_good_support_for_playstation)
                        + (position != 1 ? " " + getResourceString(context, R.string.adv_hint_h264_part2) : "");
                hints[1] += getResourceString(context, R.string.disadv_hint_h264);
                break;
            case libx265:
                hints[0] += getResourceString(context, R.string.adv_hint_x265);
                hints[1] += position == 1 ? getResourceString(context, R.string.disadv_hint_wmav2)
                        : getResourceString(context, R.string.disadv_hint_x265);
                break;
            case mpeg1video:
                hints[0] += getResourceString(context, R.string.adv_hint_mpeg1video);
                hints[1] += position == 1 ? getResourceString(context, R.string.disadv_hint_wmav2)
                        : getResourceString(context, R.string.disadv_hint_mpeg1video);
                break;
            case mpeg2video:
                hints[0] += getResourceString(context, R.string.adv_hint_mpeg2);
                hints[1] += position == 1 ? getResourceString(context, R.string.disadv_hint_wmav2)
                        : getResourceString(context, R.string.disadv_hint_mpeg2);
                break;
            case mpeg4:
                hints[0] += getResourceString(context, R.string.adv_hint_mpeg4);
                hints[1] += position == 1 ? ""
                        : getResourceString(context, R.string.disadv_hint_mpeg4);
                break;
            case wmv1:
                hints[0] += getResourceString(context, R.string.adv_hint_wmv1);
                hints[1] += position == 1 ? getResourceString(context, R.string.disadv_hint_wmv2)
                        : getResourceString(context, R.string.disadv_hint_wmv1);
                break;
            case wmv2:
                hints[0] += getResourceString(context, R.string.adv_hint_wmv2);
                hints[1] += getResourceString(context, R.string.disadv_hint_wmv2);
                break;
            case flv1:
                hints[0] += getResourceString(context, R.string.adv_hint_flv1);
                hints[1] += position == 1 ? getResourceString(context, R.string.fast_codec_disadv)
                        : getResourceString(context, R.string.disadv_hint_flv1);
                break;
            case vp8:
                hints[0] += getResourceString(context, R.string.adv_hint_vp8);
                hints[1] += position == 1 ? getResourceString(context, R.string.disadv_hint_wmav2)
                        : getResourceString(context, R.string.disadv_hint_vp8);
                break;
            case vp9:
                hints[0] += getResourceString(context, R.string.adv_hint_vp9);
                hints[1] += (position == 1 ? "" : getResourceString(context, R.string.slower_codec_hint) + " ")
                        + getResourceString(context, R.string.disadv_hint_vp9);
                break;
            case libxvid:
            case libdivx:
                hints[0] += getResourceString(context, R.string.adv_hint_libxvid);
                hints[1] += position == 1 ? getResourceString(context, R.string.disadv_hint_wmav2)
                        : getResourceString(context, R.string.disadv_hint_libxvid);
                break;
            case av1:
                hints[0] += getResourceString(context, R.string.adv_hint_av1);
                hints[1] += getResourceString(context, R.string.disadv_hint_av1);
                hints[1] += position == 1 && codec != Codec.FAST
                        ? getResourceString(context, R.string.fast_codec_disadv) : "";
                break;
            // Codecs without their own case, FAST included, add no advantage. The fast
            // disadvantage is appended only at position 1 for a codec that is not FAST, since FAST
            // already received it above.
            default:
                hints[1] += position == 1 && codec != Codec.FAST
                        ? getResourceString(context, R.string.fast_codec_disadv) : "";
                break;
        }
        return hints;
    }

    /**
     * Follows the same position and FAST/RECOMMENDED rules as getVideoCodecHints, using audio
     * resource texts; aac and eac3 share one pair of hints.
     */
    public String[] getAudioCodecHints(Context context, String codecName, int position) {
        String[] hints = new String[]{"", ""};
        if (codecName == null && position == 0) return hints;

        Codec codec = BaseCommandGenerator.parseAudioCodec(codecName);

        if (position == 1 || codec == Codec.FAST) {
            hints[0] += getResourceString(context, R.string.fast_codec_adv) + " ";
            hints[1] += codec == Codec.FAST
                    ? getResourceString(context, R.string.fast_codec_disadv) : "";
        } else if (position == 2 || codec == Codec.RECOMMENDED) {
            hints[0] += getResourceString(context, R.string.recommended_codec_adv_audio);
            hints[1] += getResourceString(context, R.string.recommended_codec_disadv_audio);
            return hints;
        }

        switch (codec) {
            case mp3:
                hints[0] += getResourceString(context, R.string.adv_hint_mp3);
                hints[1] += getResourceString(context, R.string.disadv_hint_mp3);
                break;
            case aac:
            case eac3:
                hints[0] += getResourceString(context, R.string.adv_hint_aac);
                hints[1] += getResourceString(context, R.string.disadv_hint_aac);
                break;
            case ac3:
                hints[0] += getResourceString(context, R.string.adv_hint_ac3);
                hints[1] += getResourceString(context, R.string.disadv_hint_ac3);
                break;
            case opus:
                hints[0] += getResourceString(context, R.string.adv_hint_opus);
                hints[1] += getResourceString(context, R.string.disadv_hint_opus);
                break;
            case vorbis:
                hints[0] += getResourceString(context, R.string.adv_hint_vorbis);
                hints[1] += getResourceString(context, R.string.disadv_hint_vorbis);
                break;
            case wmav1:
                hints[0] += getResourceString(context, R.string.adv_hint_wmav1);
                hints[1] += getResourceString(context, R.string.disadv_hint_wmav1);
                break;
            case wmav2:
                hints[0] += getResourceString(context, R.string.adv_hint_wmav2);
                hints[1] += getResourceString(context, R.string.disadv_hint_wmav2);
                break;
            case mp2:
                hints[0] += getResourceString(context, R.string.adv_hint_mp2);
                hints[1] += getResourceString(context, R.string.disadv_hint_mp2);
                break;
            case alac:
                hints[0] += getResourceString(context, R.string.adv_hint_alac);
                hints[1] += getResourceString(context, R.string.disadv_hint_alac);
                break;
            case flac:
                hints[0] += getResourceString(context, R.string.adv_hint_flac);
                hints[1] += getResourceString(context, R.string.disadv_hint_flac);
                break;
            default:
                hints[1] += position == 1 && codec != Codec.FAST
                        ? getResourceString(context, R.string.fast_codec_disadv) : "";
                break;
        }
        return hints;
    }

    /**
     * Returns UTF-8 when decoding the whole file as UTF-8 produces no replacement character.
     * Otherwise the first four lines are decoded as Cp1256 and checked for Arabic letters, giving
     * WINDOWS-1256 on a hit and ISO-8859-9 otherwise. Each scan opens the Uri again, so it is read
     * once or twice.
     */
    public String detectSubtitleCharset(Context context, Uri fileUri) {
        if (scanFileForScript(context, fileUri, "UTF-8", 2)) {
            if (scanFileForScript(context, fileUri, "Cp1256", 1))
                return "WINDOWS-1256";
            return "ISO-8859-9";
        }
        return "UTF-8";
    }

    /**
     * Reads the WxH pair after the first "not divisible by 2 (" up to the next ')' and clears the
     * low bit of each side. Example: "(1279x720)" gives width 1278, height 720 and short side 720.
     * Any parse failure returns null.
     */
    public Resolution2 parseResolutionFromError(String errorMessage) {
        try {
            String startTag = "not divisible by 2 (";
            int start = errorMessage.indexOf(startTag) + startTag.length();
            String dims = errorMessage.substring(start,
                    errorMessage.indexOf(')', start));
            String[] parts = dims.split("x");
            int w = Integer.parseInt(parts[0]);
            int h = Integer.parseInt(parts[1]);
            w &= ~1;
            h &= ~1;
            return new Resolution2(String.valueOf(w), String.valueOf(h),
                    String.valueOf(Math.min(h, w)));
        } catch (Exception e) {
            return null;
        }
    }

    // codec queries

    public Codec findAudioCodec(String streamInfo, FileFormat format) {
        // Returns the first codec in the format's list whose name occurs anywhere in the text, so
        // list order decides between overlapping names. The result is null when the list or the
        // text is null or nothing matches.
        String[] known = getAudioCodecs(format);
        if (known != null && streamInfo != null)
            for (String c : known)
                if (streamInfo.contains(c))
                    return BaseCommandGenerator.parseAudioCodec(c);
        return null;
    }

    public Codec findVideoCodec(String streamInfo, FileFormat format) {
        // Only the text after the first "Video: " is searched, so names on earlier lines, such as
        // an audio stream, cannot match; without that marker the whole text is searched.
        if (streamInfo != null && streamInfo.contains("Video: "))
            streamInfo = streamInfo.substring(streamInfo.indexOf("Video: ") + 7);
        String[] known = getVideoCodecs(format);
        if (known != null && streamInfo != null)
            for (String c : known)
                if (streamInfo.contains(c))
                    return BaseCommandGenerator.parseVideoCodec(c);
        return null;
    }

    /**
     * Checks for an exact, case-sensitive entry in the subtitle codec list for format; either
     * argument null gives false.
     */
    public boolean isCodecInList(String format, String codec) {
        if (codec == null || format == null) return false;
        return ArrayUtils.contains(getSubtitleCodecs(format), codec);
    }

    /**
     * Matching ignores case and surrounding spaces. "3GP" is first renamed to GP3, and "original"
     * is always accepted.
     */
    public boolean isSupportedAudioFormat(String format, int position) {
        if (format == null) return false;
        format = format.trim();
        if (format.equalsIgnoreCase("3GP")) {
            format = "GP3"; // 3GP is listed as GP3
        } else if (format.equalsIgnoreCase("original")) {
            return true;
        }
        for (String f : supportedContainers)
            if (f.equalsIgnoreCase(format))
                return true;
        return false;
    }

    /**
     * Uses the same normalisation as isSupportedAudioFormat, but checks against
     * mp4CompatibleContainers. MPEG and MPG pass only when position is 1 or less.
     */
    public boolean isSupportedVideoFormat(String format, int position) {
        if (format == null) return false;
        format = format.trim();
        if (format.equalsIgnoreCase("3GP")) {
            format = "GP3"; // 3GP is listed as GP3
        } else if (format.equalsIgnoreCase("original")) {
            return true;
        }
        for (String f : mp4CompatibleContainers) {
            if (f.equalsIgnoreCase(format)) {
                if (f.equalsIgnoreCase("MPEG") || f.equalsIgnoreCase("MPG"))
                    return position <= 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the text from just after the first "start: " to the first comma after the last "start:
     * " and parses it as a number. Example: "start: 0.500000, bitrate" yields 0.5, so true, while
     * "start: 0.000000," yields false. Null text or any parse failure gives false.
     */
    public boolean hasNonZeroStartTime(String streamInfo) {
        try {
            String lower = streamInfo.toLowerCase(Locale.US);
            String start = lower.substring(
                    lower.indexOf("start: ") + 7,
                    lower.indexOf(',', lower.lastIndexOf("start: ") + 1));
            double startVal = Double.parseDouble(start);
            return startVal != 0.0;
        } catch (Exception e) { return false; /* no start, ok */ }
    }

    /**
     * RECOMMENDED becomes the format's default video codec and turns copying off. FAST without
     * copying also becomes the default codec and sets video quality 4 on p. FAST with copying is
     * returned unchanged, as is every other codec. The Pair holds the codec, then the copy flag.
     */
    public Pair<Codec, Boolean> resolveVideoCodec(ProcessingInfo p, FileFormat format,
                                                  Codec codec, boolean copyVideo, Codec originalCodec) {
        if (codec == Codec.RECOMMENDED) {
            codec = getDefaultVideoCodec(format);
            copyVideo = false;
        } else if (codec == Codec.FAST && !copyVideo) {
            codec = getDefaultVideoCodec(format);
            p.setVideoQuality(4);
        }
        return new Pair<>(codec, copyVideo);
    }

    /**
     * Copying needs all of these: a zero start time, a supported codec among the selected streams,
     * no mjpeg, equal codec names when both are given, and for MP4 a sample rate that is unknown
     * or at least 16000 Hz. It also needs no xvid in the video text. The start-time check returns
     * early, and the rest clear canCopy one by one.
     */
    public boolean canCopyAudio(ArrayList<StreamInfo> streams, String streamInfo,
                                FileFormat format, String cpStreamCodecName, String ipStreamCodecName) {
        // Starts with a space so a codec token at the front still has a non-letter before it when
        // matchesAnyCodecToken checks its neighbours.
        StringBuilder codecs = new StringBuilder(" ");

        if (hasNonZeroStartTime(streamInfo)) return false;

        int selectedCount = 0;
        if (streams != null) {
            for (StreamInfo stream : streams) {
                if (stream.isChecked()) {
                    codecs.append(stream.getCodec()).append(" ");
                    selectedCount++;
                }
            }
        } else {
            // With no stream list, the codec text is the rest of the first "Audio:" line, and
            // without such a line the single space stays.
            try {
                codecs = new StringBuilder(streamInfo.substring(
                        streamInfo.indexOf("Audio:") + 6,
                        streamInfo.indexOf('\n', streamInfo.indexOf("Audio:"))));
            } catch (Exception e) { /* no stream info */ }
        }

        // without selected streams the codec list is not matched
        boolean canCopy = selectedCount == 0
                || matchesAnyCodecToken(getAudioCodecs(format), codecs.toString());

        // Checked on the collected codec text, so mjpeg among the selected streams or on the audio
        // line blocks copying.
        if (codecs.toString().toLowerCase(Locale.US).contains("mjpeg"))
            canCopy = false;

        // contentEquals compares case-sensitively, while canCopyVideo compares its codec names
        // ignoring case.
        if (cpStreamCodecName != null && ipStreamCodecName != null)
            canCopy = canCopy && cpStreamCodecName.contentEquals(ipStreamCodecName);

        if (format == FileFormat.MP4) canCopy &= isSampleRateCompatible(streamInfo);

        // Each checked stream's codec, trimmed and lower-cased, must be an exact entry of the
        // format's audio list; streams with a null codec are not checked here.
        if (canCopy && streams != null) {
            for (StreamInfo stream : streams) {
                if (canCopy && stream.isChecked() && stream.getCodec() != null &&
                        !ArrayUtils.contains(getAudioCodecs(format), stream.getCodec().trim().toLowerCase(Locale.US)))
                    canCopy = false;
            }
        }

        String videoCodecInfo;
        try {
            // This slice runs from after "Video:" to the newline following the first "Audio:". If
            // a marker is missing or the slice cannot be taken, it falls back to empty, which
            // never blocks copying.
            videoCodecInfo = streamInfo.substring(
                    streamInfo.indexOf("Video:") + 6,
                    streamInfo.indexOf('\n', streamInfo.indexOf("Audio:")))
                    .toLowerCase(Locale.US);
        } catch (Exception e) { videoCodecInfo = ""; }

        return canCopy && !videoCodecInfo.contains("xvid");
    }

    /**
     * Copying needs a video codec token of the format in streamInfo, copy not disabled, metadata
     * kept, no flip and a format accepted by isMp4CompatibleFormat. Equal resolutions and codec
     * names are required only when both values are given. mjpeg anywhere, or mpeg4 video in MTS or
     * TS, blocks copying, and streamInfo must not be null.
     */
    public boolean canCopyVideo(String streamInfo, FileFormat format, boolean disableCopy,
                                boolean removeMetadata, int position, int compatMode,
                                boolean isFlipped, Resolution2 inputRes,
                                Resolution2 outputRes, String ipCodec, String cpCodec) {
        boolean canCopy = matchesAnyCodecToken(getVideoCodecs(format), streamInfo)
                && !disableCopy && !removeMetadata && !isFlipped
                && isMp4CompatibleFormat(compatMode, format);

        if (inputRes != null && outputRes != null)
            canCopy = canCopy && inputRes.isSameAs(outputRes);

        if (ipCodec != null && cpCodec != null)
            canCopy = canCopy && ipCodec.equalsIgnoreCase(cpCodec);

        if (streamInfo.toLowerCase(Locale.US).contains("mjpeg"))
            canCopy = false;

        // findVideoCodec returns the first listed codec found after "Video: ", so this case
        // applies only when mpeg4 is that first match.
        if ((format == FileFormat.MTS || format == FileFormat.TS)
                && findVideoCodec(streamInfo, format) == Codec.mpeg4)
            canCopy = false;

        return canCopy;
    }

    /**
     * True only when the flag does not forbid copying, canCopyVideo agrees and the chosen codec is
     * FAST; canCopyVideo is not called when the flag is set.
     */
    public boolean canUseFastCopy(boolean noCopyVideoFlag, String streamInfo, FileFormat format,
                                  boolean disableCopy, boolean removeMetadata, int position,
                                  int compatMode, boolean isFlipped, Resolution2 inputRes,
                                  Resolution2 outputRes, Codec codec, String ipCodec, String cpCodec) {
        return !noCopyVideoFlag && canCopyVideo(streamInfo, format, disableCopy, removeMetadata,
                position, compatMode, isFlipped, inputRes, outputRes, ipCodec, cpCodec)
                && codec == Codec.FAST;
    }

    /**
     * Gives readable labels for the h264 variants and a few renamed encoders; every other codec
     * uses its enum name, and null gives null.
     */
    public String getCodecDisplayName(Codec codec) {
        if (codec == null) return null;
        switch (codec) {
            case h264high_l4:   return "h264 (high) level 4.2";
            case h264high:      return "h264 (high)";
            case h264main:      return "h264 (main)";
            case h264baseline:  return "h264 (baseline)";
            case libx265:       return "x265 (hevc)";
            case mpeg1video:    return "mpeg1";
            case mpeg2video:    return "mpeg2";
            case libxvid:       return "xvid";
            case libdivx:       return "divx";
        }
        return codec.toString();
    }

    /**
     * "original" is accepted first. A name the parser cannot map gives false, and AVI, TS, MTS,
     * VOB, MPG and MPEG are rejected.
     */
    public boolean isCopyableContainer(String container) {
        if (container != null && container.equalsIgnoreCase("original"))
            return true;
        FileFormat format = BaseCommandGenerator.parseVideoFormat(container);
        if (format == null) return false;
        switch (format) {
            case AVI:
            case TS:
            case MTS:
            case VOB:
            case MPG:
            case MPEG:
                return false;
            default:
                return true;
        }
    }

    /**
     * secondArgs becomes empty only when the caller says the input starts at zero and the stream
     * text shows no non-zero start. Otherwise it is " -async 1", whose leading space lets it be
     * appended straight onto a command.
     */
    public void setAsyncFlag(String ipStreamInfo, boolean startsWithZero) {
        secondArgs = startsWithZero && !hasNonZeroStartTime(ipStreamInfo)
                ? "" : " -async 1";
    }

    /**
     * First applies streamType to the checked flags of the caller's list: none unchecks all and
     * adds -sn, add-all checks all, and default keeps only the first. Other types leave the flags
     * as they are. Then each checked stream whose codec is listed for format is mapped and tagged,
     * and the label carries the count of mapped streams.
     */
    protected IndexedLabel buildSubtitleStreamArgs(String format, ProcessingInfo.StreamOperationType streamType,
                                                   ArrayList<StreamInfo> streams) {
        String result = "";
        int streamIndex = 0;
        switch (streamType) {
            case TYPE_NO_STREAM:
                result += " -sn";
                if (streams != null)
                    for (StreamInfo stream : streams)
                        stream.setChecked(false);
                break;
            case TYPE_ADDALL_STREAM:
                if (streams != null)
                    for (StreamInfo stream : streams)
                        stream.setChecked(true);
                break;
            case TYPE_DEFAULT_STREAM:
                if (streams != null) {
                    for (StreamInfo stream : streams)
                        stream.setChecked(false);
                    if (!streams.isEmpty())
                        streams.get(0).setChecked(true);
                }
                break;
        }
        if (streams != null) {
            for (StreamInfo stream : streams) {
                if (stream.isChecked() && isCodecInList(format, stream.getCodec())) {
                    result += " -map " + stream.getName();
                    // Spaces in title and language are replaced by the marker "#_@#_" so each
                    // value stays a single space-free token in the command.
                    if (stream.getTitle() != null) {
                        result += " -metadata:s:s:" + streamIndex + " title="
                                + stream.getTitle().replaceAll(" ", "#_@#_");
                    }
                    if (stream.getLanguage() != null) {
                        result += " -metadata:s:s:" + streamIndex + " language="
                                + stream.getLanguage().replaceAll(" ", "#_@#_");
                    }
                    // Metadata indices count only mapped streams, so the second mapped stream gets
                    // index 1 even if an unlisted checked stream came between.
                    streamIndex++;
                }
            }
        }
        IndexedLabel indexedLabel = new IndexedLabel(result);
        indexedLabel.setIndex(streamIndex);
        return indexedLabel;
    }

    /**
     * Lower-cases streamInfo, so it must not be null. mpeg1 and mpeg2 are widened to mpeg1video
     * and mpeg2video, and an "any" entry matches at once. The first listed codec found in the text
     * decides the answer from its first occurrence only. A hit at the very start or end of the
     * text throws and moves on to the next codec.
     */
    protected boolean matchesAnyCodecToken(String[] knownCodecs, String streamInfo) {
        streamInfo = streamInfo.toLowerCase(Locale.US);
        if (knownCodecs != null) {
            for (String codec : knownCodecs) {
                if (codec.equals("mpeg1") || codec.equals("mpeg2"))
                    codec += "video";
                if (codec.equals("any")) return true;
                if (streamInfo.contains(codec)) {
                    int idx = streamInfo.indexOf(codec);
                    try {
                        char before = streamInfo.charAt(idx - 1);
                        char after  = streamInfo.charAt(idx + codec.length());
                        // Example: in " h264 (high)" the token has a space on each side, giving
                        // true. In "xh264 " the letter before it gives false, and later codecs are
                        // not tried.
                        return !Character.isLetter(before) && !Character.isLetter(after);
                    } catch (Exception e) { continue; }
                }
            }
        }
        return false;
    }

    /**
     * The result is written into thirdArgs even though it is a video bitstream filter. AVI
     * gets the Annex B conversion for hevc or h264, and mpeg4 gets B-frame unpacking in any
     * container. Returns false, leaving the field unchanged, when no filter applies or there is no
     * "Video:" line ending in a newline.
     */
    protected boolean setBitstreamFilter(FileFormat format, String streamInfo) {
        // Only the first "Video:" line up to its newline is examined, and for AVI hevc is tested
        // before h264.
        try {
            String videoInfo = streamInfo.substring(
                    streamInfo.indexOf("Video:") + 6,
                    streamInfo.indexOf('\n', streamInfo.indexOf("Video:")));
            if (format == FileFormat.AVI &&
                    matchesAnyCodecToken(new String[]{"hevc"}, videoInfo)) {
                thirdArgs = " -bsf:v hevc_mp4toannexb";
                return true;
            } else if (format == FileFormat.AVI &&
                    matchesAnyCodecToken(new String[]{"h264"}, videoInfo)) {
                thirdArgs = " -bsf:v h264_mp4toannexb";
                return true;
            } else if (matchesAnyCodecToken(new String[]{"mpeg4"}, videoInfo)) {
                thirdArgs = " -bsf:v mpeg4_unpack_bframes";
                return true;
            }
        } catch (Exception e) { return false; }
        return false;
    }

    /**
     * Runs only when at least one side is odd; then an odd side grows by 3 and an even side by 2.
     * Example: 1279x720 becomes scale=1282:722. With both sides even, fourthArgs is emptied. If
     * either side fails to parse, an expression built from iw and ih is used, which gives the same
     * size for an odd side.
     */
    protected void setScaleDimensions(String ipStreamWidth, String ipStreamHeight) {
        try {
            int w = Integer.parseInt(ipStreamWidth);
            int h = Integer.parseInt(ipStreamHeight);
            if (w % 2 != 0 || h % 2 != 0) {
                w += (w % 2 != 0) ? 3 : 2;
                h += (h % 2 != 0) ? 3 : 2;
                fourthArgs = String.format(Locale.US, "scale=%s:%s", w, h);
                return;
            }
        } catch (Exception e) {
            fourthArgs = "scale=(ceil(iw/2)+1)*2:(ceil(ih/2)+1)*2";
            return;
        }
        fourthArgs = "";
    }

    /**
     * RECOMMENDED becomes the format's default audio codec with copying off, and FAST without
     * copying also becomes the default. When the input needs the AV parser and audio is
     * re-encoded, aac replaces the choice. Example: copy true, codec mp3, original aac clears
     * copying below and, with isNeedAvParser, ends as aac.
     */
    protected Pair<Codec, Boolean> resolveAudioCodec(ProcessingInfo p, Codec audioCodec,
                                                     FileFormat format, boolean copyAudio, Codec originalCodec) {
        if (audioCodec == Codec.RECOMMENDED) {
            audioCodec = getDefaultAudioCodec(format);
            copyAudio = false;
        } else if (audioCodec == Codec.FAST && !copyAudio) {
            audioCodec = getDefaultAudioCodec(format);
        }
        // copying only stays when the codec is FAST or unchanged
        if (copyAudio && audioCodec != Codec.FAST && audioCodec != originalCodec) {
            copyAudio = false;
        }

        if (!copyAudio && p.isNeedAvParser()) {
            audioCodec = Codec.aac;
        }
        return new Pair<>(audioCodec, copyAudio);
    }

    /**
     * Scales keepZero by targetOrZero percent and, with usesResolution, by currentSize over
     * baseSize capped at 1, rounding up. Example: base "1080", current "720", keepZero 2000,
     * target 50 gives 2000 × 0.667 × 0.5, which rounds up to 667. A larger current size never
     * raises the result. Non-numeric sizes throw NumberFormatException.
     */
    protected int scaleBitrate(String baseSize, String currentSize, int keepZero,
                               int targetOrZero, boolean usesResolution) {
        double factor = 1.0;
        if (usesResolution)
            factor = Math.min(1.0, (double) Integer.parseInt(currentSize.trim()) /
                    Integer.parseInt(baseSize.trim()));
        return (int) Math.ceil(keepZero * factor * (targetOrZero / 100.0));
    }

    // command assembly

    protected String buildVideoFilterChain(boolean filtersApplied, boolean isNoConversion,
                                           String width, String height,
                                           boolean rotate, int arbitary,
                                           boolean isFlipped, String flipMsg) {
        // Commas go only between non-empty parts, and " -vf " is emitted only if at least one part
        // is non-empty. Example: scale " scale=1280:720,setsar=1:1" plus rotation "transpose=1"
        // and no flip gives " -vf  scale=1280:720,setsar=1:1,transpose=1".
        String Name = buildScaleFilter(filtersApplied, isNoConversion, width, height);
        String str = getRotationFilter(rotate, arbitary);
        String s = getOptionalFilter(isFlipped, flipMsg);

        String videoParams = (!Name.isEmpty() || !str.isEmpty() || !s.isEmpty())
                ? " -vf " + Name : "";
        if (!Name.isEmpty() && !str.isEmpty())
            videoParams += ",";
        videoParams += str;
        if (!Name.isEmpty() && !s.isEmpty()
                || !str.isEmpty() && !s.isEmpty())
            videoParams += ",";
        videoParams += s;
        return videoParams;
    }

    /**
     * canCopyAudio is always evaluated, but a true copyAudio forces false; otherwise its answer is
     * returned.
     */
    protected boolean canCopyAudioWithFlag(boolean copyAudio, ArrayList<StreamInfo> streams,
                                           String streamInfo, FileFormat format,
                                           String goodChoice, String info) {
        boolean canCopy = canCopyAudio(streams, streamInfo, format, goodChoice, info);
        return copyAudio ? false : canCopy;
    }

    /**
     * Copying gives yuvj420p at once. Otherwise yuv420p10le on the first "Video:" line also maps
     * to yuvj420p, and anything else, including a missing line, maps to yuv420p.
     */
    protected String getPixelFormat(boolean copyVideoCodec, String streamInfo) {
        if (copyVideoCodec) return "yuvj420p";
        String pixelFormat = "";
        try {
            pixelFormat = streamInfo.substring(
                    streamInfo.indexOf("Video:") + 6,
                    streamInfo.indexOf('\n', streamInfo.indexOf("Video:")));
        } catch (Exception e) { /* no video line, use default */ }

        if (pixelFormat.contains("yuv420p10le"))
            return "yuvj420p";

        return "yuv420p";
    }

    /**
     * The rate is raised to "23.98" only when it is not copied, the codec is mpeg1video and it
     * parses below 23.976. Example: "15" becomes "23.98". A non-numeric or null rate is returned
     * as given.
     */
    protected String adjustFrameRate(boolean copyFrameRate, Codec videoCodec,
                                     String streamInfo, String frameRate) {
        try {
            if (!copyFrameRate && Double.parseDouble(frameRate) < 23.976 &&
                    videoCodec == Codec.mpeg1video)
                frameRate = "23.98";
        } catch (Exception e) { /* keep original frame rate */ }
        return frameRate;
    }

    /**
     * This starts from fourthArgs, so setScaleDimensions must run before it. An explicit size
     * replaces that value. setsar=1:1 is appended whenever some scale is present, unless
     * isNoConversion is set.
     */
    protected String buildScaleFilter(boolean filtersApplied, boolean isNoConversion,
                                      String width, String height) {
        String Name = fourthArgs;
        // Example: width "1280" and height "720" give " scale=1280:720,setsar=1:1". Without
        // filtersApplied, the odd-size value from fourthArgs, such as "scale=1282:722", is used,
        // and an empty fourthArgs stays empty.
        if (filtersApplied)
            Name = " scale=" + width + ":" + height;
        if (!Name.isEmpty() && !isNoConversion)
            Name += ",setsar=1:1";
        return Name;
    }

    /**
     * Returns text that begins with the encoder name, then its options, an optional -r and the
     * filter chain. With isVbr the encoder is libx264 or libx265 with the given crf and a -preset
     * taken from varFpsArgs. That path skips the pixel format, bitrate, fixed crf and firstArgs
     * preset steps.
     */
    protected String buildEncoderArgs(FileFormat format, Codec codec, boolean isVbr, String avpOp,
                                      boolean needsScale, boolean isFlipped, int targetBitrates,
                                      boolean seekToStart, int quality, boolean shouldRotate,
                                      int arbitary, boolean ipDurationVideo, String s,
                                      boolean needsFpsAdjust, String delayArgsv2, boolean usesQuality,
                                      String width, String height, String crf, String varFpsArgs,
                                      String preset) {

        String videoQualityArgs = "";

        // This must come first: it maps the h264 variants to real encoders and sets firstArgs for
        // the -preset step further down.
        CodecInfo codecInfo = buildCodecSettings(codec, usesQuality);
        codec = codecInfo.getCodec();
        String profile = codecInfo.getProfile();
        String levelInfo = codecInfo.getLevel();

        if (isVbr) {
            String value = " -crf " + crf;
            videoQualityArgs = codec == Codec.libx265 ? "libx265" : "libx264";
            videoQualityArgs += value + " -preset " + varFpsArgs;
        } else {
            // libxvid and libdivx are written as the mpeg4 encoder with a FourCC tag, and av1 as
            // libaom-av1 at speed 6.
            if (codec == Codec.libxvid)
                videoQualityArgs = "mpeg4 -vtag xvid";
            else if (codec == Codec.libdivx)
                videoQualityArgs = "mpeg4 -vtag DIVX";
            else if (codec == Codec.av1)
                videoQualityArgs = "libaom-av1 -cpu-used 6";
            else
                videoQualityArgs = codec.toString();

            // Profile and level come from buildCodecSettings and are emitted only for the h264
            // encoder; libx264 from fast baseline gets neither.
            if (codec != Codec.libx265 && codec == Codec.h264)
                videoQualityArgs += " -profile:v " + profile + " -level " + levelInfo;

            // The preset argument supplies the pixel format for h264, libx264 and libx265, except
            // that libx265 in VOB is fixed to yuv420p.
            if ((format == FileFormat.VOB) && codec == Codec.libx265) {
                videoQualityArgs += " -pix_fmt yuv420p -color_range 2";
            } else if (codec == Codec.libx264 || codec == Codec.libx265 ||
                    codec == Codec.h264) {
                videoQualityArgs += " -pix_fmt " + preset + " -color_range 2";
            }

            // A target bitrate is used only together with seekToStart. Without it, encoders
            // outside the h264 family, libx265 and av1 get -qscale:v quality instead.
            if (seekToStart && targetBitrates > 0) {
                videoQualityArgs += String.format(Locale.US, " -b:v %dk", targetBitrates);
            } else if (codec == Codec.h264 || codec == Codec.libx264 ||
                    codec == Codec.libx265 || codec == Codec.av1) { /* no quality scale for these encoders */
            } else {
                videoQualityArgs += " -qscale:v " + quality;
            }

            // Example: h264main, MP4, preset "yuv420p", avpOp "fast", no bitrate gives "h264
            // -profile:v main -level 3.0 -pix_fmt yuv420p -color_range 2" so far. The step below
            // then adds " -preset superfast". libx264 always gets crf 26, and libx265 gets crf 30
            // only without seekToStart.
            if (codec == Codec.libx264) {
                videoQualityArgs += " -crf 26";
            } else if (codec == Codec.libx265) {
                if (!seekToStart)
                    videoQualityArgs += " -crf 30";
            }

            // -preset is added only for encoders listed by isVideoEncoder, when firstArgs is
            // non-empty and avpOp is neither null nor "medium".
            videoQualityArgs += isVideoEncoder(codec) && !firstArgs.isEmpty() && avpOp != null
                    && !avpOp.equalsIgnoreCase("medium")
                    ? " -preset " + firstArgs : "";
        }

        // Both the VBR and the fixed path get this optional output frame rate and the filter
        // chain.
        videoQualityArgs += needsFpsAdjust ? " -r " + delayArgsv2 : "";
        return videoQualityArgs + buildVideoFilterChain(
                needsScale, isFlipped, width, height, shouldRotate,
                arbitary, ipDurationVideo, s);
    }

    /**
     * Gives each checked stream an output subtitle codec, numbering from subStreamIndex and
     * returning the next free index. Streams accepted by isSubtitleCodec get dvdsub, or webvtt for
     * WEBM. Others get mov_text for the MP4 family and F4V, webvtt for WEBM and srt elsewhere.
     * format must be non-null once any stream is checked.
     */
    protected Pair<String, Integer> buildSubtitleCodecArgs(FileFormat format, ArrayList<StreamInfo> streams,
                                                           int subStreamIndex) {
        String command = "";
        if (streams == null)
            return new Pair<>("", subStreamIndex);

        for (StreamInfo stream : streams) {
            if (stream.isChecked() && BaseCommandGenerator.isSubtitleCodec(stream.getCodec())) {
                command += " -c:s:" + subStreamIndex++
                        + (format.equals(FileFormat.WEBM) ? " webvtt" : " dvdsub");
            } else if (stream.isChecked() && !BaseCommandGenerator.isSubtitleCodec(stream.getCodec())) {
                switch (format) {
                    case MP4:
                    case GP3:
                    case MOV:
                    case M4V:
                    case F4V:
                        command += " -c:s:" + subStreamIndex++ + " mov_text";
                        break;
                    case WEBM:
                        command += " -c:s:" + subStreamIndex++ + " webvtt";
                        break;
                    default:
                        command += " -c:s:" + subStreamIndex++ + " srt";
                        break;
                }
            }
        }
        return new Pair<>(command, subStreamIndex);
    }

    /**
     * Uses the same selection rules as buildSubtitleStreamArgs, with -an for no stream. Every
     * checked stream is mapped without a codec check, and metadata uses the audio stream index.
     */
    protected IndexedLabel buildAudioStreamArgs(ProcessingInfo.StreamOperationType
                                                        streamType, ArrayList<StreamInfo> streams) {
        String command = "";
        int audioStreamIndex = 0;
        switch (streamType) {
            case TYPE_ADDALL_STREAM:
                if (streams != null)
                    for (StreamInfo stream : streams)
                        stream.setChecked(true);
                break;
            case TYPE_DEFAULT_STREAM:
                if (streams != null) {
                    for (StreamInfo stream : streams)
                        stream.setChecked(false);
                    if (!streams.isEmpty())
                        streams.get(0).setChecked(true);
                }
                break;
            case TYPE_NO_STREAM:
                command += " -an";
                if (streams != null)
                    for (StreamInfo stream : streams)
                        stream.setChecked(false);
                break;
        }
        if (streams != null) {
            for (StreamInfo stream : streams) {
                if (stream.isChecked()) {
                    command += " -map " + stream.getName();
                    if (stream.getTitle() != null) {
                        command += " -metadata:s:a:" + audioStreamIndex + " title="
                                + stream.getTitle().replaceAll(" ", "#_@#_");
                    }
                    if (stream.getLanguage() != null) {
                        command += " -metadata:s:a:" + audioStreamIndex + " language="
                                + stream.getLanguage().replaceAll(" ", "#_@#_");
                    }
                    audioStreamIndex++;
                }
            }
        }
        IndexedLabel indexedLabel = new IndexedLabel(command);
        indexedLabel.setIndex(audioStreamIndex);
        return indexedLabel;
    }

    // shared filters and queries

    protected String getOptionalFilter(boolean canDo, String filter) {
        String result = "";
        if (canDo)
            result = filter;
        return result;
    }

    /**
     * An unknown rate (-1) counts as compatible. A known rate must be at least 16000 Hz, so 8000
     * Hz fails.
     */
    protected boolean isSampleRateCompatible(String streamInfo) {
        int sampleRate = parseAudioSampleRate(streamInfo);
        return sampleRate == -1 || sampleRate >= 16000;
    }

    /**
     * True when the first number exceeds the second or isLowResolution is set. If either fails to
     * parse, the result is false even with isLowResolution set.
     */
    protected boolean needsDownscale(String awidth, String ainfo, boolean isLowResolution) {
        try {
            return Integer.parseInt(awidth) > Integer.parseInt(ainfo) || isLowResolution;
        } catch (Exception e) { return false; }
    }

    /**
     * Splits the text after the first "Audio: " on commas and parses the first part ending in
     * "Hz". Example: "Audio: aac, 44100 Hz, stereo" gives 44100. The result is -1 with no "Audio:"
     * or no Hz part, and also when that part is not a number, which prints the exception.
     */
    protected int parseAudioSampleRate(String streamInfo) {
        int value = -1;
        try {
            if (streamInfo.contains("Audio:")) {
                String audioStream = streamInfo.substring(streamInfo.indexOf("Audio: ") + 7);
                String[] info = audioStream.split(",");
                for (int i = 0; i < info.length; i++) {
                    if (info[i].endsWith("Hz")) {
                        value = Integer.parseInt(info[i].replace("Hz", "").trim());
                        break;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        return value;
    }

    /**
     * mono and stereo are matched first as substrings. Otherwise the characters ending two places
     * before "channel" are read backwards up to the preceding space, then reversed. Example: "6
     * channels" gives 6 and "16 channels" gives 16. Anything else, including null or non-digit
     * text, gives 0.
     */
    protected int parseChannelCount(String audioInfo) {
        if (audioInfo != null) {
            audioInfo = audioInfo.toLowerCase(Locale.US);
            if (audioInfo.contains("mono")) {
                return 1;
            } else if (audioInfo.contains("stereo")) {
                return 2;
            } else if (audioInfo.contains("channel")) {
                int idx = audioInfo.indexOf("channel") - 2;
                String text = "";
                while (idx >= 0) {
                    if (audioInfo.charAt(idx) != ' ')
                        text += audioInfo.charAt(idx);
                    else
                        break;
                    idx--;
                }
                if (text.matches("[0-9]+")) {
                    // The leading "0" leaves the parsed value unchanged while the loop restores
                    // the digit order.
                    String temp = "0";
                    for (int i = text.length() - 1; i >= 0; --i)
                        temp += text.charAt(i);
                    return Integer.parseInt(temp);
                }
            }
        }
        return 0;
    }

    /**
     * Returns height first, then width. A complete output size is returned as it is. Otherwise the
     * input is scaled so its shorter side equals the output short side, each side is rounded down
     * to even, and the size is stored on information. Example: 1280x720 with short side "480"
     * gives height 480 and width 852. Missing or non-numeric values give two nulls.
     */
    protected Pair<String, String> computeEvenDimensions(ProcessingInfo information,
                                                         Resolution2 outputResolution,
                                                         Resolution2 ipResolution) {

        if (outputResolution != null && outputResolution.getWidth() != null && outputResolution.getHeight() != null
                && !outputResolution.getWidth().isEmpty() && !outputResolution.getHeight().isEmpty()) {
            return new Pair<>(outputResolution.getHeight(), outputResolution.getWidth());
        }
        try {

            int ipWidth = Integer.parseInt(ipResolution.getWidth());
            int ipHeight = Integer.parseInt(ipResolution.getHeight());
            int ipShortSide = Integer.parseInt(outputResolution.getShortSide());

            int scaledHeight = (int) (((float) ipHeight / (float) Math.min(ipHeight, ipWidth))
                    * ipShortSide) & ~1;
            int scaledWidth = (int) (((float) ipWidth / (float) Math.min(ipHeight, ipWidth))
                    * ipShortSide) & ~1;

            information.setORes(new Resolution2(
                    String.valueOf(scaledWidth),
                    String.valueOf(scaledHeight),
                    outputResolution.getShortSide()));
            return new Pair<>(String.valueOf(scaledHeight), String.valueOf(scaledWidth));
        } catch (Exception e) { return new Pair<>(null, null); }
    }

    /**
     * Returns the smaller parsed number as text, or an empty string if either value is not a
     * number.
     */
    protected String minOfParsedInts(String awidth, String height) {
        try {
            return String.valueOf(Math.min(Integer.parseInt(awidth), Integer.parseInt(height)));
        } catch (Exception e) { return ""; }
    }

    /**
     * 90 rotates clockwise with transpose=1 and -90 counter-clockwise with transpose=2, while 180
     * applies transpose=2 twice. Any other angle, or shouldRotate false, gives no filter.
     */
    protected String getRotationFilter(boolean shouldRotate, int arbitary) {
        if (!shouldRotate) return "";
        switch (arbitary) {
            case 90:
                return "transpose=1";
            case 180:
                return "transpose=2,transpose=2";
            case -90:
                return "transpose=2";
        }
        return "";
    }

    // unsupported lists

    public String getUnsupportedCodecList() {
        // Returns a fixed, space-separated list of codec names; every call gives the same string.
        return "mp1 speex amr_nb amr_wb wma pcm h266 h261 h262 h263 hevc h265 wmv vp6 vp6f";
    }
}
