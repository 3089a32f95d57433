package com.draranor.audio_video_manager.activity;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import app.about.BottomListDialog;
import app.about.ProfileEditFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;
import ads.interstitial.RemoteConfigManager;
import ffmpeg.FfmpegCommandBuilder;
import java.util.ArrayList;
import java.util.Locale;
import app.converter.command.BaseCommandGenerator;
import app.dialog.OutputOptionsSheet;
import selection.StreamOperations;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FileUtils;

/**
 * Screen for converting a video with optional compression, rotation, flip, codec and stream
 * choices. Some options are premium and can be unlocked for the session by a reward.
 */
public class VideoConverterActivity extends BaseConversionActivity
        implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener,
        ProfileEditFragment.ProfileEditListener {

    ActivityResultLauncher<String[]> subtitlePickerLauncher;
    private SwitchCompat advancedSwitch;
    private TextView advancedHeader;
    private CheckBox highQualityCheckBox;
    private String codecName;
    public String fileName2;
    private String audioBitrateValue;
    public String fileExtension;
    private String frameRateValue;
    private boolean adsHidden;
    public String filePath;
    private String audioBitrate;
    private String audioCodecValue;
    private String bitrateValue;
    private int originalAudioBitrate;
    private SeekBar qualitySeekBar;
    TextView infoTextView;
    private SeekBar bitrateSeekBar;
    private SeekBar qualityBar;
    TextView bitrateInfo;
    TextView audioCodecLabel;
    TextView highQualityPro;
    TextView conversionProfilePro;
    private TextView audioCodecLabelView;
    TextView rotationPro;
    TextView flipPro;
    private TextView codecLabelView;
    private Codec videoCodec;
    private Codec audioCodec;
    Group optionsGroup;
    private String audioName;
    RelativeLayout crfLayout;
    private String flipType;
    RelativeLayout advancedContainer;
    private boolean allowDelete;
    private boolean subscribed;
    LinearLayout audioLayout;
    private Resolution originalResolution;
    private Resolution selectedResolution;
    private int originalRotation;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> subtitleTracks;
    private int outputRotation = 0;
    private boolean rotationChanged = false;
    private boolean rotationRewarded = false;
    private boolean flipEnabled = false;
    private boolean flipRewarded = false;
    private boolean codecRewarded = false;
    private boolean hardwareEncodingRewarded = false;
    private boolean fpsRewarded = false;
    private ProcessingInfo.StreamOperationType audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;
    private ProcessingInfo.StreamOperationType subtitleStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean maintainAspectRatio = true;

    /**
     * Builds the tap handler for the rotation picker. The picked value is applied directly, or
     * only after the premium dialog grants a reward.
     */
    private View.OnClickListener createRotationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Repeated taps while a dialog is pending return here, so only one picker opens at
                // a time.
                if (AppUtils.isDialogPending()) return;

                AppUtils.markDialogPending();

                BottomListDialog dialog = new BottomListDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", VideoConverterActivity.accessContext(VideoConverterActivity.this)
                        .getResources().getString(R.string.video_rotation_text));
                bundle.putBoolean("ismultiple", true);
                bundle.putBoolean("divider", true);
                bundle.putBoolean("endline", false);
                bundle.putBoolean("radiobutton", true);
                bundle.putSerializable("data", getRotationOptions());
                dialog.setArguments(bundle);
                dialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType type) {

                    }

                    // The rotation list is a single-choice list, so the stream counts are fixed at
                    // 1.
                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> selectedStreams) {
                        // True only when a selected entry with value "0" is seen before the loop
                        // stops at the first selected non-"0" entry.
                        boolean rotationSelected = false;

                        // A selected "0" entry means no rotation, which is free to use
                        for (StreamInfo stream : selectedStreams) {
                            if (stream.isSelected() && stream.getValue() != null && stream.getValue().equalsIgnoreCase("0")) {
                                rotationSelected = true;
                            } else if (stream.isSelected()) {
                                break;
                            }

                        }

                        final String selectedRotation = (String) VideoConverterActivity
                                .accessPickSelection(VideoConverterActivity.this, selectedStreams).getFirst();

                        // The premium dialog appears only when rotation is not unlocked, more
                        // files cannot be added, the user is not subscribed, and "0" was not
                        // picked. Otherwise the rotation applies at once.
                        if (!VideoConverterActivity.accessRotationUnlocked(VideoConverterActivity.this)
                                && !canAddMoreFiles() && !isSubscribed() && !rotationSelected) {
                            String message = getString(R.string.rotation_premium_msg);
                            VideoConverterActivity.accessShowPremiumDialog(VideoConverterActivity.this, message, "rotation",
                                    RemoteConfigManager.getInstance().getCanRewardedFeature(
                                            VideoConverterActivity.accessContext(VideoConverterActivity.this)), true,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Same steps as the unlocked branch, run only after
                                            // the reward is granted.
                                            VideoConverterActivity.accessSetRotationRewarded(VideoConverterActivity.this, true);
                                            rotationPro.setVisibility(View.GONE);
                                            setRotation(selectedRotation);
                                            // The video codec is refreshed only when the picked
                                            // angle differs from the current one.
                                            if (VideoConverterActivity.accessRotationChanged(VideoConverterActivity.this)) {
                                                VideoConverterActivity.accessRefreshVideoCodec(VideoConverterActivity.this, true);
                                            }
                                        }
                                    }, null);

                        } else {
                            setRotation(selectedRotation);
                            if (VideoConverterActivity.accessRotationChanged(VideoConverterActivity.this)) {
                                VideoConverterActivity.accessRefreshVideoCodec(VideoConverterActivity.this, true);
                            }
                        }
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType streamOperationType) {
                        return 1;
                    }
                });
                if (AppUtils.canShowDialog(VideoConverterActivity.accessContext(VideoConverterActivity.this), null))
                    dialog.show(fragmentManager(), "tagtoutput");
            }
        };
    }

    /**
     * Builds the ProcessingInfo for the first selected file. It then either starts processing or
     * defers the start until an ad has been shown.
     */
    private void startConversion(String encodedFilename, boolean isFastStart, boolean useMediaApi) {

        super.setBusy(false);

        showProgressMessage(getString(R.string.please_wait), getString(R.string.preparing_file));

        try {

            // Falls back to the first selected file when no URI is set. A name without a dot makes
            // lastIndexOf return -1 and substring throw. The catch then keeps the new fileUri and
            // fileName, but fileBaseName keeps its old value.
            if (fileUri == null && selectedFiles != null && selectedFiles.size() >= 1) {
                fileUri = Uri.parse(selectedFiles.get(0).getUri());
                fileName = selectedFiles.get(0).getTitle();
                fileBaseName = fileName.substring(0,
                        fileName.lastIndexOf('.'));
            }
        } catch (Exception e) {
        }

        if (fileUri != null) {
            String extension = null;

            isSubscribed();

            // "Original" means the output keeps the source file's extension.
            if (defaultFormat != null && !defaultFormat.equals("Original")) {
                extension = defaultFormat;
            } else {
                extension = getDefaultExtension(fileName);
            }

            final ProcessorsFactory.ProcessorType type = ProcessorsFactory.ProcessorType.VIDEO_CONVERTER;

            outputPath = FileUtils.buildOutputPath(type, encodedFilename, "." + extension);

            // Without tree access, VOB output on Android 11 and later goes under the downloads
            // directory, and every other format goes under the movies directory. With tree access
            // the built path is used unchanged.
            boolean hasTreeAccess = FileUtils.hasTreeAccess(getActivityContext());
            if (!hasTreeAccess && extension.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outputPath = AppConfig.downloadsDirPath + outputPath;
            } else if (!hasTreeAccess) {
                outputPath = AppConfig.moviesDirPath + outputPath;
            }

            initProcessorsFactory();
            currentProcessor = processorsFactory.createProcessor(type);

            // 125 is used as the source audio bitrate when no media processor is available.
            this.originalAudioBitrate = this.mediaProcessor == null ? 125 : this.mediaProcessor.getAudioBitrate();

            // A bitrate already chosen by the user is kept. Only an unset value defaults to the
            // source bitrate.
            if (audioBitrateValue == null) {
                audioBitrateValue = String.valueOf(originalAudioBitrate);
            }

            String outputLog = null;
            if (mediaProcessor != null) {
                outputLog = mediaProcessor.getOutputLog();
            }

            boolean highQuality = false;

            if (highQualityCheckBox != null) {
                highQuality = highQualityCheckBox.isChecked();
            }

            try {

                // An empty selection list makes get(0) throw here. The outer catch then shows the
                // retry message.
                final ProcessingInfo info = new ProcessingInfo(
                        Uri.parse(getSelectedFiles().get(0).getUri()),
                        outputPath,
                        encodedFilename,
                        String.valueOf(originalAudioBitrate),
                        audioBitrateValue,
                        null,
                        originalResolution,
                        selectedResolution,
                        encodingType,
                        type,
                        durationValue,
                        outputLog,
                        frameRateValue,
                        qualitySeekBar.getProgress(),
                        bitrateSeekBar.getProgress(),
                        allowDelete,
                        highQuality,
                        videoCodec,
                        audioCodec,
                        getFormatCode(audioName),
                        audioBitrate,
                        codecName,
                        fileName2,
                        fileExtension,
                        audioCodecValue,
                        bitrateValue,
                        isFastStart,
                        RemoteConfigManager.getInstance().getCanUseYuvj420PixFmt(getActivityContext()));

                // A failure in this block leaves the stream lists unset but does not stop the
                // conversion.
                try {
                    info.setVideoStreamIndex(filePath);
                    info.setAudioCodecName(codecLabel(audioCodec));

                    info.setVideoCodecName(codecLabel(videoCodec));
                    info.setInputFilePath(fileNameOf(getSelectedFiles().get(0)));
                    info.setInputFileSize(getSelectedFiles().get(0).getSize());
                    info.setSubtitleEncodeType(ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM);
                    info.setAudioEncodeType(ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM);
                    ArrayList<StreamInfo> embeddedAudioStreams = new ArrayList<>();
                    ArrayList<StreamInfo> externalAudioStreams = new ArrayList<>();
                    // Streams are split into external files and embedded tracks, which
                    // ProcessingInfo keeps in separate lists.
                    for (StreamInfo streamInfo : this.audioStreams) {
                        if (streamInfo.isExternal()) {
                            externalAudioStreams.add(streamInfo.clone());
                        } else {
                            embeddedAudioStreams.add(streamInfo.clone());
                        }
                    }
                    info.setExternalAudioList(externalAudioStreams);
                    info.setSelectedAudioList(embeddedAudioStreams);

                    ArrayList<StreamInfo> embeddedSubtitleStreams = new ArrayList<>();
                    ArrayList<StreamInfo> externalSubtitleStreams = new ArrayList<>();

                    for (StreamInfo subtitleStream : this.subtitleTracks) {
                        if (subtitleStream.isExternal()) {
                            externalSubtitleStreams.add(subtitleStream.clone());
                        } else {
                            embeddedSubtitleStreams.add(subtitleStream.clone());
                        }
                    }
                    info.setExternalSubtitles(externalSubtitleStreams);
                    info.setSelectedSubList(embeddedSubtitleStreams);


                } catch (Exception e) {
                }
                if (mediaProcessor != null) {

                    info.setOriginalVideoBitrate(mediaProcessor.getBitrate());

                    // Unknown source bitrate: plain compression is not possible
                    if (mediaProcessor.getBitrate() < 0 && info.getEncodingType() != EncodingType.HIGH_QUALITY_COMPRESS) {
                        info.setEncodingType(EncodingType.CONVERT);
                    }

                } else
                    info.setOriginalVideoBitrate(1000);

                info.setChangeRotation(rotationChanged);
                info.setOriginalRotationAngle(originalRotation);
                info.setOutputRotationAngle(outputRotation);

                info.setNeedToFlip(flipEnabled);
                // valueOf throws when flipType is null or names no VideoFlip constant. The outer
                // catch turns that into the retry message.
                info.setFlipType(VideoFlip.valueOf(flipType).getCommand());

                info.setUseMediaApi(useMediaApi);
                info.setMaintainAspectRatio(maintainAspectRatio);

                // Set once an ad has been shown for this start, so coming back here does not show
                // another ad.
                boolean isPendingToStart = AppPreferences.isProcessPendingToStart(getActivityContext());

                // Free users see an ad first; the process is started afterwards by the pending runnable
                if (User.instance.getType() == User.Type.FREE && !isPendingToStart &&
                        ((!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) || !AppConfig.isLoaded)
                                && RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext()))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);

                    AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                    processStarted = false;
                    // The runnable captures this ProcessingInfo, so the settings in effect now are
                    // the ones used after the ad.
                    pendingRunnable = () -> {
                        processStarted = true;
                        startProcessing(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, getSelectedFiles().get(0), info);
                    };

                    setInProgress(false);

                    showRewardedAd();

                    // Processing does not start here. It starts only when the pending runnable
                    // runs.
                    return;
                } else {
                    processStarted = true;
                    pendingRunnable = null;
                }
                Bundle bundle2 = new Bundle();
                bundle2.putString("EVENT_STATE", "Started");
                // When both flags are set, "Watched Rewarded" overwrites "Shown Earlier". The
                // event is logged only if at least one is set.
                if (isPendingToStart) {
                    bundle2.putString("AD_STATUS", "Shown Earlier");
                }
                if (AppConfig.isLoaded) {
                    bundle2.putString("AD_STATUS", "Watched Rewarded");
                }
                if (isPendingToStart || AppConfig.isLoaded) {
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle2);
                }
                // Cleared so a reward from this start is not counted for the next conversion.
                AppConfig.isLoaded = false;

                startProcessing(
                        ProcessorsFactory.ProcessorType.VIDEO_CONVERTER,
                        getSelectedFiles().get(0),
                        info
                );

            } catch (NoClassDefFoundError | Exception | UnsatisfiedLinkError t) {
                t.printStackTrace();
                // No dialog is shown on an activity that is already finishing.
                if (!isFinishing()) {
                    hideProgress();
                    showErrorMessage(getString(R.string.try_again_msg_on_fail));
                }
            }
        } else {
            hideProgress();
            showFailure(getString(R.string.please_select_file));
        }
    }

    static boolean accessRotationChanged(VideoConverterActivity activity) {
        return activity.rotationChanged;
    }

    static EncodingProfile accessActiveProfile(VideoConverterActivity activity) {
        return activity.findActiveProfile();
    }

    /**
     * Compares heights as integers. A null or unparsable height gives false, and so does an equal
     * height.
     */
    private boolean isSelectedLarger() {
        boolean isLarge = false;
        try {
            int originalH = Integer.parseInt(originalResolution.getHeight());
            int selectedH = Integer.parseInt(selectedResolution.getHeight());
            if (selectedH > originalH) {
                isLarge = true;
            }
        } catch (Exception e) {
        }

        return isLarge;
    }

    private void launchSubtitlePicker() {
        try {
            FirebaseAnalytics.getInstance(this).logEvent("VCON_ADD_EXT_SUBTITLE", new Bundle());
            subtitlePickerLauncher.launch(new String[]{"*/*"});
        } catch (ActivityNotFoundException ex) {
            AppUtils.showToast(getActivityContext(), getString(R.string.no_application_found_to_handle_this_action), 0);
        }
    }

    static boolean accessFlipEnabled(VideoConverterActivity activity) {
        return activity.flipEnabled;
    }

    static String accessPresetName(VideoConverterActivity activity, int value) {
        return activity.presetNameFor(value);
    }

    /**
     * Mirror of isSelectedLarger. Equal, null or unparsable heights give false.
     */
    private boolean isSelectedSmaller() {
        boolean isSmall = false;
        try {
            int originalH = Integer.parseInt(originalResolution.getHeight());
            int selectedH = Integer.parseInt(selectedResolution.getHeight());
            if (selectedH < originalH) {
                isSmall = true;
            }
        } catch (Exception e) {
        }
        return isSmall;
    }

    /**
     * Warns when more than one audio stream is picked, or when several files use add-all. Add-all
     * is then reset to default unless exactly one file is selected.
     */
    private void checkStreamCompatibility() {

        if (countSelected(audioStreams) > 1 ||
                (hasMultipleFiles() && audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM)) {
            AppUtils.showErrorDialog(this, getActivityContext().getResources().getString(R.string.caution_txt), getActivityContext().getResources().getString(R.string.format_not_support_multiple), false, null);
        }

        if (!hasSingleFile() && this.audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) {
            updateAudioLabel(ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM, allowDelete);
        }

        if (hasSingleFile()) {
           updateAudioSelection();
        }

    }

    static Resolution accessSelectedResolution(VideoConverterActivity activity) {
        return activity.selectedResolution;
    }

    static String accessQualityDisableMessage(VideoConverterActivity activity) {
        return activity.buildQualityDisableMessage();
    }

    private SeekBar.OnSeekBarChangeListener createBitrateSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Vorbis needs at least 45 kbps, so the percentage is raised to reach it
                if (hasSingleFile() && (VideoConverterActivity.accessSelectedCodec(VideoConverterActivity.this) == Codec.vorbis
                        || (VideoConverterActivity.accessSelectedCodec(VideoConverterActivity.this) == Codec.RECOMMENDED
                        && VideoConverterActivity.accessDefaultCodec(VideoConverterActivity.this) == Codec.vorbis))
                        && mediaProcessor != null && ((double) mediaProcessor.getAudioBitrate() * (progress / 100.0) < 45.0)) {
                    // Raises the percent to the smallest value that reaches 45 kbps, capped at
                    // 200. For example, a 128 kbps source at 30% gives 38.4 kbps, and
                    // ceil(4500/128) = 36% gives 46.08 kbps. A source below 22.5 kbps stays under
                    // 45 even at 200%. A bitrate of 0 yields Infinity, which the cap turns into
                    // 200.
                    progress = Math.min((int) Math.ceil(4500.0 / (float) mediaProcessor.getAudioBitrate()), 200);
                    VideoConverterActivity.accessBitrateSeekBar(VideoConverterActivity.this).setProgress(progress);
                } else if (progress < 5) {
                    progress = 5;
                    VideoConverterActivity.accessBitrateSeekBar(VideoConverterActivity.this).setProgress(progress);
                }
                VideoConverterActivity.accessPercentLabel(VideoConverterActivity.this)
                        .setText(String.format(Locale.US, "%d%%", progress));

                VideoConverterActivity.accessRefreshSizeEstimate(VideoConverterActivity.this);
                VideoConverterActivity.accessSetBitratePercent(VideoConverterActivity.this, String.valueOf(progress));

                // Settings are enabled when the percent leaves 100. Returning to 100 does not
                // disable them again.
                if (progress != 100) {
                    VideoConverterActivity.accessSetSettingsEnabled(VideoConverterActivity.this, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    /**
     * Switches between compress mode and plain convert and resets the sliders to their defaults.
     */
    private void onQualityToggled(boolean enabled) {

        applyCompressMode(enabled);

        if (enabled) {

            setCompressControlsVisible(true);

            // Compression needs a target resolution. Without one, the switch is turned back off
            // and an error is shown.
            if (selectedResolution != null) {
                if (highQualityCheckBox.isChecked()) {
                    encodingType = EncodingType.HIGH_QUALITY_COMPRESS;
                } else {
                    encodingType = EncodingType.COMPRESS;
                }
            } else {
                advancedSwitch.setChecked(false);
                showFailure(getResources().getString(R.string.resolution_low_msg));
            }

            if (qualitySeekBar != null) {
                qualitySeekBar.setProgress(70);
            }

            if (bitrateSeekBar != null) {
                // The audio bitrate slider stays disabled for MP2.
                bitrateSeekBar.setEnabled(audioCodec != Codec.mp2);
                bitrateSeekBar.setProgress(100);
            }
            updateVideoCodecText(true);

        } else {

            setCompressControlsVisible(false);
            qualitySeekBar.setVisibility(View.GONE);
            bitrateSeekBar.setVisibility(View.GONE);
            encodingType = EncodingType.CONVERT;
            resetConversionSettings();
        }
        updateCodecState();
    }

    /**
     * After a change, warns when several files use add-all or default subtitles, or when any
     * subtitle track is selected.
     */
    private void validateStreamSelection(boolean isChanged) {

        if (isChanged) {
            if (hasMultipleFiles() &&
                    (subtitleStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM || subtitleStreamOperation == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM)) {
                AppUtils.showErrorDialog(this, getActivityContext().getResources().getString(R.string.caution_txt), getActivityContext().getResources().getString(R.string.format_not_support_multiple), false, null);
            }else if(countSelected(subtitleTracks) > 0){
                AppUtils.showErrorDialog(this, getActivityContext().getResources().getString(R.string.caution_txt), getActivityContext().getResources().getString(R.string.format_not_support_multiple), false, null);
            }
        }

        if (hasSingleFile()) {

            // With one file, the subtitle tracks are resolved and then all deselected. Several
            // files show the no-stream label instead.
            resolveSubtitleStreams();

            if (subtitleTracks.size() > 0) {
                for (StreamInfo info :
                        subtitleTracks) {
                    info.setSelected(false);
                }
            }

            updateStreamText(subtitleTracks);
        }else{
            updateStreamOperationText(ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
        }

    }

    static String accessAudioBitrate(VideoConverterActivity activity) {
        return activity.audioBitrate;
    }

    static Codec accessDefaultCodec(VideoConverterActivity activity) {
        return activity.resolveDefaultCodec();
    }

    private String[] getCommandArgs(String selectedFilename) {
        return FfmpegCommandBuilder.getInstance()
                .buildArgs(BaseCommandGenerator
                        .parseVideoFormat(selectedFilename));
    }

    private void showTrackedMessage(String message) {
        trackEvent(message, "VideoConverterActivity");
        lifecycleHelper.attach(this);
    }

    /**
     * Also saves the expanded state in preferences.
     */
    private void toggleAdvancedSection(boolean expanded) {

        advancedHeader.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                expanded ? R.drawable.ic_keyboard_arrow_up_black_24dp : R.drawable.ic_keyboard_arrow_down_black_24dp,
                0);
        optionsGroup.setVisibility(expanded ? View.VISIBLE : View.GONE);
        AppPreferences.setAdvanceGroupVisible(getActivityContext(), expanded);
        // Pro badges show only when the section is expanded, the user is not subscribed and cannot
        // add more files. A badge stays hidden once its feature has been rewarded.
        if (expanded && !isSubscribed() && !canAddMoreFiles()) {
            rotationPro.setVisibility(rotationRewarded ? View.GONE : View.VISIBLE);
            flipPro.setVisibility(flipRewarded ? View.GONE : View.VISIBLE);
        } else {
            rotationPro.setVisibility(View.GONE);
            flipPro.setVisibility(View.GONE);
        }
    }
}
