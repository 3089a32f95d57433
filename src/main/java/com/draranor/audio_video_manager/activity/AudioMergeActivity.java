/*
 * Lets the user put several selected audio files in order and merge them into one file in a chosen
 * format. Loading the selection sets up the views and starts a MergeController probe of each file,
 * with a timeout that cancels and restarts it a bounded number of times. Once the probe completes,
 * unreadable files can be dropped and the remaining ones fill a reorderable list. A merge click
 * checks the processing limit and asks for a file name. The request is then either added to an
 * existing batch queue or run directly, with free users possibly shown an interstitial first
 * through pendingAdAction.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdLoader;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.ProcessActivity;
import com.draranor.audio_video_manager.module.audioMergerModule.model.MediaInfo;
import com.draranor.audio_video_manager.processorFactory.AudioMergeProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import app.converter.command.ProcessingCommand;
import app.media.ui.RearrangeableAdapter;
import app.merge.MergeController;
import app.notification.SelectionStorage;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;
import ads.interstitial.RemoteConfigManager;
import files.AudioModel;
import files.MediaModel;
import media.probe.MediaItem;
import report.BugReporter;
import report.FileExtractionReporter;
import selection.RewardCallback;
import swipe.SwipeCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RearrangeListener so the reorderable adapter can report back to this activity. Most
 * processing state (outputPath, status, pendingAdAction, processingStarted, conversionOffset,
 * isBatchShown) is inherited and shared with ProcessActivity.
 */
public class AudioMergeActivity extends ProcessActivity implements RearrangeableAdapter.RearrangeListener {
    private RecyclerView recyclerView;
    private ArrayList<MediaModel> audioList;
    /**
     * Only durations are summed here; byte sizes go into a separate local inputFileSize.
     */
    private long totalSize; // sum of the selected audio durations
    private ImageButton mergeButton;
    private ItemTouchHelper itemTouchHelper;
    private LinearLayoutManager layoutManager;
    private String outputFormat; // maintained by the format spinner listener
    /**
     * Assigned only in startMergeProcess; onProcessAborted cancels through it, so an abort expects
     * a direct merge to have been started.
     */
    private ProcessingCommand processor;
    private Toolbar toolbar;
    private AppCompatSpinner formatSpinner;
    /**
     * Holds the running probe task so the timeout runnable and onDestroy can cancel it.
     */
    private MergeController mergeTask;
    private AdLoader adLoader4;
    /**
     * Set true by handleMergeClick and false by startProcessing before queuing into an existing
     * batch; onPreProcess refreshes the batch guide only while it is true.
     */
    private boolean isBatchRequest = true;
    /**
     * True from prepareMergeTask until the probe reports completion; onResume uses it to put the
     * loading overlay back.
     */
    private boolean isExtracting = false;

    @Override
    public void showFailure(String str) {
        AppUtils.showToast(AudioMergeActivity.this, str, Toast.LENGTH_SHORT);

    }

    @Override
    protected void startProcessing(String output, boolean hasTreeAccess) {
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.preparing_file));
        /* If the batch already has items, this merge request is queued there as well
         * and started from the batch list */
        if (BatchProcessor.getInstance().getProcessCount() > 0) {
            // adding the selected audio files to the batch queue
            isBatchRequest = false;
            // onPreProcess builds the batch entry from audioList and queues it; isBatchRequest was
            // cleared just before, so it does not refresh the batch guide here.
            onPreProcess(output, hasTreeAccess);
            // go to batch processing activity to start the processing
            boolean isPendingToStart = AppPreferences.isProcessPendingToStart(getActivityContext());
            // The interstitial is deferred only when the user is free, no start is already
            // pending, a rewarded skip is not both allowed and earned, and remote config allows an
            // ad before processing; all four must hold.
            if (User.Companion.getType() == User.Type.FREE &&
                    !isPendingToStart &&
                    (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) || !AppConfig.isLoaded) &&
                    RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Queued");
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                // show the ad now; the processing starts from the pending action
                AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                // processingStarted stays false until the ad closes and pendingAdAction runs,
                // which then opens the batch list.
                processingStarted = false;
                pendingAdAction = new Runnable() {
                    @Override
                    public void run() {
                        // ad is closed now show the progress
                        processingStarted = true;
                        openBatchList(true);
                    }
                };
                // The busy state is cleared before the ad is shown.
                setBusy(false);
                showAdIfFree();
            } else {
                // no ad is shown here, start the processing right away
                processingStarted = true;
                // we don't have to call back
                pendingAdAction = null;
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Started");
                // If both flags are set, the second put overwrites the first, so "Watched
                // Rewarded" wins over "Shown Earlier".
                if (isPendingToStart) bundle.putString("AD_STATUS", "Shown Earlier");
                if (AppConfig.isLoaded) bundle.putString("AD_STATUS", "Watched Rewarded");
                // The event is logged only when an ad was shown earlier or a reward was earned; a
                // plain start logs nothing.
                if (isPendingToStart || AppConfig.isLoaded)
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                // the reward is used up by this process
                AppConfig.isLoaded = false;
                openBatchList(true);
            }
        } else {
            // Without queued batch items the merge runs directly, using the adapter's current
            // order.
            processOutput(output);
        }
    }

    @Override
    public void processOutput(String output) {
        // processing started immediately just run the task
        if (output != null) startMergeProcess(output);
    }

    /**
     * Builds the output path and input lists from the adapter's reordered entries, then starts the
     * merge, after an interstitial for qualifying free users or right away.
     */
    private void startMergeProcess(String output) {
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.preparing_file));
        // The extension comes from the spinner selection, e.g. "ogg" gives ".ogg" appended to the
        // name built from the output text.
        outputPath = FileUtils.buildOutputPath(
                ProcessorsFactory.ProcessorType.AUDIO_MERGER, output,
                "." + outputFormat
        );
        boolean hasTreeAccess = FileUtils.hasTreeAccess(getActivityContext());
        // Without tree access the relative path is placed under the app music directory, so
        // outputPath becomes a full path there.
        if (!hasTreeAccess){
            outputPath = AppConfig.musicDirPath + outputPath;
        }
        processor = new AudioMergeProcessor(this, ffmpegResponseHandler);
        // collecting the required based on the user selection after rearrangement
        // by the user from the UI
        RearrangeableAdapter adapter = (RearrangeableAdapter) recyclerView.getAdapter();
        // Uses the adapter rather than audioList so the user's drag-and-drop order sets the merge
        // order; with no adapter yet the lists stay empty.
        ArrayList<MediaModel> songs = adapter == null? new ArrayList<MediaModel>() : adapter.getEntries();
        // necessary lists for the processing to work
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        //adding the audio files to the processing queue with sorted order
        totalSize = 0;
        long inputFileSize = 0;
        // uris, paths and the media list stay index-aligned, one entry per song in display order.
        // Each entry must be an AudioModel or the duration cast throws.
        for (MediaModel audio : songs) {
            uris.add(Uri.parse(audio.getUri()));
            paths.add(getFilePath(audio));
            totalSize += ((AudioModel) audio).getDuration();
            inputFileSize+=audio.getSize();
        }

        // Copies the summed duration into the inherited totalDuration, which buildProcessingInfo
        // does not touch.
        updateTotalSize();

        Log.d("MERGE_REWARD_CNT", "mergeAudio: before update : "+AppConfig.getActiveVideoJobs());
        // Subtracts the number of files beyond the free merge limit; e.g. 5 files with a limit of
        // 3 and a count of 10 reports 8, while 3 or fewer files leave the count as is because
        // Math.max floors the excess at 0.
        AppConfig.reportVideoProgress((int) (AppConfig.getActiveVideoJobs() - Math.max(0, songs.size() - RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(this))));
        Log.d("MERGE_REWARD_CNT", "mergeAudio: after update : "+AppConfig.getActiveVideoJobs());

        final ProcessingInfo processingInfo = buildProcessingInfo(uris, paths,
                outputPath , ProcessorsFactory.ProcessorType.AUDIO_MERGER, totalSize);
        // The summed byte size of the inputs is stored separately from the duration that
        // ProcessingInfo gets in its constructor.
        processingInfo.setInputFileSize(inputFileSize);

        // show an ad first for free users unless one is already pending
        boolean isPendingToStart = AppPreferences.isProcessPendingToStart(getActivityContext());
        // Same four-part ad gate as in startProcessing; here the deferred action starts the merge
        // itself rather than opening the batch list.
        if (User.Companion.getType() == User.Type.FREE &&
                !isPendingToStart &&
                (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) || !AppConfig.isLoaded) &&
                RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            // show the ad now; the processing starts from the pending action
            AppPreferences.setProcessPendingToStart(getActivityContext(), true);
            processingStarted = false;
            pendingAdAction = new Runnable() {
                @Override
                public void run() {
                    // ad is closed now show the progress
                    processingStarted = true;
                    // The runnable captures songs and processingInfo, so the merge uses the order
                    // at click time even if the list is rearranged while the ad shows.
                    startProcessing(ProcessorsFactory.ProcessorType.AUDIO_MERGER, songs, processingInfo);
                }
            };
            setBusy(false);
            showAdIfFree();
        } else {
            // no ad is shown here, start the processing right away
            processingStarted = true;
            // we don't have to call back
            pendingAdAction = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            if (isPendingToStart) bundle.putString("AD_STATUS", "Shown Earlier");
            if (AppConfig.isLoaded) bundle.putString("AD_STATUS", "Watched Rewarded");
            if (isPendingToStart || AppConfig.isLoaded)
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            // the reward is used up by this process
            AppConfig.isLoaded = false;
            startProcessing(ProcessorsFactory.ProcessorType.AUDIO_MERGER, songs, processingInfo);
        }
    }

    @Override
    protected void onPreProcess(String output, boolean hasTreeAccess) {

        Log.d("MERGE_REWARD_CNT", "mergeAudio: before update : "+AppConfig.getActiveVideoJobs());
        // Same excess-over-free-limit adjustment as in startMergeProcess, computed from
        // audioList.size().
        AppConfig.reportVideoProgress((int) (AppConfig.getActiveVideoJobs() - Math.max(0, audioList.size() - RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(this))));
        Log.d("MERGE_REWARD_CNT", "mergeAudio: after update : "+AppConfig.getActiveVideoJobs());

        // necessary lists for the processing to work
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        //adding the selected audio files to the processing queue
        totalSize = 0;
        BatchProcess.BatchProcessBuilder batchProcessBuilder = new BatchProcess.BatchProcessBuilder();
        long inputFileSize = 0;
        for (MediaModel audio : audioList) {
            uris.add(Uri.parse(audio.getUri()));
            paths.add(getFilePath(audio));
            totalSize += ((AudioModel)audio).getDuration();
            // The builder gets the same media items, in the same order, as the uri and path lists.
            batchProcessBuilder.addMediaFile(audio);
            inputFileSize += audio.getSize();
        }
        // the actual output file path in the shared storage
        String basePath = AppConfig.mergedAudioDir;
        // The output path comes from a string resource filled with the merged-audio directory, the
        // user's name and the format; it is prefixed with the music directory when there is no
        // tree access.
        String requestOutputPath = getString(R.string.batch_output_file_name, basePath, output, outputFormat);
        if(!FileUtils.hasTreeAccess(getActivityContext())){
            requestOutputPath = AppConfig.musicDirPath + requestOutputPath;
        }
        final ProcessingInfo processingInfo = buildProcessingInfo(uris, paths,
                requestOutputPath , ProcessorsFactory.ProcessorType.AUDIO_MERGER, totalSize);
        processingInfo.setInputFileSize(inputFileSize);
        // Build and queue errors are printed and not rethrown, so execution still reaches the
        // guide refresh.
        try {
            queueBatch(batchProcessBuilder.setProcessingInfo(processingInfo)
                    .setProcessorType(ProcessorsFactory.ProcessorType.AUDIO_MERGER).build(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isBatchRequest) refreshBatchGuide();
    }

    @Override
    protected void onProcessingReady() {
        // Re-runs the file probe from the start with a fresh MergeController.
        prepareMergeTask();
    }

    @Override
    public void resetState() {
        // Deletes the file at outputPath and its media entry.
        FileUtils.deleteFileAndMedia(getActivityContext(), outputPath, true);
    }

    @Override
    public void onProcessAborted() {
        // Cancels the ffmpeg work, deletes any partial output and returns the status to idle.
        processor.cancel();
        FileUtils.deleteFileAndMedia(getActivityContext(), outputPath, true);
        status = ProcessingStatus.IDEAL;
    }

    public void updateTotalSize(){
        totalDuration = totalSize;
    }
    public void setToolbarTitle(final String text) {
        // Any exception is printed and swallowed, e.g. when no action bar is set yet.
        try {
            getSupportActionBar().setTitle(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FIREBASE ANALYTICS - LOGS
        ScreenNavigationStats.logScreenNavigation(AudioMergeActivity.this, "AudioMergeActivity");

        // The same keys are set again in onResume so crash reports reflect the user type at that
        // moment.
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioMergerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

        setContentView(R.layout.activity_audio_merge);
        // Only a NullPointerException during toolbar setup is caught and printed.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setToolbarTitle(getResources().getString(R.string.selected_files_txt));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Must run before loadSelectedAudio: it creates adContainer and timeoutRunnable, which
        // prepareMergeTask and the ad loader use.
        createProgressRunnable();
        initPurchasePrompt();
        observeUserType2();
        // Both reporters are reset so logs and retry counts from an earlier screen do not leak
        // into this one.
        BugReporter.getInstance().resetState();
        FileExtractionReporter.getInstance().resetState();
        // Views are created inside the load callback, so nothing touches recyclerView or
        // formatSpinner before the selection arrives.
        loadSelectedAudio();
    }

    /**
     * Resets the retry counter and completion flag, then probes every file in audioList with the
     * path, uri and a 0 start value. The listener validates the results and builds the list.
     */
    private void prepareMergeTask() {
        conversionOffset = 0;
        isBatchShown = false;
        isExtracting = true;
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        // The timer is started with adWaitMillis, alongside the separate timeout that
        // startProgressTask posts.
        startLoadingTimer(true, adWaitMillis);
        mergeTask = new MergeController(getApplicationContext(), FFmpegKitUseCase.getInstance());
        List<MediaInfo> items = new ArrayList<>();
        for (MediaModel audioFile : audioList) {
            items.add(new MediaInfo(getFilePath(audioFile), audioFile.getUri(), 0L));
        }
        mergeTask.setItems(items);
        mergeTask.setListener(new MergeController.MergeListener() {
            @Override
            public void onProgress(int current, int total) {
                // Progress shows as a counter of probed files, e.g. current 2 of total 5.
                showLoadingWithStatus(getString(R.string.extracting_info),
                        getString(R.string.processing_counter, current, total));
            }

            @Override
            public void onComplete(List<MediaItem> mediaItems) {
                isExtracting = false;
                // Setting isBatchShown stops the timeout runnable from restarting the probe.
                isBatchShown = true;
                logSuccess();
                hideLoading();
                // A null result only shows a toast; the list is not built and the activity stays
                // open.
                if (mediaItems == null) {
                    AppUtils.showToast(
                            AudioMergeActivity.this,
                            getString(R.string.no_valid_data_found),
                            Toast.LENGTH_SHORT);
                    return;
                }
                List<Integer> invalidFilePos = new ArrayList<>();
                StringBuilder invalidFileNames = new StringBuilder();
                StringBuilder ffmpegAllLog = new StringBuilder();
                for (int i = 0; i < mediaItems.size(); i++) {
                    // A file with no audio streams counts as invalid; its name goes into a
                    // bulleted list and its index is recorded in ascending order.
                    if (mediaItems.get(i).getAudioStreams().size() == 0) {
                        invalidFileNames.append("\n\t\t•");
                        invalidFileNames.append("\t\t");
                        invalidFileNames.append(mediaItems.get(i).getFileName());
                        invalidFilePos.add(i);
                        // A log is added only if the combined text stays within 1,000,000
                        // characters; a larger log is skipped, but later shorter ones may still be
                        // added.
                        if (ffmpegAllLog.toString().length() + mediaItems.get(i).getFfmpegLog().length() <= 1000000) {
                            ffmpegAllLog.append(mediaItems.get(i).getFfmpegLog());
                        }
                    } else {
                        // The duration is truncated to an int.
                        mediaItems.get(i).setShortDuration((int) mediaItems.get(i).getDuration());
                        // For rotations other than 0 and 180, such as 90, width and height are
                        // swapped: 1920x1080 becomes 1080x1920.
                        if(mediaItems.get(i).getRotation() != 0 && mediaItems.get(i).getRotation() != 180) {
                            int tmpWidth = mediaItems.get(i).getWidth();
                            mediaItems.get(i).setWidth(mediaItems.get(i).getHeight());
                            mediaItems.get(i).setHeight(tmpWidth);
                        }
                    }
                }
                if (!invalidFilePos.isEmpty()) {
                    String msg;
                    // The message depends on whether every probed file was invalid or only some.
                    if(invalidFilePos.size() == mediaItems.size()){
                        msg = getString(R.string.all_selected_files_corrupted);
                    }else{
                        msg = String.format(getString(R.string.following_files_are_corrupted), invalidFileNames.toString());
                    }
                    // The error report is sent before the dialog, whether or not the user
                    // dismisses it.
                    FileExtractionReporter.getInstance().sendErrorReport(
                            AudioMergeActivity.this,
                            ProcessorsFactory.ProcessorType.AUDIO_MERGER.toString(),
                            ffmpegAllLog.toString());

                    AppUtils.showErrorDialog(
                            AudioMergeActivity.this,
                            getString(R.string.attention),
                            msg,
                            false,
                            new DialogCallback() {
                                @Override
                                public void onPositive() {
                                    // Only partial invalidity keeps the screen; when every file is
                                    // invalid the activity finishes.
                                    if(invalidFilePos.size() > 0 && invalidFilePos.size() != mediaItems.size()) {
                                        for (int i = 0; i < invalidFilePos.size(); i++) {
                                            // Indices are ascending and each removal shifts later
                                            // items left by one, so the i-th index is reduced by
                                            // i: invalid [1, 3] removes 1, then the old item 3,
                                            // now at 2.
                                            mediaItems.remove(invalidFilePos.get(i) - i);
                                            audioList.remove(invalidFilePos.get(i) - i);
                                        }
                                        // If nothing remains after removal, no list is built and
                                        // the screen stays open.
                                        if(!audioList.isEmpty()) {
                                            setupRecyclerView();
                                        }
                                    }else{
                                        finish();
                                    }
                                }

                                @Override
                                public void onNegative() {

                                }
                            }
                    );
                } else {
                    // With all files valid the list is built; an empty audioList instead gets a
                    // dialog that finishes the activity.
                    if(!audioList.isEmpty()) {
                      setupRecyclerView();
                    } else {
                        AppUtils.showErrorDialog(
                                AudioMergeActivity.this,
                                getString(R.string.attention),
                                getString(R.string.selection_less_then_two_error),
                                false,
                                new DialogCallback() {
                                    @Override
                                    public void onPositive() {
                                        finish();
                                    }

                                    @Override
                                    public void onNegative() {

                                    }
                                }
                        );
                    }

                }
            }

            @Override
            public void onCancelling() {

            }

            @Override
            public void onCanceled() {
                // Cancellation hides the overlay; the timeout runnable starts the next attempt
                // right after cancelling.
                hideLoading();
            }
        });
        startProgressTask();
    }

    private void createProgressRunnable() {
        // The ad holder is created here, before any ad load, because loadAdForFreeUser shows
        // adContainer.
        adContainer = createAdHolder();
        // restarts the extraction when it has not finished in time
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Retries only while the probe is unfinished, fewer than conversionBase retries
                // have run, and a task exists; e.g. with conversionBase 3 the task starts at most
                // 4 times.
                if (!isBatchShown && conversionOffset < conversionBase && mergeTask != null) {
                    conversionOffset++;
                    // Before each restart the reporter records the retry count, the current ffmpeg
                    // log and the ffmpeg queue state.
                    FileExtractionReporter.getInstance().setRetryCount(conversionOffset);
                    FileExtractionReporter.getInstance().appendLog(FFmpegKitUseCase.getInstance().getCurrentLogMessage());
                    FileExtractionReporter.getInstance().appendFFmpegState(FFmpegKitUseCase.getInstance().isFFmpegRunning(),
                            FFmpegKitUseCase.getInstance().getQueueSize());
                    mergeTask.cancel();
                    // Restarting also re-posts the timeout, so each attempt gets its own deadline.
                    startProgressTask();
                }
            }
        };
    }

    private void startProgressTask() {
        if (mergeTask != null) {
            // The timeout is posted before start so it also covers a start that never completes;
            // appVariant is the delay in milliseconds.
            getUiHandler().postDelayed(timeoutRunnable, appVariant);
            mergeTask.start();
        }
    }

    private ProcessingInfo buildProcessingInfo(ArrayList<Uri> input, ArrayList<String> paths, String output,
                                                 ProcessorsFactory.ProcessorType type, long totalSize) {
        // Wraps the inputs in a ProcessingInfo.
        return new ProcessingInfo(input, paths,
                output, type, totalSize);
    }


    private  void loadAdForFreeUser(){
        // The load is delayed by throttleIntervalMs; the user type is checked again when the delay
        // ends, so an upgrade in the meantime skips the ad.
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any earlier loader is destroyed first, so repeated FREE emissions keep at most
                // one live AdLoader.
                if (adLoader4 != null) adLoader4.destroy();
                if (User.Companion.getType() != User.Type.FREE) return;
                adLoader4 = new AdLoader(getActivityContext(),
                        adContainer, AudioMergeActivity.this);
                adContainer.setVisibility(View.VISIBLE);
                removeAdButton.setVisibility(View.VISIBLE);
                loadAdInternal();
            }
        }, AppConfig.throttleIntervalMs);
    }

    private void observeUserType2() {
        // Each user-type emission from the observer goes through onUserTypeChanged3.
        User.Companion.observe(this, userType -> {
            onUserTypeChanged3(userType);
        });
    }

    private void onUserTypeChanged3(User.Type userType) {
        // Only FREE triggers a load; other types leave the ad views as they are.
        if (userType == User.Type.FREE) loadAdForFreeUser();
    }

    private boolean isSubscribed(){
        return User.Companion.getType() == User.Type.SUBSCRIBED;
    }

    private boolean isAdFreeUser(){
        return User.Companion.getType() == User.Type.AD_FREE;
    }

    private void initViews() {

        // Must run before prepareMergeTask, whose completion handler calls setupRecyclerView on
        // recyclerView.
        recyclerView = findViewById(R.id.recyclerView);
        mergeButton = findViewById(R.id.merge_btn);
        toolbar = findViewById(R.id.toolBar);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMergeClick();
            }
        });
        formatSpinner = (AppCompatSpinner) findViewById(R.id.format_selector);
        // The spinner is adjusted with 200dp converted to pixels, passed as a positive and a
        // negative value.
        int drowPx = AppUtils.dpToPx(200);
        super.adjustSpinner(formatSpinner, formatSpinner, drowPx, -drowPx);
        // The inherited initialized flag is set once the views and the merge click listener exist.
        initialized = true;
    }


    /**
     * Checks the processing limit, then asks for a file name when more than one file is selected;
     * a null or single-file list ends with the fewer-than-two message.
     */
    private void handleMergeClick() {
        isBatchRequest = true;
        if (audioList != null) {
            // When the limit is reached a purchase prompt opens; the reward option appears only
            // when both remote flags are true.
            if (!AppUtils.canProcessMore(AudioMergeActivity.this,1)) {
                showPurchasePrompt(RemoteConfigManager.getInstance().getCanRewardedFeature(this) & RemoteConfigManager.getInstance().getCanRewardBatchProcess(this), true, false, getString(R.string.limit_crossed_msg, BatchProcessor.getInstance().getProcessCount()), "", "batch_merging", new RewardCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onWatchAd() {
                        FirebaseAnalytics.getInstance(AudioMergeActivity.this).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                        // The pending action runs after the rewarded ad grants its reward and adds
                        // the batch limit increase factor to the active audio job count.
                        rewardedAdManager.setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                AppConfig.initDone = true;
                                FirebaseAnalytics.getInstance(AudioMergeActivity.this).logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                AppConfig.reportAudioProgress(AppConfig.getActiveAudioJobs() + RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(AudioMergeActivity.this));
                            }
                        });
                        rewardedAdManager.loadRewardedAd(getActivityContext());
                    }
                });
                return;
            }
            // if any batch exist previously then start this one in batch
            if (hasBatchItems(AudioMergeActivity.this) && audioList.size() > 1) {
                // The name prompt gets the processor type's enum name in lower case,
                // "audio_merger".
                requestFileName(ProcessorsFactory.ProcessorType.AUDIO_MERGER.name().toLowerCase());
                return;
            }
            // Since audioList is non-null here, this branch catches every selection of two or more
            // files, so the save-as branch below is reached only when none of these apply.
            if (audioList != null && audioList.size() > 1) {
                requestFileName(ProcessorsFactory.ProcessorType.AUDIO_MERGER.name().toLowerCase());
                return;
            }
            if (audioList.size() > 1) {
                showSaveAsDialog(
                        "merged_audio",
                        "." + outputFormat,
                        ProcessorsFactory.ProcessorType.AUDIO_MERGER
                );
                return;
            }
        }
        showFailure(getString(R.string.selection_less_then_two_error));
    }

    private void loadSelectedAudio() {
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        SelectionStorage storage = new SelectionStorage();
        // Loading is asynchronous; the callback does all further setup.
        storage.setLoadCallback(new SelectionStorage.LoadCallback() {

            @Override
            public void onLoaded(ArrayList<MediaModel> list) {
                // A null list keeps any earlier audioList; the first item becomes the inherited
                // selectedFile.
                if (list != null) {
                    audioList = list;
                    if (!list.isEmpty()) {
                        selectedFile = list.get(0);
                    }
                }
                if (audioList == null) audioList = new ArrayList<>();
                // Views must exist before prepareMergeTask, whose completion sets up the list, and
                // before the spinner is configured. A null list leaves audioList empty.
                initViews();
                initBatchGuide();
                prepareMergeTask();
                setupFormatSpinner();
            }

            @Override
            public void onError(Throwable th) {
                // A load failure is sent to Crashlytics, and the dialog's positive button closes
                // the activity.
                FirebaseCrashlytics.getInstance().recordException(th);
                hideLoading();
                AppUtils.showErrorDialog(AudioMergeActivity.this, getString(R.string.attention), getString(R.string.no_file_selected_error_msg), false, new DialogCallback() {
                    @Override
                    public void onPositive() {
                        finish();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }
        });
        storage.loadSelection(AudioMergeActivity.this);
    }

    /**
     * Builds a new adapter over audioList each time it is called; after invalid files are removed
     * this rebuilds the list.
     */
    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RearrangeableAdapter adapter = new RearrangeableAdapter(AudioMergeActivity.this);
        // The adapter gets audioList; startMergeProcess later reads the order back from the
        // adapter.
        adapter.setEntries(audioList);
        adapter.setRearrangeListener(this);
        recyclerView.setAdapter(adapter);
        // The ItemTouchHelper drives drag and swipe gestures through the adapter's SwipeCallback.
        SwipeCallback callback = new SwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void setupFormatSpinner() {
        // The spinner index matches this list, so position 0 gives "mp3" and position 4 gives
        // "ac3".
        final ArrayList<String> formats = new ArrayList<>();
        formats.add("mp3");
        formats.add("wav");
        formats.add("aac");
        formats.add("ogg");
        formats.add("ac3");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AudioMergeActivity.this, R.layout.single_textview_saveoption, formats);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                outputFormat = formats.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the format falls back to the first entry, "mp3".
                outputFormat = formats.get(0);
            }
        });
    }

    private void loadAdInternal() {
        try {
            // adLoader4 must be assigned first; any exception while loading is printed and
            // ignored.
            adLoader4.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.open_faq_screen_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop the running extraction task
        if (mergeTask != null) mergeTask.cancel();
        if (adLoader4 != null) adLoader4.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_open_faq) {
            // After the FAQ opens the item still goes to super, which handles other items such as
            // home-up.
            AppUtils.showFaqPage(AudioMergeActivity.this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // FIREBASE ANALYTICS - LOGS
        ScreenNavigationStats.logScreenNavigation(getActivityContext(), "AudioMergeActivity");

        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioMergerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

        // The overlay is shown again while a probe is still running when the activity returns to
        // the foreground.
        if (isExtracting) showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
    }

    @Override
    public void onProcessingSuccess() {
        // Opens the merged file and then updates the counters and flags tied to a finished merge.
        super.openWith(outputPath);
        AppConfig.pendingCount++;
        // The "file saved" text goes through showFailure only because that method shows a short
        // toast.
        showFailure(getString(R.string.file_saved));
        markRewardPending();
        markAdPending();
        // Sets the merge-complete preference for this context.
        AppPreferences.setMergeComplete(this, true);
    }

    private Context getActivityContext() {
        return this;
    }

    /**
     * Below Android Q the model path is a folder and the title is added to it, as in the picker.
     */
    private String getFilePath(MediaModel model) {
        // Q is API level 29; on earlier versions the title is joined to the folder with a slash,
        // e.g. "/Music" and "a.mp3" give "/Music/a.mp3".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return model.getPath() + "/" + model.getTitle();
        }
        return model.getPath();
    }
}
