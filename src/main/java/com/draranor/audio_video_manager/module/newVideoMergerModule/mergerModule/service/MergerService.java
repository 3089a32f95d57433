/*
 * Runs a multi-step FFmpeg video merge as an Android foreground service and reports its progress
 * to bound observers. A task enters through startTask, which runs one combined command with
 * finishing already set; through resumeTask, which resolves input paths and then runs step by
 * step; or through the queue's restore callbacks after a sticky restart. runCommand builds each
 * step's command on a worker thread through a MergeCommandRunner, which calls back into
 * executeFfmpeg or executeSilently, and executeCommand hands the command to the CommandExecutor.
 * The executor's callbacks drive the rest: onSuccess advances the task status, onFailure may
 * retry, and onProgress maps step time to an overall percentage. Each status change is saved
 * through the MergeQueue, and the running and finishing flags decide when the task ends and when
 * onFinish may act.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.draranor.audio_video_manager.common.CustomApplication;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.CommandType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeInput;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ads.tracking.ProcessAnalytics;
import app.merge.command.MergeCommandRunner;
import app.merge.command.MergerCommandFactory;
import app.processing.UseCaseProvider;
import app.errors.ErrorMessages;
import executor.CommandExecutor;
import executor.CommandLogger;
import app.merger.util.FileOps;
import app.merger.util.FileUriResolver;
import app.media.MergeDurationCalculator;
import app.media.SafPaths;
import app.notification.ProgressNotifier;
import observer.MergeObserver;
import queue.MergeQueue;
import report.BugReporter;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * This one instance is passed as the listener to the executor, to the merge queue and to each
 * command runner, so all of their results land here.
 */
public class MergerService extends Service implements CommandExecutor.ExecutorCallback,
        MergeQueue.MergeListener, MergeCommandRunner.Callback {

    private static final String TAG = "MERGERSERVICE";

    /**
     * Returned from onBind, so a bound client gets this service object and calls startTask,
     * resumeTask, cancel and addObserver on it directly.
     */
    private MergerBinder binder = new MergerBinder();
    /**
     * A HashSet, so adding the same observer twice registers it once. Every notification loop
     * below walks this set.
     */
    private Set<MergeObserver> observers = new HashSet<>();
    /**
     * Set true in executeCommand when a command is handed to the executor, and set false only in
     * onFinish. startTask and resumeTask do nothing while it is true.
     */
    private boolean running;
    /**
     * Media time in milliseconds reached by the current step. onProgress sets it, tryNextProcess
     * resets it to 0, and advanceAfterProcess adds it to the task duration when a step ends.
     */
    private long currentProgress = 0;
    CommandType commandType;
    protected ProgressNotifier notifier;
    Long totalDuration = 0L;
    /**
     * When true, the next tryNextProcess marks the task SUCCESS instead of starting a step.
     * onFinish does nothing while it is false.
     */
    boolean finishing;
    private MergeDurationCalculator durationCalculator;
    /**
     * Highest input index that has already been retried with extra arguments. Starting at -1 lets
     * index 0 get one retry.
     */
    private int retryIndex = -1;
    /**
     * Media duration of the inputs before the current one, added to the step time so that progress
     * covers the whole task.
     */
    private long previousDuration = 0;
    private MergeTask currentTask;
    /**
     * Last overall percentage computed in onProgress, capped at 100.
     */
    public double progressPercent = 0;
    private MergeCommandRunner commandRunner;

    private CommandExecutor commandExecutor;
    private MergerCommandFactory commandFactory;
    private MergeQueue mergeQueue;
    // Handler to post stopSelf back to main thread after success/failure
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public class MergerBinder extends Binder {
        public MergerService getService() {
            return MergerService.this;
        }
    }

    /**
     * Creates the temp directories and resolves input paths off the main thread. It then starts
     * the step pipeline on the main thread with an index increment.
     */
    public void prepareAndStart() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(AppConfig.tempDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File cacheTempDir = new File(AppConfig.cacheTempDir);
                if (!cacheTempDir.exists()) {
                    cacheTempDir.mkdirs();
                }
                resolveInputPaths();
                // Posted to the main looper, so tryNextProcess runs only after every input path
                // has been set.
                mainHandler.post(this::runNextProcess);
            }
            private void runNextProcess() {
                tryNextProcess(true);
            }
        }).start();
    }

    /**
     * Needs currentTask to be set. It overwrites each input's media path with the SAF path
     * resolved from its URI.
     */
    private void resolveInputPaths() {
        final List<MergeInput> inputs = getCurrentTask().getInputPaths();
        // Resolve each input's URI to a path the command can read.
        for (MergeInput input : inputs) {
            String realPath = SafPaths.getSafPathForRead(
                    input.getMediaUri());
            input.setMediaPath(realPath);
        }
    }

    /**
     * Sets totalDuration and the start delays for the current task, and does nothing when no task
     * is set.
     */
    private void initDurations() {
        MergeTask task = currentTask;
        if (task == null) {
            return;
        }
        durationCalculator = new MergeDurationCalculator(task.getInputPaths());
        totalDuration = durationCalculator.getTotalDuration(
                task.isPlayOneAfterAnother(), task.getMergeType());
        // Played one after another, each clip starts once the clips before it have ended.
        for (int i = 1; i < task.getInputPaths().size() && task.isPlayOneAfterAnother(); i++) {
            task.getInput(i).setStartDelay(durationCalculator.getDurationUpTo(true, task.getMergeType(), i - 1));
        }
    }

    // Maps a known FFmpeg error to extra arguments for a retry.
    private String getRetryArgs(String errorMessage) {
        // Matching is done on a lowercased copy and the first matching branch wins. For example,
        // "Too many packets buffered for output stream" selects the muxing-queue argument.
        String message = errorMessage.toLowerCase(Locale.US);
        if (message.contains("too many packets buffered")) {
            return "-max_muxing_queue_size 9999";
        } else if (message.contains("timestamps are not set")
                || message.contains("timestamps are unset")) {
            return "-use_wallclock_as_timestamps 1";
        } else if (message.contains("frame rate very high")) {
            return "-vsync 2";
        } else if (message.contains("error parsing aac extradata")) {
            return "-bsf:a aac_adtstoasc";
        } else if (message.contains("cannot determine format of input stream 0:0 after eof")
                || message.contains("could not find codec parameters for stream")) {
            return "-analyzeduration 2147483647 -probesize 2147483647";
        } else if (message.contains("muxer does not support non seekable output")) {
            return "-movflags frag_keyframe+empty_moov";
        } else if (message.contains("is out of range for mov/mp4 format")) {
            return "-fflags +genpts";
        } else if (message.contains("cannot write moov atom before ac3 packets")) {
            return "-movflags frag_keyframe+empty_moov+delay_moov";
        } else if (message.contains(
                String.valueOf("Guessed channel layout for input stream".toLowerCase()))
                || message.contains(
                String.valueOf("channel layout change is not supported".toLowerCase()))) {
            return "-ac 2 -af aresample";
        } else {
            // A null result tells onFailure that no retry applies.
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = false;
        // The collaborators must exist before onStartCommand, because it uses the notifier and the
        // merge queue.
        initServices();
    }

    /**
     * commandFactory taken here is replaced by the one passed to startTask or resumeTask. The
     * queue restore path reuses whichever factory is current.
     */
    private void initServices() {
        notifier = new ProgressNotifier(this);
        UseCaseProvider component = ((CustomApplication) getApplication()).getComponent();
        commandExecutor = component.getExecutor();
        commandFactory = component.getSettingsStore();
        mergeQueue = component.getIoHelper().getMergeQueue();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // With START_STICKY the system restarts a killed service with a null intent. The saved
        // task is then restored, and the queue answers through onTaskAvailable or onNoTask.
        if (intent == null && mergeQueue != null) {
            mergeQueue.restoreTask(this);
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        commandExecutor.release(this);
    }

    /**
     * Saves the task as FAILED, shows the result notification, notifies observers and releases
     * FileOps. The service stop is posted to the main thread, so it runs after this call returns
     * rather than inside it.
     */
    private void handleFailure(boolean isCancelled, String userFacingMessage) {
        AppConfig.hasShownIntro = false;
        updateTaskStatus(ProcessStatus.FAILED, userFacingMessage);
        finishing = true;
        notifier.showResultNotification(userFacingMessage,
                currentTask != null && currentTask.getOutputFileName() != null ?
                        currentTask.getOutputFileName() : "");
        // Stop the service on the main thread.
        mainHandler.post(this::stopAfterError);
        if (observers != null) {
            for (MergeObserver observer : observers) {
                observer.onMergeFailed(isCancelled, userFacingMessage);
            }
        }
        FileOps.release();
    }

    /**
     * Persists every status change through the queue so a restarted service can resume from it. A
     * null message overwrites any earlier message.
     */
    void updateTaskStatus(ProcessStatus status, String resultMessage) {
        MergeTask task = currentTask;
        if (task == null) {
            return;
        }
        task.setProcessStatus(status);
        task.setOutputMessage(resultMessage);
        mergeQueue.saveTask(task, this);
    }

    public void addObserver(MergeObserver observer) {
        if (observer != null) {
            observers.add(observer);
        }
    }

    /**
     * A task saved as SUCCESS or FAILED is only reported again and not re-run. Otherwise the whole
     * merge runs as one ComplexMerging command.
     */
    public void startTask(MergeTask task, MergerCommandFactory commandFactory) {
        if (running) {
            return;
        }
        // finishing is set before anything runs. This lets onFinish do its work, and a
        // tryNextProcess call after the step succeeds ends the task instead of starting a new step.
        finishing = true;
        if (task == null) {
            finishing = true;
            onFinish();
            return;
        }

        if (task.getProcessStatus() != null
                && task.getProcessStatus() == ProcessStatus.SUCCESS) {
            currentTask = task;
            handleSuccess();
            return;
        } else if (task.getProcessStatus() != null
                && task.getProcessStatus() == ProcessStatus.FAILED) {
            handleFailure(false, task.getOutputMessage());
            return;
        }
        currentTask = task;
        // The caller's factory replaces the one from the component, and later steps and restore
        // callbacks use it.
        this.commandFactory = commandFactory;
        initDurations();
        runCommand(CommandType.ComplexMerging);
    }

    public void startForegroundNotification() {
        // The service must enter the foreground on each start; the notification text is replaced
        // later by tryNextProcess.
        startForeground(111,
                notifier.buildNotification(
                        getString(com.arthenica.ffmpegkit.R.string.app_name),
                        getString(R.string.mergin_videos)
                )
        );
    }

    /**
     * Moves the task to its next status after a step succeeds. A status not listed in the switch
     * leaves the task where it is.
     */
    public void advanceAfterProcess() {
        ProcessStatus nextStatus = null;
        switch (currentTask.getProcessStatus()) {
            case EXTRACTING_AUDIO:
                final ProcessStatus extractStatus = ProcessStatus.CONCANATING_VIDEO;
                // Audio extraction is followed by a concat step without an index change, so
                // tryNextProcess gets false.
                updateTaskStatus(extractStatus, null);
                tryNextProcess(false);
                break;
            case CONCANATING_VIDEO:
            case MERGING_VIDEOS:
                updateTaskStatus(ProcessStatus.SUCCESS, null);
                handleSuccess();
                break;
            // No break here: CONVERTING_VIDEOS falls through to the VIDEO_COPY branch. The next
            // check leaves nextStatus as CONVERTING_VIDEOS, so both cases keep their own status
            // for the next input.
            case CONVERTING_VIDEOS:
                nextStatus = ProcessStatus.CONVERTING_VIDEOS;
            case VIDEO_COPY:
                if (currentTask.getProcessStatus() == ProcessStatus.VIDEO_COPY) {
                    nextStatus = ProcessStatus.VIDEO_COPY;
                }
                // Adds the finished step's temp file to the concat list, with the second argument
                // true for the first input. If the line cannot be written, the task fails.
                if (!FileOps.appendLine(
                        "file temp_" + currentTask.getCurrentIndex() + ".mkv\n",
                        currentTask.getCurrentIndex() == 0)) {
                    handleFailure(false, getString(R.string.merge_failed_message));
                    return;
                }
                currentTask.setDuration(
                        currentTask.getDuration() + currentProgress
                );
                // After the last input, the status becomes MERGING_VIDEOS, and tryNextProcess then
                // runs the final MergeVideo step.
                if (!currentTask.hasNextInput()) {
                    nextStatus = ProcessStatus.MERGING_VIDEOS;
                }
                updateTaskStatus(nextStatus, null);
                tryNextProcess(true);
                break;
        }
    }

    /**
     * Same checks as startTask, but finishing is not set here. The task then runs step by step
     * through prepareAndStart instead of as one combined command.
     */
    public void resumeTask(MergeTask task, MergerCommandFactory commandFactory) {
        if (running) {
            return;
        }
        if (task == null) {
            finishing = true;
            onFinish();
            return;
        }

        if (task.getProcessStatus() != null
                && task.getProcessStatus() == ProcessStatus.SUCCESS) {
            currentTask = task;
            handleSuccess();
            return;
        } else if (task.getProcessStatus() != null
                && task.getProcessStatus() == ProcessStatus.FAILED) {
            handleFailure(false, task.getOutputMessage());
            return;
        }
        currentTask = task;
        this.commandFactory = commandFactory;
        initDurations();
        prepareAndStart();
    }

    @Override
    public void onHeld() {
    }

    public void stopService() {
        // stopForeground(false) drops foreground state without removing the notification, and
        // notifier.dismiss then clears it.
        stopForeground(false);
        stopSelf();
        notifier.dismiss();
    }

    public void removeObserver(MergeObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }

    @Override
    public void onFinish() {
        // Ignored until a final step or a cancel has set finishing, so callbacks from steps in
        // between do not end the task.
        if (!finishing) {
            return;
        }
        running = false;
        if (currentTask != null) {
            updateTaskStatus(
                    currentTask.getProcessStatus(),
                    currentTask.getOutputMessage()
            );
        }
        if (observers != null) {
            for (MergeObserver observer : observers) {
                observer.onFinish();
            }
        }
        if (currentTask != null
                && currentTask.getProcessStatus() == ProcessStatus.SUCCESS) {
            // Temp files are kept when the task did not succeed.
            FileOps.clearTemp();
        }
    }

    @Override
    public void onIdle() {
    }

    /**
     * Called by the executor after each command, and directly by tryNextProcess once the task is
     * marked SUCCESS.
     */
    @Override
    public void onSuccess() {
        Log.d(TAG, "onSuccess: " + currentTask.getProcessStatus());
        // Retry arguments apply only to the step that failed, so they are cleared before the next
        // step is built.
        currentTask.setRetryFlags(null);
        if (currentTask.getProcessStatus() == ProcessStatus.SUCCESS) {
            handleSuccess();
        } else {
            advanceAfterProcess();
        }
    }

    private void handleSuccess() {
        // Saves SUCCESS, notifies the user and observers, and posts the service stop to the main
        // thread.
        AppConfig.pendingCount++;
        ProcessAnalytics.getInstance().logSucceed(
                getApplicationContext(), currentTask.getProcessorType().toString());
        AppConfig.hasShownIntro = false;
        updateTaskStatus(ProcessStatus.SUCCESS, getString(R.string.merging_Success));
        notifier.showResultNotification(getString(R.string.merge_success_message),
                currentTask != null && currentTask.getOutputFileName() != null ?
                        currentTask.getOutputFileName() : "");
        // Stop the service on the main thread.
        mainHandler.post(this::stopAfterSuccess);
        // A failed media scan does not affect the merge result.
        try {
            AppUtils.scanFile(this, currentTask.getOutputPath());
        } catch (Exception e) {
            // just ignore
        }

        if (observers != null) {
            for (MergeObserver observer : observers) {
                observer.onMergeSuccess();
            }
        }
        FileOps.release();
    }

    private void stopAfterSuccess() {
        stopService();
    }

    private void stopAfterError() {
        stopService();
    }

    /**
     * Starts the command for the task's current status. incrementIndex is true when moving to the
     * next input and false when re-running or changing phase on the same input.
     */
    private void tryNextProcess(boolean incrementIndex) {
        if (currentTask == null) {
            return;
        }
        // Reached after a final step has succeeded, because that step set finishing before it ran.
        if (finishing) {
            currentTask.setProcessStatus(ProcessStatus.SUCCESS);
            onSuccess();
            return;
        }
        currentProgress = 0;
        if (incrementIndex) {
            currentTask.setCurrentIndex(currentTask.getCurrentIndex() + 1);
            // previousDuration is updated only for index 1 and above; at index 0 it keeps its
            // earlier value.
            if (currentTask.getCurrentIndex() > 0) {
                previousDuration = durationCalculator.getDurationUpTo(
                        currentTask.isPlayOneAfterAnother(),
                        currentTask.getMergeType(),
                        currentTask.getCurrentIndex() - 1);
            }
        }
        if (observers != null) {
            for (MergeObserver observer : observers) {
                observer.onFileIndexChanged(
                        currentTask.getCurrentIndex() + 1,
                        currentTask.getInputPaths().size());
            }
        }
        // Min caps the shown number at the input count. With 3 inputs and index 3 after the last
        // step, the text reads "3/3", not "4/3".
        notifier.updateText(
                getString(R.string.mergin_videos),
                getString(R.string.merging_file)
                        + " " + Math.min(
                        currentTask.getInputPaths().size(),
                        currentTask.getCurrentIndex() + 1
                )
                        + "/" + currentTask.getInputPaths().size()
        );
        CommandType commandType;
        Log.d(TAG,
                "tryNextProcess: " + currentTask.getProcessStatus().getStatusValue());
        if (currentTask.getProcessStatus() == ProcessStatus.EXTRACTING_AUDIO) {
            commandType = CommandType.ExtractAudio;
        } else if (currentTask.getProcessStatus() == ProcessStatus.CONCANATING_VIDEO) {
            commandType = CommandType.VideoAudioConcat;
            // VideoAudioConcat and MergeVideo are final steps, so finishing is set before they
            // run.
            finishing = true;
        } else if (currentTask.isFinished()
                || currentTask.getProcessStatus() == ProcessStatus.MERGING_VIDEOS) {
            commandType = CommandType.MergeVideo;
            finishing = true;
        } else if (currentTask.getProcessStatus() == ProcessStatus.VIDEO_COPY) {
            commandType = CommandType.VideoCopy;
        } else {
            commandType = CommandType.VideoConvert;
        }
        runCommand(commandType);
    }

    @Override
    public void onProgress(long timeInMillis, long totalTime) {
        // Maps step time to an overall percentage. Sequential merges reserve 92% for copying or
        // 97% for converting and store that cap, and the later steps fill the rest up to 99.99.
        currentProgress = timeInMillis;
        if (currentTask.getMergeType() == MergeType.SEQUENTIAL) {
            if (currentTask.getProcessStatus() == ProcessStatus.VIDEO_COPY) {
                // With totalDuration 10000, previousDuration 4000 and 1000 ms into the step, the
                // result is 5000 / 10000 * 92 = 46.
                progressPercent = (previousDuration + timeInMillis) * 1.0
                        / totalDuration * (92);
                AppPreferences.setLastProgress(this, 92);
            } else if (currentTask.getProcessStatus()
                    != ProcessStatus.CONVERTING_VIDEOS) {
                double oldProgress = AppPreferences.getLastProgress(this);
                // Starting from a stored 92, a step 5000 ms into a 10000 ms total gives 92 + 0.5 *
                // 7.99 = 95.995.
                progressPercent =
                        (oldProgress + (timeInMillis * 1.0
                                / totalDuration * (99.99 - oldProgress)));
            } else {
                progressPercent = (previousDuration + timeInMillis) * 1.0
                        / totalDuration * (97);
                AppPreferences.setLastProgress(this, 97);
            }
        } else {
            progressPercent = (previousDuration + timeInMillis)
                    * 1.0 / totalDuration * 100.0;
        }
        // Caps the value before it reaches the notification and the observers.
        progressPercent = Math.min(progressPercent, 100);
        notifier.updateProgress(progressPercent);
        if (observers != null) {
            for (MergeObserver observer : observers) {
                observer.onProgressUpdate(progressPercent, totalDuration);
            }
        }
    }

    @Override
    public void onFailure(boolean isCancelled, String errorMessage) {
        reportError(errorMessage);
        Log.d("COMMAND_DEBUG", "onFailure: " + errorMessage);
        // The first non-cancelled failure of a copy-based task restarts from index 0 in converting
        // mode and turns copying off, so this fallback happens only once per task.
        if (currentTask.canCopyVideo() && !isCancelled) {
            currentTask.setCurrentIndex(0);
            currentTask.setCanCopyVideo(false);
            currentTask.setProcessStatus(ProcessStatus.CONVERTING_VIDEOS);
            AppPreferences.setRetryWithDefaultInsteadOfFastMergingSpeed(this, Boolean.TRUE);
            finishing = false;
            tryNextProcess(false);
            return;
        }
        String retryArgs = getRetryArgs(errorMessage);
        // Allows one retry per input index. If index 2 fails twice with a known error, the first
        // failure sets retryIndex to 2 and re-runs the step, and the second falls through to a
        // failure.
        if (retryArgs != null && retryIndex < currentTask.getCurrentIndex()) {
            retryIndex = currentTask.getCurrentIndex();
            currentTask.setRetryFlags(retryArgs);
            finishing = false;
            tryNextProcess(false);
            return;
        }
        ProcessAnalytics analytics = ProcessAnalytics.getInstance();
        Context context = getApplicationContext();
        String type = currentTask.getProcessorType().toString();
        if (isCancelled) {
            analytics.logCanceled(context, type);
        } else {
            analytics.logFailed(context, type);
        }
        // Uses the mapped user message for the notification, the saved task and the observers,
        // while reportError has already sent the raw error.
        final String userFacingMessage = getFailureMessage(isCancelled, errorMessage);
        handleFailure(isCancelled, userFacingMessage);
        FileUriResolver.handleFailedTask(this, currentTask);
    }

    String getFailureMessage(boolean isCancelled, String errorMessage) {
        // Checked in order and the first match wins; a cancel is reported as cancelled whatever
        // the error text holds.
        return getString(isCancelled
                ? R.string.merging_cancelled
                : errorMessage.contains(ErrorMessages.noSpaceError)
                ? R.string.low_space_error_msg
                : errorMessage.contains(ErrorMessages.moovAtomError)
                ? R.string.corrupted_file_error_msg
                : errorMessage.contains(ErrorMessages.decoderNotFoundError)
                ? R.string.unsupported_decoder_error_msg
                : errorMessage.contains(ErrorMessages.noVideoStream)
                ? R.string.no_video_stream_error_msg
                : errorMessage.contains(ErrorMessages.durationArgsError)
                ? R.string.video_duration_error_message
                : R.string.merge_failed_message
        );
    }

    @Override
    public void executeFfmpeg(String[] commandParts) {
        executeCommand(commandParts);
    }

    @Override
    public void executeSilently(String[] audioParts) {
        // The task is marked MERGING_VIDEOS before this command runs.
        updateTaskStatus(ProcessStatus.MERGING_VIDEOS, "SuccessMessage");
        executeCommand(audioParts);
    }

    @Override
    public void onTaskAvailable(MergeTask task) {
        startTask(task, commandFactory);
    }

    @Override
    public void onNoTask() {
        startTask(null, commandFactory);
    }

    void executeCommand(String[] commandParts) {
        // An empty command counts as a finished step; onSuccess and onFinish are called without
        // the executor.
        if (commandParts.length == 0) {
            onSuccess();
            onFinish();
            return;
        }

        CommandLogger.log("COMMAND_DEBUG", commandParts);
        // running stays true until onFinish, which blocks startTask and resumeTask meanwhile.
        running = true;
        AppPreferences.setVideoMergerProcessActive(this, true);
        AppConfig.hasShownIntro = true;
        commandExecutor.execute(commandParts, this);
    }

    void reportError(String errorMessage) {
        try {
            // Any exception here, for example with no current task, makes the report record "-404"
            // as the file size instead.
            BugReporter.getInstance().setProcessId(currentTask.getProcessId());
            BugReporter.getInstance()
                    .setProcessType(ProcessorsFactory.ProcessorType.VIDEO_MERGER.name());
            BugReporter.getInstance().appendErrorMessage(errorMessage);
            BugReporter.getInstance()
                    .setFileSize(String.valueOf(currentTask.getInputPaths().size()));
        } catch (Exception e) {
            BugReporter.getInstance().setFileSize("-404");
        } finally {
            // The report is submitted whether or not filling it in succeeded.
            BugReporter.getInstance().submitBugReport();
        }
    }

    public void cancel() {
        // Set finishing early so onFinish() sees it if called synchronously below
        finishing = true;

        // With no command running, the executor has nothing to cancel, so the task fails and
        // finishes at once.
        if (!isRunning()) {
            handleFailure(true, "Cancelled by User");
            onFinish();
            return;
        }

        if (currentTask != null) {
            // handleFailure below saves the task again as FAILED with the plain "Cancelled by
            // User" text, which replaces this message.
            updateTaskStatus(ProcessStatus.FAILED, getString(
                    R.string.merging_cancelled));
        }

        commandExecutor.cancel();

        handleFailure(true, "Cancelled by User");
    }

    /**
     * A new runner is created for each step from the current task and factory. The build call runs
     * on a worker thread, and the command reaches the executor through the runner's callback.
     */
    void runCommand(final CommandType type) {
        commandType = type;
        commandRunner = commandFactory.createRunner(currentTask);
        commandRunner.setCallback(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case ExtractAudio:
                        commandRunner.buildAudioCommand();
                        break;
                    case MergeVideo:
                        commandRunner.buildConcatCommand();
                        break;
                    case VideoConvert:
                        commandRunner.buildVideoCommand();
                        break;
                    case VideoAudioConcat:
                        commandRunner.buildNoAudioCommand();
                        break;
                    case VideoCopy:
                        commandRunner.buildTrimmedVideoCommand();
                        break;
                    case ComplexMerging:
                        commandRunner.runPrimaryCommand();
                        break;
                }
            }
        }).start();
    }

    public MergeTask getCurrentTask() {
        return currentTask;
    }

    public boolean isRunning() {
        return running;
    }
}
