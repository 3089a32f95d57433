/*
 * Extracts audio from one or more selected videos. The screen first loads the stored file
 * selection and, for a single file, probes it for audio streams, metadata and sample rate. The
 * user then picks format, track, sample rate, volume, a CBR bitrate or VBR quality, and metadata;
 * these go into a ProcessingInfo that starts single processing or is queued as one batch job per
 * file. Settings cascade: a new format rebuilds the sample rates, and a new sample rate rebuilds
 * the bitrates, because the allowed values and defaults depend on the choice above them. Views
 * exist only after the selection loads, so lifecycle hooks check initialized first. Sample rate
 * and metadata editing can be gated behind a purchase prompt, and its rewarded path unlocks them
 * through instance fields.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.util.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.MediaMetadata;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import app.converter.command.BaseCommandGenerator;
import app.converter.command.MediaProcessCommand;
import ads.interstitial.RemoteConfigManager;
import app.about.BottomListDialog;
import files.MediaModel;
import files.VideoModel;
import metadata.MetadataEditFragment;
import report.BugReporter;
import report.FileExtractionReporter;
import selection.RewardCallback;
import selection.StreamOperations;
import app.notification.SelectionStorage;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import app.util.FileUtils;
import app.util.ScreenNavigationStats;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives start, progress, completion and status events from the processor through
 * ProcessorCallback. onCheckedChanged and onClick are the handlers that bindViews registers on the
 * encoding radio group and on the convert button.
 */
public class VideoToAudioActivity extends BaseConversionActivity implements MediaProcessor.ProcessorCallback {
    /**
     * Stream chosen in the audio-track dialog, or null when the probe found no tracks. Every
     * ProcessingInfo gets this same value, batch jobs included.
     */
    private StreamInfo selectedAudioTrack;
    /**
     * Metadata shown in the editor. It is filled from the probe, or empty when there is no probe,
     * and it reaches the output only when useOriginalMetadata is false.
     */
    MediaMetadata metadata;
    /**
     * Option lists behind the bottom dialogs. Each list is replaced by the list its dialog
     * returns, so the checked flags inside it keep the current pick for the next time the dialog
     * opens.
     */
    ArrayList<StreamInfo> formats;
    ArrayList<StreamInfo> sampleRates;
    ArrayList<StreamInfo> bitrates;
    ArrayList<StreamInfo> qualities;
    private ArrayList<StreamInfo> audioTracks;
    /**
     * Volume as a percentage string taken from the seek bar progress; it starts at "100".
     */
    private String volume;
    /**
     * bitrate and quality hold the picked option names as strings. resetEncodingState sets both to
     * null when compression is switched off.
     */
    private String bitrate;
    private String sampleRate;
    /**
     * Sample rate reported by the probe, or "Original" when there is no probe. Picking this value
     * is treated as no change by getOutputSampleRate and by the premium gate.
     */
    private String originalSampleRate;
    private String quality;
    /**
     * True keeps the source metadata, and in that case the ProcessingInfo gets null metadata.
     */
    boolean useOriginalMetadata = true;
    // UI Elements
    private SwitchCompat compressSwitch;
    private ImageButton convertButton;
    private TextView formatSelector;
    private TextView audioTrackSelector;
    private TextView sampleRateSelector;
    private TextView volumeSelector;
    private TextView bitrateSelector;
    private TextView qualitySelector;
    private TextView metadataSelector;
    private TextView sampleRatePro;
    private TextView metadataPro;
    private RadioGroup encodingTypeGroup;
    private RadioButton cbrButton;
    private RadioButton vbrButton;
    private SeekBar volumeSeekBar;
    private Group audioTrackGroup;
    private Group compressGroup;
    private Group bitrateGroup;
    private Group qualityGroup;
    private LinearLayout cutterLayout;

    // state flags
    private boolean hasAudio;
    /**
     * Reward runnables set these unlock flags. They live only in this instance, so the premium
     * checks apply again on a fresh screen.
     */
    private boolean formatUnlocked = false;
    private boolean sampleRateUnlocked = false;
    private boolean metadataUnlocked = false;
    /**
     * startProcessing() sets this to true and the batch path sets it to false. onPreProcess
     * refreshes the batch guide only while it is true.
     */
    private boolean singleFileMode = true;

    /**
     * Registers onUserTypeChanged with User.INSTANCE and passes this activity as the owner, so pro
     * badges can hide when the user type changes.
     */
    private void observeUserType() {
        User.INSTANCE.observe(this, this::onUserTypeChanged);
    }

    // Bottom list dialogs
    private View.OnClickListener createFormatClickListener() {
        // Builds the format dialog from getFormats. The dialog hands its edited list back through
        // setStreams, and the checked entry in that list is the user's pick.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap returns early while a dialog open is already pending. Every
                // selector listener in this class uses the same isDialogPending and
                // markDialogPending pair.
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                BottomListDialog formatDialog = new BottomListDialog();
                Bundle bundle = createDialogBundle(VideoToAudioActivity.this
                        .getResources()
                        .getString(R.string.format_txt));
                bundle.putSerializable("data", getFormats());
                formatDialog.setArguments(bundle);
                formatDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType StreamOperationType) {
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType StreamOperationType) {
                        return 0;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streamsInfo) {
                        // findSelectedItem returns the checked name and its index, or (null, 0)
                        // when no entry is checked.
                        Pair<String, Integer> selected = VideoToAudioActivity.this.findSelectedItem(streamsInfo);
                        final String selectedValue = selected.getFirst();
                        final int selectedIndex = selected.getSecond();
                        String originalFormat = getSaveName(fileBaseName);
                        // For a premium format that differs from getSaveName's value, the list is
                        // first reset to the current defaultFormat, so dismissing the prompt
                        // leaves the old format in place. The reward runnable clears the pro flag
                        // on every entry, re-checks the index captured before the reset, and then
                        // applies that format.
                        if (isPremiumFormat(selectedValue) && !selectedValue.equals(originalFormat)) {
                            VideoToAudioActivity.this.markSelectedItems(streamsInfo, defaultFormat
                                    , null);
                            showPremiumDialog(getString(R.string.pre_purchase_dialog_pro_format), "output_format", RemoteConfigManager.getInstance().getCanRewardedFeature(getActivityContext()), new Runnable() {
                                @Override
                                public void run() {
                                    formatUnlocked = true;
                                    for (StreamInfo info : streamsInfo) {
                                        info.setPro(false);
                                    }
                                    markSelectedItems(streamsInfo, streamsInfo.get(selectedIndex).getName()
                                            , null);
                                    applyFormat(streamsInfo, selectedValue);
                                }
                            }, null);
                        } else {
                            applyFormat(streamsInfo, selectedValue);
                        }
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }
                });
                // The dialog is shown only when AppUtils.canShowDialog allows it for this context.
                if (AppUtils.canShowDialog(getActivityContext(), null))
                    formatDialog.show(getSupportFragmentManager(), "FORMAT_FRAGMENT");
            }
        };
    }

    private View.OnClickListener createAudioTrackClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                BottomListDialog trackDialog = new BottomListDialog();
                Bundle bundle = createDialogBundle(getResources().getString(R.string.audio_streams_txt));
                bundle.putBoolean("showTitleAndLanguage", true);
                // Passes the live audioTracks list, so the check that loadAudioTracks placed on
                // the first track appears as the current pick.
                bundle.putSerializable("data", audioTracks);
                trackDialog.setArguments(bundle);
                trackDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType StreamOperationType) {
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType StreamOperationType) {
                        return 0;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streamsInfo) {
                        // Only selectedAudioTrack and the label change here. The returned list is
                        // not stored back into audioTracks.
                        updateAudioTrackLabel(streamsInfo);
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(getActivityContext(), null))
                    trackDialog.show(getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
            }
        };
    }

    private View.OnClickListener createQualityClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                BottomListDialog qualityDialog = new BottomListDialog();
                Bundle bundle = createDialogBundle(getResources().getString(R.string.quality));
                bundle.putSerializable("data", getQualities());
                qualityDialog.setArguments(bundle);

                qualityDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType StreamOperationType) {
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType StreamOperationType) {
                        return 0;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streamsInfo) {
                        Pair<String, Integer> selected = VideoToAudioActivity.this.findSelectedItem(streamsInfo);
                        final String selectedValue = selected.getFirst();
                        // Quality has no premium gate; the pick is stored and its label updated
                        // straight away.
                        applyQuality(streamsInfo, selectedValue);
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(getActivityContext(), null))
                    qualityDialog.show(getSupportFragmentManager(), "QUALITY_FRAGMENT");

            }
        };
    }

    private View.OnClickListener createBitrateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();

                BottomListDialog brDialog = new BottomListDialog();
                Bundle bundle = createDialogBundle(getResources().getString(R.string.bitrate));
                bundle.putSerializable("data", getBitrates());
                brDialog.setArguments(bundle);

                brDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType StreamOperationType) {
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType StreamOperationType) {
                        return 0;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streamsInfo) {
                        Pair<String, Integer> selected = VideoToAudioActivity.this.findSelectedItem(streamsInfo);
                        final String selectedValue = selected.getFirst();
                        // Bitrate picks are stored as they are. Unlike a sample-rate change, this
                        // triggers no reload.
                        applyBitrateSelection(streamsInfo, selectedValue);
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(getActivityContext(), null))
                    brDialog.show(getSupportFragmentManager(), "BITRATE_FRAGMENT");
            }
        };
    }

    private View.OnClickListener createSampleRateClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();

                BottomListDialog brDialog = new BottomListDialog();
                Bundle bundle = createDialogBundle(getResources()
                        .getString(R.string.sample_rate));
                bundle.putSerializable("data", getSampleRates());
                brDialog.setArguments(bundle);
                brDialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType StreamOperationType) {
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType StreamOperationType) {
                        return 0;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streamsInfo) {
                        Pair<String, Integer> selected = VideoToAudioActivity.this.findSelectedItem(streamsInfo);
                        final String selectedValue = selected.getFirst();
                        final int selectedIndex = selected.getSecond();
                        // The gate applies only to users who are not subscribed, are not allowed
                        // by canAddMoreFiles, and have not unlocked this by reward; picking
                        // "Original" or the source rate is always free. Example: the source is
                        // 44100 and a locked user picks 22050. The list is re-checked at the
                        // current sampleRate and the prompt opens.
                        if (!isSubscribed() && !canAddMoreFiles() && !sampleRateUnlocked && !isSameString(selectedValue, getString(R.string.original)) && !isSameString(selectedValue, originalSampleRate)) {
                            markSelectedItems(streamsInfo, sampleRate, null);
                            showPremiumDialog(getString(R.string.premium_sample_rate_selection), "audio_sample_rate", RemoteConfigManager.getInstance().getCanRewardedFeature(getActivityContext()), new Runnable() {
                                @Override
                                public void run() {
                                    // Reward path: set the unlock flag, hide the pro badge,
                                    // restore the pick by its captured index, then apply it.
                                    sampleRateUnlocked = true;
                                    sampleRatePro.setVisibility(View.GONE);
                                    markSelectedItems(streamsInfo, streamsInfo.get(selectedIndex).getName(), null);
                                    applySampleRate(streamsInfo, selectedValue);
                                }
                            }, null);
                        } else {
                            applySampleRate(streamsInfo, selectedValue);
                        }
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(getActivityContext(), null))
                    brDialog.show(getSupportFragmentManager(), "SAMPLE_RATE_FRAGMENT");
            }
        };
    }

    private boolean isPremiumFormat(String format) {
        return false;
    }

    /**
     * Stores the new list and format. Compression compatibility is checked only when an encoding
     * mode is active: flac or wav shows an error and hides the compression controls, while any
     * other format shows them again. Sample rates are rebuilt last because their options depend on
     * the format, and that rebuild may rebuild the bitrates too.
     */
    private void applyFormat(ArrayList<StreamInfo> formats, String format) {
        this.formats = formats;
        this.defaultFormat = format;
        setFormatText(defaultFormat);
        if (this.encodingType != EncodingType.SIMPLE && !supportsCompression()) {
            AppUtils.showErrorDialog(getActivityContext(), getActivityContext().getString(R.string.attention), getActivityContext().getString(R.string.compression_unavailable_acon), false, null);
            setCompressionEnabled(false);
        } else if (this.encodingType != EncodingType.SIMPLE) {
            setCompressionEnabled(true);
        }
        loadSampleRates();
    }

    private void applyBitrateSelection(ArrayList<StreamInfo> data, String selected) {
        this.bitrates = data;
        this.bitrate = selected;
        setBitrateText(selected);
    }

    private void applyQuality(ArrayList<StreamInfo> data, String selected) {
        this.qualities = data;
        this.quality = selected;
        setQualityText(selected);
    }

    /**
     * A sample-rate change always rebuilds bitrates, even in SIMPLE mode, because the OGG options
     * and the MP3 default bitrate depend on the rate.
     */
    private void applySampleRate(ArrayList<StreamInfo> data, String selected) {
        this.sampleRates = data;
        this.sampleRate = selected;
        setSampleRateText(selected);
        loadBitrates();
    }

    /**
     * Runs when compression is switched off. With bitrate and quality null and the type SIMPLE,
     * later ProcessingInfo objects carry no bitrate or quality.
     */
    private void resetEncodingState() {
        bitrate = null;
        quality = null;
        encodingType = EncodingType.SIMPLE;
    }

    private View.OnClickListener createMetadataClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                // The editor opens at once for subscribed users, for users allowed by
                // canAddMoreFiles, and after an earlier reward unlock. Everyone else gets the
                // prompt first, and its reward runnable unlocks the editor, hides the badge and
                // opens it.
                if (isSubscribed() || canAddMoreFiles() || metadataUnlocked) {
                    openMetadataDialog();
                } else {
                    showPremiumDialog(getString(R.string.pre_purchase_dialog_pro_metadata), "edit_metadata", RemoteConfigManager.getInstance().getCanRewardedFeature(getActivityContext()), new Runnable() {
                        @Override
                        public void run() {
                            metadataUnlocked = true;
                            metadataPro.setVisibility(View.GONE);
                            openMetadataDialog();
                        }
                    }, null);
                }
            }
        };
    }

    // Compression
    private CompoundButton.OnCheckedChangeListener createCompressionListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // Calling setChecked(true) on a RadioButton that is already checked fires no
                    // group change. So when CBR is already checked, selectCbrMode is called
                    // directly; otherwise checking the button reaches onCheckedChanged, which
                    // calls selectCbrMode.
                    if (cbrButton.isChecked()) {
                        selectCbrMode();
                    } else {
                        cbrButton.setChecked(true);
                    }
                    // flac and wav cannot be compressed, so an error is shown and the bitrate and
                    // quality controls are hidden.
                    if (!supportsCompression()) {
                        AppUtils.showErrorDialog(getActivityContext(), getActivityContext().getString(R.string.attention), getActivityContext().getString(R.string.compression_unavailable_acon), false, null);
                        setCompressionEnabled(false);
                    } else {
                        setCompressionEnabled(true);
                    }
                } else {
                    // Turning the switch off hides the controls and clears the encoding state, so
                    // the output uses SIMPLE encoding.
                    setCompressionEnabled(false);
                    resetEncodingState();
                }
            }
        };
    }

    /**
     * Counts the selected files, not streams, and returns 0 before the selection has loaded.
     * Metadata and sample-rate setup use this count to tell one file from several.
     */
    private int getAudioTrackCount() {
        if (selectedFiles != null) return selectedFiles.size();
        return 0;
    }

    @Override
    public void onProgress2(float v, String s, String s1) {
        // Processor callbacks only forward to the base class's progress and start handling.
        super.onProgressUpdate(v, s, s1);
    }

    @Override
    public void onStarted() {
        super.onProcessStarted();
    }

    @Override
    public void onCompleted() {
        // Success calls the base finishProcessing(true) first and onProcessingSuccess after it.
        super.finishProcessing(true);
        onProcessingSuccess();
    }

    @Override
    public void onPrepareOutput() {
        super.finishProcessing(false);
    }

    @Override
    public void onReadyToMerge() {
        // The merge step marks the screen busy.
        setBusy(true);
    }

    private void openMetadataDialog() {
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("VIDEO_TO_AUDIO_EDIT_METADATA", new Bundle());
        // The second argument is true only when original metadata is kept and the file count is
        // not exactly 1. The third argument tells the editor that several files are selected.
        MetadataEditFragment dialog = MetadataEditFragment.newInstance(metadata, useOriginalMetadata && getAudioTrackCount() != 1, getAudioTrackCount() > 1);
        dialog.setListener(new MetadataEditFragment.MetadataEditListener() {
            @Override
            public void onSave(MediaMetadata updated, boolean useOriginal) {
                useOriginalMetadata = useOriginal;
                metadata = updated;
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        // The isStateSaved check keeps the fragment from being shown after state was saved, which
        // FragmentManager rejects.
        if (AppUtils.canShowDialog(getActivityContext(), null) && !getSupportFragmentManager().isStateSaved())
            dialog.show(getSupportFragmentManager(), "METADATA_FRAGMENT");
    }

    // Validation helpers
    private boolean supportsCompression() {
        // A null format counts as compressible. flac and wav, in any case, never do.
        if (defaultFormat == null) return true;
        if (defaultFormat.equalsIgnoreCase("flac") || defaultFormat.equalsIgnoreCase("wav"))
            return false;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are not bound here. loadFileInfo binds them once the selection is loaded, and the
        // Crashlytics keys are set before that so crashes during loading carry them.
        super.onCreate(savedInstanceState);

        ScreenNavigationStats.logScreenNavigation(this, "VideoToAudioActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoToAudioActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());

        setContentView(R.layout.activity_video_to_audio);
        adContainer = createAdHolder();
        initPurchasePrompt();
        observeUserType();
        // Both reporters begin each creation of this screen with cleared state.
        BugReporter.getInstance().resetState();
        FileExtractionReporter.getInstance().resetState();
        // Shows a loading screen and loads the selection. Every other piece of setup happens in
        // its callback.
        loadFileInfo();
    }

    /**
     * Must run after setContentView and before initDefaults, because initDefaults writes into
     * these views. Setting initialized at the end lets onResume and onUserTypeChanged touch the
     * badges.
     */
    private void bindViews() {
        cutterLayout = findViewById(R.id.cutterUi);
        recyclerView = findViewById(R.id.recyclerView);
        formatSelector = findViewById(R.id.tv_format_selector);
        audioTrackSelector = findViewById(R.id.tv_audio_track_selector);
        sampleRateSelector = findViewById(R.id.tv_sample_rate_selector);
        volumeSelector = findViewById(R.id.tv_volume_selector);
        volumeSeekBar = findViewById(R.id.volume_seekbar);
        bitrateSelector = findViewById(R.id.tv_bitrate_selector);
        qualitySelector = findViewById(R.id.tv_quality_selector);
        metadataSelector = findViewById(R.id.tv_metadata_selector);
        sampleRatePro = findViewById(R.id.sample_rate_pro);
        metadataPro = findViewById(R.id.edit_metadata_pro);
        // Pro badges start visible only for users who are neither subscribed nor allowed by
        // canAddMoreFiles.
        sampleRatePro.setVisibility(!isSubscribed() && !canAddMoreFiles() ? View.VISIBLE : View.GONE);
        metadataPro.setVisibility(!isSubscribed() && !canAddMoreFiles() ? View.VISIBLE : View.GONE);
        encodingTypeGroup = findViewById(R.id.rg_encoding_type);
        convertButton = findViewById(R.id.convert_btn);
        cbrButton = findViewById(R.id.rb_cbr);
        vbrButton = findViewById(R.id.rb_vbr);
        audioTrackGroup = findViewById(R.id.grp_audio_track);
        compressGroup = findViewById(R.id.compress_group);
        bitrateGroup = findViewById(R.id.bitrate_group);
        qualityGroup = findViewById(R.id.quality_group);
        compressSwitch = findViewById(R.id.compress_switch);

        formatSelector.setOnClickListener(createFormatClickListener());
        audioTrackSelector.setOnClickListener(createAudioTrackClickListener());
        sampleRateSelector.setOnClickListener(createSampleRateClickListener());
        volumeSelector.setOnClickListener(createVolumeToggleListener());
        volumeSeekBar.setOnSeekBarChangeListener(createVolumeSeekBarListener());
        bitrateSelector.setOnClickListener(createBitrateClickListener());
        qualitySelector.setOnClickListener(createQualityClickListener());
        metadataSelector.setOnClickListener(createMetadataClickListener());
        compressSwitch.setOnCheckedChangeListener(createCompressionListener());
        // The activity itself handles the encoding group and the convert button; see
        // onCheckedChanged and onClick.
        encodingTypeGroup.setOnCheckedChangeListener(this);
        convertButton.setOnClickListener(this);
        // Title setting is wrapped so that a null action bar does not stop initialized from being
        // set.
        try {
            getSupportActionBar().setTitle(this.fileBaseName);
        } catch (Exception e) {
            // no-op
        }
        initialized = true;
    }

    /**
     * Resets to SIMPLE encoding, MP3 and 100% volume. Several files start no probe, and the labels
     * are filled at once from whatever mediaProcessor holds. A single file has its Uri probed, and
     * the rest of the setup happens in the probe callback.
     */
    private void initDefaults() {
        encodingType = EncodingType.SIMPLE;
        setDefaultFormat();
        setDefaultVolume();
        if (getSelectedFiles().size() > 1) {
            hideLoading();
            getSupportActionBar().setTitle(getString(R.string.video_to_audio));
            loadMetadata();
            loadOriginalSampleRate();
            getQualities();
            // getQualities runs first so that quality has a value before its label is set.
            setSampleRateText(sampleRate);
            setBitrateText(bitrate);
            setQualityText(quality);
        } else {
            inputUri = Uri.parse(getSelectedFiles().get(0).getUri());
            extractMediaInfo();
        }
    }

    // Defaults
    private void setDefaultFormat() {
        // The enum name is upper case ("MP3"); the comparisons that read defaultFormat here are
        // case-insensitive, except in getFixedBitrate.
        defaultFormat = FileFormat.MP3.name();
        setFormatText(defaultFormat);
    }

    private void setDefaultVolume() {
        volume = "100";
        setVolumeText(volume);
    }

    /**
     * Hiding only changes visibility. Showing also chooses between the bitrate and quality groups
     * through updateEncodingVisibility.
     */
    private void setCompressionEnabled(boolean enabled) {
        compressGroup.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled) updateEncodingVisibility();
    }

    /**
     * CBR shows bitrate and VBR shows quality. SIMPLE leaves both groups unchanged.
     */
    private void updateEncodingVisibility() {
        if (encodingType == EncodingType.CBR) {
            bitrateGroup.setVisibility(View.VISIBLE);
            qualityGroup.setVisibility(View.GONE);
        } else if (encodingType == EncodingType.VBR) {
            bitrateGroup.setVisibility(View.GONE);
            qualityGroup.setVisibility(View.VISIBLE);
        }
    }

    private void selectCbrMode() {
        // The mode is set before loadBitrates because getFixedBitrate and the visibility update
        // both read encodingType.
        encodingType = EncodingType.CBR;
        loadBitrates();
        updateEncodingVisibility();
    }

    /**
     * Uses the same badge logic as onResume and does nothing until bindViews has run. Badges are
     * only hidden here, never shown again.
     */
    private void onUserTypeChanged(User.Type type) {
        if (!initialized) return;
        if (isSubscribed() || sampleRateUnlocked || canAddMoreFiles()) {
            if (sampleRatePro != null) sampleRatePro.setVisibility(View.GONE);
        }
        if (isSubscribed() || metadataUnlocked || canAddMoreFiles()) {
            if (metadataPro != null) metadataPro.setVisibility(View.GONE);
        }
    }

    private void hideCutterAndRecycler() {
        cutterLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Probes inputUri. It clears the offset and the stopped flag, shows the loading screen with
     * its timer, and creates a MediaProcessCommand whose onFailure callback fills in tracks,
     * metadata, the original sample rate and the labels from the probe.
     */
    private void extractMediaInfo() {
        conversionOffset = 0;
        stopped = false;
        audioTrackGroup.setVisibility(View.VISIBLE);
        showLoading(getString(R.string.please_wait), getString(R.string.extracting_info));
        startLoadingTimer(true, adWaitMillis);
        mediaProcessor = new MediaProcessCommand(VideoToAudioActivity.this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                // Order matters. The tracks, metadata and original rate are read from
                // mediaProcessor, the sample-rate label shows the value loadOriginalSampleRate
                // just set, and getQualities fills quality before its label is set.
                stopped = true;
                logSuccess();
                hideLoading();
                loadAudioTracks();
                loadMetadata();
                loadOriginalSampleRate();
                getQualities();
                setSampleRateText(sampleRate);
                setBitrateText(bitrate);
                setQualityText(quality);
                // An extraction error report is sent only when the probe found no audio stream.
                if (!mediaProcessor.hasAudioStream()) {
                    FileExtractionReporter.getInstance().sendErrorReport(VideoToAudioActivity.this, ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO.toString(), message);
                }
            }
        });
        // The Uri is set before scheduling, so the probe runs on this file.
        setInputUri(inputUri);
        scheduleProcessing();
    }

    private void loadAudioTracks() {
        // hasAudio decides whether startProcessing() may continue for a single file.
        hasAudio = mediaProcessor.hasAudioStream();
        audioTracks = mediaProcessor.getAudioStreams();
        // Clears every check and then checks the first track, so the default is the first stream
        // and exactly one entry is checked. An empty list selects no track.
        for (StreamInfo info : audioTracks) {
            info.setChecked(false);
        }
        if (!audioTracks.isEmpty())
            audioTracks.get(0).setChecked(true);
        updateAudioTrackLabel(audioTracks);
    }

    private void updateAudioTrackLabel(ArrayList<StreamInfo> streams) {
        // With nothing checked, findSelectedItem returns index 0. An empty list gives 0 < 0, which
        // is false, so selectedAudioTrack becomes null and the label shows none. A third checked
        // track gives the label "Audio 3".
        Pair<String, Integer> selected = VideoToAudioActivity.this.findSelectedItem(streams);
        int selectedIndex = selected.getSecond();
        selectedAudioTrack = selectedIndex < streams.size() ?
                streams.get(selectedIndex) : null;

        String title = selectedAudioTrack == null ?
                getString(R.string.none) :
                "Audio "+(selectedIndex+1);
        setAudioTrackText(title);
    }

    private void loadMetadata() {
        // Without a probe object the metadata starts empty.
        metadata = mediaProcessor == null ? new MediaMetadata() : mediaProcessor.getInputInfo();
    }

    private void loadOriginalSampleRate() {
        // The picked sampleRate is reset to the original rate, so any earlier pick is lost when
        // the probe finishes.
        originalSampleRate = mediaProcessor == null ? "Original" : mediaProcessor.getSampleRateText();
        sampleRate = originalSampleRate;
    }

    private void loadFileInfo() {
        showLoading(getString(R.string.please_wait), getString(R.string.extracting_info));
        SelectionStorage storage = new SelectionStorage();
        storage.setLoadCallback(new SelectionStorage.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<MediaModel> models) {
                // A null result keeps the previous selectedFiles. An empty list leaves
                // selectedFile unchanged.
                if (models != null) {
                    selectedFiles = models;
                    if (!models.isEmpty()) {
                        selectedFile = models.get(0);
                    }
                }
                // The order is fixed: the base views, then bindViews, the batch guide, and last
                // initDefaults, which needs the bound views.
                VideoToAudioActivity.super.setupToolbarAndViews();
                bindViews();
                initBatchGuide();
                initDefaults();
                // Remote config decides whether a player shows: the cutter for one file, the list
                // for several, or neither.
                if (RemoteConfigManager.getInstance().getCanShowPlayerInVideoToAudio(getActivityContext())) {
                    if (getSelectedFiles().size() == 1) {
                        showCutterUi();
                    } else {
                        showRecyclerView();
                    }
                } else {
                    hideCutterAndRecycler();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed load is recorded, and confirming the error dialog closes the screen.
                FirebaseCrashlytics.getInstance().recordException(throwable);
                hideLoading();
                AppUtils.showErrorDialog(VideoToAudioActivity.this, getString(R.string.attention), getString(R.string.no_file_selected_error_msg), false, new DialogCallback() {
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
        storage.loadSelection(this);
    }


    // Loaders
    private void loadSampleRates() {
        // The lower bound comes from getFixedBitrate, which is -1 for every format other than
        // "ac3", so no rate is dropped then; rates above 500000 are always excluded. m4a, aac,
        // flac and wav offer rates up to 96000, opus offers five rates, and every other format
        // gets the nine-rate default list.
        int minSampleRate = getFixedBitrate();
        int[] rates;
        if (defaultFormat != null && (defaultFormat.equalsIgnoreCase("m4a") || defaultFormat.equalsIgnoreCase("aac") || defaultFormat.equalsIgnoreCase("flac") || defaultFormat.equalsIgnoreCase("wav"))) {
            rates = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 11025, 12000, 8000};
        } else if (defaultFormat != null && defaultFormat.equalsIgnoreCase("opus")) {
            rates = new int[]{48000, 24000, 16000, 12000, 8000};
        } else {
            rates = new int[]{48000, 44100, 32000, 24000, 22050, 16000, 11025, 12000, 8000};
        }

        sampleRates = new ArrayList<>();

        boolean originalAdded = false;
        // With more than one file, an "Original" entry leads the list and no numeric rate is
        // tagged as the original.
        if (getAudioTrackCount() > 1) {
            sampleRates.add(new StreamInfo(getString(R.string.original), "", "", true, ""));
            originalAdded = true;
        }
        for (int supportedRate : rates) {
            if (supportedRate >= minSampleRate && supportedRate <= 500000) {
                StreamInfo info = new StreamInfo(String.valueOf(supportedRate));
                // Example: MP3 with a source rate of 44100 and one file. The 44100 entry is
                // checked, gets the "Original" suffix, and becomes sampleRate.
                if (!originalAdded && isSameString(originalSampleRate, String.valueOf(supportedRate))) {
                    sampleRate = String.valueOf(supportedRate);
                    info.setChecked(true);
                    info.setAppendText(getString(R.string.original));
                    originalAdded = true;
                }
                sampleRates.add(info);
            }
        }
        // When nothing matched, the first entry is picked. Example: opus with a 44100 source has
        // no 44100 option, so 48000 is chosen.
        if (!originalAdded) {
            sampleRate = sampleRates.get(0).getName();
            sampleRates.get(0).setChecked(true);
        }
        setSampleRateText(sampleRate);
        // Bitrates are rebuilt here only in CBR mode with a compressible format.
        if (supportsCompression() && encodingType == EncodingType.CBR)
            loadBitrates();
    }

    private void loadBitrates() {
        // The options are reversed into descending order; the default list becomes 320, 256, …,
        // 32. findBitrateIndex then picks the first entry at or below the default, and that entry
        // is checked and shown.
        bitrates = new ArrayList<>();
        int[] rates;
        rates = getBitrateOptions();

        for (int i = rates.length - 1; i >= 0; i--) {
            bitrates.add(new StreamInfo(String.valueOf(rates[i])));
        }
        int selectedIndex = findBitrateIndex();
        bitrates.get(selectedIndex).setChecked(true);
        bitrate = bitrates.get(selectedIndex).getName();
        setBitrateText(bitrate);
    }

    /**
     * Default target bitrate: 192 for AC3, a rate-based value for MP3, and 128 for anything else.
     * A sampleRate that is not numeric, such as "Original", counts as 48000, which gives 128 for
     * MP3.
     */
    private int computeDefaultBitrate() {
        int sampleRateInt = 48000;
        try {
            sampleRateInt = Integer.parseInt(sampleRate);
        } catch (Exception e) {
            // ignore
        }
        FileFormat format = BaseCommandGenerator.parseAudioFormat(defaultFormat);
        return switch (format) {
            case AC3 -> 192;
            case MP3 -> getBitrateForSampleRate(sampleRateInt);
            default -> 128;
        };
    }

    /**
     * For "ac3" only, this returns a minimum sample rate: 32000 when the type is VBR or null,
     * 24000 otherwise. loadSampleRates uses it as the lower bound.
     */
    private int getFixedBitrate() {
        if (defaultFormat != null && defaultFormat.equals("ac3"))
            return (this.encodingType == null || this.encodingType == EncodingType.VBR ? 32000 : 24000);
        return -1;
    }

    private ArrayList<StreamInfo> getSampleRates() {
        // Built lazily, and rebuilt whenever the list is empty.
        if (sampleRates == null || sampleRates.isEmpty())
            loadSampleRates();
        return sampleRates;
    }

    /**
     * Built once with levels 0 to 9, where 0, 5 and 9 carry high, medium and low hints. quality is
     * set to "0" only on that first build.
     */
    private ArrayList<StreamInfo> getQualities() {
        if (qualities == null) {
            qualities = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                switch (i) {
                    case 0:
                        qualities.add(new StreamInfo(String.valueOf(i), "", "", true, " ( " + getString(R.string.high_quality_hint) + " )"));
                        break;
                    case 5:
                        qualities.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(R.string.medium_quality_hint) + " )"));
                        break;
                    case 9:
                        qualities.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(R.string.low_quality_hint) + " )"));
                        break;
                    default:
                        qualities.add(new StreamInfo(String.valueOf(i)));
                        break;
                }
            }
            quality = qualities.get(0).getName();
        }
        return qualities;
    }

    /**
     * Built once from getAudioFormats. The first entry equal to defaultFormat, compared ignoring
     * case, is checked; if none matches, the first format is checked.
     */
    private ArrayList<StreamInfo> getFormats() {
        if (formats == null) {
            formats = new ArrayList<>();
            boolean selected = false;
            for (String f : getAudioFormats()) {
                formats.add(new StreamInfo(f, false));
            }
            for (StreamInfo stream : formats) {
                if (!selected && isSameString(defaultFormat, stream.getName())) {
                    selected = true;
                    stream.setChecked(true);
                }
            }
            if (!selected) formats.get(0).setChecked(true);
        }
        return formats;
    }

    private ArrayList<StreamInfo> getBitrates() {
        // Rebuilt when missing or empty, so the dialog always has a checked entry.
        if (bitrates == null || bitrates.isEmpty())
            loadBitrates();
        return bitrates;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        int id = i;
        // Radio group handler: CBR reloads the bitrates, and VBR resets quality to level 0.
        if (id == R.id.rb_cbr) {
            selectCbrMode();
        } else if (id == R.id.rb_vbr) {
            selectVbrMode();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.convert_btn) {
            startProcessing();
        }
    }

    /**
     * Single-file run. The output name takes the format lowercased as its extension and gets the
     * music directory prefix when there is no tree access. A multi-threaded processor is created
     * before the ProcessingInfo is assembled from the first selected file.
     */
    private void startProcessing(String fileBaseName) {
        showLoading(getString(R.string.please_wait), getString(R.string.preparing_file));
        if (inputUri != null) {
            isSubscribed();
            outputPath = FileUtils.buildOutputPath(
                    ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO,
                    fileBaseName,
                    "." + this.defaultFormat.toLowerCase(Locale.US));
            if (!FileUtils.hasTreeAccess(getActivityContext()))
                outputPath = AppConfig.musicDirPath + outputPath;
            initProcessorsFactory();
            processingController = processorsFactory.createProcessor(ProcessorsFactory.ProcessorType.MULTI_THREADED_PROCESSOR);
            try {
                // The probe log is passed along only when a probe object exists.
                ProcessingInfo pi = new ProcessingInfo(
                        inputUri, outputPath, fileBaseName, selectedAudioTrack,
                        bitrate,
                        quality, encodingType,
                        ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO,
                        totalDuration,
                        mediaProcessor != null ? mediaProcessor.getOutputLog() : null);
                pi.setInputFileSize(getSelectedFiles().get(0).getSize());
                pi.setInputFilePath(describeFile(getSelectedFiles().get(0)));
                // null here means the rate was left unchanged (see getOutputSampleRate).
                pi.setSampleRate(getOutputSampleRate());
                pi.setVolumePercentage(volume);
                pi.setMetadata(useOriginalMetadata ? null : metadata);

                // An interstitial comes first only for a FREE user with no process already
                // pending, when remote config allows an ad before processing, and when reward
                // skipping is disabled or AppConfig.isLoaded is false. In that case the start is
                // deferred into pendingAdAction and the pending preference is set.
                boolean processPending = AppPreferences.isProcessPendingToStart(getActivityContext());
                if (User.INSTANCE.getType() == User.Type.FREE && !processPending
                        && (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) || !AppConfig.isLoaded)
                        && RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                    processingStarted = false;
                    // Runs after the ad and starts the same ProcessingInfo built above.
                    pendingAdAction = new Runnable() {
                        @Override
                        public void run() {
                            processingStarted = true;
                            startSingleProcessing(
                                    ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO,
                                    getSelectedFiles().get(0), pi);
                        }
                    };
                    setBusy(false);
                    showAdIfFree();
                } else {
                    processingStarted = true;
                    pendingAdAction = null;
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Started");
                    if (processPending) {
                        bundle.putString("AD_STATUS", "Shown Earlier");
                    }
                    // When both conditions hold, "Watched Rewarded" overwrites "Shown Earlier",
                    // because the second put uses the same key.
                    if (AppConfig.isLoaded) {
                        bundle.putString("AD_STATUS", "Watched Rewarded");
                    }
                    if (processPending || AppConfig.isLoaded)
                        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                    // The flag is cleared so it counts for only one start.
                    AppConfig.isLoaded = false;
                    startSingleProcessing(
                            ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO, getSelectedFiles().get(0), pi);
                }
            } catch (Exception | UnsatisfiedLinkError | NoClassDefFoundError e) {
                // No error UI is shown while the activity is finishing. Native loading errors are
                // caught here together with ordinary exceptions.
                if (isFinishing()) return;
                hideLoading();
                showError(getString(R.string.try_again_msg_on_fail));
            }
        } else {
            hideLoading();
            showFailure(getString(R.string.please_select_file));
        }
    }

    /**
     * Two nulls are equal, null never equals a non-null value, and any other pair is compared
     * ignoring case.
     */
    private boolean isSameString(String one, String two) {
        if (one == null) {
            return two == null;
        }
        return one.equalsIgnoreCase(two);
    }

    private Context getActivityContext() {
        return this;
    }

    /**
     * Returns null when the pick is "Original" or equals the source rate. Example: source 44100
     * with a pick of 44100 gives null, and a pick of 22050 gives "22050".
     */
    private String getOutputSampleRate() {
        String sample = sampleRate;
        if (isSameString(sample, getString(R.string.original)) || isSameString(sample, originalSampleRate))
            return null;
        return sample;
    }

    /**
     * Every list dialog here uses the same title-plus-flags layout; only the audio-track dialog
     * adds showTitleAndLanguage.
     */
    private Bundle createDialogBundle(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("ismultiple", true);
        bundle.putBoolean("divider", true);
        bundle.putBoolean("endline", false);
        bundle.putBoolean("radiobutton", true);
        return bundle;
    }

    private void setAudioTrackText(String text) {
        audioTrackSelector.setText(text);
    }

    private void setBitrateText(String text) {
        bitrateSelector.setText(text);
    }

    private void setQualityText(String text) {
        qualitySelector.setText(text);
    }

    private void setSampleRateText(String text) {
        sampleRateSelector.setText(text);
    }

    private void setFormatText(String defaultFormat) {
        formatSelector.setText(defaultFormat);
    }

    private void setVolumeText(String text) {
        // Example: "75" becomes "75%". Locale.US keeps the formatting fixed.
        volumeSelector.setText(String.format(Locale.US, "%s%%", text));
    }

    /**
     * Returns the first checked entry's name and index. With a null list or no check it returns
     * (null, 0), which callers treat as index 0.
     */
    private Pair<String, Integer> findSelectedItem(ArrayList<StreamInfo> data) {
        if (data != null) {
            for (int index = 0; index < data.size(); ++index) {
                if (data.get(index).isChecked()) {
                    return new Pair<>(data.get(index).getName(),
                            index);
                }
            }
        }
        return new Pair<>(null, 0);
    }

    /**
     * Checks each entry whose name matches selectedItem ignoring case and unchecks the rest, so
     * duplicate names would all be checked. A null selectedItem leaves the list as it is. Names
     * matching selectedItemSuffix get the "Original" extra text; callers here pass null.
     */
    private ArrayList<StreamInfo> markSelectedItems(
            ArrayList<StreamInfo> data, String selectedItem, String selectedItemSuffix) {
        if (data == null) {
            return null;
        } else if (selectedItem == null) {
            return data;
        }
        for (int index = 0; index < data.size(); ++index) {
            String title = data.get(index) != null ? data.get(index).getName() : "";
            data.get(index).setChecked(isSameString(title, selectedItem));
            if (isSameString(title, selectedItemSuffix)) {
                data.get(index).setExtraText(getResources().getString(R.string.original));
            }
        }
        return data;
    }

    // Volume
    private View.OnClickListener createVolumeToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                // Shows or hides the volume seek bar.
                volumeSeekBar.setVisibility(volumeSeekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        };
    }

    private SeekBar.OnSeekBarChangeListener createVolumeSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or from code, updates volume and its label.
                volume = String.valueOf(progress);
                setVolumeText(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(this, "VideoToAudioActivity");

        // Badges are touched only after bindViews, matching onUserTypeChanged.
        if (!initialized) return;

        if (isSubscribed() || sampleRateUnlocked || canAddMoreFiles()) {
            if (sampleRatePro != null) sampleRatePro.setVisibility(View.GONE);
        }
        if (isSubscribed() || metadataUnlocked || canAddMoreFiles()) {
            if (metadataPro != null) metadataPro.setVisibility(View.GONE);
        }
    }

    private void showCutterUi() {
        cutterLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.open_faq_screen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_open_faq)
            AppUtils.showFaqPage(this);
        // The FAQ item opens the FAQ page, and every item still goes on to the base handler.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the purchase prompt with the given message and tag. Watching an ad stores
     * onAdEarnedMethod as the rewarded manager's pending action before loading the ad. Cancel
     * posts onAdDismissMethod, when present, to a Handler, so it runs after the prompt's callback
     * returns.
     */
    private void showPremiumDialog(String msg, String processTag, boolean enableRwrd, final Runnable onAdEarnedMethod, final Runnable onAdDismissMethod) {
        showPurchasePrompt(enableRwrd, false, true, msg, "", processTag, new RewardCallback() {
            @Override
            public void onWatchAd() {
                rewardedAdManager.setPendingAction(onAdEarnedMethod);
                rewardedAdManager.loadRewardedAd(getActivityContext());
            }

            @Override
            public void onCancel() {
                if (onAdDismissMethod != null)
                    new Handler().post(onAdDismissMethod);
            }
        });
    }

    /**
     * Bitrate menus by format: OGG depends on the sample rate, AC3 goes up to 640, OPUS up to 510,
     * and every other format uses 32 to 320. All lists are ascending, and loadBitrates reverses
     * them.
     */
    private int[] getBitrateOptions() {
        int[] rates;

        FileFormat format = BaseCommandGenerator.parseAudioFormat(defaultFormat);
        switch (format) {
            case OGG:
                rates = getOggBitrates();
                break;
            case AC3:
                rates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 640};
                break;
            case OPUS:
                rates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 448, 510};
                break;
            default:
                rates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        }
        return rates;
    }

    /**
     * The OGG ceiling grows with the sample rate: 8000 allows only 32, 16000 allows up to 96, and
     * 44100 or 48000 allow up to 224. A rate that is not numeric or not listed, such as
     * "Original", gets the full 32 to 320.
     */
    private int[] getOggBitrates() {
        int sampleRateInt = 0;
        try {
            sampleRateInt = Integer.parseInt(sampleRate);
        } catch (Exception e) {
            // no-op
        }

        int[] rates;
        switch (sampleRateInt) {
            case 8000:
                rates = new int[]{32};
                break;
            case 11025:
            case 12000: {
                rates = new int[]{32, 48};
                break;
            }
            case 16000: {
                rates = new int[]{32, 48, 56, 64, 80, 96};
                break;
            }
            case 22050:
            case 24000: {
                rates = new int[]{32, 48, 56, 64, 80};
                break;
            }
            case 32000: {
                rates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160};
                break;
            }
            case 44100:
            case 48000: {
                rates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224};
                break;
            }
            default: {
                rates = new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
            }
        }

        return rates;
    }

    private void selectVbrMode() {
        // Each switch to VBR resets quality to the first level, "0".
        encodingType = EncodingType.VBR;
        quality = getQualities().get(0).getName();
        updateEncodingVisibility();
    }

    /**
     * MP3 default by sample rate: 8000 to 12000 gives 32, 16000 gives 48, 22050 and 24000 give 64,
     * 32000 gives 96, and any other rate gives 128.
     */
    private int getBitrateForSampleRate(int sampleRateInt) {
        if (sampleRateInt == 8000 || sampleRateInt == 11025 || sampleRateInt == 12000) {
            return 32;
        } else if (sampleRateInt == 16000) {
            return 48;
        } else if (sampleRateInt == 22050 || sampleRateInt == 24000) {
            return 64;
        } else if (sampleRateInt == 32000) {
            return 96;
        } else {
            return 128;
        }
    }

    private int findBitrateIndex() {
        // The default is capped below the source bitrate reported by the probe. Example: MP3 at
        // 44100 aims for 128, and a source reporting 96 lowers it to 95. Scanning 320, 256, …, the
        // first value at or below 95 is 80. If nothing qualifies, such as when the source reports
        // 0 and the target becomes -1, the last and lowest entry is chosen.
        int defaultBitrate = computeDefaultBitrate();
        if (mediaProcessor != null && defaultBitrate >= mediaProcessor.getAudioBitrate())
            defaultBitrate = mediaProcessor.getAudioBitrate() - 1;
        int selectedIndex = bitrates.size() - 1;
        for (int index = 0; index < bitrates.size(); ++index) {
            int current = Integer.parseInt(bitrates.get(index).getName());
            if (current <= defaultBitrate) {
                selectedIndex = index;
                break;
            }
        }
        return selectedIndex;
    }

    @Override
    public void startProcessing() {
        singleFileMode = true;
        // Once the processing limit is reached, the batch prompt appears instead. Its reward
        // passes the active audio job count plus the remote increase factor to
        // AppConfig.reportAudioProgress and sets initDone.
        if (!AppUtils.canProcessMore(this, getAudioTrackCount())) {
            showPurchasePrompt(
                    RemoteConfigManager.getInstance().getCanRewardedFeature(this) &
                            RemoteConfigManager.getInstance().getCanRewardBatchProcess(this), true, false,
                    getString(R.string.limit_crossed_msg, BatchProcessor.getInstance().getProcessCount()),
                    "",
                    "batch_processing",
                    new RewardCallback() {
                        @Override
                        public void onWatchAd() {
                            FirebaseAnalytics.getInstance(getActivityContext()).logEvent("BATCH_PROCESS_REWARD_REQUESTED", new Bundle());
                            rewardedAdManager.setPendingAction(new Runnable() {
                                @Override
                                public void run() {
                                    AppConfig.initDone = true;
                                    AppConfig.reportAudioProgress(AppConfig.getActiveAudioJobs() + RemoteConfigManager.getInstance().getBatchLimitIncreaseFactor(getActivityContext()));
                                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("BATCH_PROCESS_REWARDED", new Bundle());
                                }
                            });
                            rewardedAdManager.loadRewardedAd(getActivityContext());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        } else if (getSelectedFiles().size() == 1 && mediaProcessor == null) {
            // A single file that has not been probed yet is probed now, and this tap does nothing
            // more.
            inputUri = Uri.parse(getSelectedFiles().get(0).getUri());
            extractMediaInfo();
        } else if (hasAudio || getSelectedFiles().size() > 1) {
            // The feature name is the processor type lowercased; for example, VIDEO_TO_AUDIO
            // becomes "video_to_audio".
            String featureName = ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO.name().toLowerCase(Locale.US);
            requestFileName(featureName);
        } else {
            // One probed file with no audio stream cannot be converted.
            showFailure(getResources().getString(R.string.no_audio_error));
        }
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
        // Stores the processor's latest status for the base class.
        this.status = status;
    }

    @Override
    protected void onPreProcess(String fileBaseNameOverride, boolean isModelNameForFileBaseName) {
        // Queues one batch job per selected file, all with the same settings. Each output path
        // uses the batch file-name pattern with the video-to-audio directory, the base name and
        // the lowercased format, and gets the music directory prefix when there is no tree access.
        for (MediaModel media : getSelectedFiles()) {
            int is = 0;
            String fileBaseName = media.getTitle();
            is = fileBaseName.lastIndexOf('.');
            // The extension is cut at the last dot: "clip.v2.mp4" becomes "clip.v2", and a title
            // without a dot stays whole. The stripped title is used only when
            // isModelNameForFileBaseName is true; otherwise every file gets the sanitized
            // override.
            if (is != -1) fileBaseName = media.getTitle().substring(0, is);
            fileBaseName = isModelNameForFileBaseName ? AppUtils.sanitizeFileName(fileBaseName) : AppUtils.sanitizeFileName(fileBaseNameOverride);
            String outputPath = getString(R.string.batch_output_file_name,
                    AppConfig.videoToAudioDir, fileBaseName, defaultFormat.toLowerCase(Locale.US));
            if (!FileUtils.hasTreeAccess(getActivityContext()))
                outputPath = AppConfig.musicDirPath + outputPath;
            // The duration comes from a cast to VideoModel, so each selected item must be a
            // VideoModel; the cast sits outside the try.
            ProcessingInfo pi = new ProcessingInfo(
                    Uri.parse(media.getUri()),
                    outputPath,
                    fileBaseName,
                    selectedAudioTrack,
                    bitrate,
                    quality, encodingType,
                    ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO,
                    ((VideoModel) media).getDuration(),
                    mediaProcessor != null ? mediaProcessor.getOutputLog() : null);
            pi.setInputFileSize(media.getSize());
            pi.setInputFilePath(describeFile(media));
            pi.setSampleRate(getOutputSampleRate());
            pi.setVolumePercentage(volume);
            pi.setMetadata(useOriginalMetadata ? null : metadata);
            BatchProcess.BatchProcessBuilder builder = new BatchProcess.BatchProcessBuilder();
            builder.addMediaFile(media);
            builder.setProcessingInfo(pi).setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_TO_AUDIO);
            try {
                // A failed build or queue is printed, and that file is skipped while the loop
                // continues.
                queueBatch(builder.build(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (singleFileMode) refreshBatchGuide();
    }

    @Override
    protected void startProcessing(String fileBaseName, boolean isModelNameForFileBaseName) {
        showLoading(getString(R.string.please_wait), getString(R.string.preparing_file));
        // Batch mode is used when jobs are already queued or several files are selected, and it
        // follows the same interstitial rule as the single run. A single file with an empty queue
        // goes through processOutput to startProcessing(String).
        if (BatchProcessor.getInstance().getProcessCount() > 0 || getSelectedFiles().size() > 1) {
            singleFileMode = false;
            onPreProcess(fileBaseName, isModelNameForFileBaseName);
            boolean processPending = AppPreferences.isProcessPendingToStart(getActivityContext());
            if (User.INSTANCE.getType() == User.Type.FREE && !processPending
                    && (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) || !AppConfig.isLoaded)
                    && RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("EVENT_STATE", "Queued");
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                processingStarted = false;
                // After the ad, the batch list opens in place of a direct start.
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
                if (processPending) {
                    bundle.putString("AD_STATUS", "Shown Earlier");
                }
                if (AppConfig.isLoaded) {
                    bundle.putString("AD_STATUS", "Watched Rewarded");
                }
                if (processPending || AppConfig.isLoaded)
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
                AppConfig.isLoaded = false;
                openBatchList(true);
            }
        } else {
            // A missing base name falls back to the first file's title without its extension; for
            // example, "talk.mp4" becomes "talk".
            if (this.fileBaseName == null) {
                int is = 0;
                is = getSelectedFiles().get(0).getTitle().lastIndexOf('.');
                if (is != -1)
                    this.fileBaseName = getSelectedFiles().get(0).getTitle().substring(0, is);
                else
                    this.fileBaseName = getSelectedFiles().get(0).getTitle();
            }
            String sanitizedName = AppUtils.sanitizeFileName(this.fileBaseName);
            // isModelNameForFileBaseName picks the name derived from the file; otherwise the name
            // passed in is used, and either one is sanitized.
            processOutput(isModelNameForFileBaseName ? sanitizedName : AppUtils.sanitizeFileName(fileBaseName));
        }
    }


    @Override
    public void processOutput(String fileBaseName) {
        startProcessing(fileBaseName);
    }

    @Override
    protected void onProcessingReady() {
        // The base class's ready hook starts the probe for the current inputUri.
        extractMediaInfo();
    }
}
