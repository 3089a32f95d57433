/*
 * Converts one or more selected audio files to a chosen format, with optional channel, sample
 * rate, volume, bitrate or quality and metadata changes. After the selection loads asynchronously,
 * the views are bound. A single input is then probed by a MediaProcessCommand, guarded by a timed
 * retry runnable, and its reported rate, channels and bitrate seed the option lists. Each option
 * opens a BottomListDialog whose setStreams callback writes the choice back into shared fields
 * such as format, channel, sampleRate, bitrate, quality and encodingType; the option builders read
 * those same fields. Premium options open only for subscribers, when isOverBatchLimit holds, or
 * after a rewarded unlock. On convert, one input runs through startConversion and several are
 * queued per file by onPreProcess; either path can defer its start behind an interstitial through
 * pendingAdAction.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;
import com.arthenica.ffmpegkit.util.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.AudioChannel;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.adController.AdLoader;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.model.MediaMetadata;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.media.ui.RearrangeableAdapter;
import ads.interstitial.RemoteConfigManager;
import app.converter.command.BaseCommandGenerator;
import app.converter.command.MediaProcessCommand;
import app.converter.command.ProcessingCommand;
import app.about.BottomListDialog;
import files.AudioModel;
import files.MediaModel;
import metadata.MetadataEditFragment;
import player.BasePlayerActivity;
import report.BugReporter;
import report.FileExtractionReporter;
import selection.RewardCallback;
import selection.StreamOperations;
import app.notification.SelectionStorage;
import swipe.SwipeCallback;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

public class AudioConverterActivity extends BasePlayerActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, MediaProcessor.ProcessorCallback,
        RearrangeableAdapter.RearrangeListener {

    /**
     * Title of the first input. resetFormat takes the default format from its extension, and the
     * format dialog compares the chosen format with that extension before asking for an m4b
     * unlock.
     */
    private String fileName;
    /**
     * Output format exactly as its label reads, for example "mp3" or "aac (.m4a)", or "Original"
     * when several inputs all have supported extensions. Most comparisons against it ignore case.
     */
    private String format;
    /**
     * Channel label in use, such as "Mono", "Stereo", "5.1", "7.1" or "Original".
     * channelToLayoutIndex turns it into a channel count when the job is built.
     */
    private String channel;
    /**
     * Chosen sample rate as decimal text, or "Original". getDefaultBitrate and getOggBitrates fall
     * back to their own defaults when it does not parse.
     */
    private String sampleRate;
    /**
     * Volume percentage as text, taken from the seek bar progress and reset to "100" on load.
     */
    private String volume;
    /**
     * VBR quality level "0" to "9"; resetEncoding sets it to null when compression is turned off.
     */
    private String quality;
    /**
     * CBR bitrate as text from the bitrate list; null when compression is off, in which case
     * startConversion falls back to the probed bitrate or "128".
     */
    private String bitrate;
    /**
     * Sample rate the probe reported, or "Original" when there is no probe. Choosing it again is
     * free and yields a null sample rate parameter.
     */
    private String originalSampleRate;
    /**
     * Channel layout the probe reported, or "Original" when there is no probe. For OGG an unknown
     * layout becomes "Mono".
     */
    private String originalChannel;
    /**
     * SIMPLE means no compression settings are sent; CBR uses bitrate and VBR uses quality. It
     * only changes through resetEncoding, onCbrSelected and selectVbr.
     */
    private EncodingType encodingType;
    /**
     * Probe for the single input, created in initProcessor. The update methods and
     * findBitrateIndex fall back to defaults while it is null, as in the multi-input path.
     */
    private MediaProcessCommand processor;
    /**
     * Inputs as delivered by SelectionStorage. getInputCount treats null as zero, but several
     * convert paths index it directly.
     */
    private ArrayList<MediaModel> inputFiles;

    private LinearLayout cutterLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;
    private AdLoader adLoader2;

    /**
     * Edited tags; they go into a job only when keepMetadata is false.
     */
    MediaMetadata metadata;

    /**
     * Cached option lists for the dialogs. Null makes the matching build method recreate a list,
     * and each selection handler replaces its list with the one the dialog returned, so the
     * checked marks persist.
     */
    ArrayList<StreamInfo> formats;
    ArrayList<StreamInfo> channels;
    ArrayList<StreamInfo> sampleRates;
    ArrayList<StreamInfo> bitrates;
    ArrayList<StreamInfo> qualities;


    private Toolbar toolbar;
    private SwitchCompat compressSwitch;
    private ImageButton convertButton;
    private TextView formatSelector;
    private TextView channelSelector;
    private TextView sampleRateSelector;
    private TextView volumeSelector;
    private TextView bitrateSelector;
    private TextView qualitySelector;
    private TextView metadataSelector;

    private RadioGroup encodingTypeGroup;
    private TextView sampleRatePro;
    private TextView audioChannelPro;
    private TextView editMetadataPro;
    private TextView encodingTypeText;
    private ImageView encodingTypeInfo;
    private RadioButton cbrButton;
    private RadioButton vbrButton;
    private SeekBar volumeSeekBar;
    private Group compressGroup;
    private Group bitrateGroup;
    private Group qualityGroup;

    /**
     * Output format labels in dialog order; "aac (.m4a)" is mapped to the m4a extension wherever a
     * file name is built.
     */
    private final List<String> supportedFormats = Arrays.asList("mp3", "aac (.m4a)", "ac3", "wav", "ogg", "opus", "flac",
            "mp4", "m4b");
    /**
     * Lowercase extensions accepted as input for the "Original" format choice; allInputsSupported
     * checks each input title against them.
     */
    private final List<String> supportedInputFormats = Arrays.asList("mp3", "aac", "m4a", "ac3", "wav", "ogg", "opus", "flac",
            "mp4", "m4b");
    /**
     * Built in onLoaded and, if still missing, in startConversion; both pass the base
     * ffmpegResponseHandler.
     */
    private ProcessorsFactory processorsFactory;
    /**
     * Created by startConversion and cancelled by onProcessAborted.
     */
    private ProcessingCommand multiThreadedProcessor;

    /**
     * True keeps the input's tags: the built jobs then carry null metadata instead of the edited
     * tags.
     */
    boolean keepMetadata = true;

    /**
     * Rewarded unlocks; they live only as long as this activity instance and are set from the
     * premium dialog's success runnable.
     */
    private boolean m4bUnlocked = false;
    private boolean audioChannelUnlocked = false;
    private boolean sampleRateUnlocked = false;
    private boolean metadataUnlocked = false;

    /**
     * Set true on each convert tap and false when startProcessing takes the batch path;
     * onPreProcess only opens the batch list itself while it is true.
     */
    private boolean singleFileMode = true;
    /** Set once the probe has reported, so that no timeout restarts it. */
    private boolean extractionFailed;
    /** Set when the views are bound; onResume and onUserChanged wait for it. */
    private boolean viewsInitialized;
    /**
     * Whether CBR is shown as available, as set by setCbrState; the CBR tap listener reverts to
     * VBR when it is false.
     */
    private boolean cbrSelected = true;
    /**
     * Remembers that VBR was checked when the compress switch went off, so the next switch-on can
     * announce that CBR is the default again, once.
     */
    private boolean cbrDefault = false;

    /**
     * The only sample rates at which 5.1 OGG keeps CBR available (see handleNonDefaultSampleRate).
     */
    private String rate44100 = "44100";
    private String rate48000 = "48000";

    /**
     * Views are not bound here: registerUserListener can fire before the selection loads, which is
     * why onUserChanged checks viewsInitialized. Both reporters are reset before extractInfo
     * starts so this screen's retry count and logs begin empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onCreate(): savedInstanceState isNull? " + (savedInstanceState == null));
        setContentView(R.layout.activity_audio_converter);
        createProgressTask();
        setupToolbar();
        initPurchasePrompt();
        registerUserListener();

        BugReporter.getInstance().resetState();
        FileExtractionReporter.getInstance().resetState();
        extractInfo();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_faq_screen_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a probe still running so it does not call back into a destroyed activity.
        if (processor != null) {
            processor.cancel();
        }
        if (adLoader2 != null) adLoader2.destroyAd();
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onDestroy()");
        // Persists the in-memory pending count, which onProcessingSuccess increments after each
        // saved file.
        AppPreferences.setCounter(this, AppConfig.pendingCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_open_faq) {
            AppUtils.showFaqPage(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onPause()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getActivityContext(), "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "AudioConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        // The badge views are bound only after the selection has loaded; before that there is
        // nothing to update.
        if(!viewsInitialized){
            return;
        }
        // Badges are only ever hidden here, never shown again, once the user is subscribed, within
        // the batch allowance, or has unlocked the feature.
        if (isSubscribed() || (audioChannelUnlocked)  || isOverBatchLimit()) {
            if(audioChannelPro != null){
                audioChannelPro.setVisibility(View.GONE);
            }
        }

        if (isSubscribed() || (sampleRateUnlocked) || isOverBatchLimit()) {
            if(sampleRatePro != null){
                sampleRatePro.setVisibility(View.GONE);
            }
        }

        if (isSubscribed() || (metadataUnlocked) || isOverBatchLimit()) {
            if(editMetadataPro != null){
                editMetadataPro.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FirebaseCrashlytics.getInstance().log("AudioConverterActivity onStop():");
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Relies on setSupportActionBar having installed the toolbar, so getSupportActionBar is
        // not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Binds every option view and attaches its listener; it runs once from onLoaded, and the state
     * methods that follow write into these views.
     */
    private void initViews2() {
        cutterLayout = findViewById(R.id.cutterUi);
        recyclerView = findViewById(R.id.recyclerView);
        formatSelector = findViewById(R.id.tv_format_selector);
        channelSelector = findViewById(R.id.tv_audio_channel_selector);
        sampleRateSelector = findViewById(R.id.tv_sample_rate_selector);
        volumeSelector = findViewById(R.id.tv_volume_selector);
        volumeSeekBar = findViewById(R.id.volume_seekbar);
        bitrateSelector = findViewById(R.id.tv_bitrate_selector);
        qualitySelector = findViewById(R.id.tv_quality_selector);
        metadataSelector = findViewById(R.id.tv_metadata_selector);
        sampleRatePro = findViewById(R.id.sample_rate_pro);
        audioChannelPro = findViewById(R.id.audio_channel_pro);
        editMetadataPro = findViewById(R.id.edit_metadata_pro);
        // Each pro badge shows only for a user who is neither subscribed nor within the batch
        // allowance; rewarded unlocks hide them later.
        sampleRatePro.setVisibility((!isSubscribed() && !isOverBatchLimit()) ? View.VISIBLE : View.GONE);
        audioChannelPro.setVisibility((!isSubscribed() && !isOverBatchLimit()) ? View.VISIBLE : View.GONE);
        editMetadataPro.setVisibility((!isSubscribed()  && !isOverBatchLimit()) ? View.VISIBLE : View.GONE);
        encodingTypeGroup = findViewById(R.id.rg_encoding_type);
        convertButton = findViewById(R.id.convert_btn);
        cbrButton = findViewById(R.id.rb_cbr);
        vbrButton = findViewById(R.id.rb_vbr);
        compressGroup = findViewById(R.id.compress_group);
        bitrateGroup = findViewById(R.id.bitrate_group);
        qualityGroup = findViewById(R.id.quality_group);
        compressSwitch = findViewById(R.id.compress_switch);
        encodingTypeInfo = findViewById(R.id.iv_encoding_type_info);
        encodingTypeText = findViewById(R.id.tv_encoding_type);

        formatSelector.setOnClickListener(createFormatListener());

        channelSelector.setOnClickListener(createChannelListener());

        sampleRateSelector.setOnClickListener(createSampleRateListener());

        volumeSelector.setOnClickListener(createVolumeToggleListener());

        volumeSeekBar.setOnSeekBarChangeListener(createVolumeSeekListener());

        bitrateSelector.setOnClickListener(createBitrateListener());

        qualitySelector.setOnClickListener(createQualityListener());

        metadataSelector.setOnClickListener(createMetadataListener());

        compressSwitch.setOnCheckedChangeListener(createEncodingListener());

        // This activity handles CBR/VBR radio changes and the convert tap directly; the other
        // controls get dedicated listeners.
        encodingTypeGroup.setOnCheckedChangeListener(this);
        convertButton.setOnClickListener(this);
        encodingTypeInfo.setOnClickListener(createInfoListener());
        encodingTypeText.setOnClickListener(createPreviewListener());
        cbrButton.setOnClickListener(createCbrListener());

        // Sets the title to the first input's name; any failure, for instance a missing action
        // bar, is ignored because the title is cosmetic.
        try {
            getSupportActionBar().setTitle(fileName);
        } catch (Exception ignored) {
        }

        // Opens the gates in onResume and onUserChanged; initialized is the base class flag.
        viewsInitialized = true;
        initialized = true;
    }

    @NonNull
    private View.OnClickListener createPreviewListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While AppUtils reports a dialog pending the tap is ignored; otherwise the tap
                // marks one pending before anything opens, so rapid taps cannot open two dialogs.
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                // The info icon is visible only while CBR is unavailable, so tapping the encoding
                // label explains that case and does nothing otherwise.
                if (encodingTypeInfo.getVisibility() == View.VISIBLE) {
                    showCbrUnavailableMessage();
                }
            }
        };
    }

    private void showCutterUi() {
        cutterLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the selection asynchronously. Views are bound only in onLoaded, which is why other
     * callbacks check viewsInitialized. The first file sets selectedFile, mediaUri and the title;
     * an empty list leaves them unset.
     */
    private void extractInfo() {
        showLoading(getString(R.string.please_wait), getString(R.string.extracting_info));
        final SelectionStorage selectionStorage = new SelectionStorage();
        selectionStorage.setLoadCallback(new SelectionStorage.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<MediaModel> files) {
                // The first file drives the single-input state: selectedFile, the playback URI and
                // the title. With an empty or null list these stay unset and only inputFiles
                // changes.
                if (files != null && !files.isEmpty()) {
                    selectedFile = files.get(0);
                    mediaUri = Uri.parse(files.get(0).getUri());
                }
                inputFiles = files;
                if (selectedFile != null) {
                    fileName = selectedFile.getTitle();
                }
                // The factory and the SIMPLE encoding must exist before initViews2 and reloadState
                // read them.
                processorsFactory = new ProcessorsFactory(getActivityContext(), ffmpegResponseHandler);
                encodingType = EncodingType.SIMPLE;
                initViews2();
                reloadState();
                // Remote config can hide both the player and the list; otherwise one input shows
                // the cutter layout and several show the reorderable list.
                if (!RemoteConfigManager.getInstance().getCanShowPlayerInAudioConverter(getActivityContext())) {
                    hideOutputs();
                } else if (getInputCount() == 1) {
                    showCutterUi();
                } else {
                    showRecycler();
                }

            }

            @Override
            public void onError(Throwable error) {
                // Load failures are recorded, then a dialog whose positive button closes the
                // screen, since nothing can be converted without a selection.
                FirebaseCrashlytics.getInstance().recordException(error);
                hideLoading();
                AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention),
                        getString(R.string.no_file_selected_error_msg), false, new DialogCallback() {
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
        selectionStorage.loadSelection(getActivityContext());

    }

    /**
     * Format and volume are reset first because every option builder that runs next reads format.
     */
    private void reloadState() {
        resetFormat();
        resetVolume();
        // With several inputs no probe runs, so the screen is filled right away; the update
        // methods fall back to "Original" values when no processor exists.
        if ((inputFiles != null && inputFiles.size() > 1)) {
            hideLoading();
            getSupportActionBar().setTitle(getString(R.string.audio_converter));
            updateMetadata();
            updateOriginalSampleRate();
            updateOriginalChannel();
            buildQualityOptions();
            setChannelLabel(channel);
            setSampleRateTextValue(sampleRate);
            setBitrateText(bitrate);
            setQualityTextValue(quality);

        } else {
            // A single input goes through the player setup and a probe; the same fill-in steps
            // then run from the probe's onFailure callback.
            initViews();
            initProcessor();
        }
    }

    private void setFormatText(String format) {
        formatSelector.setText(format);
    }

    /**
     * Each channel change rebuilds the sample rate list, which under CBR also rebuilds the
     * bitrates; OGG bitrates at 44100 and 48000 depend on whether the channel is 5.1.
     */
    private void setChannelLabel(String channel) {
        channelSelector.setText(channel);
        rebuildSampleRates();

    }

    /**
     * Every sample rate change re-runs updateEncodingUi, so CBR availability for OGG is checked
     * again.
     */
    private void setSampleRateTextValue(String sampleRate) {
        sampleRateSelector.setText(sampleRate);
        updateEncodingUi();
    }

    private void setBitrateText(String bitrate) {
        bitrateSelector.setText(bitrate);
    }


    /**
     * The retry runnable is posted before execution, appVariant milliseconds ahead; without a URI
     * nothing runs and no retry is scheduled.
     */
    private void startProcessing() {
        if (mediaUri != null) {
            getUiHandler().postDelayed(timeoutRunnable, appVariant);
            processor.execute2(new ProcessingInfo(mediaUri, getDurationMs()));
        }
    }

    /**
     * Processor progress is passed straight to the base progress display.
     */
    @Override
    public void onProgress2(float progress, String timeElapsed, String speed) {
        super.onProgressUpdate(progress, timeElapsed, speed);
    }

    @Override
    public void onStarted() {
        super.onProcessStarted();
    }

    /**
     * Marks the screen busy while the parts are merged.
     */
    @Override
    public void onReadyToMerge() {
        setBusy(true);
    }

    /**
     * Closes the base processing UI as successful, then scans and opens the saved output.
     */
    @Override
    public void onCompleted() {
        super.finishProcessing(true);
        onProcessingSuccess();
    }

    @Override
    public void onPrepareOutput() {
        super.finishProcessing(false);
    }

    /**
     * The output at outputPath is deleted through resetState before the base class reports the
     * result and message.
     */
    @Override
    public void onFinished(boolean success, String message) {
        resetState();
        super.handleProcessFailure(success, message);
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
        this.status = status;
    }

    @Override
    public void showFailure(String message) {
        // On API level 25 the shared AppUtils toast is used. Elsewhere the toast text is centred;
        // the try ignores failures when the toast has no inspectable view.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            try {
                TextView message_TextView = toast.getView().findViewById(android.R.id.message);
                if (message_TextView != null) {
                    message_TextView.setGravity(Gravity.CENTER);
                }
            } catch (Exception ignored) {
            }
            toast.show();
        } else {
            AppUtils.showToast(this, message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onProcessAborted() {
        // Stops the running conversion, deletes the partial output from disk and the media store,
        // and returns the status to IDEAL.
        multiThreadedProcessor.cancel();
        FileUtils.deleteFileAndMedia(getActivityContext(), outputPath, true);
        status = ProcessingStatus.IDEAL;
    }

    @Override
    public void onProcessingSuccess() {
        // The scan makes the new file visible to media queries; the counter increment is persisted
        // in onDestroy.
        AppUtils.scanFile(this, outputPath);
        AppConfig.pendingCount++;
        showFailure("File Saved");
        hideLoading();
        openProcessingScreen(outputPath);
    }

    @Override
    public void resetState() {
        FileUtils.deleteFileAndMedia(getActivityContext(), outputPath, true);
    }

    @Override
    protected void onProcessingReady() {
        initProcessor();
    }

    @Override
    public void processOutput(String outputPath) {
    }

    /**
     * Used for 5.1 OGG: CBR stays available only at 44100 or 48000. Any other rate, for example
     * 32000, forces VBR, greys out CBR and shows the info icon.
     */
    private void handleNonDefaultSampleRate() {
        if (equalsNullSafe(sampleRate, rate44100) || equalsNullSafe(sampleRate, rate48000)) {
            setCbrState(true);
        } else {
            onVbrChecked();
            setCbrState(false);
            setEncodingInfoVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts probing the single input. conversionOffset and extractionFailed are reset, so a call from
     * retryExtraction gets a fresh round of retries.
     */
    private void initProcessor() {
        conversionOffset = 0;
        extractionFailed = false;
        showLoading(getString(R.string.please_wait), getString(R.string.extracting_info));
        startLoadingTimer(true, adWaitMillis);
        processor = new MediaProcessCommand(this, new ExecuteBinaryResponseHandler() {

            // Every probe result is read here. Setting extractionFailed first stops the timeout
            // runnable from restarting the probe; a report is sent only when the input had no
            // audio stream.
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                extractionFailed = true;
                logSuccess();
                hideLoading();
                updateMetadata();
                updateOriginalSampleRate();
                updateOriginalChannel();
                buildQualityOptions();
                setChannelLabel(channel);
                setSampleRateTextValue(sampleRate);
                setBitrateText(bitrate);
                setQualityTextValue(quality);
                if (!processor.hasAudioStream()) {
                    FileExtractionReporter.getInstance().sendErrorReport(AudioConverterActivity.this,
                            ProcessorsFactory.ProcessorType.AUDIO_CONVERTER.toString(), s);
                }
            }
        });

        startProcessing();
    }

    private void updateMetadata() {
        // Without a probe the editor starts from empty metadata.
        metadata = processor == null ? new MediaMetadata() : processor.getInputInfo();
    }

    private void updateOriginalSampleRate() {
        // Also moves the chosen sample rate back to the input's own rate, so later list rebuilds
        // check that entry.
        originalSampleRate = processor == null ? "Original" : processor.getSampleRateText();
        sampleRate = originalSampleRate;
    }

    /**
     * Reached only for OGG through updateEncodingUi. 7.1 always forces VBR, 5.1 defers to the
     * sample rate check, and Mono or Stereo keep CBR.
     */
    private void handleChannelChange() {
        if (equalsNullSafe(channel, AudioChannel.SURROUND_7_1.getLabel())) {
            onVbrChecked();
            setCbrState(false);
            setEncodingInfoVisibility(View.VISIBLE);
        } else if (equalsNullSafe(channel, AudioChannel.SURROUND_5_1.getLabel())) {
            handleNonDefaultSampleRate();
        } else {
            setCbrState(true);
        }
    }

    private void updateOriginalChannel() {
        originalChannel = processor == null ? "Original" : processor.getAudioChannels();
        channel = originalChannel;
        // The OGG channel list never offers "Original", so an unknown layout falls back to Mono
        // for both the chosen and the original value.
        if (equalsNullSafe(format, FileFormat.OGG.toString()) && equalsNullSafe(channel, "Original")){
            channel = AudioChannel.MONO.getLabel();
            originalChannel = AudioChannel.MONO.getLabel();
        }
    }

    @NonNull
    private View.OnClickListener createCbrListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a greyed-out CBR button switches back to VBR, then explains why unless
                // a dialog is already pending.
                if (!cbrSelected) {
                    onVbrChecked();
                    if (AppUtils.isDialogPending()) {
                        return;
                    } else {
                        AppUtils.markDialogPending();
                    }
                    showCbrUnavailableMessage();
                }
            }
        };
    }

    @NonNull
    private CompoundButton.OnCheckedChangeListener createEncodingListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning compression on selects CBR and then re-checks the format. For FLAC or
                // WAV an error is shown and the settings stay hidden; otherwise they show, with a
                // one-time toast if VBR was checked when compression was last turned off.
                if (isChecked) {
                    onCbrChecked();
                    updateEncodingUi();
                    if (!supportsCompression()) {
                        AppUtils.showErrorDialog(getActivityContext(), getActivityContext().getString(R.string.attention),
                                getActivityContext().getString(R.string.compression_unavailable_acon), false, null);
                        setCompressionVisibility(false);
                        setEncodingInfoVisibility(View.GONE);

                    } else {
                        setCompressionVisibility(true);
                        if (cbrDefault && cbrSelected) {
                            AppUtils.showToast(AudioConverterActivity.this, getString(R.string.cbr_is_selected_as_the_default_encoding_type), Toast.LENGTH_SHORT);
                            cbrDefault = false;
                        }
                    }
                } else {
                    // Records whether VBR was checked before the settings are cleared, for the
                    // toast above.
                    cbrDefault = vbrButton.isChecked();
                    setCompressionVisibility(false);
                    setEncodingInfoVisibility(View.GONE);
                    resetEncoding();
                }
            }
        };
    }

    /**
     * Drops both compression values so the job goes out as SIMPLE; startConversion then
     * substitutes the probed bitrate, or "128" without a probe.
     */
    private void resetEncoding() {
        bitrate = null;
        quality = null;
        encodingType = EncodingType.SIMPLE;
    }

    private void setQualityTextValue(String quality) {
        qualitySelector.setText(quality);
    }

    private void setVolumeText(String volumePercentage) {
        // Locale.US keeps the digits ASCII, and "%%" adds a literal percent sign, so "100" reads
        // "100%".
        volumeSelector.setText(String.format(Locale.US, "%s%%", volumePercentage));
    }

    @NonNull
    private View.OnClickListener createChannelListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }

                // The dialog gets a fresh copy of its arguments each time but reuses the cached
                // channel list, so earlier checks and pro flags carry over.
                final BottomListDialog bottomListDialog = new BottomListDialog();
                Bundle data = createOptionsBundle(getResources().getString(R.string.audio_channel), false, "");
                data.putSerializable("data", buildChannelOptions());

                bottomListDialog.setArguments(data);
                // setting the controller object
                bottomListDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType type) {

                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                        return 0;
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> list) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }

                    @Override
                    public void setStreams(final ArrayList<StreamInfo> l) {
                        // The dialog returns its list with the user's item checked;
                        // findSelectedItem yields its name and index, or null and 0 if nothing is
                        // checked.
                        Pair<String, Integer> selectedItem = findSelectedItem(l);
                        final String selectedChannel = selectedItem.getFirst();
                        final int index = selectedItem.getSecond();
                        // The gate reads the pro flag from the cached list at the same index. That
                        // flag is already false for subscribers, users within the batch allowance
                        // and unlocked users, so the extra checks only shortcut it. Picking the
                        // original layout is always free.
                        if (!equalsNullSafe(selectedChannel, originalChannel) && isProItem(buildChannelOptions().get(index)) && !isSubscribed() && !audioChannelUnlocked) {
                            // Restores the check on the current channel, so a declined prompt
                            // leaves the list unchanged.
                            applyItemSelection(l, channel, null);
                            showPremiumDialog(getString(R.string.premium_audio_channel_selection), "audio_channel",
                                    RemoteConfigManager.getInstance().getCanRewardedFeature(getActivityContext()),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // After the reward, every pro flag in the returned
                                            // list is cleared, so later picks never prompt, and
                                            // the choice is reapplied.
                                            audioChannelUnlocked = true;
                                            audioChannelPro.setVisibility(View.GONE);
                                            for (StreamInfo item : l) {
                                                item.setPro(false);
                                            }
                                            applyItemSelection(l, l.get(index).getName(), null);
                                            updateChannels(l, selectedChannel);

                                        }
                                    }, null);
                            return;
                        }

                        updateChannels(l, selectedChannel);

                    }
                });


                if (AppUtils.canShowDialog(getActivityContext(), null)) {
                    bottomListDialog.show(getSupportFragmentManager(), "AUDIO_CHANNEL_FRAGMENT");
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener createFormatListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }

                // Same dialog flow as the channel picker; only an m4b output can require an
                // unlock.
                final BottomListDialog bottomListDialog = new BottomListDialog();
                Bundle data = createOptionsBundle(getResources().getString(R.string.format_txt), false, "");
                data.putSerializable("data", buildFormatOptions());

                bottomListDialog.setArguments(data);
                // setting the controller object
                bottomListDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType type) {

                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                        return 0;
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> list) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }

                    @Override
                    public void setStreams(final ArrayList<StreamInfo> l) {

                        Pair<String, Integer> selectedItem = findSelectedItem(l);
                        final String selectedFormat = selectedItem.getFirst();
                        final int index = selectedItem.getSecond();
                        // getExtension includes the leading dot, which substring(1) drops, so
                        // "book.m4b" gives "m4b" and re-encoding to the input's own format needs
                        // no unlock.
                        String previousFormat = getExtension(fileName).substring(1);
                        if (requiresM4bUpgrade(selectedFormat) && !selectedFormat.equals(previousFormat)) {
                            // Keeps the previous format checked while the premium prompt is open.
                            applyItemSelection(l, format, null);
                            showPremiumDialog(getString(R.string.pre_purchase_dialog_pro_format), "output_format",
                                    RemoteConfigManager.getInstance().getCanRewardedFeature(getActivityContext()),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The unlock also clears every pro flag in this list,
                                            // so the m4b entry is no longer marked.
                                            m4bUnlocked = true;

                                            for (StreamInfo item : l) {
                                                item.setPro(false);
                                            }
                                            applyItemSelection(l, l.get(index).getName(), null);
                                            applyFormatSelection(l, selectedFormat);

                                        }
                                    }, null);
                            return;
                        }

                        applyFormatSelection(l, selectedFormat);

                    }
                });


                if (AppUtils.canShowDialog(getActivityContext(), null)) {
                    bottomListDialog.show(getSupportFragmentManager(), "FORMAT_FRAGMENT");
                }
            }
        };
    }


    /**
     * Stores the percentage that buildProcessingInfo and startConversion pass on, and shows it.
     */
    private void updateVolume(String volumePercentage) {
        volume = volumePercentage;
        setVolumeText(volumePercentage);
    }


    private void showRecycler() {
        recyclerView.setVisibility(View.VISIBLE);
        setupRecycler();
    }

    /**
     * The adapter shows inputFiles and reports reordering to this activity; the ItemTouchHelper
     * with SwipeCallback gives the list its drag and swipe gestures.
     */
    private void setupRecycler() {

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this.getActivityContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        RearrangeableAdapter adapter = new RearrangeableAdapter(getActivityContext());
        adapter.setEntries(inputFiles);
        adapter.setRearrangeListener(this);
        recyclerView.setAdapter(adapter);
        SwipeCallback callback = new SwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);


    }

    private void hideOutputs() {
        cutterLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }
    /**
     * Checks each item whose name matches selectedText, ignoring case, and unchecks the rest; a
     * null selectedText leaves the list untouched. Items named originalText are also tagged as
     * original, which no caller here asks for.
     */
    private ArrayList<StreamInfo> applyItemSelection(ArrayList<StreamInfo> list, String selectedText, String originalText) {
        if (list == null) {
            return null;
        }
        if (selectedText == null) {
            return list;
        }
        for (int i = 0; i < list.size(); i++) {
            String itemName = (list.get(i) != null) ? list.get(i).getName() : "";
            list.get(i).setChecked(equalsNullSafe(itemName, selectedText));
            if (equalsNullSafe(itemName, originalText)) {
                list.get(i).setExtraText(getResources().getString(R.string.original));
            }
        }
        return list;
    }

    /**
     * Stores the returned list so its checks persist, then refreshes the label and the encoding
     * state, since the channel decides CBR availability for OGG.
     */
    private void updateChannels(ArrayList<StreamInfo> l, String selectedChannel) {
        channels = l;
        channel = selectedChannel;
        setChannelLabel(channel);
        updateEncodingUi();
    }

    /**
     * Compression is refused only for FLAC and WAV, compared by enum name and ignoring case; a
     * null format counts as compressible.
     */
    private boolean supportsCompression() {
        return format == null  || (!format.equalsIgnoreCase(FileFormat.FLAC.name())  && !format.equalsIgnoreCase(FileFormat.WAV.name()));
    }

    private void showCbrUnavailableMessage() {
        AppUtils.showErrorDialog(getActivityContext(), getActivityContext().getString(R.string.attention),
                getString(R.string.cbr_encoding_unavailable_message), false, null);
    }

    private boolean isProItem(StreamInfo item) {
        return item.isPro();
    }

    /**
     * The info icon is cleared first and shown again only by the OGG rules. SIMPLE encoding
     * changes nothing, lossless formats hide the settings, OGG applies the channel rules, and
     * other formats make CBR available.
     */
    private void updateEncodingUi() {
        setEncodingInfoVisibility(View.GONE);
        if (encodingType != EncodingType.SIMPLE && !supportsCompression()) {
            setCompressionVisibility(false);
        } else if (encodingType != EncodingType.SIMPLE) {
            setCompressionVisibility(true);
            if (equalsNullSafe(format, FileFormat.OGG.toString())) {
                handleChannelChange();
            } else if (isNotLossless()) {
                setCbrState(true);
            }
        }
    }

    private boolean isNotLossless() {
        return !isLossless();
	}

    private boolean isLossless() {
        return equalsNullSafe(format, FileFormat.FLAC.toString()) || equalsNullSafe(format, FileFormat.WAV.toString());
    }

    /**
     * Marks CBR available. If the button is already checked the group listener will not fire, so
     * onCbrSelected runs directly; otherwise setChecked fires onCheckedChanged, which calls it.
     */
    private void onCbrChecked() {
        setCbrState(true);
        if (cbrButton.isChecked()) {
            onCbrSelected();
        } else {
            cbrButton.setChecked(true);
        }
    }

    /**
     * Same pattern as onCbrChecked: call selectVbr directly when VBR is already checked, or let
     * the group listener do it.
     */
    private void onVbrChecked() {
        if (vbrButton.isChecked()) {
            selectVbr();
        } else {
            vbrButton.setChecked(true);
        }
    }

    /**
     * Showing the panel also shows the group that fits the current encoding type; hiding leaves
     * the inner groups as they are.
     */
    private void setCompressionVisibility(boolean visible) {
        compressGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            updateEncodingGroups();
        }
    }

    private View.OnClickListener createInfoListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                showCbrUnavailableMessage();
            }
        };
    }

    private void setEncodingInfoVisibility(int visibility) {
        encodingTypeInfo.setVisibility(visibility);
    }

    /**
     * Only restyles the CBR button and sets cbrSelected; encodingType is unchanged, so callers
     * that need VBR call onVbrChecked as well.
     */
    private void setCbrState(boolean selected) {
        if (selected) {
            cbrSelected = true;
            cbrButton.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.seekBarColor)));
            cbrButton.setTextColor(getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
        } else {
            cbrSelected = false;
            cbrButton.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.secondary_black)));
            cbrButton.setTextColor(getResources().getColor(R.color.secondary_black));
        }
    }

    /**
     * Each switch to VBR resets the quality to the first option, "0", the high quality end.
     */
    private void selectVbr() {
        encodingType = EncodingType.VBR;
        quality = buildQualityOptions().get(0).getName();
        updateEncodingGroups();
    }

    /**
     * SIMPLE leaves both groups as they are; they sit inside compressGroup, which is hidden in
     * that state.
     */
    private void updateEncodingGroups() {
        if (encodingType == EncodingType.CBR) {
            bitrateGroup.setVisibility(View.VISIBLE);
            qualityGroup.setVisibility(View.GONE);
        } else if (encodingType == EncodingType.VBR) {
            bitrateGroup.setVisibility(View.GONE);
            qualityGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The intent with the GOING_BACK extra is built but never passed on; the screen closes
        // through the default back handling.
        Intent intent = new Intent();
        intent.putExtra("GOING_BACK", 1);
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Jumping the drawables skips the radio animation when the choice is changed from code.
        if (radioGroup.getId() == R.id.rg_encoding_type) {
            radioGroup.jumpDrawablesToCurrentState();
        }
        if (id == R.id.rb_cbr) {
            onCbrSelected();
        } else if (id == R.id.rb_vbr) {
            selectVbr();
        }
    }

    /**
     * Rebuilds the bitrate list for the current format and sample rate; this also resets bitrate
     * to its default.
     */
    private void onCbrSelected() {
        encodingType = EncodingType.CBR;
        rebuildBitrates();
        updateEncodingGroups();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.convert_btn) {
            onConvertClicked();
        }

    }

    /**
     * Playback pauses first. If the batch allowance cannot take these inputs, a purchase prompt
     * offers a reward that raises the audio job count by the remote factor, and nothing is
     * converted.
     */
    private void onConvertClicked() {
        super.pausePlayback();
        singleFileMode = true;
        if (!AppUtils.canProcessMore(AudioConverterActivity.this, inputFiles.size())){
            // The bitwise & evaluates both remote config calls; the prompt is cancellable only
            // when both allow it.
            showPurchasePrompt(RemoteConfigManager.getInstance().getCanRewardedFeature(AudioConverterActivity.this) &
                            RemoteConfigManager.getInstance().getCanRewardBatchProcess(this),
                    true, false, getString(R.string.limit_crossed_msg, BatchProcessor.getInstance().getProcessCount()),
                    "", "batch_processing", new RewardCallback() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onWatchAd() {
                            FirebaseAnalytics.getInstance(AudioConverterActivity.this).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            rewardedAdManager.setPendingAction(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.initDone = true;
                                    AppConfig.reportAudioProgress(AppConfig.getActiveAudioJobs() +
                                            RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(AudioConverterActivity.this));
                                    FirebaseAnalytics.getInstance(AudioConverterActivity.this).logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                }
                            });
                            rewardedAdManager.loadRewardedAd(getActivityContext());
                        }
                    });
            return;
        }
        // The lower-case processor type name, "audio_converter", is passed to the file name
        // request.
        String outputFormat = ProcessorsFactory.ProcessorType.AUDIO_CONVERTER.name().toLowerCase(Locale.US);
        requestFileName(outputFormat);
        totalDuration = getDurationMs();
    }

    private void registerUserListener() {
        User.Companion.observeType(this, (userType) -> onUserChanged(userType));
    }

    private void onUserChanged(User.Type userType) {
        // Free users get an ad scheduled even before the views exist; the badge updates wait for
        // viewsInitialized.
        if (userType == User.Type.FREE) {
            scheduleAd();
        }
        if(!viewsInitialized){return;}
        if (isSubscribed() || (audioChannelUnlocked) || isOverBatchLimit()) {
            if(audioChannelPro != null){
                audioChannelPro.setVisibility(View.GONE);
            }
        }

        if (isSubscribed() || (sampleRateUnlocked) || isOverBatchLimit()) {
            if(sampleRatePro != null){
                sampleRatePro.setVisibility(View.GONE);
            }
        }

        if (isSubscribed() || (metadataUnlocked) || isOverBatchLimit()) {
            if(editMetadataPro != null){
                editMetadataPro.setVisibility(View.GONE);
            }
        }
    }

    private void scheduleAd() {
        // The ad loads after AppConfig.throttleIntervalMs. Any previous loader is destroyed first
        // so only one exists, and the user type is checked again at run time because it can change
        // during the delay.
        getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adLoader2 != null) {
                    adLoader2.destroyAd();
                }
                if (User.Companion.getCurrentType() != User.Type.FREE) {
                    // No ads for non-free users
                    return;
                }
                adLoader2 = new AdLoader(getActivityContext(), adContainer, AudioConverterActivity.this);
                adContainer.setVisibility(View.VISIBLE);
                removeAdButton.setVisibility(View.VISIBLE);

                showAdPlaceholder();
            }
        }, AppConfig.throttleIntervalMs);
    }

    private void showAdPlaceholder() {
        try {
            // Load failures are printed and swallowed so a failing ad cannot break the screen.
            adLoader2.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The extension is taken after the last dot and lowercased, so "Song.MP3" passes and
     * "clip.mkv" fails. A title without a dot is compared whole, and a null input list counts as
     * supported.
     */
    private boolean allInputsSupported() {
        if (inputFiles != null) {
            for (MediaModel mediaModel : inputFiles) {
                int index = mediaModel.getTitle().lastIndexOf(".") + 1;
                String format = mediaModel.getTitle().substring(index);
                if (!supportedInputFormats.contains(format.toLowerCase(Locale.US))) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isOverBatchLimit() {
        // True when queued jobs plus these inputs stay within the active job allowance; for
        // example 2 queued plus 1 input against an allowance of 5 gives true. Every premium gate
        // treats true as access granted.
        return BatchProcessor.getInstance().getProcessCount() + getInputCount() <= AppConfig.getActiveMergeJobs();
    }

    private boolean requiresM4bUpgrade(String format) {
        // Only the m4b format can be gated, and only for a free user who is outside the allowance
        // and has not unlocked it.
        return !isSubscribed() && !isOverBatchLimit() && !m4bUnlocked && format.equalsIgnoreCase(FileFormat.M4B.name());
    }

    private Context getActivityContext() {
        return AudioConverterActivity.this;
    }

    private boolean isSubscribed() {
        return User.Companion.getCurrentType() == User.Type.SUBSCRIBED;
    }

    private void createProgressTask() {
        // Also creates the ad container that scheduleAd fills later.
        adContainer = createAdHolder();
        // retries the info extraction until it succeeds or the retry limit is reached
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops once onFailure has ended extraction, after conversionBase attempts, or when
                // there is no processor. Each retry cancels the running probe and calls
                // startProcessing, which posts this runnable again, so retries are spaced by
                // appVariant.
                if (!extractionFailed && conversionOffset < conversionBase && processor != null) {
                    conversionOffset++;
                    FileExtractionReporter.getInstance().setRetryCount(conversionOffset);
                    FileExtractionReporter.getInstance().appendLog(FFmpegKitUseCase.getInstance().
                            getCurrentLogMessage());
                    FileExtractionReporter.getInstance().appendFFmpegState(FFmpegKitUseCase.
                            getInstance().isFFmpegRunning(), FFmpegKitUseCase.getInstance().getQueueSize());
                    processor.cancel();
                    startProcessing();
                }
            }
        };
    }

    @NonNull
    private ArrayList<StreamInfo> buildChannelOptions() {
        // Built once and cached until resetChannelsAndRefresh clears it. "Original" leads, and
        // counts as selected, with several inputs or an unknown layout, but never for OGG. Every
        // other layout is pro for a locked free user except the input's own layout, which is
        // tagged original.
        if (channels == null) {
            channels = new ArrayList<>();
            boolean originalOptionPresent = false, selectedOptionFound = false;

            if (((inputFiles != null && inputFiles.size() > 1) || (equalsNullSafe(originalChannel, "Original")))
                    && !equalsNullSafe(format, FileFormat.OGG.toString())){
                // The extra text repeats "Original" only when the localized string differs from
                // that label, so the tag is not shown twice.
                StreamInfo streamInfo = new StreamInfo("Original", "", equalsNullSafe("Original", getString(R.string.original)) ? "" : getString(R.string.original) , true, "");
                channels.add(streamInfo);
                originalOptionPresent = true;
                selectedOptionFound = true;
            }


            for (String channelName : getChannelNames(format)) {
                StreamInfo item = new StreamInfo(channelName, !isSubscribed() && !isOverBatchLimit() && !audioChannelUnlocked && !equalsNullSafe(channelName, originalChannel));
                if (!originalOptionPresent && equalsNullSafe(channelName, originalChannel)) {
                    item.setExtraText(getString(R.string.original));
                }
                channels.add(item);
            }

            // Matching runs only when no "Original" entry was added. For example, channel "Stereo"
            // on an mp3 input checks Stereo.
            for (StreamInfo item : channels) {
                if (!selectedOptionFound && equalsNullSafe(channel, item.getName())) {
                    item.setChecked(true);
                    selectedOptionFound = true;
                }
            }

            // With nothing matched the first entry is checked and unlocked, so the default choice
            // never triggers a prompt.
            if (!selectedOptionFound) {
                channels.get(0).setChecked(true);
                channels.get(0).setPro(false);
            }
        }
        return channels;
    }

    @NonNull
    private ArrayList<StreamInfo> buildQualityOptions() {
        // Ten levels from "0" to "9", with hints at 0, 5 and 9. The first build also sets quality
        // to "0".
        if (qualities == null) {
            qualities = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                switch (i) {
                    case 0: {
                        qualities.add(new StreamInfo(String.valueOf(i), "", "", true, " ( " + getString(R.string.high_quality_hint) + " )"));
                    }
                    break;
                    case 5: {
                        qualities.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(R.string.medium_quality_hint) + " )"));
                    }
                    break;
                    case 9: {
                        qualities.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(R.string.low_quality_hint) + " )"));
                    }
                    break;
                    default: {
                        qualities.add(new StreamInfo(String.valueOf(i)));
                    }
                }
            }
            quality = qualities.get(0).getName();
        }
        return qualities;
    }

    @NonNull
    private ArrayList<StreamInfo> buildBitrateOptions() {
        // An empty list is rebuilt as well as a missing one, so the dialog always has entries.
        if (bitrates == null || bitrates.isEmpty()) {
            rebuildBitrates();
        }
        return bitrates;
    }

    private void rebuildBitrates() {
        // Reversed so the list runs highest first; the default list reads 320 down to 32.
        bitrates = new ArrayList<>();
        int[] t = getFormatBitrates();
        int len = t.length;
        for (int i = len - 1; i >= 0; i--) {
            bitrates.add(new StreamInfo(String.valueOf(t[i])));
        }
        int index = findBitrateIndex();
        bitrates.get(index).setChecked(true);
        setBitrateText(bitrate = bitrates.get(index).getName());
    }

    private int findBitrateIndex() {
        // The default is kept below the input's bitrate: with a default of 128 and a probed 96,
        // the target becomes 95, and the first entry at or below it, 80, is chosen. If no entry
        // fits, the last and lowest is chosen.
        int t = getDefaultBitrate();
        if (processor != null && t >= processor.getAudioBitrate()) {
            t = processor.getAudioBitrate() - 1;
        }

        int index = bitrates.size() - 1;

        for (int i = 0; i < bitrates.size(); i++) {
            if (Integer.parseInt(bitrates.get(i).getName()) <= t) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Low MP3 sample rates get smaller defaults, for example 22050 gives 64; every rate not
     * listed, including 44100 and 48000, gives 128.
     */
    private int mapSampleRateToBitrate(int sampleRate) {
        switch (sampleRate) {
            case 8000:
            case 11025:
            case 12000: {
                return 32;
            }
            case 16000: {
                return 48;
            }
            case 22050:
            case 24000: {
                return 64;
            }
            case 32000: {
                return 96;
            }
        }
        return 128;
    }

    private int getDefaultBitrate() {
        // A rate that does not parse, such as "Original", counts as 48000, which gives 128 for
        // MP3. AC3 always defaults to 192.
        int rate = 48000;
        try {
            rate = Integer.parseInt(sampleRate);
        } catch (Exception e) {
        }
        FileFormat fileFormat = BaseCommandGenerator.parseAudioFormat(format);
        switch (fileFormat) {
            case AC3: {
                return 192;
            }
            case MP3: {
                return mapSampleRateToBitrate(rate);
            }
            default: {
                return 128;
            }
        }
    }

    private ArrayList<String> getChannelNames(String format) {

        // "Original" can only offer Mono and Stereo because the inputs' formats differ.
        if (equalsNullSafe(format, "Original")) {
            return new ArrayList<>(Arrays.asList("Mono", "Stereo"));
        }

        // The combined aac label maps to M4A. Any other label is matched to the enum by its
        // upper-case name, and one that does not match gives an empty list.
        FileFormat fileFormat = null;
        if(equalsNullSafe(format, "aac (.m4a)")) {
            fileFormat = FileFormat.M4A;
        } else {
            try {
                fileFormat = FileFormat.valueOf(format.toUpperCase(Locale.US));
            } catch (Exception e) {
            }
        }
        if (fileFormat == null) {
            return new ArrayList<String>()  {};
        }
        // M4A, WAV, OGG, FLAC, OPUS and M4B go up to 7.1, AC3 up to 5.1, and every other format,
        // mp3 and mp4 included, stops at Stereo.
        switch (fileFormat) {
            case M4A:
            case WAV:
            case OGG:
            case FLAC:
            case OPUS:
            case M4B: {
                return new ArrayList<>(Arrays.asList("Mono", "Stereo", "5.1", "7.1"));
            }
            case AC3: {
                return new ArrayList<>(Arrays.asList("Mono", "Stereo", "5.1"));
            }
            default: {
                return new ArrayList<>(Arrays.asList("Mono", "Stereo"));
            }
        }
    }

    @NonNull
    private ArrayList<StreamInfo> buildFormatOptions() {
        // Built once per screen; "Original" leads only when several inputs all have supported
        // extensions. Only m4b can carry a pro flag, through requiresM4bUpgrade.
        if (formats == null) {
            formats = new ArrayList<>();
            boolean selectedOptionFound = false;
            if ((getInputCount() > 1) && allInputsSupported()) {
                StreamInfo streamInfo = new StreamInfo("Original", "", equalsNullSafe("Original", getString(R.string.original)) ? "" : getString(R.string.original) , true, "");
                formats.add(streamInfo);
            }
            for (String formatName : supportedFormats) {
                StreamInfo streamInfo = new StreamInfo(formatName, requiresM4bUpgrade(formatName));
                formats.add(streamInfo);
            }

            // The current format is checked; if it is not listed, the first entry is checked
            // instead.
            for (StreamInfo item : formats) {
                if (!selectedOptionFound && equalsNullSafe(format, item.getName())) {
                    item.setChecked(true);
                    selectedOptionFound = true;
                }
            }

            if (!selectedOptionFound) {
                formats.get(0).setChecked(true);
            }
        }
        return formats;
    }

    /**
     * Rebuilds the sample rate list for the current format, highest rate first. minSampleRate is
     * -1 for every format except ac3, so nothing is filtered out there, and 500000 is above every
     * listed rate. With several inputs and a non-OGG format, "Original" heads the list and counts
     * as selected. With one input, the current rate stays checked when it is listed, otherwise the
     * input's own rate is checked; the input's rate is tagged. If none applies, the first entry is
     * written to sampleRate, for example 96000 for wav.
     */
    private void rebuildSampleRates() {
        int minSampleRate = getMinSampleRateForFormat();
        int maxSampleRate = 500000;
        int[] temp;
        // Formats that support high rates get the list up to 96000, opus gets its five native
        // rates, and the rest stop at 48000.
        if (format != null && (format.equalsIgnoreCase("m4a") || format.equalsIgnoreCase("aac (.m4a)")
                || format.equalsIgnoreCase("aac") || format.equalsIgnoreCase("flac") ||
                format.equalsIgnoreCase("wav"))) {
            temp = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 11025, 12000, 8000};
        } else if (format != null && format.equalsIgnoreCase("opus")) {
            temp = new int[]{48000, 24000, 16000, 12000, 8000};
        } else {
            temp = new int[]{48000, 44100, 32000, 24000, 22050, 16000, 11025, 12000, 8000};
        }
        sampleRates = new ArrayList<>();
        boolean originalOptionPresent = false, selectedOptionFound = false;
        if (getInputCount() > 1 && !equalsNullSafe(format, FileFormat.OGG.toString())) {
            StreamInfo streamInfo = new StreamInfo("Original", "", equalsNullSafe("Original", getString(R.string.original)) ? "" : getString(R.string.original) , true, "");
            sampleRates.add(streamInfo);
            originalOptionPresent = true;
            selectedOptionFound = true;
        }


        int originalIndex = -1;
        for (int i : temp) {
            if (i >= minSampleRate && i <= maxSampleRate) {
                StreamInfo item = new StreamInfo(String.valueOf(i));
                if (!originalOptionPresent && equalsNullSafe(originalSampleRate, String.valueOf(i))) {
                    originalIndex = sampleRates.size();
                    item.setExtraText(getString(R.string.original));
                }
                if (!originalOptionPresent && !selectedOptionFound && equalsNullSafe(sampleRate, String.valueOf(i))) {
                    item.setChecked(true);
                    selectedOptionFound = true;
                }
                sampleRates.add(item);
            }
        }

        if (!selectedOptionFound) {
            int index = originalIndex != -1 ? originalIndex : 0;
            sampleRate = sampleRates.get(index).getName();
            sampleRates.get(index).setChecked(true);
        }

        setSampleRateTextValue(sampleRate);
        // Bitrates depend on the sample rate, through the MP3 default and the OGG table, so CBR
        // lists are rebuilt after every rate change.
        if (supportsCompression() && encodingType == EncodingType.CBR) {
            rebuildBitrates();
        }
    }

    // AC3 output needs a higher minimum sample rate
    private int getMinSampleRateForFormat() {
        if (format != null && format.equals("ac3")) {
            return encodingType != null && encodingType != EncodingType.VBR ? 24000 : 32000;
        }
        return -1;
    }

    private int[] getFormatBitrates() {

        // OGG takes its list from the sample rate. OPUS tops out at 510 and AC3 at 640; everything
        // else uses 32 to 320.
        FileFormat fileFormat = BaseCommandGenerator.parseAudioFormat(format);
        switch (fileFormat) {
            case OGG: {
                return getOggBitrates();
            }
            case OPUS: {
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128,
                        160, 192, 224, 256, 320, 448, 510};
            }
            case AC3: {
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128,
                        160, 192, 224, 256, 320, 448, 640};
            }
            default: {
                return new int[]{32, 48, 56, 64, 80, 96, 112, 128,
                        160, 192, 224, 256, 320};
            }
        }

    }

    /**
     * Compares ignoring case. Two nulls are equal, and a null against text is not.
     */
    private boolean equalsNullSafe(@Nullable String st1, @Nullable String st2) {
        if (st1 == null) {
            return st2 == null;
        }
        return st1.equalsIgnoreCase(st2);
    }

    @NonNull
    private int[] getOggBitrates() {
        // A rate that does not parse counts as 0 and falls through to the full 32 to 320 list. At
        // 44100 or 48000, 5.1 drops the rates below 96.
        int sampleRate = 0;
        try {
            sampleRate = Integer.parseInt(this.sampleRate);
        } catch (Exception e) {
        }
        switch (sampleRate) {
            case 8000: {
                return new int[]{32};
            }
            case 11025:
            case 12000: {
                return new int[]{32, 48};
            }
            case 16000: {
                return new int[]{32, 48, 56, 64, 80, 96};
            }
            case 22050:
            case 24000: {
                return new int[]{32, 48, 56, 64, 80};
            }
            case 32000: {
                return new int[]{48, 56, 64, 80, 96, 112, 128, 160};
            }
            case 44100:
            case 48000: {
                if (equalsNullSafe(channel, "5.1")) {
                    return new int[]{96, 112, 128, 160, 192, 224};
                } else {
                    return new int[]{48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
                }
            }
        }
        return new int[]{32, 48, 56, 64, 80, 96, 112, 128,
                160, 192, 224, 256, 320};
    }

    private void showMetadataEditor() {
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("AUDIO_CONVERT_EDIT_METADATA", new Bundle());
        // The keep-original flag starts true only with several inputs; for a single input the
        // editor opens with the edited tags in use.
        MetadataEditFragment fragment = MetadataEditFragment.newInstance(metadata, keepMetadata && getInputCount() != 1, getInputCount() > 1);
        fragment.setListener(new MetadataEditFragment.MetadataEditListener() {
            @Override
            public void onSave(MediaMetadata metadata, boolean keepOriginal) {
                // Both results are stored; jobs built later carry the metadata only when
                // keepOriginal is false.
                AudioConverterActivity.this.keepMetadata = keepOriginal;
                AudioConverterActivity.this.metadata = metadata;
                fragment.dismiss();
            }

            @Override
            public void onCancel() {
                fragment.dismiss();
            }
        });

        // The dialog is not shown once state is saved, since committing a fragment after
        // onSaveInstanceState throws.
        if (AppUtils.canShowDialog(getActivityContext(), null) && !getSupportFragmentManager().isStateSaved()) {
            fragment.show(getSupportFragmentManager(), "METADATA_FRAGMENT");
        }

    }

    private boolean isAdFree() {
        return User.Companion.getCurrentType() == User.Type.AD_FREE;
    }

    @NonNull
    private View.OnClickListener createQualityListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                final BottomListDialog bottomListDialog = new BottomListDialog();
                Bundle data = createOptionsBundle(getResources().getString(R.string.quality), false, "");
                data.putSerializable("data", buildQualityOptions());
                bottomListDialog.setArguments(data);
                // setting the controller object
                bottomListDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType type) {

                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                        return 0;
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> list) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }

                    @Override
                    public void setStreams(final ArrayList<StreamInfo> l) {
                        // The name read here is a quality level, passed to applyChannelChoice,
                        // which stores it as quality.
                        final Pair<String, Integer> selectedItem = findSelectedItem(l);
                        final String selectedFormat = selectedItem.getFirst();
                        applyChannelChoice(l, selectedFormat);

                    }
                });


                if (AppUtils.canShowDialog(getActivityContext(), null)) {
                    bottomListDialog.show(getSupportFragmentManager(), "QUALITY_FRAGMENT");
                }
            }
        };
    }

    @NonNull
    private View.OnClickListener createBitrateListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                final BottomListDialog bottomListDialog = new BottomListDialog();
                Bundle data = createOptionsBundle(getResources().getString(R.string.bitrate), false, "");
                data.putSerializable("data", buildBitrateOptions());
                bottomListDialog.setArguments(data);
                bottomListDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType type) {

                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                        return 0;
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> list) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }

                    @Override
                    public void setStreams(final ArrayList<StreamInfo> l) {
                        // The checked bitrate replaces the current one through updateBitrates,
                        // together with the returned list.
                        final String selectedBitrate = findSelectedItem(l).getFirst();
                        updateBitrates(l, selectedBitrate);
                    }
                });


                if (AppUtils.canShowDialog(getActivityContext(), null)) {
                    bottomListDialog.show(getSupportFragmentManager(), "BITRATE_FRAGMENT");
                }
            }
        };
    }

    @NonNull
    private android.widget.SeekBar.OnSeekBarChangeListener createVolumeSeekListener() {
        return new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or from code, updates the volume text.
                updateVolume(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
    }

    @NonNull
    private View.OnClickListener createVolumeToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                // The volume label acts as a show and hide toggle for the seek bar.
                if (volumeSeekBar.getVisibility() == View.VISIBLE) {
                    volumeSeekBar.setVisibility(View.GONE);
                } else {
                    volumeSeekBar.setVisibility(View.VISIBLE);
                }
            }
        };

    }

    @NonNull
    private View.OnClickListener createMetadataListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                // Entitled users go straight to the editor; others see the premium prompt, and a
                // reward unlocks the editor for this screen.
                if (isSubscribed() || isOverBatchLimit() || metadataUnlocked) {
                    showMetadataEditor();
                    return;
                }
                showPremiumDialog(getString(R.string.pre_purchase_dialog_pro_metadata), "edit_metadata",
                        RemoteConfigManager.getInstance().getCanRewardedFeature(getActivityContext()),
                        new Runnable() {
                            @Override
                            public void run() {
                                metadataUnlocked = true;
                                editMetadataPro.setVisibility(View.GONE);
                                showMetadataEditor();

                            }
                        }, null);

            }
        };
    }

    @NonNull
    private Bundle createOptionsBundle(String title, boolean allowNone, String noneLabel) {
        // Builds the argument keys BottomListDialog reads; allowNone and noneLabel fill the delete
        // button fields.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("ismultiple", true);
        bundle.putBoolean("divider", true);
        bundle.putBoolean("endline", false);
        bundle.putBoolean("radiobutton", true);
        bundle.putBoolean("deletebutton", allowNone);
        bundle.putString("deletetext", noneLabel);
        return bundle;
    }

    @NonNull
    private View.OnClickListener createSampleRateListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                final BottomListDialog bottomListDialog = new BottomListDialog();
                Bundle data = createOptionsBundle(getResources().getString(R.string.sample_rate), false, "");
                data.putSerializable("data", buildSampleRateOptions());

                bottomListDialog.setArguments(data);
                // setting the controller object
                bottomListDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType type) {

                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                        return 0;
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> list) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }

                    @Override
                    public void setStreams(final ArrayList<StreamInfo> l) {

                        Pair<String, Integer> selectedItem = findSelectedItem(l);
                        final String selectedSampleRate = selectedItem.getFirst();
                        final int index = selectedItem.getSecond();
                        // Sample rate items carry no pro flag, so the gate checks values:
                        // "Original" and the input's own rate are free, any other rate needs an
                        // entitlement or unlock.
                        if (!isSubscribed() && !isOverBatchLimit() && !sampleRateUnlocked
                                && !equalsNullSafe(selectedSampleRate, "Original")
                                && !equalsNullSafe(selectedSampleRate, originalSampleRate)) {
                            // Keeps the previous rate checked while the prompt is open; the reward
                            // runnable reapplies the user's pick.
                            applyItemSelection(l, sampleRate, null);
                            showPremiumDialog(getString(R.string.premium_sample_rate_selection), "audio_sample_rate",
                                    RemoteConfigManager.getInstance().getCanRewardedFeature(getActivityContext()),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            sampleRateUnlocked = true;
                                            sampleRatePro.setVisibility(View.GONE);
                                            applyItemSelection(l, l.get(index).getName(), null);
                                            applySampleRateSelection(l, selectedSampleRate);
                                        }
                                    }, null);
                            return;
                        }
                        applySampleRateSelection(l, selectedSampleRate);

                    }
                });


                if (AppUtils.canShowDialog(getActivityContext(), null)) {
                    bottomListDialog.show(getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
                }
            }
        };
    }

    /**
     * Despite its name this stores the chosen quality level and its list, for the quality dialog.
     */
    private void applyChannelChoice(ArrayList<StreamInfo> l, String selectedFormat) {
        qualities = l;
        quality = selectedFormat;
        setQualityTextValue(quality);
    }

    private void applySampleRateSelection(ArrayList<StreamInfo> newList, String selectedSampleRate) {
        sampleRates = newList;
        sampleRate = selectedSampleRate;
        setSampleRateTextValue(sampleRate);
        // The bitrates are rebuilt even under VBR, which resets bitrate to the default for the new
        // rate.
        rebuildBitrates();
    }

    private void applyFormatSelection(ArrayList<StreamInfo> newList, String selectedFormat) {
        // format must be set before supportsCompression and the rebuilds run, since all of them
        // read it.
        formats = newList;
        format = selectedFormat;
        setFormatText(format);
        if (encodingType != EncodingType.SIMPLE && !supportsCompression()) {
            AppUtils.showErrorDialog(getActivityContext(), getActivityContext().getString(R.string.attention),
                    getActivityContext().getString(R.string.compression_unavailable_acon), false, null);
            setCompressionVisibility(false);
        } else if (encodingType != EncodingType.SIMPLE) {
            setCompressionVisibility(true);
            updateEncodingUi();
        }
        // Sample rates are rebuilt before channels; resetChannelsAndRefresh then sets the channel
        // label, which rebuilds the sample rates once more.
        rebuildSampleRates();
        resetChannelsAndRefresh();
    }

    private void resetChannelsAndRefresh() {
        channels = null;
        // Clearing the cache rebuilds the channel list for the new format. The previous channel
        // stays if it is still offered; otherwise "Original" or the first entry is taken.
        channel = findSelectedItem(buildChannelOptions()).getFirst();
        setChannelLabel(channel);
    }

    private void showPremiumDialog(String s, String logTag, boolean canCancel, Runnable onSuccess, Runnable onFailure) {
        // Declining posts onFailure on a new Handler when one is given. Watching the ad hands
        // onSuccess to rewardedAdManager as its pending action.
        showPurchasePrompt(canCancel, false, true, s, "", logTag, new RewardCallback() {
            @Override
            public void onCancel() {
                if (onFailure != null) {
                    new Handler().post(onFailure);
                }
            }

            @Override
            public void onWatchAd() {

                rewardedAdManager.setPendingAction(onSuccess);
                rewardedAdManager.loadRewardedAd(getActivityContext());
            }
        });
    }

    private ArrayList<StreamInfo> buildSampleRateOptions() {
        // Rebuilds the list when it is missing or empty, as the bitrate builder does.
        if (sampleRates == null || sampleRates.isEmpty()) {
            rebuildSampleRates();
        }
        return sampleRates;
    }

    /**
     * Returns the first checked item's name and index, or null and 0 when nothing is checked, so
     * callers that index by the result read the first item.
     */
    private Pair<String, Integer> findSelectedItem(ArrayList<StreamInfo> newList) {
        if (newList != null) {
            for (int i = 0; i < newList.size(); i++) {
                if (newList.get(i).isChecked()) {
                    return new Pair<>(newList.get(i).getName(), i);
                }
            }
        }
        return new Pair<>(null, 0);
    }

    public void startSingleProcess(String outputFormat) {

        startConversion(outputFormat);

    }

    @Override
    protected void startProcessing(String outputName, boolean useOriginalName) {
        showLoading(getString(R.string.please_wait), getString(R.string.preparing_file));
        // The single-file path runs only with no queued jobs and at most one input. It takes the
        // first input's title without its extension, so "My Song.flac" gives "My Song", or the
        // name the user typed, sanitized either way.
        if (BatchProcessor.getInstance().getProcessCount() <= 0 && inputFiles.size() <= 1) {
            String title = inputFiles.get(0).getTitle();
            int index = title.lastIndexOf('.');
            String originalName = AppUtils.sanitizeFileName(index != -1 ? title.substring(0, index) : title);
            String newName = AppUtils.sanitizeFileName(outputName);
            if (useOriginalName) {
                startSingleProcess(originalName);
            } else {
                startSingleProcess(newName);
            }
        } else {
            // Several inputs, or jobs already queued, go through the batch queue: onPreProcess
            // adds one job per file, and the batch list opens after the optional interstitial.
            singleFileMode = false;
            onPreProcess(outputName, useOriginalName);
            boolean adShown = AppPreferences.isProcessPendingToStart(getActivityContext());
            // The interstitial is shown before starting only when all of these hold: the user is
            // free, no ad is already pending, remote config allows it, and either skipping after a
            // reward is disabled or no reward was earned. The stored pending flag stops the next
            // start from showing another ad. pendingAdAction holds the launch until then.
            if (User.Companion.getCurrentType() == User.Type.FREE && !adShown &&
                    (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext())
                            || !AppConfig.isLoaded) &&
                    RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Queued");
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                processingStarted = false;
                pendingAdAction = new Runnable() {
                    @Override
                    public void run() {
                        processingStarted = true;
                        openBatchList(true);
                    }
                };
                setBusy(false);
                showAdIfFree();
            } else {
                processingStarted = true;
                pendingAdAction = null;
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Started");
                if (adShown) {
                    bundle.putString("AD_STATUS", "Shown Earlier");
                }
                // A rewarded ad overrides the "Shown Earlier" status because it is written second;
                // the flag is then cleared so it counts for one start only.
                if (AppConfig.isLoaded) {
                    bundle.putString("AD_STATUS", "Watched Rewarded");
                }
                if (adShown || AppConfig.isLoaded) {
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                }
                AppConfig.isLoaded = false;
                openBatchList(true);
            }
        }
    }

    @Override
    protected void onPreProcess(String outputFormat, boolean isFormatUsed) {
        String outputFileTitle;
        String name = outputFormat;
        String fileTitle;
        String fileFormatName;

        // One job per input. The title is split at the last dot, so "a.b.wav" gives the title
        // "a.b" and the extension "wav"; a title without a dot keeps the whole title and defaults
        // the extension to mp3.
        for (MediaModel mediaFile : inputFiles) {
            int index = mediaFile.getTitle().lastIndexOf('.');
            fileFormatName = FileFormat.MP3.name().toLowerCase(Locale.US);
            if (index != -1) {
                fileTitle = mediaFile.getTitle().substring(0, index);
                fileFormatName = mediaFile.getTitle().substring(index + 1);
            } else {
                fileTitle = mediaFile.getTitle();
            }


            // With "Original" the input's own extension is kept; the combined aac label writes m4a
            // and any other format writes its lowercased label.
            if (!equalsNullSafe(format, "Original") && equalsNullSafe(format, "aac (.m4a)")) {
                fileFormatName = FileFormat.M4A.name().toLowerCase(Locale.US);
            } else if (!equalsNullSafe(format, "Original")) {
                fileFormatName = format.toLowerCase(Locale.US);
            }
            fileTitle = AppUtils.sanitizeFileName(fileTitle);
            name = AppUtils.sanitizeFileName(name);
            // isFormatUsed picks each file's own title; otherwise every output gets the same typed
            // name.
            outputFileTitle = isFormatUsed ? fileTitle : name;
            String op = getString(R.string.batch_output_file_name, AppConfig.audioConverterDir
                    , outputFileTitle, fileFormatName);
            // Without tree access the path is prefixed with a storage directory: the movies
            // directory when the extension contains "mp4", the music directory otherwise, so m4b
            // goes to music.
            if (!FileUtils.hasTreeAccess(getActivityContext())) {
                op = (!fileFormatName.toLowerCase(Locale.US).contains(FileFormat.MP4.name().toLowerCase(Locale.US))) ? AppConfig.musicDirPath + op : AppConfig.moviesDirPath + op;
            }
            ProcessingInfo info = buildProcessingInfo(Uri.parse(mediaFile.getUri()),
                    (mediaFile.getPath() == null ? mediaFile.getTitle() : mediaFile.getPath() + mediaFile.getTitle()),
                    op, outputFileTitle, ((AudioModel) mediaFile).getDuration());
            info.setInputFileSize(mediaFile.getSize());
            // A job that fails to build is printed and skipped; the rest of the inputs are still
            // queued.
            try {
                queueBatch(new BatchProcess.BatchProcessBuilder()
                        .addMediaFile(mediaFile)
                        .setProcessingInfo(info)
                        .setProcessorType(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER)
                        .build(AudioConverterActivity.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When onPreProcess is reached with singleFileMode still true, it opens the batch list
        // itself without starting.
        if (singleFileMode) {
            openBatchList(false);
        }

    }

    /**
     * Copies the current shared settings into a job, so all queued files share them. A null sample
     * rate parameter keeps each file's rate, and the metadata is null when the originals are kept.
     */
    private ProcessingInfo buildProcessingInfo(Uri data, String path, String output, String title, long audioDuration) {
        ProcessingInfo processingInfo = new ProcessingInfo( data, path, output, title,
                bitrate, quality, encodingType, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER,
                audioDuration, getSampleRateParam(), channelToLayoutIndex(channel), processor == null ? null : processor.getOutputLog());
        processingInfo.setVolumePercentage(volume);
        processingInfo.setMetadata (keepMetadata ? null : metadata);
        return processingInfo;
    }

    // maps a channel label to its channel count, 0 when unknown
    private int channelToLayoutIndex(String name) {
        try {
            // Lower-cased in the default locale; "Original" and any unknown label fall through to
            // 0, and a null label lands in the catch.
            switch (name.toLowerCase()) {
                case "mono": {
                    return 1;
                }
                case "stereo": {
                    return 2;
                }
                case "5.1": {
                    return 6;
                }
                case "7.1": {
                    return 8;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    private void startConversion(String outputFormat) {
        showLoading(getString(R.string.please_wait), getString(R.string.preparing_file));
        try {
            // Falls back to the first input's URI when none was set at load; any parse failure is
            // ignored and then handled by the null check below.
            if (mediaUri == null && inputFiles != null && inputFiles.size() >= 1) {
                mediaUri = Uri.parse(inputFiles.get(0).getUri());
            }
        }catch (Exception e) {

        }
        if (mediaUri != null) {
            // The combined aac label becomes the m4a extension, so "aac (.m4a)" writes ".m4a".
            String fileFormatName = format.toLowerCase(Locale.US);
            fileFormatName = equalsNullSafe(fileFormatName, "aac (.m4a)") ? FileFormat.M4A.name().toLowerCase(Locale.US) : fileFormatName;
            outputPath = FileUtils.buildOutputPath(
                    ProcessorsFactory.ProcessorType.AUDIO_CONVERTER,
                    outputFormat,
                    "." + fileFormatName);
            if (!FileUtils.hasTreeAccess(getActivityContext())) {
                outputPath = (!fileFormatName.toLowerCase(Locale.US).contains(FileFormat.MP4.name().toLowerCase(Locale.US))) ? AppConfig.musicDirPath + outputPath : AppConfig.moviesDirPath + outputPath;
            }

            try {
                // The factory can be missing here, so it is created before the multithreaded
                // processor is requested.
                if(processorsFactory == null) {
                    processorsFactory = new ProcessorsFactory(this, ffmpegResponseHandler);
                }
                multiThreadedProcessor = processorsFactory.createProcessor(
                        ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);


                // A null bitrate becomes the probed bitrate, or "128" without a probe. The
                // duration comes from the intent extra "duration", 0 when absent.
                ProcessingInfo info = new ProcessingInfo(mediaUri,
                        (inputFiles.get(0).getPath() == null ? inputFiles.get(0).getTitle() : inputFiles.get(0).getPath() + inputFiles.get(0).getTitle()),
                        outputPath, outputFormat, bitrate == null ? (processor == null ? "128" : String.valueOf(processor.getAudioBitrate())) : bitrate, quality,
                        encodingType, ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, getIntent().getLongExtra("duration", 0), getSampleRateParam(),
                        channelToLayoutIndex(channel), processor == null ? null : processor.getOutputLog());
                info.setInputFileSize(inputFiles.get(0).getSize());
                info.setVolumePercentage(volume);
                info.setMetadata (keepMetadata ? null : metadata);

                // Same interstitial rule as the batch path. When the ad is shown, the conversion
                // starts only from pendingAdAction after the ad, and this method returns.
                boolean adShown = AppPreferences.isProcessPendingToStart(this.getActivityContext());
                if (User.Companion.getCurrentType() == User.Type.FREE && !adShown &&
                        (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(this.getActivityContext())
                                || !AppConfig.isLoaded) &&
                        RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(this.getActivityContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(this.getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    AppPreferences.setProcessPendingToStart(this.getActivityContext(), true);
                    processingStarted = false;
                    pendingAdAction = new Runnable() {
                        @Override
                        public void run() {
                            processingStarted = true;
                            startSingleProcessing(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, inputFiles.get(0), info);
                        }
                    };
                    setBusy(false);
                    showAdIfFree();
                    return;
                }

                processingStarted = true;
                pendingAdAction = null;
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Started");
                if (adShown) {
                    bundle.putString("AD_STATUS", "Shown Earlier");
                }

                if (AppConfig.isLoaded) {
                    bundle.putString("AD_STATUS", "Watched Rewarded");
                }
                if (adShown || AppConfig.isLoaded) {
                    FirebaseAnalytics.getInstance(this.getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                }

                AppConfig.isLoaded = false;


                startSingleProcessing(ProcessorsFactory.ProcessorType.AUDIO_CONVERTER, inputFiles.get(0), info);
            } catch (final Exception e) {
                e.printStackTrace();
                if (!isFinishing()) {
                    hideLoading();
                    showError(getString(R.string.try_again_msg_on_fail));
                }
            } catch (final NoClassDefFoundError e) {
                e.printStackTrace();
                if (!isFinishing()) {
                    hideLoading();
                    showError(getString(R.string.try_again_msg_on_fail));
                }
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                if (!isFinishing()) {
                    hideLoading();
                    showError(getString(R.string.try_again_msg_on_fail));
                }
            }
        } else {
            // With no URI at all there is nothing to convert, so the loader closes with a prompt
            // to select a file.
            hideLoading();
            showFailure(getString(R.string.please_select_file));

        }
    }

    private int getInputCount() {
        return inputFiles != null ? inputFiles.size() : 0;
    }

    private void resetFormat() {
        // Several supported inputs default to "Original". Several inputs with any unsupported one,
        // or an unsupported single input, default to mp3. A supported single input keeps its own
        // extension, with aac or m4a shown as "aac (.m4a)"; for example "song.m4a" shows "aac
        // (.m4a)".
        if (getInputCount() > 1 && allInputsSupported()) {
            format = "Original";
        } else if (getInputCount() > 1 || !allInputsSupported()) {
            format = FileFormat.MP3.name().toLowerCase(Locale.US);
        } else {
            format = getExtension(fileName).substring(1);
            if (equalsNullSafe(format, "aac") || equalsNullSafe(format, "m4a") ) {
                format = "aac (.m4a)";
            }
        }
        setFormatText(format);
    }

    private void resetVolume() {
        volume = "100";
        setVolumeText(volume);
    }

    /**
     * The second argument is the chosen bitrate, stored along with its list.
     */
    private void updateBitrates(ArrayList<StreamInfo> l, String selectedChannel) {
        bitrates = l;
        bitrate = selectedChannel;
        setBitrateText(bitrate);
    }

    // null keeps the input's sample rate
    private String getSampleRateParam() {
        // Example: input rate 44100 with 48000 picked gives "48000"; picking "Original" or 44100
        // gives null.
        if (!equalsNullSafe(sampleRate, "Original") && !equalsNullSafe(sampleRate, originalSampleRate)) {
            return sampleRate;
        }
        return null;
    }

}
