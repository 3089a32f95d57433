/*
 * Builds and runs FFmpeg argument arrays for cutting, trimming or plainly copying a video, using
 * the processing state stored in the ProcessingInfo. execute2 runs on a thread from startThread
 * and picks one of three paths: a single cut, a trim that writes the parts before and after the
 * selected range, or a stream copy. buildCutArguments overwrites many options on the shared
 * ProcessingInfo, asks FfmpegCommandBuilder2 for the format options, and wraps them in a template
 * whose placeholders are replaced after splitting. The choice of where -ss goes depends on the
 * start time and the conversion preset.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import app.converter.command.BaseCommandGenerator;
import app.converter.command.ProcessingCommand;
import app.format.FfmpegCommandBuilder2;
import app.util.AppUtils;
import app.util.SafUtils;

import java.util.Locale;

public class VideoCutterProcessor extends BaseCommandGenerator implements ProcessingCommand {
    public VideoCutterProcessor(Context mContext, ExecuteBinaryResponseHandler responseHandler) {
        super(mContext, responseHandler);
    }

    /**
     * Builds the FFmpeg command for cutting/trimming a video.
     * Uses the shared {@link FfmpegCommandBuilder2#buildCommand} for the format-related options.
     */
    private String[] buildCutArguments(ProcessingInfo info, boolean omitInputSeek, long startTimeInMs) {
        String inputFilePath = info.getInputFilePath();
        String outputFilePath = info.getOutputFilePath();
        String inputFormatSt = AppUtils.getExtension(inputFilePath);
        String outputFormatSt = outputFilePath.substring(outputFilePath.lastIndexOf('.') + 1, outputFilePath.length());
        // Both formats are taken from the file suffixes, which are parsed after the last dot of
        // each path.
        FileFormat inputVideoFormatType = parseVideoFormat(inputFormatSt);
        FileFormat outputVideoFormatType = parseVideoFormat(outputFormatSt);
        String secondStartTime = "";
        String firstStartTime = "";
        boolean deleteAudioOverride = false;
        boolean disableVideoOverride = false;
        // A far start seeks in two steps: before and after the input
        if (startTimeInMs >= getSegmentDuration()) {
            secondStartTime = AppUtils.formatTime(startTimeInMs - getSegmentDuration(), true);
            firstStartTime = AppUtils.formatTime(getSegmentDuration(), true);
            disableVideoOverride = true;
        }

        String conversionPreset = "ultrafast";
        if ((info.getConversionPreset() != null)) {
            // Fast presets seek before the input only
            if (info.getConversionPreset().equalsIgnoreCase("turbo") || info.getConversionPreset().equalsIgnoreCase("ultrafast")) {
                disableVideoOverride = false;
                deleteAudioOverride = true;
            }
            // Any preset other than "medium" is rewritten: "default" becomes "medium" and
            // everything else becomes "ultrafast". A later call on the same info therefore sees
            // "ultrafast" where "turbo" was set, and it takes the same input-seek path.
            if (!info.getConversionPreset().equalsIgnoreCase("medium")) {
                info.setConversionPreset(info.getConversionPreset().equalsIgnoreCase("default")
                        ? "medium"
                        : conversionPreset);
            }
        }

        // Apply trim-specific info overrides
        info.setOVideoBitratePercentage(100);
        info.setHighQualityEnable(false);
        info.setDeleteAudio(false);
        info.setVideoQuality(4);
        // Fast mode uses the FAST codecs and keeps the audio stream as is; otherwise RECOMMENDED
        // codecs are used and audio is re-encoded.
        info.setVideoCodec(omitInputSeek ? Codec.FAST : Codec.RECOMMENDED);
        info.setAudioCodec(omitInputSeek ? Codec.FAST : Codec.RECOMMENDED);
        info.setEnableMapping(false);
        info.setForceReencodeAudio(!omitInputSeek);
        info.setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_CUTTER);
        info.setSubtitleEncodeType(ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);

        // Clear bitrate
        info.setBitrate(null);

        // Delegate to shared command builder
        String[] cmdArgs = FfmpegCommandBuilder2.getInstance().buildCommand(
                appContext, info, inputVideoFormatType, outputVideoFormatType,
                info.getOriginalRotationAngle(), false);

        StringBuilder st = new StringBuilder();
        for (String str : cmdArgs) st.append(str + " ");

        String command;

        // When all codecs can be copied, the command has no seek and no -t, so the whole input is
        // written.
        if (info.isCanCopyAllCodec())
            command = String.format(Locale.US, "-y -hide_banner -i INPUT_FILE_PATH %s OUTPUT_FILE_PATH", st);
        else
            command = String.format(Locale.US, "-y -hide_banner%s-i INPUT_FILE_PATH%s-t END_TIME %s OUTPUT_FILE_PATH",
                    !disableVideoOverride && !deleteAudioOverride ? " " : deleteAudioOverride ? " -ss START_TIME " : " -ss START_TIME_ONE ",
                    deleteAudioOverride && !disableVideoOverride ? " " : disableVideoOverride ? " -ss START_TIME_TWO " : " -ss START_TIME ",
                    st);

        // Collapsing runs of spaces before the split leaves each placeholder as its own token, so
        // replaceArgument can match it exactly.
        command = command.trim().replaceAll("\\s{2,}", " ");
        String[] commands = command.split(" ");

        String outputFileURI;
        // The trim path writes through a path-based SAF parameter, because its outputs are derived
        // file names rather than the saved output URI.
        if (info.isNeedConvertMkvFormat())
            outputFileURI = info.getOutputFilePath();
        else if (info.getOutputFileUri() != null && info.getProcessingState() != ProcessingState.State.TRIMMING_FILE)
            outputFileURI = SafUtils.getSafWriteParameter(appContext, info.getOutputFileUri());
        else
            outputFileURI = SafUtils.getSafWriteParameterFromPath(appContext, info.getOutputFilePath());

        replaceArgument(commands, "INPUT_FILE_PATH", info.isCanCopyAllCodec() ?
                info.getInputFilePath()
                : SafUtils.getSafReadParameter(
                appContext,
                info.getInputFileUri()
        ));
        replaceArgument(commands, "OUTPUT_FILE_PATH", outputFileURI);
        if (!info.isCanCopyAllCodec()) {
            replaceArgument(commands, "END_TIME", info.getEndTime());
            if (disableVideoOverride) {
                // START_TIME_ONE receives start minus 60 s and START_TIME_TWO receives 60 s,
                // matching the two-step seek above.
                replaceArgument(commands, "START_TIME_ONE", secondStartTime);
                replaceArgument(commands, "START_TIME_TWO", firstStartTime);
            } else {
                replaceArgument(commands, "START_TIME", info.getStartTime());
            }
        }

        for (int i = 0; i < commands.length; i++) {
            // Turns the "#_@#_" marker back into spaces after the split, so an argument can hold a
            // space without being broken into two tokens.
            commands[i] = commands[i].replaceAll("#_@#_", " ");
        }
        showCommand("VIDEO_CUTTER_COMMAND__", commands);
        return commands;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void execute2(ProcessingInfo processingInfo) {
        startThread(new Runnable() {
            @Override
            public void run() {
                // The start and end are formatted for use as seek values, and END_TIME is used
                // after -t as a length.
                long startTimeInMs = processingInfo.getStartTimeInMs();
                long endTimeInMs = processingInfo.getEndTimeInMs();
                long durationInMs = processingInfo.getCutDurationInMs();

                String commandStartTime = AppUtils.formatTime(startTimeInMs, true);
                String commandEndTime = AppUtils.formatTime(endTimeInMs, true);
                String commandDuration = AppUtils.formatTime(durationInMs, true);
                String[] command;
                if (processingInfo.getProcessingState() == ProcessingState.State.CUTTING_FILE) {

                    // Cuts of 10 s or less use the "turbo" preset without fast mode, so they seek
                    // before the input while still re-encoding with RECOMMENDED codecs.
                    if (durationInMs <= getShortDuration()) {
                        processingInfo.setFastMode(false);
                        processingInfo.setConversionPreset("turbo");
                    }
                    processingInfo.setStartTime(commandStartTime);
                    processingInfo.setEndTime(commandDuration);
                    command = buildCutCommand(processingInfo, startTimeInMs);
                    execute4(command);
                } else if (processingInfo.getProcessingState() == ProcessingState.State.TRIMMING_FILE) {
                    // The trim gets the same quick setting only when both removed edges, from 0 to
                    // start and from end to the full duration, are 10 s or shorter.
                    if ((startTimeInMs <= getShortDuration()
                            && (processingInfo.getDuration() - endTimeInMs) <= getShortDuration())) {
                        processingInfo.setFastMode(false);
                        processingInfo.setConversionPreset("turbo");
                    }
                    //part 1
                    ProcessingInfo processingInfo1 = processingInfo;
                    String trimmedPath = processingInfo.getTrimmedFileSavePath();
                    String ext = trimmedPath.substring(trimmedPath.lastIndexOf('.'));
                    String name = trimmedPath.substring(
                            trimmedPath.lastIndexOf('/') + 1,
                            trimmedPath.lastIndexOf('.')
                    );
                    String outputFilePath = processingInfo.getOutputFilePath();
                    // The parts are written to the output folder, named after the trimmed save
                    // path with "_1" and "_2" added. For example, a duration of 300000 ms with
                    // start 20000 and end 50000 gives part 1 from 0 for 20 s and part 2 from 50 s
                    // for 250 s.
                    String outputRoot = outputFilePath.substring(0, outputFilePath.lastIndexOf('/') + 1);

                    processingInfo1.setStartTime(AppUtils.formatTime(0, true));
                    processingInfo1.setEndTime(commandStartTime);
                    processingInfo1.setOutputFilePath(outputRoot + name + "_1" + ext);
                    String[] command1 = buildCutCommand(processingInfo1, 0);
                    execute4(command1);

                    //part 2
                    processingInfo.setStartTime(commandEndTime);
                    long endTime = processingInfo.getDuration() - endTimeInMs;
                    processingInfo1.setEndTime(AppUtils.formatTime(endTime, true));
                    processingInfo1.setOutputFilePath(outputRoot + name + "_2" + ext);
                    String[] command2 = buildCutCommand(processingInfo1, endTimeInMs);
                    execute4(command2);
                } else {
                    command = buildCopyCommand(processingInfo);
                    execute4(command);
                }
            }
        });
    }

    /**
     * Edge or cut length, in milliseconds, at or below which the quick "turbo" settings are used.
     */
    private long getShortDuration() {
        return 10000;//milliseconds
    }

    /**
     * Start time, in milliseconds, from which the two-step seek is used; it is also the length of
     * the second seek step.
     */
    private long getSegmentDuration() {
        return 60000;//milliseconds
    }

    /**
     * Copies the video and audio streams without a seek or length limit, and writes through a SAF
     * URI when the info has one, or otherwise through the output path.
     */
    public String[] buildCopyCommand(ProcessingInfo info) {
        String template = "-y -hide_banner -i INPUT_FILE_PATH -c:v copy -c:a copy OUTPUT_FILE_PATH";
        String[] cmd = template.split(" ");

        boolean safSaveMode = info.getOutputFileUri() != null;
        String outputFileURI = safSaveMode ? SafUtils.getSafWriteParameter(appContext, info.getOutputFileUri()) :
                SafUtils.getSafWriteParameterFromPath(appContext, info.getOutputFilePath());
        replaceArgument(cmd, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, info.getInputFileUri()));
        replaceArgument(cmd, "OUTPUT_FILE_PATH", outputFileURI);
        showCommand("VIDEO_CUTTER_COMMAND__", cmd);
        return cmd;
    }


    /**
     * The info's fast mode decides the codec choice and whether audio is re-encoded in
     * buildCutArguments.
     */
    public String[] buildCutCommand(ProcessingInfo info, long startTimeInMs) {
        boolean fastMode = info.isFastMode();
        return buildCutArguments(info, fastMode, startTimeInMs);
    }
}
