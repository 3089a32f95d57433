/*
 * Shared logic for screens that start media processing. It applies the saved locale, wires the
 * processing presenter, the update checker and the rewarded-ad manager in onCreate, and hides ads
 * once User.currentType is no longer FREE. Subclasses bind their layouts through
 * initPurchasePrompt, initBatchGuide and createAdHolder, then call startProcessing or
 * startSingleProcessing, which reset two preferences before handing off to the presenter.
 * startLoadingTimer arms a file-extraction watchdog and logSuccess disarms it; if the watchdog
 * fires while the loading overlay is still visible, a retry dialog reruns onProcessingReady.
 * processingStarted is kept across activity recreation through the saved instance state.
 */
package com.draranor.audio_video_manager.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.StorageLocation;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.batch_processing.batchlistscreen.BatchListActivity;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen.ProcessingScreenActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.audio_video_manager.single_processing.ProcessScreenPresenter;
import com.draranor.audio_video_manager.single_processing.ProgressActivity;
import com.draranor.video_isfresh27.R;

import ads.interstitial.RemoteConfigManager;
import ads.tracking.PrePurchasePromptAnalytics;
import app.analytics2.ScreenTracker;
import app.notification.FileNameDialog;
import app.processing.ComponentFactory;
import app.processing.UseCaseProvider;
import app.provider.ComponentProvider;
import app.provider.LocaleHelper;
import app.ui.InAppUpdater;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import files.MediaModel;
import startup.AppInitializer;
import progress.ProgressConfig;
import report.BugReporter;
import report.FileExtractionReporter;
import selection.RewardCallback;

import java.util.List;
import java.util.Random;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * Base for screens that start processing. Subclasses supply onProcessingReady, which runs again on
 * every manual retry after a failed file extraction. onStart, onPostResume and most of onDestroy
 * and onResume do nothing while initialized is false.
 */
public abstract class BaseProcessingActivity extends AppCompatActivity {
    /**
     * Set in onCreate; both start methods delegate to it, so they need onCreate to have run first.
     */
    private ProcessScreenPresenter processingController;
    /**
     * Receives every activity result before the request codes are checked, and checks for updates
     * in onCreate and onResume.
     */
    private InAppUpdater resultHandler;
    /**
     * Attached in onCreate but detached in onDestroy only when initialized is true.
     */
    protected RewardedAdManager rewardedAdManager;
    private FileNameDialog optionHelper;
    /**
     * One of two layout buttons, chosen by setupRemoveAdButton; refreshAdVisibility hides it
     * together with adContainer.
     */
    protected Button removeAdButton;
    /**
     * refreshAdVisibility does nothing while this is null.
     */
    protected LinearLayout adContainer;
    /**
     * Supplies the deep link that onResume passes to openProcessingScreen.
     */
    private ScreenTracker deepLinkParser;
    /**
     * The v3 container when promptVariant is 3, otherwise the v2 container; also closed by the
     * first back press.
     */
    private ConstraintLayout purchasePrompt;
    /**
     * Its visibility is the only condition the two timeout runnables check before reporting a
     * failed extraction.
     */
    protected ConstraintLayout loadingContainer;
    private TextView loadingTitle;
    private TextView loadingSubtitle;

    private ConstraintLayout purchaseContainer;
    private ConstraintLayout watchAdContainer;
    private TextView purchasePromptTitle;
    private TextView purchaseHint;
    private TextView purchasePromptSubtitle;
    private ImageButton closePromptButton;

    /**
     * Stays null when the layout has no batch icon, and every batch-guide method then returns
     * early.
     */
    private FloatingActionButton batchFab;
    private ConstraintLayout batchGuide;
    private View.OnClickListener batchClickListener;
    private TextView batchCounterText;

    private CheckBox noAskCheckBox;
    private ImageButton closeGuideButton;

    /**
     * Read from remote config in onCreate; logSuccess reports fileAttemptCount * conversionBase +
     * conversionOffset, so with 2 retries, a base of 10 and an offset of 3 it sends 23.
     */
    protected int conversionBase;
    protected int conversionOffset;

    /**
     * Value 3 selects the v3 prompt layout; it is also sent with each impression event.
     */
    private int promptVariant;

    /**
     * Filled in onCreate from the remote-config wait time for retrying info extraction.
     */
    protected int appVariant;
    private boolean processingFlag = false;
    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread; onDestroy clears
     * every message queued on it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented by each manual retry before onProcessingReady reruns, and read by logSuccess.
     */
    private int fileAttemptCount = 0;
    /**
     * Runs after the startLoadingTimer(true, ...) delay; if the overlay is still showing, it opens
     * the failure dialog with true, so declining the retry finishes the activity.
     */
    private final Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoadingVisible()) {
                onLoadingTimeout(true);
            }
        }
    };
    /**
     * Same check as showLoadingRunnable, but it passes false, so declining the retry only closes
     * the dialog.
     */
    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLoadingVisible()) {
                onLoadingTimeout(false);
            }
        }
    };

    protected boolean initialized = false;

    protected boolean isBatchShown;

    /**
     * Restored in onRestoreInstanceState; while true, a closed interstitial does not run
     * pendingAdAction.
     */
    protected boolean processingStarted = false;

    /**
     * This class never posts it; cancelPendingRetry only removes it from the handler when it is
     * non-null.
     */
    protected Runnable timeoutRunnable = null;

    /**
     * Run at most once: onActivityResult posts it and then clears it when a cross interstitial
     * reports closing.
     */
    protected volatile Runnable pendingAdAction; // action to run after the ad is closed

    protected ComponentFactory screenComponent;

    /**
     * Must run after the content view is set, because every lookup goes through findViewById;
     * while these views are null, showPurchasePrompt returns early and the loading methods skip
     * them.
     */
    protected void initPurchasePrompt() {
        promptVariant = RemoteConfigManager.getInstance().getPrePurchasePromptVariant(this);
        int layoutId = (promptVariant == 3)
                ? R.id.purchase_prompt_container_v3
                : R.id.purchase_prompt_container_v2;
        purchasePrompt = (ConstraintLayout) findViewById(layoutId);
        bindPurchasePrompt(purchasePrompt);
        loadingContainer = (ConstraintLayout) findViewById(R.id.loading_prompt_container);
        loadingTitle = (TextView) findViewById(R.id.tv_loading_title);
        loadingSubtitle = (TextView) findViewById(R.id.tv_loading_subtitle);
    }

    /**
     * Runs on each onStart once initialized, so listeners are rebuilt every time; a layout without
     * the batch icon leaves every batch field null.
     */
    protected void initBatchGuide() {
        batchFab = (FloatingActionButton) findViewById(R.id.batch_manager_icon);
        if (batchFab == null) {
            return;
        }
        batchGuide = (ConstraintLayout) findViewById(R.id.batch_btn_guide);
        closeGuideButton = (ImageButton) findViewById(R.id.close_guide_btn);
        batchCounterText = (TextView) findViewById(R.id.batch_counter_txt_view);

        noAskCheckBox = (CheckBox) findViewById(R.id.checkBox);
        // Checking the box stores false, which stops shouldShowBatchGuide from showing the guide
        // again.
        noAskCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.setShowBatchBtnGuide(BaseProcessingActivity.this, !noAskCheckBox.isChecked());
            }
        });

        closeGuideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateBatchGuide(false);
            }
        });
        // Stored rather than attached here; updateBatchGuide sets it on the button only while jobs
        // exist.
        batchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (batchGuide.getVisibility() == View.VISIBLE)
                    animateBatchGuide(false);
                openBatchList(false);
            }
        };
        // Passing false shows the counter without animating the guide; only refreshBatchGuide can
        // animate it.
        updateBatchGuide(false);
    }

    /**
     * contextOf returns this activity, so the cast to AppCompatActivity always holds.
     */
    private View.OnClickListener createRemoveAdListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showPurchase((AppCompatActivity) contextOf(BaseProcessingActivity.this), "remove_ad", 2);
            }
        };
    }

    /**
     * rand below 5 picks the first button, otherwise the second; createAdHolder passes the same
     * value, so rand 3 pairs btn_remove_ad with the bottom holder and rand 7 pairs the second
     * button with the top holder.
     */
    protected void setupRemoveAdButton(int rand) {

        int id = (rand < 5) ? R.id.btn_remove_ad : R.id.btn_remove_ad_second;

        removeAdButton = (Button) findViewById(id);
        AppUtils.applyAdIcon(getActivityContext(), removeAdButton);

        removeAdButton.setVisibility(View.VISIBLE);
        removeAdButton.setOnClickListener(createRemoveAdListener());

    }

    /**
     * The FileNameDialog is built on first use and reused for every later request.
     */
    public void requestOption(String message, FileNameDialog.FileNameListener callback) {
        getOptionHelper().show(message, callback);
    }

    public void startPurchase(String category, int type) {
        AppUtils.showPurchase(this, category, type);
    }

    protected boolean isProcessing() {
        return processingFlag;
    }

    protected abstract void onProcessingReady();

    protected boolean isLoadingVisible() {
        return loadingContainer != null && loadingContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Only sets the texts and never shows the container; showLoadingWithStatus does both. A null
     * title falls back to please_wait, and a null message hides the subtitle.
     */
    protected void showLoading(String title, String message) {
        if (loadingTitle != null && title != null) {
            loadingTitle.setText(title);
            loadingTitle.setVisibility(View.VISIBLE);
        } else if (loadingTitle != null) {
            loadingTitle.setText(getString(R.string.please_wait));
            loadingTitle.setVisibility(View.VISIBLE);
        }

        if (loadingSubtitle != null && message != null) {
            loadingSubtitle.setText(message);
            loadingSubtitle.setVisibility(View.VISIBLE);
        } else if (loadingSubtitle != null) {
            loadingSubtitle.setVisibility(View.GONE);
        }
    }

    protected void hideLoading() {

        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Can animate the guide only once per process, because updateBatchGuide sets the static
     * showBatchGuide flag to false when it does.
     */
    protected void refreshBatchGuide() {
        updateBatchGuide(true);
    }

    // Controlled engagement logging: each callback terminates the impression with
    // exactly one engagement event (or a dismiss), then hides the container.

    private void onPurchaseClicked(String category, boolean subscription, String title, View v) {
        // Ignores the tap while a dialog is pending. A subscription maps to purchase type 1 and
        // anything else to 2, and title is logged as the dialog event with true.
        if(AppUtils.isDialogPending()) return;
        // Log engagement
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getActivityContext(), "purchase_button_clicked");

        // Hide immediately so we cannot receive any more events
        purchasePrompt.setVisibility(View.GONE);

        // Navigate
        startPurchase(category, subscription ? 1 : 2);
        AppUtils.logPurchaseDialogEvent(getActivityContext(), title, true);
    }

    /**
     * Hides the prompt before the callback runs, so a second tap cannot log another engagement.
     */
    private void onWatchAdClicked(RewardCallback callback, View v) {
        if(AppUtils.isDialogPending()) return;
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getActivityContext(), "watch_ad_clicked");
        purchasePrompt.setVisibility(View.GONE);
        if(callback != null) callback.onWatchAd();
    }

    private void onCancelClicked(RewardCallback callback, View v) {
        if(AppUtils.isDialogPending()) return;
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getActivityContext(), "cancel_button_clicked");
        purchasePrompt.setVisibility(View.GONE);
        if(callback != null) callback.onCancel();
    }

    /**
     * Handles taps on the prompt background; it logs the same event and calls the same callback as
     * the close button.
     */
    private void onDismissClicked(RewardCallback callback, View v) {
        if(AppUtils.isDialogPending()) return;
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getActivityContext(), "cancel_button_clicked");
        purchasePrompt.setVisibility(View.GONE);
        if(callback != null) callback.onCancel();
    }
    /**
     * Sets the texts first and then makes the overlay visible, which is the state the timeout
     * runnables test.
     */
    protected void showLoadingWithStatus(String title, String message) {
        showLoading(title, message);
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restart opens OptionSelectorActivity with CLEAR_TASK and NEW_TASK, which clears the back
     * stack; Cancel only dismisses the dialog.
     */
    protected void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setMessage(R.string.application_restart_message)
                .setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openOptionSelector();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The impression is logged before the view check, so it is recorded even when the prompt
     * cannot be shown. isSubs picks the free_trial or purchase hint and the purchase type, and
     * each call replaces all four click listeners.
     */
    protected void showPurchasePrompt(boolean showAdOption, boolean showPurchasePopup, boolean shouldReward, String screenTitle,
                                      String eventName, final String category, final RewardCallback callback) {
        // Log impression for tracking
        PrePurchasePromptAnalytics.getInstance()
                .logImpression(getActivityContext(), category, promptVariant);

        int rewardPoint = RemoteConfigManager.getInstance().getAppShareRewardPoint(this);
        System.currentTimeMillis();
        String rewardTitle = AppConfig.musicDirPath;
        if(shouldReward && RemoteConfigManager.getInstance().getCanRewardOnAppShare(this)) {
            String actionName = AppConfig.musicDirPath;
        }

        boolean isSubs = AppUtils.isAutoCheckEnabled(this);

        // Returns when initPurchasePrompt has not run or when the chosen layout lacks one of these
        // views.
        if (purchasePrompt == null || purchaseHint == null || watchAdContainer == null || purchaseContainer == null) {
            return;
        }

        if (purchasePromptTitle != null) purchasePromptTitle.setVisibility(View.GONE);
        purchaseHint.setText(isSubs ? getString(R.string.free_trial) : getString(R.string.purchase));
        if (purchasePromptSubtitle != null) purchasePromptSubtitle.setVisibility(View.GONE);

        if (showAdOption) {
            watchAdContainer.setVisibility(View.VISIBLE);
        } else {
            watchAdContainer.setVisibility(View.GONE);
        }

        purchaseContainer.setOnClickListener(v -> onPurchaseClicked(category, isSubs, eventName, v));
        watchAdContainer.setOnClickListener(v -> onWatchAdClicked(callback, v));
        if (closePromptButton != null) closePromptButton.setOnClickListener(v -> onCancelClicked(callback, v));
        purchasePrompt.setOnClickListener(v -> onDismissClicked(callback, v));

        Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.slide_up_slow);
        // The prompt is made visible before the slide-up animation starts, so the animation plays
        // on a visible view.
        purchasePrompt.setVisibility(View.VISIBLE);
        purchasePrompt.startAnimation(animTranslate);
        AppUtils.logPurchaseDialogEvent(getActivityContext(), eventName, false);
    }

    /**
     * Logs a STARTED event, then posts one of the two runnables. For example, (true, 15000) opens
     * the failure dialog 15 s later unless logSuccess or onDestroy removes the post first, or the
     * overlay is hidden by then.
     */
    protected void startLoadingTimer(boolean isLoading, long delay) {
        Bundle bundle = new Bundle();
        bundle.putString("STARTED", getActivityContext().getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("FILE_EXTRACTION_EVENT", bundle);

        if (isLoading) {
            getUiHandler().postDelayed(showLoadingRunnable, delay);
        } else {
            getUiHandler().postDelayed(hideLoadingRunnable, delay);
        }
    }

    /**
     * Both start paths reset the pending-start and ad-shown-on-end preferences before every new
     * run.
     */
    protected void startProcessing(ProcessorsFactory.ProcessorType type, List<MediaModel> mediaList, ProcessingInfo processInfo) {

        AppPreferences.setProcessPendingToStart(getActivityContext(), false);
        AppPreferences.setHasAdShownOnProcessEnd(getActivityContext(), false);

        processingController.startBatch(this, type, mediaList, processInfo);
    }

    protected void startSingleProcessing(ProcessorsFactory.ProcessorType type, MediaModel media, ProcessingInfo processInfo) {
        AppPreferences.setProcessPendingToStart(getActivityContext(), false);
        AppPreferences.setHasAdShownOnProcessEnd(getActivityContext(), false);
        processingController.startProcessing(this, type, media, processInfo);
    }

    protected Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Visibility is set right after the animation starts, so a hidden guide still plays
     * scale_down.
     */
    private void animateBatchGuide(boolean isVisible) {
        Animation animTranslate = AnimationUtils.loadAnimation(this,
                isVisible? R.anim.scale_up: R.anim.scale_down);
        batchGuide.startAnimation(animTranslate);
        batchGuide.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires both the persisted checkbox preference and the per-process static flag.
     */
    private boolean shouldShowBatchGuide() {
        return AppPreferences.isShowBatchBtnGuide(this) && ProgressConfig.showBatchGuide;
    }

    /**
     * The job count comes from the BatchProcessor singleton: with 3 jobs the button shows "3" and
     * opens the batch list; with 0 the button, counter and guide are hidden and the click listener
     * is removed.
     */
    private void updateBatchGuide(boolean shouldAnimate) {
        if (batchFab == null) return;
        int jobCount = BatchProcessor.getInstance().getProcessCount();
        if (jobCount > 0) {
            batchFab.show();
            batchCounterText.setText(String.valueOf(jobCount));
            batchCounterText.setVisibility(View.VISIBLE);
            batchFab.setOnClickListener(batchClickListener);
            if(shouldAnimate && shouldShowBatchGuide()){
                ProgressConfig.showBatchGuide = false;
                animateBatchGuide(true);
            }
        } else {
            batchFab.hide();
            batchGuide.setVisibility(View.GONE);
            batchCounterText.setVisibility(View.GONE);
            batchFab.setOnClickListener(null);
        }
    }

    private void onLoadingTimeout(boolean showRestartDialog) {
        showExtractionFailedDialog(showRestartDialog);
    }

    /**
     * Logs FAILED, appends the current FFmpeg log, sends a retry report and cancels
     * timeoutRunnable, all before the dialog appears. Retry pre-increments fileAttemptCount, so
     * the first retry reports 1. Decline resets the bug reporter and finishes only when
     * showRestartDialog is true.
     */
    private void showExtractionFailedDialog(boolean showRestartDialog) {
        Bundle bundle = new Bundle();
        bundle.putString("FAILED", getActivityContext().getClass().getSimpleName());
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("FILE_EXTRACTION_EVENT", bundle);
        // Capture FFmpeg log for extraction failure analysis
        FileExtractionReporter.getInstance().appendLog(
                FFmpegKitUseCase.getInstance().getCurrentLogMessage());
        // Send silent report
        FileExtractionReporter.getInstance().sendRetryReport(BaseProcessingActivity.this);
        cancelPendingRetry();
        AppUtils.showErrorDialog(this, null, getString(R.string.retry_extracting_file_msg), true,
                new DialogCallback() {
                    @Override
                    public void onPositive() {
                        FirebaseAnalytics.getInstance(getActivityContext())
                                .logEvent("FILE_EXTRACTION_RETRY_CLICKED", new Bundle());
                        FileExtractionReporter.getInstance().setManualRetryCount(++fileAttemptCount);
                        onProcessingReady();
                    }

                    @Override
                    public void onNegative() {
                        if (showRestartDialog) {
                            BugReporter.getInstance().resetState();
                            finish();
                        }
                    }
                });
    }

    /**
     * Any exception while reading the LOCALE preference or applying it falls back to the
     * unmodified context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Apply saved locale before the activity's layout is created.
        try {
            android.content.SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(newBase);
            String savedLocale = prefs.getString("LOCALE", null);
            if (savedLocale != null) {
                super.attachBaseContext(LocaleHelper.applyLocale(newBase, savedLocale));
            } else {
                super.attachBaseContext(newBase);
            }
        } catch (Exception e) {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Checked in order: single processing, then batch, then video merger; when none is active,
     * nothing starts. A non-null path travels as the deep_link_uri extra.
     */
    protected void openProcessingScreen(String pathOfFile) {
        Intent intent = null;
        if (AppPreferences.isSingleProcess(this)) {
            intent = new Intent(this, ProgressActivity.class);
        } else if (AppPreferences.isBatchProcessingActive(this)) {
            intent = new Intent(this, BatchListActivity.class);
        } else if (AppPreferences.isVideoMergerProcessActive(this)) {
            intent = new Intent(this, ProcessingScreenActivity.class)
                    .putExtra("startFromNotification", true);
        } else return;

        if (pathOfFile != null) {
            intent.putExtra("deep_link_uri", pathOfFile);
        }
        this.startActivity(intent);
    }
    /**
     * Any exception from building or starting the intent is swallowed, so a failed launch leaves
     * the user on this screen.
     */
    public void openBatchList(boolean isGuided) {
        AppPreferences.setProcessPendingToStart(getActivityContext(), false);
        AppPreferences.setHasAdShownOnProcessEnd(getActivityContext(),false);
        try{
            Intent intent = new Intent(this, BatchListActivity.class)
                    .putExtra(ProgressConfig.EXTRA_IS_GUIDED, isGuided)
                    .putExtra("startFromNotification", false);
            startActivity(intent);
        }catch (Exception e){

        }

    }

    private Context getActivityContext() {
        return this;
    }

    /**
     * Removes both loading runnables and timeoutRunnable so that no failure dialog follows a
     * success.
     */
    protected void logSuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("SUCCEED", getActivityContext().getClass().getSimpleName());
        bundle.putInt("conversion",  fileAttemptCount *conversionBase+ conversionOffset);
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("FILE_EXTRACTION_EVENT", bundle);
        getUiHandler().removeCallbacks(hideLoadingRunnable);
        getUiHandler().removeCallbacks(showLoadingRunnable);
        cancelPendingRetry();
    }

    private void cancelPendingRetry() {
        if (timeoutRunnable != null) {
            getUiHandler().removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * The first back press only hides a visible purchase prompt; the next one goes back normally.
     */
    @Override
    public void onBackPressed() {
        if (purchasePrompt != null && purchasePrompt.getVisibility() == View.VISIBLE) {
            purchasePrompt.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        resultHandler.onActivityResult(requestCode, resultCode, data);
        // Request code 666: the returned URI becomes the storage root and the CUSTOM_LOCATION
        // option even if persisting the permission throws. The return skips the interstitial
        // check.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri folderUri = data.getData();
                try {
                    // Attempt to persist the permission
                    getApplicationContext().getContentResolver().takePersistableUriPermission(
                            folderUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    );
                } catch (SecurityException e) {
                }
                AppConfig.storageRootUri = folderUri;
                AppPreferences.setSafAppDirUri(this, folderUri.toString());
                AppPreferences.setStorageLocationOption(this, StorageLocation.CUSTOM_LOCATION.name());
            }
            return;
        }
        if (requestCode == 911 && resultCode == Activity.RESULT_OK) {
            LanviTecType adType = null;
            // when interstitial closed do pending action if not started
            if (data != null && data.getBundleExtra("KEY_EXTRA_DATA") != null) {
                // The stored string must name a LanviTecType constant, or valueOf throws.
                adType = LanviTecType.valueOf(data.getBundleExtra("KEY_EXTRA_DATA").getString("KEY_AD_TYPE"));
            }
            // Only a closed cross interstitial triggers the action, and only before processing
            // starts. The action is posted rather than run inline, then cleared so a repeated
            // result cannot start it twice.
            if (adType == LanviTecType.CROSS_INTERSTITIAL_AD && !processingStarted && pendingAdAction != null) {
                // Execute only if callback wasn't cleared
                getUiHandler().post(pendingAdAction);
                pendingAdAction = null;
                Bundle bundle = new Bundle();
                bundle.putString("AD_STATUS", adType.name() + " Closed");
                bundle.putString("EVENT_STATE", "Started");
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                AppPreferences.setProcessPendingToStart(getActivityContext(), false);
            }

        }

    }

    /**
     * AppInitializer runs before the providers are built; conversionBase and appVariant come from
     * remote config on every creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.init(getApplicationContext());

        // initialize data + use cases + controllers
        ComponentProvider temp = new ComponentProvider(getApplicationContext());
        this.processingController = temp.getMergeProcessor();
        this.resultHandler = temp.getPreferences();
        this.resultHandler.checkForUpdate(this);

        AppConfig.hasFreeTrial = true;
        AppConfig.isLoaded = false;
        deepLinkParser = new ScreenTracker(this);
        this.rewardedAdManager = new RewardedAdManager();
        this.rewardedAdManager.attach(this,null, this);

        conversionBase = RemoteConfigManager.getInstance().getRetryCntToInfoExtraction(this);
        appVariant = RemoteConfigManager.getInstance().getWaitTimeToRetryInfoExtraction(this);
        observeUserType();
    }
    private void observeUserType(){
        User.currentType.observe(this, this::onUserTypeChanged);
    }

    /**
     * The new type is ignored because refreshAdVisibility reads User.currentType itself.
     */
    private void onUserTypeChanged(User.Type type) {
        refreshAdVisibility();
    }

    /**
     * Only hides ads, for any non-FREE type; it never makes them visible again, so FREE leaves the
     * current state unchanged.
     */
    protected void refreshAdVisibility(){
        if(adContainer == null) return;
        if (User.currentType.getValue() != User.Type.FREE) {
            adContainer.setVisibility(View.GONE);
            if(this.removeAdButton != null) {
                removeAdButton.setVisibility(View.GONE);
            }
        }

    }
    /**
     * The handler is cleared before the initialized check, so pending timers stop even on
     * uninitialized screens.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getUiHandler().removeCallbacksAndMessages(null);
        if (!initialized) return;
        rewardedAdManager.detach(this);

    }

    /**
     * premiumMode is a one-shot flag: it is cleared before the restart dialog shows, so the dialog
     * appears only once.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (!initialized) return;
        if (AppConfig.premiumMode) {
            AppConfig.premiumMode = false;
            showRestartDialog();
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        processingStarted = savedInstanceState.getBoolean("KEY_IS_PROCESSING_STARTED", false);
    }

    /**
     * Ad visibility is refreshed before the initialized check. The deep-link screen opens only
     * while the static isFirstLaunch is false, which is set to true immediately.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshAdVisibility();
        if (!initialized) return;
        if (!AppConfig.showAds) updateBatchGuide(false);
        if (!AppConfig.isFirstLaunch) {
            AppConfig.isFirstLaunch = true;
            openProcessingScreen(deepLinkParser.getDeepLink());
        }
        resultHandler.checkDownloadedUpdate(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_IS_PROCESSING_STARTED", processingStarted);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!initialized) return;
        initBatchGuide();
    }

    private FileNameDialog getOptionHelper() {
        if (optionHelper == null) {
            optionHelper = new FileNameDialog(this);
        }
        return optionHelper;
    }

    private void openOptionSelector() {
        Intent intent = new Intent(this, OptionSelectorActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Built lazily from the provider that CustomApplication creates in its onCreate; the cast
     * requires the application class to be CustomApplication.
     */
    public ComponentFactory getScreenComponent() {
        if (screenComponent == null) {
            // Get the UseCaseProvider from the Application
            UseCaseProvider useCaseProvider = ((CustomApplication) getApplication()).getComponent();
            this.screenComponent = new ComponentFactory(useCaseProvider, this);
        }
        return this.screenComponent;
    }

    /**
     * nextInt(10) yields 0 to 9, so values 0 to 4 choose the bottom holder and 5 to 9 the top
     * holder.
     */
    protected LinearLayout createAdHolder() {
        Random rand = new Random();
        int rand_id = rand.nextInt(10);

        setupRemoveAdButton(rand_id);

        int id = (rand_id < 5) ? R.id.ad_holder_bottom : R.id.ad_holder_top;

        return findViewById(id);
    }

    /**
     * Lookups are scoped to promptView, so the v2 and v3 layouts must share these child ids.
     */
    void bindPurchasePrompt(View promptView) {
        purchaseContainer = promptView.findViewById(R.id.btn_purchase);
        watchAdContainer = promptView.findViewById(R.id.btn_watch_ad);
        purchasePromptTitle = promptView.findViewById(R.id.tv_purchase_prompt_title);
        closePromptButton = promptView.findViewById(R.id.ib_close_btn);
        purchasePromptSubtitle = promptView.findViewById(R.id.tv_purchase_prompt_subtitle);
        purchaseHint = promptView.findViewById(R.id.tv_purchase_hint);
    }

    private static Context contextOf(BaseProcessingActivity activity) {
        return activity.getActivityContext();
    }

}
