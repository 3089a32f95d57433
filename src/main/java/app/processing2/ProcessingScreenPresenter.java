/*
 * Drives the merge progress screen by binding to MergerService, getting or starting a MergeTask,
 * and turning service callbacks into view updates through ProcessingViews and ProcessingScreen.
 * onStart binds the service. onServiceConnected then adopts a running task, fetches a stored one
 * through a MergeQueue, or starts a new merge. onStop detaches and unbinds. Success, failure and
 * count callbacks are posted to mainHandler, and raw progress to the injected handler, before they
 * touch views. Ad, purchase-offer and bug-report flows run alongside, gated by shared flags such
 * as outputLoader, adShown, waitingForUpdate and resumed; attachScreen must come before onCreate
 * and the other lifecycle calls, since they dereference screen.
 */
package app.processing2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ads.interstitial.AdUtils;
import ads.interstitial.InterstitialManager;
import ads.interstitial.RemoteConfigManager;
import app.analytics2.ScreenTracker;
import app.media.DialogFactory;
import app.media.SafPaths;
import app.media.SupportedFormats;
import app.merge.command.MergerCommandFactory;
import app.merger.util.FileOps;
import app.merger.util.MergerUtils;
import app.mediapicker.MediaStoreSource;
import app.outputmedia.OutputMediaDetailUseCase;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import billing.PurchaseManager;
import callbacks.MergeCallback;
import components.MediaHelper;
import components.PlayerController;
import components.ToolPresenter;
import app.dialog.DialogTagResolver;
import document.DocumentNode;
import events.ScreenViewLogger;
import feedback.ReportPrompt;
import feedback.ReportPromptListener;
import files.DocumentFilter;
import files.VideoModel;
import popup.PopupHelper;
import queue.MergeQueue;
import report.BugReporter;
import result.Result;

import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.OptionSelectorActivity;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdLoader;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.service.MergerService;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;
import com.draranor.video_isfresh27.R;

import java.io.File;
import java.util.List;
import java.util.Objects;

/**
 * Presenter class for processing screen
 */
public class ProcessingScreenPresenter implements ProcessingActions, ServiceConnection, MergeCallback, MergeQueue.ProgressListener {
    private FragmentActivity activity;

    /**
     * Main-looper handler; success, failure, count updates, deferred merge starts and the delayed
     * interstitial are all posted here so they run on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private PlayerController playerController;

    /**
     * Injected handler (constructor argument dialogMediator); used for the banner ad load and for
     * applying raw progress in onProgressChanged.
     */
    private Handler handler;
    private ProcessingScreen screen;
    /**
     * Created in onCreate; saveState, restoreState and onResume use it, so they must run after
     * onCreate.
     */
    private ScreenTracker deepLinkHelper;
    private AdLoader progressAdLoader;
    private AdLoader secondAdLoader;
    /**
     * Queue from requestFactory used to fetch the stored MergeTask; its answer comes back through
     * onInfoRetrieved or onInfoFailed.
     */
    private MergeQueue pendingRequest;

    private MergerCommandFactory outputSaver;

    private DialogTagResolver adManager;

    private ProcessingViews progressViews;

    private MediaHelper requestFactory;

    private SupportedFormats adProvider;

    private DialogFactory settingsProvider;

    /**
     * Assigned only in onServiceConnected and null until the bind completes; startMerge and the
     * deferred start callbacks use it without a check, so they must run after the connection.
     */
    private MergerService mergerService;
    /**
     * Becomes true once the merge has ended (success, failure or onFinish); lets onBackPressed
     * finish the activity and keeps the ad view hidden in onResume.
     */
    private boolean outputLoader;
    /**
     * Set when the popup is shown in onCreate; while true, showAdIfReady does nothing, so no
     * interstitial follows the popup.
     */
    private boolean adShown = false;
    /**
     * Makes the first-progress ad logic in onProgressChanged run at most once per presenter.
     */
    private boolean progressStarted;
    /**
     * Set by startMerge; on a later reconnect onServiceConnected fetches the stored task instead
     * of starting another merge.
     */
    private boolean serviceStarted;
    /**
     * Read from the launch intent in onCreate; when true, onServiceConnected never starts a new
     * merge and the first-progress ad step is skipped.
     */
    private boolean startedFromNotification;
    /**
     * Gates the automatic report prompt in showReportPrompt; cleared once the user answers it or
     * reports manually.
     */
    private boolean canShowAd = true;

    /**
     * Details of the finished output, filled by showOutputInfo; for "external" output, shareOutput
     * and openOutputFile show an error toast while it is still null.
     */
    private VideoModel outputInfo;

    /**
     * Current task, null until taken from a running service or fetched via pendingRequest; its
     * retry count, output path and status drive most decisions here.
     */
    private MergeTask mergeInfo;

    /**
     * Instantiates a new processing screen presenter.
     *
     * @param activity         the activity
     * @param playerController provides the progress views
     * @param viewRegistry     creates the merge info queue
     * @param saverFactory     the merge command factory
     * @param dialogMediator   handler used for ad loading and progress updates
     * @param autoApplyDecider provides the supported formats
     * @param settingsProvider the dialog factory
     */
    public ProcessingScreenPresenter(FragmentActivity activity, PlayerController playerController, MediaHelper viewRegistry
            , MergerCommandFactory saverFactory, Handler dialogMediator, ToolPresenter autoApplyDecider,
                                     DialogFactory settingsProvider) {
        this.activity = activity;
        this.playerController = playerController;
        // The views object comes from the player controller, so attachScreen must hand it the
        // screen before any progress call.
        this.progressViews = playerController.getProcessingViews();
        this.requestFactory = viewRegistry;
        this.outputSaver = saverFactory;
        this.handler = dialogMediator;
        this.adProvider = autoApplyDecider.getSupportedFormats();
        this.adManager = settingsProvider.createActivityHelper();
        this.settingsProvider = settingsProvider;
        // Ensures the internal merged-video folder exists before any merge writes there; the
        // mkdirs result is ignored.
        File mergeDest = new File(AppConfig.moviesDirPath + AppConfig.mergedVideoDir);
        if (!mergeDest.exists()) {
            mergeDest.mkdirs();
        }
    }

    /**
     * Removes this callback from a known service.
     */
    private void detachFromService() {
        if (mergerService != null) {
            mergerService.removeObserver(this);
        }
    }

    private void applyFinishState(boolean success, boolean userCanceled) {
    }

    /**
     * Reduces width:height by their greatest common divisor, e.g. 1920 and 1080 share 120, giving
     * "[16:9]"; with both values 0 the divisor is 0 and the division throws ArithmeticException.
     */
    private String formatAspectRatio(long numerator, long denominator) {
        return "[" + numerator / (gcd(numerator, denominator)) +
                ":" + denominator / (gcd(numerator, denominator)) + "]";
    }

    /**
     * Shows the popup only when PopupHelper allows it, and records that so the interstitial path
     * in showAdIfReady is suppressed afterwards.
     */
    private void showPopupIfNeeded() {
        PopupHelper helper = PopupHelper.INSTANCE;
        if (helper.shouldShow(activity, true)) {
            this.adShown = true;
            helper.show(activity, true);
        }
    }

    private void recordScreenView() {
        ScreenViewLogger.INSTANCE.log(activity);
    }

    private void onMergeFinishedUi() {
    }

    private String getStringResource(int resId) {
        return activity.getResources().getString(resId);
    }

    /**
     * Euclid's algorithm by recursion: gcd(1920, 1080) calls gcd(1080, 840), gcd(840, 240),
     * gcd(240, 120) and finally gcd(120, 0), which returns 120; gcd(0, 0) returns 0.
     */
    public long gcd(long a, long b) {
        return (b == 0) ? a : gcd(b, a % b);
    }


    /**
     * Handles a fetched task whose status is still merging, converting or copying, deciding
     * between one more attempt and giving up.
     */
    private void handleOnProgressStatus() {
        Log.d("ProcessingScreen", "handleOnProgressStatus: ");
        // retry merging while the service is idle and retries remain
        if (mergerService == null || (mergerService.isRunning() || !((mergeInfo.getRetryCount() < 3)))) {
            finishWithMessage(false, activity.getString(R.string.merging_failed));
        } else {
            startMerge();
        }
    }

    /**
     * Shows the native ad container and loads into it; any exception is only printed, so a failed
     * ad load leaves the rest of the screen working.
     */
    private void loadProgressAd() {
        try {
            screen.getNativeAdContainer().setVisibility((View.VISIBLE));
            progressAdLoader = new AdLoader(activity, screen.getNativeAdContainer(), activity);
            progressAdLoader.loadNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a last ad time is recorded (onProgressChanged sets it to -1 on first
     * progress), remote config allows interstitials and at least the configured interval has
     * passed, e.g. an interval of 60000 ms with the last ad 90000 ms ago passes; Math.abs also
     * accepts a clock that moved backwards.
     */
    private boolean shouldShowInterstitial() {
        AdUtils adUtils = AdUtils.INSTANCE;
        return adUtils.getLastAdTime() != -1 &&
                RemoteConfigManager.getInstance().getCanShowInterstitialAd(activity) &&
                Math.abs(System.currentTimeMillis() -
                        adUtils.getLastAdTime())
                        >= RemoteConfigManager.getInstance().getInterstitialInterval(activity);
    }

    /**
     * Observer for user type changes; hides the native ad once ads are no longer allowed and never
     * shows it again here.
     */
    private void onUserTypeChanged(User.Type type) {
        if (!AppUtils.canShowAds(activity)) {
            progressViews.hideNativeAd();
        }
    }

    /**
     * Observer for the purchase list; a null list is ignored rather than clearing the tracker's
     * purchases.
     */
    private void onItemsLoaded(List items) {
        if (items == null) {
            return;
        }
        deepLinkHelper.setPurchases(items);
    }

    /**
     * When a task exists that does not allow sequential merge, the counts are hidden instead of
     * updated; otherwise progress is capped at count, so a value of 6 for 5 inputs still shows 5
     * of 5, and with no task yet the values are shown as given.
     */
    private void updateProgress(int progress, int count) {
        boolean sequential = mergeInfo != null && !mergeInfo.isSequentialMergeAllowed();
        if (sequential) {
            progressViews.resetViews();
            return;
        }

        progress = Math.min(progress, count);
        progressViews.updateCounts(progress, count);
    }

    /**
     * Failure path, run on the main looper via finishWithMessage; a user stop shows the stopped
     * state, and any other failure except the cancellation message offers the bug report prompt.
     * Either way the process flag is cleared and outputLoader set so back can finish the activity.
     */
    private void showFailure(boolean userStopped, String message) {
        updateAdVisibility(false);
        applyFinishState(userStopped, false);
        progressViews.hideInfo();
        progressViews.showFailureAnimation();
        progressViews.setHeaderText(message);

        if (userStopped) {
            screen.showStoppedState();
        } else if (!Objects.equals(message, getStringResource(R.string.merging_cancelled))) {
            showReportPrompt();
        }

        AppPreferences.setVideoMergerProcessActive(activity, false);
        outputLoader = true;
        cancelMergeNotification();
    }

    /**
     * Success path, run on the main looper via onMergeSuccess; needs a non-null mergeInfo for the
     * output path and file name.
     */
    private void showSuccess() {
        AppPreferences.setVideoMergerProcessActive(activity, false);
        updateAdVisibility(false);
        applyFinishState(false, true);
        progressViews.hideInfo();
        progressViews.showSuccessAnimation();
        progressViews.setMessage(activity.getString(R.string.merge_success_message));
        // Shows the internal merged folder plus the file name; updateLocationLabel then replaces
        // it with a label for external output.
        progressViews.setOutputPath(String.format("%s%s"
                , AppConfig.moviesDirPath + AppConfig.mergedVideoDir, mergeInfo.getOutputFileName()));
        updateLocationLabel();
        showOutputInfo();
        outputLoader = true;
        cancelMergeNotification();
        onMergeFinishedUi();

        // Offers the purchase flow at most once per presenter through rewardShown; only when it is
        // not offered does the interstitial check run.
        if (AppUtils.canShowDialog(activity, null) &&
                AppUtils.shouldShowAd(activity) && !rewardShown) {
            rewardShown = true;
            AppUtils.maybeShowPurchase(activity, true);
        } else if (shouldShowInterstitial()) {
            showAdIfReady();
        }
    }

    /**
     * Runs on the plain thread that prepareExternalOutput starts; a null uri from MergerUtils ends
     * in the failure path.
     */
    private void prepareOutputUri() {
        Uri output = MergerUtils.getMergerFileUri(activity, mergeInfo.getOutputFileName());
        processOutputUri(output);
    }

    /**
     * Loads the interstitial with the application context; scheduleUiRefresh posts it only when no
     * wait is already pending.
     */
    private void preloadAd() {
        InterstitialManager.Companion.getInstance().loadAd(activity.getApplicationContext());
    }

    /**
     * External output gets the label "CustomLocation"; internal output keeps the path set by
     * showSuccess but is made non-clickable.
     */
    private void updateLocationLabel() {
        if ("external".equals(mergeInfo.getOutputPath())) {
            screen.getOutputPathTextView().setText("CustomLocation");
        } else {
            screen.getOutputPathTextView().setClickable(false);
        }
    }

    /**
     * Does nothing when ads are not allowed or the popup was already shown; otherwise switches to
     * the UI thread for the loading overlay and the delayed interstitial.
     */
    private void showAdIfReady() {
        if (AppUtils.canShowAds(activity) && !adShown) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scheduleUiRefresh();
                }
            });
        }
    }

    /**
     * A null uri reports a merge failure. The path arrives through a callback, so the
     * merge start is posted to the main looper, and mergerService must be non-null by then.
     */
    private void processOutputUri(Uri uri) {
        if (uri != null) {
            SafPaths.getSafPathFromUriAsync(String.valueOf(uri), new SafPaths.PathCallback() {
                @Override
                public void onResult(String safPath) {
                    // Both values are stored on the shared task before the start is posted, so the
                    // service receives the resolved output.
                    mergeInfo.setSavedSafPath(safPath);
                    mergeInfo.setOutputUri(uri.toString());
                    mainHandler.post(()-> applyResult());
                }

                private void applyResult() {
                    // Tasks that allow sequential merge go to resumeTask and all others to
                    // startTask, the same split as in prepareInternalOutput.
                    if (mergeInfo.isSequentialMergeAllowed()) {
                        mergerService.resumeTask(mergeInfo, outputSaver);
                    } else {
                        mergerService.startTask(mergeInfo, outputSaver);
                    }
                }
            });
        } else {
            finishWithMessage(false, activity.getString(R.string.merging_failed));
        }
    }

    /**
     * Starts the billing client connection from onCreate, after the purchase list observer has
     * been registered.
     */
    private void initAdManager() {
        PurchaseManager.getInstance(
                ).getBilling(activity)
                .startConnection();
    }

    /**
     * Clears the notification posted under id 111 once the merge has ended, on both success and
     * failure.
     */
    private void cancelMergeNotification() {
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(111);
    }

    /**
     * Clears the notification under id 222; onStart and onStop both call it, so it is removed
     * whenever the screen is shown or hidden.
     */
    private void cancelProgressNotification() {
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(222);
    }

    /**
     * The banner load is posted to the injected handler rather than run inline; failures are only
     * printed.
     */
    private void createAdLoaderAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                //load ads
                try {
                    secondAdLoader = new AdLoader(activity, screen.getBannerAdContainer(), activity);
                    secondAdLoader.loadBannerAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills size, resolution and aspect ratio for the finished output. Output with a uri is looked
     * up in the merger folder, which yields both its size and the VideoModel later used for
     * sharing; output without one is sized from its file path.
     */
    private void showOutputInfo() {
        try {
            long mergedFileSize = 0;
            //setting resolution & file size here
            if (mergeInfo.getOutputUri() != null) {
                try {
                    OutputMediaDetailUseCase outputMediaDetailUseCase =
                            new OutputMediaDetailUseCase(new MediaStoreSource(activity));

                    DocumentNode file =
                            MergerUtils.findMergerFile(activity, mergeInfo.getOutputFileName());

                    String parentNodePath =
                            MergerUtils.getMergerFolderPath(activity);

                    Result result = outputMediaDetailUseCase.invoke(
                            new DocumentFilter(null, parentNodePath, file.getName(),
                                    null, null)
                    );
                    if (result instanceof Result.Success) {
                        Result.Success success = (Result.Success) result;
                        outputInfo = (VideoModel) success.getData();
                    } else if (result instanceof Result.Failure) {
                        Result.Failure failure = (Result.Failure) result;
                        Log.d("ProcessingScreen", "showOutputInfo: fetch error " + failure.getError());
                    }
                    // If findMergerFile returns null, file.getName throws above, the inner catch
                    // swallows it and the size stays 0.
                    mergedFileSize = file.getSize();

                } catch (Exception e) {

                }
            } else {
                mergedFileSize = FileOps.fileLength(mergeInfo.getOutputPath());
            }
            String formattedSize = AppUtils.formatFileSize(mergedFileSize);
            String widthHeightText = mergeInfo.getWidthOrDefault() +
                    "x" + mergeInfo.getHeightOrDefault();
            // A placeholder ratio goes in first, so if formatAspectRatio throws (for example with
            // both dimensions 0), size and resolution are still shown.
            progressViews.setOutputInfo(formattedSize, widthHeightText, "[]");
            String aspectRatioText = formatAspectRatio(mergeInfo.getWidthOrDefault(),
                    mergeInfo.getHeightOrDefault());
            progressViews.setOutputInfo(formattedSize, widthHeightText, aspectRatioText);
        } catch (Exception e) {
            android.util.Log.d("ProcessingScreen", "showOutputInfo: Error calculating size");
        }
    }

    /**
     * Shown only until the user answers once; accepting sends a report for the task's process id,
     * just like reportIssue.
     */
    private void showReportPrompt() {
        if (!canShowAd) {
            return;
        }
        ReportPrompt.INSTANCE.show(activity, 1, new ReportPromptListener() {
            @Override
            public void onAccepted() {
                BugReporter.getInstance().sendReport(activity, mergeInfo.getProcessId());
                screen.showReportSent();
                canShowAd = false;
            }

            @Override
            public void onDeclined() {
                canShowAd = false;
            }
        });

    }

    /**
     * From Android O onward the service is started as a foreground service, on older versions with
     * a plain start; start failures are only printed.
     */
    private void startMergerService() {
        try {
            Intent mergerServiceIntent;
            mergerServiceIntent = new Intent(activity, MergerService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(mergerServiceIntent);
            } else {
                activity.startService(mergerServiceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // shows the loading overlay and, after a delay, the interstitial if the screen is still resumed
    private void scheduleUiRefresh() {
        screen.showAdLoading();

        // Only the first call while waiting preloads the ad, so repeated calls do not queue
        // duplicate loads.
        if (!waitingForUpdate) {
            mainHandler.post(this::preloadAd);
        }
        waitingForUpdate = true;

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screen.hideAdLoading();
                // If the screen paused meanwhile, waitingForUpdate stays true and onResume calls
                // showAdIfReady to try again.
                if (resumed) {
                    InterstitialManager.Companion.getInstance().showInterstitialAd(activity, null);
                    waitingForUpdate = false;
                }
            }
        }, AppConfig.pollIntervalMs);
    }


    /**
     * Entry point for a merge attempt: with no task it fetches one first, and onInfoRetrieved may
     * come back here through handleOnProgressStatus. Needs mergerService non-null, which its
     * callers ensure, and each call counts one retry.
     */
    private void startMerge() {
        if (mergeInfo == null) {
            bindMergeRequest();
            return;
        }
        mergeInfo.setRetryCount(mergeInfo.getRetryCount() + 1);
        serviceStarted = true;
        startMergerService();
        // Registered at once so progress and finish callbacks from this attempt reach the
        // presenter.
        mergerService.addObserver(this);
        // external output is resolved through a document uri
        if ("external".equals(mergeInfo.getOutputPath())) {
            prepareExternalOutput();
        } else {
            // internal output is resolved through its file path
            prepareInternalOutput();
        }
    }

    /**
     * Fetches the stored task asynchronously with the presenter as listener, so the answer arrives
     * in onInfoRetrieved or onInfoFailed.
     */
    private void bindMergeRequest() {
        pendingRequest = requestFactory.createMergeQueue();
        pendingRequest.retrieve(this);
    }
    /**
     * Makes cancelMerge act only once; nothing in this class resets it.
     */
    boolean cancelRequested = false;
    /**
     * True between onResume and onPause; the delayed interstitial is shown only while it holds.
     */
    private boolean resumed = false;
    private boolean rewardShown = false;
    /**
     * True from scheduleUiRefresh until the interstitial is actually shown.
     */
    private boolean waitingForUpdate = false;


    /**
     * Update ad visibility.
     *
     * @param canShow the can show
     */
    public void updateAdVisibility(boolean canShow) {
        // The request is ANDed with the remote flag, so the retry message shows only when both
        // allow it, and false always hides it.
        canShow &= RemoteConfigManager.getInstance().getCanShowRetryMessage(activity);
        progressViews.setCancelVisible(canShow);
    }

    /**
     * Attach ui.
     *
     * @param screen the ui
     */
    public void attachScreen(ProcessingScreen screen) {
        this.screen = screen;
        // Forwards the screen so ProcessingViews can reach its views; must run before any progress
        // view call.
        progressViews.setScreen(screen);
    }

    /**
     * Hides the ad view when PopupHelper says not to show, then refreshes the helper's state
     * either way.
     */
    public void hideProgressAd() {

        PopupHelper helper = PopupHelper.INSTANCE;
        boolean hideAd = !helper.shouldShow(activity, false);
        if (hideAd) {
            progressViews.setAdVisible(false);
        }
        helper.refresh(activity, false);
    }

    /**
     * Both observers are tied to the activity; user type changes may hide the native ad, and
     * purchase lists feed the tracker.
     */
    public void observeUserAndPurchases() {
        User.Companion.observeUserType(activity, this::onUserTypeChanged);

        PurchaseManager.getInstance()
                .getBilling(activity)
                .getPurchaseList()
                .observe(activity, this::onItemsLoaded);
    }

    /**
     * Called by the service or by onInfoRetrieved; posting keeps showSuccess on the main looper.
     */
    @Override
    public void onMergeSuccess() {
        // update the UI on main thread
        mainHandler.post(() -> showSuccess());
    }

    /**
     * Drops any pending bug report, opens the option selector and closes the whole task; with a
     * null task the discard throws, which is swallowed so the navigation still happens.
     */
    @Override
    public void restartWithOptions() {
        try {
            BugReporter.getInstance().discardReport(mergeInfo.getProcessId());
        } catch (Exception ignored) {

        }
        Intent scrnIntent = new Intent(activity, OptionSelectorActivity.class);
        scrnIntent.putExtra("canShowIAPReview", true);
        activity.startActivity(scrnIntent);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finishAffinity();
    }

    /**
     * Shared failure entry for service callbacks, retry exhaustion and info errors; handled is
     * passed on as userStopped.
     */
    @Override
    public void finishWithMessage(boolean handled, String str) {
        // update the UI on main thread
        mainHandler.post(() -> showFailure(handled, str));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1001) {
            Toast.makeText(activity, R.string.report_sent, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openFeedback() {
        AppUtils.sendFeedback(activity);
    }

    /**
     * On back pressed.
     */
    public void onBackPressed() {
        // Pops every back stack entry at once; with none, back finishes the activity only after
        // the merge ended and is ignored during a merge.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            activity.getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            if (outputLoader) {
                // Finish activity
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }


    @Override
    public void exitToHome() {
        try {
            // Errors here, including a null task, are ignored; if this activity is the task root
            // the option selector is opened first so a screen remains in the task.
            BugReporter.getInstance().discardReport(mergeInfo.getProcessId());
        } catch (Exception ignored) {

        }
        if (activity.isTaskRoot()) {
            activity.startActivity(new Intent(activity, OptionSelectorActivity.class));
        }
        activity.finish();
    }


    /**
     * On create.
     */

    public void onCreate() {
        // Requires attachScreen first, since this method touches screen; ad loaders are created
        // only when ads may be shown.
        startedFromNotification = activity.
                getIntent().
                getBooleanExtra("startFromNotification", false);
        deepLinkHelper = new ScreenTracker(activity);
        observeUserAndPurchases();
        initAdManager();
        showPopupIfNeeded();
        // Set selected so the marquee text scrolls
        screen.getTitleTextView().setSelected(true);
        // Load ads when ads may be shown
        if (AppUtils.canShowAds(activity)) {
            loadProgressAd();
            createAdLoaderAsync();
            InterstitialManager.Companion.getInstance().loadAd(activity);
        }


    }

    /**
     * Report issue.
     */
    @Override
    public void reportIssue() {
        // A manual report also disables the automatic prompt, so the user is not asked again.
        canShowAd = false;
        BugReporter.getInstance().sendReport(activity, mergeInfo.getProcessId());
        screen.showReportSent();

    }

    /**
     * On pause.
     */
    public void onPause() {
        // Clearing resumed keeps a pending delayed interstitial from showing while the screen is
        // hidden.
        resumed = false;
        ReportPrompt.INSTANCE.dismiss();

        if (AppUtils.canShowAds(activity)) {
            AdController.Companion.getInstance().pauseAd();
            InterstitialManager.Companion.getInstance().pauseAd();
        }
    }

    /**
     * On resume.
     */
    public void onResume() {
        resumed = true;
        deepLinkHelper.logEvent("involuntary_open_process_screen");
        recordScreenView();
        // The ad view stays hidden when adFree is set and after the merge has ended.
        progressViews.setAdVisible(!AppConfig.adFree && !outputLoader);
        if (AppUtils.canShowAds(activity)) {
            AdController.Companion.getInstance().resumeAd(activity.getApplicationContext());
            InterstitialManager.Companion.getInstance().resumeAd(activity.getApplicationContext());
        }
        // Retries an interstitial that was postponed because the screen paused before its delay
        // ran out.
        if (waitingForUpdate) {
            showAdIfReady();
        }
    }

    @Override
    public void hideAd() {
        hideProgressAd();
    }

    /**
     * On finish.
     */
    @Override
    public void onFinish() {
        // Marks the merge as ended without changing the UI, so back can finish the activity.
        outputLoader = true;
    }

    // ServiceConnection implementation
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        android.util.Log.d("ProcessingScreen", "onServiceConnected: ");
        // The binder is cast to MergerService.MergerBinder, and a running service supplies the
        // current task.
        mergerService = ((MergerService.MergerBinder) service).getService();
        if (mergerService.isRunning()) {
            mergeInfo = mergerService.getCurrentTask();
        }

        mergerService.addObserver(this);
        // A running service is only observed; an idle service on a notification launch or after an
        // earlier start has its stored task fetched; otherwise this is a fresh launch and a new
        // merge starts.
        if (mergerService.isRunning() || startedFromNotification || serviceStarted) {
            // service idle: fetch the stored merge info
            if (!mergerService.isRunning()) {
                bindMergeRequest();
            }
        } else {
            startMerge();
        }

        if (mergeInfo != null) {
            // Shows counts at once from the task's zero-based index, e.g. index 2 of 5 inputs
            // shows 3 of 5.
            onMergeProgress(mergeInfo.getCurrentIndex() + 1,
                    mergeInfo.getInputPaths().size());
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * On progress changed.
     *
     * @param progress the progress
     * @param expSize  the exp size
     */
    @Override
    public void onProgressChanged(double progress, long expSize) {

        // On the first progress event of a launch not made from the notification, the last ad time
        // is set to -1, which keeps shouldShowInterstitial false until it is set again, and the ad
        // path runs once.
        if (!startedFromNotification && !progressStarted) {
            progressStarted = true;
            AdUtils.INSTANCE.setLastAdTime(-1);
            showAdIfReady();
        }
        // The retry preference is read before posting, and the views are then updated on the
        // injected handler.
        boolean canShow = AppPreferences.getRetryWithDefaultInsteadOfFastMergingSpeed(activity);
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateAdVisibility(canShow);
                progressViews.updateProgress(progress, expSize);
            }
        });
    }

    /**
     * Prepare external output.
     */
    public void prepareExternalOutput() {
        // Resolves the external output uri on a new thread; processOutputUri then posts the start
        // back to the main looper.
        new Thread(() -> prepareOutputUri()).start();
    }

    /**
     * Prepare internal output.
     */
    public void prepareInternalOutput() {
        // A "uri_is_null" result leaves the task's SAF path unset, but the merge is started either
        // way.
        SafPaths.getSafPathFromFileAsync(mergeInfo.getOutputPath(), new SafPaths.PathCallback() {
            @Override
            public void onResult(String safPath) {
                if (!safPath.equals("uri_is_null")) {
                    mergeInfo.setOutputSafPath(safPath);
                }
                mainHandler.post(() -> applyResult());
            }

            private void applyResult() {
                if (mergeInfo.isSequentialMergeAllowed()) {
                    mergerService.resumeTask(mergeInfo, outputSaver);
                } else {
                    mergerService.startTask(mergeInfo, outputSaver);
                }
            }
        });
    }


    /**
     * On save instance state.
     *
     * @param outState the out state
     */
    public void
    saveState(Bundle outState) {
        // Persists only the deep link flag; restoreState reads it back and needs deepLinkHelper
        // from onCreate.
        outState.putBoolean("deep_link_handled", deepLinkHelper.isDeepLinkHandled());
    }

    /**
     * On restore instance state.
     *
     * @param savedInstanceState the saved instance state
     */
    public void restoreState(Bundle savedInstanceState) {
        boolean callbackCalled;

        callbackCalled = savedInstanceState.getBoolean("deep_link_handled");
        deepLinkHelper.setDeepLinkHandled(callbackCalled);
    }

    /**
     * On stop.
     */
    public void onStop() {
        // Removes the observer, unbinds and drops the action listener, undoing what onStart set
        // up.
        detachFromService();
        activity.unbindService(this);

        screen.removeActionListener(this);

        cancelProgressNotification();
    }

    /**
     * On start.
     */
    public void
    onStart() {
        Log.d("ProcessingScreen", "onStart: ");
        Intent intent = new Intent(activity, MergerService.class);
        // BIND_AUTO_CREATE creates the service if needed; the task arrives later in
        // onServiceConnected.
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);

        screen.addActionListener(this);
        progressViews.resetProgress();

        // clear notifications if any
        cancelProgressNotification();

        // On a restart the service is already known, so the observer removed in onStop is added
        // again before the new connection returns.
        if (mergerService != null) {
            mergerService.addObserver(this);
        }
        if (mergeInfo != null) {
            onMergeProgress(mergeInfo.getCurrentIndex() + 1,
                    mergeInfo.getInputPaths().size());
        }
    }

    @Override
    public void onInfoRetrieved(MergeTask info) {
        mergeInfo = info;

        if (mergeInfo == null) {
            onInfoFailed();
            return;
        }
        if (mergeInfo.getProcessStatus() == ProcessStatus.SUCCESS) {
            onMergeSuccess(); // use success screen
        } else if (mergeInfo.getProcessStatus() == ProcessStatus.FAILED) {
            finishWithMessage(false, mergeInfo.getOutputMessage());
        } else if (mergeInfo.getProcessStatus() == ProcessStatus.MERGING_VIDEOS ||
                mergeInfo.getProcessStatus() == ProcessStatus.CONVERTING_VIDEOS || mergeInfo.getProcessStatus() == ProcessStatus.VIDEO_COPY) {
            handleOnProgressStatus();
        }
        android.util.Log.d("ProcessingScreen", "infoRetrieved: " + mergeInfo.getProcessStatus());
    }

    @Override
    public void onInfoFailed() {
        android.util.Log.d("ProcessingScreen", "infoRetrievingFailed: ");
        finishWithMessage(false, activity.getResources().getString(R.string.info_retrieve_failed));
    }

    /**
     * Open output folder.
     */
    @Override
    public void openOutputFolder() {
        // Opens the custom output directory stored in preferences with a view intent; any failure,
        // including no app to handle it, is ignored.
        try {
            String outputDir = AppPreferences.getCustomOutputDir(activity);
            Uri uri = Uri.parse(outputDir);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivityForResult(intent, 0);
        } catch (Exception ignored) {

        }

    }

    /**
     * Share output.
     */
    @Override
    public void shareOutput() {
        // External output is shared through the uri found by showOutputInfo, internal output
        // through its file path.
        if ("external".equals(mergeInfo.getOutputPath())) {

            if (outputInfo == null) {
                Toast.makeText(activity, getStringResource(R.string.something_went_wrong)
                        , Toast.LENGTH_SHORT).show();
                return;
            }

            Uri uri = Uri.parse(outputInfo.getUri());
            MergerUtils.shareMedia(activity, uri, false);
        } else {
            AppUtils.shareFileAndSend(activity, mergeInfo.getOutputPath(), false);
        }
    }

    /**
     * Open output file.
     */
    @Override
    public void openOutputFile() {
        // Same split as shareOutput; any exception shows the generic error toast.
        try {
            if ("external".equals(mergeInfo.getOutputPath())) {
                if (outputInfo == null) {
                    Toast.makeText(activity, getStringResource(R.string.something_went_wrong)
                            , Toast.LENGTH_SHORT).show();
                    return;
                }

                AppUtils.openWithViewer(activity, Uri.parse(outputInfo.getUri()), "video/*");

            } else {
                AppUtils.openMediaFile(activity, mergeInfo.getOutputPath(), false);
            }
        } catch (Exception e) {
            Toast.makeText(activity, getStringResource(R.string.something_went_wrong)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void cancelMerge() {
        // Only the first call acts: the views switch to an indeterminate cancelling state, and the
        // service is told to cancel only if it is already connected.
        if (cancelRequested) {
            return;
        }
        cancelRequested = true;
        progressViews.showCancelling();
        if (mergerService != null) {
            mergerService.cancel();
        }

    }

    @Override
    public void onMergeProgress(int currentProgress, int total) {
        // Update the UI on main thread
        mainHandler.post(() -> updateProgress(currentProgress, total));
    }

}
