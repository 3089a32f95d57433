/*
 * Runs one media conversion as a state machine driven by FFmpeg callbacks. execute2 resets the
 * static ProcessingState fields and starts a background thread that polls every 100 ms and
 * launches the step for each new nextState. Each step creates a child ProcessingCommand that
 * reports back through a single ExecuteBinaryResponseHandler. onSuccess calls advanceState to
 * choose the following state, while onFailure retries once, tolerates a failed probe, or ends the
 * run through handleFailure. Progress lines are mapped into a percent band for each step, and
 * listener calls are posted to the Handler created in execute2.
 */
package com.draranor.audio_video_manager.processorFactory;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager.model.ProcessingInfo;

import app.chunk.ChunkConfig;
import app.converter.command.AudioCommandBuilder;
import app.converter.command.MediaProcessCommand;
import app.converter.command.MetadataCommandBuilder;
import app.converter.command.ProcessingCommand;
import app.converter.command.VideoCommandGenerator;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileUtils;
import ads.tracking.ProcessAnalytics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaProcessor implements ProcessingCommand {

    /**
     * Counts chunk conversions that reported success; advanceState moves to merging when it
     * reaches ChunkConfig.chunkCount.
     */
    private int chunkIndex = 0;
    private MediaProcessCommand infoExtractor;
    /**
     * Starts equal to processorType but becomes AUDIO_CONVERTER after audio is pulled out of a
     * video, so the second probe leads to a direct audio conversion.
     */
    private ProcessorsFactory.ProcessorType currentType;
    private ProcessingInfo info;
    private ExecuteBinaryResponseHandler handler;
    private String extractedPath;
    private long durationSeconds;
    /**
     * Duration of the input in milliseconds, first taken from the caller's ProcessingInfo and then
     * replaced by the probed value in updateDuration.
     */
    private long totalDurationMillis;
    private Context context;
    private ProcessingCommand processor;
    /**
     * Progress mapping for the current step: a step fraction f is reported as progressOffset + f *
     * progressScale percent, with totalTime as the denominator of f.
     */
    private int progressOffset;
    private double progressScale;
    private boolean running;
    private long totalTime;
    private ProcessorCallback listener;
    private float progress;
    private Handler mainHandler;
    /**
     * Set once by handleFailure, so a failure is reported to the listener at most once per
     * instance.
     */
    private boolean finished;
    /**
     * Becomes true when a failure arrives after cancel() has already cleared running, and is
     * passed to onFinished as its byUser flag.
     */
    private boolean completionPending;
    /**
     * The type the caller asked for; unlike currentType it never changes, and it drives
     * resolveExtension, createProcessor and the split request.
     */
    private ProcessorsFactory.ProcessorType processorType;
    private long chunkDuration;

    /**
     * The context must also implement ProcessorCallback, because execute2 casts it to that
     * listener type.
     */
    public MediaProcessor(Context context, ExecuteBinaryResponseHandler handler) {
        this.context = context;
    }

    /** Sets the chunk count and chunk duration, and returns the split segment length in seconds. */
    private int planChunks(int totalProcessingSeconds) {
        // Short inputs are handled as one part whose length is the whole input. Example with a
        // chunk count of 4 and 1000 s of input: the else branch gives chunkSec = 1000 / 4 + 1 =
        // 251, chunkDuration = 251000 ms, and 251 is returned; the added second keeps integer
        // division from leaving the tail of the input uncovered.
        if (totalProcessingSeconds <= ChunkConfig.singleChunkMaxSeconds) {
            ChunkConfig.chunkCount = ChunkConfig.shortChunkCount;
            chunkDuration = totalDurationMillis;
        } else {
            ChunkConfig.chunkCount = ChunkConfig.longChunkCount;
            int chunkSec = totalProcessingSeconds / ChunkConfig.chunkCount + 1;
            chunkDuration = TimeUnit.SECONDS.toMillis(chunkSec);
            totalProcessingSeconds /= ChunkConfig.chunkCount;
        }
        return totalProcessingSeconds + 1;
    }

    private ArrayList<String> splitChunkPaths() {
        return buildChunkPaths("splitted", resolveExtension());
    }

    /**
     * Returns an extension that includes the leading dot. For types other than VIDEO_CONVERTER the
     * codec found by the last probe is used, so "mp3" gives ".mp3"; with no codec the input's own
     * suffix is kept, so "song.flac" gives ".flac". The input path must contain a dot, or
     * substring(-1) throws.
     */
    public String resolveExtension() {
        String audioCodec;
        String filePath = info.getInputFilePath();
        if (processorType != ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
            audioCodec = infoExtractor.getAudioCodec();
        } else {
            audioCodec = null;
        }
        if (audioCodec != null && audioCodec.equals("aac"))
            audioCodec = "aac";

        return audioCodec == null ? filePath.substring(filePath.lastIndexOf('.'), filePath.length()) : "." + audioCodec;
    }

    /**
     * Must run on the main thread; handleFailure posts it there. The flag is reset after use so a
     * later run starts without it.
     */
    private void finishWithOutput(String outputFile) {
        this.listener.onPrepareOutput();
        this.listener.onFinished(completionPending, outputFile);
        completionPending = false;
    }

    private void runDirectConversion() {
        Log.d("ALEX_FFMPEG", "--------------<< make direct conversion called >>--------------");
        // The child is chosen from the ProcessingInfo's own processor type and reads the input
        // through its URI; its success or failure returns through the shared handler.
        processor = new ProcessorsFactory(context, handler).createProcessor(info.getProcessorType());
        ProcessingInfo newInfo = new ProcessingInfo(
                info.getInputFileUri(),
                info.getOutputFilePath(), info.getBitrate(), info.getQuality(), info.getVideoScale(),
                info.getEncodingType(),
                info.getSampleRate(),
                info.getAudioChannel());
        // Each option is copied by hand, including the retry flags, so a retried run keeps the
        // setting that made the first attempt fail.
        newInfo.setVolumePercentage(info.getVolumePercentage());
        newInfo.setMetadata(info.getMetadata());
        newInfo.setSelectedAudioTrack(info.getSelectedAudioTrack());
        newInfo.setOutputFileUri(info.getOutputFileUri());
        newInfo.setRetrying(info.isRetrying());
        newInfo.setFailedToCopyAudioCodec(info.isFailedToCopyAudioCodec());
        newInfo.setFailedToEncodeWithAvc(info.isFailedToEncodeWithAvc());
        processor.execute2(newInfo);
        // Stores the child's tag on the shared info, so getTag must be called only after processor
        // has been assigned.
        info.setStringExtra(getTag());
    }

    private void runMerge() {
        // The parts are the per-chunk outputs, output000 and onward in the temp directory, joined
        // into the final output path.
        ArrayList<String> parts = outputPaths();
        this.processor = new AudioMergeProcessor(context, handler);
        ProcessingInfo info = new ProcessingInfo(parts, this.info.getOutputFilePath());
        processor.execute2(info);
        this.info.setStringExtra(this.getTag());
    }

    private void logMemoryUsage() {
        Runtime rt = Runtime.getRuntime();
        long usedMemory, maxMemory;
        usedMemory = (rt.totalMemory() - rt.freeMemory()) / 1048576L;//1048576 == 1024 * 1024
        // max memory
        maxMemory = rt.maxMemory() / 1048576L;
    }

    private boolean canConvertDirectly() {
        return true;
    }

    /**
     * Any volume other than 100 counts as a change that rules out a plain stream copy; a null or
     * non-numeric value makes parseInt throw and is treated as no change.
     */
    private boolean hasCustomQuality() {
        try {
            int custom = Integer.parseInt(info.getVolumePercentage());
            return custom != 100;
        } catch (Exception e) {
            return false;
        }
    }

    private void notifyListenerComplete() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onCompleted();
            }
        });
    }

    /**
     * Synchronized so that failures from the worker thread and from the FFmpeg callback cannot
     * both report. If running is already false the user cancelled first, which is recorded in
     * completionPending.
     */
    private synchronized void handleFailure(final String message) {
        if (finished) return;
        try {
            if (!running) completionPending = true;
            cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStatus(ProcessingStatus.IDEAL);
        if (!finished) {
            finished = true;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // The failure message is delivered in the outputPath argument of onFinished.
                    finishWithOutput(message);
                }
            });
        }
        // Temp files are cleared on every failure path, including after a cancel.
        FileUtils.clearTempFiles();
    }

    private void startProcessingThread() {
        listener.onStarted();
        setStatus(ProcessingStatus.PROCESSING);
        Thread processingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A state is applied only when nextState differs from currentState;
                    // applyCurrentState copies nextState into currentState, so each step is
                    // launched once and the loop then idles until a callback changes nextState.
                    // Setting nextState to IDEAL or clearing running ends the loop.
                    while (running) {
                        if (ProcessingState.currentState != ProcessingState.nextState
                                && ProcessingState.nextState != ProcessingState.State.IDEAL) {
                            applyCurrentState();
                        } else if (ProcessingState.nextState == ProcessingState.State.IDEAL) {
                            break;
                        }
                        sleepQuietly(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Setting IDEAL before handleFailure keeps any later poll from launching
                    // another step.
                    ProcessingState.nextState = ProcessingState.State.IDEAL;
                    MediaProcessor.this.handleFailure(String.valueOf(e.getMessage()));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
        processingThread.setName("MProcessor");
        processingThread.start();
    }

    private void postToMain(Runnable runnable) {
        // mainHandler is created by new Handler() in execute2, so it posts to the looper of the
        // thread that called execute2, and that thread needs a looper.
        mainHandler.post(runnable);
    }

    private void createResponseHandler() {
        this.handler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                // Only the first failure of audio extraction caused by a codec that cannot be
                // copied into the container is retried; isRetrying blocks a second retry.
                if (info != null && !info.isRetrying() && ProcessingState.currentState == ProcessingState.State.EXTRACTING_AUDIO_FROM_VIDEO
                        && message.contains("codec not currently supported in container")) {
                    // Retry audio extraction after the codec copy failed.
                    info.setRetrying(true);
                    info.setFailedToCopyAudioCodec(true);
                } else if (info != null && !info.isRetrying() && ProcessingState.currentState == ProcessingState.State.DIRECT_CONVERSION
                        && message.contains("Could not find tag for codec h264")) {
                    // Retry the conversion after the h264 encoding failed.
                    info.setRetrying(true);
                    info.setFailedToEncodeWithAvc(true);
                } else {
                    // A probe that reports failure is not fatal: the duration is still read from
                    // the extractor and the state machine moves on.
                    if (ProcessingState.currentState == ProcessingState.State.EXTRACTING_INFO) {
                        updateDuration();
                        advanceState();
                        return;
                    } else {
                        ProcessingState.nextState = ProcessingState.State.IDEAL;
                        MediaProcessor.this.handleFailure(message);
                        return;
                    }
                }
                // Reached only for the two retry cases. nextState still equals the failed state,
                // so applyCurrentState launches the same step again with the updated retry flags.
                applyCurrentState();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onProgress(String line) {
                super.onProgress(line);
                parseProgress(line);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String message) {
                super.onSuccess(message);
                advanceState();
            }
        };
    }

    private void sleepQuietly(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setStatus(ProcessingStatus status) {
        if (listener != null) listener.onStatusChanged(status);
    }

    private void updateDuration() {
        // Overrides the duration passed to execute2, so later progress uses the probed length.
        totalDurationMillis = infoExtractor.getDuration();
        durationSeconds = TimeUnit.MILLISECONDS.toSeconds(totalDurationMillis);
        totalTime = totalDurationMillis;
    }

    private void advanceState() {
        // Cases that return early either leave nextState for the polling loop to apply or, for
        // chunk steps, keep waiting for more chunk successes; the others fall through to the
        // shared onStateEntered call.
        switch (ProcessingState.currentState) {
            case EXTRACTING_INFO:
                // Video-to-audio jobs copy the audio stream when canCopyAudio allows it and
                // otherwise extract it; every other type converts directly, since
                // canConvertDirectly returns true.
                ProcessingState.nextState =
                        currentType == ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO ? (canCopyAudio() ? ProcessingState.State.COPYING_AUDIO_FROM_VIDEO :
                                ProcessingState.State.EXTRACTING_AUDIO_FROM_VIDEO) :
                        canConvertDirectly() ? ProcessingState.State.DIRECT_CONVERSION :
                                ProcessingState.State.SPLITTING_FILE;
                onStateEntered(ProcessingState.nextState);
                return;
            case EXTRACTING_AUDIO_FROM_VIDEO:
                currentType = ProcessorsFactory.ProcessorType.AUDIO_CONVERTER;
                // Rebuilds the same temp path runExtractAudio wrote to. Both calls use
                // processorType and the first probe's codec, so the two names match.
                extractedPath = AppConfig.tempDir + "extracted" + resolveExtension();
                info.setInputFilePath(extractedPath);
                ProcessingState.nextState = ProcessingState.State.EXTRACTING_INFO;
                break;
            case CONVERTING_FILES:
                chunkIndex++;
                // Each chunk's success increments chunkIndex. With 4 chunks, the first three
                // successes keep nextState at CONVERTING_FILES, which equals currentState, so
                // nothing new is launched; the fourth switches to merging.
                if (chunkIndex == ChunkConfig.chunkCount) {
                    ProcessingState.nextState = ProcessingState.State.MERGING_FILES;
                } else {
                    onStateEntered(ProcessingState.nextState);
                    return;
                }
                break;
            case SPLITTING_FILE:
                ProcessingState.nextState = ProcessingState.State.CONVERTING_FILES;
                break;
            case CUT_AND_CONVERT_VIDEO:
                chunkIndex++;
                if (chunkIndex == ChunkConfig.chunkCount) {
                    ProcessingState.nextState = ProcessingState.State.MERGING_FILES;
                } else {
                    onStateEntered(ProcessingState.nextState);
                    return;
                }
                break;
            case MERGING_FILES:
            case COPYING_AUDIO_FROM_VIDEO:
            case DIRECT_CONVERSION:
                ProcessingState.nextState = ProcessingState.State.FINISHING_PROCESS;
                break;
            // FINISHING_PROCESS is applied and then advanced within applyCurrentState; setting
            // IDEAL here is what makes the polling loop exit.
            case FINISHING_PROCESS:
                ProcessingState.nextState = ProcessingState.State.IDEAL;
                setStatus(ProcessingStatus.IDEAL);
                onStateEntered(ProcessingState.nextState);
                return;
            default:
                onStateEntered(ProcessingState.nextState);
                return;
        }
        onStateEntered(ProcessingState.nextState);
    }

    private void setProgressParams(int offset, double scale, long durationMs) {
        progressOffset = offset;
        progressScale = scale;
        totalTime = durationMs;
    }

    /**
     * Progress only grows in the time= branch, because the new value is the larger of the previous
     * and the computed percent. Example in the chunk step, with offset 5, scale 90 and totalTime
     * 250000 ms: time=00:02:05 gives 125000 ms, a fraction of 0.5, and 5 + 0.5 * 90 = 50 percent.
     */
    private void parseProgress(String line) {
        if (line.toLowerCase(Locale.US).contains("time=")) {
            try {
                // Takes the text from the first "time=" up to the first space after the last
                // "time=", so the line must contain a space after its timestamp; otherwise the
                // exception is caught and the line is skipped.
                String timeStr = line.substring(line.indexOf("time=") + 5,
                        line.indexOf(' ', line.lastIndexOf("time=") + 1));
                long currentTimeMs = AppUtils.parseDurationMillis(timeStr);
                double base = Math.min((float) currentTimeMs / totalTime, 100.0);
                progress = Math.max(progress, (float) (progressOffset + base * 100.0 / 100.0 * progressScale));
                progress = Math.min(100, progress);
                reportProgress(progress, "", "");
                logMemoryUsage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other line must be "<integer milliseconds> <integer bytes>". Parse errors here are
            // not caught and reach the caller.
            String[] stats = line.split(" ");
            int elapsedMillis = Integer.parseInt(stats[0]);
            // Same mapping as above, clamped to 0–100 but not kept in progress, so this branch can
            // report a value below an earlier one.
            float percent = (float) (progressOffset + Math.min((float) elapsedMillis / totalTime, 100.0) * 100.0 / 100.0 * progressScale);
            reportProgress(Math.max(0.f, Math.min(100.f, percent)),
                    AppUtils.formatTimecode(elapsedMillis),
                    AppUtils.formatFileSize(Long.parseLong(stats[1])));
            logMemoryUsage();
        }
    }

    private boolean canCopyAudio() {
        String sourceCodec = infoExtractor.getAudioCodec();
        String outputFormat = info.getFileExtension();
        // A stream copy needs simple encoding, no sample-rate change, volume 100, and a source
        // codec that matches the output extension. For example, "aac" source audio also copies
        // into an "m4a" output.
        return info.getEncodingType() == EncodingType.SIMPLE && info.getSampleRate() == null &&
                !hasCustomQuality() && (
                (sourceCodec != null && sourceCodec.equalsIgnoreCase(outputFormat)) ||
                        (sourceCodec != null && sourceCodec.equalsIgnoreCase("aac") && outputFormat.equalsIgnoreCase("m4a"))
        );
    }

    private void onStateEntered(ProcessingState.State state) {
        switch (state) {
            case MERGING_FILES:
            case DIRECT_CONVERSION:
                if (listener != null) {
                    // Signals the listener when the final output is about to be written, whether
                    // through a merge or a single direct conversion.
                    listener.onReadyToMerge();
                }
                break;
        }
    }

    private void runConvertingChunks() {
        processor = createProcessor();
        ArrayList<String> inputs = splitChunkPaths();
        ArrayList<String> outputs = outputPaths();
        // Both lists hold ChunkConfig.chunkCount paths, so chunk i is read from splitted00i and
        // written to output00i. All chunks are started in this one loop, and their successes are
        // counted in advanceState.
        for (int i = 0; i < inputs.size(); i++) {
            String inputFilePath = inputs.get(i);
            String outputFilePath = outputs.get(i);
            ProcessingInfo chunkInfo = new ProcessingInfo(inputFilePath, outputFilePath, info.getBitrate(), info.getQuality(), info.getVideoScale(),
                    info.getEncodingType(),
                    info.getSampleRate(),
                    info.getAudioChannel());
            chunkInfo.setVolumePercentage(info.getVolumePercentage());
            chunkInfo.setMetadata(info.getMetadata());
            chunkInfo.setSelectedAudioTrack(info.getSelectedAudioTrack());
            chunkInfo.setOutputFileUri(this.info.getOutputFileUri());
            chunkInfo.setRetrying(info.isRetrying());
            chunkInfo.setFailedToCopyAudioCodec(info.isFailedToCopyAudioCodec());
            chunkInfo.setFailedToEncodeWithAvc(info.isFailedToEncodeWithAvc());
            processor.execute2(chunkInfo);
            this.info.setStringExtra(getTag());
        }
    }

    private void runCopyAudio() {
        // Copying the audio uses the same builder as extraction, but it writes straight to the
        // final output path.
        processor = new MetadataCommandBuilder(context, handler);
        ProcessingInfo inf = new ProcessingInfo(info.getInputFileUri(), info.getOutputFilePath());
        inf.setVolumePercentage(info.getVolumePercentage());
        inf.setMetadata(info.getMetadata());
        inf.setSelectedAudioTrack(info.getSelectedAudioTrack());
        inf.setOutputFileUri(info.getOutputFileUri());
        inf.setRetrying(info.isRetrying());
        inf.setFailedToCopyAudioCodec(info.isFailedToCopyAudioCodec());
        inf.setFailedToEncodeWithAvc(info.isFailedToEncodeWithAvc());
        processor.execute2(inf);
        info.setStringExtra(getTag());
    }

    private void applyCurrentState() {
        ProcessingState.currentState = ProcessingState.nextState;
        switch (ProcessingState.nextState) {
            case EXTRACTING_INFO:
                // Progress bands by step: split 0–5, chunk conversion 5–95 measured against one
                // chunk's length, merge 95–100, direct conversion 5–100, and audio copy 0–100.
                setProgressParams(0, 1, totalDurationMillis);
                runExtractInfo();
                break;
            case EXTRACTING_AUDIO_FROM_VIDEO:
                runExtractAudio();
                break;
            case COPYING_AUDIO_FROM_VIDEO:
                setProgressParams(0, 100, totalDurationMillis);
                runCopyAudio();
                break;
            case CONVERTING_FILES:
                // Removes the temp file left by audio extraction before chunk conversion starts.
                AppUtils.deleteFile(extractedPath);
                setProgressParams(5, 90, chunkDuration);
                runConvertingChunks();
                break;
            case SPLITTING_FILE:
                setProgressParams(0, 5F, totalDurationMillis);
                // The value from planChunks is passed as the split's final argument, and
                // planChunks also sets the chunk count that the later path lists use.
                runSplit(info.getInputFilePath(), AppConfig.tempDir, planChunks((int) durationSeconds));
                break;
            case DIRECT_CONVERSION:
                Log.d("ALEX_FFMPEG", "--------------< DIRECT_CONVERSION >--------------");
                setProgressParams(5, 95, totalDurationMillis);
                runDirectConversion();
                break;
            case MERGING_FILES:
                setProgressParams(95, 5F, totalDurationMillis);
                // The split inputs are deleted before the merge, since only the converted outputs
                // are joined.
                AppUtils.deleteFiles(splitChunkPaths());
                runMerge();
                break;
            case FINISHING_PROCESS:
                AppUtils.deleteFiles(outputPaths());
                AppUtils.deleteFile(ChunkConfig.tempFilePath);
                notifyListenerComplete();
                // Advances at once instead of waiting for a callback, because this step starts no
                // FFmpeg command.
                advanceState();
                break;
        }
    }

    private void runExtractAudio() {
        this.processor = new MetadataCommandBuilder(context, handler);
        // Writes to tempDir plus "extracted" plus the resolved extension; advanceState later
        // points the job's input at this same file.
        ProcessingInfo info = new ProcessingInfo(this.info.getInputFileUri(), AppConfig.tempDir + "extracted" + resolveExtension());
        info.setSampleRate(this.info.getSampleRate());
        info.setVolumePercentage(this.info.getVolumePercentage());
        info.setMetadata(this.info.getMetadata());
        info.setSelectedAudioTrack(this.info.getSelectedAudioTrack());
        info.setRetrying(this.info.isRetrying());
        info.setFailedToCopyAudioCodec(this.info.isFailedToCopyAudioCodec());
        info.setFailedToEncodeWithAvc(this.info.isFailedToEncodeWithAvc());
        processor.execute2(info);
        this.info.setStringExtra(getTag());
    }

    private void runExtractInfo() {
        probeInput(info.getInputFileUri());
    }

    private ProcessingCommand createProcessor() {
        // Any type other than VIDEO_CONVERTER gets the audio builder.
        switch (processorType) {
            case VIDEO_CONVERTER:
                return new VideoCommandGenerator(context, handler);
            case AUDIO_CONVERTER:
            default:
                return new AudioCommandBuilder(context, handler);
        }
    }

    private ArrayList<String> buildChunkPaths(String filePrefix, String extension) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < ChunkConfig.chunkCount; i++) {
            // Names use a three-digit index, so a count of 3 with prefix "output" and extension
            // ".mp3" gives output000.mp3, output001.mp3 and output002.mp3 in the temp directory.
            String name = filePrefix + String.format("%03d", i) + extension;
            paths.add(AppConfig.tempDir + name);
        }
        return paths;
    }

    private ArrayList<String> outputPaths() {
        return buildChunkPaths("output", getOutputExtension());
    }

    public String getOutputExtension() {
        String outputFilePath = this.info.getOutputFilePath();
        // Includes the leading dot; the output path must contain a dot.
        return outputFilePath.substring(outputFilePath.lastIndexOf('.'), outputFilePath.length());
    }

    public void runSplit(String inputFilePath, String outputDirPath, int partCount) {
        this.processor = new SplitProcessor(context, handler);
        this.processor.execute2(new ProcessingInfo(inputFilePath, outputDirPath, resolveExtension(), partCount, processorType));
        this.info.setStringExtra(this.getTag());
    }

    public void reportProgress(final float percent, final String duration, final String fileSize) {

        // Progress that arrives after cancel() stops the child command instead of reaching the
        // listener.
        if (running) {
            listener.onProgress2(percent, duration, fileSize);
        } else if (processor != null) {
            processor.cancel();
        }

    }

    @Override
    public void cancel() {
        // Clearing running ends the polling loop at its next check.
        running = false;
        if (processor != null) processor.cancel();
        setStatus(ProcessingStatus.IDEAL);
    }

    @Override
    public void execute2(final ProcessingInfo info) {
        this.info = info;
        processorType = info.getProcessorType();
        currentType = processorType;
        durationSeconds = TimeUnit.MILLISECONDS.toSeconds(info.getDuration());
        totalDurationMillis = info.getDuration();
        // The context must implement ProcessorCallback, or this cast throws a ClassCastException.
        listener = (ProcessorCallback) context;
        // Must be called on a thread with a looper, since all listener callbacks are posted
        // through this Handler.
        mainHandler = new Handler();
        running = true;
        progress = 0;
        // nextState is made different from currentState so the first poll of the new thread
        // launches the probe.
        ProcessingState.nextState = ProcessingState.State.EXTRACTING_INFO;
        ProcessingState.currentState = ProcessingState.State.IDEAL;
        // The handler is created before the thread starts, because every child built afterwards is
        // given this field.
        createResponseHandler();
        ProcessAnalytics.getInstance().logStarted(context, processorType.name());
        startProcessingThread();

    }

    @Override
    public String getTag() {
        return this.processor.getTag();
    }

    public void probeInput(Uri uri) {
        // The extractor is kept so that getDuration and getAudioCodec can be read after its
        // callback reports.
        this.infoExtractor = new MediaProcessCommand(context, this.handler);

        ProcessingInfo infoInput = new ProcessingInfo(uri, info.getDuration());
        infoExtractor.execute2(infoInput);
    }

    /**
     * Implemented by the Context passed to the constructor. Completion and failure reach it on the
     * main thread, while status and progress are called from whichever thread raises them.
     */
    public interface ProcessorCallback {
        void onStatusChanged(ProcessingStatus status);

        void onFinished(boolean byUser, String outputPath);

        void onStarted();

        void onReadyToMerge();

        void onPrepareOutput();

        void onProgress2(float progress, String duration, String fileSize);

        void onCompleted();
    }
}
