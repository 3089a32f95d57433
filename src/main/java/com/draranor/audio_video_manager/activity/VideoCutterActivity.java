/*
 * Activity for picking a time range of one selected video and then either keeping that range or,
 * in trim mode, removing it, with output in a chosen container format and short-side resolution.
 * On creation it loads the stored selection, binds the slider, time labels and switches, and
 * starts a media info extraction. When the extraction callback finds a duration, it fills the
 * format and resolution spinners and starts background thumbnail generation. Start and end times
 * in milliseconds are shared by the slider, playback clamping, the duration label and output
 * processing. Keeping a range runs one cut job. Removing an inner range waits for two successes
 * and then merges two temporary files, with progress scaled into thirds.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.LongSparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.Group;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.ProcessingState;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;
import com.waynell.videorangeslider.RangeSlider;

import app.converter.command.BaseCommandGenerator;
import app.converter.command.MediaProcessCommand;
import app.converter.command.ProcessingCommand;
import ads.interstitial.RemoteConfigManager;
import app.media.ui.SpinnerItemAdapter;
import app.notification.SelectionStorage;
import report.BugReporter;
import report.FileExtractionReporter;
import selection.RewardCallback;
import files.MediaModel;
import app.dialog.OutputOptionsSheet;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.Locale;

import static java.util.concurrent.TimeUnit.HOURS;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;
import static java.util.concurrent.TimeUnit.SECONDS;

public class VideoCutterActivity extends BaseConversionActivity implements OutputOptionsSheet.OutputOptionsListener {

    private Switch videoTrimmerSwitch;
    private Switch fastCutSwitch;

    private TextView durationTextView;
    private TextView durationHintTextView;

    /**
     * When true, the slider range marks a part to remove and playback skips over it. When false,
     * the range is the part kept and playback is held inside it.
     */
    private boolean trimMode = false;

    private boolean fastCutEnabled;

    private TextView startTimeTextView;
    private TextView endTimeTextView;

    /**
     * Chooses how processVideo builds paths, how onProgressUpdate scales progress and what
     * onProcessingSuccess does next. It returns to IDEAL after a finished job or a reset.
     */
    private ProcessingState.State processingState = ProcessingState.State.IDEAL;

    private TextView cutBtnTextView;
    private TextView saveBtnTextView;

    /**
     * Range bounds in milliseconds, kept in step with the slider, the time labels and the values
     * handed to the processor.
     */
    private int startTime;
    private int endTime;
    private ImageButton cutVideoButton;
    private ImageButton saveVideoButton;
    private AppCompatSpinner formatSelector;
    private AppCompatSpinner resolutionSelector;
    private Group formatResGroup;
    private ArrayList<StreamInfo> formatOptions;
    private ArrayList<StreamInfo> resolutionOptions;
    private String inputMimeType;
    private String inputName;
    private String originalFormat;
    private String widthString;
    private String heightString;
    private String selectedFormat;
    private Resolution2 originalSize;
    private Resolution2 selectedSize;

    /**
     * Keeps onActivityReady from showing the ad more than once. startProcessing clears it again
     * for the next run.
     */
    private boolean finishPending;

    private ThumbnailGenerator thumbTask;
    /**
     * Counts successful segment jobs in trim mode. The merge starts when it reaches 2.
     */
    private int mergeStep;
    /**
     * Final destination in trim mode, while outputPath points at a temporary segment. doMerge
     * moves it into outputPath.
     */
    private String outputPath2;
    /**
     * Records which slider bound changed last, so the slider callback that takes only the slider
     * seeks to that bound.
     */
    private boolean startSelected = true;
    /**
     * Rotation in degrees, set by the background parse or by the extraction result.
     * computeResolution uses it to order width and height.
     */
    private int rotation;
    /**
     * Set from onOutputOptionsConfirmed. processVideoFromState uses trimmerFlag to choose between
     * fileBaseName and trimmerFormat as the output base name.
     */
    private boolean trimmerFlag;
    private String trimmerFormat;

    /**
     * overallProgress is the highest value reported so far in trim and merge steps. stepProgress
     * is the offset of the current step, raised by 33 per finished segment.
     */
    private float overallProgress;
    private float stepProgress;

    /**
     * Set to true after a rewarded ad unlocks the feature. Rebuilt spinner entries then no longer
     * carry the pro mark.
     */
    private boolean formatProLocked = false;
    private boolean resolutionProLocked = false;
    private TextView selectionResPro;
    private TextView selectionFormatPro;


    /**
     * Fast cut is allowed only when neither container nor size changes. For example, mp4 to mp4 at
     * the original size gives true, while choosing mkv or a different short side gives false. A
     * null format or a null original size also gives false.
     */
    private boolean isFormatSupported() {
        if (equalsNonNull(selectedFormat, originalFormat) && originalSize != null && originalSize.matches(selectedSize)) {
            return true;
        }
        return false;
    }

    private boolean isOriginalFormat(String format) {
        return format.equalsIgnoreCase(originalFormat);
    }

    /**
     * The flag is set before execute because both the background loop and the frame retry loop
     * stop as soon as it is cleared.
     */
    private void startThumbGeneration() {
        isThumbnailsGenerating = true;
        thumbTask = new ThumbnailGenerator(this);
        thumbTask.execute(inputUri);
    }

    /**
     * Merges the two temporary segment files from getOutputPaths into the final trim path stored
     * earlier in outputPath2.
     */
    private void doMerge() {
        processingController = processorsFactory.createProcessor(ProcessorsFactory.ProcessorType.FILE_MERGER);
        outputPath = outputPath2;
        processingController.execute(new ProcessingInfo(getOutputPaths(), outputPath));
    }


    /**
     * The parse runs only when the remote config value equals 2. It runs off the main thread, and
     * its result is posted to the UI handler so rotation is only written on the main thread. The
     * extraction result later overrides it when that value is non-zero.
     */
    private void getRotationAsync() {
        if (RemoteConfigManager.getInstance().getVideoRotationParsePriority(asContext()) == 2L) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final int parsedRotation = BaseCommandGenerator.getVideoRotation(asContext(), inputUri);
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            rotation = parsedRotation;
                        }
                    });
                }
            });
            thread.setName("VCUTRotation");
            thread.start();

        }

    }


    /**
     * Rebuilds the format entries while keeping the current spinner position. An entry is marked
     * pro only when the user is not subscribed, cannot add more files and has not unlocked
     * formats. It must also differ from the original format and be either not MP4 or tied to an
     * original format that is missing, empty, m2ts, 3gpp or already in the list. So MP4 stays free
     * for an input whose format is absent from getVideoFormats.
     */
    private void populateFormatSelector() {
        int selectedIndex = formatSelector != null ? formatSelector.getSelectedItemPosition() : 0;
        formatOptions = new ArrayList<>();
        ArrayList<String> list = getVideoFormats();
        for (String string : list) {
            StreamInfo info;
            if (!isOriginalFormat(string) && (!string.equalsIgnoreCase(FileFormat.MP4.toString()) || originalFormat == null
                    || originalFormat.isEmpty() || originalFormat.equalsIgnoreCase("m2ts") || originalFormat.equalsIgnoreCase("3gpp")
                    || list.contains(originalFormat.toLowerCase(Locale.US)))) {
                info = new StreamInfo(string, !isSubscribed() && !canAddMoreFiles() && !formatProLocked);
            } else {
                info = new StreamInfo(string, false);
            }
            formatOptions.add(info);
        }
        // m2ts and 3gpp inputs get an "Original" entry at the top. applyFormatSelection maps that
        // entry back to originalFormat, and findItemIndex falls back to it at index 0.
        if (originalFormat != null && (originalFormat.equalsIgnoreCase("m2ts") || originalFormat.equalsIgnoreCase("3gpp"))) {
            formatOptions.add(0, new StreamInfo("Original", false));
        }
        SpinnerItemAdapter itemAdapter = new SpinnerItemAdapter(asContext(), 0, formatOptions, originalFormat, true);
        formatSelector.setAdapter(itemAdapter);
        formatSelector.setSelection(selectedIndex);
    }

    /**
     * Builds short-side labels from largest to smallest, inserting the input's own short side at
     * its sorted place when it is not a standard value. The input's entry is never pro. For
     * example, an original of 700 gives 1080P, 960P and 720P gated, then 700P free, then 640P down
     * to 144P gated. An original of 100 is appended at the end after the loop.
     */
    private void populateResolutionSelector() {
        int selectedIndex = resolutionSelector != null ? resolutionSelector.getSelectedItemPosition() : 0;
        resolutionOptions = new ArrayList<>();
        int[] resolutions = {144, 240, 320, 360, 480, 640, 720, 960, 1080};
        boolean hasReached = false;
        // Requires computeResolution to have set originalSize with a numeric short side. Otherwise
        // parseInt or the null access throws.
        int originalRes = Integer.parseInt(originalSize.getShortSide());

        for (int i = resolutions.length - 1; i >= 0; i--) {
            if (resolutions[i] == originalRes) {
                resolutionOptions.add(new StreamInfo(resolutions[i] + "P", false));
                hasReached = true;
            } else if (resolutions[i] < originalRes && !hasReached && originalRes != 1900) {
                resolutionOptions.add(new StreamInfo(String.valueOf(originalRes) + "P", false));
                resolutionOptions.add(new StreamInfo(resolutions[i] + "P", !(isSubscribed()) && !(canAddMoreFiles()) && !resolutionProLocked));
                hasReached = true;
            } else {
                resolutionOptions.add(new StreamInfo(resolutions[i] + "P", !(isSubscribed()) && !(canAddMoreFiles()) && !resolutionProLocked));
            }
        }
        // Reached only when the original is smaller than every standard value. In that case its
        // entry goes last.
        if (!hasReached && originalRes != 1900) {
            resolutionOptions.add(new StreamInfo(String.valueOf(originalRes) + "P", false));
        }
        SpinnerItemAdapter itemAdapter = new SpinnerItemAdapter(asContext(), 0, resolutionOptions, originalSize.getShortSide() + "P", true);
        resolutionSelector.setAdapter(itemAdapter);
        resolutionSelector.setSelection(selectedIndex);

    }

    private Context asContext() {
        return this;
    }

    private RangeSlider vidCutterSeekbar;
    private LinearLayout thumbnailsContainer;
    private ProgressBar thumbnailLoading;

    private boolean isThumbnailsGenerating;

    /**
     * Each thumbnail becomes a square view sized to the container height. Keys are read from 1 to
     * size, matching the contiguous keys put by doInBackground. A null bitmap yields an empty
     * view, and a failure on one view is recorded without stopping the rest.
     */
    private void showThumbnails(LongSparseArray<Bitmap> thumbnails) {
        int height = thumbnailsContainer.getHeight();

        try {
            thumbnailLoading.setVisibility(View.GONE);
            thumbnailsContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap thumbnail;
        if (thumbnails != null)
            for (int i = 1; i <= thumbnails.size(); i++) {
                try {
                    thumbnail = thumbnails.get(i);

                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(height, height));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(thumbnail);
                    thumbnailsContainer.addView(imageView);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("thumbnailsContainer height: " + height);
                    FirebaseCrashlytics.getInstance().log("initialized: " + initialized);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }


            }

    }

    /**
     * frameTime and duration are in microseconds. When no frame comes back, the lookup moves 1000
     * µs later and retries, at most 10 times in all. It stops early at the duration or when
     * generation is cancelled. For example, a miss at 5,000,000 tries 5,001,000 and so on up to
     * 5,009,000.
     */
    private Bitmap retrieveVideoFrameFromVideo(MediaMetadataRetriever mediaMetadataRetriever, long frameTime, int thumbSize, long duration) {
        Bitmap bitmap = null;
        int count = 0;
        do {
            bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, false);
            }
            frameTime += 1000;
            count += 1;
        } while (count < 10 && frameTime < duration &&
                bitmap == null && isThumbnailsGenerating);
        return bitmap;
    }

    /**
     * Called before each click and on reset so the progress offsets and merge count from an
     * earlier run do not carry into the next one.
     */
    private void resetProcessingState() {
        mergeStep = 0;
        stepProgress = 0;
        overallProgress = 0;
        processingState = ProcessingState.State.IDEAL;
        totalDuration = getProcessingDuration();
    }

    /**
     * Loads the selection asynchronously. Views are set up and extraction starts only inside the
     * callback, because both need selectedFile. On a load error, the dialog's positive button
     * closes the screen.
     */
    private void fetchInputs() {
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        SelectionStorage selectionStorage = new SelectionStorage();
        selectionStorage.setLoadCallback(new SelectionStorage.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<MediaModel> selection) {
                if (selection != null) {
                    selectedFiles = selection;
                    if (!selection.isEmpty()) {
                        selectedFile = selection.get(0);
                    }
                }
                // The order matters: the views must be bound before extraction, whose callback
                // fills spinners and labels.
                setupToolbarAndViews();
                initCutterViews();
                startInfoExtraction();
            }

            @Override
            public void onError(Throwable error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideLoading();
                AppUtils.showErrorDialog(asContext(), getString(R.string.attention), getString(R.string.no_file_selected_error_msg), false,
                        new DialogCallback() {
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
        selectionStorage.loadSelection(this);
    }

    private void observeUserType() {
        User.Companion.observe(this, user -> onUserTypeChanged(user));
    }

    /**
     * Binds the cutter views and installs every listener. It sets initialized last, so onResume
     * and onUserTypeChanged leave the views alone until then.
     */
    private void initCutterViews() {
        int dropdownMinWidth = AppUtils.dpToPx(200);
        findViewById(R.id.time_picker).setVisibility(View.VISIBLE);
        findViewById(R.id.range_selector).setVisibility(View.VISIBLE);
        startTimeTextView = findViewById(R.id.start_time);
        endTimeTextView = findViewById(R.id.end_time);
        durationTextView = findViewById(R.id.total_duration);
        durationHintTextView = findViewById(R.id.total_duration_hint);

        durationTextView.setVisibility(View.VISIBLE);
        durationHintTextView.setVisibility(View.VISIBLE);

        startTimeTextView.setOnClickListener(this);
        endTimeTextView.setOnClickListener(this);

        vidCutterSeekbar = findViewById(R.id.range_slider);
        thumbnailsContainer = findViewById(R.id.thumbnailsContainer);
        thumbnailLoading = findViewById(R.id.thumbnailLoadingBar);

        cutVideoButton = findViewById(R.id.cut_video_btn);
        saveVideoButton = findViewById(R.id.save_btn);
        formatResGroup = findViewById(R.id.format_res_group);
        resolutionSelector = findViewById(R.id.resolution_selector);
        adjustSpinner(resolutionSelector, resolutionSelector, dropdownMinWidth, -1 * dropdownMinWidth);

        selectionResPro = findViewById(R.id.resolution_selector_pro);
        selectionFormatPro = findViewById(R.id.format_selector_pro);
        cutBtnTextView = findViewById(R.id.cut_btn_text);
        saveBtnTextView = findViewById(R.id.save_btn_text);

        formatSelector = findViewById(R.id.format_selector);
        // Pro badges are hidden for subscribed users and for users who can still add more files.
        selectionFormatPro.setVisibility(isSubscribed() || canAddMoreFiles() ? View.GONE : View.VISIBLE);
        selectionResPro.setVisibility(isSubscribed() || canAddMoreFiles() ? View.GONE : View.VISIBLE);

        adjustSpinner(formatSelector, formatSelector, dropdownMinWidth, -1 * dropdownMinWidth);


        cutVideoButton.setOnClickListener(this);
        saveVideoButton.setOnClickListener(this);

        videoTrimmerSwitch = findViewById(R.id.video_trimmer_switch);
        // Turning trim mode on seeks to 0 because the range is now removed. Turning it off seeks
        // to the range start. Both pause first, and the slider mode values are passed as they are.
        videoTrimmerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trimMode = isChecked;
                if (trimMode) {
                    pausePlayback();
                    seekTo(0);
                    vidCutterSeekbar.setRangeSelectionMode(222);
                } else {
                    pausePlayback();
                    seekTo(startTime);
                    vidCutterSeekbar.setRangeSelectionMode(111);
                }
                updateDurationTextView();
            }
        });

        fastCutSwitch = findViewById(R.id.fast_cut_switch);
        // The switch can only turn fast cut on when isFormatSupported holds. Otherwise it is
        // flipped back and an error dialog is shown, which leaves fastCutEnabled unchanged.
        fastCutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isFormatSupported()) {
                    fastCutEnabled = isChecked;
                    if (fastCutEnabled && AppPreferences.isFastModeDialog(VideoCutterActivity.this)) {
                        AppUtils.showAudioSyncIssueDialog(VideoCutterActivity.this);
                    }
                } else if (isChecked) {
                    fastCutSwitch.setChecked(false);
                    AppUtils.showErrorDialog(asContext(), getString(R.string.attention), getResources().getString(R.string.vCut_fast_cut_unavailable_msg), false, null);
                }
            }
        });


        vidCutterSeekbar.setRangeChangeListener(new RangeSlider.a_2() {
            @Override
            public void a(RangeSlider slider) {
                // Seeks to whichever bound changed last, as recorded by startSelected.
                seekTo(startSelected ? startTime : endTime);
            }

            @Override
            public void b(int position) {
                // Keeps the preview off the removed range in trim mode by going to 0, and inside
                // the kept range otherwise by going to startTime.
                if (trimMode && position >= startTime && position <= endTime) {
                    seekTo(0);
                } else if (!trimMode && (position <= startTime || position >= endTime)) {
                    seekTo(startTime);
                } else
                    seekTo(position);
            }

            @Override
            public void c(RangeSlider slider, int leftValue, int rightValue) {

                // A negative left value is clamped to 0. A right value past the duration drops the
                // whole update, so neither bound nor label changes.
                if (leftValue < 0) {
                    leftValue = 0;
                }
                if (rightValue > getProcessingDuration()) {
                    return;
                }
                if (player != null) {
                    // Only one bound is treated as moved. The left bound is checked first, and
                    // startSelected remembers the choice for the later seek.
                    if (startTime != leftValue) {
                        startSelected = true;
                        seekTo(leftValue);
                    } else if (endTime != rightValue) {
                        startSelected = false;
                        seekTo(rightValue);
                    }
                }
                startTime = leftValue;
                endTime = rightValue;
                startTimeTextView.setText(formatTime(startTime));
                endTimeTextView.setText(formatTime(endTime));
                updateDurationTextView();
            }

            @Override
            public void d(RangeSlider slider) {

            }
        });

        initialized = true;
    }


    /**
     * getSaveName(fileName) supplies the original format. Starting selectedFormat at the same
     * value keeps isFormatSupported true until the user picks another entry.
     */
    private void initSelectedFormat() {
        originalFormat = getSaveName(fileName);
        selectedFormat = originalFormat;
    }

    /**
     * size[0] is read as height and size[1] as width. The pair is swapped for rotations other than
     * 0 and 180, while the short side is the smaller number either way. For example,
     * ["1920","1080"] at rotation 90 gives Resolution2("1080","1920","1080"). Non-numeric values
     * make Integer.valueOf throw.
     */
    private void computeResolution() {
        String[] size = mediaProcessor.getVideoSize();
        int height = Integer.valueOf(size[0]);
        int width = Integer.valueOf(size[1]);
        widthString = String.valueOf(width);
        heightString = String.valueOf(height);

        int lowest = Math.min(height, width);

        if (rotation == 0 || rotation == 180) {
            originalSize = new Resolution2(heightString, widthString, String.valueOf(lowest));
        } else {
            originalSize = new Resolution2(widthString, heightString, String.valueOf(lowest));
        }
        // The same instance is shared, so the size match inside isFormatSupported holds until a
        // different resolution is chosen.
        selectedSize = originalSize;
    }

    /**
     * The index of the original format is taken before the listener is installed so a pro pick can
     * be reverted to it. The final setSelection also fires the listener, which applies the initial
     * format.
     */
    private void setupFormatSelector() {
        populateFormatSelector();
        int index = findItemIndex(formatOptions, originalFormat);
        formatSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                StreamInfo selectedItem = formatOptions.get(position);

                if (!selectedItem.isPro()) {
                    applyFormatSelection(formatOptions.get(position).getName());
                } else {
                    formatSelector.setSelection(index);
                    RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
                    showProFeatureDialog(remoteConfigManager.getCanRewardedFeature(asContext()), false, true,
                            getResources().getString(R.string.vCut_pro_format_msg), "", "output_format", new RewardCallback() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onWatchAd() {
                                    // The pending action is handed to the rewarded ad manager,
                                    // which decides when it runs. The action unlocks all formats,
                                    // rebuilds the list, reselects the tapped position and applies
                                    // it.
                                    rewardedAdManager.setPendingAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            formatProLocked = true;
                                            populateFormatSelector();
                                            formatSelector.setSelection(position);
                                            applyFormatSelection(formatOptions.get(position).getName());
                                            if (selectionFormatPro != null) {
                                                selectionFormatPro.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    rewardedAdManager.loadRewardedAd(asContext());
                                }
                            });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        formatSelector.setSelection(index);
    }

    /**
     * Mirrors setupFormatSelector for resolutions. Pro picks revert to the original short side,
     * and a rewarded unlock rebuilds the list and applies the tapped entry.
     */
    private void setupResolutionSelector() {
        populateResolutionSelector();
        int index = findItemIndex(resolutionOptions, originalSize.getShortSide() + "P");
        resolutionSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                StreamInfo selectedItem = resolutionOptions.get(position);

                if (!selectedItem.isPro()) {
                    applyResolutionString(resolutionOptions.get(position).getName());
                } else {
                    resolutionSelector.setSelection(index);
                    RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
                    showProFeatureDialog(remoteConfigManager.getCanRewardedFeature(asContext()), false, true,
                            getResources().getString(R.string.vCut_pro_res_msg), "", "resolution", new RewardCallback() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onWatchAd() {
                                    rewardedAdManager.setPendingAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            resolutionProLocked = true;
                                            populateResolutionSelector();
                                            resolutionSelector.setSelection(position);
                                            applyResolutionString(resolutionOptions.get(position).getName());
                                            if (selectionResPro != null) {
                                                selectionResPro.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                    rewardedAdManager.loadRewardedAd(asContext());
                                }
                            });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        resolutionSelector.setSelection(index);

    }

    /**
     * Cuts a label such as "480P" to "480". The original label reuses originalSize so fast cut
     * stays possible. Any other label gets a Resolution2 with only the short side set. A label
     * without "P" makes substring throw.
     */
    private void applyResolutionString(String resolution) {
        String shortSide = resolution.substring(0, resolution.indexOf("P"));
        if (equalsNonNull(shortSide, originalSize.getShortSide())) {
            selectedSize = originalSize;
        } else {
            selectedSize = new Resolution2("", "", shortSide);
        }
        disableFastCutIfUnsupported();
    }

    /**
     * Called after every format or resolution change, so fast cut cannot stay on for an output
     * that is no longer the same format and size.
     */
    private void disableFastCutIfUnsupported() {
        if (!isFormatSupported() && fastCutEnabled) {
            fastCutEnabled = false;
            fastCutSwitch.setChecked(false);
        }
    }

    /**
     * Matching ignores case. It returns 0 when nothing matches or when the search throws, for
     * example on a null target, so the first entry is selected.
     */
    private int findItemIndex(ArrayList<StreamInfo> list, String target) {
        try {
            for (int i = 0; i < list.size(); i++) {
                if (target.equalsIgnoreCase(list.get(i).getName())) {
                    return i;
                }
            }
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Turns the current state and range into output paths and a ProcessingInfo, then starts the
     * cutter job or defers it behind an ad. Without an input uri it only reports a failure.
     */
    private void processVideo(String outputFileNameWithoutExtension) {
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.preparing_file));

        if (inputUri != null) {
            isSubscribed();
            // In trim mode, a removed range that touches either end leaves one part, so it becomes
            // a plain cut of the remainder. For example, with a duration of 60000, removing
            // 0..10000 becomes a cut of 10000..60000, and removing 50000..60000 becomes a cut of
            // 0..50000.
            if (trimMode && startTime <= 0) {
                startTime = endTime;
                endTime = (int) getProcessingDuration();
                processingState = ProcessingState.State.CUTTING_FILE;
            } else if (trimMode && getProcessingDuration() - endTime <= 0) {
                endTime = startTime;
                startTime = 0;
                processingState = ProcessingState.State.CUTTING_FILE;
            }
            // Cutting and saving write straight to the final path. Trimming writes the final path
            // to outputPath2 and a temporary "video_trimmer_" path to outputPath. Any other state
            // writes only a temporary path.
            if (processingState == ProcessingState.State.SAVING_FILE || processingState == ProcessingState.State.CUTTING_FILE) {

                outputPath = buildOutputPath(outputFileNameWithoutExtension, false);
                boolean hasTreeAccess = FileUtils.hasTreeAccess(asContext());
                String outputExtension = getOutputExtension(AppConfig.defaultFormatName);
                // Keeps only the text after the last dot, so ".vob" becomes "vob" for the
                // comparison below.
                outputExtension = outputExtension.substring(outputExtension.lastIndexOf(".") + 1);
                // Without tree access, a relative path gets a base folder: downloads for VOB
                // output on API 30 and above, movies otherwise. With tree access the path is left
                // as built.
                if (!hasTreeAccess && outputExtension.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= 30) {
                    outputPath = AppConfig.downloadsDirPath + outputPath;
                } else if (!hasTreeAccess) {
                    outputPath = AppConfig.moviesDirPath + outputPath;
                }
            } else if (processingState == ProcessingState.State.TRIMMING_FILE) {
                outputPath2 = buildOutputPath(outputFileNameWithoutExtension, false);
                outputPath = buildOutputPath("video_trimmer_", true);
                boolean hasTreeAccess = FileUtils.hasTreeAccess(asContext());
                String outputExtension = getOutputExtension(AppConfig.defaultFormatName);
                outputExtension = outputExtension.substring(outputExtension.lastIndexOf(".") + 1);
                if (!hasTreeAccess && outputExtension.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= 30) {
                    outputPath2 = AppConfig.downloadsDirPath + outputPath2;
                } else if (!hasTreeAccess) {
                    outputPath2 = AppConfig.moviesDirPath + outputPath2;
                }
            } else {
                outputPath = buildOutputPath(outputFileNameWithoutExtension, true);
                boolean hasTreeAccess = FileUtils.hasTreeAccess(asContext());
                String outputExtension = getOutputExtension(AppConfig.defaultFormatName);
                outputExtension = outputExtension.substring(outputExtension.lastIndexOf(".") + 1);
                if (!hasTreeAccess && outputExtension.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= 30) {
                    outputPath = AppConfig.downloadsDirPath + outputPath;
                } else if (!hasTreeAccess) {
                    outputPath = AppConfig.moviesDirPath + outputPath;
                }
            }
            initProcessorsFactory();
            processingController = getProcessor();


            try {
                // These locals shadow the fields. duration is the selected span, while the fields
                // themselves are passed as start and end.
                long startTime = this.startTime;
                long endTime = this.endTime;
                long duration = endTime - startTime;

                // totalDuration is the length the progress refers to. It is the whole file when
                // saving, the kept span when cutting, and the duration minus the removed span when
                // trimming. For example, removing 20000..30000 from 60000 gives 50000.
                if (processingState == ProcessingState.State.SAVING_FILE) {
                    totalDuration = getProcessingDuration();
                } else if (processingState == ProcessingState.State.CUTTING_FILE) {
                    setBusy(false);
                    totalDuration = Long.parseLong(String.valueOf(this.endTime - this.startTime));
                } else {
                    totalDuration = Long.parseLong(String.valueOf(this.endTime - this.startTime));
                    totalDuration = getProcessingDuration() - totalDuration;
                }


                Bundle params = new Bundle();
                params.putString("INPUT", AppUtils.getFileExtensionUpper(getMediaInfoItem().getTitle()));
                params.putString("OUTPUT", AppUtils.getFileExtensionUpper(outputPath));
                if (trimMode) {
                    FirebaseAnalytics.getInstance(asContext()).logEvent("FORMAT_STAT_VIDEO_CUTTER", params);
                } else {
                    FirebaseAnalytics.getInstance(asContext()).logEvent("FORMAT_STAT_VIDEO_TRIMMER", params);
                }

                ProcessingInfo processingInfo = new ProcessingInfo(inputUri, outputPath, this.startTime, duration,
                        this.endTime, getProcessingDuration(), processingState, mediaProcessor.getOutputLog(), fastCutEnabled,
                        String.valueOf(mediaProcessor.getAudioBitrate()), inputMimeType, mediaProcessor.getBitrate(), inputName, originalSize, selectedSize,
                        RemoteConfigManager.getInstance().getCanUseYuvj420PixFmt(asContext()));
                // Only the first selected file is processed. getFilePath turns its model into a
                // path.
                processingInfo.setInputFilePath(getFilePath(getSelectedFiles().get(0)));
                processingInfo.setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_CUTTER);
                processingInfo.setOriginalRotationAngle(rotation);
                processingInfo.setTrimmedFileSavePath(outputPath2);
                if (mediaProcessor != null) {
                    processingInfo.setVideoStreamIndex(mediaProcessor.getVideoStreamIndex());
                    processingInfo.setSelectedAudioList(mediaProcessor.getAudioStreams());
                    processingInfo.setAudioEncodeType(ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM);
                }
                boolean adShownEarlier = AppPreferences.isProcessPendingToStart(asContext());

                // Free users who have not already been shown an ad have the start deferred into
                // pendingAdAction until the ad flow runs it. The stored flag makes the next call
                // take the direct path, so the ad is shown at most once per pending start.
                if (User.Companion.getType() == User.Type.FREE && !adShownEarlier &&
                        (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(asContext()) || !AppConfig.isLoaded) &&
                        RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(asContext())) {

                    Bundle pendingParams = new Bundle();
                    pendingParams.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(asContext()).logEvent("PENDING_PROCESS_EVENT", pendingParams);
                    AppPreferences.setProcessPendingToStart(asContext(), true);
                    processingStarted = false;
                    pendingAdAction = new Runnable() {
                        @Override
                        public void run() {
                            processingStarted = true;
                            startSingleProcessing(ProcessorsFactory.ProcessorType.VIDEO_CUTTER, getMediaInfoItem(), processingInfo);
                        }
                    };
                    setBusy(false);
                    showAdIfFree();
                } else {
                    // The direct path starts now and drops any deferred action, so a queued start
                    // cannot also run later.
                    processingStarted = true;
                    pendingAdAction = null;
                    Bundle startedParams = new Bundle();
                    startedParams.putString("EVENT_STATE", "Started");

                    if (adShownEarlier) {
                        startedParams.putString("AD_STATUS", "Shown Earlier");
                    }
                    // Both statuses use the same key, so "Watched Rewarded" replaces "Shown
                    // Earlier" when both hold. The event is logged only if one of them applied.
                    if (AppConfig.isLoaded) {
                        startedParams.putString("AD_STATUS", "Watched Rewarded");
                    }

                    if (adShownEarlier || AppConfig.isLoaded) {
                        FirebaseAnalytics.getInstance(asContext()).logEvent("PENDING_PROCESS_EVENT", startedParams);
                    }
                    // Cleared so the next start is not counted as rewarded again.
                    AppConfig.isLoaded = false;
                    startSingleProcessing(ProcessorsFactory.ProcessorType.VIDEO_CUTTER, getMediaInfoItem(), processingInfo);
                }

            } catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError e) {
                // The catch also covers class and native library linkage errors. An error message
                // is shown only while the screen is still open.
                if (!isFinishing()) {
                    hideLoading();
                    showErrorMessage(getResources().getString(R.string.error_opening_file));
                }
            }
        } else {
            hideLoading();
            showFailure(getString(R.string.please_select_file));
        }
    }

    /**
     * Exceptions are swallowed, which covers calls made before initCutterViews binds the slider.
     */
    private void setSeekProgress(int position) {
        try {
            vidCutterSeekbar.setProgress(position);
        } catch (Exception e) {

        }
    }

    private ProcessorsFactory.ProcessorType getProcessorType() {
        return ProcessorsFactory.ProcessorType.VIDEO_CUTTER;
    }

    @Override
    public void onOutputOptionsConfirmed(String customName, String outputFormat, String outputResolution, boolean b_, boolean b1_, boolean b2_, boolean b3_) {
        this.inputMimeType = outputFormat;
        this.inputName = customName;
        this.trimmerFlag = b_;
        this.trimmerFormat = outputResolution;
        requestPermission("NEED_NOTIFICATION_PERMISSION");
    }

    public void onStopRequested() {
        if (!trimMode)
            pausePlayback();
    }

    /**
     * Resets the range to the whole file and sets the slider tick count to the duration in
     * milliseconds. If the slider call throws, playback is paused.
     */
    public void resetTimeline() {
        totalDuration = getProcessingDuration();
        // totalDuration is boxed, so it is set to 0 when no duration is available.
        if (totalDuration == null) {
            totalDuration = 0L;
        }

        try {
            vidCutterSeekbar.setTickCount((int) getProcessingDuration());
        } catch (Exception e) {
            e.printStackTrace();
            pausePlayback();
        }


        startTime = 0;
        endTime = (int) getProcessingDuration();
        startTimeTextView.setText(formatTime(startTime));
        endTimeTextView.setText(formatTime(endTime));
        updateDurationTextView();
    }

    @Override
    public void initFormatSpinner() {

    }


    /**
     * A negative duration means extraction found none, and the failure dialog then closes the
     * screen. Zero still counts as a value.
     */
    private boolean hasDurationValue() {
        return getProcessingDuration() >= 0;
    }


    /**
     * "Original" in any letter case maps back to originalFormat. Any other value, including null,
     * is stored as it is.
     */
    public void applyFormatSelection(String format) {
        if (format != null && format.equalsIgnoreCase("Original")) {
            selectedFormat = originalFormat;
        } else {
            selectedFormat = format;
        }
        disableFastCutIfUnsupported();
    }


    @Override
    public void processOutput(String customName) {
        processVideo(customName);
    }

    @Override
    public void onProgressUpdate(float progress, String inputPath, String outputPath) {
        float realProgress = progress;

        switch (processingState) {
            case TRIMMING_FILE:
            case MERGING_FILES:
                realProgress = stepProgress + ((progress / 100f) * 33f);
                realProgress = Math.max(overallProgress, realProgress);
                overallProgress = realProgress;
                break;

            case CUTTING_FILE:
            case SAVING_FILE:
                break;
        }
        super.onProgressUpdate(realProgress, inputPath, outputPath);
    }

    @Override
    protected void onProcessingReady() {
        startInfoExtraction();
    }

    /**
     * Outside trim mode, requests are clamped into the kept range. In trim mode, a request at or
     * exactly on the range bounds goes through unchanged.
     */
    protected void onSeekRequested(long timeRequested) {
        if (!trimMode && timeRequested < startTime) {
            seekTo(startTime);
            return;
        }
        if (!trimMode && timeRequested > endTime) {
            seekTo(endTime);
            return;
        }
        // Inside the removed range: go to the video start or to the range end, depending on which half it falls in
        if (trimMode && timeRequested > startTime && timeRequested < endTime) {
            // For example, with a range of 10000..30000 the midpoint is 20000, so a request for
            // 15000 goes to 0 and one for 25000 goes to 30000.
            timeRequested = startTime + (endTime - startTime) / 2 >= timeRequested ? 0L : endTime;
        }
        seekTo((int) timeRequested);
    }

    @Override
    public void startProcessing() {
        if (startTime == 0 && endTime == getProcessingDuration() && trimMode) {
            showFailure(getResources().getString(R.string.invalid_start_end_msg));
        } else {
            finishPending = false;
            boolean featureNotSupportedForFastCut = selectedFormat != null && (selectedFormat.equalsIgnoreCase("flv") || selectedFormat.equalsIgnoreCase("mpeg") || selectedFormat.equalsIgnoreCase("mpg") || selectedFormat.equalsIgnoreCase("vob") || selectedFormat.equalsIgnoreCase("wmv") || selectedFormat.equalsIgnoreCase("webm"));
            boolean fastCutSafe = !fastCutEnabled && selectedFormat != null && !featureNotSupportedForFastCut;
            String title = this.fileBaseName;
            // Without a base name, the first file's title is used with its last extension removed.
            // A title with no dot makes substring throw.
            if (title == null) {
                String inputTitle = getSelectedFiles().get(0).getTitle();
                title = inputTitle.substring(0, inputTitle.lastIndexOf('.'));
            }

            showControllerDialog(title, "." + selectedFormat, ProcessorsFactory.ProcessorType.VIDEO_CUTTER, mediaProcessor.getAudioBitrate(), fastCutSafe, 1, false, false, false, false);
        }
    }

    /**
     * In trim mode it shows what remains after removing the range. For example, 60000 with
     * 10000..20000 removed shows 50000. Otherwise it shows the kept span counted inclusively, so
     * 0..9999 shows 10000.
     */
    public void updateDurationTextView() {
        long duration;
        if (trimMode) {
            duration = startTime + getDurationMs() - endTime;
        } else {
            duration = endTime - startTime + 1;
        }

        durationTextView.setText(formatTime(duration));
    }

    @Override
    public void onTimeSelected(long value, boolean isStart) {
        if (isStart) {
            vidCutterSeekbar.n((int) value, endTime);
            startTime = Integer.parseInt(String.valueOf(value));
            startTimeTextView.setText(formatTime(value));
        } else {
            vidCutterSeekbar.n(startTime, (int) value);
            endTime = Integer.parseInt(String.valueOf(value));
            endTimeTextView.setText(formatTime(value));
        }
        seekTo(startTime);
        updateDurationTextView();
    }

    @Override
    public void resumePendingAction() {
        processVideoFromState();
    }

    /**
     * Uses fileBaseName when trimmerFlag is set. Otherwise it uses the string stored in
     * trimmerFormat as the output base name.
     */
    private void processVideoFromState() {
        String outputFileNameWithoutExtension;
        if (trimmerFlag) {
            outputFileNameWithoutExtension = fileBaseName;
        } else
            outputFileNameWithoutExtension = trimmerFormat;
        processVideo(outputFileNameWithoutExtension);
    }

    public void setPlaybackActive(boolean playbackActive) {
        // Playing is refused while a job is in any state other than IDEAL. Pausing is always
        // allowed.
        if (!(playbackActive && (processingState != ProcessingState.State.IDEAL))) {
            if (playbackActive) player.setPlayWhenReady(true); else pausePlayback();
        }
    }

    public void onPlayerError() {
        showErrorMessage(getString(R.string.vc_player_error_msg));
        // After the error message is shown, tapping it opens the file in an external video viewer.
        findViewById(R.id.error_msg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.openWithViewer(asContext(), Uri.parse(getMediaInfoItem().getUri()), "video/*");
                    }
                }
        );
    }


    /**
     * The chosen format wins over the default. Both get a leading dot, so "mp4" becomes ".mp4".
     */
    public String getOutputExtension(String defaultExtension) {
        if (selectedFormat != null) {
            return "." + selectedFormat;
        } else {
            return "." + defaultExtension;
        }
    }

    @Override
    public void onPlaybackEnded() {
        super.onPlaybackEnded();
        // Rewinds to where the preview starts: 0 in trim mode, the range start otherwise.
        pausePlayback();
        seekTo(trimMode ? 0 : startTime);
    }

    @Override
    public void onPositionChanged(int position) {
        super.onPositionChanged(position);
        // In trim mode playback jumps just past the removed range. In keep mode it stops and
        // rewinds at the range end. The endTime != 0 check keeps playback running before a range
        // has been set.
        if (trimMode && position >= startTime && position <= endTime) {
            seekTo(endTime + 1);
        }
        if (!trimMode && endTime != 0 && position >= endTime) {
            pausePlayback();
            seekTo(startTime);
        }
        setSeekProgress(position);
    }


    @Override
    public void seekTo(int position) {
        // The slider is moved after every seek so it matches the player.
        super.seekTo(position);
        setSeekProgress(position);
    }

    protected void onTrimSeek(long timeRequested) {
        // Requests past the end are capped at the known duration.
        seekTo((int) Math.min(timeRequested, getDurationMs()));
    }

    @Override
    public void onBackPressed() {
        FileUtils.clearTempFiles();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Every click first pauses and clears earlier job state. Both the cut and save buttons
        // choose the job type from trimMode.
        pausePlayback();
        resetProcessingState();
        switch (view.getId()) {
            case R.id.start_time:
                showTimePicker(this, startTime, endTime, totalDuration, true);
                break;
            case R.id.end_time:
                showTimePicker(this, startTime, endTime, totalDuration, false);
                break;
            case R.id.cut_video_btn:
            case R.id.save_btn:
                processingState = trimMode ? ProcessingState.State.TRIMMING_FILE : ProcessingState.State.CUTTING_FILE;
                startProcessing();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the ad holder and other views are looked up. fetchInputs comes
        // last because its callback binds the cutter views.
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "VideoCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        setContentView(R.layout.activity_video_cutter);


        adContainer = createAdHolder();
        initPurchasePrompt();

        observeUserType();

        BugReporter.getInstance().resetState();
        FileExtractionReporter.getInstance().resetState();
        fetchInputs();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.open_faq_screen_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (thumbTask != null) {
            // Clearing the flag ends the thumbnail loop and the frame retry loop. cancel(true)
            // also interrupts the task.
            isThumbnailsGenerating = false;
            thumbTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_open_faq) {
            AppUtils.showFaqPage(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(asContext(), "VideoCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoCutterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        // Once the views exist, the spinners are rebuilt whenever subscription, unlock or file
        // allowance now permit all entries, so stale pro marks are removed. The resolution list
        // also needs originalSize.
        if (initialized) {
            if (isSubscribed() || formatProLocked || canAddMoreFiles()) {
                if (selectionFormatPro != null)
                    selectionFormatPro.setVisibility(View.GONE);
                populateFormatSelector();
            }
            if (isSubscribed() || resolutionProLocked || canAddMoreFiles()) {
                if (selectionResPro != null)
                    selectionResPro.setVisibility(View.GONE);
                if (originalSize != null)
                    populateResolutionSelector();
            }
        }
    }

    @Override
    public void onProcessingSuccess() {
        // In trim mode each success adds one 33-point step, and the second one starts the merge. A
        // finished cut, save or merge completes the base flow, returns to IDEAL and deletes the
        // two temporary segment paths.
        switch (processingState) {
            case TRIMMING_FILE:

                stepProgress += 33f;
                mergeStep++;
                if (mergeStep == 2) {
                    processingState = ProcessingState.State.MERGING_FILES;
                    setBusy(true);
                    doMerge();
                }
                break;
            case SAVING_FILE:
            case CUTTING_FILE:
            case MERGING_FILES:
                super.onProcessingSuccess();
                processingState = ProcessingState.State.IDEAL;
                AppUtils.deleteFiles(getOutputPaths());
                totalDuration = getProcessingDuration();
                break;
        }
    }

    @Override
    public void onAdRewardGranted() {
    }

    /**
     * Inner AsyncTask that reads activity state such as totalDuration and isThumbnailsGenerating
     * and delivers its bitmaps to showThumbnails on the main thread.
     */
    private class ThumbnailGenerator extends AsyncTask<Uri, Void, LongSparseArray<Bitmap>> {
        private Context context;

        public ThumbnailGenerator(Context context) {
            this.context = context;
        }

        @Override
        protected void onPostExecute(LongSparseArray<Bitmap> thumbnails) {
            super.onPostExecute(thumbnails);

            showThumbnails(thumbnails);
        }

        @Override
        protected LongSparseArray<Bitmap> doInBackground(Uri... params) {
            Thread.currentThread().setName("VCutThumbGen");
            LongSparseArray<Bitmap> thumbnails = new LongSparseArray<Bitmap>();
            Uri uri = params[0];
            // Thumbnails are 50 dp wide, and as many as fit across the screen are made. For
            // example, a 1080 px screen with 50 dp at 150 px gives ceil(7.2) = 8 thumbnails.
            float width = AppUtils.dpToPx(50);

            DisplayMetrics metrics = new DisplayMetrics();

            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float maxWidth = ((float) metrics.widthPixels);

            int thumbCapacity = (int) Math.ceil(maxWidth / width);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // A failed data source is ignored here. Each later frame lookup then fails inside
                // its own try and is recorded.
                mediaMetadataRetriever.setDataSource(context, uri);
            } catch (Exception e) {

            }
            // totalDuration is in milliseconds and getFrameAtTime takes microseconds. For example,
            // 60000 ms becomes 60,000,000 µs, which split into 8 gives frames every 7,500,000 µs
            // with the last at the end.
            long duration = ((long) totalDuration) * 1000;
            long interval = duration / thumbCapacity;

            for (int i = 1; i <= thumbCapacity && isThumbnailsGenerating; i++) {
                try {
                    Bitmap thumb = retrieveVideoFrameFromVideo(mediaMetadataRetriever, (i * interval), (int) width, duration);
                    thumbnails.put(i, thumb);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("thumbnailsContainer width: " + maxWidth);
                    FirebaseCrashlytics.getInstance().log("thumbnailsContainer height: " + width);
                    FirebaseCrashlytics.getInstance().log("initialized: " + initialized);
                    FirebaseCrashlytics.getInstance().recordException(e);

                }

            }

            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }


            return thumbnails;
        }
    }

    /**
     * Temporary outputs use the TEMP processor type and final outputs use the cutter type. Both
     * take the extension from the selected format.
     */
    private String buildOutputPath(String baseName, boolean isTemp) {
        return FileUtils.buildOutputPath(isTemp ? ProcessorsFactory.ProcessorType.TEMP : getProcessorType(), baseName, getOutputExtension(AppConfig.defaultFormatName));
    }

    /**
     * The same two temporary names are built on every call. The merge input and the later deletion
     * therefore refer to the same files.
     */
    private ArrayList<String> getOutputPaths() {
        ArrayList<String> outputList = new ArrayList<>();
        outputList.add(buildOutputPath("video_trimmer_" + 1, true));
        outputList.add(buildOutputPath("video_trimmer_" + 2, true));
        return outputList;
    }

    /**
     * Compares ignoring case and gives false whenever either side is null.
     */
    private boolean equalsNonNull(String object1, String object2) {
        return object1 != null && object2 != null && object1.equalsIgnoreCase(object2);
    }

    @Override
    public void resetState() {
        super.resetState();
        super.onProcessAborted();
        hideLoading();
        resetProcessingState();

    }

    public void onActivityReady() {
        if (!finishPending) {
            finishPending = true;
            showAdIfFree();
        }
    }

    public void onSaveClicked() {
        processVideoFromState();

    }

    /**
     * Ignored before initialized because the spinners and badges are not yet bound. After that it
     * follows the same refresh rules as onResume.
     */
    private void onUserTypeChanged(User.Type type) {
        if (!initialized) return;
        if (isSubscribed() || formatProLocked || canAddMoreFiles()) {
            if (selectionFormatPro != null)
                selectionFormatPro.setVisibility(View.GONE);
            populateFormatSelector();

        }
        if (isSubscribed() || resolutionProLocked || canAddMoreFiles()) {
            if (selectionResPro != null)
                selectionResPro.setVisibility(View.GONE);
            if (originalSize != null)
                populateResolutionSelector();
        }
    }

    /**
     * Creates the factory on first use with the shared response handler and returns a cutter
     * processor.
     */
    private ProcessingCommand getProcessor() {
        if (processorsFactory == null) {
            processorsFactory = new ProcessorsFactory(this, ffmpegResponseHandler);
        }
        return processorsFactory.createProcessor(getProcessorType());

    }

    /**
     * Below Android Q the model path is a folder and the title is added to it, as in the picker.
     */
    private String getFilePath(MediaModel model) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return model.getPath() + "/" + model.getTitle();
        }
        return model.getPath();
    }

    private MediaModel getMediaInfoItem() {
        return selectedFile;
    }

    /**
     * Formats as hours, minutes, seconds and milliseconds. Milliseconds use %02d, so they can show
     * three digits. For example, 3723456 gives h=1, m=62−60=2, s=3723−3600−120=3 and ms=456, which
     * is "01:02:03:456".
     */
    private String formatTime(long millis) {
        long h = MILLISECONDS.toHours(millis);
        long m = MILLISECONDS.toMinutes(millis);
        m -= HOURS.toMinutes(h);
        long s = MILLISECONDS.toSeconds(millis);
        s -= (HOURS.toSeconds(h) + MINUTES.toSeconds(m));

        millis = MILLISECONDS.toMillis(millis);
        millis -= (HOURS.toMillis(h) + MINUTES.toMillis(m) + SECONDS.toMillis(s));
        return String.format("%02d:%02d:%02d:%02d", h, m, s, millis);
    }

    /**
     * Starts info extraction with a fresh offset and stop flag. The results are consumed in the
     * handler's onFailure callback. There, resetTimeline sets the duration first, then rotation,
     * format, resolution, spinners and thumbnails follow in that order, since each step reads
     * values set by the step before.
     */
    private void startInfoExtraction() {
        conversionOffset = 0;
        stopped = false;
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        startLoadingTimer(true, adWaitMillis);
        mediaProcessor = new MediaProcessCommand(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                stopped = true;
                logSuccess();
                resetTimeline();
                hideLoading();
                // An extraction report is sent only when no video stream was found.
                if (!mediaProcessor.hasVideoStream()) {

                    FileExtractionReporter.getInstance().sendErrorReport(VideoCutterActivity.this, ProcessorsFactory.ProcessorType.VIDEO_CUTTER.toString(), message);

                }
                if (!hasDurationValue()) {
                    AppUtils.showErrorDialog(asContext(), getString(R.string.attention), getString(R.string.duration_parse_faile_msg), false, new DialogCallback() {
                        @Override
                        public void onPositive() {
                            finish();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                } else {
                    int rotationParsed = mediaProcessor.getRotation();
                    // A non-zero rotation from the extraction replaces the value from the
                    // background parse. Zero keeps whatever is already stored.
                    rotation = rotationParsed == 0 ? rotation : rotationParsed;
                    initSelectedFormat();
                    computeResolution();
                    setupFormatSelector();
                    setupResolutionSelector();
                    startThumbGeneration();

                }

            }
        });
        // The input uri is set before getRotationAsync, so the background parse reads the current
        // file.
        setInputUri(mediaUri);
        scheduleProcessing();

        getRotationAsync();

    }


}
