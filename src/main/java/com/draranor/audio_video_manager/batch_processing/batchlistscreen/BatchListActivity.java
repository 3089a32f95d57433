/*
 * Runs the screen that lists queued media-processing jobs held by the BatchProcessor singleton,
 * starts BatchProcessingService to work through them, and follows the service through broadcasts.
 * onStart creates and registers a receiver for progress, new-item, dataset, completion and ad
 * broadcasts, and onStop unregisters it. onResume takes the list from the processor or, if that
 * list is empty, restores a saved batch from BatchListStorage and then shows either the running
 * counter or the final result. Starting a batch, or leaving after it ends, can be held behind a
 * full-screen ad: the work is stored in pendingAction, and an ad callback or onActivityResult
 * posts it once. Static fields in AppConfig and flags in AppPreferences carry ad timing, the
 * pending-start state and counters between this screen and other code.
 */
package com.draranor.audio_video_manager.batch_processing.batchlistscreen;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdLoader;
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
import billing.PurchaseManager;
import app.converter.command.VideoCommandGenerator;
import app.analytics2.ScreenTracker;
import app.notification.BatchListStorage;
import app.notification.ConfirmCallback;
import app.notification.ReadCallback;
import app.ui.PermissionHelper;
import callbacks.MediaPickerCallbacks;
import progress.ProgressConfig;
import rating.RatingHelper;
import report.BugReporter;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Acts as the click listener for every button, as the adapter's row-action listener, as the
 * completion listener that restarts processing, and as the media-picker callback that receives
 * permission results and bottom-ad containers.
 */
public class BatchListActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        ProcessListAdapter.ProcessActionListener,
        VideoCommandGenerator.CompletionListener,
        MediaPickerCallbacks {
    /**
     * Loading dialog shown while an interstitial is fetched. bindViews creates it with a "loading
     * ad" message, and beginBatchProcessing replaces it with a default dialog.
     */
    protected ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private TextView progressPercentageText;
    private TextView counterText;
    private TextView fileNameText;
    private TextView fileProgressCounterText;
    /**
     * True only between onResume and onPause. The delayed ad step checks it, so no ad or dialog is
     * shown on a screen the user has left.
     */
    private boolean resumed = false;
    private Button cancelProcessButton;
    private Button removeAdButton;
    private Button clearAllButton;
    private Button startProcessButton;
    private Button okButton, cancelButton;
    private LinearLayout adBannerContainer;
    private BroadcastReceiver receiver;
    private View emptyMsgView;
    private View batchProcessControlView;
    private RecyclerView batchListView;
    private ProcessListAdapter batchAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Cleared when a batch starts and set false again by updateBackPolicy while the processor is
     * running or complete. Nothing in this class sets it back to true, so after a start, back goes
     * through the OK or cancel path.
     */
    private boolean canGoBack = true; // set initially to true
    private Button closeBatchButton;
    private Handler uiHandler;
    private TextView reportText;
    private ImageButton bugReportButton;
    /**
     * Passed to OptionSelectorActivity as an extra. It is false from onCreate and becomes true
     * only in beginBatchProcessing.
     */
    private boolean canShowPurchaseOrAd;
    private Toolbar toolbar;
    /**
     * Kept up to date by the list's scroll listener, so that a running fling can be stopped before
     * the screen leaves, pauses or resets the list.
     */
    private boolean scrolling = false;
    /**
     * Cleared by a guided start in handleIntentExtras, so the simulated start click skips the ad
     * gate in onClick.
     */
    private boolean interstitialEnabled = true;
    private ScreenTracker deepLinkHandler;
    /**
     * Guard for maybeShowFullScreenAd: once set, no further ad is tried until a caller resets it.
     * It is saved and restored with the instance state.
     */
    private boolean fullScreenAdShown;
    /**
     * Time in ms of the last ad, or the seed taken from AppConfig.lastSyncTime in onCreate.
     * isAdTimeExpired compares the current time against it.
     */
    private long lastAdTime;
    /**
     * Set when the ad timer fires, either by SHOW_FULL_SCREEN_AD or by onResume finding the
     * threshold passed. It selects the repeated-ad branch in maybeShowFullScreenAd.
     */
    private boolean adTimerExpired;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * False from the moment an ad show is requested until an ad callback reports back, so onResume
     * retries an ad that could not be shown while the screen was paused.
     */
    private boolean adShown = true;
    /**
     * False while an interstitial is on screen, so onResume does not start loading a new ad on top
     * of it.
     */
    private boolean canLoadAd = true;
    private boolean receiverRegistered = false;
    /**
     * Work deferred until a full-screen ad closes, is skipped or fails. Whoever posts it sets it
     * to null straight away, so it runs at most once per assignment.
     */
    private volatile Runnable pendingAction;
    private AdLoader bannerAdLoader;
    private AdLoader nativeAdLoader;
    private PermissionHelper permissionHelper;
    /**
     * Stops this instance from starting the service twice. It stays false if the start throws, so
     * a later call tries again.
     */
    private boolean serviceStarted;
    /**
     * Stores the batch in a file so it can be restored after the process is recreated. The file is
     * deleted whenever processing is marked inactive or the screen returns to the option selector.
     */
    private BatchListStorage processCleaner;
    private TextView failProcessCounterText;
    private ConstraintLayout issueReportPanel;
    private CardView closeIssueReportCard, sendIssueReportCard;
    /**
     * Read from the launching intent on every resume and cleared when leaving through an ad.
     */
    private boolean startFromNotification = true;

    /**
     * Reads the full list from the processor and passes it through setBatchItems, which also
     * switches the empty-state view.
     */
    private void loadBatchItems() {
        setBatchItems(BatchProcessor.getInstance().getAllProcess());
    }

    /**
     * Uses a vertical linear layout with fixed size and default item animations. The adapter
     * starts with no processes, and setBatchItems fills it later with the processor's list.
     */
    private void setupRecyclerView() {

        batchListView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        batchListView.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator =
                new DefaultItemAnimator();
        batchListView.setItemAnimator(itemAnimator);

        // The activity is passed both as the context and as the ProcessActionListener that
        // receives row actions such as cancel, delete, share and open.
        batchAdapter = new ProcessListAdapter(this, this);
        batchAdapter.setProcesses(null);

        batchListView.setAdapter(batchAdapter);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Asks the banner loader to load its banner. Any exception is printed and swallowed, so an ad
     * failure cannot crash the screen. loadBannerAd calls it after its delay.
     */
    private void destroyBannerAd() {
        try {
            bannerAdLoader.loadBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each view is null-checked because callers can run before bindViews has looked the views up.
     */
    private void showProgressViews() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        if (progressPercentageText != null)
            progressPercentageText.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the batch outcome. The first counter is the one that decides the end-of-batch ad. The
     * second counter includes cancelled jobs, since the issue panel shows it minus the cancel
     * count.
     */
    private void showBatchResult() {

        // Clears the static flag that the start paths set while a batch runs.
        AppConfig.isProUser = false;

        if (batchAdapter != null) {
            batchAdapter.notifyDataSetChanged();
        }

        int[] result = BatchProcessor.getInstance().getCounters();

        // The same formatted result goes into the report text and, further down, into the header
        // counter, so both areas agree.
        reportText.setText(
                String.format(
                        Locale.US,
                        getString(R.string.batch_result),
                        result[0],
                        result[1]
                )
        );

        // Swaps the cancel button for OK, because nothing is left to cancel once the batch is
        // complete.
        okButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        counterText.setText(
                String.format(
                        Locale.US,
                        getString(R.string.batch_result),
                        result[0],
                        result[1]
                )
        );

        // Opens the issue-report panel only when real failures remain after cancels are taken out
        // and no report has been sent yet. For example, counters {3, 2} with one cancel show "1"
        // failed, while 2 failures with 2 cancels show no panel.
        if (result[1] > 0 &&
                result[1] > BatchProcessor.getInstance().getCancelCount() &&
                !BatchProcessor.getInstance().isBugReportSent()) {

            bugReportButton.setVisibility(View.VISIBLE);
            bugReportButton.setEnabled(true);

            bugReportButton.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                            getContext(),
                            R.color.light_red
                    )
            );

            failProcessCounterText.setText(
                    getString(
                            R.string.process_fail_msg_with_counter,
                            result[1] - BatchProcessor.getInstance().getCancelCount()
                    )
            );

            Animation animation = AnimationUtils.loadAnimation(
                    this,
                    R.anim.slide_up_slow
            );

            issueReportPanel.setVisibility(View.VISIBLE);
            issueReportPanel.startAnimation(animation);
        }

        // An end-of-batch ad is considered only when the first counter is above 1 and the ad rules
        // allow it. The preference records that an ad was tied to the end of this batch.
        if (result[0] > 1 && shouldShowInterstitial()) {
            fullScreenAdShown = false;
            AppPreferences.setHasAdShownOnProcessEnd(getContext(), true);
            maybeShowFullScreenAd();
        }
    }

    /**
     * Marks the current time as the last ad time and broadcasts START_TIMER_FOR_AD, so a listener
     * elsewhere in the app can time the next ad.
     */
    private void startAdTimer() {
        updateLastAdTime(true);
        sendBroadcast(new Intent("START_TIMER_FOR_AD"));
    }

    /**
     * Path used after the permission prompt or picker completion. It logs a "Queued" event, marks
     * a start as pending in preferences, and puts the real start into pendingAction, which an ad
     * dismissal, skip or failure callback then posts.
     */
    private void startProcessing() {

        Bundle bundle = new Bundle();
        bundle.putString("EVENT_STATE", "Queued");

        FirebaseAnalytics.getInstance(getContext())
                .logEvent("PENDING_PROCESS_EVENT", bundle);

        AppPreferences.setProcessPendingToStart(getContext(), true);

        // Runs once the interstitial has been closed or skipped
        pendingAction = new Runnable() {
            @Override
            public void run() {
                // Removes the start listener first, so a second tap during the ad flow cannot
                // start the batch again.
                startProcessButton.setOnClickListener(null);
                canGoBack = false;

                startProcessService();
                setProcessingState(true);

                AppConfig.isProUser = true;
                hideControlView();
            }
        };
        // Resets the ad guard so maybeShowFullScreenAd does not return early because of an earlier
        // ad.
        fullScreenAdShown = false;
        maybeShowFullScreenAd();
    }

    /**
     * From Android O on, a service started from the background must be started with
     * startForegroundService, so the call depends on the SDK level. Failures are only printed, and
     * serviceStarted then stays false.
     */
    private void startProcessService() {
        if (serviceStarted)
            return;

        try {
            Intent intent = new Intent(this, BatchProcessingService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startForegroundService(intent);
            else
                startService(intent);

            serviceStarted = true;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openOptionSelector() {

        Intent intent = new Intent(this, OptionSelectorActivity.class);

        // CLEAR_TOP brings back an existing option-selector instance and clears the activities
        // above it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("canShowPurchaseOrAd", canShowPurchaseOrAd);
        intent.putExtra("canShowIAPReview", true);

        startActivity(intent);

        // The processor is reset and the saved batch file deleted before finishing, so the next
        // visit does not restore a batch the user has already closed.
        BatchProcessor.getInstance().reset();

        processCleaner.deleteFile(getContext());

        finish();
    }

    /**
     * Android's unregisterReceiver throws if the receiver is not registered, so the flag guards
     * against unregistering twice.
     */
    private void unregisterUpdateReceiver() {

        if (!receiverRegistered)
            return;

        unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    /**
     * Despite its name, this marks the given row as the adapter's selected position, so the item
     * being converted is highlighted.
     */
    private void notifyItemChanged(int index) {
        if (batchAdapter != null) {
            batchAdapter.setSelectedPosition(index);
        }
    }

    /**
     * The list must not be null, because size() is called on it. An empty list shows the empty
     * message and hides the start controls, since there is nothing to run.
     */
    private void setBatchItems(List<BatchProcess> processList) {

        batchAdapter.setProcesses(processList);

        if (processList.size() == 0) {
            emptyMsgView.setVisibility(View.VISIBLE);
            hideControlView();
        } else {
            emptyMsgView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves whether a batch is active in preferences. Turning it off also deletes the saved batch
     * file, so an ended or cancelled batch is not restored later.
     */
    private void setProcessingState(boolean processing) {

        AppPreferences.setBatchProcessingActive(this, processing);

        if (!processing)
            processCleaner.deleteFile(this);
    }

    /**
     * Progress views stay visible while the processor reloads its state from the file
     * asynchronously. The callback then fills the list, shows the result or running counter, and
     * restarts the service only if unfinished processing was found.
     */
    private void startBatchForFile(String filePath) {

        showProgressViews();

        BatchProcessor.getInstance().restoreState(this, filePath,
                new BatchProcessor.RestoreCallback() {
                    @Override
                    public void onRestored(boolean processingExists) {

                        hideProgressViews();
                        loadBatchItems();
                        resumeOrClearProcessing();

                        if (processingExists)
                            startProcessService();
                    }
                }
        );
    }

    private void refreshBatchList() {
        loadBatchItems();
    }

    private void sendNotificationCounterUpdate() {
        sendBroadcast(new Intent("UPDATE_NOTIFICATION_COUNTER"));
    }

    /**
     * Only a batch that is running and not complete shows a counter. The index is zero-based, so
     * index 2 of 5 processes is shown as current 3, total 5.
     */
    private void showRunningCounter() {

        if (!BatchProcessor.getInstance().isComplete() &&
                BatchProcessor.getInstance().isRunning()) {

            updateProgressText(null,
                    BatchProcessor.getInstance().getCurrentProcessIndex() + 1,
                    BatchProcessor.getInstance().getProcessCount()
            );

            showProgressViews();
        }
    }

    /**
     * Checks run in order: paid users never get the ad, then a stored shown-status flag and the
     * remote end-of-process switch can block it. If lastCheckTime is -1 (no ad recorded), the ad
     * is allowed. Otherwise the elapsed time must exceed the remote threshold, so with a 60000 ms
     * threshold and the last ad 30 s ago the result is false.
     */
    private boolean shouldShowInterstitial() {

        boolean canShow =
                !(User.currentType.getValue() == User.Type.SUBSCRIBED ||
                        User.currentType.getValue() == User.Type.AD_FREE);

        if (!canShow)
            return false;

        if (AppPreferences.isFullScreenAdShownStatus(getContext()))
            return false;

        if (!RemoteConfigManager.getInstance()
                .getCanShowInterstitialAdAfterProcessEnds(getContext()))
            return false;

        if (AppConfig.lastCheckTime == -1)
            return true;

        long elapsed =
                System.currentTimeMillis() -
                        AppConfig.lastCheckTime;

        return elapsed >
                RemoteConfigManager.getInstance()
                        .getMsThresholdForShowingInterstitialAd(getContext());
    }

    /**
     * A null file name leaves the previous name on screen. UPDATE_PROGRESS broadcasts without a
     * name and showRunningCounter rely on this, and only the two counters change.
     */
    private void updateProgressText(String fileName,
                                    int current,
                                    int total) {

        if (fileName != null)
            fileNameText.setText(fileName);

        fileProgressCounterText.setText(
                getString(R.string.counter_format,
                        current,
                        total)
        );

        // The header joins the "running" label, two spaces and the same current/total string shown
        // by the file counter.
        counterText.setText(
                getString(R.string.running) +
                        "  " +
                        getString(R.string.counter_format,
                                current,
                                total)
        );
    }

    /**
     * For example, with a 120000 ms threshold and lastAdTime 130000 ms ago, this returns true, and
     * onResume then forces a new ad attempt.
     */
    private boolean isAdTimeExpired() {
        return System.currentTimeMillis() - lastAdTime >
                RemoteConfigManager.getInstance()
                        .getMsThresholdForShowingInterstitialAd(getContext());
    }

    /**
     * true stamps the current time. false copies AppConfig.lastSyncTime, so a new instance keeps
     * the ad timing of earlier screens.
     */
    private void updateLastAdTime(boolean now) {
        lastAdTime = now ? System.currentTimeMillis() : AppConfig.lastSyncTime;
    }

    /**
     * Nothing changes until the user confirms. Then the progress views are hidden, the active flag
     * and saved file are cleared, and CANCEL_CONVERSION is broadcast for the service to stop the
     * whole batch.
     */
    private void confirmCancelConversion() {
        AppUtils.showConfirmDialog(this,
                null,
                getString(R.string.cancel_conversion),
                getString(R.string.cancel_conversion_msg),
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        hideProgressViews();
                        setProcessingState(false);
                        AppConfig.isProUser = false;
                        Intent intent = new Intent("CANCEL_CONVERSION");
                        sendBroadcast(intent);
                    }
                });
    }

    /**
     * Cancels only the item that is converting now. The service acts on the broadcast, and the
     * rest of the queue stays as it is.
     */
    private void sendCancelCurrentProcess() {
        sendBroadcast(new Intent("CANCEL_CURRENT_PROCESS"));
    }

    /**
     * This can only clear canGoBack, never set it. Back is blocked while the processor is running
     * or reports completion.
     */
    private void updateBackPolicy() {
        if (isProcessingRunning() || isProcessingActive()) canGoBack = false;
    }

    /**
     * Returns early for non-free users, when an ad was already shown, before uiHandler exists, or
     * while the loading dialog is up, which stops overlapping attempts. Otherwise it marks adShown
     * false, shows the dialog if resumed, starts loading, and tries to show after
     * AppConfig.pollIntervalMs.
     */
    private void maybeShowFullScreenAd() {
        if (User.currentType.getValue() != User.Type.FREE) return;
        if (fullScreenAdShown || uiHandler == null)
            return;
        if (progressDialog != null && progressDialog.isShowing())
            return;
        // Cleared before anything is posted, so a pause that stops the delayed show leaves a flag
        // that onResume uses to retry.
        adShown = false;
        if (progressDialog != null && resumed) progressDialog.show();
        // Load ad
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialManager.Companion.getInstance().loadAd(getApplicationContext());
            }
        });
        // After the delay, try to show the ad
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the ad timer has fired and the remote switch allows it, the plain
                // showInterstitial call is used without a listener. The step returns after
                // stamping the ad times and closing the dialog, so no pendingAction is posted on
                // this branch.
                if (adTimerExpired && resumed) {
                    adTimerExpired = false;
                    if (RemoteConfigManager.getInstance().getCanShowLanviTecOnlyForLongProcess(getContext())) {
                        fullScreenAdShown = true;
                        adShown = true;
                        InterstitialManager.Companion.getInstance().showInterstitial(BatchListActivity.this);
                        AppConfig.lastSyncTime = System.currentTimeMillis();
                        updateLastAdTime(true);
                        dismissProgressDialog();
                        FirebaseAnalytics.getInstance(getContext()).logEvent("FULL_SCREEN_CROSS_AD_REPEATED", new Bundle());
                        return;
                    }
                    FirebaseAnalytics.getInstance(getContext()).logEvent("FULL_SCREEN_AD_SHOWN", new Bundle());
                }
                // If the screen was paused before the delay ran out, no ad is shown and adShown
                // stays false. In every case the dialog is dismissed at the end of the step.
                if (resumed) {
                    fullScreenAdShown = true;
                    InterstitialManager.Companion.getInstance().showInterstitialAd(BatchListActivity.this, new AdEventListener() {
                        @Override
                        public void onLanviTecShown(LanviTecType type) {
                            adShown = true;
                            if (type == LanviTecType.CROSS_INTERSTITIAL_AD) {
                                AppConfig.lastCheckTime = System.currentTimeMillis();
                                AppConfig.lastSyncTime = System.currentTimeMillis();
                                updateLastAdTime(true);
                            }
                        }

                        @Override
                        public void onAdShown(AdType type) {
                            canLoadAd = false;
                            adShown = true;
                            if (type == AdType.INTERSTITIAL_AD) {
                                AppConfig.lastCheckTime = System.currentTimeMillis();
                                AppConfig.lastSyncTime = System.currentTimeMillis();
                                updateLastAdTime(true);
                            }
                        }

                        @Override
                        public void onAdDismissed(AdType type) {
                            canLoadAd = true;
                            adShown = true;
                            if (type == AdType.INTERSTITIAL_AD && uiHandler != null && pendingAction != null) {
                                uiHandler.post(pendingAction);
                                pendingAction = null;
                                Bundle bundle = new Bundle();
                                bundle.putString("AD_STATUS", type.name() + " Closed");
                                bundle.putString("EVENT_STATE", "Started");
                                FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                                AppPreferences.setProcessPendingToStart(getContext(), false);
                            } else if (type == AdType.INTERSTITIAL_AD) {
                                startAdTimer();
                            }
                        }

                        @Override
                        public void onAdSkipped(AdType type) {
                            canLoadAd = true;
                            adShown = true;
                            if (type == AdType.INTERSTITIAL_AD && uiHandler != null && pendingAction != null) {
                                uiHandler.post(pendingAction);
                                pendingAction = null;
                                Bundle bundle = new Bundle();
                                bundle.putString("AD_STATUS", type.name() + " Not Shown");
                                bundle.putString("EVENT_STATE", "Started");
                                FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                                AppPreferences.setProcessPendingToStart(getContext(), false);
                            } else if (type == AdType.INTERSTITIAL_AD) {
                                startAdTimer();
                            }
                        }

                        @Override
                        public void onLanviTecFailed(LanviTecType type) {
                            adShown = true;
                            if (type == LanviTecType.CROSS_INTERSTITIAL_AD && uiHandler != null && pendingAction != null) {
                                uiHandler.post(pendingAction);
                                pendingAction = null;
                                Bundle bundle = new Bundle();
                                bundle.putString("AD_STATUS", type.name() + " Not Shown");
                                bundle.putString("EVENT_STATE", "Started");
                                FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                                AppPreferences.setProcessPendingToStart(getContext(), false);
                            } else if (type == LanviTecType.CROSS_INTERSTITIAL_AD) {
                                startAdTimer();
                            }
                        }
                    });
                }
                dismissProgressDialog();
            }
        }, AppConfig.pollIntervalMs);
    }

    /**
     * When the rating prompt is shown, fullScreenAdShown is set, so no interstitial opens on top
     * of the prompt.
     */
    private void checkStartupDialog() {

        RatingHelper helper = RatingHelper.INSTANCE;

        if (helper.canShowPrompt(this, true)) {
            fullScreenAdShown = true;
            helper.showPrompt(this, true);
        }
    }

    /**
     * A complete batch shows its result, and a running one shows its counter. In both cases the
     * start controls are hidden. If neither holds, the controls stay visible for a manual start.
     */
    private void resumeOrClearProcessing() {

        if (BatchProcessor.getInstance().isComplete()) {
            hideControlView();
            hideProgressViews();
            showBatchResult();

        } else if (BatchProcessor.getInstance().isRunning()) {
            hideControlView();
            showRunningCounter();
        }
    }

    /**
     * A guided launch carries EXTRA_IS_GUIDED. The extra is removed before acting, so a later
     * resume with the same intent does not start again.
     */
    private void handleIntentExtras() {

        Bundle extras = getIntent().getExtras();

        if (extras == null)
            return;

        if (!extras.getBoolean(ProgressConfig.EXTRA_IS_GUIDED, false))
            return;
        getIntent().removeExtra(ProgressConfig.EXTRA_IS_GUIDED);

        // When nothing is running, the ad gate is switched off and a click on start is simulated,
        // so the guided flow starts the batch directly.
        if (!BatchProcessor.getInstance().isRunning()) {
            interstitialEnabled = false;
            onClick(startProcessButton);
        }
    }

    /**
     * Resets the processor, marks processing inactive (which deletes the saved file), clears the
     * pro flag and reloads the list, which is now empty and so shows the empty view.
     */
    private void clearAllProcesses() {
        BatchProcessor.getInstance().reset();
        setProcessingState(false);
        AppConfig.isProUser = false;
        loadBatchItems();
    }

    /**
     * Runs when the user closes a finished batch. The counters are read before clearAllProcesses
     * resets the processor. The first counter is added to AppConfig.pendingCount, and the rate-us
     * counter grows by that count minus one, so 4 adds 3 and 0 adds 0.
     */
    private void beginBatchProcessing() {
        progressDialog = AppUtils.createProgressDialogDefault(getContext());
        if (progressDialog != null) progressDialog.show();
        if (scrolling) batchListView.stopScroll();
        int[] result = BatchProcessor.getInstance().getCounters();
        AppConfig.pendingCount += result[0];
        clearAllProcesses();
        int counter = AppPreferences.getRateUsCounter(BatchListActivity.this);
        AppPreferences.setRateUsCounter(BatchListActivity.this, counter + (result[0] > 0 ? result[0] - 1 : 0));
        canShowPurchaseOrAd = true;
        // When an end ad applies, the dialog is dismissed first, because maybeShowFullScreenAd
        // returns early while it is showing. Leaving for the option selector becomes the pending
        // action. Otherwise the screen leaves at once.
        if (result[0] > 1 && shouldShowInterstitial()) {
            fullScreenAdShown = false;
            startFromNotification = false;
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    openOptionSelector();
                }
            };
            AppPreferences.setHasAdShownOnProcessEnd(getContext(), true);
            dismissProgressDialog();
            maybeShowFullScreenAd();
        } else {
            openOptionSelector();
        }
    }

    private void dismissProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both listeners are removed before the work begins, so a double tap cannot run
     * beginBatchProcessing twice. onResume puts them back.
     */
    private void onOkOrCloseClicked() {

        okButton.setOnClickListener(null);
        closeBatchButton.setOnClickListener(null);
        beginBatchProcessing();
    }

    private Context getContext() {
        return this;
    }

    private void setIssueReportPanelVisible(boolean isVisible) {
        if (issueReportPanel != null) {
            issueReportPanel.setVisibility(View.GONE);
        }

        if (isVisible) {
            if (bugReportButton != null) {
                bugReportButton.setEnabled(false);
                bugReportButton.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.gray));
            }
        }
    }

    private void hideControlView() {

        if (batchProcessControlView != null) {
            batchProcessControlView.setVisibility(View.GONE);
        }
    }

    private void hideProgressViews() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        if (progressPercentageText != null)
            progressPercentageText.setVisibility(View.GONE);
    }

    /**
     * Purchasers get no banner. Any earlier loader is destroyed before a new one is made, so two
     * loaders never fill the same container. Only after AppConfig.throttleIntervalMs is the
     * container shown and the banner requested.
     */
    private void loadBannerAd() {
        if (AppUtils.isPurchased(this) || AppUtils.isAdRemoverPurchased(this))
            return;
        if (bannerAdLoader != null) bannerAdLoader.destroy();
        bannerAdLoader = new AdLoader(getContext(), adBannerContainer, this);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adBannerContainer.setVisibility(View.VISIBLE);
                removeAdButton.setVisibility(View.VISIBLE);
                destroyBannerAd();
            }
        }, AppConfig.throttleIntervalMs);
    }

    /**
     * The receiver is rebuilt on every onStart. Its cases update progress, highlight a new
     * conversion, retry the ad on request, show the final result, and reload the list.
     */
    private void createUpdateReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null)
                    return;
                String action = intent.getAction();
                switch (action) {
                    case "UPDATE_PROGRESS":
                        // Progress comes as a float and the bar takes an int, so 57.8 becomes 57,
                        // while the percentage text is formatted from the full float.
                        float progress = intent.getFloatExtra("progress", 0);
                        int current = intent.getIntExtra("current", 0);
                        int total = intent.getIntExtra("total", 0);

                        String name = intent.getStringExtra("input_file_name");
                        String path = intent.getStringExtra("input_file_path");

                        updateProgressText(name, current, total);
                        progressBar.setProgress((int) progress);
                        progressPercentageText.setText(
                                getString(R.string.progress_percentage, progress));

                        hideControlView();
                        // A progress update can also trigger a mid-batch ad when the remote switch
                        // allows it. The guards in maybeShowFullScreenAd stop a repeat on each
                        // tick.
                        if (RemoteConfigManager.getInstance().getCanShowInterstitialAdAfterProcessStarts(getContext())) {
                            maybeShowFullScreenAd();
                        }
                        break;
                    case "NEW_CONVERSION":
                        // The screen is kept on while a conversion runs and released at
                        // PROCESS_COMPLETE.
                        AppUtils.setKeepScreenOn(BatchListActivity.this, true);
                        if (cancelButton != null)
                            cancelButton.setVisibility(View.VISIBLE);
                        int index = intent.getIntExtra(
                                ProgressConfig.EXTRA_PROCESS_INDEX, 0);
                        showProgressViews();
                        notifyItemChanged(index);
                        refreshBatchList();

                        // The index comes from the service, so it is checked against the adapter's
                        // count before scrolling. A stale index would point past the list.
                        if (batchListView.getAdapter() != null &&
                                index >= 0 &&
                                index < batchListView.getAdapter().getItemCount()) {
                            batchListView.scrollToPosition(index);
                        }

                        break;
                    case "SHOW_FULL_SCREEN_AD":
                        // The service asks for an ad, so the guard is reset and the timer-expired
                        // branch is chosen.
                        fullScreenAdShown = false;
                        adTimerExpired = true;
                        maybeShowFullScreenAd();
                        break;
                    case "PROCESS_COMPLETE":
                        hideProgressViews();
                        showBatchResult();
                        // With no break here, completion also refreshes the list through the
                        // DATASET_CHANGE case below.
                        cancelNotification();
                        AppUtils.setKeepScreenOn(BatchListActivity.this, false);
                        // falls through to refresh the list
                    case "DATASET_CHANGE":
                        refreshBatchList();
                        break;
                }
            }
        };
    }

    /**
     * Subscription outranks the ad remover when setting the user type. Free users trigger a
     * native-ad load, and any exception from that loader is printed and ignored.
     */
    protected void syncUserState() {
        if (AppUtils.isPurchased(BatchListActivity.this)) {
            User.currentType.setValue(
                    User.Type.SUBSCRIBED
            );
        } else if (AppUtils.isAdRemoverPurchased(BatchListActivity.this)) {
            User.currentType.setValue(
                    User.Type.AD_FREE
            );
        } else {
            try {
                nativeAdLoader.loadNative();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both observers are bound to this activity's lifecycle. The billing item list goes to the
     * screen tracker, and a change of user type toggles the ad views.
     */
    private void observeLiveData() {
        PurchaseManager.getInstance().getBilling(BatchListActivity.this).getItemList()
                .observe(BatchListActivity.this, androidList -> {
                    onProcessListChanged(androidList);
                });
        User.currentType.observe(BatchListActivity.this, type -> {
            onUserTypeChanged(type);
        });
    }

    /**
     * Finds the views and attaches the click handlers. It must run before setupRecyclerView and
     * before the observers, since both use the views found here.
     */
    private void bindViews() {
        findViewById(R.id.backBtn).setOnClickListener(BatchListActivity.this);

        adBannerContainer = findViewById(R.id.ad_banner_container);
        removeAdButton = findViewById(R.id.btn_remove_ad);
        emptyMsgView = findViewById(R.id.empty_msg_view);
        batchProcessControlView = findViewById(R.id.batch_process_control_view);

        closeBatchButton = findViewById(R.id.close_batch_processing_btn);
        closeBatchButton.setOnClickListener(BatchListActivity.this);
        reportText = findViewById(R.id.report_txt_view);

        clearAllButton = findViewById(R.id.clear_all_btn);
        clearAllButton.setOnClickListener(BatchListActivity.this);

        startProcessButton = findViewById(R.id.start_process_btn);
        startProcessButton.setOnClickListener(this);

        progressBar = findViewById(R.id.status_progress);
        progressPercentageText = findViewById(R.id.tv_progress_percentage);

        fileNameText = findViewById(R.id.file_name_txt_view);
        fileProgressCounterText = findViewById(R.id.file_progress_counter);

        cancelProcessButton = findViewById(R.id.cancel_btn);
        cancelProcessButton.setOnClickListener(BatchListActivity.this);

        counterText = findViewById(R.id.counterTextview);

        okButton = findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);

        removeAdButton.setOnClickListener(BatchListActivity.this);

        cancelButton = findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(BatchListActivity.this);

        bugReportButton = findViewById(R.id.bugReportBtn);
        bugReportButton.setOnClickListener(BatchListActivity.this);

        batchListView = findViewById(R.id.batch_list_view);
        // This flag is what onBackPressed, onPause and beginBatchProcessing read to decide whether
        // to stop the list. Dragging or any scroll delta sets it, and only the idle state clears
        // it.
        batchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = false;
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrolling = true;
            }
        });

        progressDialog = AppUtils.createProgressDialog(getContext(), getContext().getResources().getString(R.string.loading_ad));
        setupRecyclerView();

        // When no batch is active, the header shows the generic title and cancel is hidden,
        // because nothing is running yet.
        if (!AppPreferences.isBatchProcessingActive(this)) {
            counterText.setText(getResources().getString(R.string.batch_processing));
            cancelButton.setVisibility(View.INVISIBLE);
        }
        failProcessCounterText = findViewById(R.id.tv_fail_process_counter);
        issueReportPanel = findViewById(R.id.issue_report_panel);
        closeIssueReportCard = findViewById(R.id.cv_close_issue_report);
        sendIssueReportCard = findViewById(R.id.cv_send_issue_report);
        closeIssueReportCard.setOnClickListener(BatchListActivity.this);
        sendIssueReportCard.setOnClickListener(BatchListActivity.this);
        setIssueReportPanelVisible(true);

        AppUtils.applyAdIcon(getContext(), removeAdButton);
    }

    private boolean isAdFreeUser() {
        return User.currentType.getValue() == User.Type.AD_FREE;
    }

    /**
     * True once the processor reports completion. onBackPressed uses it to send a finished batch
     * through the OK path.
     */
    private boolean isProcessingActive() {
        return BatchProcessor.getInstance().isComplete();
    }

    private boolean isProcessingRunning() {
        return BatchProcessor.getInstance().isRunning();
    }

    private boolean isSubscribedUser() {
        return User.currentType.getValue() == User.Type.SUBSCRIBED;
    }

    private void onProcessListChanged(List androidList) {
        deepLinkHandler.trackList(androidList);
    }

    /**
     * Free users get a banner load, and all other types have the banner and remove-ad button
     * hidden. The adapter is refreshed so its row ads can update too.
     */
    private void onUserTypeChanged(User.Type type) {

        if (type == User.Type.FREE) {
            loadBannerAd();
        }

        // Hide the ad views for any user that is not free
        if (type != User.Type.FREE &&
                adBannerContainer != null &&
                removeAdButton != null) {

            adBannerContainer.setVisibility(View.GONE);
            removeAdButton.setVisibility(View.GONE);

            batchAdapter.refresh();
        }
    }

    private void destroyNativeAd() {
        nativeAdLoader.loadNative();
    }

    /**
     * Marks the report as sent before sending, so showBatchResult does not offer the panel again
     * for this batch.
     */
    private void sendIssueReport() {
        BatchProcessor.getInstance().setBugReportSent(true);
        BugReporter.getInstance().sendAllReports(getContext());
        setIssueReportPanelVisible(true);
    }

    /**
     * Removes the notification with this fixed id. The call runs on start and on completion, so
     * the notification does not remain while this screen shows the same state.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int NOTIFICATION_ID = 222;
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private void observeProcessInfo() {
        PurchaseManager.getInstance().getBilling(BatchListActivity.this).refresh();
    }

    /**
     * Registered as not exported, so only this app's own broadcasts reach it. The flag makes a
     * second call do nothing.
     */
    private void registerUpdateReceiver() {
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_CONVERSION");
        filter.addAction("DATASET_CHANGE");
        filter.addAction("UPDATE_PROGRESS");
        filter.addAction("PROCESS_COMPLETE");
        filter.addAction("SHOW_FULL_SCREEN_AD");
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        receiverRegistered = true;
    }

    /**
     * With an empty in-memory list, a saved batch is read from storage and restored. If reading
     * fails, the screen marks processing inactive and goes back to the option selector. A
     * non-empty list is shown at once. Guided extras are handled last in both cases.
     */
    private void refreshOnResume() {

        List<BatchProcess> list = BatchProcessor.getInstance().getAllProcess();

        if (list.isEmpty()) {

            hideControlView();

            processCleaner.load(this, new ReadCallback() {

                @Override
                public void onLoaded(String filePath) {
                    startBatchForFile(filePath);
                    updateBackPolicy();
                }

                @Override
                public void onError(Throwable throwable) {
                    setProcessingState(false);
                    AppConfig.isProUser = false;
                    openOptionSelector();
                }
            });

        } else {

            setBatchItems(list);

            resumeOrClearProcessing();

            updateBackPolicy();
        }

        handleIntentExtras();
    }

    @Override
    public void onFeedbackClick(ProcessingInfo info) {
        // Puts the file info and the executed command into the feedback screen's intent.
        String fileInfo = info.getFileInfoMsg();
        String command = info.getStringExtra();

        Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
        feedbackIntent.putExtra("file_info_msg_for_feedback", fileInfo);
        feedbackIntent.putExtra("executed_command_for_feedback", command);

        // The output URI is optional: if reading it throws, for example because there is no output
        // media model, the feedback screen opens without it.
        try {
            feedbackIntent.putExtra("output_file_path_for_feedback", info.getOutputMediaModel().getUri());
        } catch (Exception e) {
        }

        getContext().startActivity(feedbackIntent);
    }

    @Override
    public void onRemoveAdClick() {
        AppUtils.showPurchase((AppCompatActivity) getContext(), "remove_ad", 2);
    }

    @Override
    public void onOpenFaqClick() {
        AppUtils.showFaqPage(this);
    }

    /**
     * The item that is converting now is cancelled through the service by broadcast. Any other
     * item is removed from the processor here and the notification counter refreshed. The list and
     * counter are reloaded either way.
     */
    @Override
    public void onCancelProcess(BatchProcess item) {
        if (item.getStatusCode() == BatchProcess.StatusCode.RUNNING)
            sendCancelCurrentProcess();
        else {
            BatchProcessor.getInstance().removeProcess(item);
            sendNotificationCounterUpdate();
        }
        loadBatchItems();
        showRunningCounter();
    }

    @Override
    public void loadBottomAd(LinearLayout container) {

        // Non-free users get no ad, and the container is hidden if present. For free users an
        // earlier native loader is destroyed before a new one is bound to this container, and the
        // ad is requested 100 ms later.
        if (User.currentType.getValue() != User.Type.FREE) {
            if (container != null) container.setVisibility(View.GONE);
            return;
        }
        try {
            container.setVisibility(View.VISIBLE);

            if (nativeAdLoader != null) {
                nativeAdLoader.destroy();
            }
            nativeAdLoader = new AdLoader(getContext(), container, this);
            container.postDelayed(() -> {
                destroyNativeAd();
            }, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Permission granted after the prompt from the start button, so the start takes the ad-gated
     * path.
     */
    @Override
    public void onPermissionGranted() {
        startProcessing();
    }

    /**
     * Nothing changes until the user confirms. Then the row is marked as deleting and redrawn at
     * once, if it is in the adapter, while the deletion runs.
     */
    @Override
    public void onDeleteFile(BatchProcess item) {
        AppUtils.showConfirmDialog(this, null, getString(R.string.delete_file), getString(R.string.delete_file_msg), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                int pos = batchAdapter.indexOfProcess(item);

                item.setDeleting(true);
                if (pos > -1)
                    batchAdapter.notifyItemChanged(pos);

                AppUtils.runBatch(BatchListActivity.this, item, true, new FileUtils.StatusCallback() {
                    @Override
                    public void onResult(final boolean result, final Throwable error) {
                        // The result may arrive off the main thread, so list changes are posted to
                        // uiHandler. Nothing is posted if the handler is missing.
                        if (uiHandler == null)
                            return;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the process is removed. On failure the row leaves its
                                // deleting state, and any error is recorded.
                                if (result)
                                    BatchProcessor.getInstance().removeProcessAdjustingIndex(item);
                                else {
                                    if (error != null) {
                                        FirebaseCrashlytics.getInstance().recordException(error);
                                    }
                                    item.setDeleting(false);
                                }
                                batchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A content URI from the output media model is preferred. A raw path is used only if it lies
     * under /storage/emulated/. Otherwise an error message is shown instead of sharing.
     */
    @Override
    public void onShareFile(ProcessingInfo info, ProcessorsFactory.ProcessorType type) {

        boolean isAudio = AppUtils.isAudioProcessor(type);
        String mimeType = isAudio ? "audio/*" : "video/*";

        ArrayList<Uri> uriList = new ArrayList<>();
        if (info.getOutputMediaModel() != null) {
            Uri uri = Uri.parse(info.getOutputMediaModel().getUri());
            uriList.add(uri);
            AppUtils.shareFiles(getContext(), uriList, mimeType);
        } else if (info.getOutputFilePath().contains("/storage/emulated/")) {
            AppUtils.shareFileAndSend(getContext(), info.getOutputFilePath(), isAudio);
        } else {
            String errorMsg = getContext().getString(R.string.play_error_msg_after_processing);
            String attentionMsg = getContext().getString(R.string.attention);
            AppUtils.showMessage(getContext(), attentionMsg, errorMsg, null);
        }
    }

    /**
     * Chooses the target the same way as sharing: media-model URI first, then a shared-storage
     * path, otherwise an attention message.
     */
    @Override
    public void onOpenFile(ProcessingInfo info, ProcessorsFactory.ProcessorType type) {

        boolean isAudio = AppUtils.isAudioProcessor(type);
        String mimeType = isAudio ? "audio/*" : "video/*";

        if (info.getOutputMediaModel() != null) {
            Uri uri = Uri.parse(info.getOutputMediaModel().getUri());
            AppUtils.openWithViewer(getContext(), uri, mimeType);
        } else if (info.getOutputFilePath().contains("/storage/emulated/")) {
            AppUtils.openMediaFile(getContext(), info.getOutputFilePath(), isAudio);
        } else {
            String errorMsg = getContext().getString(R.string.play_error_msg_after_processing);
            String attentionMsg = getContext().getString(R.string.attention);
            AppUtils.showMessage(getContext(), attentionMsg, errorMsg, null);
        }
    }

    /**
     * After confirmation the row shows a busy state. The outcome is then stored as -1 for failure
     * or 1 for success, so the adapter can show the result.
     */
    @Override
    public void onDeleteOriginal(BatchProcess item) {
        AppUtils.showConfirmDialog(
                this,
                null,
                getString(R.string.delete_file),
                getString(R.string.delete_original_file_msg),
                new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        int pos = batchAdapter.indexOfProcess(item);

                        item.setDeletingOriginal(true);

                        if (pos > -1) batchAdapter.notifyItemChanged(pos);

                        AppUtils.deleteOriginal(
                                item.getProcessingInfo().getInputFileUri(),
                                BatchListActivity.this,
                                new FileUtils.StatusCallback() {
                                    @Override
                                    public void onResult(boolean result, Throwable e) {
                                        // The busy flag is cleared on the callback's own thread
                                        // before any UI work is posted.
                                        item.setDeletingOriginal(false);

                                        if (!result) {
                                            item.setOriginalDeleted(-1);

                                            Bundle bundle = new Bundle();
                                            // The exception is added to the analytics bundle only
                                            // when one was passed. A plain false result logs the
                                            // event without it.
                                            if (e != null) bundle.putSerializable("FAILED", e);

                                            FirebaseAnalytics.getInstance(BatchListActivity.this)
                                                    .logEvent("ORIGINAL_FILE_DELETE_FAIL", bundle);

                                            if (uiHandler == null) return;

                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The dialog is shown only when AppUtils allows it,
                                                    // so an error result that arrives after the screen
                                                    // is gone does not try to open a window.
                                                    if (!AppUtils.canShowDialog(getContext(), null))
                                                        return;

                                                    AppUtils.showErrorDialog(
                                                            getContext(),
                                                            getString(R.string.attention),
                                                            getString(R.string.delete_fail_permission_error_msg),
                                                            false,
                                                            null
                                                    );

                                                    if (pos > -1)
                                                        batchAdapter.notifyItemChanged(pos);
                                                }
                                            });

                                        } else {
                                            if (uiHandler == null) return;

                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The success mark is set inside the posted step,
                                                    // and the row is redrawn only while a dialog could
                                                    // be shown.
                                                    item.setOriginalDeleted(1);

                                                    if (pos > -1 &&
                                                            AppUtils.canShowDialog(getContext(), null)) {
                                                        batchAdapter.notifyItemChanged(pos);
                                                    }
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

    @Override
    public void onPermissionDenied() {
    }

    /**
     * Called when command generation completes, and starts processing through the same ad-gated
     * path as a granted permission.
     */
    @Override
    public void onComplete() {
        startProcessing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code, with RESULT_OK, is treated as the return from a full-screen ad.
        // The type is read from a nested bundle, and LanviTecType.valueOf needs the string to
        // match a constant name.
        if (requestCode == 911) {
            if (resultCode == RESULT_OK) {
                LanviTecType type = null;
                if (data != null && data.getBundleExtra("KEY_EXTRA_DATA") != null) {
                    type = LanviTecType.valueOf(
                            data.getBundleExtra("KEY_EXTRA_DATA")
                                    .getString("KEY_AD_TYPE")
                    );
                }
                // A closed cross-interstitial releases the waiting work exactly as the listener
                // callbacks do. Without waiting work, the ad time is stamped and the timer
                // restarted.
                if (type == LanviTecType.CROSS_INTERSTITIAL_AD && uiHandler != null && pendingAction != null) {
                    uiHandler.post(pendingAction);
                    pendingAction = null;

                    Bundle bundle = new Bundle();
                    bundle.putString("AD_STATUS", type.name() + " Closed");
                    bundle.putString("EVENT_STATE", "Started");

                    FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    AppPreferences.setProcessPendingToStart(getContext(), false);
                } else if (type == LanviTecType.CROSS_INTERSTITIAL_AD) {
                    updateLastAdTime(true);
                    startAdTimer();
                }
            }
        }
        // Every result, including the ad one, is also passed to the permission helper, so its own
        // requests are not lost.
        permissionHelper.onActivityResult(this, requestCode);
    }

    @Override
    public void onBackPressed() {
        // The list is stopped first, so a running fling does not keep going while the screen
        // leaves or resets.
        if (scrolling) batchListView.stopScroll();

        // An open issue panel is closed first. Otherwise, once back is blocked, a complete batch
        // goes through the OK path and a running batch through the cancel confirmation.
        if (issueReportPanel != null && issueReportPanel.getVisibility() == View.VISIBLE) {
            setIssueReportPanelVisible(false);
        } else if (canGoBack) {
            super.onBackPressed();
        } else {
            onClick(isProcessingActive() ? okButton : cancelButton);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_all_btn:
                clearAllProcesses();
                break;
            case R.id.okBtn:
            case R.id.close_batch_processing_btn:
                onOkOrCloseClicked();
                break;
            case R.id.btn_remove_ad:
                onRemoveAdClick();
                break;
            case R.id.bugReportBtn:
            case R.id.cv_send_issue_report:
                sendIssueReport();
                break;
            case R.id.cv_close_issue_report:
                setIssueReportPanelVisible(false);
                break;
            case R.id.cancelBtn:
            case R.id.cancel_btn:
                confirmCancelConversion();
                break;
            case R.id.backBtn:
                onBackPressed();
                break;

            // The ad gate applies when interstitials are enabled, the user is free, no start is
            // already pending, rewarded skipping is off or no reward has been watched, and the
            // remote switch allows an ad before starting. For example, a free user with none of
            // these exceptions gets the permission prompt, and onPermissionGranted then starts
            // through startProcessing.
            case R.id.start_process_btn:
                boolean shouldAutoStart = AppPreferences.isProcessPendingToStart(getContext());
                if (interstitialEnabled &&
                        User.currentType.getValue() == User.Type.FREE &&
                        !shouldAutoStart &&
                        (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getContext()) ||
                                !AppConfig.isLoaded) &&
                        RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getContext())) {
                    permissionHelper.showPrompt(this);
                    break;
                }
                // The direct start drops any stale pending work, blocks repeat taps and back
                // navigation, and then starts the service.
                pendingAction = null;
                startProcessButton.setOnClickListener(null);
                canGoBack = false;

                Bundle startBundle = new Bundle();
                startBundle.putString("EVENT_STATE", "Started");

                if (shouldAutoStart) {
                    startBundle.putString("AD_STATUS", "Shown Earlier");
                }
                // If a start was pending and a reward was also watched, "Watched Rewarded"
                // overwrites "Shown Earlier". The event is logged only when one of the two
                // applies.
                if (AppConfig.isLoaded) {
                    startBundle.putString("AD_STATUS", "Watched Rewarded");
                }

                if (shouldAutoStart || AppConfig.isLoaded) {
                    FirebaseAnalytics.getInstance(getContext()).logEvent("PENDING_PROCESS_EVENT", startBundle);
                }
                // The reward flag is cleared once it has been used for this start, so it cannot
                // skip the ad for a later batch.
                AppConfig.isLoaded = false;
                // Start process
                startProcessService();
                setProcessingState(true);
                AppConfig.isProUser = true;
                hideControlView();
                break;
        }
    }

    /**
     * The helpers, storage and uiHandler are created before bindViews and the observers. The
     * user-type observer can call loadBannerAd, which posts to uiHandler. The ad time starts from
     * AppConfig.lastSyncTime.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(BatchListActivity.this, "BatchListActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "BatchListActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        setContentView(R.layout.activity_batch_process);
        deepLinkHandler = new ScreenTracker(this);
        permissionHelper = new PermissionHelper(this, "NEED_NOTIFICATION_PERMISSION", "BatchListActivity");
        permissionHelper.requestIfNeeded(this);
        processCleaner = new BatchListStorage();
        uiHandler = new Handler(Looper.getMainLooper());
        canShowPurchaseOrAd = false;
        updateLastAdTime(false);
        syncUserState();

        bindViews();
        observeLiveData();
        observeProcessInfo();

        setupToolbar();
        checkStartupDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Stores the pending counter and detaches this activity's listener from the interstitial
     * manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppPreferences.setCounter(this, AppConfig.pendingCount);
        InterstitialManager.Companion.getInstance().clearListener();
    }

    /**
     * Clears resumed before anything else, so a delayed ad step that runs after this returns
     * without showing. Ads are paused only where AppUtils allows ads.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;

        if (scrolling)
            batchListView.stopScroll();
        if (AppUtils.canShowAds(BatchListActivity.this)) {
            InterstitialManager.Companion.getInstance().pauseAd();
            AdController.Companion.getInstance().pauseAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
        );

        permissionHelper.onPermissionResult(
                this,
                requestCode,
                grantResults
        );
    }

    /**
     * Restoring the guard stops a rotation or recreation from showing the same ad again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fullScreenAdShown = savedInstanceState.getBoolean("FULL_SCREEN_AD_SHOWN");
        deepLinkHandler.restoreHandled(
                savedInstanceState.getBoolean("deep_link_handled")
        );
    }

    /**
     * Puts back the OK and close listeners that onOkOrCloseClicked removed. It then refreshes the
     * list and restarts ad loading. An ad that was still waiting is retried, and a new one is
     * forced once the ad interval has passed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "BatchListActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "BatchListActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribedUser());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());
        resumed = true;

        if (closeBatchButton != null)
            closeBatchButton.setOnClickListener(BatchListActivity.this);
        if (okButton != null) okButton.setOnClickListener(BatchListActivity.this);

        // A missing extra counts as true, so only launches that set it to false are recorded as
        // not coming from the notification.
        startFromNotification = getIntent().getBooleanExtra("startFromNotification", true);

        refreshOnResume();

        deepLinkHandler.trackScreen("involuntary_open_batch_screen");
        if (AppUtils.canShowAds(this)) {
            AdController.Companion.getInstance().resumeAd(getApplicationContext());
        }
        if (AppUtils.canShowAds(BatchListActivity.this)) {
            if (canLoadAd) {
                InterstitialManager.Companion.getInstance().loadAd(getApplicationContext());
            }
        }
        if (!adShown) {
            maybeShowFullScreenAd();
        }
        if (isAdTimeExpired()) {
            fullScreenAdShown = false;
            adTimerExpired = true;
            maybeShowFullScreenAd();
        }
    }

    /**
     * The same keys are read in onRestoreInstanceState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FULL_SCREEN_AD_SHOWN", fullScreenAdShown);
        outState.putBoolean("deep_link_handled", deepLinkHandler.isHandled());
    }

    /**
     * The receiver is created and registered here and unregistered in onStop, so updates arrive
     * only while the screen is visible. Any notification is cleared on entry.
     */
    @Override
    protected void onStart() {
        super.onStart();

        createUpdateReceiver();
        registerUpdateReceiver();
        cancelNotification();
        AppUtils.initTrialCounter(BatchListActivity.this);
    }

    /**
     * Removing all uiHandler callbacks drops any queued posts, including the delayed ad step and
     * deferred list updates, so none of them run after the screen is stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();

        unregisterUpdateReceiver();
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);

        dismissProgressDialog();
    }
}
