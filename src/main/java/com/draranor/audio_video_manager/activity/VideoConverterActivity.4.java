package com.draranor.audio_video_manager.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import app.converter.command.BaseCommandGenerator;
import app.converter.command.MediaProcessCommand;
import ads.interstitial.RemoteConfigManager;
import data.MediaInfoLoader;
import app.notification.VideoProfileStorage;
import app.dialog.OutputOptionsSheet;
import app.format.FfmpegCommandBuilder2;
import files.MediaModel;
import app.about.ProfileEditFragment;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.DialogCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.video_isfresh27.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class VideoConverterActivity extends BaseConversionActivity implements
        MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener,
        ProfileEditFragment.ProfileEditListener {

    // Features unlocked by a rewarded ad.
    private boolean fpsRewarded = false;
    private boolean resolutionRewarded = false;
    private boolean codecRewarded = false;
    private boolean hardwareEncodingRewarded = false;

    private AppCompatSpinner profileSpinner;
    ArrayList<StreamInfo> audioStreams2;
    ArrayList<EncodingProfile> conversionProfiles;

    private SeekBar bitrateSeekBar;
    private SeekBar crfSeekBar;
    private SeekBar fpsSeekBar;
    private TextView audioBitrateLabel;
    private TextView audioBitrateHolder;
    private TextView crfValueHolder;
    private TextView flipText;
    private TextView channelLabel;
    TextView conversionProfileHint;
    TextView conversionProfileSelector;
    TextView formatSelector;
    TextView codecText;
    TextView audioCodecSelector;
    TextView audioNameLabel;
    TextView aspectLabel;
    TextView fileSizeLabel;
    TextView bitrateInfo;
    TextView flipLabel;
    TextView highQualityText;
    TextView conversionProfilePro;
    TextView highQualityPro;
    TextView audioPro;
    private TextView audioBitratePercentage;
    LinearLayout bottomLayout;
    TextView flipPro;
    LinearLayout audioLayout;
    private SwitchCompat advancedSwitch;
    Group optionsGroup;
    private RelativeLayout encodingTypeLayout;

    private SeekBar qualitySeekBar;

    private CheckBox optionCheckBox;
    TextView audioOptionView;
    private TextView subtitleValue;
    TextView codecLabelView;


    TextView addAudioButton;
    TextView audioLabel;
    LinearLayout bitrateContainer;
    TextView fpsSelector;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> subtitleTracks;
    private TextView infoTextView;

    private RadioButton defaultCodecButton;
    private RadioGroup codecRadioGroup;
    private RadioButton h264Button;
    private TextView advanceSwitch;

    private TextView estimateLabel;
    TextView codecLabel;
    private TextView bitrateInfo2;

    RelativeLayout advancedContainer;
    RelativeLayout profileLayout;
    RelativeLayout audioBitrateLayout;
    RelativeLayout crfLayout;
    RelativeLayout flipLayout;
    private MediaProcessCommand mediaInfo;
    /**
     * Seeded from isSubscribed() in initViews4() and overwritten by setHighQualityEnabled().
     */
    private boolean adsHidden;

    private TextView audioCodecHint;
    private boolean allowDelete;
    private boolean stateFlag;
    private boolean isConverting = false;

    private EncodingProfile selectedProfile = null;

    private boolean rotationRewarded = false;
    private boolean flipRewarded = false;
    private boolean subtitleRewarded = false;
    private boolean audioRewarded = false;
    private String codecName2;
    /**
     * Stays TYPE_DEFAULT_STREAM until setStreamOperationType() changes it.
     */
    private ProcessingInfo.StreamOperationType videoStreamOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;

    private void initViews4() {
        adsHidden = isSubscribed();
        audioBitrateLabel = findViewById(R.id.video_bitrate_holder);
        audioBitrateHolder = findViewById(R.id.audio_bitrate_holder);
        crfValueHolder = findViewById(R.id.crf_value_holder);
        flipText = findViewById(R.id.preset_value_holder);
        channelLabel = findViewById(R.id.output_file_size);
        // Conversion starts as CONVERT; unchecking the high-quality box switches it to COMPRESS.
        encodingType = EncodingType.CONVERT;
        advancedSwitch = findViewById(R.id.compress_switch);
        advanceSwitch = findViewById(R.id.advance_switch);
        subtitleValue = findViewById(R.id.video_codec_hint);
        audioCodecHint = findViewById(R.id.audio_codec_hint);
        bitrateInfo2 = findViewById(R.id.video_quality_hint);
        infoTextView = findViewById(R.id.video_rotation_hint);
        conversionProfileHint = findViewById(R.id.conversion_profile_hint);
        conversionProfileSelector = findViewById(R.id.conversion_profile_selector);
        formatSelector = findViewById(R.id.format_selector2);
        codecText = findViewById(R.id.video_codec_selector);
        audioCodecSelector = findViewById(R.id.audio_codec_selector);
        audioNameLabel = findViewById(R.id.video_quality_selector);
        aspectLabel = findViewById(R.id.video_rotation_selector);
        fileSizeLabel = findViewById(R.id.video_flip_selector);
        highQualityText = findViewById(R.id.high_quality_textview);
        conversionProfilePro = findViewById(R.id.conversion_profile_pro);
        highQualityPro = findViewById(R.id.high_quality_pro);
        audioPro = findViewById(R.id.audio_pro);
        audioOptionView = findViewById(R.id.subtitle_pro);
        bitrateInfo = findViewById(R.id.rotation_pro);
        flipPro = findViewById(R.id.flip_pro);
        advancedContainer = findViewById(R.id.rl_high_quality);
        profileLayout = findViewById(R.id.rl_video_bitrate);
        audioBitrateLayout = findViewById(R.id.rl_audio_bitrate);
        crfLayout = findViewById(R.id.rl_crf);
        flipLayout = findViewById(R.id.rl_preset);
        bitrateContainer = findViewById(R.id.bitrate_container);
        audioLayout = findViewById(R.id.crf_preset_container);
        optionsGroup = findViewById(R.id.advanced_group);
        bottomLayout = findViewById(R.id.output_size_holder);
        profileSpinner = findViewById(R.id.resolution_selector);
        codecLabelView = findViewById(R.id.subtitleSelector);
        addAudioButton = findViewById(R.id.audio_selector_hint);
        audioLabel = findViewById(R.id.audioSelector);
        flipLabel = findViewById(R.id.subtitle_selector_hint);
        optionCheckBox = findViewById(R.id.high_quality_checkbox);
        codecLabel = findViewById(R.id.resolution_selector2);
        fpsSelector = findViewById(R.id.fps_selectior);
        estimateLabel = findViewById(R.id.video_bitrate_percentage);
        audioBitratePercentage = findViewById(R.id.audio_bitrate_percentage);
        qualitySeekBar = findViewById(R.id.video_bitrate_seekbar);
        bitrateSeekBar = findViewById(R.id.audio_bitrate_seekbar);
        crfSeekBar = findViewById(R.id.crf_seekbar);
        fpsSeekBar = findViewById(R.id.preset_seekbar);

        encodingTypeLayout = findViewById(R.id.rl_encoding_type);
        codecRadioGroup = findViewById(R.id.rg_encoding_type);
        defaultCodecButton = findViewById(R.id.rb_x264);
        h264Button = findViewById(R.id.rb_x265);



        advancedSwitch.setVisibility(View.VISIBLE);
        advanceSwitch.setVisibility(View.VISIBLE);
        // The advanced group starts in the state saved in preferences, not the switch's checked
        // state.
        setAdvancedVisible(AppPreferences.isAdvanceGroupVisible(getActivityContext()));
        advancedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVideoOptions(VideoConverterActivity.this, b);
            }
        });

        advanceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility is toggled from its current state: GONE shows the group, while
                // VISIBLE or INVISIBLE hides it.
                updateVisibility(VideoConverterActivity.this, optionsGroup.getVisibility() == View.GONE);
            }
        });
        codecRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCodecSelected(group, checkedId));

        // Existing lists are kept; new ones are created only when absent, so later code can add to
        // them without null checks.
        if (audioStreams == null)
            audioStreams = new ArrayList<>();
        if (subtitleTracks == null)
            subtitleTracks = new ArrayList<>();

        estimateLabel.setOnClickListener(createPanelToggleListener());
        audioBitratePercentage.setOnClickListener(createToggleClickListener());

        qualitySeekBar.setOnSeekBarChangeListener(createSeekBarListener());
        bitrateSeekBar.setOnSeekBarChangeListener(createBitrateSeekListener());
        crfSeekBar.setOnSeekBarChangeListener(createCrfChangeListener());
        fpsSeekBar.setOnSeekBarChangeListener(createQualityChangeListener());


        conversionProfileHint.setOnClickListener(createProfileClickListener());
        conversionProfileSelector.setOnClickListener(createProfileClickListener());

        formatSelector.setOnClickListener(createFormatClickListener());
        codecLabel.setOnClickListener(createResolutionClickListener());
        fpsSelector.setOnClickListener(createFpsClickListener());
        codecText.setOnClickListener(createCodecClickListener());
        audioCodecSelector.setOnClickListener(createCodecClickListener2());
        audioNameLabel.setOnClickListener(createQualityClickListener());
        aspectLabel.setOnClickListener(createRotationClickListener());
        fileSizeLabel.setOnClickListener(createFlipClickListener());
        optionCheckBox.setOnCheckedChangeListener(createHighQualityListener());


        // Runs after all listeners are attached, so the initial layout follows the switch's
        // current checked state.
        updateLayoutVisibility(advancedSwitch.isChecked());
        setHintText(getString(R.string.convert));
        selectFormat(getVideoFormats(), getOutputFormat());
        initOptionViews();
        bindAudioButtons();
        setAudioName("3", false);
        setQualityLabel("25");
        // "fast" is also the name getPresetName() returns for its default position.
        setOutputPath("fast");
        setFlip(VideoFlip.NO_FLIP);
        updateViewVisibility();

        // With more than one file, per-file info extraction is skipped and the screen is set up
        // straight away; a single file goes through startInfoExtraction() instead.
        if (getSelectedFiles().size() > 1) {
            isConverting = true;
            resetLabels(AppUtils.isPurchased(this), true);
            initializeResolutionOptions();

            hideProgressDialog();

            // A remembered profile is re-applied here only when one is set and the user is
            // subscribed.
            if (selectedProfile != null && isSubscribed()) {
                applyProfile(selectedProfile);
            }
        } else {
            showRecyclerView();
            getToolbar().setTitle(getString(R.string.video_converter));
            startInfoExtraction();
        }
        // Set only after both branches above have run, so it is false for the whole of the setup.
        initialized = true;
    }

    static void refreshLayout(VideoConverterActivity videoConverterActivity) {
        videoConverterActivity.selectAllTracks();
    }

    static void setMediaInfo(VideoConverterActivity videoConverterActivity, MediaProcessCommand mediaInfo) {
        videoConverterActivity.mediaInfo = mediaInfo;
    }

    private Codec getVideoCodec() {
        String logs = null;
        if (mediaProcessor != null)
            logs = mediaProcessor.getOutputLog();
        // With no mediaProcessor the log passed is null. The codec is still chosen from
        // defaultFormat.
        return FfmpegCommandBuilder2.getInstance().videoCodecFor(logs,
                BaseCommandGenerator.parseVideoFormat(defaultFormat));
    }

    private void loadProfiles() {
        VideoProfileStorage storage = new VideoProfileStorage();
        storage.setListener(new VideoProfileStorage.ProfileListener() {
            @Override
            public void onLoaded(ArrayList<EncodingProfile> profiles) {
                // The loaded list replaces the previous one before the selection and views are
                // refreshed from it.
                conversionProfiles = profiles;
                setSelectedAudioItem(VideoConverterActivity.this,
                        getSelectedProfile(VideoConverterActivity.this));
                refreshAll(VideoConverterActivity.this);
                reloadStreams(VideoConverterActivity.this);
            }

            @Override
            public void onError(Throwable error) {
                // A FileNotFoundException is not sent to Crashlytics; any other error is.
                if (error != null && !(error instanceof FileNotFoundException))
                    FirebaseCrashlytics.getInstance().recordException(error);
                // Streams are reloaded on success and on failure, so a failed profile load does
                // not block the rest of the screen.
                reloadStreams(VideoConverterActivity.this);
            }
        });
        storage.loadProfiles(getActivityContext());
    }

    static void setStreamOperationType(VideoConverterActivity videoConverterActivity,
                                       ProcessingInfo.StreamOperationType streamOperationType) {
        videoConverterActivity.videoStreamOperation = streamOperationType;
    }

    static void updateTrackState(VideoConverterActivity videoConverterActivity, boolean showState) {
        videoConverterActivity.updateRecommendedCodeLabel(showState);
    }


    static void updateState(VideoConverterActivity videoConverterActivity) {
        videoConverterActivity.updateCodecRecommendation();
    }

    private Codec getAudioCodec() {
        String logs = null;
        if (mediaProcessor != null)
            logs = mediaProcessor.getOutputLog();
        // The audio codec is also derived from defaultFormat through parseVideoFormat().
        return FfmpegCommandBuilder2.getInstance().audioCodecFor(logs,
                BaseCommandGenerator.parseVideoFormat(defaultFormat));
    }

    private void extractMediaInfo() {
        showProgressDialog(getString(R.string.please_wait),
                getString(R.string.extracting_info));

        MediaInfoLoader loader = new MediaInfoLoader();
        loader.setListener(new MediaInfoLoader.InfoListener() {
            @Override
            public void onLoaded(ArrayList<MediaModel> list) {
                // A null list keeps the previous mediaModels. An empty list keeps the previous
                // currentMedia. onMediaInfoExtracted() is called in every case.
                if (list != null) {
                    mediaModels = list;
                    if (!list.isEmpty()) {
                        currentMedia = list.get(0);
                    }
                }
                onMediaInfoExtracted(VideoConverterActivity.this);
            }

            @Override
            public void onError(Throwable error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideProgressDialog();
                Context context = VideoConverterActivity.this;
                AppUtils.showAlertDialog(context, context.getString(R.string.attention),
                        getString(R.string.no_file_selected_error_msg),
                        false, new DialogCallback() {
                            @Override
                            public void onPositive() {
                                // Only the positive button closes the activity; the negative
                                // button leaves it open.
                                finish();
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }
        });
        loader.load(this);
    }

    private String getOutputFormat() {
        String format = AppPreferences.getLastSelectedFormat(this);

        // "original" means keep each input's own format. With several inputs there is no single
        // format, so null is returned. With exactly one it is resolved from fileName. With neither
        // it is returned as "original".
        if (format.equalsIgnoreCase("original")) {
            if (hasMultipleFiles()) {
                return null;
            } else if (hasSingleFile()) {
                format = resolveOriginalFormat(fileName);
            }
        }
        return format;
    }

    private void prepareFile() {
        showProgressDialog(getString(R.string.please_wait),
                getString(R.string.preparing_file));

        VideoProfileStorage storage = new VideoProfileStorage();
        storage.setSaveListener(new VideoProfileStorage.ProfileSaveListener() {
            @Override
            public void onSaved() {
                hideProgressDialog();
            }

            @Override
            public void onError(Throwable error) {
                hideProgressDialog();
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });
        // The progress dialog is hidden whether saving succeeds or fails.
        storage.saveProfiles(getActivityContext(), conversionProfiles);
    }

    // Maps a preset seek bar position to an encoder preset name.
    private String getPresetName(int position) {
        switch (position) {
            case 1:
                return "veryslow";
            case 2:
                return "slow";
            case 4:
                return "veryfast";
            case 5:
                return "ultrafast";
            default:
                return "fast";
        }
    }

    private void applyProfile(EncodingProfile profile) {
        selectedProfile = profile;
        // A null profile clears the selection and shows "none". No analytics event is logged and
        // no profile settings are applied.
        if (profile == null) {
            conversionProfileSelector.setText(getString(R.string.none));
            updateProfileSelection();
        } else {
            Bundle params = new Bundle();
            // Missing profile fields are logged as the text "null", so every event carries all
            // eight keys.
            params.putString("FORMAT",
                    profile.getFormat() != null ? profile.getFormat() : "null");
            params.putString("RESOLUTION",
                    profile.getResolution() != null ? profile.getResolution().getValue() : "null");
            params.putString("FPS",
                    profile.getFrameRate() != null ? profile.getFrameRate() : "null");
            params.putString("VIDEO_CODEC",
                    profile.getVideoCodec() != null ? profile.getVideoCodec() : "null");
            params.putString("AUDIO_CODEC",
                    profile.getAudioCodec() != null ? profile.getAudioCodec() : "null");
            params.putString("VIDEO_QUALITY",
                    profile.getVideoQuality() != null ? profile.getVideoQuality() : "null");
            params.putString("ROTATION",
                    profile.getRotation() != null ? profile.getRotation() : "null");
            params.putString("FLIP",
                    profile.getFlip() != null ? profile.getFlip() : "null");
            FirebaseAnalytics.getInstance(getActivityContext()).logEvent(
                    "VIDEO_CONVERSION_PROFILE_SELECT",
                    params
            );
            // The profile is written into the Crashlytics log through its string form.
            FirebaseCrashlytics.getInstance().log("KEY_VIDEO_CONVERSION_PROFILE_SELECT_EVENT: " + profile);


            Bundle profileEventParams = new Bundle();
            profileEventParams.putString("EVENT_STATE", "SELECTED");
            FirebaseAnalytics.getInstance(getActivityContext()).logEvent(
                    "VIDEO_CONVERSION_PROFILE",
                    profileEventParams
            );

            conversionProfileSelector.setText(profile.getName());
            updateProfileSelection();

            // Runs last, after the selector text and selection state reflect the new profile.
            applySelectedProfile();
        }
    }

    static void setPendingFlag(VideoConverterActivity videoConverterActivity, boolean allowDelete) {
        videoConverterActivity.allowDelete = allowDelete;
    }

    static void setHighQualityEnabled(VideoConverterActivity videoConverterActivity, boolean enabled) {
        // Writes adsHidden, the same flag initViews4() sets from isSubscribed().
        videoConverterActivity.adsHidden = enabled;
    }

    static void applyCompressState(VideoConverterActivity videoConverterActivity, boolean showState) {
        videoConverterActivity.updateCodecLabel(showState);
    }

    private CompoundButton.OnCheckedChangeListener createHighQualityListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Three cases: checked and isAudioLocked() true applies the default codec; checked
                // and false starts the reward or purchase flow; unchecked switches to COMPRESS.
                if (isChecked && isAudioLocked(VideoConverterActivity.this)) {
                    applyDefaultCodec(VideoConverterActivity.this);
                } else if (isChecked && !isAudioLocked(VideoConverterActivity.this)) {
                    String message2 = getString(R.string.pre_purchase_dialog_high_quality_video);
                    startConversionWithCallbacks(VideoConverterActivity.this,
                            message2, "high_quality_compress",
                            RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Runs only when the flow started above calls back. It sets
                                    // the flag first, so the re-check below sees it set.
                                    setHighQualityEnabled(VideoConverterActivity.this, true);
                                    getCheckBox(VideoConverterActivity.this).setChecked(true);
                                }
                            }, null);
                    // setChecked(false) fires this listener again with isChecked false, so the
                    // third branch runs before the lines after this call. The box is checked again
                    // only from the Runnable passed above.
                    getCheckBox(VideoConverterActivity.this).setChecked(false);
                    // The pro badge is shown only while isAudioLocked() returns false.
                    highQualityPro.setVisibility(isAudioLocked(VideoConverterActivity.this) ? View.GONE : View.VISIBLE);
                    audioLayout.setVisibility(View.GONE);
                } else if (!isChecked) {
                    encodingType = EncodingType.COMPRESS;
                    updateLayoutVisibility(true);
                    applyAudioFlag(VideoConverterActivity.this, true);
                    audioLayout.setVisibility(View.GONE);
                    applyCompressState(VideoConverterActivity.this, true);
                }
                // Both seek bars are hidden whichever branch ran.
                getQualitySeekBar(VideoConverterActivity.this).setVisibility(View.GONE);
                getBitrateSeekBar(VideoConverterActivity.this).setVisibility(View.GONE);
            }
        };
    }

    /**
     * Keys absent from the bundle read as false, so an unrewarded feature stays locked. The bundle
     * itself must be non-null.
     */
    private void restoreRewardState(Bundle savedInstanceState) {
        rotationRewarded = savedInstanceState.getBoolean("rewardedForRotation");
        flipRewarded = savedInstanceState.getBoolean("rewardedForFlip");
        subtitleRewarded = savedInstanceState.getBoolean("rewardedForSubtitle");
        audioRewarded = savedInstanceState.getBoolean("rewardedForAudio");
        fpsRewarded = savedInstanceState.getBoolean("rewardedForFps");
        resolutionRewarded = savedInstanceState.getBoolean("rewardedForResolution");
        codecRewarded = savedInstanceState.getBoolean("rewardedForCodec");
        hardwareEncodingRewarded = savedInstanceState.getBoolean("rewardedForHardwareEncoding");
    }

    static void setOutputName(VideoConverterActivity videoConverterActivity, String s) {
        videoConverterActivity.codecName2 = s;
    }

    static void applyFps(VideoConverterActivity videoConverterActivity, String s) {
        videoConverterActivity.setQualityLabel(s);
    }

}
