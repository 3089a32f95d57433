/*
 * Builds and runs, on a background thread, an ffmpeg segment command that cuts one input into
 * pieces of fixed length. Output names are the output path plus "splitted%03d" plus the input
 * format, so ffmpeg numbers the pieces: "/out/" and ".mp3" give /out/splitted000.mp3,
 * /out/splitted001.mp3, and so on. By default only the input's audio is copied and metadata is
 * dropped. The VIDEO_CONVERTER type maps every stream and resets timestamps for each piece.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import app.converter.command.BaseCommandGenerator;
import app.converter.command.ProcessingCommand;

import app.util.SafUtils;

public class SplitProcessor extends BaseCommandGenerator implements ProcessingCommand {

    public SplitProcessor(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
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
                String[] commands = buildSplitCommand(info);

                execute4(commands);
            }
        });
    }

    public String[] buildSplitCommand(ProcessingInfo info) {
        // The format is appended directly after the number, so any dot has to be part of it.
        String extension = info.getInputFormat();
        String mainPath = info.getOutputFilePath();
        int periodInSeconds = info.getSplitDuration();
        String command = "-y -hide_banner -i INPUT_FILE_PATH -f segment -segment_time SPLIT_TIME_IN_SECONDS -map 0:a -c copy -map_metadata -1 OUTPUT_FILE_PATH";

        // The output path is used as a plain prefix, so a folder path needs its trailing
        // separator.
        mainPath += "splitted%03d";
        mainPath += extension;
        if (info.getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
            command = "-y -hide_banner -i INPUT_FILE_PATH -c copy -map 0 -segment_time SPLIT_TIME_IN_SECONDS -f segment -reset_timestamps 1 OUTPUT_FILE_PATH";
        }

        String[] cmd = command.split(" ");

        String safInputUri = SafUtils.getSafReadParameter(appContext, info.getInputFileUri());
        replaceArgument(cmd, "INPUT_FILE_PATH", safInputUri);
        // The duration becomes a decimal string, so 30 cuts pieces of about 30 seconds; with -c
        // copy, cuts fall on stream boundaries rather than exact times.
        replaceArgument(cmd, "SPLIT_TIME_IN_SECONDS", "" + periodInSeconds);
        // Unlike the input, the output pattern is not turned into a SAF parameter.
        replaceArgument(cmd, "OUTPUT_FILE_PATH", mainPath);

        showCommand("SPLIT COMMAND: ", cmd);
        return cmd;
    }
}
