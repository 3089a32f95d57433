/*
 * Media selection screen built on the library picker. Picked URIs are read on a worker thread,
 * turned into audio or video models, and gated by premium-format and batch-size rules before they
 * are added to the selection or processed. The processor type, read in onCreate from saved state
 * or the launching intent, decides several things: audio versus video, the layout, single versus
 * multi-file behaviour, and which activity comes next. Files that fail a gate are parked in
 * pendingFiles while a purchase prompt is shown, and a rewarded ad re-adds them. Video merges go
 * through MergeProcessor and MediaInfoCallback; other types save the selection and start the next
 * activity.
 */
package com.draranor.audio_video_manager.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.RewardedAdManager;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeInput;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.videoMergerScreen.VideoMergerScreenActivity;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;
import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.PermissionStatus;
import com.brarazo.mediapicker.presentation.activity.MediaFilePickerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ads.interstitial.InterstitialManager;
import ads.interstitial.RemoteConfigManager;
import callbacks.MediaPickerCallbacks;
import files.AudioModel;
import files.MediaModel;
import files.VideoModel;
import mediainfo.MediaInfoCollector;
import mediainfo.MediaInfoCollectorConfig;
import app.merger.MergeProcessor;
import app.notification.SelectionStorage;
import app.ui.PermissionHelper;
import result.Result;
import selection.RewardCallback;
import tasks.MergeTaskRunner;
import ads.tracking.PrePurchasePromptAnalytics;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

public class MediaPickerActivity extends MediaFilePickerActivity
        implements MediaPickerCallbacks {

    /**
     * Lowercase extensions treated as premium formats. Both isPremiumFormat and gatherFileInfo
     * test against this list, for audio and video pickers alike.
     */
    private final List<String> videoExtensions = Arrays.asList("dav",
            "dat", "f4v", "mod", "movie", "lvf", "mxf", "h264");
    private final List<String> audioExtensions = Arrays.asList( "flac",
            "ogg", "aac", "mp3", "mp2", "wma", "amr", "wav", "m4a", "opus",
            "ac3");
    /**
     * Prefix for each line of the unsupported-files message: a newline, two tabs and a bullet. A
     * space and the file name follow it.
     */
    protected String bulletPrefix = "\n\t\t\u2022";
    /**
     * When set, addFile and addFiles skip the picker's own selection and process files at once.
     * processSingleFile and processFiles reset it before processing, so the bypass lasts for one
     * batch.
     */
    protected boolean ignorePremiumCheck = false;
    private ProcessorsFactory.ProcessorType processorType;
    private ProgressDialog progressDialog;
    private ArrayList<String> unsupportedFileNames;
    /**
     * acceptedFiles and pendingFiles are rebuilt by processUris on each pick. pendingFiles is also
     * replaced whenever a gate fails, and emptied when a prompt is cancelled.
     */
    private ArrayList<MediaModel> acceptedFiles;
    private ArrayList<MediaModel> pendingFiles;
    private PermissionHelper permissionHelper;
    private Handler mainHandler;
    protected ProgressDialog loadingDialog;
    private RewardedAdManager rewardedAdManager;
    private boolean rewardUnlocked = false;
    /**
     * True between onResume and onPause, and also set early in onCreate. It gates showing the
     * loading dialog and the interstitial.
     */
    private boolean isActivityActive = false;
    private boolean permissionRequested = false;
    /**
     * Static, so the one-second lock in processFileList is shared by every instance of this
     * activity.
     */
    private static boolean isProcessingLocked = false;
    private ConstraintLayout purchasePromptContainer;
    /**
     * OR-ed with the launching intent's flag and forwarded to the merger screen. When true,
     * canAddFiles and canAddMoreFiles skip the batch limits.
     */
    private boolean rewardedForMultipleFiles = false;
    private boolean addMoreFiles = false;
    /**
     * Count taken from the intent extra key_total_file_size. getExistingFileCount adds it to the
     * current selection size.
     */
    private int existingFileCount = 0;
    private int purchaseLayoutVersion;
    private ConstraintLayout purchaseButton;
    private ConstraintLayout watchAdButton;
    private TextView promptTitleView;
    private ImageButton closeButton;
    private TextView promptSubtitleView;
    private TextView purchaseHintView;
    private MergeProcessor mergeInfoLoader;
    /**
     * Set by startMergeFromList and cleared by MediaInfoCallback. onResume shows the progress
     * dialog again while it is true.
     */
    boolean mergeInProgress = false;
    /**
     * Main-looper handler that MediaInfoCallback posts its result to. It is separate from the
     * lazily created handler behind getHandler.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Takes the text after the last dot, lowercases it with Locale.US and looks it up in
     * videoExtensions. A title without a dot is compared whole.
     */
    private boolean isPremiumFormat(MediaModel file) {
        String fileExtension = getFileExtension(file);
        return videoExtensions.contains(fileExtension.toLowerCase(Locale.US));
    }


    private boolean isRewardedForMultipleFiles() {
        return rewardedForMultipleFiles;
    }

    private boolean isSubscribed() {
        return User.Companion.getType() == User.Type.SUBSCRIBED;
    }

    /**
     * The extension is shown in upper case, so a title ending in .dav names DAV in the message.
     */
    private void showPremiumFormatMessage(MediaModel file) {
        String message = getString(R.string.format_is_premium,
                getFileExtension(file).toUpperCase(Locale.US));
        showPremiumFormatPrompt(message);
    }

    /**
     * Both wrappers reset ignorePremiumCheck before handing files to processFileList.
     */
    private void processSingleFile(MediaModel file) {
        ArrayList<MediaModel> files = new ArrayList<>();
        files.add(file);
        ignorePremiumCheck = false;
        processFileList(files);
    }


    private void showBatchPrompt() {
        // Merge types report batch_merging as the prompt source; every other type reports
        // batch_processing.
        String context = isMergeType() ? "batch_merging" : "batch_processing";
        showBatchLimitPrompt(context);
    }

    private void showBatchPromptAlt() {
        String context = isMergeType() ? "batch_merging" : "batch_processing";
        showBatchLimitPrompt(context);
    }

    private void showPremiumSelectionMessage() {
        String message = getString(R.string.selected_files_has_premium_format);
        showPremiumFormatPrompt(message);
    }

    private void processFiles(List<? extends MediaModel> files) {
        ignorePremiumCheck = false;
        processFileList(files);
    }

    private void loadInterstitial() {
        InterstitialManager.Companion.getInstance().loadAd(getApplicationContext());
    }

    /**
     * Runs after the delay set in showFreeUserAd. The ad is shown only while the activity is
     * active, but the loading dialog is dismissed either way.
     */
    private void showInterstitialAndDismiss() {
        if (isActivityActive) {
            InterstitialManager.Companion.getInstance()
                    .showInterstitialAd((Activity) getContext(), null);
        }
        dismissLoadingDialog();
    }

    /**
     * Posted by setProcessingLock, 1000 ms after the lock is taken.
     */
    private static void resetProcessingLock() {
        isProcessingLocked = false;
    }

    /**
     * Runs on the MPSingleProcess worker thread. A null URI only hides the progress dialog, posted
     * to the main thread.
     */
    private void handleSingleUri(@Nullable Uri uri) {
        if (uri != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);
            processUris(uris);
        } else {
            getHandler().post(() -> hideProgress());
        }
    }

    /**
     * Copies the list so processUris gets its own ArrayList. A null or empty list only hides the
     * progress dialog.
     */
    private void handleUriList(@Nullable List<? extends Uri> uris) {
        if (uris != null && !uris.isEmpty()) {
            processUris(new ArrayList<>(uris));
        } else {
            getHandler().post(() -> hideProgress());
        }
    }

    /**
     * message already holds the bullet lines built in processUris, and it fills the placeholder of
     * the unsupported-files string.
     */
    private void showUnsupportedFilesDialog(StringBuilder message) {
        AppUtils.showMessageDialog(getContext(),
                getString(R.string.attention),
                String.format(getString(R.string.following_files_are_unsupported),
                        message.toString()), getString(R.string.ok), null,
                false, null);
    }

    private void showErrorDialog() {
        AppUtils.showMessageDialog(getContext(),
                getString(R.string.attention),
                getString(R.string.something_went_wrong_try_again_later),
                getString(R.string.ok), null, false, null);
    }

    /**
     * action is the prompt message that showPurchasePrompt passes in. The prompt is hidden before
     * the purchase flow opens. The purchase type passed is 1 when the free-trial label was shown
     * and 2 otherwise.
     */
    private void onPurchaseClicked(String context, boolean isFreeTrial,
                                  String action, View view) {
        PrePurchasePromptAnalytics.getInstance()
                .logEngagement(getContext(), "purchase_button_clicked");
        purchasePromptContainer.setVisibility(View.GONE);

        int purchaseType = isFreeTrial ? 1 : 2;
        AppUtils.showPurchase(this, context, purchaseType);
        AppUtils.logPurchaseDialogEvent(getContext(), action, true);
    }

    /**
     * Hides the prompt and hands control to the callback's onWatchAd, which queues the re-add of
     * pendingFiles and loads the ad.
     */
    private void onWatchAdClicked(RewardCallback callback, View view) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "watch_ad_clicked");
        purchasePromptContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onWatchAd();
        }
    }

    /**
     * The close button logs the cancel event and calls onCancel. In the callbacks built in this
     * class, onCancel empties pendingFiles.
     */
    private void onPromptCloseClicked(RewardCallback callback, View view) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "cancel_button_clicked");
        purchasePromptContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Triggered by a tap on the prompt container itself, and handled the same way as the close
     * button.
     */
    private void onPromptDismissed(RewardCallback callback, View view) {
        PrePurchasePromptAnalytics.getInstance().logEngagement(getContext(), "cancel_button_clicked");
        purchasePromptContainer.setVisibility(View.GONE);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Types that may collect several files before processing. The cutters, the trimmer and any
     * type without a case return false.
     */
    private boolean isMultiFileType() {
        switch (processorType) {
            case AUDIO_CONVERTER:
            case AUDIO_MERGER:
            case VIDEO_CONVERTER:
            case VIDEO_TO_AUDIO:
            case VIDEO_MERGER:
                return true;

            case VIDEO_CUTTER:
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            default:
                return false;
        }
    }

    /**
     * These package-level helpers are called from MediaInfoCallback, CorruptedFilesCallback and
     * the SelectionStorage callback to reach the private launch, dismiss and intent methods.
     */
    static void launchMergerWithList(MediaPickerActivity activity, List list) {
        activity.launchVideoMerger(list);
    }

    static void dismissProgressStatic(MediaPickerActivity activity) {
        activity.hideProgress();
    }

    static Intent getNextIntent(MediaPickerActivity activity) {
        return activity.buildNextIntent();
    }


    /**
     * Runs on a worker thread. UI work is posted to the main handler, while addFile and addFiles
     * are called directly from here.
     */
    private void processUris(ArrayList<Uri> uris) {
        // Fresh lists for each pick, so results from an earlier pick do not carry into this one.
        unsupportedFileNames = new ArrayList<>();
        acceptedFiles = new ArrayList<>();
        pendingFiles = new ArrayList<>();

        if (uris != null) {
            for (Uri uri : uris) {
                gatherFileInfo(uri);
            }
        } else {
            // No media selected
            getHandler().post(() -> showErrorDialog());
        }

        // Posted after all URIs are read, so the progress dialog stays up through the resolver
        // work.
        getHandler().post(() -> hideProgress());

        // Each name adds one bullet line; a name such as a.xyz yields the prefix, a space, a.xyz
        // and a newline.
        if (!unsupportedFileNames.isEmpty()) {
            StringBuilder message = new StringBuilder();
            for (String fileName : unsupportedFileNames) {
                message.append(bulletPrefix).append(" ").append(fileName).append("\n");
            }
            getHandler().post(() -> showUnsupportedFilesDialog(message));
        }

        // Premium-format files set aside by gatherFileInfo are merged back here. addFile and
        // addFiles repeat the premium and limit checks, and rebuild pendingFiles themselves when a
        // gate fails.
        if (!pendingFiles.isEmpty()) {
            acceptedFiles.addAll(pendingFiles);
        }

        if (!acceptedFiles.isEmpty()) {
            // A single file goes through addFile's per-file gates. Several files go through
            // addFiles, which checks the batch limit against the whole count.
            if (acceptedFiles.size() == 1) {
                addFile(acceptedFiles.get(0));
            } else {
                addFiles(acceptedFiles);
            }
        }
    }

    /**
     * Prompt for premium formats. The watch-ad button appears only when the remote rewarded
     * feature is on.
     */
    private void showPremiumFormatPrompt(String message) {
        boolean isRewardEnabled =
                RemoteConfigManager.getInstance().getCanRewardedFeature(
                        getContext());

        String noteMessage =
                getResources().getString(R.string.premium_format_message);

        String source = "input_format";

        RewardCallback callback = new RewardCallback() {
            @Override
            public void onCancel() {
                // Cancelling drops the parked files, so a later reward on this prompt finds
                // nothing to re-add.
                pendingFiles = new ArrayList<>();
            }

            @Override
            public void onWatchAd() {
                // The queued action re-adds the parked files; the rewarded ad is loaded only after
                // the action is queued.
                rewardedAdManager
                        .setPendingAction(() -> {
                            // Set before re-adding so addFile and addFiles let the premium formats
                            // through. Nothing in this class clears it, so later picks skip the
                            // premium gate as well.
                            rewardUnlocked = true;

                            if (pendingFiles.size() == 1) {
                                addFile(pendingFiles.get(0));
                            } else {
                                addFiles(pendingFiles);
                            }
                        });

                rewardedAdManager.loadRewardedAd(getContext());
            }
        };

        showPurchasePrompt(isRewardEnabled, false, false,
                message, noteMessage, source, callback);
    }

    /**
     * Fills and animates the purchase overlay bound by initPurchasePrompt. If any required view
     * was not found, it returns without showing anything. Listeners are reassigned on every call,
     * so the buttons act on the latest callback and source.
     */
    private void showPurchasePrompt(boolean isRewardEnabled, boolean isReward,
                                    boolean isPopBanner, String title,
                                    String message, String source,
                                    RewardCallback callback) {
        PrePurchasePromptAnalytics.getInstance().logImpression(getContext(), source,
                purchaseLayoutVersion);

        RemoteConfigManager.getInstance().getAppShareRewardPoint(this);

        System.currentTimeMillis();

        String dirPath = AppConfig.musicDirPath;

        if (isPopBanner && RemoteConfigManager.getInstance().getCanRewardOnAppShare(this)) {
            dirPath = AppConfig.musicDirPath;
        }

        boolean showFreeTrial = AppUtils.isAutoCheckEnabled((Context) this);
        if (purchasePromptContainer == null || purchaseHintView == null || watchAdButton == null
                || purchaseButton == null) {
            return;
        }

        if (promptTitleView != null) {
            promptTitleView.setText(title);
        }
        purchaseHintView.setText(getString(showFreeTrial ? R.string.free_trial : R.string.purchase));
        // The watch-ad button and the subtitle show only when rewards are enabled. A null or empty
        // message leaves the previous subtitle text in place.
        watchAdButton.setVisibility(isRewardEnabled ? View.VISIBLE : View.GONE);

        if (promptSubtitleView != null) {
            if (message != null && !message.isEmpty()) {
                promptSubtitleView.setText(message);
            }
            promptSubtitleView.setVisibility(isRewardEnabled ? View.VISIBLE : View.GONE);
        }

        purchaseButton.setOnClickListener(view -> onPurchaseClicked(source, showFreeTrial, message,
                view));
        watchAdButton.setOnClickListener(view -> onWatchAdClicked(callback, view));

        if (closeButton != null) {
            closeButton.setOnClickListener(view -> onPromptCloseClicked(callback, view));
        }

        // A tap on the overlay background counts as a dismissal and triggers the callback's
        // onCancel.
        purchasePromptContainer.setOnClickListener(view -> onPromptDismissed(callback, view));

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up_slow);
        purchasePromptContainer.setVisibility(View.VISIBLE);
        purchasePromptContainer.startAnimation(animation);
        AppUtils.logPurchaseDialogEvent(getContext(), message, false);
    }

    /**
     * Skips showing once the activity is finishing or destroyed, since a dialog needs a live
     * window.
     */
    private void showProgress() {
        if (!isFinishing() && !isDestroyed()) {
            getProgressDialog().show();
        }
    }

    /**
     * Free users only. If the activity is active, it shows the loading dialog, then it loads an
     * interstitial and tries to show it after AppConfig.pollIntervalMs. Nothing is scheduled while
     * the loading dialog is already showing, so a second round cannot overlap the first.
     */
    private void showFreeUserAd() {
        if (User.Companion.getType() != User.Type.FREE) {
            return;
        }
        if(loadingDialog==null||!loadingDialog.isShowing()) {
            if(loadingDialog!=null&&isActivityActive){
                loadingDialog.show();
            }
            getHandler().post(() -> loadInterstitial());
            getHandler().postDelayed(() -> showInterstitialAndDismiss(),
                    AppConfig.pollIntervalMs);
        }
    }

    private void requestPermission() {
        if (permissionHelper != null) {
            permissionHelper.requestPermission(this);
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Resolves one URI into an audio or video model and sorts it into acceptedFiles or
     * pendingFiles. A failed Result is dropped with no message. It runs on the picker's worker
     * thread.
     */
    private void gatherFileInfo(Uri uri) {
        if (uri == null) {
            return;
        }

        Log.d("MediaPickerActivity", "gatherRequiredInfo: " + uri);

        // Requests persistable read and write access so the URI can still be opened later.
        try {
            getContentResolver().takePersistableUriPermission(uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException e) {
            // Not every URI offers a persistable permission
        }

        if (isAudioType()) {
            Result<AudioModel>
                    audioResult = getAudioFileUseCase().execute(uri);

            if (audioResult instanceof Result.Success) {
                AudioModel audioModel = ((Result.Success<AudioModel>) audioResult).getData();

                // Copies title, size, path and duration from the use-case result and adds the
                // picked URI as a string.
                AudioModel selectedAudioFile = new AudioModel(audioModel.getTitle(),
                        uri.toString(), audioModel.getSize(), audioModel.getPath(),
                        audioModel.getDuration());

                String extension = getExtension(selectedAudioFile.getTitle());

                // A file is parked only when its extension is in videoExtensions and the user is
                // neither subscribed nor reward-unlocked. getExtension can return null, which
                // never matches.
                if (!videoExtensions.contains(extension) || isSubscribed() || rewardUnlocked) {
                    acceptedFiles.add(selectedAudioFile);
                } else {
                    pendingFiles.add(selectedAudioFile);
                }
            }
        } else {
            Result<VideoModel>
                    videoResult = getVideoFileUseCase().execute(uri);

            if (videoResult instanceof Result.Success) {
                VideoModel videoModel = ((Result.Success<VideoModel>) videoResult).getData();

                VideoModel selectedVideoFile = new VideoModel(videoModel.getTitle(),
                        uri.toString(), videoModel.getSize(), videoModel.getPath(),
                        videoModel.getWidth(), videoModel.getHeight(), videoModel.getDuration());

                String extension = getExtension(selectedVideoFile.getTitle());

                if (!videoExtensions.contains(extension) || isSubscribed() || rewardUnlocked) {
                    acceptedFiles.add(selectedVideoFile);
                } else {
                    pendingFiles.add(selectedVideoFile);
                }
            }
        }
    }

    private Context getContext() {
        return this;
    }

    /**
     * For example, clip.final.MP4 gives MP4, keeping the case, unlike getExtension. For clip, with
     * no dot, lastIndexOf gives -1, so the whole title is returned.
     */
    private String getFileExtension(MediaModel mediaFile) {
        return mediaFile.getTitle()
                .substring(mediaFile.getTitle().lastIndexOf('.') + 1);
    }



    /**
     * Created on first use and bound to the main looper, so posts from worker threads run on the
     * UI thread.
     */
    private Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Compares case-insensitively with the enum names of LIST and GRID. Any other string falls
     * back to LIST.
     */
    private LayoutMode parseLayoutMode(String layoutMode) {
        LayoutMode defaultMode;
        String normalizedInput = layoutMode.toLowerCase(Locale.US);

        LayoutMode listMode = LayoutMode.LIST;
        LayoutMode gridMode = LayoutMode.GRID;

        defaultMode = listMode;

        if (normalizedInput.equalsIgnoreCase(listMode.toString().toLowerCase(Locale.US))) {
            return listMode;
        }
        if (normalizedInput.equalsIgnoreCase(gridMode.toString().toLowerCase(Locale.US))) {
            return gridMode;
        }
        return defaultMode;
    }

    /**
     * File limit is the remote batch maximum plus AppConfig.getActiveAudioJobs(). The batch reward
     * passes getActiveAudioJobs() plus a remote increase factor to AppConfig.reportAudioProgress.
     */
    private long getPremiumFileLimit(Context context) {
        return RemoteConfigManager.getInstance()
                .getMaxAllowedBatchProcess(context) +
                AppConfig.getActiveAudioJobs();
    }


    /**
     * The merge limit is built the same way, from the free-merge maximum and
     * AppConfig.getActiveVideoJobs(). The merge reward feeds that counter through
     * reportVideoProgress.
     */
    private long getPremiumMergeLimit(Context context) {
        return RemoteConfigManager.getInstance()
                .getMaxAllowedFreeMerge(context) +
                AppConfig.getActiveVideoJobs();
    }

    /**
     * Maps the processor type to its next screen, and each intent carries the type under
     * requested_for. AUDIO_TRIMMER has no case and gets an empty Intent.
     */
    private Intent buildNextIntent() {
        switch (this.processorType) {
            case AUDIO_CUTTER:
                return new Intent(this, AudioCutterActivity.class)
                        .putExtra("requested_for", ProcessorsFactory.ProcessorType.AUDIO_CUTTER);
            case AUDIO_CONVERTER:
                return new Intent(this, AudioConverterActivity.class)
                        .putExtra("requested_for", ProcessorsFactory.ProcessorType.AUDIO_CONVERTER);
            case AUDIO_MERGER:
                return new Intent(this, AudioMergeActivity.class)
                        .putExtra("requested_for", ProcessorsFactory.ProcessorType.AUDIO_MERGER);
            case VIDEO_CONVERTER:
                return new Intent(this, VideoConverterActivity.class)
                        .putExtra("requested_for", ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
            case VIDEO_TO_AUDIO:
                return new Intent(this, VideoToAudioActivity.class)
                        .putExtra("requested_for", ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO);
            case VIDEO_MERGER:
                // The merger intent also carries the multi-file reward flag and is set as this
                // activity's result.
                Intent videoMergerIntent = new Intent(this, VideoMergerScreenActivity.class);
                videoMergerIntent.putExtra("requested_for",
                        ProcessorsFactory.ProcessorType.VIDEO_MERGER);
                videoMergerIntent.putExtra("key_rewarded_for_multiple_file",
                        rewardedForMultipleFiles);
                setResult(RESULT_OK, videoMergerIntent);
                return videoMergerIntent;
            case VIDEO_CUTTER:
                return new Intent(this, VideoCutterActivity.class)
                        .putExtra("requested_for", ProcessorsFactory.ProcessorType.VIDEO_CUTTER);
            default:
                return new Intent();
        }
    }

    /**
     * Returns the lowercased text after the last dot, or null for a null path or a trailing dot.
     * For example, song.MP3 gives mp3 and song. gives null.
     */
    private String getExtension(String path) {
        String extension = null;
        if (path == null) {
            return null;
        }
        try {
            extension = path.substring(path.lastIndexOf('.') + 1)
                    .toLowerCase(Locale.US);
            if (extension.isEmpty()) {
                extension = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extension;
    }



    /**
     * Selection size plus the count handed in by the intent. When the selection has no value, only
     * the handed-in count is returned.
     */
    private int getExistingFileCount() {
        if (getSelectedFiles().getValue() == null)
            return existingFileCount;
        return getSelectedFiles().getValue().size() + existingFileCount;
    }


    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = AppUtils.createProgressDialogDefault(this);
        }
        return progressDialog;
    }

    /**
     * In add-more mode, the list goes back as the key_extra_file result and this screen finishes.
     * Otherwise the merger screen starts under request code 999, and its result clears the
     * selection in onActivityResult.
     */
    private void launchVideoMerger(List<MediaFileInfo> mediaList) {
        if (addMoreFiles) {
            Intent videoMergerIntent = new Intent();
            videoMergerIntent.putExtra("key_extra_file",
                    (Serializable) mediaList);
            videoMergerIntent.putExtra("key_rewarded_for_multiple_file",
                    rewardedForMultipleFiles);
            setResult(RESULT_OK, videoMergerIntent);
            finish();
        } else {
            Intent videoMergerIntent = new Intent(this, VideoMergerScreenActivity.class);
            videoMergerIntent.putExtra("requested_for",
                    ProcessorsFactory.ProcessorType.VIDEO_MERGER);
            videoMergerIntent.putExtra("key_rewarded_for_multiple_file",
                    rewardedForMultipleFiles);
            startActivityForResult(videoMergerIntent, 999);
        }
    }

    /**
     * Drops further processFileList calls for 1000 ms, so a double tap cannot start two runs.
     */
    private void setProcessingLock() {
        isProcessingLocked = true;
        getHandler().postDelayed(() -> resetProcessingLock(), 1000);
    }

    /**
     * Builds MergeInput entries from the selection and starts MergeProcessor. Its
     * MediaInfoCallback later clears mergeInProgress and hides the progress dialog.
     */
    private void startMergeFromList(List<? extends MediaModel> list) {
        showProgress();
        mergeInfoLoader = new MergeProcessor(FFmpegKitUseCase.getInstance());

        List<MergeInput> models = new ArrayList<>();
        for (MediaModel model : list) {
            String path = model.getPath();
            // Below Android Q, the model path is treated as a directory and the title is appended:
            // /sdcard/Movies with a.mp4 gives /sdcard/Movies/a.mp4.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                path = model.getPath() + "/" + model.getTitle();
            }
            models.add(new MergeInput(model.getTitle(),
                    path,
                    model.getUri()==null ? null : model.getUri().toString(),
                    0L
            ));
        }
        mergeInfoLoader.setMergeItems(models);
        // Set before start, so onResume shows the dialog again if the screen is left during the
        // pass.
        mergeInProgress = true;
        mergeInfoLoader.setListener(new MediaInfoCallback(this));
        mergeInfoLoader.start();
    }


    private void hideProgress() {
        try {
            getProgressDialog().dismiss();
        } catch (Exception e) {
            // Ignore dismissal errors
        }
    }

    /**
     * Remote variant 3 selects the v3 container; any other value uses v2. The chosen container's
     * children are bound by bindPurchasePromptViews.
     */
    private void initPurchasePrompt() {
        purchaseLayoutVersion = RemoteConfigManager.getInstance().getPrePurchasePromptVariant(this);
        int containerId = purchaseLayoutVersion == 3
                ? R.id.purchase_prompt_container_v3
                : R.id.purchase_prompt_container_v2;
        purchasePromptContainer = findViewById(containerId);
        bindPurchasePromptViews(purchasePromptContainer);
    }

    private boolean isAdFreeUser() {
        return User.Companion.getType() == User.Type.AD_FREE;
    }


    public boolean isMergeType() {
        return processorType == ProcessorsFactory.ProcessorType.AUDIO_MERGER
                || processorType == ProcessorsFactory.ProcessorType.VIDEO_MERGER;
    }

    protected boolean isAudioType() {
        switch (processorType) {
            case AUDIO_CUTTER:
            case AUDIO_TRIMMER:
            case AUDIO_CONVERTER:
            case AUDIO_MERGER:
                return true;
            case VIDEO_CUTTER:
            case VIDEO_TO_AUDIO:
            case VIDEO_CONVERTER:
            case VIDEO_MERGER:
            default:
                return false;
        }
    }


    /**
     * Returns true at once, while the URI is read on a named worker thread under the progress
     * dialog.
     */
    @Override
    public boolean onSingleFilePicked(@Nullable Uri uri) {
        showProgress();

        Thread thread = new Thread(() -> handleSingleUri(uri));
        thread.setName("MPSingleProcess");
        thread.start();

        return true;
    }

    @Override
    public boolean onMultipleFilesPicked(
            @Nullable List<? extends Uri> uris) {
        showProgress();

        Thread thread = new Thread(() -> handleUriList(uris));
        thread.setName("MPListProcess");
        thread.start();

        return true;
    }

    /**
     * Passes for subscribers, or once AppConfig.initDone is set, which the batch reward does.
     * Other multi-file types without the multi-file reward must meet two rules. The first is
     * processCount plus existing files below the file limit, so 2 + 1 < 4 passes. Merge types add
     * 0 there but also need existing below the merge limit, so 3 existing against a limit of 3
     * fails.
     */
    public boolean canAddMoreFiles() {
        if (User.Companion.getType() == User.Type.SUBSCRIBED || AppConfig.initDone)
            return true;
        boolean result = true;
        if (isMultiFileType()) {
            if (!isRewardedForMultipleFiles())
                result = BatchProcessor.getInstance().getProcessCount() +
                        (isMergeType() ? 0 :
                                getExistingFileCount()) < getPremiumFileLimit(this)
                        && (!isMergeType() ||
                        getExistingFileCount() < getPremiumMergeLimit(this));
        }
        return result;
    }


    /**
     * Like canAddMoreFiles, but counts the files about to be added and allows reaching the limit.
     * With 1 running, 1 existing and 2 new against a limit of 4, 1 + 3 <= 4 passes. The multi-file
     * reward alone also passes.
     */
    public boolean canAddFiles(int numberOfFilesToAdd) {
        if (User.Companion.getType() == User.Type.SUBSCRIBED || AppConfig.initDone)
            return true;
        return isRewardedForMultipleFiles() || (BatchProcessor.getInstance().getProcessCount() +
                (isMergeType() ? 0 : getExistingFileCount() + numberOfFilesToAdd) <=
                getPremiumFileLimit(this) && (!isMergeType() ||
                getExistingFileCount() + numberOfFilesToAdd <= getPremiumMergeLimit(this)));
    }

    @Override
    public LayoutMode getLayoutMode() {
        String layoutMode;
        if (isAudioType()) {
            layoutMode =
                    RemoteConfigManager.getInstance().getMediaPickerLayoutForAudio(this);
        } else {
            layoutMode =
                    RemoteConfigManager.getInstance().getMediaPickerLayoutForVideo(this);
        }
        return parseLayoutMode(layoutMode);
    }

    @Override
    public boolean isMergeMode() {
        return isMultiFileType();
    }

    @Override
    public void onPermissionGranted() {
        setPermissionStatus(PermissionStatus.GRANTED);
    }


    /**
     * Uses the merge wording when the process count is still under the file limit and this is a
     * merge type; otherwise it uses the batch wording. The non-short-circuit & evaluates both
     * remote lookups, and both must be true for rewards.
     */
    public void showBatchLimitPrompt(String source) {
        boolean isRewardEnabled =
                RemoteConfigManager.getInstance().getCanRewardedFeature(this) &
                        RemoteConfigManager.getInstance().getCanRewardBatchProcess(this);


        String title = null;
        String noteMessage = null;

        if (BatchProcessor.getInstance().getProcessCount() <
                getPremiumFileLimit(this) && isMergeType()) {
            title = getString(R.string.unlock_premium);
            noteMessage =
                    getString(R.string.pre_purchase_dialog_merge_msg,
                            (int) RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(this));
        } else {
            title = getString(R.string.unlock_batch_processing);
            noteMessage =
                    getString(R.string.pre_purchase_dialog_msg,
                            (int) RemoteConfigManager.getInstance().getMaxAllowedBatchProcess(this));
        }
        RewardCallback callback = new RewardCallback() {
            @Override
            public void onCancel() {
                pendingFiles = new ArrayList<>();
            }

            @Override
            public void onWatchAd() {
                // The request event is logged before the ad is loaded, and the matching rewarded
                // event is logged later inside the queued action.
                if(isMergeType())
                    FirebaseAnalytics.getInstance(MediaPickerActivity.this)
                            .logEvent("MERGE_FILE_REWARD_REQUESTED", new Bundle());
                else
                    FirebaseAnalytics.getInstance(MediaPickerActivity.this)
                            .logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());

                rewardedAdManager
                        .setPendingAction(() -> {
                            // Sets the static initDone flag that canAddFiles and canAddMoreFiles
                            // check first, then re-adds the parked files.
                            AppConfig.initDone = true;
                            rewardUnlocked = true;
                            if (pendingFiles != null && pendingFiles.size() == 1) {
                                addFile(pendingFiles.get(0));
                            } else if (pendingFiles != null) {
                                addFiles(pendingFiles);
                            }
                            // Raises the job counter that the matching limit adds on top of its
                            // remote maximum, by the remote increase factor.
                            if(isMergeType()) {
                                AppConfig.reportVideoProgress(AppConfig.getActiveVideoJobs() +
                                        RemoteConfigManager.getInstance().getMergeFileCntLimitIncreaseFactor(getContext()));
                                FirebaseAnalytics.getInstance(MediaPickerActivity.this)
                                        .logEvent("MERGE_FILE_REWARDED", new Bundle());
                            }
                            else {
                                AppConfig.reportAudioProgress(AppConfig.getActiveAudioJobs() +
                                        RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(getContext()));
                                FirebaseAnalytics.getInstance(MediaPickerActivity.this)
                                        .logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                            }
                        });

                rewardedAdManager.loadRewardedAd(getContext());
            }
        };

        showPurchasePrompt(isRewardEnabled, true, false,
                title, noteMessage, source, callback);
    }


    /**
     * Hands the final list to a MergeTaskRunner with a new collector and config. The callbacks
     * call it before every merger launch.
     */
    public void persistMediaInfo(List<MediaFileInfo> info){
        MediaInfoCollectorConfig mediaInfoCollectorConfig =
                new MediaInfoCollectorConfig();
        MediaInfoCollector mediaInfoCollector =
                new MediaInfoCollector();
        new MergeTaskRunner(mediaInfoCollector,
                mediaInfoCollectorConfig).execute(info);
    }


    @Override
    public void onPermissionNeeded() {
        requestPermission();
    }


    /**
     * Every result goes to the permission helper. Request 999 is the merger launch, and its return
     * clears the selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.handleActivityResult(this, requestCode);
        if (requestCode == 999) {
            clearSelection();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible purchase prompt instead of leaving the screen.
        if (purchasePromptContainer != null &&
                purchasePromptContainer.getVisibility() == View.VISIBLE) {
            purchasePromptContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenNavigationStats.logScreenNavigation(this,
                "MediaPickerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey(
                "CURRENT_ACTIVITY", "MediaPickerActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFreeUser());

        // processorType must be set before isAudioType and getLayoutMode run below. Saved state
        // uses the key requested_for, while the launching intent uses REQUESTED_FOR.
        if (savedInstanceState != null) {
            processorType =
                    (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.get("REQUESTED_FOR") != null) {
                processorType =
                        (ProcessorsFactory.ProcessorType) extras.get("REQUESTED_FOR");
            }
        }

        // Audio types ask for the audio permission, and every other type asks for the video
        // permission.
        String managedPermission = isAudioType() ? "NEED_AUDIO_PERMISSION" :
                "NEED_VIDEO_PERMISSION";
        permissionHelper =
                new PermissionHelper(this, managedPermission,
                        "MediaPickerActivity");
        permissionHelper.register(this);
        requestPermission();

        LayoutMode layoutMode = getLayoutMode();
        setLayoutMode(layoutMode);

        Context context = getContext();
        // Created before showFreeUserAd below, which shows this dialog while the interstitial
        // loads.
        loadingDialog =
                AppUtils.createProgressDialog(context, context.getResources().getString(R.string.loading_ad));

        rewardedAdManager = new RewardedAdManager();
        rewardedAdManager.attach(this, null, this);

        // Runs only on a fresh start, with permission already granted, for free users, when remote
        // config allows. isActivityActive is set here because onResume has not run yet.
        if (savedInstanceState == null &&
                permissionHelper.getPermissionChecker().hasPermissionsGranted(this) &&
                User.Companion.getType() == User.Type.FREE &&
                RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeFileSelection(this)) {
            isActivityActive = true;
            showFreeUserAd();
        }

        initPurchasePrompt();

        // Reads three intent extras: add-more mode, the multi-file reward (OR-ed into the current
        // flag), and the number of files already chosen.
        if (getIntent() != null && getIntent().getExtras() != null) {
            addMoreFiles =
                    getIntent().getExtras().getBoolean("key_add_more_file", false);
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            rewardedForMultipleFiles |=
                    getIntent().getExtras().getBoolean("key_rewarded_for_multiple_file", false);
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            existingFileCount =
                    getIntent().getExtras().getInt("key_total_file_size", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the interstitial listener and the rewarded-ad attachment made in onCreate.
        InterstitialManager.Companion.getInstance().clearListener();
        rewardedAdManager.detach(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity inactive, so a delayed showInterstitialAndDismiss will not show an
        // ad.
        isActivityActive = false;
        if (AppUtils.canShowAds(this)) {
            AdController.Companion.getInstance().pauseAd();
            InterstitialManager.Companion.getInstance().pauseAd();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        permissionHelper.handleRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        processorType =
                (ProcessorsFactory.ProcessorType) savedInstanceState.getSerializable("requested_for");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityActive = true;
        ScreenNavigationStats.logScreenNavigation(getContext(),
                "MediaPickerActivity");
        // A merge info pass may still be running when the screen returns, so its progress dialog
        // is shown again.
        if(mergeInProgress)
            showProgress();
        // onPermissionGranted runs only on the first resume with permission. A missing permission
        // marks the status denied on every resume.
        if (!permissionRequested && permissionHelper.getPermissionChecker().hasPermissionsGranted(this)) {
            permissionRequested = true;
            onPermissionGranted();
        } else if (!permissionHelper.getPermissionChecker().hasPermissionsGranted(this)) {
            onPermissionDenied();
        }
        if (AppUtils.canShowAds(this)) {
            AdController.Companion.getInstance().resumeAd(getApplicationContext());
            InterstitialManager.Companion.getInstance().resumeAd(getApplicationContext());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under requested_for, the key that onCreate and onRestoreInstanceState read back.
        outState.putSerializable("requested_for", processorType);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Checks gates in order: premium format first, then the batch limit. A file that passes goes
     * either to the picker's own selection (multi-file types) or to immediate processing. A failed
     * gate parks only this file and posts the matching prompt.
     */
    @Override
    public void addFile(MediaModel fileModel) {
        if (!isSubscribed() && isPremiumFormat(fileModel) && !rewardUnlocked) {
            pendingFiles = new ArrayList<>();
            pendingFiles.add(fileModel);
            getHandler().post(() -> showPremiumFormatMessage(fileModel));
        } else {
            if (canAddMoreFiles()) {
                if (isMultiFileType() && !ignorePremiumCheck) {
                    super.addFile(fileModel);
                } else {
                    getHandler().post(() -> processSingleFile(fileModel));
                }
            } else {
                pendingFiles = new ArrayList<>();
                pendingFiles.add(fileModel);
                getHandler().post(() -> showBatchPrompt());
            }
        }
    }

    @Override
    public boolean supportsMultiSelect() {
        return false;
    }

    @Override
    public boolean supportsMerge() {
        return isMultiFileType();
    }

    /**
     * Ignored while the one-second lock is set. VIDEO_MERGER goes to the media-info pass. Other
     * types save the selection; once it is saved, the selection is cleared and the screen from
     * buildNextIntent starts. A save error only hides the progress dialog.
     */
    @Override
    public void processFileList(List<? extends MediaModel> files) {
        if (isProcessingLocked) {
            return;
        }
        setProcessingLock();

        if (files == null || files.isEmpty()) {
            AppUtils.showToast(getContext(),
                    getString(R.string.select_any_file),
                    Toast.LENGTH_SHORT);
        } else {
            if (this.processorType ==
                    ProcessorsFactory.ProcessorType.VIDEO_MERGER) {
                startMergeFromList(files);
            } else {
                SelectionStorage storage =
                        new SelectionStorage();
                storage.setSaveCallback(new SelectionStorage.SaveCallback() {
                    @Override
                    public void onSaved() {
                        clearSelection();
                        MediaPickerActivity.dismissProgressStatic(MediaPickerActivity.this);
                        startActivity(MediaPickerActivity.getNextIntent(MediaPickerActivity.this));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        MediaPickerActivity.dismissProgressStatic(MediaPickerActivity.this);
                    }
                });
                showProgress();
                storage.saveSelection(getContext(), new ArrayList<>(files));
            }
        }
    }

    @Override
    public MediaType getMediaType() {
        return isAudioType() ? MediaType.AUDIO : MediaType.VIDEO;
    }


    @Override
    public void onPermissionRationale() {
        if (permissionHelper != null) {
            permissionHelper.showRationale(this);
        }
    }

    @Override
    public void onPermissionDenied() {
        setPermissionStatus(PermissionStatus.DENIED);
    }

    /**
     * The batch limit is checked before premium formats, so an oversized selection shows the batch
     * prompt even when it holds premium files. Either way, the whole list is parked for the reward
     * action.
     */
    @Override
    public void addFiles(List<? extends MediaModel> files) {
        boolean foundPremium = false;
        for (MediaModel file : files) {
            if (file != null && isPremiumFormat(file)) {
                foundPremium = true;
                break;
            }
        }
        if (!canAddFiles(files.size())) {
            pendingFiles = new ArrayList<>();
            pendingFiles.addAll(files);
            getHandler().post(() -> showBatchPromptAlt());
        } else if (!isSubscribed() && foundPremium && !rewardUnlocked) {
            pendingFiles = new ArrayList<>();
            pendingFiles.addAll(files);
            getHandler().post(() -> showPremiumSelectionMessage());
        } else {
            if (ignorePremiumCheck) {
                getHandler().post(() -> processFiles(files));
            } else {
                super.addFiles(files);
            }
        }
    }

    /**
     * Any view missing from the chosen layout stays null, and showPurchasePrompt checks for that
     * before use.
     */
    void bindPurchasePromptViews(View container) {
        purchaseButton =
                container.findViewById(R.id.btn_purchase);
        watchAdButton = container.findViewById(R.id.btn_watch_ad);
        promptTitleView =
                container.findViewById(R.id.tv_purchase_prompt_title);
        closeButton =
                container.findViewById(R.id.ib_close_btn);
        promptSubtitleView =
                container.findViewById(R.id.tv_purchase_prompt_subtitle);
        purchaseHintView =
                container.findViewById(R.id.tv_purchase_hint);
    }

}
