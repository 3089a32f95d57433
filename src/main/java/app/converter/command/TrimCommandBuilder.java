/*
 * Builds and runs an ffmpeg command that cuts an audio range, optionally between START_TIME and
 * END_TIME, and drops video. The stream is copied when the input format matches the output
 * extension, the input is not FLAC and the bitrate does not change. Otherwise buildCodecOptions
 * adds per-format encoder options. Without an input URI the raw input path is used. execute2 runs
 * the array as built, with no marker to restore.
 */
package app.converter.command;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import app.util.SafUtils;

public class TrimCommandBuilder extends  BaseCommandGenerator implements ProcessingCommand {
    public TrimCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    private boolean canCopyStream(ProcessingInfo info){
        // An unknown input format is assumed copyable.
        if(info.getInputFormat() == null) return true;
        // For example an "aac" input written to ".m4a" with the same bitrate is copied, while a
        // "flac" input written to ".flac" is re-encoded with " -c:a flac".
        return !isSameFormat(info.getInputFormat(), info.getFileExtension()) || isSameFormat(info.getInputFormat(), "flac") || hasBitrateChange(info) ? false: true;
    }

    private boolean hasBitrateChange(ProcessingInfo info){
        // A missing original bitrate, or a missing or "Original" output bitrate, counts as no
        // change. Otherwise the two are compared ignoring case.
        if(info.getOriginalAudioBitrate() == null) return false;
        if(info.getOutputAudioBitrate() == null || info.getOutputAudioBitrate().equalsIgnoreCase("Original")) return false;
        return !info.getOriginalAudioBitrate().equalsIgnoreCase(info.getOutputAudioBitrate());
    }

    /**
     * Each option string starts with a space because it is appended straight after " -vn".
     */
    private String buildCodecOptions(ProcessingInfo info){
        String command = "";
        switch (BaseCommandGenerator.parseAudioFormat(info.getFileExtension())){
            case MP3:
                command += " -c:a libmp3lame -ar 48000 -ab 16";
                command += !hasBitrateChange(info) ? "": " -b:a " + info.getOutputAudioBitrate() + "k";
                break;
            case WAV:
                // WAV output adds no codec option at all.
                return "";

            case FLAC:
                return " -c:a flac";

            case OGG:
                command += " -c:a libvorbis";
                command += !hasBitrateChange(info) ? "": " -b:a " + info.getOutputAudioBitrate() + "k";
                break;
            case AAC:
            case M4A:
                command += " -c:a aac";
                // Unlike the other formats, AAC and M4A add the output bitrate whenever one is set
                // and not "Original", even if it equals the original.
                command += info.getOutputAudioBitrate() == null || info.getOutputAudioBitrate().equalsIgnoreCase("Original") ? "": " -b:a " + info.getOutputAudioBitrate() + "k";
                break;
            case MP4:
                command += " -c:a aac -c:v h264";
                command += !hasBitrateChange(info) ? "": " -b:a " + info.getOutputAudioBitrate() + "k";
                break;
            case AC3:
                command += " -c:a ac3";
                command += !hasBitrateChange(info) ? "": " -b:a " + info.getOutputAudioBitrate() + "k";
                break;
            default:
                command += " -ar 48000 -ab 16k";
                command += !hasBitrateChange(info) ? "": " -b:a " + info.getOutputAudioBitrate() + "k";
                break;
        }
        return command;
    }

    private boolean hasTrimRange(ProcessingInfo info){
        return info.getStartTime()!= null && info.getEndTime() != null;
    }

    private boolean isSameFormat(String soruceFormat, String extension){
        // An "aac" source is compared as "m4a", so it matches an ".m4a" output extension.
        if(soruceFormat.equalsIgnoreCase("aac")){
            soruceFormat = "m4a";
        }
        return soruceFormat.equalsIgnoreCase(extension);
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
                String[] cmd = buildTrimCommand(info);
                execute4( cmd);
            }
        });
    }

    public String[] buildTrimCommand(ProcessingInfo info){

        String command = "-y -hide_banner -i INPUT_FILE_PATH";
        // The range is added only when both times are set; if either is null the whole input is
        // processed.
        command += hasTrimRange(info) ? " -ss START_TIME -to END_TIME": "";
        command += " -vn";
        command += canCopyStream(info) ? " -acodec copy": buildCodecOptions(info);
        command += " OUTPUT_FILE_PATH";
        String[] cmd = command.split(" ");
        // An input URI takes precedence over the raw input path.
        String inputString = info.getInputFileUri() != null
          ? SafUtils.getSafReadParameter(appContext, info.getInputFileUri())
          : info.getInputFilePath();
        String outputString = info.getOutputFileUri() != null
          ? SafUtils.getSafWriteParameter(appContext, info.getOutputFileUri())
          : SafUtils.getSafWriteParameterFromPath(appContext, info.getOutputFilePath());
        replaceArgument(cmd, "INPUT_FILE_PATH", inputString);
        replaceArgument(cmd, "OUTPUT_FILE_PATH", outputString);
        // The time placeholders exist only when hasTrimRange was true, so they are filled under
        // the same test.
        if(hasTrimRange(info)) {
            replaceArgument(cmd, "START_TIME", info.getStartTime());
            replaceArgument(cmd, "END_TIME", info.getEndTime());
        }
        showCommand("AUDIO_TRIM_COMMAND__", cmd);
        return cmd;
    }
}
