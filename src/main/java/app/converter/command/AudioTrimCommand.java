/*
 * Builds an ffmpeg argument list that cuts a span out of an audio file's first audio stream, then
 * runs it on a worker thread. execute2 starts the thread, buildTrimCommand picks a template and
 * fills its placeholders from the ProcessingInfo, and the base class executes the result.
 */
package app.converter.command;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import app.util.SafUtils;
import com.draranor.audio_video_manager.model.ProcessingInfo;

public class AudioTrimCommand extends BaseCommandGenerator implements ProcessingCommand {
    public AudioTrimCommand(Context context, ExecuteBinaryResponseHandler callback) {
        super(context, callback);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void execute2(final ProcessingInfo info) {
        // The command is built and run on the thread started by startThread, not on the caller's
        // thread.
        startThread(new Runnable() {
            @Override
            public void run() {
                // get command
                String[] command = buildTrimCommand(info);
                // execute command
                execute(command);
            }
        });
    }


    public String[] buildTrimCommand(ProcessingInfo info) {
        String[] command;

        // Used when no start time is given: the input is written to the output with no trim
        // filter.
        String FFMPEG_TRIM_COMMAND_START_ONLY = "-y -hide_banner -i INPUT_FILE_PATH OUTPUT_FILE_PATH";
        // Keeps audio up to START_TIME and audio from END_TIME on, then joins the two pieces at
        // 48000 Hz, so the span between them is removed. For example, start 10 and end 25 on a 60
        // s track give 10 + 35 = 45 s.
        String FFMPEG_TRIM_COMMAND = "-y -hide_banner -i INPUT_FILE_PATH " +
                "-filter_complex [0:a:0]atrim=duration=START_TIME[b]" +
                ";[0:a:0]atrim=start=END_TIME[c]" +
                ";[b][c]concat=n=2:v=0:a=1[out1] -map [out1] -ar 48000 " +
                "OUTPUT_FILE_PATH -threads 4";

        String cmdString = "";
        // Only the start time picks the template; an empty end time still goes into END_TIME.
        if (!info.getStartTime().equals(""))
            cmdString = FFMPEG_TRIM_COMMAND;
        else
            cmdString = FFMPEG_TRIM_COMMAND_START_ONLY;

        // Placeholders are replaced after splitting on spaces, so a path or URI that contains
        // spaces stays one argument.
        command = cmdString.split(" ");

        String inputUri = SafUtils.getSafReadParameter(appContext, info.getInputFileUri());
        replaceArgument(command, "INPUT_FILE_PATH", inputUri);
        replaceArgument(command, "OUTPUT_FILE_PATH", info.getOutputFilePath());

        // The start-only template has no START_TIME or END_TIME token.
        replaceArgument(command, "START_TIME", info.getStartTime());
        replaceArgument(command, "END_TIME", info.getEndTime());

        showCommand("AUDIO_TRIM_COMMAND__", command);

        return command;
    }
}
