/*
 * Collects conversion settings for selected videos and hands them to a single processor or to the
 * batch queue. Startup is a chain: onCreate calls extractMediaInfo, then loadProfiles and
 * onStreamsLoaded. onStreamsLoaded runs initViews4, which binds the views and, for one file,
 * starts the probe in startInfoExtraction, whose onFailure callback fills in tracks, resolutions
 * and codec labels. Dialogs write through setters such as setFormat, setResolution, setFps and
 * setCodec, which call applyProfile(null) when a value stops matching selectedProfile. Premium
 * options pass through showAdThenRun and reward flags kept in saved state. startProcessing opens
 * the output dialog, whose answer leads to startConversion or addBatchItems.
 */
package com.draranor.audio_video_manager.activity;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;

import androidx.lifecycle.Lifecycle;
import app.about.ProfileEditFragment;
import app.converter.command.BaseCommandGenerator;
import app.converter.command.MediaProcessCommand;
import app.dialog.OutputOptionsSheet;
import app.format.FfmpegCommandBuilder2;
import app.mediapicker.ContentUriSource;
import app.util.AppUtils;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.video_isfresh27.R;
import files.AudioModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import metadata.MediaInfoExtractor;
import result.Result;
import android.os.Bundle;
import android.view.View;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import files.MediaModel;
import app.profile.ui.ProfileSelectorSheet;
import usecase.MediaUriLoader;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import androidx.core.content.ContextCompat;
import ads.interstitial.RemoteConfigManager;
import app.about.BottomListDialog;
import report.FileExtractionReporter;
import selection.StreamOperations;
import app.util.DialogCallback;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import java.util.Objects;
import android.content.Context;
import android.widget.CompoundButton;
import app.notification.SelectionStorage;
import app.notification.VideoProfileStorage;
import app.util.AppPreferences;
import java.io.FileNotFoundException;
import android.content.res.Resources;
import android.os.Build;
import android.widget.ProgressBar;
import com.arthenica.ffmpegkit.util.Pair;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import app.util.FileUtils;
import android.content.ActivityNotFoundException;
import android.os.Handler;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import app.format.FfmpegCommandBuilder;
import selection.RewardCallback;
import app.util.AppConfig;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import android.view.ViewGroup;
import report.BugReporter;
import app.util.ScreenNavigationStats;
import android.view.Menu;
import android.view.MenuItem;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen for choosing video conversion settings such as format, codec, resolution, frame rate,
 * rotation, flip and tracks. It also receives processor, output-options and profile-edit
 * callbacks.
 *
 * Conversion screen for a single video. It answers the option dialogs for frame rate, flip and
 * output format, as well as profile selection, and it fills its views once stream info has been
 * extracted from the first selected file.

 *
 * Screen that collects video conversion settings (codec, resolution, quality, flip, subtitles,
 * external audio) and then starts processing, either directly or through the batch queue.

 *
 * Screen for converting a video with optional compression, rotation, flip, codec and stream
 * choices. Some options are premium and can be unlocked for the session by a reward.

 */
public class VideoConverterActivity extends BaseConversionActivity implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener, ProfileEditFragment.ProfileEditListener, ProfileEditFragment.ItemSelectListener {

    ArrayList<StreamInfo> savedAudioStreams;
    ArrayList<StreamInfo> savedSubtitleStreams;
    /**
     * Registered in registerLaunchers and launched by pickExternalAudio with any MIME type. Its
     * callback stores the picked URI in audioUri and loads it at once only after isConverting has
     * been set.
     */
    ActivityResultLauncher<String[]> audioPickerLauncher;
    private SwitchCompat advancedSwitch;
    private TextView advancedSwitchLabel;
    private CheckBox optionCheckBox;
    private AppCompatSpinner profileSpinner;
    private RelativeLayout advancedOptionsLayout;
    private RadioGroup codecRadioGroup;
    private RadioButton defaultCodecButton;
    public String inputFilePath;
    private RadioButton x265RadioButton;
    public String outputFilePath;
    /**
     * Encoder preset name written by setOutputPath, which receives it from the preset seek bar
     * through getPresetName. startConversion and addBatchItem pass it into ProcessingInfo
     * unchanged.
     */
    private String bitrateValue;
    private boolean compressMode;
    public String outputFileName;
    /**
     * Written by setQualityLabel with the CRF value shown in crfValueHolder, and by the resolution
     * initializers with the short side or "Original". updateCodecState treats null as a reason to
     * grey the quality controls, and ProcessingInfo receives it as is.
     */
    private String resolutionValue;
    TextView formatText;
    /**
     * Frame rate from the output-options dialog (onOutputOptionsConfirmed) or from
     * accessSetFrameRate; startConversion passes it to ProcessingInfo. The frame rate chosen on
     * this screen is kept in codecName.
     */
    private String frameRateValue;
    TextView resolutionText;
    /**
     * Probe created by loadMediaInfo for an external audio file. Its callback reads the audio
     * streams back through getMediaInfo, so it is stored before execute is called.
     */
    private MediaProcessCommand mediaInfo;
    TextView fpsText;
    /**
     * URI chosen in the audio picker. loadMediaInfo clears it before loading, so a picked URI is
     * loaded at most once, either right away or from the probe callback.
     */
    private Uri audioUri;
    TextView videoCodecText;
    /**
     * Rotation angle of the source, taken from the probe or from the parse in startRotationCheck.
     * initResolutionOptions swaps width and height unless it is 0 or 180, and ProcessingInfo
     * receives it as the original rotation angle.
     */
    private int profileIndex;
    /**
     * URI chosen in the subtitle picker. loadSubtitleFromUri clears it before loading, in the same
     * way as audioUri.
     */
    private Uri audioUri2;
    TextView audioCodecText;
    private SeekBar qualitySeekBar;
    TextView qualityText;
    private SeekBar bitrateSeekBar;
    TextView rotationText;
    private SeekBar crfSeekBar;
    /**
     * Stored by onOutputOptionsConfirmed together with flipValue and deleteOriginal. These are
     * passed back into startConversion when processing starts later from startProcessing2 or
     * queueOrStartProcessing.
     */
    private boolean includeAudio;
    TextView flipText;
    private SeekBar fpsSeekBar;
    private boolean adFree;
    TextView subtitleText;
    /**
     * Estimated video bitrate computed by updateSizeEstimate; addBatchItem uses it as the
     * compression label when a single file is compressed.
     */
    private int compressLevel;
    private boolean deleteOriginal;
    TextView audioTrackText;
    private TextView audioBitrateLabel;
    TextView audioTrackCountText;
    private TextView audioBitrateHolder;
    TextView subtitleTrackCountText;
    private TextView audioBitratePercentage;
    TextView outputFolderText;
    private TextView crfValueHolder;
    TextView outputNameText;
    private TextView channelLabel;
    TextView denoiseText;
    private TextView codecHint;
    TextView conversionProfileSelector;
    private TextView bitrateValueText;
    TextView conversionProfileHint;
    private TextView subtitleValue;
    TextView streamMappingText;
    private TextView audioCodecHint;
    TextView selectedAudioOne;
    TextView selectedAudioTwo;
    TextView selectedAudioThree;
    /**
     * Audio codec choice: FAST, RECOMMENDED, NONE or a codec parsed from a dialog name.
     * selectCodec is its only writer here and does nothing while it is NONE; the audio codec
     * dialog refuses to open in that state.
     */
    private Codec audioCodec;
    Group fpsOptionsGroup;
    private String videoQuality;
    RelativeLayout subTrackCardLayout;
    private String rotation;
    RelativeLayout resolutionSpinnerContainer;
    private String flipValue;
    RelativeLayout encodingTypeLayout;
    private boolean isSplitMode;
    RelativeLayout audioTrackCardLayout;
    private boolean pendingFlag;
    RelativeLayout videoTrackCardLayout;
    /**
     * True while the audio is to be removed from the output. updateAudioLabel, updateAudioStatus
     * and setPendingFlag write it. updateSizeEstimate then counts the audio as zero, and
     * startConversion passes it into ProcessingInfo. The static isAudioEnabled returns this field.
     */
    private boolean allowDelete;
    LinearLayout audioTrackContainer;
    /**
     * Result of updateCodecState. While it is true the quality selector is greyed, its dialog
     * refuses to open and shows getQualityUnavailableMessage, and setAudioName keeps a profile
     * whose quality differs.
     */
    private boolean isCopyMode;
    LinearLayout subtitleTrackContainer;
    /**
     * For one file, the source size built in initResolutionOptions; for several files, a
     * Resolution2 labelled "Original" with empty sides. Setters compare against it to decide
     * whether a profile's "Original" resolution still holds.
     */
    private Resolution2 originalResolution;
    LinearLayout videoTrackContainer;
    /**
     * Saved profiles. loadProfiles replaces them with the loaded list, the profile sheet callbacks
     * edit them, and prepareFile writes the whole list back.
     */
    ArrayList<EncodingProfile> conversionProfiles;
    /**
     * Audio tracks shown in the audio dialog. For one file these are the probed tracks plus any
     * external ones; for several files, the two synthetic Default and Add-all entries.
     */
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> videoStreams;
    ArrayList<StreamInfo> subtitleStreams;
    ArrayList<StreamInfo> defaultAudioStreams;
    ArrayList<StreamInfo> defaultSubtitleStreams;
    ArrayList<StreamInfo> defaultVideoStreams;
    ArrayList<StreamInfo> filteredAudioStreams;
    ArrayList<StreamInfo> filteredSubtitleStreams;
    /**
     * Index, in the buildResolutionOptions result, of the entry that stands for the source height.
     * Both resolution list builders put originalResolution at this index.
     */
    private int selectedIndex = 0;
    /**
     * Profile whose values are on screen, or null. Setters null it through applyProfile(null) when
     * their value stops matching it, which is why applyProfile() checks it after each step.
     */
    private EncodingProfile selectedProfile = null;
    private int selectedIndex2 = 0;
    /**
     * True when setRotation parsed a non-zero angle. It blocks direct copy and hardware encoding,
     * is read back through accessRotationChanged, and becomes the change-rotation flag of
     * ProcessingInfo.
     */
    private boolean audioDisabled = false;
    /**
     * Reward flags for the premium options, set by the reward callbacks of those options.
     * onSaveInstanceState and restoreRewardState keep them across recreation.
     */
    private boolean rotationRewarded = false;
    /**
     * True when setFlip received anything other than NO_FLIP. It blocks direct copy and hardware
     * encoding in the same way as audioDisabled does.
     */
    private boolean denoise = false;
    private boolean flipRewarded = false;
    private boolean subtitleRewarded = false;
    private boolean audioRewarded = false;
    private boolean resolutionRewarded = false;
    private boolean codecRewarded = false;
    private boolean hardwareEncodingRewarded = false;
    /**
     * Subtitle operation mode. TYPE_MAPPING_STREAM means individually checked subtitles, DEFAULT
     * and ADDALL apply to batches, and NO_STREAM drops subtitles. It drives codecLabelView's text
     * and the subtitle dialog's preselection.
     */
    private ProcessingInfo.StreamOperationType audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean audioChannel2Rewarded = false;
    private boolean isAudioEnabled = true;
    /**
     * Set before the audio permission is requested from the add-audio action, so that
     * resumePendingAction opens the audio picker once the request is answered.
     */
    private boolean isFinished = false;
    /**
     * Set when onOutputOptionsConfirmed asks for the notification permission for a lone process.
     * resumePendingAction then calls startProcessing2, and refreshUI calls startProcessing.
     */
    private boolean isFileListOpen = false;
    /**
     * True when the last pick in the video codec dialog resolved to mode 2 (RECOMMENDED);
     * resetConversionSettings then leaves the codec label alone.
     */
    private boolean customSize = false;

    static boolean isSubtitleRewarded(VideoConverterActivity activity) {
        return activity.subtitleRewarded;
    }

    /**
     * Returns whether the format entry at this index of audioStreams2 carries the Pro mark.
     */
    static boolean isOptionAvailableFor(VideoConverterActivity activity, int option) {
        return activity.isStreamSelected(option);
    }

    /**
     * Name written into ProcessingInfo for a codec. Unlike getCodecDisplayName, it turns
     * RECOMMENDED and FAST into the localized labels. A null codec makes the enum switch throw
     * NullPointerException; both callers run it inside a try block.
     */
    private String codecLabel(Codec codec) {
        switch (codec) {
            case RECOMMENDED:
                return getString(R.string.codec_recommendation);
            case FAST:
                return getString(R.string.fast_codec);
            case mpeg1video:
                return "mpeg1";
            case mpeg2video:
                return "mpeg2";
            case libxvid:
                return "xvid";
            case libdivx:
                return "divx";
            case h264baseline:
                return "h264 (baseline)";
            case h264high:
                return "h264 (high)";
            case h264main:
                return "h264 (main)";
            case h264high_l4:
                return "h264 (high) level 4.2";
            case libx265:
                return "x265 (hevc)";
            default:
                return codec.toString();
        }
    }

    /**
     * Handles the x264/x265 radio pair of the high-quality panel. Setting the CRF seek bar fires
     * createCrfChangeListener, which rewrites the label from the codec just stored: x264 gives 7 +
     * 18 = 25 and x265 gives 10 + 20 = 30. The setQualityLabel call covers a bar already at that
     * position, where no change event fires.
     */
    private void onCodecSelected(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rb_x264:
                videoCodec = Codec.libx264;
                setQualityLabel("25");
                if (crfSeekBar != null) {
                    crfSeekBar.setProgress(7);
                }
                break;
            case R.id.rb_x265:
                String[] codecList = getSupportedCodecs(defaultFormat);
                if (codecList != null && Arrays.asList(codecList).contains("x265 (hevc)")) {
                    videoCodec = Codec.libx265;
                    setQualityLabel("30");
                    if (crfSeekBar != null) {
                        crfSeekBar.setProgress(10);
                    }
                } else {
                    // Checking the x264 button fires this listener again with rb_x264, which
                    // stores libx264 and resets the CRF before the error dialog appears.
                    if (defaultCodecButton != null) {
                        defaultCodecButton.setChecked(true);
                    }
                    AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.x265_not_supported), false, null);
                }
                break;
        }
    }


    /**
     * Applies selectedProfile one setting at a time. A setter calls applyProfile(null) when its
     * value does not match the profile, which nulls selectedProfile; the null test after each step
     * catches this and stops with an error naming that setting. "Original" values are first
     * resolved to the single file's own format, resolution and frame rate, so the comparison
     * inside the setter succeeds.
     */
    private void applyProfile() {
        String format = selectedProfile.getFormat();
        if (hasSingleFile() && equalsNullable(format, "Original")) {
            format = getFormattedFileName();
        }
        setFormat(format);
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.format_txt)), false, null);
            return;
        }

        Resolution2 resolution = selectedProfile.getResolution();
        if (hasSingleFile() && equalsNullable(resolution.getLabel(), "Original")) {
            resolution = originalResolution;
        }
        setResolution(resolution);
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.resolution)), false, null);
            return;
        }

        String frameRate = selectedProfile.getFrameRate();
        if (hasSingleFile() && equalsNullable(frameRate, "Original")) {
            // For one file, audioBitrate holds the source frame rate, so a profile rate of
            // "Original" becomes a value such as "29.97", which setFps compares against the same
            // field.
            frameRate = audioBitrate;
        }
        setFps(frameRate);
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.frame_rate)), false, null);
            return;
        }

        setRotation(selectedProfile.getRotation());
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.video_rotation_text)), false, null);
            return;
        }

        // valueOf throws IllegalArgumentException for a stored flip that names no constant, and
        // NullPointerException for null.
        setFlip(VideoFlip.valueOf(selectedProfile.getFlip()));
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.video_flip_text)), false, null);
            return;
        }

        // set output settings from profile
        Codec videoCodec = null;
        if (selectedProfile.getVideoCodec() != null){
            videoCodec = BaseCommandGenerator.parseVideoCodec(selectedProfile.getVideoCodec());
        }
        Codec audioCodec = null;
        if (selectedProfile.getAudioCodec() != null){
            audioCodec = BaseCommandGenerator.parseAudioCodec(selectedProfile.getAudioCodec());
        }

        // These three checks run once, after the format has been applied and before any codec is
        // changed, so each branch below sees the copy possibilities of the new format.
        boolean canEncode = canEncodeVideo();
        boolean isDirectCopy = isDirectCopy();
        boolean codecSupported = isCodecSupported();

        // FAST keeps the source codec only when stream copy is possible. For one file the copyable
        // codec is shown in mode 1; for several files the fast label is used when isDirectCopy
        // holds. When copy is not possible, FAST falls back to mode 2. For one file override is
        // then false, so the profile is kept although its FAST value could not be honoured.
        if (videoCodec == Codec.FAST && canEncode && hasSingleFile()) {
            String codec = getCodecDisplayName(getVideoCodec());
            setCodec(codec, 1, true);
        } else if (videoCodec == Codec.FAST && isDirectCopy && hasMultipleFiles()) {
            String codec = getString(R.string.fast_codec);
            setCodec(codec, 1, true);
        } else if (videoCodec == Codec.FAST && !canEncode && hasSingleFile()) {
            // The stream can't be copied: the format's own codec is used, as Fast falls back to it.
            String codec = getCodecDisplayName(getDefaultVideoCodec());
            setCodec(codec, 2, false);
        } else if (videoCodec == Codec.FAST && !isDirectCopy && hasMultipleFiles()) {
            String codec = getString(R.string.codec_recommendation);
            setCodec(codec, 2, true);
        } else if (videoCodec == Codec.RECOMMENDED && hasMultipleFiles()) {
            String codec = getString(R.string.codec_recommendation);
            setCodec(codec, 2, true);
        } else if (videoCodec == Codec.RECOMMENDED && hasSingleFile()) {
            String codec = getCodecDisplayName(getDefaultVideoCodec());
            setCodec(codec, 2, true);
        } else if (videoCodec != null) {
            // Any other named codec is set in mode 0, which setCodec parses back into a Codec.
            setCodec(getCodecDisplayName(videoCodec), 0, true);
        }
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.video_codec_text)), false, null);
            return;
        }

        // Audio follows the same pattern, with isCodecSupported deciding whether the track can be
        // copied. For one file with a probed video codec, the track's audio codec is shown in mode
        // 1; without one, the format default is shown in mode 2.
        if (audioCodec == Codec.FAST && codecSupported && hasSingleFile()) {
            if (getVideoCodec() == null) {
                String audioCodec1 = getCodecDisplayName(getDefaultAudioCodec());
                selectCodec(audioCodec1, 2, true);
            } else {
                String audioCodec1 = getCodecDisplayName(getAudioCodec());
                selectCodec(audioCodec1, 1, true);
            }
        } else if (audioCodec == Codec.FAST && codecSupported && hasMultipleFiles()) {
            String codec = getString(R.string.fast_codec);
            selectCodec(codec, 1, true);
        } else if (audioCodec == Codec.FAST && !codecSupported && hasSingleFile()) {
            // The track can't be copied: the format's own codec is used, as Fast falls back to it.
            String audioCodec1 = getCodecDisplayName(getDefaultAudioCodec());
            selectCodec(audioCodec1, 2, false);
        } else if (audioCodec == Codec.FAST && !codecSupported && hasMultipleFiles()) {
            String codec = getString(R.string.codec_recommendation);
            selectCodec(codec, 2, true);
        } else if (audioCodec == Codec.RECOMMENDED && hasMultipleFiles()) {
            String codec = getString(R.string.codec_recommendation);
            selectCodec(codec, 2, true);
        } else if (audioCodec == Codec.RECOMMENDED && hasSingleFile()) {
            String codec = getCodecDisplayName(getDefaultAudioCodec());
            selectCodec(codec, 2, true);
        } else if (audioCodec != null) {
            selectCodec(getCodecDisplayName(audioCodec), 0, true);
        }

        if (selectedProfile != null) {
            // Quality comes last. setAudioName also drops the profile when its quality differs and
            // isCopyMode is false.
            String videoQuality = selectedProfile.getVideoQuality();
            setAudioName(videoQuality, true);
            if (selectedProfile == null) {
                AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.video_quality_text)), false, null);
            }
        } else {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.audio_codec_text)), false, null);
        }

    }

    static EncodingProfile getSelectedProfile(VideoConverterActivity activity) {
        return activity.selectedProfile;
    }

    static void onUriPicked(VideoConverterActivity activity, Uri uri) {
        activity.loadMediaInfo(uri);
    }

    /**
     * Turns a position in a codec dialog into the mode that setCodec and selectCodec take: 0 for a
     * named codec, 1 for FAST, 2 for RECOMMENDED. Position 0 is the recommended entry in both list
     * layouts, positions above 1 are named codecs, and position 1 is FAST for several files. For
     * one file, position 1 is FAST only when the stream can be copied and the probe log yields a
     * codec; otherwise getCodecOptions put a named codec there.
     */
    private int resolveCodecMode(int id, boolean canEncodeAudio) {
        if (id > 1) {
            return 0;
        }
        if (id == 0) {
            return 2;
        }
        if (id == 1 && hasMultipleFiles()) {
            return 1;
        }
        // The flag is true from the video codec dialog and false from the audio codec dialog; it
        // picks canEncodeVideo or isCodecSupported as the copy test.
        if (canEncodeAudio) {
            return hasSingleFile() && canEncodeVideo() && id == 1 && getAudioCodec() != null ? 1 : 0;
        }
        return hasSingleFile() && isCodecSupported() && id == 1 && getVideoCodec() != null ? 1 : 0;
    }

    /**
     * Adds an external audio file as a selectable track. The file is read on a worker thread, and
     * only names with an extension listed by getAudioExtensions are accepted. The file is then
     * probed with a MediaProcessCommand, and each audio stream the probe reports becomes one
     * external StreamInfo that points at the picked URI.
     */
    private void loadMediaInfo(final Uri uri) {
        // Clearing the field first means a stored URI is consumed by this call, even when it turns
        // out to be null or fails to load.
        audioUri = null;
        if (uri == null) {
            return;
        }
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A provider that offers no persistable grant throws SecurityException, which
                    // is ignored, and the file is still read.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException ignore) {

                }
                try {
                    final Result<AudioModel> mediaInfoRes = new MediaInfoExtractor(new ContentUriSource(getContext2(VideoConverterActivity.this))).extract(uri);
                    // A Failure result is rethrown, so the catch below reports it to Crashlytics
                    // and shows the generic error.
                    if (!(mediaInfoRes instanceof Result.Success)) {
                        throw ((Result.Failure<AudioModel>) mediaInfoRes).getError();
                    }
                    AudioModel load = ((Result.Success<AudioModel>) mediaInfoRes).getValue();
                    final AudioModel audioModel = new AudioModel(load.getTitle(), uri.toString(), load.getSize(), load.getPath(), load.getDuration());

                    // A title without a dot has no extension to check, so the file is rejected
                    // before the split below, which relies on lastIndexOf finding a dot.
                    if (!audioModel.getTitle().contains(".")) {
                        getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showMessage(getString(R.string.unsupported_file_selected));
                            }
                        });
                        return;
                    }

                    final String name = audioModel.getTitle().substring(0, audioModel.getTitle().lastIndexOf('.'));
                    final String format = audioModel.getTitle().substring(audioModel.getTitle().lastIndexOf('.') + 1);
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (ArrayUtils.contains(FfmpegCommandBuilder2.getInstance().getAudioExtensions(), format.toLowerCase(Locale.US))) {
                                showLoadingWithStatus(getString(R.string.please_wait), null);
                                // All handling of the probe's result is in onFailure, the only
                                // callback overridden here; mediaInfo is stored before execute so
                                // that callback can reach it.
                                setMediaInfo(VideoConverterActivity.this, new MediaProcessCommand(getContext2(VideoConverterActivity.this), new ExecuteBinaryResponseHandler() {
                                    @Override
                                    public void onFailure(String error) {
                                        hideLoading();
                                        hideLoading();
                                        ArrayList<StreamInfo> audioCodecs = getMediaInfo(VideoConverterActivity.this).getAudioStreams();
                                        if (audioCodecs != null) {
                                            for (StreamInfo audioCodec : audioCodecs) {
                                                StreamInfo audioStream = new StreamInfo(name);
                                                audioStream.setExternal(true);
                                                audioStream.setExternalInputPath(audioModel.getUri());
                                                audioStream.setType("Audio");
                                                audioStream.setAppendText(String.format("%s%s%s", "(", name, ")"));
                                                audioStream.setCodec(audioCodec.getCodec());
                                                audioStream.setTitle(name);
                                                audioStream.setLanguage(audioCodec.getLanguage());
                                                audioStream.setCanEdit(true);
                                                // Each new track is checked only if the output
                                                // format can hold one more audio track than are
                                                // checked now. Checking it also clears allowDelete
                                                // through setPendingFlag.
                                                if (FfmpegCommandBuilder2.getInstance().isSupportedAudioFormat(defaultFormat, countSelectedStreams(VideoConverterActivity.this, audioStreams) + 1)) {
                                                    audioStream.setChecked(true);
                                                    setPendingFlag(VideoConverterActivity.this, false);
                                                }
                                                // contains relies on StreamInfo.equals. For users
                                                // who have not purchased, every existing track is
                                                // unchecked first, so the new track replaces the
                                                // selection instead of being added to it.
                                                if (!audioStreams.contains(audioStream)) {
                                                    if (!AppUtils.isPurchased(getContext2(VideoConverterActivity.this))) {
                                                        for (StreamInfo streamInfo : audioStreams) {
                                                            streamInfo.setChecked(false);
                                                        }
                                                    }
                                                    audioStreams.add(audioStream);
                                                    accessApplyStreamSelection(VideoConverterActivity.this, audioStreams, isAudioEnabled(VideoConverterActivity.this));
                                                }
                                            }
                                        }
                                        // updateTrackState runs updateAudioCodecText, which
                                        // replaces a FAST audio codec with the recommended label.
                                        updateTrackState(VideoConverterActivity.this, true);
                                        stateFlag = true;
                                    }
                                }));
                                getMediaInfo(VideoConverterActivity.this).execute(new ProcessingInfo(uri, 0L));
                            } else {
                                hideLoading();
                                showMessage(getString(R.string.unsupported_file_selected));
                            }
                        }
                    });
                } catch (final Throwable throwable) {
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            FirebaseCrashlytics.getInstance().recordException(throwable);
                            showMessage(getString(R.string.something_went_wrong_try_again_later));
                        }
                    });
                }
            }
        });
        thread.setName("VCAudioModel");
        thread.start();
    }

    /**
     * Checks the entry whose name equals the current output format and unchecks the rest. The list
     * is changed in place and returned.
     */
    private ArrayList<StreamInfo> filterFiles(ArrayList<StreamInfo> files) {
        return filterTracksByLanguage(files, defaultFormat);
    }

    static Codec audioCodecOf(VideoConverterActivity activity) {
        return activity.audioCodec;
    }

    static void refreshTracksOf(VideoConverterActivity activity, ArrayList list, String format) {
        activity.updateTrackSelection(list, format);
    }

	private String codecName2;
	private RadioButton h265Button;
	TextView codecLabelView;
	TextView audioSelector;
	TextView formatSelector;
	private TextView qualityValueText;
	TextView highQualityText;
	TextView conversionProfilePro;
	TextView highQualityPro;
	private TextView estimatedSizeText;
	TextView audioPro;
	TextView audioOptionView;
	TextView bitrateInfo;
	TextView flipPro;
	Group optionsGroup;
	RelativeLayout advancedContainer;
	LinearLayout bitrateContainer;
	private boolean subscribed;
	LinearLayout audioLayout;
	LinearLayout bottomLayout;
	ArrayList<StreamInfo> subtitleTracks;
	ArrayList<StreamInfo> filterList;

	/**
	 * Opens the profile picker. The click is ignored while isDialogPending is true, and the mark
	 * is set before anything opens. Non-subscribers get only the Pro prompt, with no reward
	 * action. Subscribers get a ProfileSelectorSheet whose callbacks select, clear, edit, delete
	 * or create profiles.
	 */
	private View.OnClickListener createProfileClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppUtils.isDialogPending()) {
					AppUtils.markDialogPending();
					Bundle bnd = new Bundle();
					bnd.putString("USER_STATE", isSubscribed() ? "Subscribed" : "Not Subscribed");
					FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
							.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
					if (!isSubscribed()) {
						showAdThenRun(getString(R.string.conversion_profile_pro_msg),
								"conversion_profile",
								false,
								false,
								null,
								null
						);
					} else {
						ProfileSelectorSheet profileSelectorSheet =
								ProfileSelectorSheet.newInstance(conversionProfiles,
										VideoConverterActivity.getSelectedProfile(VideoConverterActivity.this));
						profileSelectorSheet.setListener(new ProfileSelectorSheet.ProfileSelectorListener() {
							@Override
							public void onProfileSelected(EncodingProfile profile) {
								// Tapping the profile that is already selected clears the
								// selection instead of applying it again.
								if (profile.isSelected()) {
									profile.setSelected(false);
									VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, null);
								} else {
									VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, profile);
								}
							}

							@Override
							public void onNoneSelected() {
								if (VideoConverterActivity.getSelectedProfile(VideoConverterActivity.this) != null) {
									VideoConverterActivity.getSelectedProfile(VideoConverterActivity.this).setSelected(false);
								}
								VideoConverterActivity.setSelectedProfile(VideoConverterActivity.this, null);
								VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, null);
							}

							@Override
							public void onProfileEdited(EncodingProfile profile) {
								Bundle bnd = new Bundle();
								bnd.putString("EVENT_STATE", "EDIT");
								FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
										.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
								VideoConverterActivity.openProfileFragment(VideoConverterActivity.this, profile, false);
							}

							@Override
							public void onProfileDeleted(EncodingProfile profile) {
								Bundle bnd = new Bundle();
								bnd.putString("EVENT_STATE", "DELETED");
								FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
										.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
								VideoConverterActivity.this.conversionProfiles.remove(profile);
								// Selection marks are refreshed after removal. If the removed
								// profile was the selected one, matched by unique id, the screen
								// drops it through applyProfile(null).
								VideoConverterActivity.refreshOptionViews(VideoConverterActivity.this);
								if (profile != null
										&& VideoConverterActivity.getSelectedProfile(VideoConverterActivity.this) != null
										&& VideoConverterActivity.getSelectedProfile(VideoConverterActivity.this).getUniqueId().equals(profile.getUniqueId())) {
									VideoConverterActivity.applyStreamSelection(VideoConverterActivity.this, null);
								}

							}

							@Override
							public void onCreateProfileRequested() {
								Bundle bnd = new Bundle();
								bnd.putString("EVENT_STATE", "CREATE");
								FirebaseAnalytics.getInstance(VideoConverterActivity.getContext2(VideoConverterActivity.this))
										.logEvent("VIDEO_CONVERSION_PROFILE", bnd);
								VideoConverterActivity.openProfileFragment(VideoConverterActivity.this, new EncodingProfile(), true);
							}
						});
						// After the listener is attached, the sheet is shown only when AppUtils
						// allows a dialog and getSupportFragmentManager().isStateSaved() is false.
						if (AppUtils.canShowDialog(VideoConverterActivity.getContext2(VideoConverterActivity.this), null)
								&& !getSupportFragmentManager().isStateSaved()) {
							profileSelectorSheet.show(getSupportFragmentManager(), "conversion_profile");
						}
					}
				}
			}
		};
	}

	/**
	 * Returns the compression controls to their defaults when the advanced switch is turned off.
	 */
	private void resetConversionSettings() {
		bitrateSeekBar.setEnabled(true);
		qualitySeekBar.setProgress(100);
		bitrateSeekBar.setProgress(100);
		codecName2 = "Original";
		// Unchecking the high-quality box fires createHighQualityListener, which sets COMPRESS.
		// The assignment on the next line therefore has to come after it, so the encoding type
		// ends as CONVERT.
		optionCheckBox.setChecked(false);
		encodingType = EncodingType.CONVERT;
		audioLayout.setVisibility(View.GONE);
		bitrateContainer.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		// The codec label is recomputed only when the codec is RECOMMENDED without having been
		// picked in the codec dialog, and no rotation or flip is set.
		if (!audioDisabled && !denoise && !customSize && videoCodec == Codec.RECOMMENDED) {
			updateVideoCodecLabel(true);
		}
		updateTabColors(true);
	}

	/**
	 * Shows or hides the high-quality row. When the row is shown, the Pro badge is turned on only
	 * for users who cannot use the option yet; for users who can, the early return leaves the
	 * badge as it was. When the row is hidden, the row and its badge both go.
	 */
	private void setAdvancedVisible(boolean visible) {
		if (visible) {
			advancedContainer.setVisibility(View.VISIBLE);
			highQualityText.setVisibility(View.VISIBLE);
			if (canEditAudio()) return;
		} else {
			advancedContainer.setVisibility(View.GONE);
		}
		highQualityPro.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	static String getSelectedResolution(VideoConverterActivity activity) {
		return activity.resolutionValue;
	}

	static void applyDefaultCodec(VideoConverterActivity activity) {
		activity.applyCodecDefaults();
	}

	/**
	 * Maps the CRF seek bar to a CRF value. x265 adds 20 to the position with a maximum of 20,
	 * giving 20 to 40; other codecs add 18 with a maximum of 14, giving 18 to 32. Position 7 is 25
	 * for x264, and position 10 is 30 for x265. The maximum is set inside the change event, so it
	 * follows the codec from the next change on.
	 */
	private SeekBar.OnSeekBarChangeListener createCrfChangeListener() {
		return new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// x265 uses a CRF range starting at 20, other codecs start at 18
				if (VideoConverterActivity.getVideoCodec(VideoConverterActivity.this) == Codec.libx265) {
					VideoConverterActivity.applyFps(VideoConverterActivity.this, String.valueOf(progress + 20));
					VideoConverterActivity.getCrfSeekBar(VideoConverterActivity.this).setMax(20);
				} else {
					VideoConverterActivity.applyFps(VideoConverterActivity.this, String.valueOf(progress + 18));
					VideoConverterActivity.getCrfSeekBar(VideoConverterActivity.this).setMax(14);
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
	 * Applies a newly chosen output format. The format and its option list come first, then the
	 * size estimate, then the high-quality defaults when that box is on, so x265 is dropped if the
	 * format lacks it. Last come the audio and subtitle selections the new format cannot hold.
	 */
	private void updateTrackSelection(ArrayList<StreamInfo> list, String defaultFormat) {
		setFormat(defaultFormat);
		setFormatOptions(filterFiles(list));
		updateSizeEstimate();
		if (isCheckBoxChecked()) {
			applyCodecDefaults();
		}
		// If the format cannot hold the number of audio tracks checked now, resetAudioSelection
		// leaves only the first one checked.
		if (!FfmpegCommandBuilder2.getInstance().isSupportedAudioFormat(defaultFormat, countSelected(audioStreams)))
			resetAudioSelection();
		if (!FfmpegCommandBuilder2.getInstance().isSupportedVideoFormat(defaultFormat, countSelected(subtitleTracks)))
			setAdvancedVisible(true);
		removeUnsupportedSubtitles();
	}

	/**
	 * Shows the size estimate only for h264 codecs, or for RECOMMENDED when the format's default
	 * codec is h264 baseline. For other codecs the text reads unavailable in a smaller font. With
	 * no format set, the old text stays.
	 */
	private void updateEstimatedSize(double sizeInMb) {
		Codec codec = videoCodec;
		if (codec != Codec.h264baseline && codec != Codec.h264high && codec != Codec.h264main && codec != Codec.h264high_l4
				&& (codec != Codec.RECOMMENDED || getDefaultVideoCodec() != Codec.h264baseline)) {
			if (defaultFormat != null) {
				estimatedSizeText.setTextSize(16.0f);
				estimatedSizeText.setText(getString(R.string.unavailable));
			}
		} else {
			estimatedSizeText.setTextSize(24.0f);
			estimatedSizeText.setText(String.format(Locale.US, "%.2f MB", sizeInMb));
		}
	}

	static Codec getVideoCodec(VideoConverterActivity activity) {
		return activity.videoCodec;
	}

	static void onSubtitleUriPicked(VideoConverterActivity activity, Uri uri) {
		activity.loadSubtitleFromUri(uri);
	}

	/**
	 * Prepares the screen for several files, where no single source size or frame rate exists.
	 * Every choice starts at "Original". buildResolutionOptions is called with 1900, a height that
	 * adds no entry of its own, so the list is "Original" followed by 1080 down to 144.
	 */
	private void initializeResolutionOptions() {
		if (getSelectedFiles().size() > 1) {
			hideCutterUi();
			showRecyclerView();
			getSupportActionBar().setTitle(getString(R.string.video_converter));
			qualityName = "Original";
			resolutionValue = "Original";
			codecName = "Original";
			originalResolution = new Resolution2("", "", "Original");
			selectedResolution = originalResolution;
			// audioChannels holds the current output rotation, so audioBitrate becomes its text
			// ("0" on a fresh screen), and setRotation below reuses it.
			audioBitrate = ""+audioChannels;
			setResolution(originalResolution);
			if (filterList == null) {
				filterList = new ArrayList<>();
			}
			filterList.clear();
			ArrayList<String> resolutions = buildResolutionOptions(1900);
			for (int i = 0; i < resolutions.size(); i++) {
				// With 1900, selectedIndex keeps its previous value (0 on a fresh screen), so the
				// "Original" entry is replaced by originalResolution and checked.
				if (i == selectedIndex) {
					filterList.add(new StreamInfo(originalResolution, "", true));
				} else {
					filterList.add(new StreamInfo(new Resolution2("", "", resolutions.get(i)), "", false));
				}
			}
			updateCodecLabels();
			setFps(resolutionValue);
			setRotation(audioBitrate);
		}
	}

	/**
	 * Switches to high-quality compression. The bitrate panel and its Pro badge are hidden, the
	 * tab colours are greyed, and the CRF panel is shown.
	 */
	private void applyCodecDefaults() {
		encodingType = EncodingType.HIGH_QUALITY_COMPRESS;
		updateLayoutVisibility(false);
		highQualityPro.setVisibility(View.GONE);
		updateTabColors(false);
		// The encoding-type row is hidden when the output is WebM and shown for every other
		// format.
		if (defaultFormat != null
				&& defaultFormat.equals(FileFormat.WEBM.name().toLowerCase(Locale.US))) {
			if (encodingTypeLayout != null) encodingTypeLayout.setVisibility(View.GONE);
		} else {
			if (encodingTypeLayout != null) encodingTypeLayout.setVisibility(View.VISIBLE);
		}
		String[] supportedCodecs = getSupportedCodecs(defaultFormat);
		// x265 is kept only when the output format supports it, otherwise fall back to x264
		if (videoCodec != Codec.libx265 || supportedCodecs == null || !Arrays.asList(supportedCodecs).contains("x265 (hevc)")) {
			videoCodec = Codec.libx264;
			setQualityLabel("25");
			if (crfSeekBar != null)
				crfSeekBar.setProgress(7);
			if (defaultCodecButton != null)
				defaultCodecButton.setChecked(true);
		} else {
			if (videoCodec == Codec.libx265) {
				setQualityLabel("30");
				if (crfSeekBar != null)
					crfSeekBar.setProgress(10);
				if (h265Button != null)
					h265Button.setChecked(true);
			}
		}
		audioLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Refreshes the Pro badges from the current entitlements. Subscribers lose every badge and get
	 * adsHidden, which unlocks high quality. canAddMoreFiles also removes the audio, subtitle,
	 * high-quality, rotation and flip badges. The rotation and flip badges are shown only while
	 * the advanced group is open and the matching reward flag is unset.
	 */
	private void updateViewVisibility() {
		if (!isSubscribed() || conversionProfilePro == null) {
			if (conversionProfilePro != null) conversionProfilePro.setVisibility(View.VISIBLE);
		} else {
			conversionProfilePro.setVisibility(View.GONE);
		}
		if (isSubscribed() || audioRewarded || canAddMoreFiles()) {
			if (audioPro != null) audioPro.setVisibility(View.GONE);
		} else {
			if (audioPro != null) audioPro.setVisibility(View.VISIBLE);
		}
		if (isSubscribed() || subtitleRewarded || canAddMoreFiles()) {
			if (audioOptionView != null) audioOptionView.setVisibility(View.GONE);
		} else {
			if (audioOptionView != null) audioOptionView.setVisibility(View.VISIBLE);
		}
		if (isSubscribed())
			adsHidden = true;
		if (isSubscribed() || canAddMoreFiles()) {
			if (highQualityPro != null) highQualityPro.setVisibility(View.GONE);
			// Pro marks are cleared from trackOptions once the user is entitled.
			clearSelectedStreams();
		} else if (advancedSwitch != null && advancedSwitch.isChecked() && !canEditAudio() && highQualityPro != null) {
			highQualityPro.setVisibility(View.VISIBLE);
		}
		if (optionsGroup != null && optionsGroup.getVisibility() == View.VISIBLE && !isSubscribed() && !canAddMoreFiles()) {
			if (bitrateInfo != null) bitrateInfo.setVisibility(rotationRewarded ? View.GONE : View.VISIBLE);
			if (flipPro != null) flipPro.setVisibility(flipRewarded ? View.GONE : View.VISIBLE);
		} else {
			if (bitrateInfo != null) bitrateInfo.setVisibility(View.GONE);
			if (flipPro != null) flipPro.setVisibility(View.GONE);
		}
	}

	static String getAudioBitrate(VideoConverterActivity activity) {
		return activity.audioBitrate;
	}

	static void openProfileFragment(VideoConverterActivity activity, EncodingProfile profile, boolean isNew) {
		activity.showProfileFragment(profile, isNew);
	}

	/**
	 * Returns the first profile flagged as default, or null when there is none or the list has not
	 * loaded yet.
	 */
	private EncodingProfile findActiveProfile() {
		if (conversionProfiles == null) return null;
		for (EncodingProfile profile : conversionProfiles) {
			if (profile.isDefaultProfile()) return profile;
		}
		return null;
	}

	/**
	 * Adds an external subtitle file, in the same way as loadMediaInfo: a worker thread, a
	 * persistable grant and the title split at the last dot. The character set is detected on the
	 * worker thread. On the UI thread, the file is accepted only when its extension is in the
	 * output format's subtitle codec list.
	 */
	private void loadSubtitleFromUri(Uri uri) {
		audioUri2 = null;
		if (uri == null) return;
		showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} catch (SecurityException ignored) {
				}
				try {
					Result<MediaModel> result = new MediaUriLoader(
							new ContentUriSource(VideoConverterActivity.getContext2(VideoConverterActivity.this))
					).loadMedia(uri);
					if (!(result instanceof Result.Success)) {
						throw ((Result.Failure) result).getError();
					}
					MediaModel model = (MediaModel) ((Result.Success) result).getData();
					MediaModel file = new MediaModel(model.getTitle(), uri.toString(), model.getSize(), model.getPath(), false);
					if (!file.getTitle().contains(".")) {
						getUiHandler().post(new Runnable() {
							@Override
							public void run() {
								hideLoading();
								showFailure(getString(R.string.unsupported_file_selected));
							}
						});
						return;
					}
					final String name = file.getTitle().substring(0, file.getTitle().lastIndexOf('.'));
					final String ext = file.getTitle().substring(file.getTitle().lastIndexOf('.') + 1).toLowerCase(Locale.US);
					final String charset = FfmpegCommandBuilder2.getInstance().detectSubtitleCharset(
							VideoConverterActivity.getContext2(VideoConverterActivity.this), uri);

					getUiHandler().post(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							if (FfmpegCommandBuilder2.getInstance().isCodecInList(defaultFormat, ext)) {
								StreamInfo info = new StreamInfo(name);
								info.setExternal(true);
								info.setExternalInputPath(file.getUri());
								info.setSubCharEnc(charset);
								info.setType("Subtitle");
								info.setAppendText(String.format("%s%s%s", "(", name, ")"));
								info.setCodec(ext);
								info.setTitle(name);
								info.setCanEdit(true);
								// The new subtitle is checked only if the format can hold one more
								// checked subtitle.
								if (FfmpegCommandBuilder2.getInstance().isSupportedVideoFormat(defaultFormat,
										VideoConverterActivity.countSelectedStreams(VideoConverterActivity.this, subtitleTracks) + 1)) {
									info.setChecked(true);
								}
								if (!subtitleTracks.contains(info)) {
									// For a single file and a user who has not purchased, existing
									// subtitles are unchecked, so the new one replaces the
									// selection.
									if (!AppUtils.isPurchased(VideoConverterActivity.getContext2(VideoConverterActivity.this))
											&& !hasMultipleFiles()) {
										for (StreamInfo item : subtitleTracks) {
											item.setChecked(false);
										}
									}
									subtitleTracks.add(info);
									VideoConverterActivity.dispatchAudioTracks(VideoConverterActivity.this, subtitleTracks);
								}
								// The subtitle dialog is reopened so the added file shows at once.
								subtitleSelectorClicked(codecLabelView);
							} else {
								showFailure(getString(R.string.unsupported_file_selected));
							}
						}
					});
				} catch (final Throwable e) {
					getUiHandler().post(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							FirebaseCrashlytics.getInstance().recordException(e);
							showFailure(getString(R.string.something_went_wrong_try_again_later));
						}
					});
				}
			}
		});
		thread.setName("VCSubttlModel");
		thread.start();
	}

	/**
	 * Marks the selected profile, compared by identity, and unmarks every other profile.
	 */
	private void updateProfileSelection() {
		if (conversionProfiles != null) {
			for (EncodingProfile p : conversionProfiles) {
				p.setSelected(p == selectedProfile);
			}
		}
	}

	static TextView getQualityValueText(VideoConverterActivity activity) {
		return activity.qualityValueText;
	}

	static void onToggleStateChanged(VideoConverterActivity activity, boolean enabled) {
		activity.onQualityToggled(enabled);
	}

	/**
	 * Opens the profile editor as a back-stack fragment. It is skipped once the fragment manager
	 * has saved its state, since a commit at that point throws IllegalStateException.
	 * onProfileCreated and onProfileUpdated pop it.
	 */
	private void showProfileFragment(EncodingProfile profile, boolean isNew) {
		if (AppUtils.canShowDialog(getActivityContext(), null) && !getSupportFragmentManager().isStateSaved()) {
			ProfileEditFragment fragment = ProfileEditFragment.newInstance(profile, isNew);
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up_slow,
					R.anim.slide_down_slow,
					R.anim.slide_up_slow,
					R.anim.slide_down_slow)
					.replace(R.id.fragment_container, fragment).addToBackStack("FRAGMENT_CONVERSION_PROFILE").commit();
		}
	}

	/**
	 * Checks every entry whose name equals the value, ignoring case, and unchecks the rest; this
	 * keeps each dialog's list in step with the current choice. A null value leaves the list as it
	 * is, and a null list is returned as null.
	 */
	private ArrayList<StreamInfo> filterTracksByLanguage(ArrayList<StreamInfo> tracks, String language) {
		if (tracks == null) return null;
		if (language == null) {
			return tracks;
		}
		for (int i = 0; i < tracks.size(); i++) {
			String name = tracks.get(i) != null ? tracks.get(i).getName() : "";
			tracks.get(i).setChecked(equalsNullable(name, language));
		}
		return tracks;
	}

	static SeekBar getQualitySeekBar(VideoConverterActivity activity) {
		return activity.qualitySeekBar;
	}


    public String filePath;
    TextView codecText;
    TextView audioCodecSelector;
    private boolean codecDisabled;
    ArrayList<StreamInfo> trackOptions;

    /**
     * Opens the frame-rate list built by getFrameRateOptions. A custom rate is allowed, and it is
     * free when the fps reward was earned or canAddMoreFiles holds. The dialog's DoneCallback sets
     * the fps reward flag.
     */
    private View.OnClickListener createFpsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                final BottomListDialog dialog = new BottomListDialog();
                Bundle args = buildOptionsBundle(VideoConverterActivity.this,
                        getContext2(VideoConverterActivity.this).getResources().getString(R.string.fps), false, "");
                args.putSerializable("data", getFrameRateOptions(accessAudioBitrate(VideoConverterActivity.this)));
                args.putBoolean("canAddCustomValue", true);
                args.putBoolean("requestForResolution", false);
                args.putBoolean("is_rewarded_for_custom_option", isFpsRewarded(VideoConverterActivity.this) || canAddMoreFiles());
                dialog.setArguments(args);
                dialog.setResultListener(new StreamOperations.DoneCallback() {
                    @Override
                    public void onConfirm() {
                        accessSetFpsRewarded(VideoConverterActivity.this, true);
                    }
                });
                dialog.setController(new StreamOperations() {
                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType operationType) {
                        return 1;
                    }

                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType operationType) {
                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streams) {
                        // The first checked entry's name becomes the frame rate, and the edited
                        // list replaces convertedFiles so the next opening shows it. A rate
                        // different from the source rate moves a FAST video codec to the
                        // recommended one.
                        String codec = (String) pickCodecPair(VideoConverterActivity.this, streams).getFirst();
                        convertedFiles = streams;
                        setFps(codec);
                        if (accessAudioBitrate(VideoConverterActivity.this) != null && codecName != null) {
                            if (!accessAudioBitrate(VideoConverterActivity.this).equalsIgnoreCase(codecName)) {
                                refreshVideoCodec(VideoConverterActivity.this, true);
                            }
                        }
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(getContext2(VideoConverterActivity.this), null))
                    dialog.show(getSupportFragmentManager(), "tagtoutput");
            }
        };
    }

    /**
     * Opens the flip list. Choosing no flip is always allowed. Any other flip needs the reward, a
     * subscription or canAddMoreFiles; otherwise the Pro prompt applies it after a rewarded ad.
     */
    private View.OnClickListener createFlipClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                final BottomListDialog dialogFlip = new BottomListDialog();
                Bundle arguments = new Bundle();
                arguments.putString("title", getContext2(VideoConverterActivity.this).getResources().getString(R.string.video_flip_text));
                arguments.putBoolean("ismultiple", true);
                arguments.putBoolean("divider", true);
                arguments.putBoolean("endline", false);
                arguments.putBoolean("radiobutton", true);
                arguments.putSerializable("data", getAudioStreams(VideoConverterActivity.this));
                dialogFlip.setArguments(arguments);
                dialogFlip.setController(new StreamOperations() {
                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType operationType) {
                        return 1;
                    }

                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType operationType) {

                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public void setStreams(final ArrayList<StreamInfo> streams) {
                        // Choosing no flip needs no premium access
                        boolean noFlipSelected = false;
                        // The loop stops at the first checked entry, so noFlipSelected is true
                        // only when that entry is the no-flip one.
                        for (StreamInfo streamInfo : streams) {
                            if (streamInfo.isChecked() && streamInfo.getName() != null && streamInfo.getName().equalsIgnoreCase(VideoFlip.NO_FLIP.toString().replaceAll("_", " ")))
                                noFlipSelected = true;
                            else if (streamInfo.isChecked())
                                break;
                        }
                        final String first = (String) pickCodecPair(VideoConverterActivity.this, streams).getFirst();
                        if (isAudioSelectionEnabled(VideoConverterActivity.this) || canAddMoreFiles() || isSubscribed() || noFlipSelected) {
                            // Option names show the flip type with spaces instead of underscores;
                            // putting the underscores back gives the text that valueOf looks up.
                            setFlip(VideoFlip.valueOf(first.replaceAll(" ", "_")));
                            // accessFlipEnabled returns denoise, so any real flip moves a FAST
                            // video codec to the recommended one.
                            if (accessFlipEnabled(VideoConverterActivity.this)) {
                                refreshVideoCodec(VideoConverterActivity.this, true);
                            }
                            return;
                        }


                        String proMsg = getString(R.string.flipping_premium_msg);
                        showAdThenRun(proMsg, "flip", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        accessSetFlipRewarded(VideoConverterActivity.this, true);
                                        flipPro.setVisibility(View.GONE);
                                        setFlip(VideoFlip.valueOf(first.replaceAll(" ", "_")));
                                        if (accessFlipEnabled(VideoConverterActivity.this)) {
                                            refreshVideoCodec(VideoConverterActivity.this, true);
                                        }
                                    }
                                }, null);
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(getContext2(VideoConverterActivity.this), null))
                    dialogFlip.show(getSupportFragmentManager(), "tagtoutput");
            }
        };
    }

    /**
     * Opens the output-format list. A Pro format other than the input's own extension needs a
     * subscription or a reward; other choices apply at once through updateTrackSelection.
     */
    private View.OnClickListener createFormatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                final BottomListDialog dialogOutFormats = new BottomListDialog();

                Bundle argumentsOutFormat = buildOptionsBundle(VideoConverterActivity.this,
                        getContext2(VideoConverterActivity.this).getResources().getString(R.string.format_txt), false, "");
                argumentsOutFormat.putSerializable("data", getLanguageOptions());
                dialogOutFormats.setArguments(argumentsOutFormat);
                dialogOutFormats.setController(new StreamOperations() {
                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType operationType) {
                        return 0;
                    }

                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType operationType) {

                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public void setStreams(final ArrayList<StreamInfo> streams) {
                        final String format = (String) pickCodecPair(VideoConverterActivity.this, streams).getFirst();

                        int pair2 = (Integer) pickCodecPair(VideoConverterActivity.this, streams).getSecond();
                        // pair2 is the index of the first checked entry, and isOptionAvailableFor
                        // reports whether that entry carries the Pro mark.
                        if (isOptionAvailableFor(VideoConverterActivity.this, pair2)) {
                            if (!Objects.equals(format, AppUtils.getExtension(fileName)) && User.Status.getType() != User.Type.SUBSCRIBED) {
                                // accessFilterStreams re-checks the current format in the same
                                // list. The dialog data therefore keeps the old choice unless the
                                // reward callback clears the Pro marks and applies the new format.
                                final ArrayList filteredStreams = accessFilterStreams(VideoConverterActivity.this, streams);
                                String proMsg = getString(R.string.pre_purchase_dialog_pro_format);
                                showAdThenRun(proMsg, "output_format", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                for (StreamInfo info : (ArrayList<StreamInfo>) filteredStreams) {
                                                    info.setPro(false);
                                                }
                                                refreshTracksOf(VideoConverterActivity.this, filteredStreams, format);
                                            }
                                        }, null);
                                return;
                            }
                        }
                        refreshTracksOf(VideoConverterActivity.this, streams, format);
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(getContext2(VideoConverterActivity.this), null))
                    dialogOutFormats.show(getSupportFragmentManager(), "tagoutput");
            }
        };
    }

    /**
     * Clears the default flag of the first other profile that has it, then stops. With at most one
     * earlier default, the given profile ends up as the only default.
     */
    private void deselectOthers(EncodingProfile profile) {
        if (conversionProfiles == null) {
            return;
        }
        for (EncodingProfile encodingProfile : conversionProfiles) {
            if (encodingProfile.isDefaultProfile()) {
                if (encodingProfile != profile) {
                    encodingProfile.setDefaultProfile(false);
                    break;
                }
            }
        }
    }

    /**
     * Stores the subtitle operation and labels codecLabelView with it: Add all, Default, or Remove
     * for any other type.
     */
    private void updateStreamOperationText(ProcessingInfo.StreamOperationType streamOperationType) {
        audioStreamOperation = streamOperationType;
        if (streamOperationType == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) {
            codecLabelView.setText(getActivityContext().getResources().getString(R.string.add_all_subtitle));
        } else if (streamOperationType == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM) {
            codecLabelView.setText(getActivityContext().getResources().getString(R.string.default_txt));
        } else {
            codecLabelView.setText(getActivityContext().getResources().getString(R.string.remove_txt));
        }
    }

    /**
     * Probes the single selected file. The progress and failure flags are reset, the loading timer
     * is started, the rotation parse is started where enabled, and a MediaProcessCommand is
     * created. All results are handled in its onFailure callback, the only one overridden.
     */
    private void startInfoExtraction() {
        progressValue = 0;
        isProcessFailed = false;
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.extracting_info));
        startLoadingTimer(true, adWaitMillis);
        startRotationCheck();
        // qualityName is set to the current profileIndex text ("0" on a fresh screen), so the
        // rotation list starts at no rotation.
        setRotation(qualityName = String.valueOf(profileIndex));
        mediaProcessor = new MediaProcessCommand(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                isProcessFailed = true;
                logSuccess();
                hideLoading();
                int rotation = mediaProcessor.getRotation();
                Log.d("TAG___", "onFailure: " + getSelectedAudioIndex(VideoConverterActivity.this) + " " + rotation);
                // A non-zero rotation from the probe wins; otherwise the value from
                // startRotationCheck stays. It must be stored before accessRefreshOptions, which
                // swaps width and height for angles other than 0 and 180.
                accessSetProfileIndex(VideoConverterActivity.this, rotation == 0 ? getSelectedAudioIndex(VideoConverterActivity.this) : rotation);
                // The output rotation is set to the same angle as the source rotation.
                setRotation(String.valueOf(getSelectedAudioIndex(VideoConverterActivity.this)));

                accessRefreshOptions(VideoConverterActivity.this);
                refreshSizeEstimate(VideoConverterActivity.this);
                callRefreshViews(VideoConverterActivity.this);
                // The track lists come from the probe and replace any earlier lists. The audio
                // label, the subtitle defaults and the codec labels are then derived from them.
                audioStreams = mediaProcessor.getAudioStreams();
                subtitleTracks = mediaProcessor.getSubtitleStreams();
                selectedFormat = AppUtils.getExtension(fileName);
                callUpdateAudioSelection(VideoConverterActivity.this);
                callResolveSubtitleStreams(VideoConverterActivity.this);
                updateState(VideoConverterActivity.this);
                // The source frame rate goes into audioBitrate and the video stream index into
                // filePath; startConversion passes filePath on as the stream index.
                audioBitrate = mediaProcessor.getFrameRate();
                filePath = mediaProcessor.getVideoStreamIndex();
                setFps(accessAudioBitrate(VideoConverterActivity.this));
                refreshLayout(VideoConverterActivity.this);
                // URIs picked before this point were only stored, because isConverting was still
                // false; they are loaded here.
                onUriPicked(VideoConverterActivity.this, getVideoUri(VideoConverterActivity.this));
                onSubtitleUriPicked(VideoConverterActivity.this, getAudioUri(VideoConverterActivity.this));
                if (!mediaProcessor.hasVideoStream()) {
                    FileExtractionReporter.getInstance().sendErrorReport(VideoConverterActivity.this, ProcessorsFactory.ProcessorType.VIDEO_CONVERTER.toString(), s);
                    AppUtils.showErrorDialog(getContext2(VideoConverterActivity.this), getString(R.string.attention),
                            getString(R.string.no_video_found_in_the_file), false, new DialogCallback() {
                                @Override
                                public void onPositive() {
                                    finish();
                                }

                                @Override
                                public void onNegative() {

                                }
                            });
                }

                // The default profile is applied only for subscribers. It is looked up again, as
                // the setters above drop a selected profile whose values differ from the clip's.
                EncodingProfile defaultProfile = findActiveProfile();
                if (defaultProfile != null && isSubscribed())
                    applyStreamSelection(VideoConverterActivity.this, defaultProfile);

                // From here on, picker results are loaded as soon as they arrive.
                accessSetConverting(VideoConverterActivity.this, true);
            }
        });

        setInputUri(Uri.parse(getSelectedFiles().get(0).getUri()));
        scheduleProcessing();
    }

    /**
     * Moves a FAST video codec to the recommended one after a setting that rules out stream copy.
     * For one file the format default is shown; for several files, the generic label. Other codecs
     * are left alone.
     */
    private void updateVideoCodecText(boolean z) {
        if (videoCodec == Codec.FAST) {
            String string;
            if (hasMultipleFiles()) {
                string = getString(R.string.codec_recommendation);
            } else {
                string = getCodecDisplayName(getDefaultVideoCodec());
            }
            setCodec(string, 2, z);
        }
    }

    /**
     * Does the same for audio: a FAST audio codec becomes RECOMMENDED. It is labelled with the
     * format default when one file lists at most one audio track, and with the generic label
     * otherwise.
     */
    private void updateAudioCodecText(boolean z) {
        if (audioCodec == Codec.FAST) {
            String string;
            if (!hasMultipleFiles()) {
                if (audioStreams != null && audioStreams.size() > 1) {
                    string = getString(R.string.codec_recommendation);
                } else {
                    string = getCodecDisplayName(getDefaultAudioCodec());
                }
            } else {
                string = getString(R.string.codec_recommendation);
            }
            selectCodec(string, 2, z);
        }
    }

    /**
     * Labels the subtitle selector from the checked tracks. None checked gives Remove and
     * TYPE_NO_STREAM. Several give "N streams". One gives "Subtitle k" counted from 1; for
     * example, "Subtitle 2" when only the second track is checked. Any selection sets
     * TYPE_MAPPING_STREAM.
     */
    private void updateStreamText(ArrayList<StreamInfo> streams) {
        if (streams == null) return;
        int selectedStreamCount = countSelected(streams);
        if (selectedStreamCount == 0) {
            audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
            codecLabelView.setText(getActivityContext().getResources().getString(R.string.remove_txt));
            return;
        }
        if (selectedStreamCount > 1) {
            codecLabelView.setText(selectedStreamCount + " streams");
        } else for (int count = 0; count < streams.size(); count++) {
            if (streams.get(count).isChecked()) {
                codecLabelView.setText("Subtitle " + (count + 1));
                break;
            }
        }
        audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM;
    }

    private void clearSelectedStreams() {
        if (trackOptions == null) return;
        for (int i = 0; i < trackOptions.size(); i++) {
            StreamInfo audioTrack = trackOptions.get(i);
            audioTrack.setPro(false);
        }
    }

    /**
     * Colours the video codec selector and subtitleValue white when the flag is true and gray when
     * it is false, and tints their compound drawables the same way. Errors while tinting are
     * ignored.
     */
    private void updateTabColors(boolean isAudioTransform) {
        codecText.setTextColor(isAudioTransform ? getResources().getColor(com.arthenica.ffmpegkit.R.color.white) : getResources().getColor(R.color.gray));
        subtitleValue.setTextColor(isAudioTransform ? getResources().getColor(com.arthenica.ffmpegkit.R.color.white) : getResources().getColor(R.color.gray));
        try {
            for (Drawable drawable : subtitleValue.getCompoundDrawables()) {
                if (drawable != null)
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, isAudioTransform ? com.arthenica.ffmpegkit.R.color.white : R.color.gray), PorterDuff.Mode.SRC_IN));
            }
            for (Drawable drawable : codecText.getCompoundDrawables()) {
                if (drawable != null)
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, isAudioTransform ? com.arthenica.ffmpegkit.R.color.white : R.color.gray), PorterDuff.Mode.SRC_IN));
            }
        } catch (Exception ignored) {
        }
    }

    private void observeUserType() {
        // User.Status is observed with this activity as lifecycle owner. onUserTypeChanged ignores
        // changes that arrive before the activity is resumed, and onResume refreshes the badges
        // itself.
        User.Status.observe(this, this::onUserTypeChanged);
    }

    static void refreshVideoCodec(VideoConverterActivity activity, boolean z) {
        activity.updateVideoCodecText(z);
    }

    static boolean isCodecDisabled(VideoConverterActivity activity) {
        return activity.codecDisabled;
    }

    static void refreshOptionViews(VideoConverterActivity activity) {
        activity.updateProfileSelection();
    }

    static void setSubscribed(VideoConverterActivity activity, boolean subscribed) {
        activity.subscribed = subscribed;
    }

    static void refreshOutputViews(VideoConverterActivity activity) {
        activity.updateViewVisibility();
    }

    static void setFinished(VideoConverterActivity activity, boolean finished) {
        activity.isFinished = finished;
    }

    static void applyStreamSelection(VideoConverterActivity activity, EncodingProfile profile) {
        activity.applyProfile(profile);
    }


    // Features unlocked by a rewarded ad.
    private boolean fpsRewarded = false;
    TextView audioNameLabel;
    TextView aspectLabel;
    TextView fileSizeLabel;
    TextView flipLabel;


    TextView addAudioButton;
    TextView audioLabel;
    TextView fpsSelector;
    private RadioButton h264Button;
    private TextView advanceSwitch;
    TextView codecLabel;
    private TextView bitrateInfo2;
    RelativeLayout profileLayout;
    RelativeLayout audioBitrateLayout;
    RelativeLayout crfLayout;
    RelativeLayout flipLayout;
    private boolean adsHidden;
    private boolean stateFlag;
    private boolean isConverting = false;
    private ProcessingInfo.StreamOperationType videoStreamOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;

    /**
     * Binds the option views, wires their listeners and sets the starting values, then branches.
     * Several files get the "Original" placeholders and, for subscribers, the default profile; one
     * file starts the probe. initialized is set last, so onResume refreshes the badges only after
     * this method has run.
     */
    private void initViews4() {
        // Subscribers start with high quality unlocked; other users unlock it through a reward in
        // createHighQualityListener.
        adsHidden = isSubscribed();
        audioBitrateLabel = findViewById(R.id.video_bitrate_holder);
        audioBitrateHolder = findViewById(R.id.audio_bitrate_holder);
        crfValueHolder = findViewById(R.id.crf_value_holder);
        flipText = findViewById(R.id.preset_value_holder);
        channelLabel = findViewById(R.id.output_file_size);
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
        qualityValueText = findViewById(R.id.video_bitrate_percentage);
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
        // The advanced group opens in the state it was left in, read from preferences.
        boolean advancedVisible = AppPreferences.isAdvanceGroupVisible(getActivityContext());
        setAdvancedVisible(advancedVisible);
        toggleAdvancedSection(advancedVisible);
        advancedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateVideoOptions(VideoConverterActivity.this, b);
            }
        });

        advanceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAdvancedSection(optionsGroup.getVisibility() == View.GONE);
                dispatchEncodingToggle(VideoConverterActivity.this, optionsGroup.getVisibility() == View.VISIBLE);
            }
        });
        codecRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onCodecSelected(group, checkedId));

        // Empty lists are needed because the dialogs and counters iterate them before any probe
        // result arrives.
        if (audioStreams == null)
            audioStreams = new ArrayList<>();
        if (subtitleTracks == null)
            subtitleTracks = new ArrayList<>();

        qualityValueText.setOnClickListener(createPanelToggleListener());
        audioBitratePercentage.setOnClickListener(createToggleClickListener());

        qualitySeekBar.setOnSeekBarChangeListener(createSeekBarListener());
        bitrateSeekBar.setOnSeekBarChangeListener(createBitrateSeekListener());
        crfSeekBar.setOnSeekBarChangeListener(createCrfChangeListener());
        fpsSeekBar.setOnSeekBarChangeListener(createCompressSeekBarListener());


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


        updateLayoutVisibility(advancedSwitch.isChecked());
        setHintText(getString(R.string.convert));
        // The starting format is the one chosen last, mapped by getOutputFormat; selectFormat
        // falls back to the first supported entry.
        selectFormat(getVideoFormats(), getOutputFormat());
        setSubtitleClickListeners();
        bindAudioButtons();
        // The defaults are quality 3, CRF 25, preset fast and no flip. Each of these setters also
        // drops any selected profile, which is why the default profile is looked up again
        // afterwards.
        setAudioName("3", false);
        setQualityLabel("25");
        setOutputPath("fast");
        setFlip(VideoFlip.NO_FLIP);
        updateViewVisibility();

        if (getSelectedFiles().size() > 1) {
            // Several files have no probe, so picker results can be loaded at once.
            isConverting = true;
            resetLabels(AppUtils.isPurchased(this), true);
            initializeResolutionOptions();

            hideLoading();

            // The default profile is applied here only when one is set and the user is
            // subscribed; the setters above drop a selected profile whose values differ.
            EncodingProfile defaultProfile = findActiveProfile();
            if (defaultProfile != null && isSubscribed()) {
                applyProfile(defaultProfile);
            }
        } else {
            showRecyclerView();
            getSupportActionBar().setTitle(getString(R.string.video_converter));
            startInfoExtraction();
        }
        initialized = true;
    }

    static void refreshLayout(VideoConverterActivity videoConverterActivity) {
        videoConverterActivity.enableAllStreams();
    }

    static void setMediaInfo(VideoConverterActivity videoConverterActivity, MediaProcessCommand mediaInfo) {
        videoConverterActivity.mediaInfo = mediaInfo;
    }

    /**
     * Passes the probe's output log and the parsed output format to findVideoCodec. Without a
     * probe, the log passed is null.
     */
    private Codec getVideoCodec() {
        String logs = null;
        if (mediaProcessor != null)
            logs = mediaProcessor.getOutputLog();
        return FfmpegCommandBuilder2.getInstance().findVideoCodec(logs,
                BaseCommandGenerator.parseVideoFormat(defaultFormat));
    }

    /**
     * Loads the saved profiles, then continues startup with onStreamsLoaded, also after a failure.
     * The default profile becomes selectedProfile here without its values being applied; they are
     * applied once the views and source info are ready.
     */
    private void loadProfiles() {
        VideoProfileStorage storage = new VideoProfileStorage();
        storage.setListener(new VideoProfileStorage.ProfileListener() {
            @Override
            public void onLoaded(ArrayList<EncodingProfile> profiles) {
                conversionProfiles = profiles;
                setSelectedProfile(VideoConverterActivity.this, findActiveProfile());
                refreshOptionViews(VideoConverterActivity.this);
                reloadStreams(VideoConverterActivity.this);
            }

            @Override
            public void onError(Throwable error) {
                // A FileNotFoundException is not sent to Crashlytics; any other error is.
                if (error != null && !(error instanceof FileNotFoundException))
                    FirebaseCrashlytics.getInstance().recordException(error);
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
        videoConverterActivity.updateAudioCodecText(showState);
    }


    static void updateState(VideoConverterActivity videoConverterActivity) {
        videoConverterActivity.updateCodecLabels();
    }

    private Codec getAudioCodec() {
        String logs = null;
        if (mediaProcessor != null)
            logs = mediaProcessor.getOutputLog();
        return FfmpegCommandBuilder2.getInstance().findAudioCodec(logs,
                BaseCommandGenerator.parseVideoFormat(defaultFormat));
    }

    /**
     * First step of startup. It loads the saved file selection and then calls loadProfiles. A
     * failure shows an error dialog whose positive button finishes the activity.
     */
    private void extractMediaInfo() {
        showLoadingWithStatus(getString(R.string.please_wait),
                getString(R.string.extracting_info));

        SelectionStorage loader = new SelectionStorage();
        loader.setLoadCallback(new SelectionStorage.LoadCallback() {
            @Override
            public void onLoaded(ArrayList<MediaModel> list) {
                // A null list keeps the previous selectedFiles. An empty list keeps the previous
                // selectedFile. onMediaInfoExtracted() is called in every case.
                if (list != null) {
                    selectedFiles = list;
                    if (!list.isEmpty()) {
                        selectedFile = list.get(0);
                    }
                }
                loadProfiles();
            }

            @Override
            public void onError(Throwable error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                hideLoading();
                Context context = VideoConverterActivity.this;
                AppUtils.showErrorDialog(context, context.getString(R.string.attention),
                        getString(R.string.no_file_selected_error_msg),
                        false, new DialogCallback() {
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
        loader.loadSelection(this);
    }

    /**
     * Last chosen output format. "original" maps to the input's extension for one file, and to
     * null for several files, which selectFormat turns into its first entry.
     */
    private String getOutputFormat() {
        String format = AppPreferences.getLastSelectedFormat(this);

        if (format.equalsIgnoreCase("original")) {
            if (hasMultipleFiles()) {
                return null;
            } else if (hasSingleFile()) {
                format = AppUtils.getExtension(fileName);
            }
        }
        return format;
    }

    /**
     * Writes the profile list to storage, with the loading state shown until the save ends.
     * Failures are reported to Crashlytics.
     */
    private void prepareFile() {
        showLoadingWithStatus(getString(R.string.please_wait),
                getString(R.string.preparing_file));

        VideoProfileStorage storage = new VideoProfileStorage();
        storage.setSaveListener(new VideoProfileStorage.ProfileSaveListener() {
            @Override
            public void onSaved() {
                hideLoading();
            }

            @Override
            public void onError(Throwable error) {
                hideLoading();
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });
        storage.saveProfiles(getActivityContext(), conversionProfiles);
    }

    // Maps a preset seek bar position to an encoder preset name.
    private String getPresetName(int position) {
        // Positions 1 to 5 run from veryslow to ultrafast, with 3 and any other value giving fast.
        // The compress listener keeps the position at 1 or above.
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

    /**
     * Selects a profile, or clears the selection when given null. selectedProfile is assigned
     * first because the setters run by applyProfile() compare against it. A non-null profile is
     * also logged to analytics and its name shown in the selector.
     */
    private void applyProfile(EncodingProfile profile) {
        selectedProfile = profile;
        if (profile == null) {
            conversionProfileSelector.setText(getString(R.string.none));
            updateProfileSelection();
        } else {
            Bundle params = new Bundle();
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
            FirebaseCrashlytics.getInstance().log("KEY_VIDEO_CONVERSION_PROFILE_SELECT_EVENT: " + profile);


            Bundle profileEventParams = new Bundle();
            profileEventParams.putString("EVENT_STATE", "SELECTED");
            FirebaseAnalytics.getInstance(getActivityContext()).logEvent(
                    "VIDEO_CONVERSION_PROFILE",
                    profileEventParams
            );

            conversionProfileSelector.setText(profile.getName());
            updateProfileSelection();

            applyProfile();
        }
    }

    static void setPendingFlag(VideoConverterActivity videoConverterActivity, boolean allowDelete) {
        videoConverterActivity.allowDelete = allowDelete;
    }

    static void setHighQualityEnabled(VideoConverterActivity videoConverterActivity, boolean enabled) {
        videoConverterActivity.adsHidden = enabled;
    }

    static void applyCompressState(VideoConverterActivity videoConverterActivity, boolean showState) {
        videoConverterActivity.updateVideoCodecLabel(showState);
    }

    /**
     * Handles the high-quality checkbox. Checking it when unlocked applies the x264/x265 defaults.
     * Checking it while locked shows the Pro prompt and unchecks the box, which re-enters this
     * listener with false. A reward sets adsHidden and checks the box again, which re-enters with
     * true. Unchecking switches to plain compression. Both seek bars are hidden in every case.
     */
    private CompoundButton.OnCheckedChangeListener createHighQualityListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked && adsHidden) {
                    applyDefaultCodec(VideoConverterActivity.this);
                } else if (isChecked && !adsHidden) {
                    String message2 = getString(R.string.pre_purchase_dialog_high_quality_video);
                    showAdThenRun(message2, "high_quality_compress",
                            RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    setHighQualityEnabled(VideoConverterActivity.this, true);
                                    getCheckBox(VideoConverterActivity.this).setChecked(true);
                                }
                            }, null);
                    getCheckBox(VideoConverterActivity.this).setChecked(false);
                    highQualityPro.setVisibility(adsHidden ? View.GONE : View.VISIBLE);
                    audioLayout.setVisibility(View.GONE);
                } else if (!isChecked) {
                    encodingType = EncodingType.COMPRESS;
                    updateLayoutVisibility(true);
                    onToggleStateChanged(VideoConverterActivity.this, true);
                    audioLayout.setVisibility(View.GONE);
                    applyCompressState(VideoConverterActivity.this, true);
                }
                getQualitySeekBar(VideoConverterActivity.this).setVisibility(View.GONE);
                getBitrateSeekBar(VideoConverterActivity.this).setVisibility(View.GONE);
            }
        };
    }

    /**
     * Reads the reward flags under the keys written by onSaveInstanceState; a missing key reads as
     * false.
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

    /**
     * Writes the CRF label through setQualityLabel; createCrfChangeListener calls it.
     */
    static void applyFps(VideoConverterActivity videoConverterActivity, String s) {
        videoConverterActivity.setQualityLabel(s);
    }

    public String qualityModelForSwitch;
    public String audioCodecValue;
    private String encodingPreset;
    private boolean limited;
    ArrayList<StreamInfo> resolutionList;
    ArrayList<StreamInfo> otherStreams;
    private ProcessingInfo.StreamOperationType subtitleStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean awaitingNotificationPermission = false;

    static void accessSetAudioUri(VideoConverterActivity activity, Uri uri) {
        activity.audioUri = uri;
    }

    static void accessUpdateCompressLabel(VideoConverterActivity activity, String label) {
        activity.setOutputPath(label);
    }

    private SeekBar.OnSeekBarChangeListener createCompressSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The lowest allowed position is 1
                if (progress < 1) {
                    VideoConverterActivity.getFpsSeekBar(VideoConverterActivity.this).setProgress(1);
                    progress = 1;
                }
                VideoConverterActivity activity = VideoConverterActivity.this;
                // The preset name is stored through setOutputPath, which also updates the preset
                // label: 1 veryslow, 2 slow, 3 fast, 4 veryfast, 5 ultrafast.
                VideoConverterActivity.accessUpdateCompressLabel(activity,
                        VideoConverterActivity.accessPresetName(activity, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
    }

    /**
     * Stores the CRF text in resolutionValue and shows it when the holder view is bound.
     */
    private void setQualityLabel(String text) {
        resolutionValue = text;
        TextView view = crfValueHolder;
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Ignores user-type updates until the activity is resumed; onResume refreshes the badges
     * itself.
     */
    private void onUserTypeChanged(User.Type type) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        updateViewVisibility();
    }

    static void accessSetAudioUri2(VideoConverterActivity activity, Uri uri) {
        activity.audioUri2 = uri;
    }

    /**
     * Sets the quality value through setAudioName; the quality dialog calls it.
     */
    static void accessSetEncodingPreset(VideoConverterActivity activity, String preset, boolean z1) {
        activity.setAudioName(preset, z1);
    }

    /**
     * Localized name for a preset. A null or unknown preset gives the fast label.
     */
    private String getPresetLabel(String preset) {
        int labelId = com.draranor.video_isfresh27.R.string.conv_speed_fast;
        Resources resources;
        if (preset != null) {
            switch (preset) {
                case "veryfast":
                    resources = getResources();
                    labelId = com.draranor.video_isfresh27.R.string.conv_speed_veryfast;
                    break;
                case "veryslow":
                    resources = getResources();
                    labelId = com.draranor.video_isfresh27.R.string.conv_speed_veryslow;
                    break;
                case "slow":
                    resources = getResources();
                    labelId = com.draranor.video_isfresh27.R.string.conv_speed_slow;
                    break;
                case "ultrafast":
                    resources = getResources();
                    labelId = com.draranor.video_isfresh27.R.string.conv_speed_ultrafast;
                    break;
                case "fast":
                default:
                    resources = getResources();
                    break;
            }
        } else {
            resources = getResources();
        }
        return resources.getString(labelId);
    }

    /**
     * Lets every audio and subtitle track be edited, external ones included.
     */
    private void enableAllStreams() {
        ArrayList<StreamInfo> subtitleTracks = this.subtitleTracks;
        if (subtitleTracks != null) {
            for (StreamInfo stream : subtitleTracks) {
                stream.setCanEdit(true);
            }
        }
        ArrayList<StreamInfo> audioStreams = this.audioStreams;
        if (audioStreams != null) {
            for (StreamInfo stream : audioStreams) {
                stream.setCanEdit(true);
            }
        }
    }

    static void accessSetConverting(VideoConverterActivity activity, boolean converting) {
        activity.isConverting = converting;
    }

    static void accessShowConfirmationDialog(VideoConverterActivity activity, String title, String message, boolean z1,
            boolean z2, Runnable runnable, Runnable runnable1) {
        activity.showAdThenRun(title, message, z1, z2, runnable, runnable1);
    }

    /**
     * Builds the message shown when the quality dialog is refused: a header and one bullet per
     * reason. The fast-codec bullet appears only when the current codec name does not contain
     * "h264", and for one file it names that codec in upper case. Without a probed codec, the fast
     * label is used as the name.
     */
    private String getQualityUnavailableMessage() {
        String selectedCodec = getCodecDisplayName(getVideoCodec());
        if (selectedCodec == null) {
            selectedCodec = getString(com.draranor.video_isfresh27.R.string.fast_codec);
        }
        String header = getString(com.draranor.video_isfresh27.R.string.quality_selection_unavailable) + "\n";
        String withH264 = header + "\n\t\t\u2022 "
                + getString(com.draranor.video_isfresh27.R.string.quality_disable_h264_codec) + "\n";
        String withH265 = (!selectedCodec.toLowerCase().contains(Codec.h264.toString().toLowerCase())
                ? new StringBuilder().append(withH264).append("\n\t\t\u2022 ")
                .append(getString(com.draranor.video_isfresh27.R.string.quality_disable_fast_codec))
                .append(hasMultipleFiles() ? "" : " (" + selectedCodec.toUpperCase(Locale.US) + ")").append("\n")
                .toString() : withH264)
                + "\n\t\t\u2022 " + getString(com.draranor.video_isfresh27.R.string.quality_disable_h265_codec) + "\n";
        String withAv1 = withH265 + "\n\t\t\u2022 "
                + getString(com.draranor.video_isfresh27.R.string.quality_disable_av1_codec) + "\n";
        String withResolution = withAv1 + "\n\t\t\u2022 "
                + getString(com.draranor.video_isfresh27.R.string.quality_disable_res_change) + "\n";
        return withResolution + "\n\t\t\u2022 "
                + getString(com.draranor.video_isfresh27.R.string.quality_disable_compress) + "\n";
    }

    static void accessSetFrameRate(VideoConverterActivity activity, String frameRate) {
        activity.frameRateValue = frameRate;
    }

    static void accessOnOptionsUpdated(VideoConverterActivity activity) {
        activity.updateSizeEstimate();
    }

    private Codec getDefaultAudioCodec() {
        return FfmpegCommandBuilder2.getInstance().getDefaultAudioCodec(BaseCommandGenerator.parseVideoFormat(defaultFormat));
    }

    /**
     * Sets the audio codec label. For one file with at most one checked track: a copyable track
     * with a known codec is shown as FAST; otherwise the format default is shown as RECOMMENDED.
     * For several files, a changed audio bitrate means RECOMMENDED. Every other case, such as one
     * file with several copyable tracks, ends in the generic FAST label.
     */
    private void updateAudioCodecLabel(boolean z1) {
        if (hasSingleFile()) {
            int selectedCount = countSelected(this.audioStreams);
            boolean copySupported = isCodecSupported();
            String streamCodec = getSelectedStreamCodec(this.audioStreams);
            String defaultCodec = getCodecDisplayName(getDefaultAudioCodec());
            if (!copySupported || selectedCount <= 1) {
                if (copySupported && streamCodec != null) {
                    selectCodec(streamCodec, 1, z1);
                    return;
                }
                selectCodec(defaultCodec, 2, z1);
                return;
            }
        } else {
            ProgressBar bar = bitrateSeekBar;
            if (bar != null && bar.getProgress() != 100) {
                selectCodec(getString(com.draranor.video_isfresh27.R.string.codec_recommendation), 2, z1);
                return;
            }
        }
        selectCodec(getString(com.draranor.video_isfresh27.R.string.fast_codec), 1, z1);
    }

    static void accessSetProfileIndex(VideoConverterActivity activity, int profileIndex) {
        activity.profileIndex = profileIndex;
    }

    static void accessOnProcessRequested(VideoConverterActivity activity) {
        activity.queueOrStartProcessing();
    }

    private Codec getDefaultVideoCodec() {
        return FfmpegCommandBuilder2.getInstance().getDefaultVideoCodec(BaseCommandGenerator.parseVideoFormat(defaultFormat));
    }

    /**
     * Recomputes both codec labels after a format or selection change. A .ts or .mts source
     * converted to mp4 gets h264 baseline as its recommended codec, without dropping the profile.
     * Every other case goes through updateVideoCodecLabel.
     */
    private void updateCodecLabels() {
        if (hasSingleFile() && (equalsNullable(getFormattedFileName(), "mts") || equalsNullable(getFormattedFileName(), "ts"))
                && equalsNullable(defaultFormat, "mp4")) {
            setCodec(hasSingleFile() ? getCodecDisplayName(Codec.h264baseline)
                    : getString(com.draranor.video_isfresh27.R.string.codec_recommendation), 2, false);
        } else {
            updateVideoCodecLabel(false);
        }
        updateAudioCodecLabel(false);
    }

    static void accessSetCustomSize(VideoConverterActivity activity, boolean customSize) {
        activity.customSize = customSize;
    }

    static void accessOnDialogClosed(VideoConverterActivity activity) {
        activity.updateViewVisibility();
    }

    /**
     * Opens the resolution list from filterOptions, with the current choice checked. A custom size
     * is allowed, and it is free with the reward or a subscription; the dialog's DoneCallback sets
     * the resolution reward flag.
     */
    private View.OnClickListener createResolutionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isDialogPending()) {
                    return;
                }
                AppUtils.markDialogPending();
                BottomListDialog dialog = new BottomListDialog();
                VideoConverterActivity activity = VideoConverterActivity.this;
                Bundle bundle = VideoConverterActivity.buildOptionsBundle(activity,
                        VideoConverterActivity.getContext2(activity).getResources()
                        .getString(com.draranor.video_isfresh27.R.string.resolution), false, "");
                VideoConverterActivity activity1 = VideoConverterActivity.this;
                bundle.putSerializable("data",
                        activity1.filterOptions(VideoConverterActivity.accessSelectedResolution(activity1)));
                bundle.putBoolean("canAddCustomValue", true);
                bundle.putBoolean("requestForResolution", true);
                bundle.putSerializable("original_resolution",
                        VideoConverterActivity.getOriginalResolution(VideoConverterActivity.this));
                bundle.putBoolean("is_batch_process", VideoConverterActivity.this.hasMultipleFiles());
                bundle.putBoolean("is_rewarded_for_custom_option",
                        VideoConverterActivity.isResolutionRewarded(VideoConverterActivity.this)
                                || VideoConverterActivity.this.isSubscribed());
                dialog.setArguments(bundle);
                dialog.setResultListener(new StreamOperations.DoneCallback() {
                    @Override
                    public void onConfirm() {
                        VideoConverterActivity.accessSetResolutionRewarded(VideoConverterActivity.this, true);
                    }
                });
                dialog.setController(new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType type) {}

                    @Override
                    public int countStreams(ArrayList<StreamInfo> list) {
                        return 1;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> list) {
                        Resolution2 resolution = VideoConverterActivity
                                .getAudioCodecOption(VideoConverterActivity.this, list);
                        VideoConverterActivity activity = VideoConverterActivity.this;
                        activity.resolutionList = list;
                        activity.setResolution(resolution);
                        // The rating prompt is offered only before the first resolution change,
                        // and only when shouldShowAd allows it.
                        if (!resolutionChanged
                                && AppUtils.shouldShowAd(VideoConverterActivity.this)) {
                            AppUtils.showRateUsDialog(VideoConverterActivity.this, true);
                        }
                        // A resolution other than the source's moves a FAST video codec to the
                        // recommended one, and resolutionChanged stops any further rating prompts.
                        if (VideoConverterActivity.getOriginalResolution(VideoConverterActivity.this) != null
                                && !VideoConverterActivity.getOriginalResolution(VideoConverterActivity.this)
                                .isSame(VideoConverterActivity.accessSelectedResolution(VideoConverterActivity.this))) {
                            resolutionChanged = true;
                            VideoConverterActivity.refreshVideoCodec(VideoConverterActivity.this, true);
                        }
                        VideoConverterActivity.refreshSizeEstimate(VideoConverterActivity.this);
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean z1) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(VideoConverterActivity.getContext2(VideoConverterActivity.this), null)) {
                    dialog.show(VideoConverterActivity.this.getSupportFragmentManager(), "tagtoutput");
                }
            }
        };
    }

    static void accessSetAudioRewarded(VideoConverterActivity activity, boolean audioRewarded) {
        activity.audioRewarded = audioRewarded;
    }

    static void accessUpdateAudioState(VideoConverterActivity activity, boolean z1) {
        activity.updateAudioCodecLabel(z1);
    }

    /**
     * Codec of the single checked track, or null when no track, several tracks or no list is
     * given.
     */
    private String getSelectedStreamCodec(ArrayList<StreamInfo> list) {
        if (list != null && countSelected(list) <= 1) {
            for (StreamInfo stream : list) {
                if (stream.isChecked()) {
                    return stream.getCodec();
                }
            }
        }
        return null;
    }

    static void accessSetCodecRewarded(VideoConverterActivity activity, boolean codecRewarded) {
        activity.codecRewarded = codecRewarded;
    }

    static void accessUpdateSubtitleState(VideoConverterActivity activity, boolean z1) {
        activity.validateStreamSelection(z1);
    }

    /**
     * Name and index of the first checked entry; with none checked it returns (null, 0), so
     * callers read the first entry. Every option dialog reads its result through this method via
     * pickCodecPair.
     */
    private Pair<String, Integer> getSelectedStreamName(ArrayList<StreamInfo> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    return new Pair<>(list.get(i).getName(), i);
                }
            }
        }
        return new Pair<>(null, 0);
    }

    static void accessSetFlipRewarded(VideoConverterActivity activity, boolean flipRewarded) {
        activity.flipRewarded = flipRewarded;
    }

    static void accessSetStreamOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type,
            boolean z1) {
        activity.updateAudioLabel(type, z1);
    }

    // Falls back to the first entry when nothing is selected
    private Resolution2 findSelectedResolution(ArrayList<StreamInfo> list) {
        int i = 0;
        try {
            for (; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    return list.get(i).getResolution();
                }
            }
        } catch (Exception e) {}
        return list.get(0).getResolution();
    }

    static void accessSetFpsRewarded(VideoConverterActivity activity, boolean fpsRewarded) {
        activity.fpsRewarded = fpsRewarded;
    }

    /**
     * Relabels the audio selector through updateAudioStatus.
     */
    static void accessApplyStreamSelection(VideoConverterActivity activity, ArrayList list, boolean z1) {
        activity.updateAudioStatus(list, z1);
    }

    // Builds the processing info for one selected file and adds it to the batch queue
    private void addBatchItem(MediaModel media, String label, String outputPath, String customTitle,
            boolean useOriginalName, boolean needsNotificationPermission, boolean isScheduled, boolean applyToAll) {
        // Queues one file of a batch. The output format is the chosen one, or the file's own
        // extension when the choice is "Original" or unset. The output name is filled from a
        // string resource with the output prefix, the title and that format.
        String format = this.defaultFormat;
        String outputFormat;
        if (format != null && !format.equals("Original")) {
            outputFormat = this.defaultFormat;
        } else {
            outputFormat = AppUtils.getExtension(media.getTitle());
        }
        int lastIndexOf = media.getTitle().lastIndexOf(46);
        String title = AppUtils.sanitizeFileName(
                lastIndexOf == -1 ? media.getTitle() : media.getTitle().substring(0, lastIndexOf));
        // When useOriginalName is false, the sanitized file title is replaced by the custom title
        // given.
        if (!useOriginalName) {
            title = customTitle;
        }
        outputFileName = getString(com.draranor.video_isfresh27.R.string.batch_output_file_name,
                FileUtils.OUTPUT_PREFIX, title, outputFormat);
        // Without tree access, the name is prefixed with the downloads path for VOB on API 30 and
        // later, and with the movies path otherwise.
        boolean booleanValue = FileUtils.hasTreeAccess(getActivityContext());
        StringBuilder builder;
        String directory;
        if (!booleanValue && outputFormat.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= 30) {
            builder = new StringBuilder();
            directory = AppConfig.downloadsDirPath;
            outputFileName = builder.append(directory).append(outputFileName).toString();
        } else if (!booleanValue) {
            builder = new StringBuilder();
            directory = AppConfig.moviesDirPath;
            outputFileName = builder.append(directory).append(outputFileName).toString();
        }
        CompoundButton button = optionCheckBox;
        boolean checked = button == null ? false : button.isChecked();
        ProcessingInfo info = new ProcessingInfo(Uri.parse(media.getUri()), outputFileName, title, null, outputPath,
                null, originalResolution, selectedResolution, this.encodingType,
                ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, getDurationMs(), null, label,
                qualitySeekBar.getProgress(), bitrateSeekBar.getProgress(), limited, checked, videoCodec, audioCodec,
                getFormatCode(audioName), audioBitrate, codecName, qualityModelForSwitch, audioCodecValue,
                resolutionValue, bitrateValue, isScheduled,
                RemoteConfigManager.getInstance().getCanUseYuvj420PixFmt(getActivityContext()));
        // An exception while filling these fields ends the block early; the item is still queued
        // with the fields set up to that point.
        try {
            info.setInputFilePath(describeFile(media));
            info.setInputFileSize(media.getSize());
            info.setDuration(getDurationMs());
            info.setSubtitleEncodeType(subtitleStreamOperation);
            info.setAudioEncodeType(videoStreamOperation);
            info.setFetchStreamInfo(false);
            ArrayList<StreamInfo> list = new ArrayList<>();
            ArrayList<StreamInfo> list1 = new ArrayList<>();
            // Tracks are cloned into separate lists for embedded and external ones.
            for (StreamInfo stream : this.audioStreams) {
                if (stream.isExternal()) {
                    list1.add(stream.clone());
                    continue;
                }
                list.add(stream.clone());
            }
            info.setExternalAudioList(list1);
            info.setSelectedAudioList(list);
            ArrayList<StreamInfo> list2 = new ArrayList<>();
            ArrayList<StreamInfo> list3 = new ArrayList<>();
            for (StreamInfo stream : subtitleTracks) {
                if (stream.isExternal()) {
                    list3.add(stream.clone());
                    continue;
                }
                list2.add(stream.clone());
            }
            info.setExternalSubtitles(list3);
            info.setSelectedSubList(list2);
            info.setAudioCodecName(codecLabel(audioCodec));
            info.setVideoCodecName(codecLabel(videoCodec));
            info.setAudioCodecName(codecLabel(audioCodec));
            info.setVideoCodecName(codecLabel(videoCodec));
            EncodingType type = this.encodingType;
            String compressionLabel;
            // The compression label reads original for plain conversion and for high-quality
            // compression. For compression it is the quality percentage with several files (for
            // example "70%"), and the estimated bitrate value with one file.
            if (type != EncodingType.CONVERT && type != EncodingType.HIGH_QUALITY_COMPRESS) {
                if (type == EncodingType.COMPRESS) {
                    compressionLabel = hasMultipleFiles() ? qualitySeekBar.getProgress() + "%"
                            : String.valueOf(compressLevel);
                    info.setVideoBitrateInfo(compressionLabel);
                }
            } else {
                compressionLabel = getResources().getString(com.draranor.video_isfresh27.R.string.original);
                info.setVideoBitrateInfo(compressionLabel);
            }
            info.setChangeRotation(audioDisabled);
            info.setOriginalRotationAngle(profileIndex);
            info.setOutputRotationAngle(this.audioChannels);
            info.setNeedToFlip(denoise);
            info.setFlipType(VideoFlip.valueOf(flip).getCommand());
        } catch (Exception e) {}
        BatchProcess.BatchProcessBuilder builder1 = new BatchProcess.BatchProcessBuilder();
        builder1.addMediaFile(media);
        builder1.setProcessingInfo(info).setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
        try {
            queueBatch(builder1.build(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts checked entries. A null list gives -1, so callers that test for more than one, or for
     * zero, treat it as neither.
     */
    private int countSelected(ArrayList<StreamInfo> list) {
        if (list == null) {
            return -1;
        }
        int count = 0;
        for (StreamInfo stream : list) {
            if (stream.isChecked()) {
                count++;
            }
        }
        return count;
    }

    static void accessSetResolutionRewarded(VideoConverterActivity activity, boolean rewarded) {
        activity.resolutionRewarded = rewarded;
    }

    static ArrayList accessFilterStreams(VideoConverterActivity activity, ArrayList list) {
        return activity.filterFiles(list);
    }

    private void addBatchItems(String label, String outputPath, String customTitle, boolean useOriginalName,
            boolean needsNotificationPermission, boolean isScheduled, boolean applyToAll) {
        for (MediaModel media : getSelectedFiles()) {
            addBatchItem(media, label, outputPath, customTitle, useOriginalName, needsNotificationPermission,
                    isScheduled, applyToAll);
        }
        // All files are queued before anything starts. Without the notification permission,
        // processing is not started here, and the flag records that the queue waits on the
        // permission request, which resumePendingAction answers by starting it.
        if (!needsNotificationPermission) {
            openBatchList(true);
        }
        if (needsNotificationPermission) {
            awaitingNotificationPermission = true;
            requestPermission("NEED_NOTIFICATION_PERMISSION");
        }
    }

    /**
     * Display name of a codec as it appears in the codec lists. Null gives null, and unlike
     * codecLabel there is no special case for RECOMMENDED or FAST.
     */
    private String getCodecDisplayName(Codec codec) {
        if (codec == null) {
            return null;
        }
        switch (codec) {
            case mpeg1video:
                return "mpeg1";
            case mpeg2video:
                return "mpeg2";
            case libxvid:
                return "xvid";
            case libdivx:
                return "divx";
            case h264baseline:
                return "h264 (baseline)";
            case h264high:
                return "h264 (high)";
            case h264main:
                return "h264 (main)";
            case h264high_l4:
                return "h264 (high) level 4.2";
            case libx265:
                return "x265 (hevc)";
            default:
                return codec.toString();
        }
    }

    /**
     * Sets the video codec label. For one file, the stream's own codec is shown as FAST when it
     * can be copied and the probe names it; otherwise the format default is shown as RECOMMENDED.
     * For several files: FAST when isDirectCopy holds, RECOMMENDED otherwise.
     */
    private void updateVideoCodecLabel(boolean z1) {
        if (hasSingleFile()) {
            boolean copySupported = canEncodeVideo();
            String selectedCodec;
            if (copySupported) {
                selectedCodec = getCodecDisplayName(getVideoCodec());
            } else {
                selectedCodec = null;
            }
            String defaultCodec = getCodecDisplayName(getDefaultVideoCodec());
            if (copySupported && selectedCodec != null) {
                setCodec(selectedCodec, 1, z1);
            } else {
                setCodec(defaultCodec, 2, z1);
            }
        } else if (isDirectCopy()) {
            setCodec(getString(com.draranor.video_isfresh27.R.string.fast_codec), 1, z1);
        } else {
            setCodec(getString(com.draranor.video_isfresh27.R.string.codec_recommendation), 2, z1);
        }
    }

    static void accessSetRotationRewarded(VideoConverterActivity activity, boolean rotationRewarded) {
        activity.rotationRewarded = rotationRewarded;
    }

    static void accessRefreshOptions(VideoConverterActivity activity) {
        activity.initResolutionOptions();
    }



    /**
     * DIALOG OPERATIONS
     **/


    private void showAudioTrackDialog(View v) {
        // Opens the audio-track dialog. For several files the list is replaced by two choices,
        // Default and Add all, checked from videoStreamOperation. For one file it shows the real
        // tracks plus an add-audio action, which needs the audio reward, a subscription or
        // canAddMoreFiles before the permission request.
        BottomListDialog dialog = new BottomListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", getActivityContext().getResources().getString(R.string.select_audio));
        bundle.putBoolean("deletebutton", true);
        String txt = getActivityContext().getResources().getString(R.string.remove_txt);
        bundle.putString("deletetext", txt);
        bundle.putBoolean("divider", true);
        if (audioStreams == null) audioStreams = new ArrayList<>();
        if (hasMultipleFiles()) {
            bundle.putBoolean("ismultiple", true);
            bundle.putBoolean("multiple", true);
            bundle.putBoolean("radiobutton", true);
            bundle.putBoolean("deletestatus", allowDelete);
            // Several files have no common track list, so the dialog works on these two operation
            // entries instead.
            audioStreams.clear();
            StreamInfo defaultStream = new StreamInfo(getActivityContext().getResources().getString(R.string.default_txt), "", false,
                    ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM);
            defaultStream.setItemHint(getString(R.string.default_stream_hint));
            audioStreams.add(defaultStream);
            StreamInfo copyAllStream = new StreamInfo(getActivityContext().getResources().getString(R.string.add_all_audio), "", false,
                    ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM);
            copyAllStream.setItemHint(getString(R.string.all_stream_hint));
            audioStreams.add(copyAllStream);

            if (videoStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) {
                audioStreams.get(1).setChecked(true);
            } else if (videoStreamOperation == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM) {
                audioStreams.get(0).setChecked(true);
            }


        } else {
            bundle.putBoolean("ismultiple", false);
            bundle.putBoolean("originalname", false);
            bundle.putBoolean("showTitleAndLanguage", true);
            bundle.putBoolean("deletestatus", allowDelete);
            bundle.putString("emptymessage", getActivityContext().getResources().getString(R.string.no_audio_available));
            bundle.putBoolean("custom_event", true);
            bundle.putString("custom_event_title", getActivityContext().getResources().getString(R.string.add_audio));
            bundle.putBoolean("is_rewarded_for_custom_option", audioRewarded || canAddMoreFiles());
            bundle.putInt("custom_event_icon", R.drawable.ic_outline_create_new_folder_24);

            dialog.setCustomEventListener(new StreamOperations.ActionCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    if (!isSubscribed() && !canAddMoreFiles() && !isAudioRewarded(VideoConverterActivity.this)) {
                        showAdThenRun(getContext2(VideoConverterActivity.this).getResources().getString(R.string.external_audio_premium)
                                , "external_audio_track", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true, new Runnable() {
                                    @Override
                                    public void run() {
                                        accessSetAudioRewarded(VideoConverterActivity.this, true);
                                        audioPro.setVisibility(View.GONE);
                                        setFinished(VideoConverterActivity.this, true);
                                        handlePermissionRequest(VideoConverterActivity.this, "NEED_AUDIO_PERMISSION");
                                    }

                                }, null);
                        return;
                    }
                    // isFinished makes resumePendingAction open the audio picker once the
                    // permission request is answered.
                    setFinished(VideoConverterActivity.this, true);
                    handlePermissionRequest(VideoConverterActivity.this, "NEED_AUDIO_PERMISSION");
                }
            });
        }


        dialog.setItemClickListener(new AudioMetadataDialogCallback(this, dialog));

        bundle.putSerializable("data", audioStreams);
        dialog.setArguments(bundle);
        dialog.setController(new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType type) {
                Log.d("debugging", "result there " + type.toString());
                accessSetStreamOperation(VideoConverterActivity.this, type, isAudioEnabled(VideoConverterActivity.this));

            }

            @Override
            public int countStreams(ArrayList<StreamInfo> list) {
                int count = countSelectedStreams(VideoConverterActivity.this, list);


                // More than one track is refused, with a toast, when the format cannot hold that
                // many.
                if (!FfmpegCommandBuilder2.getInstance().isSupportedAudioFormat(defaultFormat, count) && count > 1) {
                    dialog.showToast(getContext2(VideoConverterActivity.this).getResources().getString(R.string.format_not_support_multiple_audio));
                    return -1;
                }

                // Free users who pick several tracks get the Pro prompt. The selection is cloned
                // first, so the reward callback can still apply it after the dialog has been
                // dismissed.
                if (!isSubscribed() && !canAddMoreFiles() && count > 1 && !isAudioRewarded(VideoConverterActivity.this)) {
                    ArrayList<StreamInfo> temp = new ArrayList<>();
                    for (StreamInfo selectedTrack : list) {
                        temp.add(selectedTrack.clone());
                    }
                    showAdThenRun(getContext2(VideoConverterActivity.this).getResources().getString(R.string.audio_premium_txt)
                            , "audio_track", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true, new Runnable() {
                                @Override
                                public void run() {
                                    accessSetAudioRewarded(VideoConverterActivity.this, true);
                                    audioPro.setVisibility(View.GONE);
                                    setStreams(temp);

                                }
                            }, null);
                    dialog.dismiss();
                    return -1;
                }
                return 1;
            }

            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                Log.d("debugging", "result here");

                // The edited list replaces audioStreams. An empty selection sets allowDelete, and
                // the audio label and audio codec label follow.
                audioStreams = streams;
                setPendingFlag(VideoConverterActivity.this, countSelectedStreams(VideoConverterActivity.this, streams) == 0);
                accessApplyStreamSelection(VideoConverterActivity.this, audioStreams, isAudioEnabled(VideoConverterActivity.this));
                updateTrackState(VideoConverterActivity.this, true);

            }

            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                // Add all needs the reward for free users. A format that cannot hold many tracks
                // refreshes the label from the current list instead.
                if (type == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM && !isSubscribed() && !canAddMoreFiles() && !isAudioRewarded(VideoConverterActivity.this)) {
                    showAdThenRun(getContext2(VideoConverterActivity.this).getResources().getString(R.string.audio_all_premium)
                            , "audio_track", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true, new Runnable() {
                                @Override
                                public void run() {
                                    accessSetAudioRewarded(VideoConverterActivity.this, true);
                                    audioPro.setVisibility(View.GONE);
                                    setOperationType(type);


                                }
                            }, null);
                    dialog.dismiss();
                    return 0;
                } else if (type == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM && !FfmpegCommandBuilder2.getInstance().isSupportedAudioFormat(defaultFormat, 100)) {
                    callUpdateAudioSelection(VideoConverterActivity.this);
                    return 0;
                }
                return 1;
            }


            @Override
            public boolean setLoading(boolean canDelete) {
                // The remove action: allowDelete takes the dialog's value and the operation
                // becomes TYPE_NO_STREAM.
                setPendingFlag(VideoConverterActivity.this, canDelete);
                accessApplyStreamSelection(VideoConverterActivity.this, audioStreams, isAudioEnabled(VideoConverterActivity.this));
                setStreamOperationType(VideoConverterActivity.this, ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
                updateTrackState(VideoConverterActivity.this, true);
                return true;
            }
        });
        if (AppUtils.canShowDialog(getActivityContext(), null))
            dialog.show(getSupportFragmentManager(), "tag2");
    }

    private View.OnClickListener createPanelToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                }
                AppUtils.markDialogPending();

                // Shows or hides both bitrate seek bars together, based on whether the quality bar
                // is visible now.
                int vis = getQualitySeekBar(VideoConverterActivity.this).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                getQualitySeekBar(VideoConverterActivity.this).setVisibility(vis);
                getBitrateSeekBar(VideoConverterActivity.this).setVisibility(vis);

            }
        };
    }

    private void setOutputPath(String path) {
        // A null preset is stored but leaves the label unchanged.
        bitrateValue = path;
        if (flipText != null && path != null) {
            flipText.setText(getPresetLabel(path));
        }
    }


    // Estimates the output size from the scaled video bitrate, the audio bitrate and the duration.
    private void updateSizeEstimate() {
        // Works for a single file only. Example: source video 2000 kb/s, resolution from 1080 to
        // 720 (factor 0.667), quality 70% gives ceil(2000 × 0.667 × 0.7) = 934 kb/s. Audio at 128
        // kb/s and 100% adds 128, giving 1062 kb/s. Over 60000 ms that is 1062 × 1 × 0.0075 ≈ 7.97
        // MB.
        if (mediaProcessor == null || hasMultipleFiles()) return;

        int audioProgress = bitrateSeekBar.getProgress();
        // Removed audio, or a source without audio, counts as zero.
        if (allowDelete || !mediaProcessor.hasAudioStream()) audioProgress = 0;

        compressLevel = mediaProcessor.getBitrate();

        double resFactor = 1;
        try {
            if (originalResolution != null && !originalResolution.isSame(selectedResolution)) {
                double wh = Integer.parseInt(selectedResolution.getHeight().trim());
                double oh = Integer.parseInt(originalResolution.getHeight().trim());
                resFactor = wh / oh;
            }
        } catch (NumberFormatException e) { /*Ignore*/ }

        // The factor is capped at 1, so a larger output size never raises the estimate. Heights
        // that do not parse leave the factor at 1.
        resFactor = Math.min(1, resFactor);
        double progFactor = qualitySeekBar.getProgress() / 100.0;
        compressLevel = (int) Math.ceil(compressLevel * resFactor * progFactor);

        setAudioBitrateText(compressLevel);

        if (fileDurationMs == null) {
            // Without a known duration only an error text is shown; the video bitrate has already
            // been displayed above.
            channelLabel.setTextSize(13);
            channelLabel.setText(getString(R.string.error_calculating_osize));
            return;
        }

        int audioSize = (int) (mediaProcessor.getAudioBitrate() * (audioProgress / 100.0));
        int mbps = compressLevel + audioSize;

        double outputSize = mbps * (fileDurationMs / 60000.0) * 0.0075;
        updateEstimatedSize(outputSize);
        setVideoBitrateText(audioSize);
    }

    /**
     * Starts a second source for the rotation. When remote config gives priority 2, the rotation
     * is parsed from the file on a worker thread. audioChannels, the output rotation, is reset to
     * 0 first.
     */
    private void startRotationCheck() {
        audioChannels = 0;
        if (RemoteConfigManager.getInstance().getVideoRotationParsePriority(getActivityContext()) == 2) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final int parsedRotation = BaseCommandGenerator.getVideoRotation(getContext2(VideoConverterActivity.this), mediaUri);
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // After the probe has finished, its own non-zero rotation wins, as in
                            // its callback; otherwise the parsed rotation is applied and shown.
                            if (isProcessFailed && mediaProcessor != null && mediaProcessor.getRotation() != 0) return;
                            // Before the probe finishes, only profileIndex is set, and the probe
                            // callback uses it. After the probe, the rotation and the resolution
                            // options are rebuilt here.
                            accessSetProfileIndex(VideoConverterActivity.this, parsedRotation);
                            if (isProcessFailed) {
                                setRotation(String.valueOf(parsedRotation));
                                accessRefreshOptions(VideoConverterActivity.this);
                                refreshSizeEstimate(VideoConverterActivity.this);
                            }
                        }
                    });
                }
            });
            thread.setName("VCONRotation");
            thread.start();
        }
    }

    /**
     * Disables the audio bitrate bar when the probed source has no audio stream; this method never
     * enables it again.
     */
    private void updateBitrateSeekBarState() {
        MediaProcessCommand mediaProcessor = this.mediaProcessor;
        if (mediaProcessor == null) {
            return;
        }
        if (!mediaProcessor.hasAudioStream()) {
            bitrateSeekBar.setEnabled(false);
        }
    }

    /**
     * Resets the audio selection when the format cannot hold the current one. For several files:
     * Default when the format holds an audio track, otherwise unchanged. For one file: mapping
     * mode, with only the first track checked, and the label updated.
     */
    private void resetAudioSelection() {
        boolean supportsAudio = FfmpegCommandBuilder2.getInstance().isSupportedAudioFormat(defaultFormat, 1);
        if (hasMultipleFiles()) {
            videoStreamOperation = supportsAudio ? ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM : videoStreamOperation;
            return;
        }
        if (getSelectedFiles().size() == 1) {
            videoStreamOperation = ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM;
        }
        if (audioStreams != null) {
            // Only the first track stays checked
            for (int i = 0; i < audioStreams.size(); i++) {
                audioStreams.get(i).setChecked(i == 0);
            }
            updateAudioStatus(audioStreams, allowDelete);
        }
    }

    // Hardware Acceleration Helpers

    private boolean canUseHardwareEncoding() {
        // Decides whether the output dialog may offer hardware encoding; every condition below
        // must hold. Example that passes: remote config allows it, mp4 output, h264 (main) video,
        // one aac track, no external tracks, no subtitles, source frame rate, no rotation or flip,
        // not high quality, and no FAST copy. Names are matched as substrings of the encoder list.
        String hwEncoders = "h263 h264 (baseline) h264 (high) h264 (main) x265 (hevc) mpeg2 mpeg4 vp8 vp9";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hwEncoders += " av1";
        }

        // RECOMMENDED is resolved to the format default. FAST audio with exactly one checked track
        // is judged by that track's codec.
        Codec vc = videoCodec == Codec.RECOMMENDED ? getDefaultVideoCodec() : videoCodec;
        Codec ac = audioCodec == Codec.RECOMMENDED ? getDefaultAudioCodec() : audioCodec;
        String vidName = FfmpegCommandBuilder2.getInstance().getCodecDisplayName(vc);
        String audName = FfmpegCommandBuilder2.getInstance().getCodecDisplayName(ac);

        if (ac == Codec.FAST && countSelected(audioStreams) == 1) {
            audName = getSelectedStreamCodec(audioStreams);
        }

        Log.d("VideoConverterActivity", "canShowHardwareEncoding: " + vidName + " " + audName);

        if (!RemoteConfigManager.getInstance().getCanUseMediaApi(getActivityContext())) return false;
        if (defaultFormat != null && (!defaultFormat.equalsIgnoreCase(FileFormat.MP4.toString()) && !defaultFormat.equalsIgnoreCase(FileFormat.WEBM.toString())))
            return false;
        if (!hwEncoders.contains(vidName)) return false;
        if (!hasMultipleFiles() && !"aac ac3 opus vorbis".contains(audName)) return false;
        if (hasMultipleFiles() && ac != Codec.FAST && !"aac ac3 opus vorbis".contains(audName))
            return false;
        if (!hasMultipleFiles() && countSelected(audioStreams) != 1) return false;
        if (hasSelectedStreams(audioStreams)) return false;
        if (hasMultipleFiles() && videoStreamOperation != ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM)
            return false;
        if (!hasMultipleFiles() && countSelected(subtitleTracks) > 0) return false;
        if (hasMultipleFiles() && audioStreamOperation != ProcessingInfo.StreamOperationType.TYPE_NO_STREAM)
            return false;
        // The frame rate must be the source rate, compared as text.
        if (!equalsNullable(audioBitrate, codecName)) return false;

        if (audioDisabled) return false;
        if (denoise) return false;
        if (encodingType == EncodingType.HIGH_QUALITY_COMPRESS) return false;
        if (videoCodec == Codec.FAST && canEncodeVideo()) return false;

        return true;
    }

    private String[] getSupportedCodecs(String requiredFormat) {
        return FfmpegCommandBuilder2.getInstance().getVideoCodecs(BaseCommandGenerator.parseVideoFormat(requiredFormat));
    }

    private String[] getCodecInfo(String codecName, int codecType) {
        return FfmpegCommandBuilder2.getInstance().getVideoCodecHints(this, codecName, codecType);
    }

    /**
     * Joins the two codec hints: the first after "+", the second after a blank line and "-". An
     * empty hint is left out.
     */
    private String buildCodecDescription(String supportedCodec, int codecType) {
        String[] codecInfo = getCodecInfo(supportedCodec, codecType);
        String desc = "";

        if (!"".equals(codecInfo[0])) {
            desc += "+\t" + codecInfo[0];
        }

        if (!"".equals(codecInfo[1])) {
            desc += "\n\n-\t";
            desc += codecInfo[1];
        }

        return desc;
    }

    /**
     * True when high quality is unlocked (adsHidden) or canAddMoreFiles holds.
     */
    private boolean canEditAudio() {
        return adsHidden || canAddMoreFiles();
    }

    private void bindAudioButtons() {
        audioLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                }
                AppUtils.markDialogPending();
                VideoConverterActivity.onAudioButtonClick(VideoConverterActivity.this, v);
            }
        });
        addAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                }
                AppUtils.markDialogPending();
                VideoConverterActivity.onAudioButtonClick(VideoConverterActivity.this, v);
            }
        });
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The quality bar stays at 5% or more, and the label and size estimate follow each
                // change.
                if (progress < 5) {
                    getQualitySeekBar(VideoConverterActivity.this).setProgress(5);
                    progress = 5;
                }
                getQualityValueText(VideoConverterActivity.this).setText(String.format(Locale.US, "%d%%", progress));
                refreshSizeEstimate(VideoConverterActivity.this);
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
     * Sets the quality value and checks it in the quality list. With override, a selected profile
     * is dropped when it has no quality, or, outside copy mode, when its quality differs.
     */
    private void setAudioName(String name, boolean override) {
        audioName = name;
        audioNameLabel.setText(name);
        filterTracksByLanguage(allFiles, audioName);
        if (override) {
            if (selectedProfile == null || selectedProfile.getVideoQuality() == null
                    || (!isCopyMode && !selectedProfile.getVideoQuality().equalsIgnoreCase(name))) {
                applyProfile(null);
            }
        }
    }

    static void setSubtitleRewarded(VideoConverterActivity activity, boolean subtitleRewarded) {
        activity.subtitleRewarded = subtitleRewarded;
    }

    static void dispatchStreamOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type) {
        activity.updateStreamOperationText(type);
    }

    static void setSelectedProfile(VideoConverterActivity activity, EncodingProfile profile) {
        activity.selectedProfile = profile;
    }

    /**
     * Relabels the subtitle selector through updateStreamText.
     */
    static void dispatchAudioTracks(VideoConverterActivity activity, ArrayList list) {
        activity.updateStreamText(list);
    }

    static void setAudioStreamOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type) {
        activity.audioStreamOperation = type;
    }

    static void dispatchEncodingToggle(VideoConverterActivity activity, boolean enabled) {
        activity.setAdvancedVisible(enabled);
    }

    static TextView getAudioBitratePercentage(VideoConverterActivity activity) {
        return activity.audioBitratePercentage;
    }

    static void onAudioButtonClick(VideoConverterActivity activity, View view) {
        activity.showAudioTrackDialog(view);
    }

    static SeekBar getBitrateSeekBar(VideoConverterActivity activity) {
        return activity.bitrateSeekBar;
    }

    static void refreshSizeEstimate(VideoConverterActivity activity) {
        activity.updateSizeEstimate();
    }

    static MediaProcessCommand getMediaInfo(VideoConverterActivity activity) {
        return activity.mediaInfo;
    }

    static boolean isAudioEditable(VideoConverterActivity activity) {
        return activity.canEditAudio();
    }

    public String fileName2;
    public String fileExtension;

    private void resolveSubtitleStreams() {

        // Sets the subtitle defaults for the current format. For one file: mapping mode, and when
        // the format holds subtitles, only the first subtitle whose codec the format can copy is
        // checked; unsupported codecs are logged to analytics. For several files: Default when the
        // format holds one subtitle, otherwise unchanged.
        boolean canCopySub = FfmpegCommandBuilder2.getInstance().isSupportedVideoFormat(defaultFormat, 1);

        if (!hasMultipleFiles()) {
            if (getSelectedFiles().size() == 1) audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM;


            if (subtitleTracks != null) {
                boolean firstSelected = false;

                for (StreamInfo subtitle : subtitleTracks) {
                    boolean supportedCodec = subtitle.getCodec() != null &&
                            FfmpegCommandBuilder2.getInstance()
                                    .isCodecInList(defaultFormat, subtitle.getCodec().toLowerCase(Locale.US));

                    if (!firstSelected && canCopySub && supportedCodec) {
                        firstSelected = true;
                        subtitle.setChecked(true);
                    } else {
                        subtitle.setChecked(false);
                    }

                    if (!supportedCodec) {
                        Bundle bundle = new Bundle();
                        bundle.putString("format_and_codec", defaultFormat + "_:_" + subtitle.getCodec());
                        FirebaseAnalytics.getInstance(this).logEvent("SUBTITLE_CODEC_UNSUPPORTED", bundle);
                    }
                }
                updateStreamText(subtitleTracks);
            }
        } else {
            audioStreamOperation = canCopySub ? ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM :
                    audioStreamOperation;
        }
    }

    static SeekBar getCrfSeekBar(VideoConverterActivity activity) {
        return activity.crfSeekBar;
    }

    static void callRefreshViews(VideoConverterActivity activity) {
        activity.updateBitrateSeekBarState();
    }

    private void capResolution() {

        // Caps the resolution at AppConfig.maxVideoHeight, judged by the short side, while the
        // field subscribed is false. A short side that does not parse counts as the maximum, so
        // nothing changes. subscribed is set before setResolution, so the cap is applied at most
        // once.
        int userHeight = AppConfig.maxVideoHeight;
        try {
            userHeight = Integer.parseInt(selectedResolution.getShortSide());
        } catch (Exception ignored) {
        }
        if (!subscribed && userHeight > AppConfig.maxVideoHeight) {
            subscribed = true;
            setResolution(new Resolution2("", "", String.valueOf(AppConfig.maxVideoHeight)));
        }

    }

    private View.OnClickListener createCodecClickListener() {
        return new View.OnClickListener() {
            // Opens the video codec list. It is refused during high-quality compression, where the
            // codec comes from the x264/x265 buttons.
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }

                if (encodingType == EncodingType.HIGH_QUALITY_COMPRESS) {
                    String errorMsg = getString(R.string.video_codec_unavailable);

                    AppUtils.showErrorDialog(
                            VideoConverterActivity.this,
                            getResources().getString(R.string.attention),
                            errorMsg,
                            false,
                            null
                    );
                    return;
                }

                BottomListDialog selectCodecDialog = new BottomListDialog();
                Bundle bundle = buildListDialogArgs(getContext2(VideoConverterActivity.this).getResources().getString(R.string.select_video_codec), false, "");

                bundle.putSerializable("data", getCodecOptions(defaultFormat));
                selectCodecDialog.setArguments(bundle);

                // getCodecOptions has just rebuilt the list and checked the current codec, so
                // currentPosition is that codec's index.
                final int currentPosition = (Integer) pickCodecPair(VideoConverterActivity.this, codecOptions).getSecond();

                StreamOperations controller = new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType streamOperationType) {

                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> data) {
                        return 1;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streamDataList) {
                        Pair<String, Integer> pair = pickCodecPair(VideoConverterActivity.this, streamDataList);
                        final int index = pair.getSecond();

                        // A Pro codec needs the reward. After the reward the codec is applied; on
                        // cancel the dialog's list is put back to the codec that was checked
                        // before.
                        if (streamDataList.get(index).isPro()) {
                            showAdThenRun(getResources().getString(R.string.pro_codec_msg),
                                    "video_codec",
                                    RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                                    true,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            accessSetCodecRewarded(VideoConverterActivity.this, true);

                                            int securedIndex = getResolutionIndex(VideoConverterActivity.this, pair.getSecond(), true);
                                            accessSetCustomSize(VideoConverterActivity.this, securedIndex == 2);

                                            setCodec(pair.getFirst(), securedIndex, true);
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            streamDataList.get(index).setChecked(false);
                                            streamDataList.get(currentPosition).setChecked(true);
                                        }
                                    }
                            );
                        } else {
                            int securedIndex = getResolutionIndex(VideoConverterActivity.this, pair.getSecond(), true);
                            // customSize records whether the pick resolved to RECOMMENDED;
                            // resetConversionSettings reads it.
                            accessSetCustomSize(VideoConverterActivity.this, securedIndex == 2);
                            setCodec(pair.getFirst(), securedIndex, true);
                        }

                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType streamOperationType) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }
                };

                selectCodecDialog.setController(controller);
                if (AppUtils.canShowDialog(getContext2(VideoConverterActivity.this), null)) {
                    selectCodecDialog.show(getSupportFragmentManager(), "tagtoutput");
                }
            }
        };
    }

    private void resetLabels(boolean codec, boolean audio) {
        // A batch shows Default on the video codec selector and on the subtitle selector.
        codecText.setText(getString(R.string.default_txt));
        codecLabelView.setText(getString(R.string.default_txt));

    }

    static boolean isAudioEnabled(VideoConverterActivity activity) {
        return activity.allowDelete;
    }

    static void callUpdateAudioSelection(VideoConverterActivity activity) {
        activity.updateAudioStatus(activity.audioStreams, activity.allowDelete);
    }

    private void startProcessing2() {
        // Starts a lone conversion directly. When the selected files plus the processes
        // BatchProcessor already counts make more than one, it goes through the interstitial check
        // in queueOrStartProcessing instead. Both paths end in startConversion with the stored
        // options.
        if (getSelectedFiles().size() + BatchProcessor.getInstance().getProcessCount() > 1) {
            queueOrStartProcessing();
        } else {
            startConversion(flipValue, includeAudio, deleteOriginal);
        }

    }

    private ArrayList<StreamInfo> getFlipOptions() {
        // Flip choices, built once: no flip without an icon, then horizontal and vertical with
        // icons. The current flip is checked on every call.
        if (flipOptions == null) {
            flipOptions = new ArrayList<>();

            VideoFlip[] flips = {
                    VideoFlip.FLIP_HORIZONTAL,
                    VideoFlip.FLIP_VERTICAL
            };

            int[] icons = {
                    R.drawable.flip_horizontal,
                    R.drawable.flip_vertical
            };

            StreamInfo first = new StreamInfo(VideoFlip.NO_FLIP.getFlipType().replaceAll("_", " "), "", "", false);
            flipOptions.add(first);

            for (int i = 0; i < flips.length; i++) {
                StreamInfo item = new StreamInfo(flips[i].getFlipType().replaceAll("_", " "), "", "", false);
                item.setHaveImageIcon(true);
                item.setImageIconId(icons[i]);
                flipOptions.add(item);
            }
        }
        filterTracksByLanguage(flipOptions, flip.replaceAll("_", " "));
        return flipOptions;
    }

    private void setSubtitleClickListeners() {
        codecLabelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                subtitleSelectorClicked(v);
            }
        });
        flipLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }
                subtitleSelectorClicked(v);
            }
        });
    }

    /**
     * Returns the stored audio picker URI.
     */
    static Uri getVideoUri(VideoConverterActivity activity) {
        return activity.audioUri;
    }

    static void callResolveSubtitleStreams(VideoConverterActivity activity) {
        activity.resolveSubtitleStreams();
    }

    private void removeUnsupportedSubtitles() {
        // After a format change, unchecks subtitles whose codec the new format cannot copy,
        // relabels the selector, and warns when at least one was unchecked. Several files are
        // skipped.
        if (hasMultipleFiles()) {
            return;
        }
        if (subtitleTracks != null) {
            int removedSubCount = 0;
            for (StreamInfo subtitle : subtitleTracks)
                if (subtitle.isChecked() && !FfmpegCommandBuilder2.getInstance().isCodecInList(defaultFormat, subtitle.getCodec())) {
                    subtitle.setChecked(false);
                    removedSubCount++;
                }

            updateStreamText(subtitleTracks);

            if (removedSubCount > 0) {
                String errorMsg = getActivityContext().getResources().getString(R.string.can_not_copy_some_subtitle_txt);

                AppUtils.showErrorDialog(
                        VideoConverterActivity.this,
                        getActivityContext().getResources().getString(R.string.caution_txt),
                        errorMsg,
                        false,
                        null
                );
            }
        }
    }

    private int getFormatCode(String format) {
        // Converts the quality value into the integer ProcessingInfo takes, through
        // parseChannelCount.
        return BaseCommandGenerator.parseChannelCount(format);
    }

    private void showAdThenRun(final String feature, final String selectedCodec, final boolean isPro, final boolean watchAd, final Runnable callback, final Runnable nonRewardedCallback) {
        // Shows the Pro dialog for a feature. Watching the ad stores the callback as the rewarded
        // manager's pending action and loads the ad. Cancelling posts nonRewardedCallback to the
        // current thread's looper, so it runs after the dialog's own handling returns.
        showProFeatureDialog(isPro, false, watchAd, feature, "", selectedCodec, new RewardCallback() {
            @Override
            public void onWatchAd() {
                rewardedAdManager.setPendingAction(callback);
                rewardedAdManager.loadRewardedAd(getContext2(VideoConverterActivity.this));
            }

            @Override
            public void onCancel() {
                if (nonRewardedCallback != null) {
                    new Handler().post(nonRewardedCallback);
                }
            }
        });
    }

    /**
     * Returns the stored subtitle picker URI.
     */
    static Uri getAudioUri(VideoConverterActivity activity) {
        return activity.audioUri2;
    }

    static boolean callCanSkipEncoding(VideoConverterActivity activity) {
        return activity.isCopyMode;
    }

    private boolean isCodecSupported() {
        // Whether the audio can be copied into the output format, asked of canCopyAudio with the
        // tracks, the probe log and two bitrates. One is the source bitrate (125 without a probe);
        // the other is the target, which is codecName2 unless it is unset, "original" or "100".
        FileFormat format = BaseCommandGenerator.parseVideoFormat(defaultFormat);
        String outputLog = null;
        if (mediaProcessor != null)
            outputLog = mediaProcessor.getOutputLog();

        int audioBitrate = 125;
        if (mediaProcessor != null)
            audioBitrate = mediaProcessor.getAudioBitrate();
        String channelCount = String.valueOf(audioBitrate);
        if (codecName2 != null && !equalsNullable(codecName2, "original") && !equalsNullable(codecName2, "100")) {
            channelCount = codecName2;
        }
        return FfmpegCommandBuilder2.getInstance().canCopyAudio(audioStreams, outputLog, format, String.valueOf(audioBitrate), channelCount);
    }

    private void initResolutionOptions() {

        fileDurationMs = mediaProcessor.getDuration();
        String[] vSize = mediaProcessor.getVideoSize();
        int width = Integer.valueOf(vSize[0]);
        int height = Integer.valueOf(vSize[1]);

        fileName2 = String.valueOf(height);
        fileExtension = String.valueOf(width);

        // shorter side of the frame
        int shortVal = Math.min(width, height);

        // width and height trade places unless the angle is 0 or 180
        if (profileIndex != 0 && profileIndex != 180) {
            String temp = fileName2;
            fileName2 = fileExtension;
            fileExtension = temp;
        }

        // Example: a 1920x1080 file with rotation 90 gives Resolution2("1080", "1920", "1080"),
        // and buildResolutionOptions(1080) then lists 1080 down to 144, with the source at index
        // 0.
        originalResolution = new Resolution2(fileExtension, fileName2, String.valueOf(shortVal));
        setResolution(originalResolution);

        resolutionValue = String.valueOf(shortVal);
        if (filterList == null)
            filterList = new ArrayList<>();
        filterList.clear();
        if (filterList == null)
            filterList = new ArrayList<>();
        filterList.clear();

        ArrayList<String> list = buildResolutionOptions(shortVal);

        for (int i = 0; i < list.size(); i++) {
            if (i == selectedIndex)
                filterList.add(new StreamInfo(originalResolution, "", true));
            else
                filterList.add(new StreamInfo(new Resolution2("", "", list.get(i)), "", false));
        }

    }

    static CheckBox getCheckBox(VideoConverterActivity activity) {
        return activity.optionCheckBox;
    }

    static Bundle buildOptionsBundle(VideoConverterActivity activity, String title, boolean multiple, String tag) {
        return activity.buildListDialogArgs(title, multiple, tag);
    }

    private boolean canEncodeVideo() {
        // Whether the video can be copied without re-encoding. The part of the probe log after
        // "Video:", up to the end of that line, describes the stream; with no log the exception is
        // swallowed and an empty description is passed. canCopyVideo also receives the flip,
        // rotation, compression, resolution and frame-rate settings.
        FfmpegCommandBuilder cmdBuilder = FfmpegCommandBuilder2.getInstance();
        FileFormat fileFormat = BaseCommandGenerator.parseVideoFormat(defaultFormat);
        String outputLog = mediaProcessor == null ? null : mediaProcessor.getOutputLog();
        String substringVideoInfo = "";

        try {
            substringVideoInfo = outputLog.substring(outputLog.indexOf("Video:") + 6, outputLog.indexOf('\n', outputLog.indexOf("Video:")));
        } catch (Exception e) {
        }


        return cmdBuilder.canCopyVideo(substringVideoInfo, fileFormat, denoise, audioDisabled, audioChannels, profileIndex, (encodingType == EncodingType.COMPRESS) | (encodingType == EncodingType.HIGH_QUALITY_COMPRESS), originalResolution, selectedResolution, audioBitrate, codecName);
    }

    private View.OnClickListener createQualityClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the quality list, or explains why it is unavailable while isCopyMode is
                // set.
                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }

                // The quality dialog is refused while isCopyMode greys its selector; the refusal
                // names the reasons.
                if (callCanSkipEncoding(VideoConverterActivity.this)) {
                    String errorMsg = accessQualityDisableMessage(VideoConverterActivity.this);

                    AppUtils.showErrorDialog(
                            VideoConverterActivity.this,
                            getResources().getString(R.string.attention),
                            errorMsg,
                            false,
                            null
                    );
                    return;
                }

                BottomListDialog audioCodecDialog = new BottomListDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", getContext2(VideoConverterActivity.this).getResources().getString(R.string.select_video_quality));
                bundle.putBoolean("ismultiple", true);
                bundle.putBoolean("divider", true);
                bundle.putBoolean("endline", false);
                bundle.putBoolean("showWarningMessage", true);
                bundle.putString("warningMessage", getString(R.string.quality_warning));
                bundle.putBoolean("radiobutton", true);
                bundle.putSerializable("data", getQualityOptions());

                audioCodecDialog.setArguments(bundle);
                StreamOperations controller = new StreamOperations() {
                    @Override
                    public void setOperationType(ProcessingInfo.StreamOperationType streamOperationType) {

                    }

                    @Override
                    public int countStreams(ArrayList<StreamInfo> data) {
                        return 1;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> streamDataList) {
                        Pair<String, Integer> codecPair = pickCodecPair(VideoConverterActivity.this, streamDataList);
                        String qualityStr = codecPair.getFirst();
                        accessSetEncodingPreset(VideoConverterActivity.this, qualityStr, true);
                    }

                    @Override
                    public int getStreamCount(ProcessingInfo.StreamOperationType streamOperationType) {
                        return 1;
                    }

                    @Override
                    public boolean setLoading(boolean isLoading) {
                        return false;
                    }
                };
                audioCodecDialog.setController(controller);
                if (AppUtils.canShowDialog(getContext2(VideoConverterActivity.this), null)) {
                    audioCodecDialog.show(getSupportFragmentManager(), "tagtoutput");
                }
            }
        };
    }

    private void pickExternalAudio() {
        // Opens the document picker for any file type. When no app can handle it, a toast is
        // shown.
        try {
            FirebaseAnalytics.getInstance(this).logEvent("VCON_ADD_EXT_AUDIO", new Bundle());
            audioPickerLauncher.launch(new String[]{"*/*"});
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(getActivityContext(), getString(R.string.no_application_found_to_handle_this_action), 0);
        }
    }

    static Resolution2 getOriginalResolution(VideoConverterActivity activity) {
        return activity.originalResolution;
    }

    /**
     * Maps a codec dialog position to a mode through resolveCodecMode.
     */
    static int getResolutionIndex(VideoConverterActivity activity, int ratio, boolean animate) {
        return activity.resolveCodecMode(ratio, animate);
    }

    private boolean isDirectCopy() {
        // True only for plain conversion at the source resolution, with an "original" frame rate,
        // no rotation and no flip. These are the same conditions under which the several-file
        // codec list offers FAST.
        if (encodingType != EncodingType.CONVERT || originalResolution == null || !originalResolution.isSameAs(selectedResolution) || !equalsNullable(codecName, "original") || audioDisabled || denoise)
            return false;
        return true;
    }

    private void queueOrStartProcessing() {
        // Starts processing, after an interstitial for free users. The ad is shown only when no
        // earlier ad is pending, when the reward cannot replace it or no reward was watched, and
        // when remote config allows it. The preference set here also makes startConversion skip
        // its own ad check later.
        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.preparing_file));
        boolean adShownEarlier = AppPreferences.isProcessPendingToStart(getActivityContext());
        if (User.INSTANCE.getType() == User.Type.FREE && !adShownEarlier
                && (!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) || !AppConfig.isLoaded)
                && RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            AppPreferences.setProcessPendingToStart(getActivityContext(), true);
            // processingStarted stays false until the deferred runnable runs after the ad, which
            // sets it back to true and then begins processing.
            processingStarted = false;
            pendingAdAction = new Runnable() {
                @Override
                public void run() {
                    VideoConverterActivity.this.processingStarted = true;
                    startConversion(flipValue, includeAudio, deleteOriginal);
                }
            };
            setBusy(false);
            showAdIfFree();
        } else {
            processingStarted = true;
            pendingAdAction = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            if (adShownEarlier) {
                bundle.putString("AD_STATUS", "Shown Earlier");
            }
            if (AppConfig.isLoaded) {
                bundle.putString("AD_STATUS", "Watched Rewarded");
            }
            if (adShownEarlier || AppConfig.isLoaded) {
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            }
            // The rewarded-watch flag counts for one process only.
            AppConfig.isLoaded = false;
            startConversion(flipValue, includeAudio, deleteOriginal);
        }
    }

    static boolean isConverting(VideoConverterActivity activity) {
        return activity.isConverting;
    }

    static Context getContext2(VideoConverterActivity activity) {
        return activity.getActivityContext();
    }

    private void fixFrameRate() {
        // mpeg1 takes 23 fps or more. A lower rate is raised to 23.98, which setFps accepts; a
        // rate that is not numeric is left alone.
        try {
            if (videoCodec == Codec.mpeg1video && Double.parseDouble(codecName) < 23) {
                setFps("23.98");
            }
        } catch (Exception ignored) {
        }
    }


    ActivityResultLauncher<String[]> subtitlePickerLauncher;
    private TextView advancedHeader;
    private CheckBox highQualityCheckBox;
    private String audioBitrateValue;
    private int originalAudioBitrate;
    TextView infoTextView;
    private SeekBar qualityBar;
    private TextView audioCodecLabelView;
    TextView rotationPro;
    private boolean maintainAspectRatio = true;

    private View.OnClickListener createRotationClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the rotation list. Angle 0 is free; other angles need the reward, a
                // subscription or canAddMoreFiles.
                if (AppUtils.isDialogPending()) return;

                AppUtils.markDialogPending();

                BottomListDialog dialog = new BottomListDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", VideoConverterActivity.getContext2(VideoConverterActivity.this)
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

                    @Override
                    public int countStreams(ArrayList<StreamInfo> streams) {
                        return 1;
                    }

                    @Override
                    public void setStreams(ArrayList<StreamInfo> selectedStreams) {
                        boolean rotationSelected = false;

                        // A selected "0" entry means no rotation, which is free to use
                        for (StreamInfo stream : selectedStreams) {
                            if (stream.isChecked() && stream.getName() != null && stream.getName().equalsIgnoreCase("0")) {
                                rotationSelected = true;
                            } else if (stream.isChecked()) {
                                break;
                            }

                        }

                        final String selectedRotation = (String) VideoConverterActivity
                                .pickCodecPair(VideoConverterActivity.this, selectedStreams).getFirst();

                        if (!VideoConverterActivity.isRotationRewarded(VideoConverterActivity.this)
                                && !canAddMoreFiles() && !isSubscribed() && !rotationSelected) {
                            String message = getString(R.string.rotation_premium_msg);
                            showAdThenRun(message, "rotation",
                                    RemoteConfigManager.getInstance().getCanRewardedFeature(
                                            VideoConverterActivity.getContext2(VideoConverterActivity.this)), true,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            VideoConverterActivity.accessSetRotationRewarded(VideoConverterActivity.this, true);
                                            rotationPro.setVisibility(View.GONE);
                                            setRotation(selectedRotation);
                                            if (VideoConverterActivity.accessRotationChanged(VideoConverterActivity.this)) {
                                                VideoConverterActivity.refreshVideoCodec(VideoConverterActivity.this, true);
                                            }
                                        }
                                    }, null);

                        } else {
                            setRotation(selectedRotation);
                            // accessRotationChanged returns audioDisabled, so any non-zero angle
                            // moves a FAST video codec to the recommended one.
                            if (VideoConverterActivity.accessRotationChanged(VideoConverterActivity.this)) {
                                VideoConverterActivity.refreshVideoCodec(VideoConverterActivity.this, true);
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
                if (AppUtils.canShowDialog(VideoConverterActivity.getContext2(VideoConverterActivity.this), null))
                    dialog.show(getSupportFragmentManager(), "tagtoutput");
            }
        };
    }

    private void startConversion(String encodedFilename, boolean isFastStart, boolean useMediaApi) {

        // Builds the ProcessingInfo for one file and starts it, after an interstitial when
        // required. encodedFilename is the output name. isFastStart fills the ProcessingInfo slot
        // that addBatchItem fills with isScheduled, and useMediaApi goes to setUseMediaApi.
        super.setBusy(false);

        showLoadingWithStatus(getString(R.string.please_wait), getString(R.string.preparing_file));

        try {

            // Falls back to the first selected file when no URI is set. A name without a dot makes
            // lastIndexOf return -1 and substring throw. The catch then keeps the new mediaUri and
            // fileName, but fileBaseName keeps its old value.
            if (mediaUri == null && selectedFiles != null && selectedFiles.size() >= 1) {
                mediaUri = Uri.parse(selectedFiles.get(0).getUri());
                fileName = selectedFiles.get(0).getTitle();
                fileBaseName = fileName.substring(0,
                        fileName.lastIndexOf('.'));
            }
        } catch (Exception e) {
        }

        if (mediaUri != null) {
            String extension = null;

            isSubscribed();

            if (defaultFormat != null && !defaultFormat.equals("Original")) {
                extension = defaultFormat;
            } else {
                extension = AppUtils.getExtension(fileName);
            }

            final ProcessorsFactory.ProcessorType type = ProcessorsFactory.ProcessorType.VIDEO_CONVERTER;

            // Without tree access, the output path is placed under the downloads path for VOB on
            // API 30 and later, and under the movies path otherwise.
            outputPath = FileUtils.buildOutputPath(type, encodedFilename, "." + extension);

            boolean hasTreeAccess = FileUtils.hasTreeAccess(getActivityContext());
            if (!hasTreeAccess && extension.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                outputPath = AppConfig.downloadsDirPath + outputPath;
            } else if (!hasTreeAccess) {
                outputPath = AppConfig.moviesDirPath + outputPath;
            }

            initProcessorsFactory();
            processingController = processorsFactory.createProcessor(type);

            // Without a probe, 125 is used as the source audio bitrate, and audioBitrateValue
            // defaults to the same value.
            this.originalAudioBitrate = this.mediaProcessor == null ? 125 : this.mediaProcessor.getAudioBitrate();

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
                        getProcessingDuration(),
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
                        resolutionValue,
                        bitrateValue,
                        isFastStart,
                        RemoteConfigManager.getInstance().getCanUseYuvj420PixFmt(getActivityContext()));

                try {
                    info.setVideoStreamIndex(filePath);
                    info.setAudioCodecName(codecLabel(audioCodec));

                    info.setVideoCodecName(codecLabel(videoCodec));
                    info.setInputFilePath(describeFile(getSelectedFiles().get(0)));
                    info.setInputFileSize(getSelectedFiles().get(0).getSize());
                    info.setSubtitleEncodeType(ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM);
                    info.setAudioEncodeType(ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM);
                    ArrayList<StreamInfo> embeddedAudioStreams = new ArrayList<>();
                    ArrayList<StreamInfo> externalAudioStreams = new ArrayList<>();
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

                info.setChangeRotation(audioDisabled);
                info.setOriginalRotationAngle(profileIndex);
                info.setOutputRotationAngle(audioChannels);

                info.setNeedToFlip(denoise);
                // valueOf throws when flip is null or names no VideoFlip constant. The outer
                // catch turns that into the retry message.
                info.setFlipType(VideoFlip.valueOf(flip).getCommand());

                info.setUseMediaApi(useMediaApi);
                info.setMaintainAspectRatio(maintainAspectRatio);

                // Same interstitial rule as in queueOrStartProcessing. When that method has
                // already set the preference, this check passes straight through.
                boolean isPendingToStart = AppPreferences.isProcessPendingToStart(getActivityContext());

                // Free users see an ad first; the process is started afterwards by the pending runnable
                if (User.instance.getType() == User.Type.FREE && !isPendingToStart &&
                        ((!RemoteConfigManager.getInstance().getCanSkipInterstitialAdForReward(getActivityContext()) || !AppConfig.isLoaded)
                                && RemoteConfigManager.getInstance().getCanShowInterstitialAdBeforeProcessStarts(getActivityContext()))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVENT_STATE", "Queued");
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);

                    AppPreferences.setProcessPendingToStart(getActivityContext(), true);
                    processingStarted = false;
                    pendingAdAction = () -> {
                        processingStarted = true;
                        startSingleProcessing(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, getSelectedFiles().get(0), info);
                    };

                    setBusy(false);

                    showAdIfFree();

                    return;
                } else {
                    processingStarted = true;
                    pendingAdAction = null;
                }
                Bundle bundle2 = new Bundle();
                bundle2.putString("EVENT_STATE", "Started");
                if (isPendingToStart) {
                    bundle2.putString("AD_STATUS", "Shown Earlier");
                }
                if (AppConfig.isLoaded) {
                    bundle2.putString("AD_STATUS", "Watched Rewarded");
                }
                if (isPendingToStart || AppConfig.isLoaded) {
                    FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle2);
                }
                AppConfig.isLoaded = false;

                startSingleProcessing(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, getSelectedFiles().get(0), info);

            } catch (NoClassDefFoundError | Exception | UnsatisfiedLinkError t) {
                // NoClassDefFoundError and UnsatisfiedLinkError are caught along with ordinary
                // exceptions, so a missing class or native library also ends in the retry message.
                t.printStackTrace();
                if (!isFinishing()) {
                    hideLoading();
                    showErrorMessage(getString(R.string.try_again_msg_on_fail));
                }
            }
        } else {
            // With no input URI at all, nothing is built and the user is asked to pick a file.
            hideLoading();
            showFailure(getString(R.string.please_select_file));
        }
    }

    /**
     * Returns audioDisabled, which is true for any non-zero rotation.
     */
    static boolean accessRotationChanged(VideoConverterActivity activity) {
        return activity.audioDisabled;
    }

    static EncodingProfile accessActiveProfile(VideoConverterActivity activity) {
        return activity.findActiveProfile();
    }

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

    /**
     * Returns denoise, which is true for any flip other than NO_FLIP.
     */
    static boolean accessFlipEnabled(VideoConverterActivity activity) {
        return activity.denoise;
    }

    static String accessPresetName(VideoConverterActivity activity, int value) {
        return activity.getPresetName(value);
    }

    private boolean isSelectedSmaller() {
        // Whether the chosen height is below the source height. Heights that do not parse give
        // false.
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

    private void checkStreamCompatibility() {

        if (countSelected(audioStreams) > 1 ||
                (hasMultipleFiles() && audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM)) {
            AppUtils.showErrorDialog(this, getActivityContext().getResources().getString(R.string.caution_txt), getActivityContext().getResources().getString(R.string.format_not_support_multiple), false, null);
        }

        if (!hasSingleFile() && this.audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) {
            updateAudioLabel(ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM, allowDelete);
        }

        if (hasSingleFile()) {
           updateAudioStatus(audioStreams, allowDelete);
        }

    }

    static Resolution2 accessSelectedResolution(VideoConverterActivity activity) {
        return activity.selectedResolution;
    }

    static String accessQualityDisableMessage(VideoConverterActivity activity) {
        return activity.getQualityUnavailableMessage();
    }

    private SeekBar.OnSeekBarChangeListener createBitrateSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Vorbis needs at least 45 kbps, so the percentage is raised to reach it
                if (hasSingleFile() && (VideoConverterActivity.audioCodecOf(VideoConverterActivity.this) == Codec.vorbis
                        || (VideoConverterActivity.audioCodecOf(VideoConverterActivity.this) == Codec.RECOMMENDED
                        && VideoConverterActivity.accessDefaultCodec(VideoConverterActivity.this) == Codec.vorbis))
                        && mediaProcessor != null && ((double) mediaProcessor.getAudioBitrate() * (progress / 100.0) < 45.0)) {
                    // Example: with a 64 kb/s source, 50% would give 32 kb/s, so the bar is set to
                    // ceil(4500 / 64) = 71, which gives about 45.4 kb/s; the value is capped at
                    // 200. Setting the bar fires this listener again with 71, which then passes.
                    progress = Math.min((int) Math.ceil(4500.0 / (float) mediaProcessor.getAudioBitrate()), 200);
                    VideoConverterActivity.getBitrateSeekBar(VideoConverterActivity.this).setProgress(progress);
                } else if (progress < 5) {
                    progress = 5;
                    VideoConverterActivity.getBitrateSeekBar(VideoConverterActivity.this).setProgress(progress);
                }
                VideoConverterActivity.getAudioBitratePercentage(VideoConverterActivity.this)
                        .setText(String.format(Locale.US, "%d%%", progress));

                VideoConverterActivity.refreshSizeEstimate(VideoConverterActivity.this);

                // Any value other than 100% moves a FAST audio codec to the recommended one
                // through updateAudioCodecText.
                if (progress != 100) {
                    VideoConverterActivity.updateTrackState(VideoConverterActivity.this, true);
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

    private void onQualityToggled(boolean enabled) {

        // Handles the advanced (compress) switch. On: compression (high quality if its box is
        // checked), quality 70%, audio 100% and locked for mp2, and a FAST video codec replaced.
        // With no resolution chosen, the switch is turned back off, which re-enters this method
        // with false. Off: plain conversion with reset controls. isCopyMode is recomputed in both
        // cases.
        updateLayoutVisibility(enabled);

        if (enabled) {

            updateLayoutVisibility(true);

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
                bitrateSeekBar.setEnabled(audioCodec != Codec.mp2);
                bitrateSeekBar.setProgress(100);
            }
            updateVideoCodecText(true);

        } else {

            updateLayoutVisibility(false);
            qualitySeekBar.setVisibility(View.GONE);
            bitrateSeekBar.setVisibility(View.GONE);
            encodingType = EncodingType.CONVERT;
            resetConversionSettings();
        }
        updateCodecState();
    }

    private void validateStreamSelection(boolean isChanged) {

        // Called when the format cannot hold the requested subtitles. With isChanged, a caution
        // appears if any subtitle was requested. For one file the defaults are recomputed and then
        // every subtitle is unchecked, so the label reads Remove. For several files the operation
        // becomes TYPE_NO_STREAM.
        if (isChanged) {
            if (hasMultipleFiles() &&
                    (subtitleStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM || subtitleStreamOperation == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM)) {
                AppUtils.showErrorDialog(this, getActivityContext().getResources().getString(R.string.caution_txt), getActivityContext().getResources().getString(R.string.format_not_support_multiple), false, null);
            }else if(countSelected(subtitleTracks) > 0){
                AppUtils.showErrorDialog(this, getActivityContext().getResources().getString(R.string.caution_txt), getActivityContext().getResources().getString(R.string.format_not_support_multiple), false, null);
            }
        }

        if (hasSingleFile()) {

            resolveSubtitleStreams();

            if (subtitleTracks.size() > 0) {
                for (StreamInfo info :
                        subtitleTracks) {
                    info.setChecked(false);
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
        return activity.getDefaultAudioCodec();
    }

    private String[] getCommandArgs(String selectedFilename) {
        return FfmpegCommandBuilder2.getInstance()
                .getVideoCodecs(BaseCommandGenerator
                        .parseVideoFormat(selectedFilename));
    }


    private void toggleAdvancedSection(boolean expanded) {

        // Opens or closes the advanced group, switches the arrow icon, and remembers the state in
        // preferences. The rotation and flip badges are shown only to free users without the
        // matching reward.
        advancedHeader.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                expanded ? R.drawable.ic_keyboard_arrow_up_black_24dp : R.drawable.ic_keyboard_arrow_down_black_24dp,
                0);
        optionsGroup.setVisibility(expanded ? View.VISIBLE : View.GONE);
        AppPreferences.setAdvanceGroupVisible(getActivityContext(), expanded);
        if (expanded && !isSubscribed() && !canAddMoreFiles()) {
            rotationPro.setVisibility(rotationRewarded ? View.GONE : View.VISIBLE);
            flipPro.setVisibility(flipRewarded ? View.GONE : View.VISIBLE);
        } else {
            rotationPro.setVisibility(View.GONE);
            flipPro.setVisibility(View.GONE);
        }
    }


    private TextView bitrateValue2;
    private boolean batchMode = false;

    ArrayList<StreamInfo> codecOptions2;

    private void registerLaunchers() {

        // Both document pickers are registered here; the Activity Result API allows this only
        // before the activity is started, and onCreate calls this method. A result is loaded at
        // once only after isConverting is set; earlier results wait for the probe callback.
        audioPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        accessSetAudioUri(VideoConverterActivity.this, uri);
                        if (isConverting(VideoConverterActivity.this))
                            onUriPicked(VideoConverterActivity.this, getVideoUri(VideoConverterActivity.this));
                    }
                });

        subtitlePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        accessSetAudioUri2(VideoConverterActivity.this, uri);
                        if (isConverting(VideoConverterActivity.this)) {
                            onSubtitleUriPicked(VideoConverterActivity.this, getAudioUri(VideoConverterActivity.this));
                        }
                    }
                });

    }

    private void setVideoBitrateText(int value) {
        // Shows a kb/s figure in audioBitrateHolder; updateSizeEstimate passes it the estimated
        // audio bitrate.
        audioBitrateHolder.setText(String.format(Locale.US, "%d kb/s", value));
    }

    private Context getActivityContext() {
        return this;
    }

    private String[] getLocalizedOptions(String bitrate, int step) {
        return FfmpegCommandBuilder2.getInstance().getAudioCodecHints(this, bitrate, step);
    }

    private void onStreamsLoaded() {
        // Startup step that runs after the profiles have loaded: base views, then the shared
        // views, then initViews4. For several files, the audio and subtitle labels are set from
        // the operation fields, and any picked URIs are loaded.
        super.setupToolbarAndViews();

        // The shared views are bound first, because initViews4 already writes into them.
        setupCommonViews();

        initViews4();

        if (getSelectedFiles().size() > 1) {
            batchMode = true;
            resolveSubtitleStreams();
            updateAudioStatus(audioStreams, allowDelete);
            updateStreamOperationText(audioStreamOperation);
            updateAudioLabel(videoStreamOperation, allowDelete);
            loadMediaInfo(audioUri);
            loadSubtitleFromUri(audioUri2);
        }

    }

    private String buildBitrateLabel(String bitrate, int step) {
        StringBuilder optionBuilder = new StringBuilder();
        String[] choices = getLocalizedOptions(bitrate, step);
        optionBuilder.append("+\t" + choices[0]).append("\n\n")
                .append("-\t" + choices[1]);

        return optionBuilder.toString();
    }

    private void updateAudioLabel(ProcessingInfo.StreamOperationType newOperation, boolean isBoxChecked) {
        // Stores the audio operation and labels the audio selector. A source without audio always
        // reads Remove. TYPE_NO_STREAM reads Delete audio and sets allowDelete; Add all or Default
        // clears it.
        videoStreamOperation = newOperation;
        if (mediaProcessor != null && !mediaProcessor.hasAudioStream()) {
            audioLabel.setText(getActivityContext().getResources().getString(R.string.remove_txt));
        } else if (videoStreamOperation == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM) {
            allowDelete = true;
            audioLabel.setText(getActivityContext().getResources().getString(R.string.delete_audio));
        } else {
            if (newOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM)
                audioLabel.setText(getActivityContext().getResources().getString(R.string.add_all_audio));
            else
                audioLabel.setText(getActivityContext().getResources().getString(R.string.default_txt));
            allowDelete = false;
        }
    }

    private void updateAudioStatus(ArrayList<StreamInfo> streams, boolean isChecked) {
        // Labels the audio selector from the tracks. With isChecked, every track is unchecked and
        // the label reads Remove. Otherwise, several checked tracks give "N Streams"; one gives
        // its 1-based position, prefixed "Audio " for one file and followed by its language, as in
        // "Audio 2(eng)". None checked gives Remove.
        if (isChecked) {
            audioLabel.setText(getActivityContext().getResources().getString(R.string.remove_txt));
            allowDelete = isChecked;
            for (StreamInfo stream : streams) stream.setChecked(false);
        } else {
            int streamCount = countSelected(streams);
            if (streamCount > 1) audioLabel.setText(streamCount + " " + "Streams");
            else {
                for (int i = 0; i < streams.size(); i++) {
                    if (streams.get(i).isChecked()) {
                        String name = ((getSelectedFiles().size() > 1) ? "" : "Audio ") + (i + 1);
                        if (streams.get(i).getLanguage() != null && !streams.get(i).getLanguage().isEmpty())
                            name += "(" + streams.get(i).getLanguage() + ")";
                        audioLabel.setText(name);
                        return;
                    }
                }
                audioLabel.setText(getActivityContext().getResources().getString(R.string.remove_txt));
            }
        }

    }

    private boolean isCheckBoxChecked() {
        return optionCheckBox != null && optionCheckBox.isChecked();
    }

    private boolean isStreamSelected(int streamIndex) {
        return audioStreams2.get(streamIndex).isPro();
    }

    private boolean isAllowedValue(String value) {
        // A format is free when it is in allowedValues, compared in lower case; null counts as
        // free.
        if (value == null) return true;
        String lowerCase = value.toLowerCase();
        return allowedValues.contains(lowerCase);
    }

    private Bundle buildListDialogArgs(String title, boolean showDeleteButton, String deleteText) {
        // Arguments shared by the single-choice option dialogs: title, dividers, radio buttons and
        // an optional delete button.
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putBoolean("ismultiple", true);
        data.putBoolean("divider", true);
        data.putBoolean("endline", false);
        data.putBoolean("radiobutton", true);
        data.putBoolean("deletebutton", showDeleteButton);
        data.putString("deletetext", deleteText);
        return data;
    }

    private boolean equalsNullable(String str1, String str2) {
        // Case-insensitive equality that treats two nulls as equal and a single null as different.
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    public ArrayList<StreamInfo> getFrameRateOptions(String value) {
        // Frame-rate choices, built once. For one file, the source rate is inserted in order and
        // tagged Original, taking the place of an equal preset. Examples: 29.97 replaces the 29.97
        // preset; 27 becomes "27.0" between 25 and 29.97; a rate above 300 is appended untagged. A
        // rate that does not parse counts as 24.0.
        if (convertedFiles == null) {
            convertedFiles = new ArrayList<>();
            double frameRate, selected;

            if (value == null) value = "Original";

            try {
                selected = Double.parseDouble(value);

            } catch (Exception e) {
                selected = 24.0;
            }

            frameRate = selected;
            double[] list = new double[]{23.98, 24.0, 25.0, 29.97, 30.0, 50.0, 60.0, 72.0,
                    120.0, 240.0, 300.0};
            boolean exists = false;

            // With several files there is a single leading "Original" entry, which keeps each
            // file's own rate, followed by every preset unchanged.
            if (hasMultipleFiles())
                convertedFiles.add(new StreamInfo("Original", "", false));

            for (int i = 0; i < list.length; i++) {
                if (frameRate == list[i] && hasSingleFile()) {
                    convertedFiles.add(new StreamInfo(String.valueOf(frameRate), "", getActivityContext().getString(R.string.original), false));
                    exists = true;
                } else {
                    if (frameRate < list[i] && !exists && hasSingleFile()) {
                        convertedFiles.add(new StreamInfo(String.valueOf(frameRate), "", getActivityContext().getString(R.string.original), false));
                        exists = true;
                    }
                    convertedFiles.add(new StreamInfo(String.valueOf(list[i]), "", false));
                }
            }
            // if new frame rate is greater than all
            if (!exists && hasSingleFile()) {
                convertedFiles.add(new StreamInfo(String.valueOf(frameRate), "", false));
            }

        }


        // The entry matching the current rate, codecName, is checked on every call.
        this.convertedFiles = filterTracksByLanguage(convertedFiles, codecName);

        return convertedFiles;
    }

    @Override
    public void onOutputOptionsConfirmed(String frameRate, String resolution, String hFlip, boolean rotate, boolean deleteStream, boolean includeAudio, boolean deleteOriginal) {
        // Handles the output dialog's answer. With deleteStream set and at most one process in
        // total, the notification permission is requested, and resumePendingAction later starts
        // the lone conversion. Every other case queues a batch. The arguments map by position onto
        // addBatchItems' label, outputPath, customTitle, useOriginalName,
        // needsNotificationPermission, isScheduled and applyToAll.
        this.frameRateValue = frameRate;
        this.flipValue = hFlip;
        this.includeAudio = includeAudio;
        this.deleteOriginal = deleteOriginal;
        this.isSplitMode = deleteStream;

        if (deleteStream && (getSelectedFiles().size() + BatchProcessor.getInstance().getProcessCount()) <= 1) {
            isFileListOpen = true;
            requestPermission("NEED_NOTIFICATION_PERMISSION");
        } else {
            addBatchItems(frameRate, resolution, hFlip, rotate,
                    deleteStream, includeAudio, deleteOriginal);
        }
    }

    @Override
    public void onStatusChanged(ProcessingStatus status) {
        this.processingStatus = status;
    }

    @Override
    public void initFormatSpinner() {

    }

    // Recomputes isCopyMode from the chosen codecs, the advanced switch and the resolution,
    // then greys out the dependent controls when it is set.
    void updateCodecState() {
        boolean isCheckboxEnabled;
        // The final value is true for h264, h265/hevc and av1 codecs, for RECOMMENDED when
        // getVideoCodec() returns h264 baseline, for FAST, with the advanced switch on, or for a
        // resolution below the source (one file) or different from it (several files). Example:
        // mpeg4 with the switch off at the source size gives false.
        isCopyMode = isCheckboxEnabled = videoCodec == Codec.h264baseline ||
                videoCodec == Codec.h264high || videoCodec == Codec.h264main || videoCodec == Codec.h264high_l4
                || videoCodec == Codec.RECOMMENDED && getVideoCodec() == Codec.h264baseline;
        isCopyMode = isCheckboxEnabled |= (videoCodec == Codec.h265 || videoCodec == Codec.libx265 || videoCodec == Codec.hevc);
        isCheckboxEnabled = isCopyMode;
        isCheckboxEnabled |= videoCodec == Codec.av1;
        isCheckboxEnabled |= advancedSwitch.isChecked();
        isCheckboxEnabled |= videoCodec == Codec.FAST;
        if (hasSingleFile()) {
            isCheckboxEnabled |= resolutionValue == null || isSelectedSmaller();
        } else {
            isCheckboxEnabled |= originalResolution != null && !originalResolution.matches(selectedResolution);
        }
        applyTextColors(isCopyMode = isCheckboxEnabled);
    }

    void applyTextColors(boolean b) {
        // Greys the quality and hint selectors when b is true and whitens them otherwise;
        // codecDisabled is the opposite of b. When b is false, the quality value is reset to "3"
        // without touching the profile.
        codecDisabled = !b;
        bitrateValue2.setTextColor(b ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
        audioNameLabel.setTextColor(b ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white));

        try {
            for (Drawable drawable : bitrateValue2.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            ContextCompat.getColor(this, b ? R.color.gray : com.arthenica.ffmpegkit.R.color.white),
                            PorterDuff.Mode.SRC_IN));
                }
            }
            for (Drawable drawable : audioNameLabel.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            ContextCompat.getColor(this, b ? R.color.gray : com.arthenica.ffmpegkit.R.color.white),
                            PorterDuff.Mode.SRC_IN));
                }
            }
        } catch (Exception ignored) {
        }

        setAudioName(b ? audioName : "3", false);
    }

    public void selectCodec(String result, int audioCodecIndex, boolean s) {
        // Sets the audio codec in one of three modes: 0 parses the name, 1 is FAST, 2 is
        // RECOMMENDED. The audio bitrate bar is reset to 100% and disabled for mp2. With s, the
        // profile is dropped when its audio codec differs; for example, a profile saved with the
        // fast label is dropped by a mode-2 pick.
        if (audioCodec == Codec.NONE) return;
        if (audioCodecIndex == 0) {
            this.audioCodec = BaseCommandGenerator.parseAudioCodec(result);
        } else if (audioCodecIndex == 1) {
            this.audioCodec = Codec.FAST;
        } else {
            this.audioCodec = Codec.RECOMMENDED;
        }

        if (bitrateSeekBar != null) {
            bitrateSeekBar.setEnabled(audioCodec != Codec.mp2);
            bitrateSeekBar.setProgress(100);
        }

        audioCodecSelector.setText(result);
        filterTracksByLanguage(codecOptions2, result);
        if (s && (selectedProfile == null || selectedProfile.getAudioCodec() == null
                || (selectedProfile.getAudioCodec().equalsIgnoreCase(getString(R.string.codec_recommendation)) && audioCodecIndex != 2)
                || (selectedProfile.getAudioCodec().equalsIgnoreCase(getString(R.string.fast_codec)) && audioCodecIndex != 1)
                || (audioCodecIndex == 0 && !selectedProfile.getAudioCodec().equalsIgnoreCase(result)))) {
            applyProfile(null);
        }
    }

    private void setAudioBitrateText(int progress) {
        audioBitrateLabel.setText(String.format(Locale.US, "%d kb/s", progress));
    }

    @Override
    public void processOutput(String destinationUri) {
        // The destination URI serves as the output name, with fast start and the media API both
        // off.
        this.startConversion(destinationUri, false, false);
    }

    @Override
    protected void onProcessingReady() {
        // Hook from the base class that starts the single-file probe.
        startInfoExtraction();
    }

    private View.OnClickListener createCodecClickListener2() {
        // Opens the audio codec list, or shows an error while audioCodec is NONE. The chosen
        // position maps to a mode through resolveCodecMode with the audio copy test.
        return v -> {
            if (AppUtils.isDialogPending()) {
                return;
            }
            AppUtils.markDialogPending();

            if (audioCodecOf(VideoConverterActivity.this) == Codec.NONE) {
                String message = getString(R.string.no_audio_available);
                AppUtils.showErrorDialog(VideoConverterActivity.this,
                        getResources().getString(R.string.attention),
                        message,
                        false,
                        null);
                return;
            }

            BottomListDialog bottomListDialog = new BottomListDialog();
            Bundle data = new Bundle();

            data.putString("title", getContext2(VideoConverterActivity.this).getResources().getString(R.string.select_audio_codec));
            data.putBoolean("ismultiple", true);
            data.putBoolean("divider", true);
            data.putBoolean("endline", false);
            data.putBoolean("radiobutton", true);
            data.putInt("default", 0);
            data.putSerializable("data", buildCodecOptions2(defaultFormat));

            bottomListDialog.setArguments(data);

            bottomListDialog.setController(new StreamOperations() {
                @Override
                public int countStreams(ArrayList<StreamInfo> streams) {
                    return 1;
                }

                @Override
                public void setStreams(ArrayList<StreamInfo> streams) {
                    Pair pair = pickCodecPair(VideoConverterActivity.this, streams);
                    int codecIndex = getResolutionIndex(VideoConverterActivity.this, (Integer) pair.getSecond(), false);
                    selectCodec((String) pair.getFirst(), codecIndex, true);
                }

                @Override
                public int getStreamCount(ProcessingInfo.StreamOperationType operationType) {
                    return 1;
                }

                @Override
                public void setOperationType(ProcessingInfo.StreamOperationType streamOperationType) {

                }

                @Override
                public boolean setLoading(boolean value) {
                    return false;
                }
            });

            if (AppUtils.canShowDialog(getContext2(VideoConverterActivity.this), null))
                bottomListDialog.show(getSupportFragmentManager(), "tagtoutput");
        };
    }

    private View.OnClickListener createToggleClickListener() {
        return v -> {
            if (AppUtils.isDialogPending()) {
                return;
            }
            AppUtils.markDialogPending();

            // Shows or hides both bitrate seek bars together, based on whether the audio bar is
            // visible now.
            int visibility = getBitrateSeekBar(VideoConverterActivity.this).getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE;

            getQualitySeekBar(VideoConverterActivity.this).setVisibility(visibility);
            getBitrateSeekBar(VideoConverterActivity.this).setVisibility(visibility);
        };
    }

    private void applyDefaultAudioCodec() {
        // Checks the current audio codec in codecOptions2: RECOMMENDED at index 0 and FAST at
        // index 1, which is where buildCodecOptions2 puts the matching entries; a named codec is
        // found by matching display name.
        if (audioCodec == Codec.RECOMMENDED) codecOptions2.get(0).setChecked(true);
        else if (this.audioCodec == Codec.FAST) codecOptions2.get(1).setChecked(true);
        else {
            for (int i = 0; i < codecOptions2.size(); i++) {
                if (codecOptions2.get(i).getName().equalsIgnoreCase(getCodecDisplayName(this.audioCodec))) {
                    codecOptions2.get(i).setChecked(true);
                }
            }
        }
    }

    private void applyDefaultVideoCodec() {
        if (videoCodec == Codec.RECOMMENDED) codecOptions.get(0).setChecked(true);
        else if (this.videoCodec == Codec.FAST) codecOptions.get(1).setChecked(true);
        else {
            for (int i = 0; i < codecOptions.size(); i++) {
                if (codecOptions.get(i).getName().equalsIgnoreCase(getCodecDisplayName(this.videoCodec))) {
                    codecOptions.get(i).setChecked(true);
                }
            }
        }
    }

    private boolean hasSelectedStreams(ArrayList<StreamInfo> streams) {
        // True when at least one checked track is external.
        if (streams == null) return false;
        int count = 0;
        for (StreamInfo stream : streams) {
            if (stream.isChecked() && stream.isExternal()) count++;
        }
        return !(count == 0);
    }

    /**
     * Returns the first checked entry's name and index through getSelectedStreamName.
     */
    static Pair pickCodecPair(VideoConverterActivity activity, ArrayList res) {
        return activity.getSelectedStreamName(res);
    }

    static int getSelectedAudioIndex(VideoConverterActivity activity) {
        return activity.profileIndex;
    }

    /**
     * Returns the flip choices from getFlipOptions.
     */
    static ArrayList getAudioStreams(VideoConverterActivity activity) {
        return activity.getFlipOptions();
    }

    /**
     * Returns the flip reward flag.
     */
    static boolean isAudioSelectionEnabled(VideoConverterActivity activity) {
        return activity.flipRewarded;
    }

    /**
     * Returns the checked resolution of a list through findSelectedResolution.
     */
    static Resolution2 getAudioCodecOption(VideoConverterActivity activity, ArrayList res) {
        return activity.findSelectedResolution(res);
    }

    static boolean isAudioRewarded(VideoConverterActivity activity) {
        return activity.audioRewarded;
    }

    static int countSelectedStreams(VideoConverterActivity activity, ArrayList res) {
        return activity.countSelected(res);
    }

    static void reloadStreams(VideoConverterActivity activity) {
        activity.onStreamsLoaded();
    }

    static SeekBar getFpsSeekBar(VideoConverterActivity activity) {
        return activity.fpsSeekBar;
    }

    static boolean isFpsRewarded(VideoConverterActivity activity) {
        return activity.fpsRewarded;
    }

    static void updateVideoOptions(VideoConverterActivity activity, boolean value) {
        activity.onQualityToggled(value);
    }

    static void handlePermissionRequest(VideoConverterActivity activity, String value) {
        activity.requestPermission(value);
    }

    static boolean isRotationRewarded(VideoConverterActivity activity) {
        return activity.rotationRewarded;
    }

    static boolean isResolutionRewarded(VideoConverterActivity activity) {
        return activity.resolutionRewarded;
    }

    TextView audioCodecLabel;//used for resolution selection
    ArrayList<StreamInfo> audioStreams2; //used for formatSelector options
    ArrayList<StreamInfo> convertedFiles; //used for fpsSelector options
    ArrayList<StreamInfo> allFiles; //used for quality options
    ArrayList<StreamInfo> codecOptions;  //used for codec selector options
    ArrayList<StreamInfo> rotationOptions; //used for rotation selector options
    ArrayList<StreamInfo> flipOptions; //used for flip selector options
    private String codecName; //fps
    private String audioName; // quality
    private String qualityName; //rotation
    private String flip;//flip
    private Codec videoCodec; //videoCodec
    private String audioBitrate; // original frame rate
    private int audioChannels = 0; //rotation value
    private Resolution2 selectedResolution; //to remember the selected resolution

    protected void initExtraViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup order: the layout is set first, since every view lookup needs it. Then the
        // reward flags are restored, the profile list is created, and the pickers are registered
        // while still in onCreate. Finally extractMediaInfo starts the asynchronous chain that
        // builds the screen.
        super.onCreate(savedInstanceState);
        ScreenNavigationStats.logScreenNavigation(this, "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        setContentView(R.layout.activity_video_converter);
        adContainer = createAdHolder();
        initPurchasePrompt();
        if (savedInstanceState != null) {
            restoreRewardState(savedInstanceState);
        }
        conversionProfiles = new ArrayList<>();
        initViews();
        observeUserType();

        registerLaunchers();
        BugReporter.getInstance().resetState();
        FileExtractionReporter.getInstance().resetState();
        extractMediaInfo();
    }

    @Override
    public void onPrepareOutput() {
        super.finishProcessing(false);
    }

    @Override
    public void onCompleted() {
        super.finishProcessing(true);
        onProcessingSuccess();
    }

    @Override
    public void onReadyToMerge() {
        setBusy(true);
    }

    @Override
    public void resumePendingAction() {
        // Runs the action that waited for a permission answer, in this order of precedence: a lone
        // conversion, then the audio picker, then the queued batch list.
        if (isFileListOpen) {
            isFileListOpen = false;
            startProcessing2();
        } else if (isFinished) {
            isFinished = false;
            pickExternalAudio();
        } else if (awaitingNotificationPermission) {
            // The queued batch starts once the notification permission is answered.
            awaitingNotificationPermission = false;
            openBatchList(true);
        }
    }

    public void onCanceled() {
    }

    @Override
    public void startProcessing() {
        // Opens the output dialog. constrainedGrowth is true when the video is re-encoded with an
        // h264 or x265 codec, or with RECOMMENDED over an h264 baseline result or for several
        // files kept in their original format; this covers plain conversion and compression, not
        // high quality. The dialog also receives the source audio bitrate (320 without a probe)
        // and whether hardware encoding may be offered and is unlocked.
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


        encodeAudio |= ((encodingType == EncodingType.CONVERT) && videoCodec == Codec.RECOMMENDED && getVideoCodec() == Codec.h264baseline)
                | isH264Convert | (hasMultipleFiles() && equalsNullable(defaultFormat, "Original") && videoCodec == Codec.RECOMMENDED && encodingType == EncodingType.CONVERT);


        if (encodingType == EncodingType.COMPRESS) {
            constrainedGrowth = videoCodec == Codec.h264baseline || videoCodec == Codec.h264main || videoCodec == Codec.h264high
                    || videoCodec == Codec.h264high_l4 || videoCodec == Codec.libx265
                    || hasMultipleFiles() && equalsNullable(defaultFormat, "Original") && videoCodec == Codec.RECOMMENDED
                    || (videoCodec == Codec.RECOMMENDED && getVideoCodec() == Codec.h264baseline);

        }
        constrainedGrowth = encodeAudio | constrainedGrowth;

        boolean loadExternalAudioOption = FfmpegCommandBuilder2.getInstance().isCopyableContainer(defaultFormat);

        String title = getSelectedFiles().get(0).getTitle();
        int extIndex = title.lastIndexOf('.');
        // A title without a dot uses its full length, so substring keeps the whole title.
        if (extIndex == -1) {
            extIndex = title.length();
        }

        String tempNameWithoutExt = this.fileBaseName;
        if (tempNameWithoutExt == null) {
            tempNameWithoutExt = getSelectedFiles().get(0).getTitle().substring(0, extIndex);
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
        super.onProgressUpdate(percent, remainingTime, currentTask);
    }

    @Override
    public void onProcessingFinished() {
        long savings;
        // After compression, reports the bytes saved, but only when the output is smaller than the
        // input.
        if (encodingType == EncodingType.COMPRESS || encodingType == EncodingType.HIGH_QUALITY_COMPRESS) {
            long initFileSize = AppUtils.getFileSize(selectedFile.getPath());
            long afterCompressedFileSize = AppUtils.getFileSize(outputPath);
            // Only show users a message box if their compressed file size is smaller than their original media file
            if (afterCompressedFileSize < initFileSize) {
                savings = initFileSize - afterCompressedFileSize;
                String formattedSaving = AppUtils.formatFileSize(savings);
                super.publishCompressionResult(formattedSaving);
            }
        }
    }

    public ArrayList<StreamInfo> getRotationOptions() {
        // Rotation choices, built once: 0, 90, -90 and 180, with captions and icons. The current
        // rotation text is checked on every call.
        if (rotationOptions == null) {
            this.rotationOptions = new ArrayList<>();
            int[] values = {0, 90, -90, 180};
            int[] drawables = {R.drawable.lone_tree_0, R.drawable.lone_tree_90, R.drawable.lone_tree_n90, R.drawable.lone_tree_180};
            String[] captions = {
                    getString(R.string.original),
                    getString(R.string.clockwise_rotation),
                    getString(R.string.anti_clockwise_rotation),
                    getString(R.string.half_turn_rotation)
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
        // Sets the frame rate. With mpeg1, a rate below 23 is refused with a warning and nothing
        // changes. A profile is dropped when it has no rate, when its rate is not "Original" and
        // differs, or when its rate is "Original" and the new rate differs from the source rate.
        // Example: with profile "Original" and source "29.97", setting "30" drops the profile.
        int fpsThreshold = 23;
        if (videoCodec == Codec.mpeg1video) {
            try {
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
        // Sets the output format, its label and the codec labels, and remembers it as the last
        // choice. A profile is dropped when its format is a different name, or when it is
        // "Original" and the format differs from the input's extension (one file) or is anything
        // but "Original" (several files).
        if (selectedFormat == null) {
            return;
        }
        this.defaultFormat = selectedFormat;
        formatSelector.setText(selectedFormat);
        updateCodecLabels();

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
        // Sets the output resolution and its label, a height followed by "P" or "Original".
        // isCopyMode is recomputed, and a profile is dropped when its resolution differs, with
        // "Original" standing for the source resolution.
        isAudioEnabled = resolution.isProOnly() | RemoteConfigManager.getInstance().getForceMaintainRatio(this);

        String label = resolution.getLabel();
        if (!equalsNullable(resolution.getLabel(), "Original")) {
            label += "P";
        }

        // a "-1" side is scaled from the other one, so the label shows the fixed side
        if (!resolution.getWidth().isEmpty() && !resolution.getHeight().isEmpty()) {
            if (equalsNullable(resolution.getWidth(), "-1")) {
                // For example, width "-1" and height "720" show 720P.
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

    public ArrayList<StreamInfo> getQualityOptions() {
        // Quality choices 1 to 5, built once, with hints on 1, 3 and 5. The current value is
        // checked on every call.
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
        // Video codec choices, rebuilt on every call.
        this.codecOptions = new ArrayList<>();
        codecOptions.clear();
        String codec1Name = "", codec2Name = "";
        boolean mediacodecSupported = hasSingleFile() && canEncodeVideo();

        if (mediacodecSupported) {
            codec1Name = getCodecDisplayName(getVideoCodec());
        }
        codec2Name = getCodecDisplayName(getDefaultVideoCodec());

        // Several files: the recommended label, then the fast label only under the isDirectCopy
        // conditions.
        if (hasMultipleFiles() ) {
            codecOptions.add(new StreamInfo(getString(R.string.codec_recommendation), "", "", false, "", buildCodecDescription("recommended", 2)));

            if (encodingType == EncodingType.CONVERT) {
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
        // One file, or a named format: the format default first (tagged recommended for one file),
        // then the stream's own codec tagged fast when it can be copied, then the format's other
        // codecs. Names found inside the default name, the stream name or "h264", and names in the
        // unsupported list, are skipped. x265 and xvid are Pro for free users without the codec
        // reward.
        if (hasSingleFile() || !equalsNullable(format, "original")) {
            String recommendationTag = hasSingleFile() ? " ( " + getString(R.string.codec_recommendation) + " )" : "";
            codecOptions.add(new StreamInfo(codec2Name, "", "", false, recommendationTag, buildCodecDescription(codec2Name, 0)));
            if (mediacodecSupported && codec1Name != null) {
                codecOptions.add(new StreamInfo(codec1Name, "", "", false, " ( " + getString(R.string.fast_codec) + " )", buildCodecDescription("fast", 1)));
            }

            String[] allCodecs = getSupportedCodecs(format);

            String skippedCodecs = codec2Name + " " + codec1Name + " h264";
            String modelOutputExt = FfmpegCommandBuilder2.getInstance().getUnsupportedCodecList();
            if (allCodecs != null) {
                for (int j = 0; j < allCodecs.length; j++) {
                    if (skippedCodecs.contains(allCodecs[j]) || modelOutputExt.contains(allCodecs[j])) {
                        continue;
                    }
                    codecOptions.add(new StreamInfo(allCodecs[j], "", "", false, "", buildCodecDescription(allCodecs[j], 0)));

                    if (Objects.equals(allCodecs[j], "x265 (hevc)") || Objects.equals(allCodecs[j], "xvid")) {
                        codecOptions.get(codecOptions.size() - 1).setPro(!codecRewarded && !isSubscribed() && !canAddMoreFiles());
                    }
                }
            }
        }
        // The default video codec is applied only after the codec list is complete.
        applyDefaultVideoCodec();
        return codecOptions;
    }

    public void selectFormat(ArrayList<String> supported, String defaultFormat) {
        // Picks the format to show: the index of the wanted format in supported, or 0 when it is
        // absent or null. A free user whose current format is not in allowedValues falls back to
        // the first entry.
        int index = defaultFormat != null ? supported.indexOf(defaultFormat.toLowerCase()) : 0;
        if (index >= supported.size() || index < 0) {
            index = 0;
        }

        if (this.defaultFormat == null) {
            setFormat(supported.get(index));
        }

        if (!isAllowedValue(this.defaultFormat) && !isSubscribed()) {
            index = 0;
            this.defaultFormat = supported.get(index);
        }

        selectedFormatIndex = index;
        setFormat(supported.get(index));
    }

    public void setRotation(String rotation) {
        // Parses the angle after removing every character except digits, signs and dots: "-90"
        // gives -90, "Original" gives 0, and "90.0" fails parseInt and gives 0. The text and the
        // angle are stored, and a profile whose rotation text differs is dropped.
        int value = 0;
        try {
            String digitsOnly = rotation.replaceAll("[^\\d-+.]", "");
            value = Integer.parseInt(digitsOnly);
        } catch (NumberFormatException ignored) {
        }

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
        // Stores the flip type and shows it with spaces instead of underscores. A profile whose
        // flip differs from the constant's name is dropped.
        denoise = videoFlip != VideoFlip.NO_FLIP;
        flip = videoFlip.getFlipType();
        fileSizeLabel.setText(flip.replaceAll("_", " "));
        filterTracksByLanguage(flipOptions, flip.replaceAll("_", " "));
        if (selectedProfile == null
                || selectedProfile.getFlip() == null
                || !videoFlip.name().equalsIgnoreCase(selectedProfile.getFlip())) {
            applyProfile(null);
        }
    }

    public void setCodec(String codecName, int type, boolean override) {
        // Sets the video codec in one of three modes: 0 parses the name, 1 is FAST, 2 is
        // RECOMMENDED. For any codec other than FAST the height cap is applied. The size estimate,
        // isCopyMode and the mpeg1 frame-rate floor are then updated. With override, a profile
        // with a different codec is dropped.
        if (type == 0) {
            videoCodec = BaseCommandGenerator.parseVideoCodec(codecName);
        } else if (type == 1) {
            videoCodec = Codec.FAST;
        } else {
            videoCodec = Codec.RECOMMENDED;
       }

        codecText.setText(codecName);
        if (videoCodec != Codec.FAST){
            capResolution();
        }
        updateSizeEstimate();
        updateCodecState();
        fixFrameRate();

        filterTracksByLanguage(codecOptions, codecName);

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
        // Handles a new profile from the editor: it is logged, the editor is popped, the profile
        // is added and made the only default if flagged, the list is saved, and the profile is
        // applied.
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
        getSupportFragmentManager().popBackStackImmediate();
        conversionProfiles.add(newProfile);
        if (newProfile.isDefaultProfile()) {
            deselectOthers(newProfile);
        }

        prepareFile();
        applyProfile(newProfile);
    }

    @Override
    public void onProfileUpdated(EncodingProfile updatedProfile) {
        // An edited profile replaces the entry with the same unique id. It is applied again only
        // when it is the selected object itself.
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

        getSupportFragmentManager().popBackStackImmediate();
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

        if (selectedProfile == updatedProfile) {
            applyProfile(updatedProfile);
        }
    }

    @Override
    public void showRecyclerView() {
        // Keeps the file list out of sight on this screen by making it invisible and 5 pixels
        // tall.
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.height = 5;
        recyclerView.setLayoutParams(params);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.open_faq_screen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_open_faq) {
            AppUtils.showFaqPage(this);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Crash keys are set before the initialized check, so they are recorded even when the views
        // are not built yet.
        ScreenNavigationStats.logScreenNavigation(getActivityContext(), "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        if (!initialized) {
            return;
        }
        updateViewVisibility();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the reward flags are saved.
        super.onSaveInstanceState(outState);
        outState.putBoolean("rewardedForRotation", rotationRewarded);
        outState.putBoolean("rewardedForFlip", flipRewarded);
        outState.putBoolean("rewardedForSubtitle", subtitleRewarded);
        outState.putBoolean("rewardedForAudio", audioRewarded);
        outState.putBoolean("rewardedForFps", fpsRewarded);
        outState.putBoolean("rewardedForResolution", resolutionRewarded);
        outState.putBoolean("rewardedForCodec", codecRewarded);
        outState.putBoolean("rewardedForHardwareEncoding", hardwareEncodingRewarded);
    }


    public ArrayList<StreamInfo> getLanguageOptions() {
        // Output-format choices, built once. The input format is tagged Original. The current
        // format is checked when it is in allowedValues or the user is subscribed, and formats
        // outside allowedValues are Pro for free users. When nothing was checked, the first entry
        // is checked before the sort puts the input format first and orders the rest by name.
        if (audioStreams2 == null) {
            audioStreams2 = new ArrayList<>();
            ArrayList<String> item = getVideoFormats();

            boolean isDefaultCheck = false;
            int size = item.size();
            for (int i = 0; i < size; i++) {
                String value = item.get(i);
                StreamInfo streamInfo = new StreamInfo(value);

                if (equalsNullable(selectedFormat, value)) {
                    streamInfo.setAppendText(getString(R.string.original));
                }

                if (equalsNullable(value, defaultFormat)) {
                    isDefaultCheck = isAllowedValue(value) || isSubscribed();
                    streamInfo.setChecked(isDefaultCheck);
                }

                if (!isAllowedValue(value)) {
                    streamInfo.setPro(!isSubscribed() && !canAddMoreFiles());
                }
                audioStreams2.add(streamInfo);
            }

            if (!isDefaultCheck && audioStreams2.size() > 0) {
                audioStreams2.get(0).setChecked(true);
            }

            // The input format comes first, the rest by name
            Collections.sort(audioStreams2, new Comparator<StreamInfo>() {
                @Override
                public int compare(StreamInfo o1, StreamInfo o2) {
                    if (o1 == null || o2 == null) {
                        return (o1 == null) ? 1 : -1;
                    } else {
                        if (selectedFormat != null) {
                            if (o1.getName().equalsIgnoreCase(selectedFormat)) return -1;
                            if (o2.getName().equalsIgnoreCase(selectedFormat)) return 1;
                        }
                        return o1.getName().compareTo(o2.getName());
                    }
                }
            });
        }
        return audioStreams2;
    }

    public ArrayList<StreamInfo> filterOptions(Resolution2 resolution) {
        // Checks the entry that matches the given resolution and tags the source's entry Original.
        if (filterList == null) {
            filterList = new ArrayList<>();
        }
        for (int i = 0; i < filterList.size(); i++) {
            if (filterList.get(i).getResolution().matches(resolution)) {
                filterList.get(i).setChecked(true);
            } else {
                filterList.get(i).setChecked(false);
            }

            if (filterList.get(i).getResolution().matches(originalResolution)) {
                filterList.get(i).setAppendText(getString(R.string.original));
            }
        }
        return filterList;
    }

    /**
     * Sets the hardware-encoding reward flag, which startProcessing passes to the output dialog.
     */
    @Override
    public void onAdRewardGranted() {
        hardwareEncodingRewarded = true;
    }

    public void subtitleSelectorClicked(View view) {

        // Opens the subtitle dialog. Several files get Default and Add all entries, checked from
        // audioStreamOperation. One file gets its tracks plus an add-subtitle action, which needs
        // the subtitle reward, a subscription or canAddMoreFiles.
        BottomListDialog bottomListDialog = new BottomListDialog();
        Bundle args = new Bundle();
        args.putString("title", this.getActivityContext().getResources().getString(R.string.select_subtitle));
        if (subtitleTracks == null) {
            subtitleTracks = new ArrayList<>();
        }
        if (hasMultipleFiles()) {
            args.putBoolean("ismultiple", true);
            args.putBoolean("multiple", true);
            args.putBoolean("divider", true);
            args.putBoolean("deletebutton", true);
            args.putString("deletetext", this.getActivityContext().getResources().getString(R.string.remove_txt));
            args.putBoolean("deletestatus", audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
            args.putBoolean("radiobutton", true);
            subtitleTracks.clear();
            StreamInfo streamInfo = new StreamInfo(this.getActivityContext().getResources().getString(R.string.default_txt), "", false, ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM);
            streamInfo.setItemHint(getString(R.string.default_stream_hint));

            subtitleTracks.add(streamInfo);
            streamInfo = new StreamInfo(this.getActivityContext().getResources().getString(R.string.add_all_subtitle), "", false, ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM);
            streamInfo.setItemHint(getString(R.string.all_stream_hint));

            subtitleTracks.add(streamInfo);

            if (audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) {
                subtitleTracks.get(1).setChecked(true);
            } else if (audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM) {
                subtitleTracks.get(0).setChecked(true);
            }
        } else {
            args.putBoolean("ismultiple", false);
            args.putBoolean("deletebutton", true);
            args.putBoolean("originalname", false);
            args.putBoolean("showTitleAndLanguage", true);
            args.putBoolean("deletestatus", audioStreamOperation == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
            args.putString("deletetext", this.getActivityContext().getResources().getString(R.string.remove_txt));
            args.putString("emptymessage", this.getActivityContext().getResources().getString(R.string.no_subtitle));
            args.putBoolean("custom_event", true);
            args.putString("custom_event_title", this.getActivityContext().getResources().getString(R.string.add_subtitle));
            args.putBoolean("is_rewarded_for_custom_option", subtitleRewarded || canAddMoreFiles());
            args.putInt("custom_event_icon", R.drawable.ic_outline_create_new_folder_24);
            bottomListDialog.setCustomEventListener(new StreamOperations.ActionCallback() {
                @Override
                public void onCancel() {
                    bottomListDialog.dismiss();

                    if (isSubscribed() || canAddMoreFiles() || hasMultipleFiles()) {
                        callUpdateAudioSelection(VideoConverterActivity.this);
                        launchSubtitlePicker();
                    } else {
                        showAdThenRun(getContext2(VideoConverterActivity.this).getResources().getString(R.string.external_sub_premium),
                                "external_subtitle_track",
                                RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                                true,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setSubtitleRewarded(VideoConverterActivity.this, true);
                                        audioOptionView.setVisibility(View.GONE);
                                        callUpdateAudioSelection(VideoConverterActivity.this);
                                        launchSubtitlePicker();
                                    }
                                },
                                null
                        );
                    }
                }
            });

            bottomListDialog.setItemClickListener(
                    new SubtitleMetadataDialogCallback(this, bottomListDialog));
        }

        args.putSerializable("data", subtitleTracks);
        bottomListDialog.setArguments(args);


        bottomListDialog.setController(new StreamOperations() {
            @Override
            public void setOperationType(ProcessingInfo.StreamOperationType type) {
                subtitleStreamOperation = type;
                dispatchStreamOperation(VideoConverterActivity.this, type);
            }

            @Override
            public int countStreams(ArrayList<StreamInfo> subtitleTracks) {
                int requested = countSelectedStreams(VideoConverterActivity.this, subtitleTracks);
                boolean supported = FfmpegCommandBuilder2.getInstance()
                        .isSupportedVideoFormat(defaultFormat, requested);

                // Several subtitles are not supported by the format, but a single one is
                if (!supported && FfmpegCommandBuilder2.getInstance()
                        .isSupportedVideoFormat(defaultFormat, 1)) {
                    bottomListDialog.showToast(getContext2(VideoConverterActivity.this).getResources().getString(R.string.format_not_support_multiple_subtitle));
                    return -1;
                }

                // When the format holds no subtitle at all, the selection is reset through
                // validateStreamSelection.
                if (!supported) {
                    accessUpdateSubtitleState(VideoConverterActivity.this, false);
                    bottomListDialog.showToast(getContext2(VideoConverterActivity.this).getResources().getString(R.string.format_not_support_subtitle));
                    return 0;
                }

                // More than one subtitle needs premium access
                if (!isSubscribed() && !canAddMoreFiles() && !hasMultipleFiles() && requested > 1) {
                    final ArrayList<StreamInfo> radioSelected = new ArrayList<>();
                    for (StreamInfo stream : subtitleTracks) {
                        radioSelected.add(stream.clone());
                    }

                    showAdThenRun(getContext2(VideoConverterActivity.this).getResources().getString(R.string.subtitle_premium),
                            "subtitle_track",
                            RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    setSubtitleRewarded(VideoConverterActivity.this, true);
                                    audioOptionView.setVisibility(View.GONE);
                                    setStreams(radioSelected);
                                }
                            },
                            null
                    );

                    bottomListDialog.dismiss();
                    return -1;
                }

                // Every selected subtitle codec must be copyable into the output format
                for (StreamInfo stream : subtitleTracks) {
                    if (stream.isChecked() && stream.getCodec() != null) {
                        if (!FfmpegCommandBuilder2.getInstance()
                                .isCodecInList(defaultFormat, stream.getCodec().toLowerCase(Locale.US))) {
                            bottomListDialog.showToast(getContext2(VideoConverterActivity.this).getResources().getString(R.string.cannot_copy_subtitle_txt));
                            return 0;
                        }
                    }
                }
                return 1;
            }

            @Override
            public void setStreams(ArrayList<StreamInfo> streams) {
                subtitleTracks = streams;

                dispatchAudioTracks(VideoConverterActivity.this, streams);
            }

            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                // Removing subtitles is always allowed; Add all needs the reward for a free user
                // with a single file.
                if (type == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM) return 1;
                if (type == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) {
                    if (!isSubscribed() && !canAddMoreFiles() && !hasMultipleFiles()) {
                        final ProcessingInfo.StreamOperationType requested = type;
                        showAdThenRun(getContext2(VideoConverterActivity.this).getResources().getString(R.string.subtitle_all_premium),
                                "subtitle_track",
                                RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                                true,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setSubtitleRewarded(VideoConverterActivity.this, true);
                                        audioOptionView.setVisibility(View.GONE);
                                        setOperationType(requested);
                                    }
                                },
                                null
                        );

                        bottomListDialog.dismiss();
                        return 0;
                    }
                }
                // Check whether format supports this operation type (e.g. add all streams)
                int streamCount = type == ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM ? 1 : 100;
                if (!FfmpegCommandBuilder2.getInstance().isSupportedVideoFormat(defaultFormat, streamCount)) {
                    accessUpdateSubtitleState(VideoConverterActivity.this, true);
                    return 0;
                }
                return 1;
            }

            @Override
            public boolean setLoading(boolean hasStream) {
                // The delete action labels the selector Remove and switches to TYPE_NO_STREAM.
                if (hasStream) {
                    codecLabelView.setText(getContext2(VideoConverterActivity.this).getResources().getString(R.string.remove_txt));
                }
                dispatchStreamOperation(VideoConverterActivity.this, ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
                return true;
            }
        });

        if (AppUtils.canShowDialog(getActivityContext(), null)) {
            bottomListDialog.show(getSupportFragmentManager(), "tag3");
        }
    }


    public ArrayList<StreamInfo> buildCodecOptions2(String format) {
        // Audio codec choices, rebuilt on every call.
        codecOptions2 = new ArrayList<>();
        codecOptions2.clear();

        int available = countSelected(this.audioStreams);
        boolean single = hasSingleFile() && isCodecSupported();
        String codec1 = single ? getSelectedStreamCodec(this.audioStreams) : null;
        String codec2 = getCodecDisplayName(getDefaultAudioCodec());

        // Several files, or one file with several checked copyable tracks: the recommended label,
        // then the fast label only while the audio bitrate is at 100%.
        if (hasMultipleFiles() || (single && available > 1)) {
            codecOptions2.add(new StreamInfo(
                    getString(R.string.codec_recommendation),
                    "", "", false, "", buildBitrateLabel("recommended", 2)));

            boolean canSlow = bitrateSeekBar == null
                    || bitrateSeekBar.getProgress() == 100;
            if (canSlow) {
                codecOptions2.add(new StreamInfo(
                        getString(R.string.fast_codec),
                        "", "", false, "", buildBitrateLabel("fast", 1)));
            }
        }

        // The format default comes next, tagged recommended for one file unless several copyable
        // tracks are checked; when it equals the single track's codec, its description uses the
        // fast style. The track's own codec is added, tagged fast, when one track is checked and
        // copyable. Then come the format's remaining codecs, minus names already shown and those
        // in the unsupported list.
        if (hasSingleFile() || !format.equalsIgnoreCase("original")) {
            int dupStyle = 0;
            if (single && available <= 1
                    && codec1 != null && equalsNullable(codec1, codec2)) {
                dupStyle = 1;
            }
            codecOptions2.add(new StreamInfo(codec2, "", "", false,
                    (hasSingleFile() && (!single || available <= 1))
                            ? " ( " + getString(R.string.codec_recommendation) + " )" : "",
                    buildBitrateLabel(codec2, dupStyle)));

            if (single && available == 1 && codec1 != null) {
                codecOptions2.add(new StreamInfo(codec1, "", "", false,
                        " ( " + getString(R.string.fast_codec) + " )",
                        buildBitrateLabel(codec1, 1)));
            }

            String seen = codec2 + " " + codec1;
            String penalized = FfmpegCommandBuilder2.getInstance().getUnsupportedCodecList();
            String[] extra = FfmpegCommandBuilder2.getInstance().getAudioCodecs(BaseCommandGenerator.parseVideoFormat(format));
            if (extra != null) {
                for (int i = 0; i < extra.length; i++) {
                    if (!seen.contains(extra[i]) && !penalized.contains(extra[i])) {
                        codecOptions2.add(new StreamInfo(extra[i], "", "",
                                false, "", buildBitrateLabel(extra[i], 0)));
                    }
                }
            }
        }
        applyDefaultAudioCodec();
        return codecOptions2;
    }

    public void refreshUI() {
        // Continues a pending output dialog after a permission answer, or otherwise clears
        // isFinished.
        if (isFileListOpen) {
            isFileListOpen = false;
            startProcessing();
        } else if (isFinished) {
            isFinished = false;
        }
    }

    public ArrayList<String> buildResolutionOptions(int inputHeight) {
        // Resolution heights from 1080 down to 144, with the source height inserted in order and
        // its index kept in selectedIndex. An odd height is lowered by one first. Examples: 700
        // gives 1080, 960, 720, 700, 640 … 144 with index 3; 720 reuses the 720 entry, index 2;
        // 100 is appended last, index 9. With several files, "Original" leads the list.
        int[] standardRes = new int[]{144, 240, 320, 360, 480, 640, 720, 960, 1080};
        ArrayList<String> options = new ArrayList<>();
        if (getSelectedFiles().size() > 1) options.add("Original");

        if (inputHeight % 2 != 0) inputHeight--;

        boolean done = false;
        int position = 0;
        for (int i = standardRes.length - 1; i >= 0; i--) {
            if (standardRes[i] == inputHeight) {
                selectedIndex = position;
                done = true;
                options.add(standardRes[i] + "");
            } else if (standardRes[i] < inputHeight) {
                // A height of 1900 adds no entry of its own; initializeResolutionOptions passes it
                // when there is no single source height.
                if (!done && inputHeight != 1900) {
                    options.add(String.valueOf(inputHeight));
                    selectedIndex = position;
                    done = true;
                }
                options.add(standardRes[i] + "");
            } else {
                options.add(standardRes[i] + "");
            }
            position++;
        }
        if (!done && inputHeight != 1900) {
            selectedIndex = position;
            options.add(String.valueOf(inputHeight));
        }
        return options;
    }

    void updateLayoutVisibility(boolean visible) {
        // Shows the bitrate panel when requested, while the high-quality box is off and the source
        // bitrate is known (not -1). The bitrate figures and the size row appear with it only for
        // one file that has been probed.
        boolean show = visible;
        if (show && optionCheckBox.isChecked()) show = false;

        if (mediaProcessor != null && (mediaProcessor.getBitrate() == -1 && !optionCheckBox.isChecked())) {
            show = false;
        }

        bitrateContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        boolean bitrateVisible = show;
        if (getSelectedFiles().size() > 1) bitrateVisible = false;
        if (mediaProcessor == null) bitrateVisible = false;

        audioBitrateLabel.setVisibility(bitrateVisible ? View.VISIBLE : View.GONE);
        audioBitrateHolder.setVisibility(bitrateVisible ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(bitrateVisible ? View.VISIBLE : View.GONE);
    }



    /** Set by the first resolution the user picks; the rating prompt is offered only before it. */
    private boolean resolutionChanged;
    private boolean isProcessFailed;
    private int progressValue;
    private ProcessingStatus processingStatus;
    /** The input's duration in milliseconds, known once its info is extracted. */
    private Long fileDurationMs;
    /** Output formats a free user may choose without a Pro prompt; every other format is Pro. */
    private final List<String> allowedValues = Arrays.asList("mp4", "original");

    /** Binds the views that the option panels share and that initViews4 does not bind itself. */
    private void setupCommonViews() {
        estimatedSizeText = findViewById(R.id.estimated_size_text);
        // advance_switch, high_quality_checkbox, video_quality_hint, resolution_selector2 and
        // rb_x265 are also bound in initViews4, so these fields refer to the same views as
        // advanceSwitch, optionCheckBox, bitrateInfo2, codecLabel and h264Button.
        advancedHeader = findViewById(R.id.advance_switch);
        highQualityCheckBox = findViewById(R.id.high_quality_checkbox);
        rotationPro = findViewById(R.id.rotation_pro);
        bitrateValue2 = findViewById(R.id.video_quality_hint);
        audioCodecLabel = findViewById(R.id.resolution_selector2);
        h265Button = findViewById(R.id.rb_x265);
    }
}
