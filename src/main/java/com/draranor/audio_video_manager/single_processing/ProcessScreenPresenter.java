/*
 * Coordinates the screen that follows a media processing job: it builds a BatchProcess, hands it
 * to the shared BatchProcessor, starts BatchProcessingService, and then reacts to broadcasts from
 * that work by updating a ProgressScreen and reporting completion to a ProcessingScreen.
 * attachView must come first because getContext reads the view, and attachScreen creates the
 * main-looper handler that progress updates and ad display post through. A registered receiver
 * turns UPDATE_PROGRESS, PROCESS_COMPLETE, SHOW_FULL_SCREEN_AD and NEW_CONVERSION into view
 * updates, queue advancement and ad checks. currentProcess is the state most methods read; it is
 * replaced from the BatchProcessor queue or from a batch list restored through BatchListStorage.
 * Interstitial ads for free users are gated by flags, the last ad timestamp and remote config
 * thresholds, and are shown after a loading dialog and a fixed delay.
 */
package com.draranor.audio_video_manager.single_processing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.batch_processing.service.BatchProcessingService;
import com.draranor.audio_video_manager.feedback.FeedbackActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import ads.interstitial.AdEventListener;
import ads.interstitial.InterstitialManager;
import ads.interstitial.RemoteConfigManager;

import app.analytics2.ScreenTracker;
import app.notification.BatchListStorage;
import app.notification.ConfirmCallback;
import app.notification.ReadCallback;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FileUtils;

import billing.PurchaseManager;

import files.MediaModel;

import java.util.ArrayList;
import java.util.List;

import org.draranor.cross_promo.helpers.LanviTecType;

import report.BugReporter;

public class ProcessScreenPresenter implements ProgressScreen.ProgressCallback {

    /**
     * The process whose status, paths and processing info drive every result, share, open and
     * feedback action; cleanUp does not clear it, so restartProcessing can still reuse it
     * afterwards.
     */
    private BatchProcess currentProcess;
    private ProgressScreen view;

    private BatchListStorage fileHelper;
    /**
     * True between onResume and onPause; the delayed ad runnable in showLoadingAd only shows an ad
     * while this is true.
     */
    private boolean resumed = false;
    /**
     * Set by attachView and cleared by cleanUp; while it is true, startProcessingService does not
     * launch ProgressActivity, since the progress screen is already attached.
     */
    private boolean showProgressScreen = false;
    /**
     * Result of the last delete-original attempt, passed to the screen callback by
     * applyNotifyState.
     */
    private boolean originalDeleted = false;
    /**
     * Always bound to the main looper from construction, unlike handler, so the delete-original
     * callback can post UI work even before attachScreen runs.
     */
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    private BroadcastReceiver updateReceiver;
    /**
     * Time the last ad was counted, compared by isAdIntervalElapsed against the remote config
     * threshold; initialize seeds it from AppConfig.lastSyncTime rather than the current time.
     */
    private long lastAdTimestamp;

    private boolean adShowing;
    /**
     * Cleared when showLoadingAd starts and set back by the ad listener callbacks; onResume calls
     * maybeShowAd again while it stays false, so an ad that never reached a callback is retried.
     */
    private boolean adEligible = true;
    /**
     * Cleared when an interstitial is shown and set again on dismiss or skip; onResume only
     * resumes the interstitial manager while it is true.
     */
    private boolean refreshAdOnResume = true;
    /**
     * Guards registerUpdates and unregisterUpdates so the receiver is registered at most once and
     * never unregistered when it was not registered.
     */
    private boolean receiverRegistered = false;
    private ScreenTracker tracker;
    /**
     * Set by the SHOW_FULL_SCREEN_AD broadcast and by onResume once the ad interval has elapsed;
     * the delayed runnable in showLoadingAd consumes it to choose the remote-config-gated full
     * screen path.
     */
    private boolean fullScreenAdShown;
    private boolean startingService;
    /**
     * Created on the main looper only in attachScreen; maybeShowAd refuses to show an ad while it
     * is null, and scheduleUpdate and updateProgressView assume it has been created.
     */
    private Handler handler;
    // Call back to screen for state
    private ProcessingScreen screenCallback;
    /**
     * When true, maybeShowAd returns early; it is set when an ad is shown or the current process
     * is retrying, copied from the full-screen-ad preference on each progress update, and cleared
     * by several broadcasts and by handleSuccess.
     */
    private boolean adPending;
    /**
     * The "loading ad" dialog; maybeShowAd skips while it is visible, which stops a second ad
     * request from stacking a second dialog.
     */
    protected ProgressDialog progressDialog;

    private void initViewModel() {
        // Initializes the billing object obtained for the current context; observeBatchList reads
        // its batch list.
        PurchaseManager.getInstance().getBilling(getContext()).init();
    }

    //region State Restoration
    private void processNextBatch(String filePath) {
        // Restores a saved batch from filePath into BatchProcessor; the callback decides whether
        // anything is left to run.
        BatchProcessor.getInstance().restoreState(getContext(), filePath, new BatchProcessor.RestoreCallback() {
            @Override
            public void onRestored(boolean restored) {
                // The stored batch list file is deleted whichever way the restore went, so the
                // same list is not restored twice.
                fileHelper.deleteFile(getContext());
                int processCount = BatchProcessor.getInstance().getProcessCount();

                // Nothing was restored into the processor, so the screen is torn down and told to
                // close without the rate dialog.
                if (processCount == 0) {
                    cleanUp();
                    applyNotifyState(false);
                    return;
                }
                // The last process in the list becomes current; for example with three restored
                // processes, index 2 is picked.
                currentProcess = BatchProcessor.getInstance().getAllProcess().
                        get(processCount - 1);
                AppConfig.showAds = true;
                scheduleUpdate();
                // The service is started only when the restore reported success; otherwise the
                // screen only refreshes its state for the chosen process.
                if (restored) {
                    startProcessingService(getContext());
                }
            }
        });

    }

    private void restartProcessing() {
        // The screen is notified and state is cleared before the restart; currentProcess survives
        // cleanUp, which is why it can still be read below.
        applyNotifyState(true);
        cleanUp();
        if (currentProcess == null) return;
        // Only the first selected media file is passed on, and startProcessing builds a fresh
        // single-file process from it with the same processor type and processing info.
        startProcessing(
                getContext(),
                currentProcess.getProcessorType(),
                currentProcess.getSelectedMediaFiles().get(0),
                currentProcess.getProcessingInfo()
        );
    }

    private void setAdTimestamp(boolean canShow) {
        // With canShow the timestamp becomes now; otherwise it takes AppConfig.lastSyncTime, the
        // time of the last recorded ad sync.
        lastAdTimestamp = canShow ? System.currentTimeMillis() : AppConfig.lastSyncTime;
    }

    private void showLoadingAd() {
        // Marking the ad as not yet eligible lets onResume retry it if the screen is left before
        // any listener callback fires.
        adEligible = false;
        adShowing = false;
        progressDialog = AppUtils.createProgressDialog(
                getContext(),
                getContext().getResources().getString(R.string.loading_ad)
        );
        progressDialog.show();

        // The interstitial manager is resumed first so it can prepare while the loading dialog is
        // visible.
        handler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialManager.Companion
                        .getInstance()
                        .resumeAd(getContext().getApplicationContext());
            }
        });

        // Runs once after AppConfig.pollIntervalMs; whatever branch is taken, the loading dialog
        // is dismissed at the end.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The full screen branch needs both a pending full screen request and a resumed
                // screen; it is consumed here so it fires at most once per request.
                if (fullScreenAdShown && resumed) {
                    fullScreenAdShown = false;
                    // When remote config allows it, a plain showInterstitial call is made without
                    // a listener, so the flags that the listener would reset are set directly
                    // here, timestamps are recorded, and the method returns before the generic
                    // path below.
                    if (RemoteConfigManager.getInstance()
                            .getCanShowLanviTecOnlyForLongProcess(getContext())) {
                        adShowing = true;
                        adPending = true;
                        adEligible = true;
                        InterstitialManager.Companion
                                .getInstance()
                                .showInterstitial((Activity) getContext());
                        AppConfig.lastSyncTime = System.currentTimeMillis();
                        AppPreferences.setFullScreenAdShownStatus(getContext(), true);
                        setAdTimestamp(true);
                        dismissProgressDialog();
                        FirebaseAnalytics.getInstance(getContext())
                                .logEvent("FULL_SCREEN_CROSS_AD_REPEATED", new Bundle());
                        return;
                    } else {
                        // Remote config refused the full screen variant; the event is logged and
                        // control falls through to the regular interstitial path.
                        FirebaseAnalytics.getInstance(getContext())
                                .logEvent("FULL_SCREEN_AD_SHOWN", new Bundle());
                    }
                }

                // A paused screen gets no ad; adEligible stays false in that case so the next
                // onResume can try again.
                if (resumed) {
                    adShowing = true;
                    adPending = true;
                    // The listener's callbacks restore adEligible; only real interstitial or
                    // cross-interstitial shows update the check and sync timestamps, while
                    // dismiss, skip and failure restart the ad timer instead.
                    InterstitialManager.Companion
                            .getInstance()
                            .showInterstitialAd(
                                    (Activity) getContext(),
                                    new AdEventListener() {
                                        @Override
                                        public void onAdShown(AdType adType) {
                                            adEligible = true;
                                            refreshAdOnResume = false;
                                            if (adType == AdType.INTERSTITIAL_AD) {
                                                AppConfig.lastCheckTime = System.currentTimeMillis();
                                                AppConfig.lastSyncTime = System.currentTimeMillis();
                                                setAdTimestamp(true);
                                            }
                                        }

                                        @Override
                                        public void onLanviTecShown(LanviTecType lanviTecType) {
                                            adEligible = true;
                                            if (lanviTecType == LanviTecType.CROSS_INTERSTITIAL_AD) {
                                                AppConfig.lastCheckTime = System.currentTimeMillis();
                                                AppConfig.lastSyncTime = System.currentTimeMillis();
                                                setAdTimestamp(true);
                                            }
                                        }

                                        @Override
                                        public void onAdDismissed(AdType adType) {
                                            adEligible = true;
                                            refreshAdOnResume = true;
                                            if (adType == AdType.INTERSTITIAL_AD) {
                                                startAdTimer();
                                            }
                                        }

                                        @Override
                                        public void onAdSkipped(AdType adType) {
                                            adEligible = true;
                                            refreshAdOnResume = true;
                                            if (adType == AdType.INTERSTITIAL_AD) {
                                                startAdTimer();
                                            }
                                        }

                                        @Override
                                        public void onLanviTecFailed(LanviTecType lanviTecType) {
                                            adEligible = true;
                                            if (lanviTecType == LanviTecType.CROSS_INTERSTITIAL_AD) {
                                                startAdTimer();
                                            }
                                        }
                                    }
                            );
                    // Recording that a full screen ad was shown makes later UPDATE_PROGRESS
                    // broadcasts set adPending, which blocks further ads during the same process.
                    AppPreferences.setFullScreenAdShownStatus(getContext(), true);
                }
                dismissProgressDialog();
            }
        }, AppConfig.pollIntervalMs);
    }

    private boolean shouldShowAd() {
        // Subscribed and ad-free users never get a process-end ad.
        if (User.currentType.getValue() == User.Type.SUBSCRIBED ||
                User.currentType.getValue() == User.Type.AD_FREE) {
            return false;
        }
        // At most one process-end ad per flag lifetime: handleSuccess sets this preference just
        // before showing one.
        if (AppPreferences.hasAdShownOnProcessEnd(getContext()))
            return false;
        if (!RemoteConfigManager.getInstance().getCanShowInterstitialAdAfterProcessEnds(getContext()))
            return false;

        // A value of -1 means no check time has been recorded yet, so the first eligible ad is
        // allowed at once.
        if (AppConfig.lastCheckTime == -1) {
            return true;
        }

        // Otherwise the last check must be older than the remote threshold; for example with a
        // 60000 ms threshold and a check 30000 ms ago this returns false.
        return (System.currentTimeMillis() - AppConfig.lastCheckTime
                > RemoteConfigManager.getInstance().getMsThresholdForShowingInterstitialAd(getContext()));
    }

    private boolean isAdIntervalElapsed() {
        // Strictly greater than the threshold: with a 60000 ms threshold, exactly 60000 ms since
        // lastAdTimestamp still returns false.
        return (System.currentTimeMillis() - lastAdTimestamp)
                > RemoteConfigManager
                .getInstance()
                .getMsThresholdForShowingInterstitialAd(getContext());
    }

    private void scheduleUpdate() {
        // Posting defers handleProcessState to a later main-looper turn, after the caller has
        // finished replacing currentProcess.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshState();
            }
        });
    }

    private void startProcessingService(Context activity) {
        // startingService is only ever written back to false in this method, so this guard never
        // returns early as written.
        if (startingService) return;
        try {
            Intent intent = new Intent(activity, BatchProcessingService.class);
            // From Android O onwards a background start must use startForegroundService, which
            // requires the service to promote itself to the foreground.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
            startingService = false;
            // ProgressActivity is launched only when no progress view is attached, for example
            // after cleanUp has cleared showProgressScreen.
            if (!showProgressScreen) {
                //showing processing screen
                Intent intent1 = new Intent(
                        activity,
                        ProgressActivity.class
                );
                activity.startActivity(intent1);
            }
        } catch (Exception e) {
            // Failures to start the service or activity are only printed; callers get no signal.
            e.printStackTrace();
        }
    }

    private void maybeShowAd() {
        // A retrying process blocks the ad by forcing adPending before the checks below read it.
        if (isRetryable()) {
            adPending = true;
        }
        // Checks run in order: only FREE users, no ad already pending, a handler created by
        // attachScreen, and no loading dialog already on screen.
        if (User.currentType.getValue() != User.Type.FREE) return;
        if (adPending) return;
        if (handler == null) return;
        if (progressDialog != null && progressDialog.isShowing()) return;
        showLoadingAd();
    }

    private void cleanUp() {
        // Clears every piece of shared run state: the progress-screen flag, global ad flag,
        // processor queue, stored batch file, receiver registration and single-process preference;
        // clearing the preference stops onResume from registering the receiver again.
        showProgressScreen = false;
        AppConfig.showAds = false;
        BatchProcessor.getInstance().reset();
        fileHelper.deleteFile(getContext());
        unregisterUpdates();
        AppPreferences.setSingleProcess(getContext(), false);
    }

    private void applyNotifyState(boolean isShowRateDialog) {
        // A detached screen simply misses the notification; nothing is queued for it.
        if (screenCallback != null) {
            screenCallback.onStateChanged(isShowRateDialog, originalDeleted);
        }
    }

    //endregion

    //region UI Updates
    private void updateProgressView(float progress, String time, String fileSize) {
        // Posted through the main-looper handler, so attachScreen must have created the handler
        // before the first progress broadcast arrives.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getView().showProgress(progress, time, fileSize);
                // While processing has fallen back after a failed media API attempt, a warning
                // line is shown; otherwise the extra info line is cleared.
                if (isSoftwareRetry()) {
                    String towardsEncoding = getContext().getString(R.string.retrying_with_software_encoding);
                    getView().setExtraInfo(towardsEncoding, R.drawable.ic_warning_yellow_24dp);
                } else {
                    getView().setExtraInfo(null, 0);
                }
            }
        });
    }

    private void dismissProgressDialog() {
        // Safe to call repeatedly: it does nothing when the dialog was never created or is already
        // gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void advanceQueue() {
        // Decides what the screen shows next: a queued process, a batch list stored on disk, or
        // teardown.
        int count = BatchProcessor.getInstance().getProcessCount();
        // With processes queued, the last one becomes current, as in processNextBatch.
        if (count > 0) {
            currentProcess = BatchProcessor.getInstance()
                    .getAllProcess()
                    .get(count - 1);
            scheduleUpdate();
        } else if (fileHelper.exists(getContext()) &&
                BatchProcessor.getInstance().getAllProcess().isEmpty()) {
            // The processor is empty but a saved batch list exists, so it is read and restored
            // asynchronously; a read error tears the screen down.
            fileHelper.load(getContext(), new ReadCallback() {
                @Override
                public void onLoaded(String content) {
                    processNextBatch(content);
                }

                @Override
                public void onError(Throwable error) {
                    cleanUp();
                    applyNotifyState(false);
                }
            });
        } else {
            // Nothing is queued and nothing is stored, so the screen is cleared and told to close
            // without the rate dialog.
            cleanUp();
            applyNotifyState(false);
        }
    }

    private BroadcastReceiver getReceiver() {
        // The receiver is created lazily and then reused, so register and unregister always
        // receive the same instance.
        if (updateReceiver == null) {
            createReceiver();
        }
        return updateReceiver;
    }

    private Context getContext() {
        // Requires attachView to have run; every helper that needs a context goes through here.
        return view.getContext();
    }
    //endregion

    //region Getters/Helpers
    private String getExecutedCommand() {
        if (currentProcess == null) return null;
        // Returns null when no process exists; otherwise the string extra from the processing
        // info, sent with feedback as the executed command.
        return currentProcess.getProcessingInfo().getStringExtra();
    }

    private String getOutputDirectory() {
        String outputDir = null;
        // Without tree access, or when the tree path is null, the result is null.
        if (FileUtils.hasTreeAccess(getContext())) {
            String treePath = FileUtils.getTreeUriPath(getContext());
            String outputPath = getOutputPath();
            // Everything before "/VideoConverter" is dropped and the rest is appended to the tree
            // path; for example ".../Movies/VideoConverter/out.mp4" becomes treePath +
            // "/VideoConverter/out.mp4". A path without that segment is appended whole.
            int startIndex = outputPath.indexOf("/VideoConverter");
            if (startIndex != -1) {
                outputPath = outputPath.substring(startIndex);
            }
            if (treePath != null) {
                outputDir = treePath + outputPath;
            }
        }
        return outputDir;
    }

    private String getFileInfo() {
        if (currentProcess == null) return null;
        return currentProcess.getProcessingInfo().getFileInfoMsg();
    }

    private long getDuration() {
        // Returns the input file size from the processing info; handleSuccess formats it as the
        // input size.
        return currentProcess.getProcessingInfo().getInputFileSize();
    }

    private String getResolution(ProcessingInfo processingInfo) {
        try {
            // At 0 or 180 degrees the stored width and height are used as is; any other angle
            // swaps them, so 1920 by 1080 rotated 90 degrees gives "1080x1920".
            if ((processingInfo.getOriginalRotationAngle() == 0) ||
                    (processingInfo.getOriginalRotationAngle() == 180)) {
                return processingInfo.getOriginalWidth() + "x" +
                        processingInfo.getOriginalHeight();
            } else {
                return processingInfo.getOriginalHeight() + "x" +
                        processingInfo.getOriginalWidth();
            }
        } catch (Exception e) {

        }
        // Any exception from the processing info yields an empty string, which computeScaledSize
        // then fails to parse and also turns into "".
        return "";

    }

    private Long getFileSizeLimit() {
        // Remote config value compared against a fixed number in updateResultView to decide
        // whether the report button appears.
        return RemoteConfigManager.getInstance().getSavedLongConfig(getContext());
    }

    private String getOutputPath() {
        // The output media model's path and title are concatenated with no separator added between
        // them; without a model or its path, the plain output file path is used.
        if (currentProcess.getProcessingInfo().getOutputMediaModel() != null
                && currentProcess.getProcessingInfo().getOutputMediaModel().getPath() != null) {
            return currentProcess.getProcessingInfo().getOutputMediaModel().getPath() + currentProcess.getProcessingInfo().getOutputMediaModel().getTitle();
        }
        return currentProcess.getProcessingInfo().getOutputFilePath();
    }

    private String getScaledResolution(ProcessingInfo processingInfo) {
        // An explicit output resolution wins; only when it is absent is the size derived from the
        // scale setting and the rotated original resolution.
        if (processingInfo.getORes() == null) {
            return computeScaledSize(processingInfo.getVideoScale(), getResolution(processingInfo));
        }
        return processingInfo.getORes().getWidth() + "x" + processingInfo.getORes().getHeight();
    }

    private String computeScaledSize(String targetP, String original) {
        String scaledSize;
        try {
            // original is "WIDTHxHEIGHT" as produced by getResolution; a malformed string or a
            // non-numeric targetP lands in the catch and returns "".
            int originalHeight = Integer.valueOf(original.split("x")[1]);
            int originalWidth = Integer.valueOf(original.split("x")[0]);

            // The shorter side is scaled to targetP and the longer side keeps the aspect ratio;
            // divisor is a float so the ratio is not truncated.
            float divisor = Math.min(originalWidth, originalHeight);
            int newHeight = Integer.parseInt(targetP);
            // dimensions are rounded down to even values
            int newWidth = (int) (originalWidth / divisor * newHeight);
            // Clearing the lowest bit rounds down to even; for example 1280x720 at "480" gives
            // divisor 720, width 1280/720*480 = 853.33, cast to 853, then 852, and height 480,
            // giving "852x480".
            newWidth = newWidth & ~1;
            newHeight = (int) (originalHeight / divisor * newHeight);
            newHeight = newHeight & ~1;

            scaledSize = newWidth + "x" + newHeight;
        } catch (Exception e) {
            e.printStackTrace();
            scaledSize = "";
        }
        return scaledSize;
    }

    private ProcessingInfo getProcessingInfo() {
        // Assumes currentProcess is non-null, like the other accessors below that read it without
        // a check.
        return currentProcess.getProcessingInfo();
    }

    private ProcessorsFactory.ProcessorType getProcessorType() {
        return currentProcess.getProcessingInfo().getProcessorType();
    }

    private ProgressScreen getView() {
        return view;
    }

    //endregion

    //region Watchers
    private void createReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are ignored; DATASET_CHANGE is registered but
                // reaches the default branch and does nothing.
                if (intent == null || intent.getAction() == null) return;
                switch (intent.getAction()) {
                    case "UPDATE_PROGRESS": {
                        float progress = intent.getFloatExtra("progress", 0f);
                        String time = intent.getStringExtra("current_processing_time");
                        String fileSize = intent.getStringExtra("output_file_size");
                        updateProgressView(progress, time, fileSize);
                        // After each progress update adPending mirrors the stored full-screen-ad
                        // flag, so once an ad has been shown during this process, further ads stay
                        // blocked until another action clears it.
                        adPending = AppPreferences.isFullScreenAdShownStatus(getContext());
                        if (RemoteConfigManager
                                .getInstance()
                                .getCanShowInterstitialAdAfterProcessStarts(getContext())) {
                            maybeShowAd();
                        }
                        break;
                    }
                    case "SHOW_FULL_SCREEN_AD":
                        // An explicit full screen request clears the block and marks the full
                        // screen path for showLoadingAd's delayed runnable.
                        adPending = false;
                        fullScreenAdShown = true;
                        maybeShowAd();
                        break;
                    case "PROCESS_COMPLETE":
                        adPending = false;
                        // Read before advanceQueue, because advanceQueue can call cleanUp, which
                        // resets the processor and would make the count zero.
                        boolean queued = BatchProcessor.getInstance().getProcessCount() > 0;
                        advanceQueue();
                        // The result is only handled when nothing else was queued; with queued
                        // work, advanceQueue has already moved to the next process.
                        if (!queued) {
                            handleProcessState();
                        }
                        break;
                    case "NEW_CONVERSION":
                        AppConfig.showAds = true;
                        adPending = false;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // Observing batch list changes
    private void observeBatchList() {
        // The cast requires the view's context to be a LifecycleOwner, and the observer is tied to
        // that lifecycle.
        PurchaseManager.getInstance()
                .getBilling(getContext())
                .getBatchList()
                .observe((LifecycleOwner) getContext(), batchList -> {
                    onBatchListChanged(batchList);
                });
    }

    private boolean isSoftwareRetry() {
        try {
            // A null process or processing info is caught and read as false.
            return currentProcess.getProcessingInfo().isTriedAndFailedMediaApi();
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isRetryable() {
        try {
            // Same null handling as isSoftwareRetry; maybeShowAd uses the result to block ads
            // during a retry.
            return currentProcess.getProcessingInfo().isRetrying();
        } catch (Exception e) {
            return false;
        }
    }

    private void onBatchListChanged(List batchList) {
        tracker.trackBatchList(batchList);
    }
    //endregion

    //region Process State Handling
    private void showError(String error) {
        // Passes no output directory, deleted state 0 and no stats, so only the error parts of the
        // result view are used.
        updateResultView(false, null, error, 0, false);
    }

    private void handleProcessState() {
        if (currentProcess == null) return;
        // Only final states act: success shows the result and may offer an ad, failure and
        // retryable show the error; any other status leaves the screen unchanged. The screen is
        // told it is done before the result is shown.
        switch (currentProcess.getStatusCode()) {
            case SUCCESSFUL:
                notifyScreenDone();
                handleSuccess();
                break;
            case FAILED:
            case RETRYABLE:
                notifyScreenDone();
                showError(currentProcess.getStatusDetails());
                break;
            default:
                break;
        }
    }

    private void updateResultView(
            boolean isSuccess, String outputDirectory, String errorMsg, int deletedState, boolean showStats
    ) {
        getView().showResult(isSuccess, outputDirectory, errorMsg, deletedState, showStats);
        // Failure path: the message is shown in a dialog, and the retry and report buttons are
        // decided from which message string it is.
        if (!isSuccess) {
            getView().showDialogMessage(errorMsg);
            // The report button appears only when the remote limit is not above 2000253 and the
            // message matches processing_failed case-insensitively; for example a limit of 3000000
            // hides it.
            boolean isFileSizeLimitOk = 2000253L < getFileSizeLimit();
            boolean showReport = !isFileSizeLimitOk && (errorMsg != null
                    && errorMsg.equalsIgnoreCase(getContext().getString(R.string.processing_failed)));
            boolean retryEnabled = false;
            // Only an interrupted run is retryable, and its partial output file is removed so the
            // retry does not find a half-written file.
            if (errorMsg != null && errorMsg.equalsIgnoreCase(getContext().getString(R.string.processing_failed_due_to_interrupt))) {
                retryEnabled = true;
                //delete partial file if it is already created
                AppUtils.deleteFile(currentProcess.getProcessingInfo().getOutputFilePath());
            }

            getView().setRetryVisible(retryEnabled);
            getView().setReportIssueVisible(showReport);
        }
    }

    private void handleSuccess() {
        // Only the video converter gets the compression summary; an output size of -1 means
        // unknown and is replaced by the output media model's size when one exists.
        if (getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER) {
            long outputFileSize = getProcessingInfo().getOutputFileSize();
            if (outputFileSize == -1 && getProcessingInfo().getOutputMediaModel() != null) {
                outputFileSize = getProcessingInfo().getOutputMediaModel().getSize();
            }
            String inputSize = AppUtils.formatFileSize(getDuration());
            String outputSize = AppUtils.formatFileSize(outputFileSize);
            String inputRes = getResolution(getProcessingInfo());
            String outputRes = getScaledResolution(getProcessingInfo());
            getView().showCompressionResult(inputSize, outputSize, inputRes, outputRes);
        }

        // Output in the temp directory is not shown as a path; note that this path fills the
        // errorMsg slot of updateResultView on success.
        String outputPath = isInTempFolder() ? null : getOutputPath();
        // Stats are shown for video conversion, audio conversion and video-to-audio; deletedState
        // comes from the process, which onDeleteOriginalRequested sets to 1 or -1.
        updateResultView(
                true,
                getOutputDirectory(),
                outputPath,
                currentProcess.getOriginalDeleted(),
                getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_CONVERTER ||
                        getProcessorType() == ProcessorsFactory.ProcessorType.AUDIO_CONVERTER ||
                        getProcessorType() == ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO
        );

        // The process-end preference is set before maybeShowAd, so shouldShowAd stays false for
        // later successes while that preference remains set; adPending is cleared so the ad is not
        // blocked by an earlier one.
        if (shouldShowAd()) {
            adPending = false;
            AppPreferences.setHasAdShownOnProcessEnd(getContext(), true);
            maybeShowAd();
        }
    }
    //endregion

    //region Lifecycle/Callbacks

    public void attachScreen(ProcessingScreen screen) {
        // The handler is created before handleProcessState, so an ad requested through
        // handleSuccess here passes maybeShowAd's handler check.
        screenCallback = screen;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handleProcessState();
    }

    public void registerUpdates() {
        // Registering twice would throw or duplicate delivery, so the flag makes repeat calls
        // no-ops; RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions.
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_CONVERSION");
        filter.addAction("DATASET_CHANGE");
        filter.addAction("UPDATE_PROGRESS");
        filter.addAction("PROCESS_COMPLETE");
        filter.addAction("SHOW_FULL_SCREEN_AD");
        ContextCompat.registerReceiver(getContext(), getReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }

    boolean isInTempFolder() {
        // True when the output path contains AppConfig.tempDir anywhere; handleSuccess then hides
        // the output path.
        return getOutputPath() != null &&
                getOutputPath().contains(AppConfig.tempDir);
    }

    public void attachView(ProgressScreen view) {
        // Must run before any other method, since getContext and cleanUp depend on the view and
        // fileHelper set here.
        this.view = view;
        this.showProgressScreen = true;
        this.fileHelper = new BatchListStorage();
    }

    /**
     * Synchronized so overlapping refreshes do not run handleProcessState at the same time.
     */
    public synchronized void refreshState() {
        handleProcessState();
    }

    public void startAdTimer() {
        // Records now as the last ad time and broadcasts START_TIMER_FOR_AD for whatever listens
        // for it.
        setAdTimestamp(true);
        getContext().sendBroadcast(new Intent("START_TIMER_FOR_AD"));
    }

    public void startBatch(Context context,
                           ProcessorsFactory.ProcessorType processorType,
                           List<MediaModel> mediaModels,
                           ProcessingInfo processingInfo) {
        try {
            // Order matters: the full-screen-ad flag and single-process flag are reset before the
            // new process exists, and the processor is reset right before the new process is
            // added, so it holds only this batch when the service starts.
            AppPreferences.setFullScreenAdShownStatus(context, false);
            AppPreferences.setSingleProcess(context, true);
            AppConfig.showAds = true;
            BatchProcess.BatchProcessBuilder builder = new BatchProcess.BatchProcessBuilder();
            // Every given media file goes into one BatchProcess; an empty list builds a process
            // with no files.
            for (MediaModel media : mediaModels) builder.addMediaFile(media);
            currentProcess = builder.setProcessingInfo(processingInfo)
                    .setProcessorType(processorType)
                    .build(
                            context
                    );
            refreshState();
            BatchProcessor.getInstance().reset();
            BatchProcessor.getInstance().addProcess(currentProcess);
            startProcessingService(context);
        } catch (Exception e) {
            // Any failure, including from the builder, is only printed and the service is not
            // started.
            e.printStackTrace();
        }
    }

    public void startProcessing(Context context,
                                ProcessorsFactory.ProcessorType processorType,
                                MediaModel mediaModel,
                                ProcessingInfo processingInfo) {
        try {
            // Single-file version of startBatch with the same ordering of preference writes,
            // processor reset, add and service start.
            AppPreferences.setFullScreenAdShownStatus(context, false);
            AppPreferences.setSingleProcess(context, true);
            AppConfig.showAds = true;
            currentProcess = new BatchProcess.BatchProcessBuilder()
                    .addMediaFile(mediaModel)
                    .setProcessingInfo(processingInfo)
                    .setProcessorType(processorType)
                    .build(context);
            refreshState();
            BatchProcessor.getInstance().reset();
            BatchProcessor.getInstance().addProcess(currentProcess);
            startProcessingService(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void detachScreen(ProcessingScreen screen) {
        // The argument is ignored; whichever screen was attached is dropped.
        screenCallback = null;
    }

    public void unregisterUpdates() {
        if (!receiverRegistered) return;
        // Uses the same lazily created receiver instance that registerUpdates registered.
        getContext().unregisterReceiver(getReceiver());
        receiverRegistered = false;
    }

    @Override
    public void onNegativeAction() {
        boolean isAudio = AppUtils.isAudioProcessor(currentProcess.getProcessorType());
        // The MIME type comes from whether the processor type is an audio processor.
        String mimeType = isAudio ? "audio/*" : "video/*";
        // A content URI from the output media model is preferred; a plain path under
        // /storage/emulated/ is opened directly; anything else only shows an explanatory message.
        if (currentProcess != null && getProcessingInfo().getOutputMediaModel() != null) {
            AppUtils.openWithViewer(
                    getContext(),
                    Uri.parse(getProcessingInfo()
                            .getOutputMediaModel().getUri()),
                    mimeType);
        } else if (currentProcess != null && getProcessingInfo().getOutputFilePath()
                .contains("/storage/emulated/")) {
            AppUtils.openMediaFile(getContext(), getProcessingInfo().getOutputFilePath(), isAudio);
        } else {
            AppUtils.showMessage(getContext(),
                    getContext().getString(R.string.attention),
                    getContext().getString(R.string.play_error_msg_after_processing),
                    null
            );
        }
    }

    @Override
    public void onFaqRequested() {
        // Requires the view's context to be an AppCompatActivity.
        AppUtils.showFaqPage((AppCompatActivity) getView().getContext());

    }

    @Override
    public void onRemoveAdRequested() {
        AppUtils.showPurchase(
                (AppCompatActivity) getContext(),
                "remove_ad",
                2
        );
    }

    @Override
    public void onSuccessConfirmed() {
        // Confirmation tears the run down and notifies the screen with the rate dialog flag set.
        cleanUp();
        applyNotifyState(true);
    }

    @Override
    public void onIssueReportRequested() {
        // The view is marked as sent before sending; any failure to look up the process or send is
        // swallowed.
        getView().markReportSent();
        try {
            // Uses the processor's current process index rather than currentProcess, so the report
            // id comes from the shared queue.
            String id = BatchProcessor.getInstance().getProcess(BatchProcessor.getInstance().getCurrentProcessIndex()).getProcessId();
            BugReporter.getInstance().sendReport(getContext(), id);
        } catch (Exception e) {

        }
    }

    @Override
    public void onFeedbackRequested() {
        String fileInfo = getFileInfo();
        String executedCommand = getExecutedCommand();
        // The file info and executed command may be null when there is no current process.
        Intent intent = new Intent((AppCompatActivity) getContext(), FeedbackActivity.class);
        intent.putExtra("file_info_msg_for_feedback", fileInfo);
        intent.putExtra("executed_command_for_feedback", executedCommand);
        try {
            // The output URI extra is added only when the process has an output media model;
            // otherwise the exception is swallowed and the feedback screen opens without it.
            intent.putExtra("output_file_path_for_feedback", currentProcess.getProcessingInfo().getOutputMediaModel().getUri());
        } catch (Exception e) {

        }

        getContext().startActivity(intent);
    }

    @Override
    public void onCancelProcessing() {
        // The cancel broadcast goes out before local teardown; the receiver is unregistered by
        // cleanUp, so no later progress broadcast reaches this presenter.
        Intent cancelConversionIntent = new Intent("CANCEL_CONVERSION");
        getContext().sendBroadcast(cancelConversionIntent);

        cleanUp();
        applyNotifyState(false);
    }

    @Override
    public void goBack() {
    }

    @Override
    public void onCloseRequested() {
        try {
            // Any pending report for the current processor index is discarded before the screen is
            // torn down; lookup failures are ignored.
            String id = BatchProcessor.getInstance().getProcess(BatchProcessor.getInstance().getCurrentProcessIndex()).getProcessId();
            BugReporter.getInstance().discardReport(id);
        } catch (Exception e) {

        }
        cleanUp();
        applyNotifyState(false);
    }

    @Override
    public void onShareRequested() {

        boolean isAudio = AppUtils.isAudioProcessor(currentProcess.getProcessorType());
        String mimeType = isAudio ? "audio/*" : "video/*";
        // Same three-way choice as onNegativeAction: share the media model URI, share a
        // /storage/emulated/ path, or explain that sharing is not possible.
        if (currentProcess != null && getProcessingInfo().getOutputMediaModel() != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.parse(getProcessingInfo().getOutputMediaModel().getUri()));
            AppUtils.shareFiles(
                    getContext(),
                    uris,
                    mimeType);
        } else if (currentProcess != null && getProcessingInfo().getOutputFilePath()
                .contains("/storage/emulated/")) {
            AppUtils.shareFileAndSend(getContext(), getProcessingInfo().getOutputFilePath(), isAudio);
        } else {
            AppUtils.showMessage(getContext(),
                    getContext().getString(R.string.attention),
                    getContext().getString(R.string.share_error_msg_after_processing),
                    null
            );
        }
    }

    @Override
    public void onRetryRequested() {
        restartProcessing();
    }

    @Override
    public void onDeleteOriginalRequested() {
        // Nothing changes until the user confirms in the dialog.
        AppUtils.showConfirmDialog(
                getContext(),
                null,
                getContext().getString(R.string.delete_file),
                getContext().getString(R.string.delete_original_file_msg),
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The process is marked as deleting while the view shows progress; the
                        // flag is cleared as soon as the result arrives.
                        currentProcess.setDeletingOriginal(true);
                        getView().showDeleteInProgress();
                        AppUtils.deleteOriginal(
                                currentProcess.getProcessingInfo().getInputFileUri(),
                                (Activity) getContext(),
                                new FileUtils.StatusCallback() {
                                    @Override
                                    public void onResult(boolean result, Throwable error) {
                                        // Failure stores -1 as the deleted state, logs the error
                                        // if one was given, and shows an error dialog and a failed
                                        // result on the main looper.
                                        originalDeleted = result;
                                        currentProcess.setDeletingOriginal(false);
                                        if (!result) {
                                            currentProcess.setOriginalDeleted(-1);
                                            Bundle params = new Bundle();
                                            if (error != null) {
                                                params.putSerializable("FAILED", error);
                                            }
                                            FirebaseAnalytics.getInstance(getContext())
                                                    .logEvent(
                                                            "ORIGINAL_FILE_DELETE_FAIL",
                                                            params
                                                    );
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Both dialogs and view updates are skipped when a
                                                    // dialog cannot currently be shown, for example when
                                                    // the screen is gone.
                                                    if (!AppUtils.canShowDialog(getContext(), null))
                                                        return;
                                                    AppUtils.showErrorDialog(
                                                            getContext(),
                                                            getContext().getString(R.string.attention),
                                                            getContext().getString(R.string.delete_fail_permission_error_msg),
                                                            false,
                                                            null
                                                    );

                                                    getView().showDeleteResult(false);
                                                }

                                            });
                                        } else {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On success the deleted state is set to 1 inside
                                                    // the posted runnable, so it is recorded even when
                                                    // the view update below is skipped.
                                                    currentProcess.setOriginalDeleted(1);
                                                    if (!AppUtils.canShowDialog(getContext(), null))
                                                        return;
                                                    getView().showDeleteResult(true);
                                                }
                                            });
                                        }
                                    }
                                }
                        );

                    }
                }
        );
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 911 counts. KEY_AD_TYPE must be a
        // LanviTecType constant name, since valueOf throws on an unknown or null name.
        if (requestCode == 911 && resultCode == Activity.RESULT_OK) {
            LanviTecType type = null;
            if (data != null && data.getBundleExtra("KEY_EXTRA_DATA") != null) {
                type = LanviTecType.valueOf(
                        data.getBundleExtra("KEY_EXTRA_DATA")
                                .getString("KEY_AD_TYPE")
                );
            }
            // Any other ad type, or a missing extra, leaves the ad timer untouched.
            if (type == LanviTecType.CROSS_INTERSTITIAL_AD) {
                setAdTimestamp(true);
                startAdTimer();
            }
        }
    }

    public void stopPendingUpdates() {
        if (handler != null) {
            // Clears every pending runnable on the handler, including the delayed ad display, and
            // closes the loading dialog; with no handler nothing is posted, so nothing is done.
            handler.removeCallbacksAndMessages(null);
            dismissProgressDialog();
        }
    }

    private void notifyScreenDone() {
        if (screenCallback != null) screenCallback.onDone();
    }

    public void initialize() {
        // Requires a FragmentActivity context; the tracker is used by onResume, onBatchListChanged
        // and the deep link save and restore methods, so this must run before them.
        tracker = new ScreenTracker((FragmentActivity) getContext());
        observeBatchList();
        initViewModel();
        // Seeds lastAdTimestamp from the last sync time, so the interval check in onResume counts
        // from the last recorded ad.
        setAdTimestamp(false);
    }

    public void onDestroy() {
        // Drops the interstitial manager's listener so it no longer calls back into this screen.
        InterstitialManager.Companion
                .getInstance()
                .clearListener();
    }

    public void onResumeProcessing() {
        handleProcessState();
    }

    public void onPause() {
        // Cleared first so a delayed ad runnable that fires after this point shows nothing.
        resumed = false;

        if (AppUtils.canShowAds(getContext())) {
            InterstitialManager.Companion
                    .getInstance()
                    .pauseAd();
            AdController.Companion
                    .getInstance()
                    .pauseAd();
        }

        // The view keeps this presenter as its callback while paused, and updates stop until
        // onResume registers again.
        getView().setCallback(this);
        unregisterUpdates();
    }

    void restoreDeepLinkState(Bundle savedInstanceState) {
        // Restores the flag written by saveState under the same key.
        tracker.setDeepLinkHandled(savedInstanceState.getBoolean("deep_link_handled"));
    }

    public void onResume() {
        // Set before the ad checks below, since the delayed ad runnable requires it.
        resumed = true;
        getView().setListener(this);

        if (AppUtils.canShowAds(getContext())) {
            AdController.Companion
                    .getInstance()
                    .resumeAd(getContext().getApplicationContext());
        }

        if (AppUtils.canShowAds(getContext())) {
            if (refreshAdOnResume) {
                InterstitialManager.Companion
                        .getInstance()
                        .resumeAd(getContext().getApplicationContext());
            }
        }

        tracker.trackScreenEvent("involuntary_open_process_screen");
        // Only a run started through startProcessing or startBatch, and not yet cleaned up,
        // re-registers the receiver and re-reads the queue.
        if (AppPreferences.isSingleProcess(getContext())) {
            registerUpdates();
            advanceQueue();
        }
        // An ad started before the last pause that never reached a listener callback is requested
        // again.
        if (!adEligible) {
            maybeShowAd();
        }
        // Once the interval has passed, the full screen path is forced; if the previous call
        // already opened the loading dialog, maybeShowAd returns without a second one.
        if (isAdIntervalElapsed()) {
            adPending = false;
            fullScreenAdShown = true;
            maybeShowAd();
        }
    }
    //endregion

    void saveState(Bundle outState) {
        // Saved so restoreDeepLinkState can put the same flag back on the tracker.
        outState.putBoolean("deep_link_handled", tracker.isDeepLinkHandled());
    }

    /**
     * Implemented by the hosting screen: onDone fires when a process reaches a final state, and
     * onStateChanged when the run ends, with whether to show the rate prompt and whether the
     * original file was deleted.
     */
    public interface ProcessingScreen {
        void onDone();

        void onStateChanged(boolean isShowRateUs, boolean isOriginalFileDelete);
    }

}
