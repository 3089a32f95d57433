/*
 * Builds the ffmpeg argument array for one conversion job from a ProcessingInfo. buildCommand
 * works out resolution, frame rate, codecs and the copy-or-encode choice with helpers inherited
 * from FfmpegCommandBuilder, then calls buildCommandArgs, which returns one video string and one
 * audio string shaped for the output container. buildCommand then adds stream maps and metadata
 * for selected and external subtitle and audio streams and applies any retry extras. It splits the
 * text on spaces and puts the external-input arguments in front. Along the way it writes its
 * decisions back into the ProcessingInfo and reports codec names and bitrate to the BatchProcessor
 * singleton, so running it twice on one ProcessingInfo would, for example, swap rotated dimensions
 * back.
 */
package app.format;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.util.Pair;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.model.IndexedLabel;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import java.util.ArrayList;
import java.util.Locale;

import app.util.SafUtils;

/**
 * Subclass of FfmpegCommandBuilder that relies on its inherited helpers and on its argument
 * fragments secondArgs, thirdArgs and hevcTagArgs, which are appended as they stand.
 */
public class FfmpegCommandBuilder2 extends FfmpegCommandBuilder {

    /**
     * Shared instance returned by getInstance; created on first request and reused for every later
     * build.
     */
    private static FfmpegCommandBuilder2 instance;

    /** ProcessingInfo carries no whole custom command, so the built command is always used. */
    private boolean usesCustomCommand(ProcessingInfo processingInfo) {
        return false;
    }

    /**
     * Creates the instance the first time it is asked for and returns that same object on every
     * later call.
     */
    public static FfmpegCommandBuilder2 getInstance() {
        if (instance == null) {
            instance = new FfmpegCommandBuilder2();
        }
        return instance;
    }

    /**
     * Chains two buildSubtitleCodecArgs calls: the first covers the selected embedded subtitle
     * list starting at stream index 0, and the index it returns becomes the start index for the
     * external subtitle list, so the two parts number their streams one after the other.
     */
    private String buildCodecArgs(ProcessingInfo processingInfo, FileFormat outputFormat) {
        com.arthenica.ffmpegkit.util.Pair<String, Integer> audioResult = buildSubtitleCodecArgs(
                outputFormat,
                processingInfo.getSelectedSubList(),
                0
        );
        com.arthenica.ffmpegkit.util.Pair<String, Integer> subtitleResult = buildSubtitleCodecArgs(
                outputFormat,
                processingInfo.getExternalSubtitles(),
                audioResult.getSecond()
        );
        // The first list's arguments come before the second's, the same order in which their
        // stream indexes were handed out.
        return audioResult.getFirst() + subtitleResult.getFirst();
    }


    /**
     * Returns " -f matroska " only when the info is non-null and asks for MKV conversion; a null
     * info gives an empty string, so the MKV branch then has no -f flag.
     */
    private String getMatroskaFlag(ProcessingInfo info) {
        return info != null && info.isNeedConvertMkvFormat() ? " -f matroska " : "";
    }

    /**
     * Returns the concatenation only when both parts are non-empty and str2 is not null; otherwise
     * it returns "" and drops str1 as well. For example ("-map 0:s?", " -c:s srt") gives "-map
     * 0:s? -c:s srt", but ("-map 0:s?", "") gives "".
     */
    public String concatIfNotEmpty(String str1, String str2) {
        if (!str1.isEmpty() && str2 != null && !str2.isEmpty()) {
            return str1 + str2;
        }
        return "";
    }


    /**
     * Returns a two-element array: element 0 holds the video part (container flag, -vcodec,
     * encoder or copy arguments, metadata) and element 1 holds the audio part. buildCommand joins
     * the two in that order. Every option inside starts with a leading space so the parts can be
     * joined directly.
     */
    public String[] buildCommandArgs(ProcessingInfo processingInfo,
                                     boolean videoCodecIsCopy,
                                     boolean audioCodecIsCopy,
                                     FileFormat inputFileFormat,
                                     FileFormat outputFileFormat,
                                     boolean isAudioBitrateChanged,
                                     boolean isVideoResolutionChanged,
                                     int videoBitrate,
                                     boolean reEncodeUpScale,
                                     boolean useBitstreamFilter,
                                     Codec outputVideoCodec,
                                     Codec outputAudioCodec,
                                     int noOfChannel,
                                     String inputFileStreamInfo,
                                     boolean frameRateChanged,
                                     String outputFrameRate,
                                     boolean videoFromVideoCutter,
                                     String width,
                                     String height) {
        // With an unknown input or output format, no arguments are built and the pair {" ", ""} is
        // returned; it adds only whitespace, which the later trim and split in buildCommand
        // remove.
        if (inputFileFormat == null || outputFileFormat == null) {
            return new String[]{" ", ""};
        }
        boolean highQualityConversionEnabled = processingInfo.isHighQualityEnable();
        String outputAudioBitrate = processingInfo.getBitrate();
        String compressionPreset = processingInfo.getConversionPreset();
        int videoCompressionQuality = processingInfo.getVideoQuality();
        boolean forceDeleteAudio = processingInfo.isDeleteAudio();
        String highQualityCrf = processingInfo.getHighQualityCrf();
        String highQualityPreset = processingInfo.getHighQualityPreset();
        boolean preserveMetadata = processingInfo.isKeepMetadata();
        boolean shouldRotateVideo = processingInfo.isChangeRotation();
        int degreeToBeRotated = processingInfo.getOutputRotationAngle();
        boolean shouldFlipVideo = processingInfo.isNeedToFlip();
        String flipType = processingInfo.getFlipType();
        boolean maintainAspectRatio = processingInfo.isMaintainAspectRatio();
        // The yuvj420 flag is passed on only when the ProcessingInfo allows it and the video codec
        // is not h264high_l4; the non-short-circuit & evaluates both sides. The stream info text
        // lets getPixelFormat choose from the source.
        String pixFormat = getPixelFormat(
                processingInfo.isCanUseYuvj420() & outputVideoCodec != Codec.h264high_l4,
                processingInfo.getFileInfoMsg()
        );


        // Vorbis bitrates below 45 are raised to 45, so "32" becomes "45". A non-numeric or null
        // bitrate makes parseInt throw, the exception is ignored, and the bitrate stays unchanged.
        try {
            if (outputAudioCodec == Codec.vorbis && Integer.parseInt(outputAudioBitrate) < 45) {
                outputAudioBitrate = "45";
            }
        } catch (Exception ignored) {
        }

        // Both slots are filled by every branch of the switch below, including default.
        String[] commandArgs = new String[2];

        // Every container branch uses the same video pattern: "copy" (plus the bitstream filter
        // fragment where that branch supports it) when the stream is copied, otherwise
        // buildEncoderArgs with the same full parameter list, then " -map_metadata 0:g" when
        // metadata is kept. The branches differ mostly in their audio rules.
        switch (outputFileFormat) {
            case MP4:
            case F4V:


                // The -f value is the format's toString lower-cased with Locale.US, so the flag
                // does not change under locales with other case rules, such as Turkish dotless i.
                commandArgs[0] = " -f " + outputFileFormat.toString().toLowerCase(Locale.US) + " -vcodec " +
                        (videoCodecIsCopy
                                ? "copy" + (useBitstreamFilter ? thirdArgs : "")
                                : buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) +
                        (preserveMetadata ? " -map_metadata 0:g" : "");

                // When audio is kept, -ac 2 downmixes sources with more than 2 channels, and -ar
                // 48000 is added for non-AAC encoders when isSampleRateCompatible rejects the
                // input. The -b:a flag sits outside the copy choice, so it is appended whenever
                // the bitrate changed, even with "copy".
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (outputAudioCodec != Codec.aac && !isSampleRateCompatible(inputFileStreamInfo) ? " -ar 48000" : "") +
                                secondArgs))
                        + (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "")) + " ";
                break;

            case MKV:

                // The container flag comes from getMatroskaFlag, so -f matroska appears only when
                // the info asks for MKV conversion.
                commandArgs[0] = getMatroskaFlag(processingInfo) + " -vcodec " +
                        (videoCodecIsCopy
                                ? "copy" + (useBitstreamFilter ? thirdArgs : "")
                                : buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) +
                        (preserveMetadata ? " -map_metadata 0:g" : "");

                // Vorbis is always forced to stereo, and other codecs except Opus are downmixed
                // above 2 channels. Vorbis and Opus get -strict -2. Here -b:a is only part of the
                // re-encode branch, while secondArgs is appended after the copy choice and so
                // follows "copy" too.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                ((noOfChannel > 2 && outputAudioCodec != Codec.opus) || outputAudioCodec == Codec.vorbis ? " -ac 2" : "") +
                                (outputAudioCodec == Codec.vorbis || outputAudioCodec == Codec.opus ? " -strict -2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "")) +
                        secondArgs)) + " ";
                break;

            case GP3:

                // Always forces the 3gp muxer with -f 3gp.
                commandArgs[0] = " -f 3gp -vcodec " +
                        (videoCodecIsCopy ? "copy" + (useBitstreamFilter ? thirdArgs : "") :
                                buildEncoderArgs(
                                        outputFileFormat,
                                        outputVideoCodec,
                                        highQualityConversionEnabled,
                                        compressionPreset,
                                        isVideoResolutionChanged,
                                        maintainAspectRatio,
                                        videoBitrate,
                                        reEncodeUpScale,
                                        videoCompressionQuality,
                                        shouldRotateVideo,
                                        degreeToBeRotated,
                                        shouldFlipVideo,
                                        flipType,
                                        frameRateChanged,
                                        outputFrameRate,
                                        videoFromVideoCutter,
                                        width,
                                        height,
                                        highQualityCrf,
                                        highQualityPreset,
                                        pixFormat
                                ))
                                + (preserveMetadata ? " -map_metadata 0:g" : "");

                // Downmix, bitrate and secondArgs are added only when audio is re-encoded; a
                // copied stream gets just "-acodec copy".
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs))) + " ";
                break;
            case MOV:

                // When metadata is kept, MOV also gets -movflags use_metadata_tags, which lets the
                // muxer write metadata keys beyond its standard set.
                commandArgs[0] = " -vcodec " +
                        (videoCodecIsCopy
                                ? "copy" + (useBitstreamFilter ? thirdArgs : "")
                                : buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) + (preserveMetadata ? " -map_metadata 0:g -movflags use_metadata_tags" : "");

                // Same audio rule as 3GP: extra options only on re-encode.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs)
                )) + " ";
                break;
            case VOB:

                // In VOB, a copied video gets plain "copy" with no bitstream filter fragment.
                commandArgs[0] = " -vcodec " + (videoCodecIsCopy ? "copy" :
                        buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) + (preserveMetadata ? " -map_metadata 0:g" : "");

                // The -ar 48000 is outside the copy choice, so it follows "-acodec copy" as well
                // as an encoder.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs) +
                        " -ar 48000")) +
                        " ";
                break;
            case M4V:

                // M4V has no container flag and, like VOB, no bitstream filter on copy.
                commandArgs[0] = " -vcodec " + (videoCodecIsCopy ? "copy" :
                        buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) + (preserveMetadata ? " -map_metadata 0:g" : "");

                // AC-3 output is resampled to 48000 Hz; other codecs keep their input rate.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (outputAudioCodec == Codec.ac3 ? " -ar 48000" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs))) + " ";
                break;
            case FLV:

                // FLV follows the same video pattern without a bitstream filter on copy.
                commandArgs[0] = " -vcodec " + (videoCodecIsCopy ? "copy" :
                        buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) + (preserveMetadata ? " -map_metadata 0:g" : "");

                // -ar 44100 is appended after the copy choice, so it applies to copied and
                // re-encoded audio alike.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "")
                                + secondArgs) +
                        " -ar 44100")) + " ";
                break;
            case AVI:

                // When the video is copied and the stored source codec name equals hevc (any
                // case), hevcTagArgs is appended after the optional bitstream filter.
                commandArgs[0] = " -vcodec " +
                        (videoCodecIsCopy ? "copy" + (useBitstreamFilter ? thirdArgs : "") +
                                (processingInfo.getVideoCodecName() != null && processingInfo.getVideoCodecName().equalsIgnoreCase(Codec.hevc.toString()) ? hevcTagArgs : "") :

                                buildEncoderArgs(outputFileFormat,
                                        outputVideoCodec,
                                        highQualityConversionEnabled,
                                        compressionPreset,
                                        isVideoResolutionChanged,
                                        maintainAspectRatio,
                                        videoBitrate,
                                        reEncodeUpScale,
                                        videoCompressionQuality,
                                        shouldRotateVideo,
                                        degreeToBeRotated,
                                        shouldFlipVideo,
                                        flipType,
                                        frameRateChanged,
                                        outputFrameRate,
                                        videoFromVideoCutter,
                                        width,
                                        height,
                                        highQualityCrf,
                                        highQualityPreset,
                                        pixFormat)) +

                        (preserveMetadata ? " -map_metadata 0:g" : "");

                // Opus is never downmixed here and gets -strict -2; other codecs are downmixed
                // above 2 channels.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                ((noOfChannel > 2 && outputAudioCodec != Codec.opus) ? " -ac 2" : "") +
                                (outputAudioCodec == Codec.opus ? " -strict -2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs))) + " ";
                break;
            case MPG:
            case MPEG:

                // MPG and MPEG share one branch with no container flag and no bitstream filter on
                // copy.
                commandArgs[0] = " -vcodec " + (videoCodecIsCopy ? "copy" :
                        buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) + (preserveMetadata ? " -map_metadata 0:g" : "");

                // Same audio rule as 3GP: extra options only on re-encode.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs))) + " ";
                break;

            case WEBM:

                // WEBM builds its encoder inline instead of calling buildEncoderArgs. High quality
                // picks libvpx-vp9 with the chosen CRF and preset and no rate option. Otherwise
                // AV1 maps to libaom-av1, and other codecs use their enum text. Without high
                // quality, reEncodeUpScale adds "-b:v Nk" only when N > 0 (2500 gives " -b:v
                // 2500k"), and any other case adds -qscale:v with the quality value. The filter
                // chain and -r follow.
                commandArgs[0] = " -vcodec " + (videoCodecIsCopy ? "copy" :
                        (highQualityConversionEnabled ? "libvpx-vp9 -crf " + highQualityCrf + " -preset " + highQualityPreset :
                                (outputVideoCodec == Codec.av1) ? "libaom-av1" : String.valueOf(outputVideoCodec)) +
                                (reEncodeUpScale && !highQualityConversionEnabled
                                        ? (videoBitrate > 0 ? String.format(Locale.US, " -b:v %dk", videoBitrate) : "")
                                        : (!highQualityConversionEnabled ? (" -qscale:v " + videoCompressionQuality) : "")) +
                                buildVideoFilterChain(isVideoResolutionChanged, maintainAspectRatio, width, height,
                                        shouldRotateVideo, degreeToBeRotated, shouldFlipVideo, flipType) +
                                (frameRateChanged ? (" -r " + outputFrameRate) : "")) +
                        (preserveMetadata ? " -map_metadata 0:g" : "");

                // Every re-encoded WEBM audio gets -strict -2, and Vorbis is forced to stereo
                // whenever the channel count is not 2, mono included.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                " -strict -2" + (noOfChannel != 2 && outputAudioCodec == Codec.vorbis ? " -ac 2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs))) + " ";
                break;


            case MTS:
            case TS:

                // MTS and TS share one branch; a copied video may carry the bitstream filter
                // fragment.
                commandArgs[0] = " -vcodec " + (videoCodecIsCopy ? "copy" + (useBitstreamFilter ? thirdArgs : "") :
                        buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat)) + (preserveMetadata ? " -map_metadata 0:g" : "");

                // Re-encoded audio is always resampled to 48000 Hz; copied audio gets no extra
                // options.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                (noOfChannel > 2 ? " -ac 2" : "") +
                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") + " -ar 48000" +
                                secondArgs))) + " ";
                break;

            case WMV:


                // WMV follows the same video pattern without a bitstream filter on copy.
                commandArgs[0] = " -vcodec " + (videoCodecIsCopy ? "copy" :
                        buildEncoderArgs(outputFileFormat,
                                outputVideoCodec,
                                highQualityConversionEnabled,
                                compressionPreset,
                                isVideoResolutionChanged,
                                maintainAspectRatio,
                                videoBitrate,
                                reEncodeUpScale,
                                videoCompressionQuality,
                                shouldRotateVideo,
                                degreeToBeRotated,
                                shouldFlipVideo,
                                flipType,
                                frameRateChanged,
                                outputFrameRate,
                                videoFromVideoCutter,
                                width,
                                height,
                                highQualityCrf,
                                highQualityPreset,
                                pixFormat
                        )) + (preserveMetadata ? " -map_metadata 0:g" : "");

                // Re-encoded audio is forced to stereo when the source has more than 2 channels or
                // the job comes from the video cutter, and is always set to 48000 Hz.
                commandArgs[1] = (forceDeleteAudio ? "" : (" -acodec " + (audioCodecIsCopy ? "copy" :
                        outputAudioCodec +
                                ((noOfChannel > 2 || videoFromVideoCutter) ? " -ac 2" : "") + " -ar 48000" +


                                (isAudioBitrateChanged ? (" -b:a " + outputAudioBitrate + "k") : "") +
                                secondArgs

                ))) + " ";
                break;

            default:

                Log.d("video_c", "executing here");
                // Formats without a branch get only the video filter chain, with no -vcodec or
                // -acodec options.
                String filterChain = buildVideoFilterChain(isVideoResolutionChanged, maintainAspectRatio,
                        width, height, shouldRotateVideo, degreeToBeRotated, shouldFlipVideo, flipType);
                commandArgs[0] = filterChain;
                // The audio slot holds a single space, so joining the two slots still works.
                commandArgs[1] = "" + " ";
                break;
        }

        return commandArgs;
    }


    /**
     * Builds the final argument array. It changes processingInfo in place: dimensions may be
     * swapped, and the output resolution, codecs, frame rate and counts are stored. It also
     * updates BatchProcessor, so the call has effects beyond its return value. isPro and rotation
     * change copy and scaling decisions.
     */
    public String[] buildCommand(Context context, ProcessingInfo processingInfo,
                                 FileFormat inputFileFormat,
                                 FileFormat outputFileFormat,
                                 int rotation,
                                 boolean isPro) {


        if (usesCustomCommand(processingInfo)) {
            String customCodecArgs = buildCodecArgs(processingInfo, outputFileFormat);
            String tempCommand = processingInfo.getCommandExtra();
            String updatedCommand = !customCodecArgs.isEmpty() ? String.format(" -map 0:v:0? -map 0:a? -map 0:s? %s%s ", tempCommand, customCodecArgs) : tempCommand;
            return updatedCommand.trim().split(" ");
        }
        // These three values are read before any change to processingInfo and are reused for the
        // rate and bitrate comparisons below.
        String inputFileStreamInfo = processingInfo.getFileInfoMsg();
        String outputAudioBitrate = processingInfo.getBitrate();
        String inputFileAudioBitrate = processingInfo.getOriginalAudioBitrate();
        // A rotation other than 0 or 180, such as 90, swaps the stored original width and height,
        // so 1920x1080 becomes 1080x1920 before any resolution is derived from them.
        if (rotation != 0 && rotation != 180) {
            String inputWidth = processingInfo.getOriginalWidth();
            processingInfo.setOriginalWidth(processingInfo.getOriginalHeight());
            processingInfo.setOriginalHeight(inputWidth);
        }
        Resolution2 compatibleInputResolution = processingInfo.getIRes(), compatibleOutputResolution = processingInfo.getORes();
        // Without a stored input resolution, one is built from the (possibly swapped) original
        // dimensions, with minOfParsedInts of the two supplying the resolution label.
        compatibleInputResolution = compatibleInputResolution != null ? compatibleInputResolution : new Resolution2(processingInfo.getOriginalWidth(), processingInfo.getOriginalHeight(),
                minOfParsedInts(processingInfo.getOriginalWidth(), processingInfo.getOriginalHeight()));
        // Without a stored output resolution, one is built with empty dimensions and the requested
        // video scale as its label.
        compatibleOutputResolution = compatibleOutputResolution != null ? compatibleOutputResolution : new Resolution2("",
                "",
                processingInfo.getVideoScale());


        // A missing label or "original" (any case) makes the output resolution the same object as
        // the input, so isSameAs later reports no change.
        if (compatibleOutputResolution.getResolution() == null || compatibleOutputResolution.getResolution().equalsIgnoreCase("original"))
            compatibleOutputResolution = compatibleInputResolution;

        // computeEvenDimensions returns its pair with the height first and the width second, which
        // is why the names below are assigned in that order.
        Pair<String, String> widthHeightPair = computeEvenDimensions(processingInfo, compatibleOutputResolution, compatibleInputResolution);
        String compatibleOutputVideoWidth = widthHeightPair.getSecond(),
                compatibleOutputVideoHeight = widthHeightPair.getFirst();
        int outputVideoResolution = 0;
        // The shorter side becomes the stored resolution label, so 1280x720 gives 720. If either
        // side is not numeric, the label stays 0.
        try {
            outputVideoResolution = Math.min(
                    Integer.parseInt(compatibleOutputVideoWidth),
                    Integer.parseInt(compatibleOutputVideoHeight)
            );
        } catch (NumberFormatException ignored) {
        }

        // Replaces the output resolution in processingInfo with the final even dimensions and
        // their label.
        processingInfo.setORes(new Resolution2(compatibleOutputVideoWidth,
                compatibleOutputVideoHeight,
                String.valueOf(outputVideoResolution)));

        // An output rate of "original" (any case) resolves to the input rate; any other value is
        // used as given, and null stays null.
        String inputFileVideoFrameRate = processingInfo.getOriginalFPS(),
                outputFileVideoFrameRate = processingInfo.getOutputFPS() != null ? processingInfo.getOutputFPS().equalsIgnoreCase("original") ? inputFileVideoFrameRate : processingInfo.getOutputFPS() : processingInfo.getOutputFPS();
        int inputFileVideoBitrate = processingInfo.getOriginalVideoBitrate(),
                requiredBitratePercentage = processingInfo.getOVideoBitratePercentage();

        Codec requiredVideoCodec = processingInfo.getVideoCodec(),
                requiredAudioCodec = processingInfo.getAudioCodec();
        // Only VIDEO_CUTTER jobs set this flag; it is passed through to the encoder arguments and
        // the WMV audio stereo rule.
        boolean isVideoFromVideoCutter = processingInfo.getProcessorType() != null && processingInfo.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CUTTER;

        // With no required video codec, RECOMMENDED is used and stored.
        if (requiredVideoCodec == null) {
            requiredVideoCodec = Codec.RECOMMENDED;
            processingInfo.setVideoCodec(requiredVideoCodec);
        }
        // Unlike the video codec, a defaulted audio codec is not written back to processingInfo.
        requiredAudioCodec = requiredAudioCodec != null ? requiredAudioCodec : Codec.RECOMMENDED;
        // High-quality mode forces isPro to true, whatever the caller passed.
        isPro = processingInfo.isHighQualityEnable() ? true : isPro;
        String inputFileVideoStreamInfo = "";
        // Takes the text between "Video:" and the next newline from the probe output. A null probe
        // string or no newline after the marker throws, and the exception leaves the text empty.
        try {
            inputFileVideoStreamInfo = inputFileStreamInfo.substring(inputFileStreamInfo.indexOf("Video:") + 6,
                    inputFileStreamInfo.indexOf('\n', inputFileStreamInfo.indexOf("Video:")));
        } catch (Exception ignored) {
        }

        // Stores the input dimensions in the builder's own state before the copy check and
        // argument building. Because the builder is a shared instance, this state carries over
        // between jobs until the next call sets it.
        setScaleDimensions(compatibleInputResolution.getWidth(), compatibleInputResolution.getHeight());
        // Decides whether the video can be stream-copied, taking into account forced re-encoding,
        // flip, rotation, the pro flag, a resolution change, the requested codec and a frame-rate
        // change.
        boolean isVideoStreamCopyPossible = canUseFastCopy(processingInfo.isForceReencodeVideo(), inputFileVideoStreamInfo,
                outputFileFormat,
                processingInfo.isNeedToFlip(),
                processingInfo.isChangeRotation(),
                processingInfo.getOutputRotationAngle(),
                processingInfo.getOriginalRotationAngle(),
                isPro,
                compatibleInputResolution,
                compatibleOutputResolution,
                requiredVideoCodec,
                inputFileVideoFrameRate,
                outputFileVideoFrameRate);

        // The source codec found here is used both for the encoder choice and for the display name
        // when the video is copied.
        Codec inputFileVideoCodec = findVideoCodec(inputFileVideoStreamInfo, outputFileFormat);

        // resolveVideoCodec returns the codec to use and whether the stream is copied; both are
        // unpacked below and decide most of what follows.
        com.arthenica.ffmpegkit.util.Pair<Codec, Boolean> videoEncoderMetadata = resolveVideoCodec(processingInfo,
                outputFileFormat,
                requiredVideoCodec,
                isVideoStreamCopyPossible,
                inputFileVideoCodec);

        Codec outputVideoCodec = videoEncoderMetadata.getFirst();
        boolean videoCodecIsCopy = videoEncoderMetadata.getSecond();

        // adjustFrameRate receives the copy decision and the chosen codec, so the frame rate is
        // settled only after the codec.
        String outputFrameRate = adjustFrameRate(videoCodecIsCopy,
                outputVideoCodec,
                inputFileVideoFrameRate,
                outputFileVideoFrameRate);

        // The return value tells buildCommandArgs whether to append the bitstream filter fragment
        // to a copied video.
        boolean bsfApplied = setBitstreamFilter(outputFileFormat, inputFileStreamInfo);
        boolean isVideoResolutionChanged = !compatibleInputResolution.isSameAs(compatibleOutputResolution);
        // A frame-rate change needs both rates non-null and different ignoring case, so "30" to
        // "25" counts but a null output rate never does.
        boolean frameRateChanged = inputFileVideoFrameRate != null && (outputFrameRate != null && !inputFileVideoFrameRate.equalsIgnoreCase(outputFrameRate));

        // Same rule for audio bitrate: "128" against "192" is a change, and a null on either side
        // is not.
        boolean isAudioBitrateChanged = inputFileAudioBitrate != null && (outputAudioBitrate != null && !inputFileAudioBitrate.equalsIgnoreCase(outputAudioBitrate));

        // Java gives & higher precedence than |, so this reads isPro | (needsDownscale(...) &
        // codec != libx265). Pro mode always sets the flag, and otherwise a downscale with libx265
        // does not.
        boolean reEncodeUpScale = isPro | needsDownscale(compatibleInputResolution.getResolution(),
                compatibleOutputResolution.getResolution(), isPro) & outputVideoCodec != Codec.libx265;

        // scaleBitrate derives the target video bitrate from the input bitrate, the requested
        // percentage and the two resolution labels.
        int outputBitrate = scaleBitrate(compatibleInputResolution.getResolution(),
                compatibleOutputResolution.getResolution(),
                inputFileVideoBitrate,
                requiredBitratePercentage,
                isVideoResolutionChanged);

        String inputFileAudioStreamInfo = "";
        // Same extraction as for video, using the "Audio:" marker; on failure the audio text stays
        // empty and parseChannelCount later reads from "".
        try {
            inputFileAudioStreamInfo = inputFileStreamInfo.substring(inputFileStreamInfo.indexOf("Audio:") + 6,
                    inputFileStreamInfo.indexOf('\n', inputFileStreamInfo.indexOf("Audio:")));
        } catch (Exception ignored) {
        }

        // A requested audio codec of NONE is turned into FAST before the audio codec is resolved.
        requiredAudioCodec = requiredAudioCodec != Codec.NONE ?
                requiredAudioCodec : Codec.FAST;
        // Audio may be copied only if both the selected embedded list and the external list pass
        // canCopyAudioWithFlag; the non-short-circuit & always runs both checks.
        boolean canDownScaleAudioBitrate = canCopyAudioWithFlag(processingInfo.isForceReencodeAudio(),
                processingInfo.getSelectedAudioList(), inputFileStreamInfo, outputFileFormat, inputFileAudioBitrate, outputAudioBitrate)
                & canCopyAudioWithFlag(processingInfo.isForceReencodeAudio(),
                processingInfo.getExternalAudioList(), inputFileStreamInfo, outputFileFormat, inputFileAudioBitrate, outputAudioBitrate);
        // resolveAudioCodec returns the audio codec and whether the audio stream is copied, using
        // the source codec found in the audio text.
        com.arthenica.ffmpegkit.util.Pair<Codec, Boolean> audioEncoderMetadata = resolveAudioCodec(processingInfo,
                requiredAudioCodec,
                outputFileFormat,
                canDownScaleAudioBitrate,
                findAudioCodec(inputFileAudioStreamInfo, outputFileFormat));

        Codec outputAudioCodec = audioEncoderMetadata.getFirst();
        boolean audioCodecIsCopy = audioEncoderMetadata.getSecond();
        // The async flag depends on whether audio is copied, so it is set only after that choice.
        setAsyncFlag(inputFileStreamInfo, audioCodecIsCopy);
        // Returns the map and metadata text for the selected embedded audio streams plus the next
        // free output audio index, which the external audio loop continues from.
        IndexedLabel tempAudioCommandBuilder = buildAudioStreamArgs(processingInfo.getAudioEncodeType(), processingInfo.getSelectedAudioList());

        StringBuilder audioCommandBuilder = new StringBuilder(tempAudioCommandBuilder.getLabel());
        int audioStreamId = tempAudioCommandBuilder.getIndex();

        // Same for subtitles: the index returned is where external subtitle metadata numbering
        // starts.
        IndexedLabel tempSubtitleCommandBuilder = buildSubtitleStreamArgs(outputFileFormat.toString(), processingInfo.getSubtitleEncodeType(), processingInfo.getSelectedSubList());

        StringBuilder subtitleCommandBuilder = new StringBuilder(tempSubtitleCommandBuilder.getLabel());

        int subtitleStreamId = tempSubtitleCommandBuilder.getIndex();
        // Subtitle codec arguments are built once here and joined to the subtitle maps later only
        // when both are non-empty.
        String subtitleExtraCommand = buildCodecArgs(processingInfo, outputFileFormat);

        // When the video is copied, the display codec is the detected source codec, which may be
        // null; otherwise it is the chosen encoder.
        Codec mainCommandVideoCodecInfo = videoCodecIsCopy ? (inputFileVideoCodec == null ? null : inputFileVideoCodec) : outputVideoCodec;
        String mainCommandVideoCodecName = getCodecDisplayName(mainCommandVideoCodecInfo);
        String mainCommandAudioCodecName = outputAudioCodec.toString();
        // For copied audio, the display name comes from the first selected audio stream's codec
        // when that list has at least one entry; otherwise the resolved codec's text remains.
        if(audioCodecIsCopy){
            boolean needToExtractAudioCodec = processingInfo.getSelectedAudioList() != null && processingInfo.getSelectedAudioList().size() >= 1;
            if(needToExtractAudioCodec)
                mainCommandAudioCodecName = processingInfo.getSelectedAudioList().get(0).getCodec();
        }
        // Stores the chosen bitrate, copy flag, codec names and final frame rate so later stages
        // can read them from processingInfo.
        processingInfo.setOutputVideoBitrate(outputBitrate);
        processingInfo.setCopyVideoStream(videoCodecIsCopy);
        processingInfo.setVideoCodecName(mainCommandVideoCodecName);
        processingInfo.setAudioCodecName(mainCommandAudioCodecName);
        processingInfo.setOutputFPS(outputFrameRate);

        // Sends the video and audio codec names to the BatchProcessor singleton for the job being
        // run.
        BatchProcessor.getInstance().updateVideoCodec(mainCommandVideoCodecName);
        BatchProcessor.getInstance().updateCurrentProcessInfo(mainCommandAudioCodecName);
        // The bitrate is reported only for a re-encoded, non-high-quality video with
        // reEncodeUpScale set.
        if (reEncodeUpScale && !videoCodecIsCopy && !processingInfo.isHighQualityEnable())
            BatchProcessor.getInstance().updateCurrentProcessOutput(String.valueOf(outputBitrate));
        // MP2 audio is always passed as unchanged bitrate, so its branch never adds -b:a. The
        // channel count comes from the audio text.
        String[] tempMainCommandHolder = buildCommandArgs(processingInfo,
                videoCodecIsCopy,
                audioCodecIsCopy,
                inputFileFormat,
                outputFileFormat,
                outputAudioCodec == Codec.mp2 ? false : isAudioBitrateChanged,
                isVideoResolutionChanged,
                outputBitrate,
                reEncodeUpScale,
                bsfApplied,
                outputVideoCodec,
                outputAudioCodec,
                parseChannelCount(inputFileAudioStreamInfo),
                inputFileStreamInfo,
                frameRateChanged,
                outputFrameRate,
                isVideoFromVideoCutter,
                compatibleOutputVideoWidth,
                compatibleOutputVideoHeight);

        // The video part comes first, followed by the audio part.
        String currentMainCommand = tempMainCommandHolder[0] + tempMainCommandHolder[1];

        // Only entries marked checked are counted.
        int noOfSelectedSubtitles = 0;

        if (processingInfo.getSelectedSubList() != null) {
            for (StreamInfo streamInfo : processingInfo.getSelectedSubList()) {
                if (streamInfo.isChecked()) noOfSelectedSubtitles++;
            }
        }

        int noOfSelectedAudio = 0;
        if (processingInfo.getSelectedAudioList() != null) {
            for (StreamInfo streamInfo : processingInfo.getSelectedAudioList()) {
                if (streamInfo.isChecked()) noOfSelectedAudio++;
            }
        }

        // With the default-stream operation type, exactly one stream is counted, whatever the
        // checked entries say.
        noOfSelectedSubtitles = (processingInfo.getSubtitleEncodeType() == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM) ?
                1 : noOfSelectedSubtitles;
        noOfSelectedAudio = (processingInfo.getAudioEncodeType() == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM ? 1 : noOfSelectedAudio);
        processingInfo.setSelectedSubtitleCnt(noOfSelectedSubtitles);
        processingInfo.setSelectedAudioCnt(noOfSelectedAudio);

        StringBuilder subtitleCommandAppender = new StringBuilder();
        // Scan for any extra subtitle stream and add the command to initiate the extra streams
        int extraSubtitleStreamList = 0;
        // Arguments for the external subtitle inputs are kept as separate array items, so paths
        // with spaces survive, and are placed at the front of the final command.
        ArrayList<String> subtitleCommandLineArrayList = new ArrayList<>();

        if (processingInfo.getExternalSubtitles() != null) {


            for (StreamInfo streamInfo : processingInfo.getExternalSubtitles()) {
                if (streamInfo.isChecked()) {

                    // An optional character encoding must come before its -i, because ffmpeg
                    // applies input options to the input that follows them.
                    if (streamInfo.getSubCharEnc() != null && streamInfo.getSubCharEnc().length() > 0) {
                        subtitleCommandLineArrayList.add("-sub_charenc");
                        subtitleCommandLineArrayList.add(streamInfo.getSubCharEnc());
                    }
                    subtitleCommandLineArrayList.add("-i");
                    // The external path is turned into a read parameter through SafUtils, so
                    // storage-framework locations work as inputs.
                    subtitleCommandLineArrayList.add(SafUtils.getSafReadParameterFromString(context, streamInfo.getExternalInputPath()));
                    // Spaces in titles and languages are replaced with "#_@#_" so each value stays
                    // one token through the final split on spaces.
                    if (streamInfo.getTitle() != null) {
                        subtitleCommandAppender.append(" -metadata:s:s:");
                        subtitleCommandAppender.append(subtitleStreamId);
                        subtitleCommandAppender
                                .append(" title=")
                                .append(streamInfo.getTitle().replaceAll(" ", "#_@#_"));
                    }

                    if (streamInfo.getLanguage() != null) {
                        subtitleCommandAppender.append(" -metadata:s:s:");
                        subtitleCommandAppender.append(subtitleStreamId);
                        subtitleCommandAppender
                                .append(" language=")
                                .append(streamInfo.getLanguage().replaceAll(" ", "#_@#_"));
                    }
                    // Each external subtitle takes the next output subtitle index after the
                    // embedded ones, so metadata lands on the right output stream.
                    subtitleStreamId++;
                    extraSubtitleStreamList++;
                }
            }

            if (extraSubtitleStreamList > 0) {
                for (int i = 1; i <= extraSubtitleStreamList; i++) {
                    // External subtitle inputs are mapped by input numbers 1 to n, with "?" so a
                    // missing stream is skipped. Two files give " -map 1? -map 2?".
                    subtitleCommandBuilder.append(" -map ").append(i).append("?");
                }
                // Metadata options are added after all the maps.
                subtitleCommandBuilder.append(subtitleCommandAppender.toString());
            }

        }
        int extraAudioStreamList = 0;

        // Scan for any extra audio stream and add the command to initiate the extra streams
        StringBuilder extraAudioCommandAppender = new StringBuilder();
        // External audio arguments follow the subtitle ones in the final array, so their input
        // numbers come after the subtitle inputs.
        ArrayList<String> audioCommandLineArrayList = new ArrayList<>();
        if (processingInfo.getExternalAudioList() != null) {
            for (StreamInfo streamInfo : processingInfo.getExternalAudioList()) {
                if (streamInfo.isChecked()) {
                    // "-stream_loop -1" loops the external audio without end; the -t option added
                    // below limits the output length.
                    audioCommandLineArrayList.add("-stream_loop");
                    audioCommandLineArrayList.add("-1");
                    audioCommandLineArrayList.add("-i");
                    audioCommandLineArrayList.add(SafUtils.getSafReadParameterFromString(context, streamInfo.getExternalInputPath()));

                    // Titles and languages get the same space placeholder and are numbered from
                    // the next free output audio index.
                    if (streamInfo.getTitle() != null) {
                        extraAudioCommandAppender.append(" -metadata:s:a:");
                        extraAudioCommandAppender.append(audioStreamId);
                        extraAudioCommandAppender
                                .append(" title=")
                                .append(streamInfo.getTitle().replaceAll(" ", "#_@#_"));
                    }

                    if (streamInfo.getLanguage() != null) {
                        extraAudioCommandAppender.append(" -metadata:s:a:");
                        extraAudioCommandAppender.append(audioStreamId);
                        extraAudioCommandAppender
                                .append(" language=")
                                .append(streamInfo.getLanguage().replaceAll(" ", "#_@#_"));
                    }
                    audioStreamId++;
                    extraAudioStreamList++;
                }
            }

            if (extraAudioStreamList > 0) {
                // Audio inputs are numbered after the subtitle inputs: with 2 external subtitles
                // and 1 external audio this adds " -map 3:a?".
                for (int i = (1 + extraSubtitleStreamList); i <= (extraAudioStreamList + extraSubtitleStreamList); i++) {
                    audioCommandBuilder.append(" -map ").append(i).append(":a?");
                }
                audioCommandBuilder.append(extraAudioCommandAppender.toString());
            }

        }

        // An audio map is needed when more than one output audio index was used or more than one
        // audio stream is selected; a subtitle map is needed when any subtitle index was used.
        processingInfo.setNeedAudioMap(audioStreamId > 1 || (processingInfo.getSelectedAudioList() != null && processingInfo.getSelectedAudioList().size() > 1));
        processingInfo.setNeedSubtitleMap(subtitleStreamId > 0);

        // With no audio streams of any kind, -an removes audio; -sn does the same for subtitles
        // below.
        if (audioStreamId == 0 && audioCommandBuilder.toString().isEmpty())
            audioCommandBuilder.append(" -an");

        if (subtitleStreamId == 0 && subtitleCommandBuilder.toString().isEmpty())
            subtitleCommandBuilder.append(" -sn");

        if (processingInfo.getProcessorType() != null && (processingInfo.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER ||
                processingInfo.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CUTTER)) {
            // For converter and cutter jobs, the command is prefixed with subtitle maps (dropped
            // by concatIfNotEmpty if there are no subtitle codec arguments), then audio maps, then
            // the video map (the stored index, or "0:v:0?" by default), then the built arguments.
            currentMainCommand = concatIfNotEmpty(subtitleCommandBuilder.toString(), subtitleExtraCommand) + audioCommandBuilder.toString() + " -map " +
                    (processingInfo.getVideoStreamIndex() == null ? "0:v:0?" : processingInfo.getVideoStreamIndex()) + currentMainCommand;
        }

        if (extraAudioStreamList > 0) {
            // Because the looped external audio never ends, the output is limited to the job's
            // duration in milliseconds, for example " -t 15000ms".
            currentMainCommand = " -t " + processingInfo.getDuration() + "ms " + currentMainCommand;
        }

        // The extra arguments of a retry (BatchProcessingService sets them) are appended after the
        // built command. Extra arguments with the ReplaceWithMainCommand marker replace the built
        // command, with the marker removed.
        if (processingInfo.getCommandExtra() != null) {
            String tempPlaceHolder = processingInfo.getCommandExtra();
            // The marker replaces the whole built command, maps and -t included; without the
            // marker, the extras are appended.
            if (tempPlaceHolder.contains("ReplaceWithMainCommand"))
                currentMainCommand = tempPlaceHolder.replace("ReplaceWithMainCommand", "");
            else
                currentMainCommand = currentMainCommand + tempPlaceHolder;
        }


        // Trims the text, collapses runs of two or more whitespace characters into one space and
        // splits on spaces, so "  -vcodec  copy " becomes ["-vcodec", "copy"].
        String[] commands = currentMainCommand.trim().replaceAll("\\s{2,}", " ").split(" ");
        int subCmdArgSize = subtitleCommandLineArrayList.size();
        int audioCmdArgSize = audioCommandLineArrayList.size();
        // The final array holds the subtitle input arguments, then the audio input arguments, then
        // the split command.
        int commandSize = subCmdArgSize + audioCmdArgSize + commands.length;

        String[] finalFFmpegCommand = new String[commandSize];


        // With 4 subtitle arguments, 4 audio arguments and 10 tokens, indexes 0–3 take subtitle
        // items, 4–7 take audio items, and 8–17 take commands[index − 8].
        for (int index = 0; index < commandSize; index++) {
            if (index < subCmdArgSize) {
                finalFFmpegCommand[index] = subtitleCommandLineArrayList.get(index);

            } else {
                int newIndex = index - subCmdArgSize;
                if ((newIndex) < audioCmdArgSize) {

                    finalFFmpegCommand[index] = audioCommandLineArrayList.get(newIndex);
                } else {
                    finalFFmpegCommand[index] = commands[index - audioCmdArgSize - subCmdArgSize];
                }
            }
        }

        return finalFFmpegCommand;
    }


}
