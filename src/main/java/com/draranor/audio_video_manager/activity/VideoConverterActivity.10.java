package com.draranor.audio_video_manager.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.converter.command.BaseCommandGenerator;
import ads.interstitial.RemoteConfigManager;
import app.dialog.OutputOptionsSheet;
import files.MediaModel;
import app.format.FfmpegCommandBuilder2;
import app.about.ProfileEditFragment;
import report.BugReporter;
import report.FileExtractionReporter;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;
import java.util.ArrayList;
import java.util.Objects;

public class VideoConverterActivity extends BaseConversionActivity
        implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener, ProfileEditFragment.ProfileEditListener {
    TextView formatSelector;
    TextView audioCodecLabel;//used for resolution selection
    TextView fpsSelector;
    TextView codecText;
    TextView aspectLabel;
    TextView fileSizeLabel;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> audioStreams2; //used for formatSelector options
    ArrayList<StreamInfo> convertedFiles; //used for fpsSelector options
    ArrayList<StreamInfo> allFiles; //used for quality options
    ArrayList<StreamInfo> codecOptions;  //used for codec selector options
    ArrayList<StreamInfo> rotationOptions; //used for rotation selector options
    ArrayList<StreamInfo> flipOptions; //used for flip selector options

    private EncodingProfile selectedProfile = null;
    private String codecName; //fps
    private String audioName; // quality
    private String qualityName; //rotation
    private String flip;//flip
    private Codec videoCodec; //videoCodec
    private String audioBitrate; // original frame rate
    private int audioChannels = 0; //rotation value
    private boolean audioDisabled = false;
    private boolean denoise = false;
    private boolean subscribed;
    private boolean codecRewarded = false;
    private boolean hardwareEncodingRewarded = false;
    private Resolution2 originalResolution;
    private Resolution2 selectedResolution; //to remember the selected resolution

    private boolean isAudioEnabled = true;
    private boolean isFinished = false;
    private boolean isFileListOpen = false;

    ArrayList<EncodingProfile> conversionProfiles;

    @Override
    protected void initExtraViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        setContentView(R.layout.activity_video_converter);
        screenTracker.setScreenName("VideoConverterActivity");
        // Reward state is restored before views and option lists are built, so they see earlier
        // rewards.
        if (savedInstanceState != null) {
            restoreRewardState(savedInstanceState);
        }
        hostActivity = getHostActivity();
        conversionProfiles = new ArrayList<>();
        initViews();
        observeUserType3();

        registerLaunchers();
        // Reporters are reset before a new file extraction starts.
        BugReporter.getInstance().resetState();
        FileExtractionReporter.getInstance().resetState();
        extractFileInfo();
    }

    @Override
    public void onPrepareOutput() {
        super.setProcessingState(false);
    }

    @Override
    public void resumePendingAction() {
        // An open file list takes precedence over finishing. Each flag is cleared before its
        // action, so a pending action runs once.
        if (isFileListOpen) {
            isFileListOpen = false;
            showFileList();
        } else if (isFinished) {
            isFinished = false;
            finishConversion();
        }
    }

    @Override
    public void onCanceled() {
    }

    @Override
    public void startProcessing() {
        boolean encodeAudio = false;
        boolean constrainedGrowth = false;

        boolean hasMultipleAudioStreams = false;


        boolean isH264Convert = false;

        if (encodingType == EncodingType.CONVERT) {
            isH264Convert = videoCodec == Codec.h264baseline
                    || videoCodec == Codec.h264high
                    || videoCodec == Codec.h264main
                    || videoCodec == Codec.h264high_l4
                    || videoCodec == Codec.libx265;
        }


        // Audio is re-encoded for explicit H.264 or x265 conversions, for a recommended codec that
        // falls back to H.264 baseline, and for batch conversions that keep the original container
        // with the recommended codec.
        encodeAudio |= ((encodingType == EncodingType.CONVERT) && videoCodec == Codec.RECOMMENDED && getFallbackCodec() == Codec.h264baseline)
                | isH264Convert | (hasMultipleFiles() && equalsNullable(defaultFormat, "Original") && videoCodec == Codec.RECOMMENDED && encodingType == EncodingType.CONVERT);


        if (encodingType == EncodingType.COMPRESS) {
            constrainedGrowth = videoCodec == Codec.h264baseline || videoCodec == Codec.h264main || videoCodec == Codec.h264high
                    || videoCodec == Codec.h264high_l4 || videoCodec == Codec.libx265
                    || hasMultipleFiles() && equalsNullable(defaultFormat, "Original") && videoCodec == Codec.RECOMMENDED
                    || (videoCodec == Codec.RECOMMENDED && getFallbackCodec() == Codec.h264baseline);

        }
        // Anything that re-encodes audio is also treated as constrained growth, so this holds for
        // CONVERT as well as COMPRESS.
        constrainedGrowth = encodeAudio | constrainedGrowth;

        boolean loadExternalAudioOption = FfmpegCommandBuilder2.getInstance().supportsFormat(defaultFormat);

        String title = ((MediaModel) getSelectedFiles().get(0)).getTitle();
        // Only the last extension is removed; for example "clip.final.mp4" gives "clip.final". A
        // title without a dot is kept whole. At least one file must be selected.
        int extIndex = title.lastIndexOf('.');
        if (extIndex == -1) {
            extIndex = title.length();
        }

        String tempNameWithoutExt = this.fileBaseName;
        // An explicit base name takes precedence over one derived from the first file's title.
        if (tempNameWithoutExt == null) {
            tempNameWithoutExt = ((MediaModel) getSelectedFiles().get(0)).getTitle().substring(0, extIndex);
        }

        String modifiedFileName = tempNameWithoutExt;
        String formatTag = "." + defaultFormat;
        showControllerDialog(modifiedFileName, formatTag, ProcessorsFactory.ProcessorType.VIDEO_CONVERTER,
                mediaProcessor != null ? mediaProcessor.getAudioBitrate() : 320,
                constrainedGrowth, getSelectedFiles().size(), loadExternalAudioOption,
                hasMultipleAudioStreams, canUseHardwareEncoding(),
                isSubscribed() || hardwareEncodingRewarded);
    }

    @Override
    public void onStarted() {
        super.onProcessStarted();
    }

    @Override
    public void onProgress2(float percent, final String remainingTime, final String currentTask) {
        super.updateProgress(percent, remainingTime, currentTask);
    }

    @Override
    public void onProcessingFinished() {
        long savings;
        if (encodingType == EncodingType.COMPRESS || encodingType == EncodingType.HIGH_QUALITY_COMPRESS) {
            long initFileSize = AppUtils.getFileSize(sourceFile.getPath());
            long afterCompressedFileSize = AppUtils.getFileSize(outputPath);
            // Only show users a message box if their compressed file size is smaller than their original media file
            if (afterCompressedFileSize < initFileSize) {
                // For example, a 10 MB source compressed to 7 MB reports 3 MB saved.
                savings = initFileSize - afterCompressedFileSize;
                String formattedSaving = AppUtils.formatFileSize(savings);
                super.showSavingsMessage(formattedSaving);
            }
        }
    }

    /**
     * The list is built once and cached, but the pass with the current rotation runs on every
     * call.
     */
    public ArrayList<StreamInfo> getRotationOptions() {
        if (rotationOptions == null) {
            this.rotationOptions = new ArrayList<>();
            // Only -90 gets the anti-clockwise caption; 0, 90 and 180 are all captioned clockwise.
            int[] values = {0, 90, -90, 180};
            int[] drawables = {R.drawable.lone_tree_0, R.drawable.lone_tree_90, R.drawable.lone_tree_n90, R.drawable.lone_tree_180};
            String[] captions = {
                    getString(R.string.clockwise_rotation),
                    getString(R.string.clockwise_rotation),
                    getString(R.string.anti_clockwise_rotation),
                    getString(R.string.clockwise_rotation)
            };

            for (int i = 0; i < values.length; i++) {
                StreamInfo info = new StreamInfo(String.valueOf(values[i]), "", "", false, captions[i]);
                info.setHaveImageIcon(true);
                info.setImageIconId(drawables[i]);
                rotationOptions.add(info);
            }
        }
        filterTracksByLanguage(rotationOptions, qualityName);
        return rotationOptions;
    }

    public String getStringById(int id) {
        return getResources().getString(id);
    }

    public void setFps(String selectedFps) {
        int fpsThreshold = 23;
        if (videoCodec == Codec.mpeg1video) {
            try {
                // MPEG-1 rejects rates below 23: the dialog is shown and nothing is changed. A
                // value that does not parse, such as "Original", skips this check and is accepted.
                if (Double.parseDouble(selectedFps) < fpsThreshold) {
                    AppUtils.showErrorDialog(VideoConverterActivity.this,
                            getActivityContext().getResources().getString(R.string.attention),
                            getActivityContext().getResources().getString(R.string.warning_lower_fps_for_mpeg1),
                            false,
                            null);
                    return;
                }
            } catch (Exception ignored) {}
        }
        codecName = selectedFps;
        fpsSelector.setText(selectedFps);
        filterTracksByLanguage(convertedFiles, codecName);

        // The profile stays selected only if its frame rate equals the new one, or it is
        // "Original" and the new value equals the source rate kept in audioBitrate. If that source
        // rate is null, an "Original" profile is kept.
        if (selectedProfile == null || selectedProfile.getFrameRate() == null
                || (!selectedProfile.getFrameRate().equalsIgnoreCase("Original") && !selectedProfile.getFrameRate().equalsIgnoreCase(selectedFps))
                || (selectedProfile.getFrameRate().equalsIgnoreCase("Original")
                && audioBitrate != null
                && !audioBitrate.equalsIgnoreCase(selectedFps)
        )) {
            applyProfile(null);
        }
    }

    public void setFormat(String selectedFormat) {
        // A null format is ignored. Otherwise the format is stored before the codec recommendation
        // is refreshed.
        if (selectedFormat == null) {
            return;
        }
        this.defaultFormat = selectedFormat;
        formatSelector.setText(selectedFormat);
        updateCodecRecommendation();

        AppPreferences.setLastSelectedFormat(this, selectedFormat);
        filterTracksByLanguage(audioStreams2, defaultFormat);

        boolean profileFormatDifferent = selectedProfile != null
                && selectedProfile.getFormat() != null
                && (
                (!selectedProfile.getFormat().equalsIgnoreCase("Original") &&
                        !selectedFormat.equalsIgnoreCase(selectedProfile.getFormat()))
                        || (selectedProfile.getFormat().equalsIgnoreCase("Original")
                        && !selectedFormat.equalsIgnoreCase(getFormattedFileName()) && hasSingleFile())
                        || (selectedProfile.getFormat().equalsIgnoreCase("Original")
                        && !selectedFormat.equalsIgnoreCase("Original") && hasMultipleFiles())
        );

        if (selectedProfile == null
                || selectedProfile.getFormat() == null
                || profileFormatDifferent) {
            applyProfile(null);
        }
    }

    public void setFormatOptions(ArrayList<StreamInfo> formatOptions) {
        if (formatOptions != null) {
            this.audioStreams2 = formatOptions;
        }
    }

    public void setResolution(Resolution2 resolution) {
        if (resolution == null) {
            return;
        }
        // The flag is set when the resolution is pro-only or remote config forces the aspect
        // ratio.
        isAudioEnabled = resolution.isProOnly() | RemoteConfigManager.getInstance().getForceMaintainRatio(this);

        String label = resolution.getLabel();
        // Every label except "Original" gets a "P" suffix.
        if (!equalsNullable(resolution.getLabel(), "Original")) {
            label += "P";
        }

        // a "-1" side is scaled from the other one, so the label shows the fixed side
        if (!resolution.getWidth().isEmpty() && !resolution.getHeight().isEmpty()) {
            // A "-1" side is scaled from the other one, so the label shows the fixed side; for
            // example width "-1" and height "720" gives "720P". Width and height must be non-null
            // here.
            if (equalsNullable(resolution.getWidth(), "-1")) {
                label = resolution.getHeight() + "P";
            } else if (equalsNullable(resolution.getHeight(), "-1")) {
                label = resolution.getWidth() + "P";
            }
        }

        audioCodecLabel.setText(label);
        selectedResolution = resolution;
        updateCodecState();

        if (selectedProfile == null
                || selectedProfile.getResolution() == null
                || (!selectedProfile.getResolution().getLabel().equalsIgnoreCase("Original") && !selectedProfile.getResolution().isSameAs(resolution))
                || (selectedProfile.getResolution().getLabel().equalsIgnoreCase("Original") && originalResolution != null && !originalResolution.isSameAs(resolution))) {

            applyProfile(null);
        }
    }

    /**
     * Levels 1 to 5 are offered; 1, 3 and 5 carry high, medium and low hints.
     */
    public ArrayList<StreamInfo> getQualityOptions() {
        if (allFiles == null) {
            allFiles = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                if (i == 1) {
                    allFiles.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(R.string.high_quality_hint) + " )"));
                } else if (i == 3) {
                    allFiles.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(R.string.medium_quality_hint) + " )"));
                } else if (i == 5) {
                    allFiles.add(new StreamInfo(String.valueOf(i), "", "", false, " ( " + getString(R.string.low_quality_hint) + " )"));
                } else {
                    allFiles.add(new StreamInfo(String.valueOf(i), "", "", false));
                }
            }
        }
        filterTracksByLanguage(allFiles, audioName);
        return allFiles;
    }

    public ArrayList<StreamInfo> getCodecOptions(String format) {
        // Unlike rotation and quality, the codec list is rebuilt on every call because it depends
        // on format and current settings.
        this.codecOptions = new ArrayList<>();
        codecOptions.clear();
        String codec1Name = "", codec2Name = "";
        boolean mediacodecSupported = hasSingleFile() && canEncodeVideo();

        if (mediacodecSupported) {
            codec1Name = getCodecDisplayName(getAudioCodec());
        }
        codec2Name = getCodecDisplayName(getFallbackCodec());

        if (hasMultipleFiles() ) {
            codecOptions.add(new StreamInfo(getString(R.string.codec_recommendation), "", "", false, "", buildCodecDescription("recommended", 2)));

            if (encodingType == EncodingType.CONVERT) {
                // For batches, fast is offered only when resolution, frame rate and orientation
                // match the source: original resolution, "original" fps, no rotation and no flip.
                if (originalResolution != null
                        && originalResolution.isSameAs(selectedResolution)
                        && equalsNullable(codecName, "original")
                        && !audioDisabled
                        && !denoise
                ) {
                    codecOptions.add(new StreamInfo(getString(R.string.fast_codec), "", "", false, "", buildCodecDescription("fast", 1)));
                }
            }
        }
        // Per-codec entries appear for a single file, or for a batch whose format is not
        // "original". The fallback codec comes first and is tagged as recommended only for a
        // single file.
        if (hasSingleFile() || !equalsNullable(format, "original")) {
            String recommendationTag = hasSingleFile() ? " ( " + getString(R.string.codec_recommendation) + " )" : "";
            codecOptions.add(new StreamInfo(codec2Name, "", "", false, recommendationTag, buildCodecDescription(codec2Name, 0)));
            // The hardware codec is listed only for a single file that the device can encode.
            if (mediacodecSupported && codec1Name != null) {
                codecOptions.add(new StreamInfo(codec1Name, "", "", false, " ( " + getString(R.string.fast_codec) + " )", buildCodecDescription("fast", 1)));
            }

            String[] allCodecs = getSupportedCodecs(format);

            String skippedCodecs = codec2Name + " " + codec1Name + " h264";
            String modelOutputExt = FfmpegCommandBuilder2.getInstance().getExcludedCodecs();
            if (allCodecs != null) {
                for (int j = 0; j < allCodecs.length; j++) {
                    // This is a substring test against the joined names, so any codec whose name
                    // appears inside the fallback name, the hardware name or "h264" is left out.
                    // Codecs from the builder's excluded list are dropped the same way.
                    if (skippedCodecs.contains(allCodecs[j]) || modelOutputExt.contains(allCodecs[j])) {
                        continue;
                    }
                    codecOptions.add(new StreamInfo(allCodecs[j], "", "", false, "", buildCodecDescription(allCodecs[j], 0)));

                    if (Objects.equals(allCodecs[j], "x265 (hevc)") || Objects.equals(allCodecs[j], "xvid")) {
                        // x265 and xvid are marked pro unless a codec reward was earned, the user
                        // is subscribed, or more files may be added.
                        codecOptions.get(codecOptions.size() - 1).setPro(!codecRewarded && !isSubscribed() && !canAddMoreFiles());
                    }
                }
            }
        }
        // The default audio codec is applied only after the codec list is complete.
        applyDefaultAudioCodec();
        return codecOptions;
    }

    public void selectFormat(ArrayList<String> supported, String defaultFormat) {
        // The lookup lowercases the name, so supported entries must be lowercase. A null or
        // unknown format falls back to index 0, and supported must be non-empty.
        int index = defaultFormat != null ? supported.indexOf(defaultFormat.toLowerCase()) : 0;
        if (index >= supported.size() || index < 0) {
            index = 0;
        }

        // Applying a format first when none is set gives the search-match check below a non-null
        // value.
        if (this.defaultFormat == null) {
            setFormat(supported.get(index));
        }

        // Non-subscribers whose current format matches are moved to the first supported format.
        if (isSearchMatch(this.defaultFormat) && !isSubscribed()) {
            index = 0;
            this.defaultFormat = supported.get(index);
        }

        selectedFormatIndex = index;
        setFormat(supported.get(index));
    }

    public void setRotation(String rotation) {
        int value = 0;
        try {
            // Everything except digits, sign and dot is stripped; for example "90°" gives 90. A
            // decimal like "90.0" fails to parse and counts as 0, meaning no rotation. The
            // rotation must be non-null.
            String digitsOnly = rotation.replaceAll("[^\\d-+.]", "");
            value = Integer.parseInt(digitsOnly);
        } catch (NumberFormatException ignored) {
        }

        // Any non-zero rotation sets this flag, and a set flag hides the fast codec option for
        // batch conversions.
        audioDisabled = value != 0;
        qualityName = rotation;
        audioChannels = value;
        aspectLabel.setText(rotation);
        filterTracksByLanguage(rotationOptions, qualityName);

        if (selectedProfile == null
                || selectedProfile.getRotation() == null
                || !selectedProfile.getRotation().equalsIgnoreCase(rotation)) {
            applyProfile(null);
        }
    }

    public void setFlip(VideoFlip videoFlip) {
        // Any flip other than NO_FLIP sets this flag, and a set flag also hides the fast codec
        // option.
        denoise = videoFlip != VideoFlip.NO_FLIP;
        flip = videoFlip.getFlipType();
        // Underscores become spaces for both the label and the matching option.
        fileSizeLabel.setText(flip.replaceAll("_", " "));
        filterTracksByLanguage(flipOptions, flip.replaceAll("_", " "));
        // The flip is matched by enum name against the profile's value, ignoring case.
        if (selectedProfile == null
                || selectedProfile.getFlip() == null
                || !videoFlip.name().equalsIgnoreCase(selectedProfile.getFlip())) {
            applyProfile(null);
        }
    }

    /**
     * Type 0 parses a named codec, 1 selects FAST and any other value selects RECOMMENDED.
     */
    public void setCodec(String codecName, int type, boolean override) {
        if (type == 0) {
            videoCodec = BaseCommandGenerator.parseVideoCodec(codecName);
        } else if (type == 1) {
            videoCodec = Codec.FAST;
        } else {
            videoCodec = Codec.RECOMMENDED;
       }

        codecText.setText(codecName);
        // Resolution is capped for every codec except FAST.
        if (videoCodec != Codec.FAST){
            capResolution();
        }
        updateSizeEstimate();
        updateCodecState();
        fixFrameRate();

        filterTracksByLanguage(codecOptions, codecName);

        // The profile can only be detached when override is true.
        if (override && (selectedProfile == null
                || selectedProfile.getVideoCodec() == null
                || (selectedProfile.getVideoCodec().equalsIgnoreCase(getString(R.string.codec_recommendation)) && type!= 2)
                || (selectedProfile.getVideoCodec().equalsIgnoreCase(getString(R.string.fast_codec)) && type!= 1)
                || (type == 0 && !selectedProfile.getVideoCodec().equalsIgnoreCase(codecName)))) {

            applyProfile(null);
        }

    }

    @Override
    public void onProfileCreated(EncodingProfile newProfile) {
        Bundle params = new Bundle();
        params.putString("FORMAT", newProfile.getFormat());
        params.putString("RESOLUTION", newProfile.getResolution() != null ? newProfile.getResolution().getLabel() : "null");
        params.putString("FPS", newProfile.getFrameRate() != null ? newProfile.getFrameRate() : "null");
        params.putString("VIDEO_CODEC", newProfile.getVideoCodec() != null ? newProfile.getVideoCodec() : "null");
        params.putString("AUDIO_CODEC", newProfile.getAudioCodec() != null ? newProfile.getAudioCodec() : "null");
        params.putString("VIDEO_QUALITY", newProfile.getVideoQuality() != null ? newProfile.getVideoQuality() : "null");
        params.putString("ROTATION", newProfile.getRotation() != null ? newProfile.getRotation() : "null");
        params.putString("FLIP", newProfile.getFlip() != null ? newProfile.getFlip().toString() : "null");
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("VIDEO_CONVERSION_PROFILE_CREATE", params);

        Bundle actionParam = new Bundle();
        actionParam.putString("EVENT_STATE", "CREATED");
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("VIDEO_CONVERSION_PROFILE", actionParam);
        F0().X0();
        // The new profile is stored, and any other default cleared, before it is applied.
        conversionProfiles.add(newProfile);
        if (newProfile.isDefaultProfile()) {
            deselectOthers(newProfile);
        }

        prepareFile();
        applyProfile(newProfile);
    }

    @Override
    public void onProfileUpdated(EncodingProfile updatedProfile) {
        Bundle params = new Bundle();
        params.putString("FORMAT", updatedProfile.getFormat() != null ? updatedProfile.getFormat() : "null");
        params.putString("RESOLUTION", updatedProfile.getResolution() != null ? updatedProfile.getResolution().getLabel() : "null");
        params.putString("FPS", updatedProfile.getFrameRate() != null ? updatedProfile.getFrameRate() : "null");
        params.putString("VIDEO_CODEC", updatedProfile.getVideoCodec() != null ? updatedProfile.getVideoCodec() : "null");
        params.putString("AUDIO_CODEC", updatedProfile.getAudioCodec() != null ? updatedProfile.getAudioCodec() : "null");
        params.putString("VIDEO_QUALITY", updatedProfile.getVideoQuality() != null ? updatedProfile.getVideoQuality() : "null");
        params.putString("ROTATION", updatedProfile.getRotation() != null ? updatedProfile.getRotation() : "null");
        params.putString("FLIP", updatedProfile.getFlip() != null ? updatedProfile.getFlip() : "null");
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("VIDEO_CONVERSION_PROFILE_CREATE", params);

        Bundle actionParam = new Bundle();
        actionParam.putString("EVENT_STATE", "EDITED");
        FirebaseAnalytics.getInstance(getActivityContext()).logEvent("VIDEO_CONVERSION_PROFILE", actionParam);

        F0().X0();
        // Only the first profile with the same unique id is replaced. If none matches, the list is
        // left unchanged.
        for (int i = 0; i < conversionProfiles.size(); i++) {
            if (conversionProfiles.get(i).getUniqueId().equals(updatedProfile.getUniqueId())) {
                conversionProfiles.set(i, updatedProfile);
                break;
            }
        }
        if (updatedProfile.isDefaultProfile()) {
            deselectOthers(updatedProfile);
        }

        prepareFile();

        // This is a reference comparison, so the profile is reapplied only when the selected
        // instance itself is the one updated.
        if (selectedProfile == updatedProfile) {
            applyProfile(updatedProfile);
        }
    }

    @Override
    public void showRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // The height is in pixels; the list stays invisible but still takes up 5 pixels of layout.
        params.height = 5;
        recyclerView.setLayoutParams(params);
    }
}
