/*
 * Builds and runs an ffmpeg command that writes the input's audio to a new output with new
 * metadata, dropping video with -vn. The audio codec is copied unless an earlier copy failed, in
 * which case no codec option is given. When a track is selected it is chosen with -map, and the
 * metadata values have their spaces masked while the command is split. execute2 restores the
 * spaces before calling execute4.
 */
package app.converter.command;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.util.Locale;

import app.util.SafUtils;

public class MetadataCommandBuilder extends BaseCommandGenerator implements ProcessingCommand {
    public MetadataCommandBuilder(Context context, ExecuteBinaryResponseHandler responseHandler) {
        super(context, responseHandler);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void execute2(ProcessingInfo info) {
        startThread(new Runnable() {
            @Override
            public void run() {
                String[] cmd = buildCommand(info);
                // Restores spaces that were masked inside metadata values, once the arguments are
                // already split.
                for (int i = 0; i < cmd.length; i++) cmd[i] = cmd[i].replaceAll("#_@#_", " ");

                execute4( cmd);
            }
        });
    }

    public String[] buildCommand(ProcessingInfo info) {
        // Leaving out "-acodec copy" after a failed copy lets the audio be re-encoded instead.
        String command = info.isFailedToCopyAudioCodec()
          ? "-y -hide_banner -i INPUT_FILE_PATH -vn "
          : "-y -hide_banner -i INPUT_FILE_PATH -vn " + "-acodec copy ";
        if(info.getSelectedAudioTrack() != null) {
            // Adds "-map <specifier>": the selected track's name is its stream specifier, for
            // example "0:2" gives "-map 0:2".
            command += "-map " + info.getSelectedAudioTrack().getName() + " ";
        }
        // Spaces in metadata values are masked so that splitting on spaces keeps each value whole.
        if(info.getMetadata() != null) {
            for (String key : info.getMetadata().getKeys()) {
                command += "-metadata " + key.toLowerCase(Locale.US) + "=" + info.getMetadata().getValue(key).replaceAll(" ", "#_@#_") + " ";
            }
        }
        command += "OUTPUT_FILE_PATH";
        // The input and output placeholders are replaced after this split, so the substituted
        // values are not broken at spaces.
        String[] cmd = command.split(" ");
        String outputString = info.getOutputFileUri() != null
          ? SafUtils.getSafWriteParameter(appContext, info.getOutputFileUri())
          : SafUtils.getSafWriteParameterFromPath(appContext, info.getOutputFilePath());
        replaceArgument(cmd, "INPUT_FILE_PATH", SafUtils.getSafReadParameter(appContext, info.getInputFileUri()));
        replaceArgument(cmd, "OUTPUT_FILE_PATH", outputString);
        showCommand("", cmd);
        return cmd;
    }
}
