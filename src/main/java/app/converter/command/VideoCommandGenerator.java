/*
 * Prepares a video conversion and runs it either through FFmpeg or through a VideoConverter queued
 * on ConverterTaskQueue. execute2 always builds the full FFmpeg argument array on a worker thread
 * first, stores its joined text on the ProcessingInfo and notifies the completion listener.
 * canUseHardwareEncoding then decides the path. The queued path builds a VideoConverter from the
 * same ProcessingInfo, stores it there and enqueues it with the progress callback; otherwise the
 * FFmpeg array goes to execute. buildCommand wraps the format arguments from FfmpegCommandBuilder2
 * with the input prefix and the output argument.
 */
package app.converter.command;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.ConverterTaskQueue;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.VideoConverter;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import ads.interstitial.RemoteConfigManager;
import app.format.FfmpegCommandBuilder2;
import app.util.AppUtils;
import app.util.SafUtils;
import progress.ProgressCallback;

public class VideoCommandGenerator extends BaseCommandGenerator implements ProcessingCommand {

    /**
     * Progress receiver handed to the VideoConverter; only the queued converter path uses it.
     */
    private ProgressCallback callback;

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * Called in execute2 right after the joined command is stored, before the path is chosen; when
     * null, no call is made.
     */
    CompletionListener listener;

    public VideoCommandGenerator(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    /**
     * Returns true only when every gate passes: remote config allows it, no earlier attempt
     * failed, the caller asked for it, and the extension is MP4, WEBM or null. Codec names must be
     * in the lists, with exactly one audio track, no mapping, no subtitles, rotation change or
     * flip, and a type other than HIGH_QUALITY_COMPRESS. Codec checks are substring tests on a
     * space-separated list, so 'h264' passes because it occurs inside 'h264 (baseline)'.
     */
    private boolean canUseHardwareEncoding(ProcessingInfo processingConfig) {
        String videoEncoders = "h263 h264 (baseline) h264 (high) h264 (main) x265 (hevc) mpeg2 mpeg4 vp8 vp9";
        // AV1 joins the list only on Android 10 (API 29) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoEncoders += " av1";
        }
        boolean isApiEnabled = RemoteConfigManager.getInstance().getCanUseMediaApi(appContext);
        if(!isApiEnabled)
            return false;

        if(processingConfig.isTriedAndFailedMediaApi())
            return false;

        if (!processingConfig.isUseMediaApi()) {
            return false;
        } else if ( processingConfig.getFileExtension() != null && !processingConfig.getFileExtension().equalsIgnoreCase(FileFormat.MP4.toString()) && !processingConfig.getFileExtension().equalsIgnoreCase(FileFormat.WEBM.toString())) {
            return false;
        } else if(!videoEncoders.contains(processingConfig.getVideoCodecName())) {
            return false;
        } else if(!"aac ac3 opus vorbis".contains(processingConfig.getAudioCodecName())) {
            return false;
        } else if(processingConfig.isDeleteAudio()) {
            return false;
        } else if(processingConfig.isNeedAudioMap() || processingConfig.getSelectedAudioList().size() > 1) {
            return false;
        } else if(processingConfig.getSelectedAudioCnt() != 1) {
            return false;
        } else if(processingConfig.isNeedSubtitleMap() || processingConfig.getSelectedSubtitleCnt() > 0) {
            return false;
        } else if(processingConfig.isChangeRotation()) {
            return false;
        } else if(processingConfig.isNeedToFlip()) {
            return false;
        } else if(processingConfig.getEncodingType() == EncodingType.HIGH_QUALITY_COMPRESS) {
            return false;
        }

        // Computes whether the stream could be copied without re-encoding; a missing info message
        // is passed as the text 'null', and a missing output codec as RECOMMENDED.
        boolean canFastCopy = FfmpegCommandBuilder2.getInstance().canUseFastCopy(
                processingConfig.isForceReencodeVideo(),
                processingConfig.getFileInfoMsg() == null ? "null" : processingConfig.getFileInfoMsg(),
                BaseCommandGenerator.parseVideoFormat(processingConfig.getFileExtension()),
                processingConfig.isNeedToFlip(),
                processingConfig.isChangeRotation(),
                processingConfig.getOutputRotationAngle(),
                processingConfig.getOriginalRotationAngle(),
                (processingConfig.getEncodingType() == EncodingType.COMPRESS || processingConfig.getEncodingType() == EncodingType.HIGH_QUALITY_COMPRESS),
                processingConfig.getIRes(),
                processingConfig.getORes(),
                processingConfig.getVideoCodec() == null ? Codec.RECOMMENDED : processingConfig.getVideoCodec(),
                processingConfig.getOriginalFPS(),
                processingConfig.getOutputFPS()
        );

        // Codec detected in the source, which feeds the resolution below.
        Codec videoCodec = FfmpegCommandBuilder2.getInstance().findVideoCodec(
                processingConfig.getFileInfoMsg(),
                BaseCommandGenerator.parseVideoFormat(processingConfig.getFileExtension())
        );
        // The queued converter is allowed only when the second value of the resolved codec pair is
        // false.
        boolean isHw_x264 = !FfmpegCommandBuilder2.getInstance().resolveVideoCodec(
                processingConfig,
                BaseCommandGenerator.parseVideoFormat(processingConfig.getFileExtension()),
                processingConfig.getVideoCodec() == null ? Codec.RECOMMENDED : processingConfig.getVideoCodec(), // output video codec
                canFastCopy,
                videoCodec
        ).getSecond();
        if(!isHw_x264) {
            return false;
        }

        return true;
    }

    /**
     * Enqueues the converter that execute2 stored on processingConfig, so that converter must be
     * set before this call.
     */
    private void runHardwareConversion(ProcessingInfo processingConfig) {
        ConverterTaskQueue.getInstance().enqueue(processingConfig.getMediaApiVideoConverter());
    }

    /**
     * The input extension comes from AppUtils.getExtension, and the output extension from the text
     * after the last dot; both become FileFormat values. compress is true for COMPRESS and
     * HIGH_QUALITY_COMPRESS. FfmpegCommandBuilder2 returns only the middle arguments, and
     * buildCommand adds the rest.
     */
    private String[] buildFormatArgs(ProcessingInfo processingConfig) {
        String inputFilePath = processingConfig.getInputFilePath();
        String outputFilePath = processingConfig.getOutputFilePath();

        String inputExtension = AppUtils.getExtension(inputFilePath);
        String outputExtension = outputFilePath.substring(outputFilePath.lastIndexOf('.') + 1, outputFilePath.length());

        FileFormat fileFormat = BaseCommandGenerator.parseVideoFormat(inputExtension);
        FileFormat outputFormat = BaseCommandGenerator.parseVideoFormat(outputExtension);

        int originalRotation = processingConfig.getOriginalRotationAngle();
        boolean compress = processingConfig.getEncodingType() == EncodingType.COMPRESS || processingConfig.getEncodingType() == EncodingType.HIGH_QUALITY_COMPRESS;
        String [] cmd = FfmpegCommandBuilder2.getInstance().buildCommand(appContext, processingConfig, fileFormat, outputFormat, originalRotation, compress);

        return cmd;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * The FFmpeg array is built and logged even when the queued converter runs, so the stored
     * string extra and the listener call always happen first. The analytics event is logged for
     * every conversion, before the path is chosen.
     */
    @Override
    public void execute2(ProcessingInfo processingConfig) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] command = buildCommandArray(processingConfig);
                StringBuilder sb = new StringBuilder();
                for (String s : command) {
                    sb.append(s).append(" ");
                }
                processingConfig.setStringExtra(sb.toString());
                if (listener != null) {
                    listener.onComplete();
                }

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("PROCESS_VIDEO_CONVERT", bundle);

                // setUseMediaApi records the path taken: true for the queued converter, false for
                // FFmpeg.
                if (canUseHardwareEncoding(processingConfig)) {
                    int originalRotation = processingConfig.getOriginalRotationAngle();
                    processingConfig.setUseMediaApi(true);
                    VideoConverter.Builder builder = new VideoConverter.Builder();
                    builder.setContext(appContext)
                            .setInputUri(processingConfig.getInputFileUri().toString())
                            .setVideoCodec(processingConfig.getVideoCodecName())
                            .setAudioCodec(processingConfig.getAudioCodecName())
                            .setDuration(processingConfig.getDuration())
                            .setVideoBitRate(processingConfig.getOutputVideoBitrate())
                            .setOriginalFps(Double.parseDouble(processingConfig.getOriginalFPS()))
                            .setOutputFps(Double.parseDouble(processingConfig.getOutputFPS()))
                            .setOutputFormat(processingConfig.getFileExtension())
                            .setListener(callback);
                    // Rotated sources swap the output width and height
                    if(originalRotation == 90 || originalRotation == 270) {
                        // Example: an output resolution 1920 wide by 1080 high with rotation 90
                        // gives the converter width 1080 and height 1920.
                        builder.setHeight(Integer.parseInt(processingConfig.getORes().getWidth()))
                                .setWidth(Integer.parseInt(processingConfig.getORes().getHeight()));
                    } else {
                        builder.setWidth(Integer.parseInt(processingConfig.getORes().getWidth()))
                                .setHeight(Integer.parseInt(processingConfig.getORes().getHeight()));
                    }
                    // A missing or non-numeric bitrate leaves the audio bitrate unset on the
                    // builder instead of stopping the conversion.
                    try {
                        builder.setAudioBitRate(Integer.parseInt(processingConfig.getBitrate()));
                    } catch (Exception e) { }
                    // An output URI wins over the file path; if both are null, no output is set
                    // here.
                    if(processingConfig.getOutputFileUri() != null) {
                        builder.setOutputUri(processingConfig.getOutputFileUri().toString());
                    } else if (processingConfig.getOutputFilePath() != null) {
                        builder.setOutputFilePath(processingConfig.getOutputFilePath());
                    }
                    processingConfig.setMediaApiVideoConverter(builder.build());
                    Bundle eventParam = new Bundle();
                    eventParam.putString("QUEUED", "VIDEO_CONVERTER");
                    FirebaseAnalytics.getInstance(appContext).logEvent("HARDWARE_ENCODING_STATS", eventParam);
                    runHardwareConversion(processingConfig);
                } else {
                    processingConfig.setUseMediaApi(false);
                    execute(command);
                }
            }
        };
        startThread(runnable);
    }

    /**
     * The array holds four prefix entries, the format arguments and one slot for the output. Six
     * format arguments give eleven entries: indexes 0 to 3 are the prefix, 4 to 9 the arguments
     * with the masked-space token turned back into spaces, and 10 the output. When every codec can
     * be copied, the raw input path replaces the SAF read parameter.
     */
    public String[] buildCommand(ProcessingInfo processingConfig) {
        String[] formatArgs = buildFormatArgs(processingConfig);

        String inputLocation;
        if (processingConfig.isCanCopyAllCodec()) {
            inputLocation = processingConfig.getInputFilePath();
        } else {
            inputLocation = SafUtils.getSafReadParameter(appContext, processingConfig.getInputFileUri());
        }
        String[] command = new String[formatArgs.length + 5];
        command[0] = "-y";
        command[1] = "-hide_banner";
        command[2] = "-i";
        command[3] = inputLocation;
        for (int i = 4; i < formatArgs.length + 4; i++) {
            command[i] = formatArgs[i - 4].replaceAll("#_@#_", " ");
        }
        // For MKV conversion the raw output path is used instead of a SAF write parameter;
        // otherwise an output URI takes precedence over the path.
        if (processingConfig.isNeedConvertMkvFormat()) {
            command[command.length - 1] = processingConfig.getOutputFilePath();
        } else {
            if (processingConfig.getOutputFileUri() != null) {
                command[command.length - 1] = SafUtils.getSafWriteParameter(appContext, processingConfig.getOutputFileUri());
            } else {
                command[command.length - 1] = SafUtils.getSafWriteParameterFromPath(appContext, processingConfig.getOutputFilePath());
            }
        }

        showCommand("VIDEO_CONVERSION_COMMAND", command);
        return command;
    }

    /**
     * Delegates to buildCommand, so each call also logs the command again through showCommand.
     */
    public String[] buildCommandArray(ProcessingInfo processingConfig) {
        return buildCommand(processingConfig);
    }

    /**
     * Callback type for the listener field; onComplete fires once the joined command is stored,
     * not when the conversion ends.
     */
    public interface CompletionListener {
        void onComplete();
    }
}
