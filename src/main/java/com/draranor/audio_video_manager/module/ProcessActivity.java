/*
 * Base activity for media processing screens: it runs ffmpeg work through a response handler,
 * shows progress in a dialog fragment, gates processing behind interstitial ads for free users,
 * and collects output names through a save-as dialog and permission flow. Handler callbacks move
 * status between IDEAL and PROCESSING and lead to finishProcessing, publishResult and
 * handleProcessFailure. dispatchProgressUpdate posts every change to the fragment on the UI
 * handler. Shared flags (busy, adPending, adEnabled, isResumed) coordinate showAdIfFree,
 * showAdThenProcess and the lifecycle methods. Pending-path fields carry a chosen input or output
 * across a permission request to onPermissionGranted or onPermissionDenied, and subclasses supply
 * processOutput, showFailure, onProcessingSuccess and onProcessAborted.
 */
package com.draranor.audio_video_manager.module;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.FragmentManager;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.adhelper.util.AdType;
import com.draranor.audio_video_manager._enum.FfmpegErrors;
import com.draranor.audio_video_manager._enum.ProgressUpdateTask;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdLoader;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.common.BaseProcessingActivity;
import com.draranor.audio_video_manager.feedback.FeedbackActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import ads.interstitial.AdEventListener;
import ads.interstitial.InterstitialManager;
import ads.interstitial.RemoteConfigManager;
import callbacks.MediaPickerCallbacks;
import app.converter.command.MediaProcessCommand;
import app.notification.FileNameDialog;
import files.MediaModel;
import app.dialog.ProcessingInfo2;
import app.dialog.ProgressDialog2;
import report.BugReporter;
import ui.FileOpener;
import ui.FileViewer;
import app.ui.PermissionHelper;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DecimalRangeFilter;
import app.util.FileUtils;
import app.util.NetworkUtils;
import app.wakelock.BatchProcessWakeLock;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.draranor.cross_promo.helpers.LanviTecType;

/**
 * The Activity dealing with files.
 */
public abstract class ProcessActivity extends BaseProcessingActivity implements ProgressDialog2.ProgressDialogListener, MediaPickerCallbacks {

    /**
     * Read by finishProcessing, onShare, onNegative and onFeedback; on success it is published
     * only when it does not contain AppConfig.tempDir.
     */
    public String outputPath;
    /**
     * Assigned in onCreate by initResponseHandler, so it is null before onCreate runs.
     */
    public ExecuteBinaryResponseHandler ffmpegResponseHandler;
    /**
     * Divisor for the percentage in updateProgressFromText; it must be set, in the same unit as
     * the first number of each progress message, before progress arrives.
     */
    public Long totalDuration = 0L;
    /**
     * Set to PROCESSING by onStart and by progress updates, and set back to IDEAL on success,
     * failure and finish; onResume reopens the progress dialog while it is PROCESSING.
     */
    public ProcessingStatus status = ProcessingStatus.IDEAL;
    /**
     * Newline, two tabs and a bullet character, used to start an item in a bulleted text block.
     */
    protected final String bulletSeparator = "\n\t\t\u2022";
    protected MediaModel selectedFile;
    protected PermissionHelper permissionHelper;
    /**
     * Loading spinner created in onCreate. showAdThenProcess shows it while an ad is pending, and
     * it is dismissed after the ad delay or in onStop. showAdIfFree will not start an ad run while
     * it is showing.
     */
    protected ProgressDialog progressDialog;
    protected String lastCommand = null;
    /**
     * Starts at 20000 ms (20 s) and is replaced in onCreate by the remote-config extraction
     * timeout.
     */
    protected long adWaitMillis = 20000;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread; onStop
     * clears everything queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Network availability at onCreate. Both canShowInterstitial and canShowRewarded require it,
     * so an activity started offline never returns true from them.
     */
    private boolean canShowAd;
    /**
     * Created lazily by getHelper.
     */
    private BatchProcessWakeLock helper;
    /**
     * Created on demand in showProgressDialogNow. Its presence decides whether progress, messages
     * and errors go to the fragment or are dropped or shown elsewhere.
     */
    private ProgressDialog2 progressFragment;
    /**
     * Set when the user cancels the running process; the failure handler then skips the error message
     */
    private boolean isRetrying;
    /**
     * Shared by every dialog this class builds, so a newer dialog replaces the reference to an
     * older one.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * Set when showAdIfFree starts an ad run or the delayed interstitial is about to show, and
     * cleared by publishResult or setBusy(false). showAdIfFree does nothing while it is set.
     */
    private boolean busy = false;
    /**
     * Rebuilt by refreshAdLoader against the current progress fragment's ad frame; it stays null
     * until a fragment exists.
     */
    private AdLoader adLoader;
    /**
     * Saved and restored with instance state. It is set by allowNativeAd and cleared by
     * onSuccess2, and loadAdIfFree loads only while it is set.
     */
    private boolean canShowNativeAd;
    /**
     * Starts true and is set false by showAdThenProcess until an ad callback sets it back. While
     * it is false, onResume calls showAdThenProcess again, so a run whose delay elapsed while the
     * activity was paused is retried.
     */
    private boolean adPending = true;
    /**
     * False from the moment an interstitial is shown until it is dismissed or fails; onResume
     * resumes the interstitial manager only while it is true.
     */
    private boolean adEnabled = true;
    /**
     * Input path and overwrite flag chosen in requestFileName, held until the permission result
     * starts processing them.
     */
    private String pendingInputPath = "";
    private boolean pendingFlag = false;
    /**
     * Sanitized output name stored by FileNameCheckCallback. In both permission handlers a pending
     * output is served before a pending input.
     */
    private String pendingPath = "";
    private boolean hasPendingOutput = false;
    private boolean hasPendingInput = false;

    /**
     * Copies the stored counter into AppConfig.pendingCount once, in onCreate. canShowInterstitial
     * and canShowRewarded compare that counter against stored marks, and onResume increments it.
     */
    private void updateCurrentTime() {
        AppConfig.pendingCount = AppPreferences.getCounter(this);
    }

    /**
     * True between onResume and onPause. The delayed ad runnable shows the interstitial only when
     * this is true; onCreate sets it early so the first-launch ad can show before onResume runs.
     */
    private boolean isResumed = false;
    /**
     * Set by markRewardPending; onSuccess2 consumes it by showing the rate dialog, and it takes
     * priority over pendingAdAfterSuccess.
     */
    private boolean pendingInterstitial;
    /**
     * Set by markAdPending; onSuccess2 consumes it by opening the purchase screen when
     * pendingInterstitial is not set.
     */
    private boolean pendingAdAfterSuccess;

    /**
     * Static package-level setters let FileNameCheckCallback fill these private fields before it
     * requests permission.
     */
    static void setHasPendingOutput(ProcessActivity activity, boolean hasPendingOutput) {
        activity.hasPendingOutput = hasPendingOutput;
    }

    static void setPendingPath(ProcessActivity activity, String pendingPath) {
        activity.pendingPath = pendingPath;
    }

    /**
     * Shows the loading spinner, resumes the interstitial manager, and after AppConfig.adShowDelay
     * tries to show an interstitial if the activity is still resumed; the spinner is dismissed at
     * the end of that delayed run either way. If the activity is paused when the delay ends, no ad
     * is shown and adPending stays false, so onResume calls this again. The close, skip and
     * failure callbacks post pendingAdAction (queued by startProcessing) while processing has not
     * started, which is how a queued batch begins once the ad is out of the way.
     */
    private void showAdThenProcess() {
        // Handler to execute the ad after a delay
        showProgressDialog();
        adPending = false;
        // Posted rather than run inline, so the manager resumes after the current UI work returns
        // and before the delayed show below.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                InterstitialManager.Companion.getInstance().resumeAd(getApplicationContext());
            }
        });
        getUiHandler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is not resumed no listener is registered, so
                        // pendingAdAction is not run from this attempt and waits for the retry
                        // from onResume.
                        if (isResumed) {
                            busy = true;
                            InterstitialManager.Companion.getInstance().showInterstitialAd((Activity) getActivityContext(), new AdEventListener() {
                                @Override
                                public void onAdShown(AdType adType) {
                                    adEnabled = false;
                                    adPending = true;

                                    // Only a real interstitial records both timestamps (the
                                    // cross-promo interstitial does the same below); other ad
                                    // types leave them untouched.
                                    if (adType == AdType.INTERSTITIAL_AD) {
                                        AppConfig.lastCheckTime = System.currentTimeMillis();
                                        AppConfig.lastSyncTime = System.currentTimeMillis();
                                    }

                                }

                                @Override
                                public void onAdDismissed(AdType adType) {
                                    adEnabled = true;
                                    adPending = true;
                                    // The action is cleared right after posting, so a second
                                    // callback cannot start the batch twice. The stored pending
                                    // flag is reset so the next startProcessing shows an ad again
                                    // instead of treating it as already shown.
                                    if (!processingStarted && pendingAdAction != null) {
                                        getUiHandler().post(pendingAdAction);
                                        pendingAdAction = null;

                                        Bundle bundle = new Bundle();
                                        bundle.putString("AD_STATUS", adType.name() + " Closed");
                                        bundle.putString("EVENT_STATE", "Started");
                                        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                                        AppPreferences.setProcessPendingToStart(getActivityContext(), false);
                                    }
                                }

                                @Override
                                public void onAdSkipped(AdType adType) {
                                    // Unlike the dismiss and failure callbacks, a skip leaves
                                    // adEnabled as it was.
                                    adPending = true;
                                    if (!processingStarted && pendingAdAction != null) {
                                        getUiHandler().post(pendingAdAction);

                                        pendingAdAction = null;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("AD_STATUS", adType.name() + " Not Shown");
                                        bundle.putString("EVENT_STATE", "Started");
                                        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                                        AppPreferences.setProcessPendingToStart(getActivityContext(), false);
                                    }
                                }

                                @Override
                                public void onLanviTecShown(LanviTecType lanviTecType) {
                                    // A shown cross-promo ad does not start pendingAdAction; only
                                    // the dismiss, skip and failure callbacks do.
                                    adPending = true;

                                    if (lanviTecType == LanviTecType.CROSS_INTERSTITIAL_AD) {
                                        AppConfig.lastCheckTime = System.currentTimeMillis();
                                        AppConfig.lastSyncTime = System.currentTimeMillis();
                                    }
                                }

                                @Override
                                public void onLanviTecFailed(LanviTecType lanviTecType) {
                                    adEnabled = true;
                                    adPending = true;
                                    if (!processingStarted && pendingAdAction != null) {
                                        getUiHandler().post(pendingAdAction);

                                        pendingAdAction = null;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("AD_STATUS", lanviTecType.name() + " Not Shown");
                                        bundle.putString("EVENT_STATE", "Started");
                                        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                                        AppPreferences.setProcessPendingToStart(getActivityContext(), false);
                                    }
                                }
                            });
                        }
                        // Runs whether or not the interstitial was requested, so the spinner never
                        // outlives the delay.
                        dismissProgressDialog();
                    }
                },
                AppConfig.adShowDelay
        );

    }

    private void showProgressDialog() {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the post runs, not when it was made, because the activity may
                    // finish in between.
                    if (progressDialog != null && !isFinishing() && !isDestroyed()) {
                        progressDialog.show();
                    }
                }
            });
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Loads the native ad only when allowed and the user is free, with a 100 ms delay. adLoader is
     * null if no progress fragment existed at the last refresh; the resulting exception, like any
     * load failure, is caught and printed.
     */
    private void loadAdIfFree() {

        if (canShowNativeAd && User.Companion.getType() == User.Type.FREE) {
            getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        adLoader.loadAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    private void showRateDialog() {
        AppUtils.showRateUsDialog(this, true);
    }

    /**
     * Acquires the batch helper's wake lock; dismissHelper releases it when the process finishes
     * or the progress dialog is force-closed.
     */
    private void cancelHelper() {
        getHelper().acquireWakeLock();
    }

    /**
     * show dialog to pick the output file name
     *
     * @param extension extension of the file
     */
    public void showSaveAsDialog(String fileName, String extension, ProcessorsFactory.ProcessorType processorType) {
        // Once the dialog is shown, this listener puts FileNameClickListener on the OK button,
        // replacing the null listener set below so that validation runs instead of automatic
        // dismissal.
        final SaveAsShowListener handlerHolder = new SaveAsShowListener(this, processorType, extension);

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.file_name_seter, null);
        dialogLayout.findViewById(R.id.original_file_name_check).setVisibility(View.GONE);

        dialogBuilder = new AlertDialog.Builder(this, R.style.DialogTheme);
        dialogBuilder.setView(dialogLayout);

        dialogBuilder.setTitle(getResources().getString(R.string.save_as));
        dialogBuilder.setCancelable(false);
        // The negative button's empty listener still closes the dialog through AlertDialog's
        // default behaviour.
        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), null).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Stored in the shared dialog field, which onDestroy dismisses; a later error or
        // time-picker dialog replaces this reference.
        dialog = dialogBuilder.create();

        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (NullPointerException exp) {
            exp.printStackTrace();
        }

        // Set before show so that onShow fires for this dialog.
        dialog.setOnShowListener(handlerHolder);
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
        // Looked up after show, because an AlertDialog installs its content view when shown; if
        // the activity is finishing and show was skipped, this can be null, which the callback
        // checks.
        final EditText nameField = (EditText) dialog.findViewById(R.id.editText);
        // The built path must contain a dot: everything before the last dot is kept, so for a
        // result such as "/out/clip.mp3" the name becomes "/out/clip". With no dot, lastIndexOf
        // returns -1 and substring throws.
        String generatedPath = FileUtils.buildOutputPath(processorType, fileName, extension);
        int startIndex = generatedPath.lastIndexOf(".");
        fileName = generatedPath.substring(0, startIndex);
        // The resolved name fills the field only while it is still empty, so text typed before the
        // asynchronous answer arrives is kept; any exception, for example after the activity is
        // gone, is ignored.
        FileUtils.resolveOutputName(getActivityContext(), fileName, extension, processorType, new FileUtils.NameCallback() {
            @Override
            public void onResult(boolean success, String resolvedName, Throwable error) {
                if (success) {
                    try {
                        if (nameField != null && nameField.getText().toString().isEmpty() && resolvedName != null) {
                            nameField.setTextColor(getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                            nameField.setText(resolvedName);
                        }
                    } catch (Exception throwable) {
                    }

                }
            }
        });

    }

    /**
     * Routes the message into the progress fragment when it is visible, otherwise into a
     * standalone dialog.
     */
    public void showError(String msg) {
        if (isProgressDialogShowing()) {
            dispatchProgressUpdate(ProgressUpdateTask.SHOW_ERROR_MESSAGE, new ProcessingInfo2(null, msg));
        } else {
            showErrorDialog(msg);
        }

    }

    /**
     * Not cancellable, and both buttons call onBackPressed, so closing this dialog also performs
     * the back action.
     */
    private void showErrorDialog(String msg) {
        dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        dialogBuilder.setTitle(getResources().getString(R.string.app_title));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                onBackPressed();
            }
        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        // Replaces the shared dialog reference, so a save-as or time-picker dialog still open is
        // no longer tracked by it.
        dialog = dialogBuilder.create();

        try {
            if (!isFinishing() && !isDestroyed()) {
                dialog.show();
            }
        } catch (Exception ex) {

        }
        // Looked up after show; when show was skipped the message view can be null, hence the
        // check.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Expects two space-separated integers, elapsed time then output size. Example: totalDuration
     * 200 and message "50 1048576" give 50 / 200 * 100 = 25.0. Values above 100 are clamped, so
     * "250 …" reports 100. A missing token throws ArrayIndexOutOfBoundsException and a non-numeric
     * one throws NumberFormatException, both to the handler's onProgress.
     */
    private void updateProgressFromText(String text) {
        String[] timeSizeText = text.split(" ");
        int currentTime = Integer.parseInt(timeSizeText[0]);
        long outputSize = Long.parseLong(timeSizeText[1]);
        float progress = (float) ((float) currentTime / totalDuration * 100.0);
        progress = Math.max(0, Math.min(100, progress));
        onProgressUpdate(progress,
                /*time*/AppUtils.formatTimecode(currentTime),
                /*output Size*/AppUtils.formatFileSize(outputSize));
    }

    /**
     * Saves the counter, then returns true for a non-subscriber on a network-available start once
     * the counter has moved at least the remote purchase-screen frequency past the stored mark. A
     * true result stores the current counter as the new mark. Example: frequency 3 and mark 5:
     * counter 7 gives false, counter 8 gives true and the mark becomes 8.
     */
    private boolean canShowInterstitial() {
        AppPreferences.setCounterAsync(this, AppConfig.pendingCount);
        final long lastPurchaseScreenFreqShown = AppPreferences.getPurchaseScreenFreq(this);
        final boolean runAdCondition =
                !isSubscribed() && (AppConfig.pendingCount - lastPurchaseScreenFreqShown >= getAdIntervalMillis());

        if (canShowAd && runAdCondition) {
            AppPreferences.setPurchaseScreenFreq(this, AppConfig.pendingCount);
            return true;
        }
        return false;
    }

    /**
     * True when the counter is at least the rate-us frequency past the stored rate-us counter, the
     * rate-us flag is not yet set, the new rating dialog is enabled and the network was available
     * at start. When the stored feedback status is at least 2000253, the after-feedback frequency
     * replaces the normal one. Unlike canShowInterstitial it does not move the stored counter.
     */
    private boolean canShowRewarded() {
        AppPreferences.setCounterAsync(this, AppConfig.pendingCount);
        final long rateUsLastScreenCounter = AppPreferences.getRateUsCounter(this);
        long rateUsFrequency = RemoteConfigManager.getInstance().getRateUsFrequency(this);
        boolean runAdCondition = (AppConfig.pendingCount - rateUsLastScreenCounter >= (rateUsFrequency));
        if (AppPreferences.getFeedbackKeyStatus(this) >= 2000253) {
            rateUsFrequency = RemoteConfigManager.getInstance().getRateFrequencyAfterFeedback(this);
            runAdCondition = (AppConfig.pendingCount - rateUsLastScreenCounter >= (rateUsFrequency));
        }
        final boolean isRateUsAdShown = AppPreferences.isRateUsStatus(this);
        if (canShowAd && runAdCondition && !isRateUsAdShown && RemoteConfigManager.getInstance().getCanShowNewRatingDialog(this)) {
            return true;
        }
        return false;
    }

    /**
     * Forwards the progress to the progress dialog
     *
     * @param progress     progress of processing
     * @param currentTime  current time in processing file
     * @param newFileSize  current file size
     * @param isVideoSpeed
     */
    public void sendProgress(float progress, String currentTime, String newFileSize, boolean isVideoSpeed) {
        // Goes through dispatchProgressUpdate, which does nothing when no progress fragment
        // exists.
        dispatchProgressUpdate(ProgressUpdateTask.UPDATE_PROGRESS, new ProcessingInfo2(currentTime, newFileSize, progress));
    }

    /**
     * sets progress and size
     *
     * @param progress    progress of processing
     * @param currentTime video current time
     * @param newFileSize new file size
     */
    public void onProgressUpdate(float progress, String currentTime, String newFileSize) {
        // Called on every progress update. busy and the loading-spinner check in showAdIfFree keep
        // repeated calls from starting more than one ad run at a time.
        if (RemoteConfigManager.getInstance().getCanShowInterstitialAdAfterProcessStarts(getActivityContext())) {
            showAdIfFree();
        }
        // Marking PROCESSING here lets onResume reopen the progress dialog if the user leaves
        // mid-run.
        status = ProcessingStatus.PROCESSING;
        if (progressFragment != null) {
            sendProgress(progress, currentTime, newFileSize, true);
        }
    }

    /**
     * The fragment is checked when posting but read again when the runnable executes. Every task
     * runs on the UI handler, and an exception in any one task is printed and does not reach the
     * caller. info may be null for tasks that never read it, such as HIDE_AD_HOLDER and
     * SHOW_VIDEO_SEEK_MESSAGE.
     */
    private void dispatchProgressUpdate(final ProgressUpdateTask task, final ProcessingInfo2 info) {
        if (progressFragment != null && task != null) {
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (task) {
                            case UPDATE_TITLE:
                                progressFragment.setTitle(info.getTitle());
                                break;
                            case UPDATE_MESSAGE:
                                progressFragment.showMessage(info.getMessage());
                                break;
                            case UPDATE_PROGRESS:
                                progressFragment.onProgress(info.getProgress(), info.getInputPath(), info.getOutputPath());
                                try {
                                    // Any failure to reach the current batch process (none queued,
                                    // no processing info) falls into the catch, which clears the
                                    // extra line.
                                    if (BatchProcessor.getInstance().getCurrentProcess().getProcessingInfo().isTriedAndFailedMediaApi()) {
                                        progressFragment.setExtraInfo(getActivityContext().getString(R.string.retrying_with_software_encoding),
                                                R.drawable.ic_warning_yellow_24dp);
                                    } else {
                                        progressFragment.setExtraInfo(null, 0);
                                    }
                                } catch (Exception e) {
                                    progressFragment.setExtraInfo(null, 0);
                                }
                                break;
                            case ON_PROCESS_FINISHED:
                                progressFragment.showResult(info.isCancellable(), info.getMessage());
                                // Releases the wake lock acquired by showProgress;
                                // FORCE_COLSE_DIALOG does the same.
                                dismissHelper();
                                break;
                            case PUBLISH_COMPRESSION_RESULT:
                                progressFragment.setExtraInfo(info.getName(), 0);
                                break;
                            case FORCE_COLSE_DIALOG:
                                progressFragment.dismissSafely();
                                dismissHelper();
                                break;
                            case SHOW_ERROR_MESSAGE:
                                progressFragment.showError(info.getMessage());
                                break;
                            case HIDE_AD_HOLDER:
                                progressFragment.setAdVisibility(View.GONE);
                                progressFragment.setModalBgVisibility(View.VISIBLE);
                                break;
                            case SHOW_VIDEO_SEEK_MESSAGE:
                                progressFragment.showSeekMessage();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Destroys the old loader before binding a new one to the current fragment's ad frame. Without
     * a fragment nothing changes, and the previous loader is kept.
     */
    private void refreshAdLoader() {
        if (progressFragment != null) {
            if (adLoader != null) {
                adLoader.destroy(); // Destroy any existing ad
            }
            adLoader = new AdLoader(getActivityContext(), (LinearLayout) progressFragment.getAdFrameLayout(), this);
        }
    }

    /**
     * checks if the progress dialog is visible or not
     */
    private boolean isProgressDialogShowing() {

        return progressFragment != null && progressFragment.getDialog() != null && progressFragment.getDialog().isShowing();
    }

    /**
     * Synchronized so concurrent callers cannot create two fragments. An existing fragment is
     * reused while it still has a dialog. The back stack is cleared first, and the fragment is
     * shown under the tag "progressDialog", the same tag onCreate uses to dismiss a restored copy.
     */
    public synchronized void showProgressDialogNow() {
        if (isProgressDialogShowing())
            return;
        if (progressFragment == null || progressFragment.getDialog() == null) {
            progressFragment = new ProgressDialog2();
            progressFragment.setListener(this);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        clearFragmentBackStack(fragmentManager);
        if (!isFinishing() && !isDestroyed()) {
            progressFragment.show(fragmentManager, "progressDialog");
        }
    }

    /**
     * pops every entry of the fragment back stack
     *
     * @param fragmentManager fragment manager of the current activity
     */
    private void clearFragmentBackStack(FragmentManager fragmentManager) {
        // The count is re-read after each pop, because popBackStackImmediate changes it; the loop
        // ends when the stack is empty.
        int fragmentStackSize = fragmentManager.getBackStackEntryCount();
        while (fragmentStackSize != 0) {
            fragmentManager.popBackStackImmediate();
            fragmentStackSize = fragmentManager.getBackStackEntryCount();
        }
    }

    /**
     * shows the progress dialog and acquires the helper
     */
    public void showProgress() {
        // The wake lock is acquired even when the activity is finishing and the dialog is skipped;
        // any exception is printed.
        try {
            if (!isFinishing()) {
                showProgressDialogNow();
            }
            cancelHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void setBusy(boolean busy){
        this.busy = busy;
    }

    /**
     * Returns the remote purchase-screen frequency, which canShowInterstitial compares against a
     * difference of counter values.
     */
    private long getAdIntervalMillis() {
        return RemoteConfigManager.getInstance().getPurchaseScreenFrequency(this);
    }

    private boolean isSubscribed() {
        return User.Companion.getType() == User.Type.SUBSCRIBED;
    }

    /**
     * releases the helper
     */
    private void dismissHelper() {
        getHelper().releaseWakeLock();
    }

    /**
     * Called when a process is started
     */
    public void onProcessStarted() {
    }

    /**
     * Created once and reused, so acquire and release act on the same helper.
     */
    private BatchProcessWakeLock getHelper() {
        if (helper == null) {
            helper = new BatchProcessWakeLock(this);
        }
        return helper;
    }

    /**
     * On success the requested processor is recorded as recent. busy is cleared last, so the next
     * showAdIfFree can start a new ad run.
     */
    public void publishResult(boolean success, String outputPath) {
        dispatchProgressUpdate(ProgressUpdateTask.ON_PROCESS_FINISHED, new ProcessingInfo2(outputPath, success));
        if (success) {
            handleRequestedProcessor();
        }
        busy = false;
    }

    /**
     * The intent must carry extras, or getExtras returns null and the lookup throws; a missing
     * "requested_for" entry simply returns.
     */
    private void handleRequestedProcessor() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        ProcessorsFactory.ProcessorType processorType = (ProcessorsFactory.ProcessorType) bundle.get("requested_for");
        if (processorType == null)
            return;
        AppPreferences.setRecentProcessor(this, processorType);
    }

    private ProcessorsFactory.ProcessorType getRequestedProcessorType() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        return (ProcessorsFactory.ProcessorType) bundle.get("requested_for");
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

    /**
     * Reports a failed process and shows the matching error message
     *
     * @param errMessage error output of the process
     */
    public void handleProcessFailure(boolean isRetring, String errMessage) {
        // When the failure follows a user cancel (onCancel sets the flag), nothing is reported or
        // shown.
        if (!isRetring) {
            BugReporter.getInstance().appendErrorMessage(errMessage);
            BugReporter.getInstance().submitBugReport();

            Log.d("COMMON_METHODS", "handleProcessFailure: " +
                    errMessage);

            // Checked in order (low space, corrupted file, decoder not found, file not found,
            // permission denied, then generic), so the first match wins. An error text containing
            // both the low-space and permission texts shows the low-memory message. Only
            // errMessage is lowercased, so each FfmpegErrors text must itself be lowercase to
            // match, and a null errMessage throws here.
            if (errMessage.toLowerCase(Locale.US).contains(FfmpegErrors.LOW_SPACE_MSG.getErrorMessage())) {
                // Each branch writes into the progress fragment when it is visible and otherwise
                // hands the text to the subclass's showFailure.
                if (isProgressDialogShowing()) {
                    showMessage(getString(R.string.processing_failed) + "\n"
                            + getResources().getString(R.string.low_memory_error));
                } else {
                    showFailure(getString(R.string.processing_failed) + "\n"
                            + getResources().getString(R.string.low_memory_error));
                }
            } else if (errMessage.toLowerCase(Locale.US).contains(FfmpegErrors.CORRUPTED_FILE_MSG.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showMessage(getString(R.string.processing_failed) + "\n"
                            + getResources().getString(R.string.corrupted_file_error));
                } else {
                    showFailure(getString(R.string.processing_failed) + "\n"
                            + getResources().getString(R.string.corrupted_file_error));
                }
            } else if (errMessage.toLowerCase(Locale.US).contains(FfmpegErrors.DECODER_NOT_FOUND_MSG.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    String msg = getString(R.string.processing_failed) + "\n"
                            + getString(R.string.decoder_not_found_error);
                    showMessage(msg);
                } else {
                    showFailure(getString(R.string.processing_failed) + "\n"
                            + getString(R.string.decoder_not_found_error));
                }
            } else if (errMessage.toLowerCase(Locale.US).contains(FfmpegErrors.FILE_NOT_FOUND.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showMessage(getString(R.string.processing_failed) + "\n"
                            + getString(R.string.no_such_file_or_directory));
                } else {
                    showFailure(getString(R.string.processing_failed) + "\n"
                            + getString(R.string.no_such_file_or_directory));
                }
            } else if (errMessage.toLowerCase(Locale.US).contains(FfmpegErrors.PERMISSION_DENIED.getErrorMessage())) {
                if (isProgressDialogShowing()) {
                    showMessage(getString(R.string.processing_failed) + "\n"
                            + getString(R.string.permission_denied));
                } else {
                    showFailure(getString(R.string.processing_failed) + "\n"
                            + getString(R.string.permission_denied));
                }
            } else {
                if (isProgressDialogShowing()) {
                    showMessage(getResources().getString(R.string.processing_failed));
                } else {
                    showFailure(getResources().getString(R.string.processing_failed));
                }
            }
        }
    }


    /**
     * context which will be used to show dialogs
     *
     * @return activity context
     */
    Context getActivityContext() {
        // Returns this activity; dialogs, analytics and preferences in this class all go through
        // it.
        return this;
    }


    public abstract void onProcessingSuccess();

    /**
     * called if the user cancels the processing while progress dialog is visible
     */
    public abstract void onProcessAborted();


    /**
     * Hook run after a failure, once status is back to IDEAL and before the error is reported.
     */
    public void resetState() {

    }

    /**
     * Receives the sanitized pending name after the permission request, granted or denied.
     */
    public abstract void processOutput(String outputPath);

    public abstract void showFailure(String errorMessage);


    protected boolean hasBatchItems(Context context) {
        // True when the shared BatchProcessor holds any process; the context argument is not read.
        return !BatchProcessor.getInstance().getAllProcess().isEmpty();
    }

    protected void queueBatch(BatchProcess process) {
        BatchProcessor.getInstance().addProcess(process);
    }

    public void showSeekMessage() {
        if (progressFragment != null) {
            dispatchProgressUpdate(ProgressUpdateTask.SHOW_VIDEO_SEEK_MESSAGE, null);
        }
    }

    /**
     * The positive choice stores the path and flag and requests permission, and processing then
     * starts from the permission handler. The negative choice calls only onPreProcess, with no
     * permission request and no startProcessing.
     */
    protected void requestFileName(String format) {
        requestOption(format.toLowerCase(Locale.US), new FileNameDialog.FileNameListener() {
            @Override
            public void onPositive(String path, boolean overwrite) {
                pendingInputPath = path;
                pendingFlag = overwrite;
                hasPendingInput = true;
                permissionHelper.requestPermission(ProcessActivity.this);
            }

            @Override
            public void onNegative(String path, boolean overwrite) {
                onPreProcess(path, overwrite);
            }
        });
    }

    /**
     * Runs the subclass's pre-process step, then chooses between starting now and showing an ad
     * first. Ad first happens when the user is free, no earlier ad left the pending flag set, the
     * reward-skip path does not apply (skip allowed and AppConfig.isLoaded both true), and the
     * remote flag allows an ad before processing. Example: a free user with a loaded reward and
     * skipping allowed goes straight to openBatchList and logs "Watched Rewarded".
     */
    protected void startProcessing(String path, boolean overwrittenExtension) {
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.procesing_file));
        onPreProcess(path, overwrittenExtension);
        boolean pending = AppPreferences.isProcessPendingToStart(getActivityContext());
        if (User.Companion.getType() == User.Type.FREE && !pending && (!(RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) && AppConfig.isLoaded)) && RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext())) {

            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");

            FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);

            // The stored pending flag survives if the ad never completes, so the next call takes
            // the direct branch and logs "Shown Earlier".
            AppPreferences.setProcessPendingToStart(getActivityContext(), true);
            processingStarted = false;
            // Runs once, from an ad callback in showAdThenProcess, which clears it after posting.
            pendingAdAction = new Runnable() {
                @Override
                public void run() {
                    processingStarted = true;
                    openBatchList(true);
                }
            };
            // busy is cleared so that a flag left over from an earlier run does not block
            // showAdIfFree below.
            setBusy(false);
            showAdIfFree();

        } else {
            processingStarted = true;
            pendingAdAction = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            if (pending) {
                bundle.putString("AD_STATUS", "Shown Earlier");
            }
            // When both earlier-ad and reward conditions hold, "Watched Rewarded" replaces "Shown
            // Earlier", because it is written second.
            if (AppConfig.isLoaded)
                bundle.putString("AD_STATUS", "Watched Rewarded");
            if (pending || AppConfig.isLoaded)
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            // Reset here so a loaded reward lets only one process skip the ad.
            AppConfig.isLoaded = false;
            openBatchList(true);

        }
    }

    /**
     * Hook called by startProcessing, and by the negative choice of requestFileName, before any ad
     * or batch work.
     */
    protected void onPreProcess(String name, boolean overwrite) {
    }

    /**
     * Returns the selected file's extension with its dot, so a title "song.mp3" gives ".mp3". A
     * title without a dot gives "." plus the format, and with no selected file the result is null.
     */
    public String getExtension(String format) {
        String extension = null;
        if (selectedFile != null) {
            int index = selectedFile.getTitle().lastIndexOf('.');
            if (index == -1)
                return "." + format;
            else
                extension = selectedFile.getTitle().substring(index);
        }
        return extension;
    }

    public void openWith(String path) {
        // With no dot in the path, Math.max turns -1 into 0, so the whole path is passed to the
        // MIME lookup.
        final FileOpener handler = new FileOpener(AppUtils.getMimeTypeForExtension(path.substring(Math.max(path.lastIndexOf("."), 0))));
        handler.open(getActivityContext(), path);
    }

    /**
     * Opens an hours/minutes/seconds/milliseconds picker seeded from the start or end time and
     * validates the entered total before handing it to onTimeSelected. A total equal to the video
     * duration is accepted. A start must not exceed endTime, and an end must not be below
     * startTime; on any violation a toast appears and the dialog stays open.
     */
    public void showTimePicker(final Context context, final long startTime, final long endTime, final long videoDuration, final boolean isStart) {
        final long initialValue = isStart ? startTime : endTime;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.timer_picker_layout, null, false);
        final TextView title = layout.findViewById(R.id.title_txt_view);
        final EditText hhField = layout.findViewById(R.id.hh_edit_txt);
        final EditText mmField = layout.findViewById(R.id.mm_edit_txt);
        final EditText ssField = layout.findViewById(R.id.ss_edit_txt);
        final EditText msecField = layout.findViewById(R.id.msec_edit_txt);

        hhField.setTextLocale(Locale.US);
        mmField.setTextLocale(Locale.US);
        ssField.setTextLocale(Locale.US);
        msecField.setTextLocale(Locale.US);

        final Button positiveBTN = layout.findViewById(R.id.pos_btn);
        final Button negativeBTN = layout.findViewById(R.id.neg_btn);
        positiveBTN.setSelected(true);

        // Splits the initial value into parts. Example: 3723456 ms gives hh 1, mm 2 (123456 ms
        // left), ss 3 and msec 456. These parts also act as defaults for fields left empty.
        long hh = TimeUnit.MILLISECONDS.toHours(initialValue);
        long mm = TimeUnit.MILLISECONDS.toMinutes(initialValue) - TimeUnit.HOURS.toMinutes(hh);
        long ss = TimeUnit.MILLISECONDS.toSeconds(initialValue) - (TimeUnit.HOURS.toSeconds(hh) + TimeUnit.MINUTES.toSeconds(mm));
        long msec = TimeUnit.MILLISECONDS.toMillis(initialValue) - (TimeUnit.HOURS.toMillis(hh) + TimeUnit.MINUTES.toMillis(mm) + TimeUnit.SECONDS.toMillis(ss));

        positiveBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long hhVal = readTimeField(hhField, hh);
                long mmVal = readTimeField(mmField, mm);
                long ssVal = readTimeField(ssField, ss);
                long msecVal = readTimeField(msecField, msec);
                long totalValue = TimeUnit.HOURS.toMillis(hhVal)
                        + TimeUnit.MINUTES.toMillis(mmVal)
                        + TimeUnit.SECONDS.toMillis(ssVal)
                        + msecVal;

                // Checked first, so an end time past the duration reports the duration message
                // even if it is also before the start.
                if (totalValue > videoDuration) {
                    AppUtils.showToast(
                            ProcessActivity.this
                            , getString(R.string.updated_time_greated_then_file_duration)
                            , Toast.LENGTH_SHORT);
                } else if (isStart && totalValue > endTime) {
                    AppUtils.showToast(
                            ProcessActivity.this
                            , getString(R.string.start_larger_then_end)
                            , Toast.LENGTH_SHORT);
                } else if (!isStart && totalValue < startTime) {
                    AppUtils.showToast(
                            ProcessActivity.this
                            , getString(R.string.end_smaller_then_start)
                            , Toast.LENGTH_SHORT);
                } else {
                    onTimeSelected(totalValue, isStart);
                    // Closes through the shared dialog field, which points at this picker only
                    // while no other dialog of this class has been created since.
                    if (ProcessActivity.this.dialog != null) {
                        ProcessActivity.this.dialog.dismiss();
                    }
                }
            }
        });
        negativeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ProcessActivity.this.dialog != null) {
                    ProcessActivity.this.dialog.cancel();
                }
            }
        });

        title.setText(getString(isStart ? R.string.select_start_time : R.string.select_end_time));

        // Hours are limited to 0–23 and two digits, so the picker cannot enter 24 hours or more;
        // minutes and seconds are limited to 0–59 and milliseconds to 0–999.
        hhField.setFilters(new InputFilter[]{new DecimalRangeFilter(0, 23), new InputFilter.LengthFilter(2)});
        mmField.setFilters(new InputFilter[]{new DecimalRangeFilter(0, 59), new InputFilter.LengthFilter(2)});
        ssField.setFilters(new InputFilter[]{new DecimalRangeFilter(0, 59), new InputFilter.LengthFilter(2)});
        msecField.setFilters(new InputFilter[]{new DecimalRangeFilter(0, 999), new InputFilter.LengthFilter(3)});
        // Hints show the current value zero-padded, for example 1 h 2 min 3 s 4 ms appears as 01,
        // 02, 03, 004.
        hhField.setHint(String.format(Locale.US, "%02d", hh));
        mmField.setHint(String.format(Locale.US, "%02d", mm));
        ssField.setHint(String.format(Locale.US, "%02d", ss));
        msecField.setHint(String.format(Locale.US, "%03d", msec));

        builder.setView(layout);
        dialog = builder.create();
        if (!isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Empty text returns the default part; text that is not a number throws NumberFormatException
     * from parseLong.
     */
    private long readTimeField(EditText field, long defaultValue) {
        final String value = field.getText().toString();
        return value.length() > 0 ?
                Long.parseLong(value)
                : defaultValue;
    }

    /**
     * Returns "audio" for the five audio processor types and "video" for every other type. A
     * missing "requested_for" extra makes the switch throw NullPointerException. The result is
     * used for sharing and as the MIME fallback in openFile.
     */
    private String getRequestedMediaType() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        ProcessorsFactory.ProcessorType processorType = (ProcessorsFactory.ProcessorType) bundle.get("requested_for");
        switch (processorType) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_MERGER:
            case AUDIO_CONVERTER:
            case VIDEO_TO_AUDIO:
                return "audio";
            default:
                return "video";
        }
    }

    protected String getSaveName(String extension) {
        return AppUtils.getExtension(extension);
    }

    /**
     * Path and title are joined with no separator added; a null model gives the text "null", and a
     * null path gives just the title.
     */
    protected String describeFile(MediaModel mediaModel) {
        if (mediaModel == null)
            return "null";
        if (mediaModel.getPath() == null)
            return mediaModel.getTitle();
        return mediaModel.getPath() + mediaModel.getTitle();
    }

    private MediaProcessCommand infoTask;

    /**
     * Each call replaces the previous task reference and runs the command with a duration of 0.
     */
    public void startInfoTask(String command) {
        infoTask = new MediaProcessCommand(this, null);
        infoTask.execute2(new ProcessingInfo(command, 0L));
    }

    /**
     * initialize response handle to get output from ffmpeg
     */
    private void initResponseHandler() {
        // Success sets status back, calls the subclass hook and publishes a success result.
        // Failure publishes a failed result only when the failure did not come from a user cancel,
        // then resets state, reports the error and clears isRetrying so the next failure is
        // handled normally.
        ffmpegResponseHandler = new ExecuteBinaryResponseHandler() {

            @Override
            public void onSuccess(String o) {
                super.onSuccess(o);
                status = ProcessingStatus.IDEAL;
                onProcessingSuccess();
                finishProcessing(true);
            }

            @Override
            public void onFailure(String s) {
                Log.d("debugging", "failed " + s);
                super.onFailure(s);
                if (!isRetrying)
                    finishProcessing(false);
                status = ProcessingStatus.IDEAL;
                resetState();
                handleProcessFailure(isRetrying, s);
                isRetrying = false;
            }

            @Override
            public void onProgress(String message) {
                super.onProgress(message);
                // Each message is parsed on the calling thread, so progress handling keeps the
                // order of the messages.
                updateProgressFromText(message);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog and wake lock come up before the subclass hook runs.
                showProgress();
                onProcessStarted();
                status = ProcessingStatus.PROCESSING;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                status = ProcessingStatus.IDEAL;
            }
        };

    }

    /**
     * Publishes the result; the output path is only passed on success when it is not in the temp folder
     *
     * @param success
     */
    public void finishProcessing(boolean success) {
        // Example: a successful output under AppConfig.tempDir, like any failure, publishes a null
        // path; a successful output elsewhere publishes outputPath.
        publishResult(success, (isOutputInFolder() || !success) ? null : outputPath);
    }

    boolean isOutputInFolder() {
        // A plain substring match, so any path containing the tempDir text counts.
        return outputPath != null && outputPath.contains(AppConfig.tempDir);
    }

    @Override
    public void onPermissionGranted() {
        // Granted and denied run the same steps. A pending output is served first, and a pending
        // input in the same call waits for a later permission result. Each flag is cleared after
        // its call returns.
        if (hasPendingOutput) {
            processOutput(pendingPath);
            hasPendingOutput = false;
        } else if (hasPendingInput) {
            startProcessing(pendingInputPath, pendingFlag);
            hasPendingInput = false;
        }
    }

    @Override
    public void onPermissionDenied() {
        // Mirrors onPermissionGranted, so a denial still continues with the pending output or
        // input.
        if (hasPendingOutput) {
            processOutput(pendingPath);
            hasPendingOutput = false;
        } else if (hasPendingInput) {
            startProcessing(pendingInputPath, pendingFlag);
            hasPendingInput = false;
        }
    }

    public void adjustSpinner(AppCompatSpinner spinner, View dropdownAnchor, int width, int height) {
        try {
            // Reads the spinner's private "mPopup" field by reflection. A missing field or a different
            // type ends in the catch, and the popup keeps its defaults. A width of 0 leaves the
            // width alone; the offset (callers pass minus the width) is always applied.
            Field popup = AppCompatSpinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // read the spinner's private popup field
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            if (width != 0)
                popupWindow.setWidth(width);
            if (dropdownAnchor != null)
                popupWindow.setAnchorView(dropdownAnchor);
            popupWindow.setVerticalOffset(height);

        } catch (NoClassDefFoundError | NullPointerException | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
    }

    public void publishCompressionResult(String extraInfo) {
        dispatchProgressUpdate(ProgressUpdateTask.PUBLISH_COMPRESSION_RESULT, new ProcessingInfo2(extraInfo));
    }

    public void showMessage(String msg) {
        dispatchProgressUpdate(ProgressUpdateTask.UPDATE_MESSAGE, new ProcessingInfo2(null, msg));
    }

    public synchronized void showAdIfFree() {
        // Synchronized with busy so that only one ad run starts at a time, and only for free users
        // while the loading spinner is hidden.
        if (!busy && User.Companion.getType() == User.Type.FREE && (progressDialog == null || !progressDialog.isShowing())) {
            busy = true;
            showAdThenProcess();
        }

    }

    public void onTimeSelected(long time, boolean isStartTime) {

    }

    public void markAdPending() {
        // Sets the flag only when canShowInterstitial returns true, which also moves the stored
        // purchase-screen mark.
        if (canShowInterstitial()) {
            pendingAdAfterSuccess = true;
        }
    }

    public void markRewardPending() {

        // Sets the flag only when canShowRewarded returns true.
        if (canShowRewarded()) {
            pendingInterstitial = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the ad loader to the current fragment before any ad resumes.
        refreshAdLoader();
        if (AppUtils.canShowAds(getActivityContext())) {
            AdController.Companion.getInstance().resumeAd(getActivityContext().getApplicationContext());
        }
        if (AppUtils.canShowAds(getActivityContext()) && adEnabled) {
            InterstitialManager.Companion.getInstance().resumeAd(getActivityContext().getApplicationContext());
        }
        isResumed = true;
        // Before the inherited initialized flag is set, only the ad and resume steps above run.
        if (!initialized)
            return;
        // Retries an ad run whose delayed show was skipped because the activity was paused.
        if (!adPending) {
            showAdThenProcess();
        }
        if (status == ProcessingStatus.PROCESSING) {
            showProgressDialogNow();
        }

        // When either flag is set, both are cleared, the counter is incremented by one, and both
        // mark methods are evaluated against the new count before onSuccess2 consumes their flags.
        // Example: counter 7 becomes 8, and markAdPending succeeds if the purchase mark is 5 and
        // the frequency is 3.
        if (AppConfig.isDarkTheme || AppConfig.isLoggedIn) {
            AppConfig.isDarkTheme = false;
            AppConfig.isLoggedIn = false;
            AppConfig.pendingCount += 1;
            markRewardPending();
            markAdPending();
            onSuccess2();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Both save overloads write the same key, which onRestoreInstanceState reads back and
        // which defaults to false when absent.
        outState.putBoolean("can_show_native_ad", canShowNativeAd);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("can_show_native_ad", canShowNativeAd);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        canShowNativeAd = savedInstanceState.getBoolean("can_show_native_ad");
    }

    @Override
    public void onSuccess2() {
        if (pendingInterstitial) {
            showRateDialog();
            pendingInterstitial = false;
        } else if (pendingAdAfterSuccess) {
            pendingAdAfterSuccess = false;
            AppUtils.showPurchase(this, "involuntary_open_after_success", 2);
        } else {
            if (!RemoteConfigManager.getInstance().getCanShowNewRatingDialog(this))
                maybeShowAd();
        }
        canShowNativeAd = false;
        hideLoading();
    }


    public void maybeShowAd() {
        // Compares the absolute counter, not a difference from a stored mark, against the rate-us
        // frequency before asking for an in-app review.
        final long counter = AppConfig.pendingCount;
        if (RemoteConfigManager.getInstance().getCanShowIapReview(this)) {
            if (counter >= RemoteConfigManager.getInstance().getRateUsFrequency(this)) {
                AppUtils.requestReviewFlow(this);
            }
        }
    }

    protected void allowNativeAd(boolean loadAd) {
        // Turns on native ads and, when asked, starts loadAdIfFree, which still requires a free
        // user.
        canShowNativeAd = true;
        if (loadAd) loadAdIfFree();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so a delayed ad whose time comes while paused will not show.
        isResumed = false;
        if (AppUtils.canShowAds(getActivityContext())) {
            InterstitialManager.Companion.getInstance().pauseAd();
            AdController.Companion.getInstance().pauseAd();
        }

        if (processingStarted) {
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses only the dialog currently held in the shared field, and then detaches the
        // interstitial listener.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        InterstitialManager.Companion.getInstance().clearListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mainHandler != null) {
            // Drops every runnable queued on mainHandler, such as a spinner show not yet run, and
            // dismisses the spinner; runnables posted through getUiHandler are not touched here.
            mainHandler.removeCallbacksAndMessages(null);
            dismissProgressDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initDialog(String permissionKey, String tag) {
        // permissionHelper must exist before requestFileName or FileNameCheckCallback request
        // permission; onCreate calls this first.
        permissionHelper = new PermissionHelper(this, permissionKey, tag);
        permissionHelper.register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog("NEED_NOTIFICATION_PERMISSION", "AlertDialogModule");
        // The response handler is created before any processing can start, so
        // ffmpegResponseHandler is ready once onCreate returns.
        initResponseHandler();
        updateCurrentTime();
        // Read once per onCreate; later network changes do not update it.
        canShowAd = NetworkUtils.isNetworkAvailable(this);

        adWaitMillis = RemoteConfigManager.getInstance().getFileInfoExtractionTimeout(this);
        try {
            // A progress fragment restored by the system is dismissed, so showProgressDialogNow
            // later builds a fresh one with this activity as listener.
            final ProgressDialog2 dialogFragment = (ProgressDialog2) getSupportFragmentManager().findFragmentByTag("progressDialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }
        } catch (Exception exp) {
            // do nothing
        }

        // Created before the first-launch ad below, which shows this spinner.
        progressDialog = AppUtils.createProgressDialog(this, getActivityContext().getResources().getString(R.string.loading_ad));
        AppConfig.isLoggedIn = false;
        // Only on a fresh start, not a recreation. isResumed is forced true so the delayed show
        // can run before onResume. showAdThenProcess is called directly here, bypassing
        // showAdIfFree, so busy is not set until the delayed run.
        if (savedInstanceState == null && User.Companion.getType() == User.Type.FREE && RemoteConfigManager.getInstance().getCanShowInterstitialAdAfterFileSelection(this)) {
            isResumed = true;
            showAdThenProcess();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDialogShown() {
        // The fragment's ad frame exists once its dialog is shown, so the loader is rebuilt here.
        // Users who cannot see ads get the ad holder hidden instead.
        refreshAdLoader();
        if (AppUtils.canShowAds(getActivityContext())) {
            loadAdIfFree();
            InterstitialManager.Companion.getInstance().resumeAd(getApplicationContext());
        } else {
            if (progressFragment != null)
                dispatchProgressUpdate(ProgressUpdateTask.HIDE_AD_HOLDER, null);
        }
    }

    @Override
    public void onCancel() {
        // Marks the coming failure as user-caused so handleProcessFailure stays silent; ignored
        // while the activity is finishing.
        if (!isFinishing()) {
            isRetrying = true;
            onProcessAborted();
        }
    }

    @Override
    public void onNegative() {
        // openFile returns immediately when no output path was set.
        openFile(outputPath);
    }

    @Override
    public void onFaq() {
        final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivityContext();
        AppUtils.showFaqPage(appCompatActivity);
    }

    @Override
    public void onShare() {

        // Shares only when an output exists, as audio or video according to the requested
        // processor type.
        if (outputPath != null) {
            boolean isAudio = getRequestedMediaType().equals("audio");
            AppUtils.shareFileAndSend(this, outputPath, isAudio);
        }

    }

    @Override
    public void onFeedback() {
        // Passes the bug reporter's file info and command, plus the output path, to the feedback
        // screen.
        String fileMsg = BugReporter.getInstance().getFileInfo();
        String executedCommand = BugReporter.getInstance().getCommand();
        String outputFilePath = (outputPath);
        Intent intent = new Intent((AppCompatActivity) getActivityContext(), FeedbackActivity.class);
        intent.putExtra("file_info_msg_for_feedback", fileMsg);
        intent.putExtra("executed_command_for_feedback", executedCommand);
        intent.putExtra("output_file_path_for_feedback", outputFilePath);
        getActivityContext().startActivity(intent);
    }

    @Override
    public void onReportIssue() {
        // Shows the sent state before sending; a failed send is ignored.
        if (progressFragment != null)
            progressFragment.showReportSent();
        try {
            BugReporter.getInstance().sendReport(getActivityContext(), lastCommand);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRemoveAd() {
        AppUtils.showPurchase((AppCompatActivity) getActivityContext(), "remove_ad", 2);
    }

    @Override
    public void onSave() {

    }

    @Override
    public void onDismiss() {
        try {
            // Each discard is in its own try, so the command-based discard still runs when no
            // current batch process exists.
            BatchProcess batchProcess = BatchProcessor.getInstance().getProcess(BatchProcessor.getInstance().getCurrentProcessIndex());
            BugReporter.getInstance().discardReport(batchProcess.getProcessId());
        } catch (Exception e) {
        }

        try {
            BugReporter.getInstance().discardReport(lastCommand);
        } catch (Exception e) {
        }
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the permission helper, which handles its own request codes.
        permissionHelper.onActivityResult(this, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Builds a viewable URI from the file, falling back to a media URI, and reports failure if
     * both attempts throw. The MIME type comes from the path, or is "audio"/"video" when unknown.
     * Audio output first tries an ACTION_VIEW intent with read permission and falls back to
     * FileViewer. Video output goes straight to FileViewer. Any other error retries FileViewer
     * with the generic type and finally shows a toast.
     */
    private void openFile(String outputFilePath) {
        if (outputFilePath == null) return;
        File outputFile = new File(outputFilePath);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri outputFileUri = null;
        try {
            outputFileUri = AppUtils.getUriForFile(this, outputFile);
        } catch (Exception exp) {
            try {
                outputFileUri = AppUtils.getMediaUri(this, outputFilePath, AppUtils.isAudioProcessor(getRequestedProcessorType()));
            } catch (Exception e) {
                showFailure(getString(R.string.error_playing_file));
                return;
            }
        }
        FileViewer fileViewer = new FileViewer();

        try {
            String mimeType = AppUtils.getMimeType(outputFilePath);
            if (mimeType == null)
                mimeType = getRequestedMediaType();

            if (AppUtils.isAudioProcessor(getRequestedProcessorType())) {

                try {
                    intent.setDataAndType(outputFileUri, mimeType);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    fileViewer.open(this, outputFileUri, mimeType);
                }
            } else {
                fileViewer.open(this, outputFileUri, mimeType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fileViewer.open(this, outputFileUri, getRequestedMediaType());
            } catch (Exception ex) {
                AppUtils.showToast(this, getResources().getString(R.string.error_opening_file), Toast.LENGTH_SHORT);
            }
        }
    }

}
