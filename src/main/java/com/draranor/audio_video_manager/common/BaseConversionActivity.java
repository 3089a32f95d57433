/*
 * Abstract base for conversion screens on top of BasePlayerActivity. It sets up the toolbar,
 * format spinner, file list and convert button, then handles a convert tap by checking the
 * selection and batch limit before calling the subclass's startProcessing. getSelectedFiles
 * creates the selection list lazily and, for a single file, refreshes mediaUri, fileName and
 * fileBaseName, so many methods depend on calling it. scheduleProcessing posts timeoutRunnable and
 * then runs mediaProcessor; on each timeout the runnable cancels the job and schedules it again
 * until a stop condition holds. The success, failure and abort paths open or delete outputPath,
 * and the ad views follow the user type observed from onCreate.
 */
package com.draranor.audio_video_manager.common;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdController;
import com.draranor.audio_video_manager.adController.AdLoader;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import ads.interstitial.RemoteConfigManager;
import app.converter.command.MediaProcessCommand;
import app.converter.command.ProcessingCommand;
import app.dialog.OutputOptionsSheet;
import app.media.ui.RearrangeableAdapter;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FileUtils;
import files.MediaModel;
import player.BasePlayerActivity;
import report.FileExtractionReporter;
import selection.RewardCallback;
import swipe.SwipeCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class BaseConversionActivity extends BasePlayerActivity implements RadioGroup.OnCheckedChangeListener,
        View.OnClickListener, RearrangeableAdapter.RearrangeListener {

    /**
     * Quality indices run 0, 1, 2 from low to high.
     */
    protected final int lowQualityIndex = 0;
    protected final int mediumQualityIndex = 1;
    protected final int highQualityIndex = 2;
    protected final String defaultChannels = "3";
    protected final String fastPreset = "fast";
    protected final String hevcCodecName = "x265 (hevc)";
    protected final String defaultFrameRate = "25";
    protected final String maxFrameRate = "30";


    protected final int smallStepSize = 7;
    protected final int mediumStepSize = 10;
    protected final int largeStepSize = 18;
    protected final int maxStepSize = 20;
    protected final int minStepSize = 14;
    protected final int defaultStepSize = 20;
    public String selectedFormat;
    public String defaultFormat = FileFormat.MP4.name();
    public int selectedFormatIndex = 0;
    public MediaProcessCommand mediaProcessor;
    public ProcessingCommand processingController;
    public String fileBaseName;
    public EncodingType encodingType;
    protected ArrayList<MediaModel> selectedFiles;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected ItemTouchHelper itemTouchHelper;
    public ImageButton convertButton;
    public String fileName;
    private Toolbar toolbar;
    private AppCompatSpinner formatSpinner;
    public ProcessorsFactory processorsFactory;
    private String fastestAudioCodec;
    /**
     * getVideoFormats copies this array into a new list, so inserting "Original" there never
     * changes it.
     */
    private final String[] videoFormats = new String[]{"mp4", "3gp", "mov", "flv", "mkv", "avi", "mpg", "mpeg", "ts", "mts", "m4v", "vob", "f4v", "webm", "wmv"};
    /**
     * The order here is the order getAudioFormats returns; only the entry matching
     * fastestAudioCodec gets a label suffix.
     */
    private final String[] audioFormats = new String[]{"m4a", "mp3", "aac", "ac3", "wav", "ogg", "opus", "flac"};
    /**
     * If a selected file's own extension is in this list, "Original" is not offered unless the
     * user is subscribed.
     */
    protected List<String> fastestFormats = Arrays.asList("webm", "wmv", "f4v");

    /**
     * scheduleProcessing does nothing while this is null, so setInputUri must run before it.
     */
    protected Uri inputUri;
    /** Set once the probe has given up, so that no timeout restarts it. */
    protected boolean stopped;
    /**
     * showAdsIfFree destroys the previous loader before it creates a new one.
     */
    private AdLoader adLoader;

    /**
     * onConvertClicked calls this only after its selection and limit checks pass and after it has
     * set totalDuration.
     */
    public abstract void startProcessing();

    /**
     * Asks for the permission that the key names. The answer comes back through
     * onPermissionGranted or onPermissionDenied, and then resumePendingAction.
     */
    protected void requestPermission(String permissionKey) {
        initDialog(permissionKey, "AlertDialogModule");
        permissionHelper.requestPermission(this);
    }

    /** Runs what a screen parked until a permission answer; the screen overrides it. */
    public void resumePendingAction() {
    }

    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // Both outcomes lead to resumePendingAction, so an override cannot assume the permission
        // was granted.
        resumePendingAction();
    }

    @Override
    public void onPermissionDenied() {
        super.onPermissionDenied();
        resumePendingAction();
    }

    /**
     * The pre-purchase prompt for a Pro option: buy, or watch an ad when showWatchAd is true.
     * The callback hears which one the user took.
     */
    protected void showProFeatureDialog(boolean showWatchAd, boolean isQualityDialog, boolean canShowShareReward,
                                        String text, String dialogTitle, String id, RewardCallback callback) {
        // AppUtils.showPurchaseDialog takes the purchase id first and the shown text last.
        AppUtils.showPurchaseDialog(this, id, showWatchAd, isQualityDialog, canShowShareReward, dialogTitle, text, callback);
    }


    public void onFinished(boolean viaRetry, String errorReason) {
        Log.d("debugging", "error message "+errorReason);
        // resetState deletes outputPath before the base class handles the failure, so a partial
        // output is removed first.
        resetState();
        super.handleProcessFailure(viaRetry, errorReason);
    }


    protected boolean hasMultipleFiles() {
        return getSelectedFiles().size() > 1;
    }

    /**
     * An empty selection also counts as a single file here, so this returns true for size 0 and
     * hasMultipleFiles returns false.
     */
    protected boolean hasSingleFile() {
        return getSelectedFiles().size() <= 1;
    }

    @Override
    public void processOutput(String statusLine) {
    }

    /**
     * The timeout is posted before execute, so a job that never finishes is cancelled and retried
     * by timeoutRunnable after appVariant milliseconds.
     */
    protected void scheduleProcessing() {
        if (inputUri != null) {
            getUiHandler().postDelayed(timeoutRunnable, appVariant);
            mediaProcessor.execute(new ProcessingInfo(inputUri, getDurationMs()));
        }
    }

    protected long getProcessingDuration() {
        // Falls back to the player-side duration when no processor exists yet.
        return mediaProcessor != null ? mediaProcessor.getDuration() : getDurationMs();
    }

    protected String getFormattedFileName() {
        // fileName is refreshed only by getSelectedFiles with exactly one file, so with several
        // files this reflects whatever was last set.
        return AppUtils.getExtension(fileName);
    }


    public void initProcessorsFactory() {
        // The factory is built once and later calls keep it, so ffmpegResponseHandler must be
        // ready at the first call.
        if (processorsFactory == null)
            processorsFactory = new ProcessorsFactory(this, ffmpegResponseHandler);
    }

    /**
     * Besides returning the list, a single selection refreshes mediaUri, fileName and
     * fileBaseName, while any other size leaves them as they were.
     */
    protected ArrayList<MediaModel> getSelectedFiles() {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        if (selectedFiles.size() == 1) {
            mediaUri = Uri.parse(selectedFiles.get(0).getUri());
            fileName = selectedFiles.get(0).getTitle();
            // Cuts at the last dot: "clip.final.mp4" has its last dot at index 10, giving
            // "clip.final"; "clip" has none, so the index becomes its length and the whole name is
            // kept.
            int extensionIndex = fileName.lastIndexOf('.');
            if (extensionIndex == -1) {
                extensionIndex = fileName.length();
            }
            fileBaseName = fileName.substring(0, extensionIndex);
        }
        return selectedFiles;
    }

    public ArrayList<String> getAudioFormats() {
        ArrayList<String> formats = new ArrayList<>();
        for (String audioFormat : audioFormats) {
            // When fastestAudioCodec is "aac", both "aac" and "m4a" get the suffix, for example
            // "m4a\n(Fastest)", so such labels no longer equal the plain format names.
            if (fastestAudioCodec != null &&
                    (audioFormat.equalsIgnoreCase(fastestAudioCodec) ||
                            (fastestAudioCodec.equalsIgnoreCase("aac") && audioFormat.equalsIgnoreCase("m4a")))) {
                audioFormat = audioFormat + "\n(Fastest)";
            }
            formats.add(audioFormat);
        }
        return formats;
    }

    public ArrayList<String> getVideoFormats() {
        ArrayList<String> formats = new ArrayList<>(Arrays.asList(videoFormats));
        boolean canAddOriginalToList = true;

        // A single file that blocks "Original" disables it for the whole batch; a null extension
        // from getSaveName never blocks it.
        for (int i = 0; i < getSelectedFiles().size(); i++) {
            String extension = getSaveName(selectedFiles.get(i).getTitle());
            if (extension != null) {
                // Example: a free user selects an mp4 and a webm; webm is in fastestFormats, so
                // canAddOriginalToList becomes false and no "Original" entry appears.
                if (!(formats.contains(extension.toLowerCase(Locale.US)))
                        || (fastestFormats.contains(extension.toLowerCase(Locale.US)) && !isSubscribed()))
                    canAddOriginalToList = false;
            }
        }

        // "Original" is offered only for batches of two or more files, and returning it also
        // preselects it through selectedFormat.
        if (getSelectedFiles().size() > 1 && canAddOriginalToList) {
            formats.add(0, "Original");
            selectedFormat = "Original";
        }
        return formats;
    }

    protected boolean canAddMoreFiles() {
        // Running jobs and the new selection count together: 2 running plus 3 selected is 5, which
        // passes when getActiveMergeJobs is 5 and fails when it is 4.
        return BatchProcessor.getInstance().getProcessCount() + getSelectedFiles().size() <= AppConfig.getActiveMergeJobs();
    }

    protected void hideCutterUi() {
        findViewById(R.id.cutterUi).setVisibility(View.GONE);
    }


    @Override
    public void showFailure(String reason) {
        // On API 25 the message goes through AppUtils.showToast. Elsewhere the toast is built here
        // and its text centred where possible; the empty catch still lets it show if the view
        // lookup fails.
        if (Build.VERSION.SDK_INT != 25) {
            Toast toast = Toast.makeText(this, reason, Toast.LENGTH_SHORT);
            try {
                // This method also shows the success text file_saved, not only errors.
                TextView toastMessage = (TextView) toast.getView().findViewById(android.R.id.message);
                if (toastMessage != null)
                    toastMessage.setGravity(Gravity.CENTER);
            } catch (Exception e) {

            }
            toast.show();
        } else {
            AppUtils.showToast(this, reason, Toast.LENGTH_SHORT);
        }
    }

    public void initFormatSpinner() {
        // Errors are only logged, so a layout without format_selector leaves formatSpinner unset
        // without stopping the screen.
        try {
            formatSpinner = findViewById(R.id.format_selector);
            formatSpinner.setVisibility(View.VISIBLE);
            int width = AppUtils.dpToPx(200);
            super.adjustSpinner(formatSpinner, formatSpinner, width, width * -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProcessAborted() {
        // Cancels the job, deletes its partial output, and returns status to IDEAL.
        processingController.cancel();
        FileUtils.deleteFileAndMedia(this, outputPath, false);
        status = ProcessingStatus.IDEAL;
    }

    public void onProcessingFinished() {

    }

    public void setInputUri(Uri inputUri) {
        this.inputUri = inputUri;
    }

    public void setupToolbarAndViews() {
        setupToolbar();
        // initViews runs only when at most one file is selected.
        if (getSelectedFiles().size() <= 1) {
            initViews();
        }
        // Must come before the convertButton check, because convertButton is assigned inside
        // initConversionViews.
        initConversionViews();
        if (convertButton != null) {
            convertButton.setOnClickListener(this);
        }
    }

    public void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The navigation arrow goes through onBackPressed, so it behaves like the system back
        // action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showRecyclerView() {
        // recyclerView is assigned in initConversionViews, so setupToolbarAndViews must run before
        // this.
        recyclerView.setVisibility(View.VISIBLE);
        setupRecyclerView();
    }


    public void showControllerDialog(String fileName, String selectedFormat, ProcessorsFactory.ProcessorType processorType,
                                     int audioBitRate, boolean canShowSpeedOption, int selectedFilesCount,
                                     boolean canKeepMetadata, boolean canShowGeneratedFileName, boolean canShowHardwareEncoding,
                                     boolean isFastestSpeedUnlocked) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        OutputOptionsSheet outputControllerDialog = new OutputOptionsSheet();
        Bundle args = new Bundle();
        // The generated-name prefix is the processor type's name in lower case plus an underscore;
        // a type named MERGE gives "merge_".
        args.putString("AUTO_GENERATED_FILE_NAME", processorType.name().toLowerCase(Locale.US) + "_");
        args.putString("ORIGINAL_FILE_NAME", fileName);
        args.putInt("CURRENT_AUDIO_BIT_RATE", audioBitRate);
        args.putInt("SELECTED_FILE_COUNT", selectedFilesCount);
        args.putBoolean("CAN_SHOW_SPEED_OPTION", canShowSpeedOption);
        args.putBoolean("CAN_KEEP_METADATA", canKeepMetadata);
        args.putBoolean("CAN_SHOW_GENERATED_FILE_NAME", canShowGeneratedFileName);
        args.putBoolean("CAN_SHOW_HARDWARE_ENCODING", canShowHardwareEncoding);
        args.putSerializable("PROCESSOR_TYPE", processorType);
        args.putString("SELECTED_FORMAT", selectedFormat);
        args.putBoolean("IS_FASTEST_SPEED_UNLOCKED", isFastestSpeedUnlocked);
        outputControllerDialog.setArguments(args);
        // Showing is skipped once state is saved, since a fragment commit after
        // onSaveInstanceState throws; the sheet is then not shown at all.
        if (!fragmentManager.isStateSaved())
            outputControllerDialog.show(fragmentManager, "controllerDialog");
    }

    public boolean isAdFree() {
        // AD_FREE and SUBSCRIBED are separate types, so a subscribed user gets false here.
        return User.Companion.getType() == User.Type.AD_FREE;
    }

    public void setHintText(String text) {
        ((TextView) findViewById(R.id.btnHint)).setText(text);
    }

    public boolean isSubscribed() {
        return User.Companion.getType() == User.Type.SUBSCRIBED;
    }

    /**
     * <p>Callback method to be invoked when the selection has been
     * changed by the user. This callback gets called only if the user
     * physically selects any radio button. </p>
     *
     * @param group   the group in which the checked radio button has changed
     * @param checkId the unique identifier of the newly checked radio button
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {

    }

    @Override
    public void onClick(View v) {
        // Only the convert button is handled; clicks on other views are ignored.
        switch (v.getId()) {
            case R.id.convert_btn:
                onConvertClicked();
                break;
        }
    }

    private void showAdsIfFree() {
        // The delay is throttleIntervalMs. The user type is checked again when the runnable runs,
        // because it may have changed during the delay.
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adLoader != null) {
                    adLoader.destroy();
                }
                // The old loader is destroyed even when the user is no longer FREE, but the ad
                // container's visibility is not changed in that case.
                if (User.Companion.getType() != User.Type.FREE) return;

                adLoader = new AdLoader(BaseConversionActivity.this,
                        adContainer, BaseConversionActivity.this);
                adContainer.setVisibility(View.VISIBLE);
                removeAdButton.setVisibility(View.VISIBLE);
                releaseAds();
            }
        }, AppConfig.throttleIntervalMs);
    }

    private void observeUserType() {
        User.Companion.observe(this, type -> onUserTypeChanged(type));
    }


    private void onUserTypeChanged(User.Type newType) {
        // Only a change to FREE acts here; other types trigger nothing in this method.
        if (newType == User.Type.FREE) showAdsIfFree();
    }

    private void initConversionViews() {
        initFormatSpinner();
        recyclerView = findViewById(R.id.recyclerView);
        convertButton = findViewById(R.id.convert_btn);
        initProcessorsFactory();
        // Uses the fileName that getSelectedFiles has just refreshed for a single selection.
        if (getSelectedFiles().size() <= 1)
            getSupportActionBar().setTitle(fileName);
    }

    private void onConvertClicked() {
        // The pending flag is set before any check, so a second tap while this is still running
        // returns at once.
        if (AppUtils.isDialogPending()) return;

        AppUtils.markDialogPending();


        super.pausePlayback();

        if (getSelectedFiles().isEmpty()) {
            showFailure(getString(R.string.please_select_file));
            return;
        }

        if (!AppUtils.canProcessMore(this, getSelectedFiles().size())) {
            // The non-short-circuit & reads both remote-config values; the reward offer is shown
            // only when both are true.
            boolean canReward = RemoteConfigManager.getInstance().getCanRewardedFeature(this) &
                    RemoteConfigManager.getInstance().getCanRewardBatchProcess(this);
            showPurchasePrompt(canReward,
                    true, false,
                    getString(R.string.limit_crossed_msg,
                            BatchProcessor.getInstance().getProcessCount()),
                    "",
                    "batch_processing", new RewardCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onWatchAd() {
                            FirebaseAnalytics.getInstance(BaseConversionActivity.this).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            // After the rewarded ad, this runnable sets initDone and passes
                            // getActiveAudioJobs plus the remote batch-limit increase factor to
                            // reportAudioProgress.
                            rewardedAdManager.setPendingAction(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.initDone = true;
                                    AppConfig.reportAudioProgress(AppConfig.getActiveAudioJobs() + RemoteConfigManager.getInstance()
                                            .getBatchLimitIncreaseFactor(BaseConversionActivity.this));
                                    FirebaseAnalytics.getInstance(BaseConversionActivity.this).logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                }
                            });
                            rewardedAdManager.loadRewardedAd(BaseConversionActivity.this);
                        }
                    });
            return;
        }

        long tempTotalDuration = mediaProcessor != null ? mediaProcessor.getDuration() : 0;


        // totalDuration takes the larger of the player duration (or the intent's "duration" extra,
        // default 0) and the processor duration; with no player, an extra of 5000 and a processor
        // duration of 7000, it becomes 7000.
        totalDuration = Math.max(player != null ? player.getDuration() :
                (totalDuration = Long.parseLong("" + getIntent().getIntExtra("duration", 0))), tempTotalDuration);

        startProcessing();
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter reports reorders back through this activity as RearrangeListener, and the
        // swipe callback acts on the same adapter.
        RearrangeableAdapter adapter = new RearrangeableAdapter(this);
        adapter.setEntries(getSelectedFiles());
        adapter.setRearrangeListener(this);
        recyclerView.setAdapter(adapter);

        SwipeCallback swipeCallback = new SwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // timeoutRunnable has to exist before scheduleProcessing posts it, so it is built in
        // onCreate.
        initProgressTicker();
        observeUserType();
    }

    private void initProgressTicker() {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Each timeout cancels the running job and calls scheduleProcessing again, which
                // re-posts this runnable. Retries therefore chain until stopped is set, the
                // processor is null or conversionOffset reaches conversionBase.
                if (!stopped && conversionOffset < conversionBase && mediaProcessor != null) {
                    // If conversionOffset starts at 0 and conversionBase is 3, three timeouts
                    // retry and the fourth does nothing.
                    conversionOffset++;


                    // The retry count, FFmpeg log and queue state are recorded before cancel, so
                    // the report captures the stalled job.
                    FileExtractionReporter.getInstance().setRetryCount(conversionOffset);
                    FileExtractionReporter.getInstance().appendLog(FFmpegKitUseCase.getInstance().getCurrentLogMessage());
                    FileExtractionReporter.getInstance().appendFFmpegState(
                            FFmpegKitUseCase.getInstance().isFFmpegRunning(),
                            FFmpegKitUseCase.getInstance().getQueueSize());

                    // The stalled job is cancelled before the new one is scheduled.
                    mediaProcessor.cancel();
                    scheduleProcessing();
                }
            }
        };
    }

    private void releaseAds() {
        try {
            // Errors while loading ads are only logged.
            adLoader.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running job so it does not outlive the screen.
        if (mediaProcessor != null) {
            mediaProcessor.cancel();
        }
        if (adLoader != null) adLoader.destroy();
        // Saves the pendingCount that onProcessingSuccess increments.
        AppPreferences.setCounter(this, AppConfig.pendingCount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ads are paused and resumed only when AppUtils.canShowAds allows it.
        if(AppUtils.canShowAds(this)){
            AdController.Companion.getInstance().pauseAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AppUtils.canShowAds(this)){
            AdController.Companion.getInstance().resumeAd(this.getApplicationContext());
        }
    }

    @Override
    public void onProcessingSuccess() {
        // On success the output is opened, the counter increased, the saved message shown, the
        // subclass hook called, and then the reward and ad flags are marked.
        super.openWith(outputPath);
        AppConfig.pendingCount++;
        showFailure(getString(R.string.file_saved));
        onProcessingFinished();
        Log.e("PROCESSING_START", "file saved shared");
        markRewardPending();
        markAdPending();
    }

    @Override
    public void resetState() {
        Log.d("debugging", "error  deleting file ");
        // Deletes the current outputPath; onFinished calls this on every failure.
        FileUtils.deleteFileAndMedia(this, outputPath, false);
    }
}
