/*
 * Builds ffmpeg argument arrays for audio conversion from a ProcessingInfo and runs them through
 * the base class. buildCommand picks the simple, CBR or VBR builder by encoding type. Each builder
 * takes the output format from the output path's extension, asks buildCommandTemplate for a
 * space-separated template with uppercase placeholder tokens, splits it on spaces and then fills
 * the placeholders with SAF read and write parameters and the chosen values. Metadata values carry
 * a space marker through the split, and execute2 turns the marker back into spaces before calling
 * execute4.
 */
package app.converter.command;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.MediaMetadata;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.util.Locale;

import app.util.SafUtils;

public class AudioCommandBuilder extends BaseCommandGenerator implements ProcessingCommand {

    public AudioCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }
    private boolean hasChannelOverride(ProcessingInfo info){
        // A channel count of 0 means no override; any other value later becomes "-ac <n>".
        return info.getAudioChannel() != 0;
    }

    private boolean hasSampleRateOverride(ProcessingInfo info){
        // A null sample rate, or "Original" in any case, keeps the source rate, so no "-ar" option
        // is added.
        return info.getSampleRate() != null && !info.getSampleRate().equalsIgnoreCase("Original");

    }

    private String[] buildSimpleCommand(ProcessingInfo info){
        String outpurPath = info.getOutputFilePath();
        // The format is the text after the last dot, for example "/out/song.mp3" gives "mp3"; with
        // no dot, lastIndexOf returns -1 and the whole path is used.
        String formatType = outpurPath.substring(outpurPath.lastIndexOf('.') + 1, outpurPath.length());
        boolean hasSampleRate = hasSampleRateOverride(info);
        boolean hasChannel = hasChannelOverride(info);
        // Both rate flags are false here, so for AAC, M4A, M4B and MP4 the template itself adds
        // "-b:a <bitrate>k" when the bitrate is not null.
        String command = buildCommandTemplate(formatType, false, false, info.isFailedToEncodeWithAvc(), info.getBitrate(), info.getVolumePercentage(), hasSampleRate, hasChannel, info.getMetadata());
        // Placeholders are replaced after this split, so a substituted path or URI stays one
        // argument even if it contains spaces.
        String[] cmd = command.split(" ");
        // An output URI takes precedence; without one the SAF parameter is derived from the output
        // path.
        String outputParams = info.getOutputFileUri() != null ? SafUtils.getSafWriteParameter(appContext, info.getOutputFileUri()) : SafUtils.getSafWriteParameterFromPath(appContext, info.getOutputFilePath());

        replaceArgument(cmd, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, info.getInputFileUri()));
        replaceArgument(cmd, "OUTPUT_FILE_PATH", outputParams);
        // Filled only when hasChannel is true, which is the same test the template used to emit
        // the AUDIO_CHANNEL token.
        if(hasChannel) replaceArgument(cmd, "AUDIO_CHANNEL", String.valueOf(info.getAudioChannel()));
        if(hasSampleRate) {
            replaceArgument(cmd, "SAMPLE_RATE", info.getSampleRate());
        }
        showCommand("AUDIO_DF_CONVERSION_COMMAND", cmd);
        return cmd;
    }

    private String[] buildCbrCommand(ProcessingInfo info){
        String outpurPath = info.getOutputFilePath();
        String formatType = outpurPath.substring(outpurPath.lastIndexOf('.') + 1, outpurPath.length());
        boolean hasSampleRate = hasSampleRateOverride(info);
        boolean hasChannel = hasChannelOverride(info);
        // CBR passes an empty bitrate and endWithBIT true, so the template emits a "-b:a BIT_RATE"
        // token instead of a per-format bitrate.
        String command = buildCommandTemplate(formatType, false, true, info.isFailedToEncodeWithAvc(), "", info.getVolumePercentage(), hasSampleRate, hasChannel, info.getMetadata());

        String[] cmd = command.split(" ");
        String outputParams = info.getOutputFileUri() != null ? SafUtils.getSafWriteParameter(appContext, info.getOutputFileUri()) : SafUtils.getSafWriteParameterFromPath(appContext, info.getOutputFilePath());
        replaceArgument(cmd, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, info.getInputFileUri()));
        replaceArgument(cmd, "OUTPUT_FILE_PATH", outputParams);
        // The bitrate gets a "k" suffix, for example "192" becomes "192k".
        replaceArgument(cmd, "BIT_RATE", info.getBitrate() + "k");
        if(hasSampleRate) {
            replaceArgument(cmd, "SAMPLE_RATE", info.getSampleRate());
        }
        if(hasChannel) replaceArgument(cmd, "AUDIO_CHANNEL", String.valueOf(info.getAudioChannel()));
        showCommand("CBR_ENCODING_COMMAND__", cmd);
        return cmd;

    }

    private String[] buildVbrCommand(ProcessingInfo info){
        String outpurPath = info.getOutputFilePath();
        String formatType = outpurPath.substring(outpurPath.lastIndexOf('.') + 1, outpurPath.length());
        boolean hasSampleRate = hasSampleRateOverride(info);
        boolean hasChannel = hasChannelOverride(info);
        // VBR sets endWithQAT, so the template emits "-q:a QUALITY", which is filled from
        // getQuality below.
        String command = buildCommandTemplate(formatType, true, false, info.isFailedToEncodeWithAvc(), "", info.getVolumePercentage(), hasSampleRate, hasChannel, info.getMetadata());

        String[] cmd = command.split(" ");
        String outputParams = info.getOutputFileUri() != null ? SafUtils.getSafWriteParameter(appContext, info.getOutputFileUri()) : SafUtils.getSafWriteParameterFromPath(appContext, info.getOutputFilePath());

        replaceArgument(cmd, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, info.getInputFileUri()));
        replaceArgument(cmd, "OUTPUT_FILE_PATH", outputParams);
        replaceArgument(cmd, "QUALITY", info.getQuality());
        if(hasSampleRate) {
            replaceArgument(cmd, "SAMPLE_RATE", info.getSampleRate());
        }
        if(hasChannel) replaceArgument(cmd, "AUDIO_CHANNEL", String.valueOf(info.getAudioChannel()));
        showCommand("VBR_ENCODING_COMMAND__", cmd);
        return cmd;

    }

    /**
     * Assembles options in a fixed order: input, per-format codec options, rate mode, sample rate,
     * channels, volume filter, metadata and finally the output placeholder. Every piece ends with
     * a space so the result splits cleanly.
     */
    private String buildCommandTemplate(String formatType, boolean endWithQAT, boolean endWithBIT, boolean failedToEncodeWithAvc, String bitrate, String volume, boolean hasSampleRate, boolean hasChannel, MediaMetadata metadata) {
        String command = "";
        // Any format that does not match a listed case falls through to the default options.
        switch (parseAudioFormat(formatType)){


            case MP3:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";

                command += "-acodec libmp3lame -ab 16 -vcodec png ";
                break;


            case WAV:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                command += "-vn ";
                break;



            case AAC:
            case M4A:
            case M4B:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                command += "-c:a aac ";
                // The bitrate is written here only in simple mode, because CBR and VBR add their
                // own rate option after the switch.
                if(!endWithBIT && !endWithQAT && bitrate != null)
                    command +=  "-b:a " + bitrate + "k ";

                command += "-vcodec copy ";
                break;


            case OGG:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                command += "-acodec libvorbis -vcodec theora ";
                break;



            case FLAC:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                command += "-acodec flac -vcodec png ";
                break;


            case OPUS:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                command += "-acodec opus -strict experimental -vn ";
                break;


            case AC3:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                command += "-acodec ac3 -vn ";
                break;


            case MP4:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                // The video stream is copied if an earlier AVC encode failed, otherwise it is
                // re-encoded with h264.
                command += "-c:v " + (failedToEncodeWithAvc ? "copy" : "h264") + " ";
                command += "-c:a aac ";
                if(!endWithBIT && !endWithQAT && bitrate != null)
                    command +=  "-b:a " + bitrate + "k ";

                break;


            default:
                command = "-y -hide_banner -i INPUT_FILE_PATH ";
                command += "-ar 48000 -ab 16 -vn ";
                break;
        }



        // endWithBIT is tested first, so if both flags were true only the bitrate option would be
        // added.
        if(endWithBIT){
            command += "-b:a BIT_RATE ";
        }

        else if (endWithQAT) {
            command += "-q:a QUALITY ";
        }

        if(hasSampleRate){
            command += "-ar SAMPLE_RATE ";
        }
        if(hasChannel){
            command += "-ac AUDIO_CHANNEL ";
        }
        try {
            int volumePercent = Integer.parseInt(volume);
            // For example "150" gives "-filter:a volume=1.50 " and "100" adds nothing; Locale.US
            // keeps the decimal point a dot.
            if (volumePercent != 100) {
                command += "-filter:a " + String.format(Locale.US, "volume=%.2f ", volumePercent / 100f);
            }
        }catch (Exception ignored){
            // A volume that is not a number leaves the volume unchanged.
        }

        // Spaces in metadata values are masked so that splitting on spaces keeps each value whole.
        if(metadata != null) {
            for (String key : metadata.getKeys()) {
                // For example key "Title" with value "My Song" becomes "-metadata
                // title=My#_@#_Song".
                command += "-metadata " + key.toLowerCase(Locale.US) + "=" + metadata.getValue(key).replaceAll(" ", "#_@#_") + " ";
            }
        }
        // The output placeholder is always the last token.
        command += "OUTPUT_FILE_PATH";
        return command;
    }

    @Override
    public void cancel(){
        super.cancel();
    }

    @Override
    public void execute2(ProcessingInfo info) {


        startThread(new Runnable() {
            @Override
            public void run() {
                String[] cmd = buildCommand(info);
                // Turns the space marker back into spaces in each argument, after the split has
                // already fixed the argument boundaries.
                for (int i = 0; i < cmd.length; i++) cmd[i] = cmd[i].replaceAll("#_@#_", " ");

                String command = "";
                for (String com: cmd) {
                    command+=(com+" ");
                }
                // The arguments joined with spaces, with a trailing space, are stored on the info
                // before the command runs.
                info.setStringExtra(command);
                execute4( cmd);
            }
        });
    }

    public String[] buildCommand(ProcessingInfo info){
        String[] res ;
        switch (info.getEncodingType()){
            case SIMPLE:
                res = buildSimpleCommand(info);
                break;
            case CBR:
                res = buildCbrCommand(info);
                break;

            case VBR:
                res = buildVbrCommand(info);
                break;

            default:
                // An unknown encoding type yields an empty argument array, and execute2 still
                // passes it to execute4.
                res = new String[0];
        }
        return res;
    }
}
