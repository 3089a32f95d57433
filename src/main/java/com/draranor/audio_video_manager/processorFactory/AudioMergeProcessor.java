/*
 * Builds ffmpeg argument arrays that join several audio files and runs them on a background thread
 * through the base class. execute2 writes a concat list file to the temp folder and copies streams
 * into one output without re-encoding. mergeInBackground, for AUDIO_MERGER only, builds a
 * filter_complex concat that re-encodes, saves the joined command on the info, and runs it. Both
 * build a template with placeholder tokens, split it on spaces, and then swap the placeholders for
 * SAF parameters with replaceArgument. Because splitting happens first, a path that contains
 * spaces stays one argument.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;
import android.net.Uri;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import app.converter.command.BaseCommandGenerator;
import app.converter.command.ProcessingCommand;

import app.util.AppConfig;
import app.util.SafUtils;

import app.chunk.ChunkConfig;

public class AudioMergeProcessor extends BaseCommandGenerator implements ProcessingCommand {


    public AudioMergeProcessor(Context context, ExecuteBinaryResponseHandler handler) {
        super(context, handler);
    }

    /**
     * Placeholders are numbered from 1 to match the template, so the path at index 1 fills
     * INPUT_FILE_PATH_2.
     */
    private void putInputPaths(String[] commands, ArrayList<String> inputPaths) {
        for (int i = 1; i <= inputPaths.size(); i++) {
            String placeHolder = String.format(Locale.US, "INPUT_FILE_PATH_%d", i);
            String safUri = inputPaths.get(i - 1);
            replaceArgument(commands, placeHolder, safUri);
        }
    }

    private String buildMergeTemplate(int inputCount, String extension) {
        StringBuilder cmdBuilder = new StringBuilder();
        // ffmpeg is given one thread per processor the runtime reports.
        int numOfCores = Runtime.getRuntime().availableProcessors();
        cmdBuilder.append("-y -hide_banner");
        cmdBuilder.append(String.format(Locale.US, " -threads %d", numOfCores));
        for (int i = 1; i <= inputCount; ++i) {
            cmdBuilder.append(String.format(Locale.US, " -i INPUT_FILE_PATH_%d", i));
        }
        // INPUT_FILTER and OUTPUT_FILE_PATH are filled in later. [out] takes the filter graph's
        // result, and -vn drops any video.
        cmdBuilder.append(String.format(Locale.US, " -filter_complex INPUT_FILTER -map [out] -vn %s-ac 2 -strict experimental OUTPUT_FILE_PATH",
                getAudioOptions(extension)
        ));
        return cmdBuilder.toString();
    }

    private String buildInputLabels(ArrayList<String> inputPaths) {
        StringBuilder cmdBuilder = new StringBuilder();
        for (int i = 0; i < inputPaths.size(); ++i) {
            cmdBuilder.append(inputLabel(i, 0));
        }
        return cmdBuilder.toString();
    }

    /**
     * Selects the audio stream of input id. For example, id 2 gives "[2:a]".
     */
    private String inputLabel(int id, int streamID) {
        return String.format(Locale.US, "[%d:a]", id);
    }

    /**
     * With three inputs this gives "[0:a][1:a][2:a]concat=n=3:v=0:a=1[out]": the audio streams are
     * joined in list order into one audio-only output.
     */
    private String buildFilterGraph(ArrayList<String> inputPaths) {
        String inputLabels = buildInputLabels(inputPaths);
        return String.format(Locale.US, "%sconcat=n=%d:v=0:a=1[out]", inputLabels, inputPaths.size());
    }

    private String[] buildMergeCommand(ArrayList<Uri> inputFileUriList, String outputFilePath, Uri outputFileUri) {
        // The extension is the text after the last dot, so "song.mp3" gives "mp3". With no dot,
        // lastIndexOf returns -1 and the whole path is used.
        String extension = outputFilePath.substring(outputFilePath.lastIndexOf('.') + 1);
        String[] cmdTemplate = buildMergeTemplate(inputFileUriList.size(), extension).split(" ");
        ArrayList<String> safInputUriList = new ArrayList<>();
        for (Uri uri : inputFileUriList) {
            String safUriParameter = SafUtils.getSafReadParameter(appContext, uri);
            safInputUriList.add(safUriParameter);
        }
        String safOutputUri = null;

        // An output URI wins over the output path when both are present.
        if (null != outputFileUri) {
            safOutputUri = SafUtils.getSafWriteParameter(appContext, outputFileUri);
        } else {
            safOutputUri = SafUtils.getSafWriteParameterFromPath(appContext, outputFilePath);
        }
        putInputPaths(cmdTemplate, safInputUriList);
        replaceArgument(cmdTemplate, "INPUT_FILTER", buildFilterGraph(safInputUriList));
        replaceArgument(cmdTemplate, "OUTPUT_FILE_PATH", safOutputUri);
        showCommand("AUDIO_MERGE_COMMAND: ", cmdTemplate);
        return cmdTemplate;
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
                String []commands = buildConcatCommand(info);

                execute4(commands);
            }
        });
    }

    /**
     * Creates the temp folder if it is missing and overwrites the named file. An IOException is
     * only printed, and the caller carries on regardless.
     */
    public void writeTextFile(Context context, String filename, String body) {
        File file = new File(AppConfig.tempDir);

        if (!file.exists()) {
            file.mkdirs();
        }

        file = new File(file, filename);
        try (FileWriter writer = new FileWriter(file)) {
            writer.append(body);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a concat-demuxer command. "-safe 0" allows absolute paths in the list, and "-c copy"
     * joins the inputs without re-encoding.
     */
    public String[] buildConcatCommand(ProcessingInfo info) {

        ArrayList<String> inputFilePaths = info.getInputFilePaths();

        String outputFilePath = null;

        if (info.getOutputFileUri() != null) {
            outputFilePath = SafUtils.getSafWriteParameter(appContext,
                    info.getOutputFileUri());
        } else {
            outputFilePath = SafUtils.getSafWriteParameterFromPath(appContext,
                    info.getOutputFilePath());
        }
        String concatFileBody = "";
        for (int i = 0; i < inputFilePaths.size(); i++) {
            // Each list line reads file '<path>'. For example, /x/it's.mp3 becomes file
            // '/x/it'\''s.mp3'.
            concatFileBody += "file '";
            // quotes inside a path must be escaped for the ffmpeg concat list
            concatFileBody += String.valueOf(inputFilePaths.get(i)).replace("'", "'\\''");
            concatFileBody += "'\n";
        }

        // The command reads ChunkConfig.concatInputPath, so it has to name the file written here
        // in the temp folder.
        writeTextFile(appContext, ChunkConfig.concatListName, concatFileBody);

        String command = "-y -hide_banner -f concat -safe 0 -i INPUT_FILE_PATH -c copy OUTPUT_FILE_PATH";

        String[] cmd = command.split(" ");
        String outputFolder = inputFilePaths.get(0).substring(0,
                inputFilePaths.get(0).lastIndexOf('/'));

        replaceArgument(cmd, "INPUT_FILE_PATH", ChunkConfig.concatInputPath);
        replaceArgument(cmd, "OUTPUT_FILE_PATH", outputFilePath);
        showCommand("", cmd);

        return cmd;
    }

    /**
     * The merge only runs for AUDIO_MERGER; for any other type the thread starts and does nothing.
     */
    public void mergeInBackground(ArrayList<Uri> inputFileUriList, String outputFilePath,
                                  ProcessorsFactory.ProcessorType type, ProcessingInfo info) {
        startThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case AUDIO_MERGER:
                        String[] commands = buildMergeCommand(inputFileUriList, outputFilePath, info.getOutputFileUri());

                        String finalCommand = "";
                        for (String token : commands) {
                            finalCommand += token;
                            finalCommand += " ";
                        }
                        // Stores the space-joined command, with a trailing space, on the info.
                        info.setStringExtra(finalCommand);
                        execute4(commands);
                        break;
                    default:
                        break;
                }
            }
        });

    }

}
