/*
 * Builds and runs FFmpeg commands that drop video (-vn) and encode the audio of an input into an
 * audio file. execute2 moves the work onto a worker thread, where buildCommand picks the CBR, VBR
 * or plain builder by encoding type. Each builder gets a placeholder template from
 * buildEncoderArgs, splits it on spaces, and fills the input, output and rate placeholders through
 * replaceArgument before logging the command. Back in execute2, the masked-space token is turned
 * back into spaces before the array goes to execute.
 */
package app.converter.command;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.MediaMetadata;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import app.util.SafUtils;

import java.util.Locale;

public class EncodingCommandGenerator extends BaseCommandGenerator implements ProcessingCommand {

    public EncodingCommandGenerator(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Building happens inside the runnable, so the SAF parameter lookups run off the caller's
     * thread. The token '#_@#_' is restored to a space only after splitting, so a metadata value
     * such as 'My Song' stays one argument; the pattern has no regex metacharacters and matches
     * literally.
     */
    @Override
    public void execute2(ProcessingInfo processingConfig) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String[] command = buildCommand(processingConfig);
                for (int i = 0; i < command.length; i++) {
                    command[i] = command[i].replaceAll("#_@#_", " ");
                }
                execute(command);
            }
        };
        startThread(runnable);
    }

    /**
     * True only when a sample rate is set and is not 'Original' in any letter case. The same test
     * decides whether the '-ar SAMPLE_RATE' pair is added and whether it is later filled.
     */
    private boolean hasSampleRateOverride(ProcessingInfo processingConfig) {
        return processingConfig.getSampleRate() != null && !processingConfig.getSampleRate().equalsIgnoreCase("Original");
    }

    /**
     * The extension is everything after the last dot, so '/music/out.mp3' gives 'mp3'; a path with
     * no dot yields the whole path, which parses as UNKNOWN. For mp3, with no track, sample rate,
     * volume change or metadata, the template is '-y -hide_banner -i INPUT_FILE_PATH -vn -acodec
     * libmp3lame -b:a BIT_RATE OUTPUT_FILE_PATH', and bitrate '192' fills BIT_RATE as '192k'.
     */
    private String[] buildCbrCommand(ProcessingInfo processingConfig) {
        String outputFilePath = processingConfig.getOutputFilePath();
        String extension = outputFilePath.substring(outputFilePath.lastIndexOf('.') + 1, outputFilePath.length());
        String commandLine = buildEncoderArgs(extension, processingConfig.getSelectedAudioTrack(), false, true, hasSampleRateOverride(processingConfig), processingConfig.getVolumePercentage(), processingConfig.getMetadata());
        String[] command = commandLine.split(" ");
        String outputArgument;
        // An output URI takes precedence over the output path when building the write argument.
        if (processingConfig.getOutputFileUri() != null) {
            outputArgument = SafUtils.getSafWriteParameter(appContext, processingConfig.getOutputFileUri());
        } else {
            outputArgument = SafUtils.getSafWriteParameterFromPath(appContext, processingConfig.getOutputFilePath());
        }
        command = replaceArgument(command, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, processingConfig.getInputFileUri()));
        command = replaceArgument(command, "OUTPUT_FILE_PATH", outputArgument);
        command = replaceArgument(command, "BIT_RATE", processingConfig.getBitrate() + "k");
        if (hasSampleRateOverride(processingConfig)) {
            command = replaceArgument(command, "SAMPLE_RATE", processingConfig.getSampleRate());
        }
        showCommand("CBR_ENCODING_COMMAND__", command);
        return command;
    }

    /**
     * Same steps as the CBR builder, but the template carries '-q:a QUALITY', and the quality
     * string is inserted exactly as given, with no unit suffix.
     */
    private String[] buildVbrCommand(ProcessingInfo processingConfig) {
        String outputFilePath = processingConfig.getOutputFilePath();
        String extension = outputFilePath.substring(outputFilePath.lastIndexOf('.') + 1, outputFilePath.length());
        String commandLine = buildEncoderArgs(extension, processingConfig.getSelectedAudioTrack(), true, false, hasSampleRateOverride(processingConfig), processingConfig.getVolumePercentage(), processingConfig.getMetadata());
        String[] command = commandLine.split(" ");
        String outputArgument;
        if (processingConfig.getOutputFileUri() != null) {
            outputArgument = SafUtils.getSafWriteParameter(appContext, processingConfig.getOutputFileUri());
        } else {
            outputArgument = SafUtils.getSafWriteParameterFromPath(appContext, processingConfig.getOutputFilePath());
        }
        command = replaceArgument(command, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, processingConfig.getInputFileUri()));
        command = replaceArgument(command, "OUTPUT_FILE_PATH", outputArgument);
        command = replaceArgument(command, "QUALITY", processingConfig.getQuality());
        if (hasSampleRateOverride(processingConfig)) {
            command = replaceArgument(command, "SAMPLE_RATE", processingConfig.getSampleRate());
        }
        showCommand("VBR_ENCODING_COMMAND__", command);
        return command;
    }

    /**
     * Used for the SIMPLE type: no bitrate or quality flag is added, so FFmpeg's encoder defaults
     * set the rate, though a sample-rate override still applies.
     */
    private String[] buildVideoCommand(ProcessingInfo processingConfig) {
        String outputFilePath = processingConfig.getOutputFilePath();
        String extension = outputFilePath.substring(outputFilePath.lastIndexOf('.') + 1, outputFilePath.length());
        String commandLine = buildEncoderArgs(extension, processingConfig.getSelectedAudioTrack(), false, false, hasSampleRateOverride(processingConfig), processingConfig.getVolumePercentage(), processingConfig.getMetadata());
        String[] command = commandLine.split(" ");
        String outputArgument;
        if (processingConfig.getOutputFileUri() != null) {
            outputArgument = SafUtils.getSafWriteParameter(appContext, processingConfig.getOutputFileUri());
        } else {
            outputArgument = SafUtils.getSafWriteParameterFromPath(appContext, processingConfig.getOutputFilePath());
        }
        command = replaceArgument(command, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, processingConfig.getInputFileUri()));
        command = replaceArgument(command, "OUTPUT_FILE_PATH", outputArgument);
        if (hasSampleRateOverride(processingConfig)) {
            command = replaceArgument(command, "SAMPLE_RATE", processingConfig.getSampleRate());
        }
        showCommand("VIDEO_CONVERSION_COMMAND__", command);
        return command;
    }

    /**
     * Builds one space-separated string whose placeholders are filled after splitting. If both
     * rate flags are true, the constant-bitrate branch wins. A selected audio stream adds '-map'
     * followed by that stream's name, right after '-vn'.
     */
    private String buildEncoderArgs(String extension, StreamInfo audioStreamInfo, boolean isVariableBitrate, boolean isConstantBitrate, boolean useCustomSampleRate, String volumePercent, MediaMetadata metadata) {
        String commandLine = "-y -hide_banner -i INPUT_FILE_PATH -vn ";

        if (audioStreamInfo != null) {
            commandLine = "-y -hide_banner -i INPUT_FILE_PATH -vn -map " + audioStreamInfo.getName() + " ";
        }
        // WAV adds no codec flag, and unlisted formats get only sample-rate and bitrate flags.
        switch (BaseCommandGenerator.parseAudioFormat(extension)) {
            case MP3:
                commandLine += "-acodec libmp3lame ";
                break;

            case OGG:
                commandLine += "-acodec libvorbis ";
                break;
            case OPUS:
                commandLine += "-acodec opus -strict experimental -vn ";
                break;

            case AAC:
            case M4A:
                commandLine += "-c:a aac ";
                break;

            case AC3:
                commandLine += "-acodec ac3 ";
                break;

            case WAV:
                break;
            case FLAC:
                commandLine += "-acodec flac ";
                break;
            default:
                commandLine += "-ar 48000 -ab 16 ";
                break;
        }
        if (isConstantBitrate) {
            commandLine += "-b:a BIT_RATE ";
        } else if (isVariableBitrate) {
            commandLine += "-q:a QUALITY ";
        }
        if (useCustomSampleRate) {
            commandLine += "-ar SAMPLE_RATE ";
        }
        // Volume '150' adds '-filter:a volume=1.50', while '100' adds nothing. A null or
        // non-numeric value throws inside the try and is ignored, so no filter is added.
        String volumeFilter = "";
        try {
            int vol = Integer.parseInt(volumePercent);
            if (vol != 100) {
                volumeFilter += "-filter:a " + String.format(Locale.US, "volume=%.2f ", (float) vol / 100);
            }
        } catch (Exception e) {
        }
        commandLine += volumeFilter;

        if (metadata != null) {
            // Spaces in values are masked so the command line can be split on spaces
            for (String key: metadata.getKeys()) {
                // Keys are lower-cased, so a value 'My Song' for key 'Title' becomes the single
                // token 'title=My#_@#_Song'.
                commandLine += "-metadata " + key.toLowerCase(Locale.US) + "=" + metadata.getValue(key).replaceAll(" ", "#_@#_") + " ";
            }
        }

        // Appended last so the output path follows all output options, which FFmpeg applies to the
        // next output it is given.
        commandLine += "OUTPUT_FILE_PATH";
        return commandLine;
    }

    /**
     * Dispatches on the encoding type. Any type other than VBR, CBR or SIMPLE leaves the empty
     * array, which execute2 then passes on to execute.
     */
    public String[] buildCommand(ProcessingInfo processingConfig) {
        String[] command = new String[0];
        switch (processingConfig.getEncodingType()) {
            case VBR:
                command = buildVbrCommand(processingConfig);
                break;
            case CBR:
                command = buildCbrCommand(processingConfig);
                break;
            case SIMPLE:
                command = buildVideoCommand(processingConfig);
                break;
        }
        return command;
    }
}
