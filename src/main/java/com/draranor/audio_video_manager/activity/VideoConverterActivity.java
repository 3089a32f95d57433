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
import java.util.Locale;
import metadata.MediaInfoExtractor;
import result.Result;

/**
 * Screen for choosing video conversion settings such as format, codec, resolution, frame rate,
 * rotation, flip and tracks. It also receives processor, output-options and profile-edit
 * callbacks.
 */
public class VideoConverterActivity extends BaseConversionActivity implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener, ProfileEditFragment.ProfileEditListener {

    ArrayList<StreamInfo> savedAudioStreams;
    ArrayList<StreamInfo> savedSubtitleStreams;
    ActivityResultLauncher<String[]> audioPickerLauncher;
    ActivityResultLauncher<String[]> audioPickerLauncher2;
    private TextView estimateLabel;
    private SwitchCompat advancedSwitch;
    private TextView advancedSwitchLabel;
    private CheckBox optionCheckBox;
    private AppCompatSpinner profileSpinner;
    private RelativeLayout advancedOptionsLayout;
    private RadioGroup codecRadioGroup;
    private String filePath;
    private RadioButton defaultCodecButton;
    public String inputFilePath;
    private String fileExtension;
    private RadioButton x265RadioButton;
    public String outputFilePath;
    private String bitrateValue;
    private boolean compressMode;
    public String outputFileName;
    private String resolutionValue;
    TextView formatText;
    private String frameRateValue;
    TextView resolutionText;
    private String audioBitrate;
    private MediaProcessCommand mediaInfo;
    TextView fpsText;
    private String audioName;
    private Uri audioUri;
    TextView videoCodecText;
    private int profileIndex;
    private Uri audioUri2;
    TextView audioCodecText;
    private SeekBar qualitySeekBar;
    TextView qualityText;
    private SeekBar bitrateSeekBar;
    private String qualityName;
    TextView rotationText;
    private SeekBar crfSeekBar;
    private boolean includeAudio;
    TextView flipText;
    private SeekBar fpsSeekBar;
    private boolean adFree;
    TextView subtitleText;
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
    private TextView infoTextView;
    TextView selectedAudioTwo;
    private Codec videoCodec;
    TextView selectedAudioThree;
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
    private boolean allowDelete;
    LinearLayout audioTrackContainer;
    private boolean isCopyMode;
    LinearLayout subtitleTrackContainer;
    private Resolution2 originalResolution;
    LinearLayout videoTrackContainer;
    private Resolution2 selectedResolution;
    ArrayList<EncodingProfile> conversionProfiles;
    private int audioChannels;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> videoStreams;
    ArrayList<StreamInfo> subtitleStreams;
    ArrayList<StreamInfo> defaultAudioStreams;
    ArrayList<StreamInfo> defaultSubtitleStreams;
    ArrayList<StreamInfo> defaultVideoStreams;
    ArrayList<StreamInfo> filteredAudioStreams;
    ArrayList<StreamInfo> filteredSubtitleStreams;
    private int selectedIndex = 0;
    private EncodingProfile selectedProfile = null;
    private int selectedIndex2 = 0;
    private boolean audioDisabled = false;
    private boolean rotationRewarded = false;
    private boolean denoise = false;
    private boolean flipRewarded = false;
    private boolean subtitleRewarded = false;
    private boolean audioRewarded = false;
    private boolean fpsRewarded = false;
    private boolean resolutionRewarded = false;
    private boolean codecRewarded = false;
    private boolean hardwareEncodingRewarded = false;
    private ProcessingInfo.StreamOperationType videoStreamOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;
    private ProcessingInfo.StreamOperationType audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean audioChannel2Rewarded = false;
    private boolean isAudioEnabled = true;
    private boolean isFinished = false;
    private boolean isFileListOpen = false;
    private boolean customSize = false;

    /**
     * Static accessors let code outside this instance read or drive its private state without
     * widening the fields' visibility.
     */
    static boolean isSubtitleRewarded(VideoConverterActivity activity) {
        return activity.subtitleRewarded;
    }

    static boolean isOptionAvailableFor(VideoConverterActivity activity, int option) {
        return activity.isOptionAvailable(option);
    }

    /**
     * Display names for codecs. FAST and RECOMMENDED use localized strings, and codecs not listed
     * fall back to the enum name.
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
     * The seek bar and the quality label are set together, so the default quality shown matches
     * the bar position for the chosen codec: 7 with "25" for x264 and 10 with "30" for x265.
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
                // The check matches the display label that codecLabel gives Codec.libx265, so that
                // label and the strings returned by getSupportedCodecs must stay identical, or
                // x265 will always be refused here.
                if (codecList != null && Arrays.asList(codecList).contains("x265 (hevc)")) {
                    videoCodec = Codec.libx265;
                    setQualityLabel("30");
                    if (crfSeekBar != null) {
                        crfSeekBar.setProgress(10);
                    }
                } else {
                    // When the format cannot take x265, the radio group is put back on the default
                    // codec button so the checked button never shows a codec that was not applied.
                    if (defaultCodecButton != null) {
                        defaultCodecButton.setChecked(true);
                    }
                    AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.x265_not_supported), false, null);
                }
                break;
        }
    }


    private void applyProfile() {
        String format = selectedProfile.getFormat();
        // "Original" is replaced by the input's own value only in single-file mode. In batch mode
        // the literal value goes to the setter unchanged.
        if (isSingleFileMode() && isSameValue(format, "Original")) {
            format = getOriginalFormat();
        }
        setFormat(format);
        // After each setting is applied, selectedProfile is checked again. If it is null, the
        // remaining settings are skipped and the dialog names the setting that could not be
        // applied.
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.format_txt)), false, null);
            return;
        }

        Resolution2 resolution = selectedProfile.getResolution();
        if (isSingleFileMode() && isSameValue(resolution.getLabel(), "Original")) {
            resolution = originalResolution;
        }
        setResolution(resolution);
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.resolution)), false, null);
            return;
        }

        String frameRate = selectedProfile.getFrameRate();
        if (isSingleFileMode() && isSameValue(frameRate, "Original")) {
            frameRate = frameRateValue;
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

        boolean canEncode = canEncodeVideo();
        boolean isDirectCopy = isDirectCopy();
        boolean codecSupported = isCodecSupported();

        // FAST uses mode 1 when the stream can be copied, meaning canEncodeVideo in single-file
        // mode or isDirectCopy in batch mode. Otherwise it uses mode 2 with a fallback or
        // recommended codec. RECOMMENDED always uses mode 2, and an explicit codec uses mode 0. A
        // null codec leaves the current choice as it is.
        if (videoCodec == Codec.FAST && canEncode && isSingleFileMode()) {
            String codec = getCodecName(getAudioCodec());
            setCodec(codec, 1, true);
        } else if (videoCodec == Codec.FAST && isDirectCopy && isBatchMode()) {
            String codec = getString(R.string.fast_codec);
            setCodec(codec, 1, true);
        } else if (videoCodec == Codec.FAST && !canEncode && isSingleFileMode()) {
            String codec = getCodecName(getFallbackCodec());
            setCodec(codec, 2, true);
        } else if (videoCodec == Codec.FAST && !isDirectCopy && isBatchMode()) {
            String codec = getString(R.string.codec_recommendation);
            setCodec(codec, 2, true);
        } else if (videoCodec == Codec.RECOMMENDED && isBatchMode()) {
            String codec = getString(R.string.codec_recommendation);
            setCodec(codec, 2, true);
        } else if (videoCodec == Codec.RECOMMENDED && isSingleFileMode()) {
            String codec = getCodecName(getFallbackCodec());
            setCodec(codec, 2, true);
        } else if (videoCodec != null) {
            setCodec(getCodecName(videoCodec), 0, true);
        }
        if (selectedProfile == null) {
            AppUtils.showErrorDialog(getActivityContext(), getString(R.string.attention), getString(R.string.conversion_profile_selection_unavailable_for, getString(R.string.video_codec_text)), false, null);
            return;
        }

        // The audio side follows the same rule as the video side: mode 1 for FAST when
        // isCodecSupported, mode 2 for fallback and RECOMMENDED, and mode 0 for an explicit codec.
        if (audioCodec == Codec.FAST && codecSupported && isSingleFileMode()) {
            if (getVideoCodec() == null) {
                String audioCodec1 = getCodecName(getDefaultCodec());
                selectCodec(audioCodec1, 2, true);
            } else {
                String audioCodec1 = getCodecName(getVideoCodec());
                selectCodec(audioCodec1, 1, true);
            }
        } else if (audioCodec == Codec.FAST && codecSupported && isBatchMode()) {
            String codec = getString(R.string.fast_codec);
            selectCodec(codec, 1, true);
        } else if (audioCodec == Codec.FAST && !codecSupported && isSingleFileMode()) {
            String audioCodec1 = getCodecName(getDefaultCodec());
            selectCodec(audioCodec1, 2, true);
        } else if (audioCodec == Codec.FAST && !codecSupported && isBatchMode()) {
            String codec = getString(R.string.codec_recommendation);
            selectCodec(codec, 2, true);
        } else if (audioCodec == Codec.RECOMMENDED && isBatchMode()) {
            String codec = getString(R.string.codec_recommendation);
            selectCodec(codec, 2, true);
        } else if (audioCodec == Codec.RECOMMENDED && isSingleFileMode()) {
            String codec = getCodecName(getDefaultCodec());
            selectCodec(codec, 2, true);
        } else if (audioCodec != null) {
            selectCodec(getCodecName(audioCodec), 0, true);
        }

        if (selectedProfile != null) {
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
     * Maps a codec choice id to mode 0, 1 or 2. Ids above 1 give 0, id 0 gives 2, and id 1 in
     * batch mode gives 1. In single-file mode id 1 gives 1 only when the matching encode check
     * passes and a codec is set; every other case, negative ids included, gives 0. Examples: id 5
     * gives 0, id 0 gives 2, id 1 in batch gives 1.
     */
    private int resolveCodecMode(int id, boolean canEncodeAudio) {
        if (id > 1) {
            return 0;
        }
        if (id == 0) {
            return 2;
        }
        if (id == 1 && isBatchMode()) {
            return 1;
        }
        if (canEncodeAudio) {
            return isSingleFileMode() && canEncodeVideo() && id == 1 && getAudioCodec() != null ? 1 : 0;
        }
        return isSingleFileMode() && isCodecSupported() && id == 1 && getVideoCodec() != null ? 1 : 0;
    }

    private void loadMediaInfo(final Uri uri) {
        // audioUri is cleared before the null check, so a null uri still resets the previous pick.
        audioUri = null;
        if (uri == null) {
            return;
        }
        showProgressDialog(getString(R.string.please_wait), getString(R.string.extracting_info));
        // Probing the file and extracting metadata run off the main thread. Every dialog and list
        // change is posted back through getUiHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The SecurityException is swallowed so extraction still goes ahead when the
                    // provider gives no persistable grant. Access then lasts only as long as the
                    // current grant.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException ignore) {

                }
                try {
                    final Result<AudioModel> mediaInfoRes = new MediaInfoExtractor(new ContentUriSource(contextOf(VideoConverterActivity.this))).extract(uri);
                    // A failed result rethrows its error, so it reaches the catch below and is
                    // reported the same way as any other exception.
                    if (!(mediaInfoRes instanceof Result.Success)) {
                        throw ((Result.Failure<AudioModel>) mediaInfoRes).getError();
                    }
                    AudioModel load = ((Result.Success<AudioModel>) mediaInfoRes).getValue();
                    final AudioModel audioModel = new AudioModel(load.getName(), uri.toString(), load.getMimeType(), load.getDuration(), load.getSize());

                    // A file name without a dot has no extension to check against the supported
                    // formats, so it is rejected before the split below, which needs a dot.
                    if (!audioModel.getName().contains(".")) {
                        getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                showMessage(getString(R.string.unsupported_file_selected));
                            }
                        });
                        return;
                    }

                    // Name and format split at the last dot, so "clip.final.mp4" gives name
                    // "clip.final" and format "mp4".
                    final String name = audioModel.getName().substring(0, audioModel.getName().lastIndexOf('.'));
                    final String format = audioModel.getName().substring(audioModel.getName().lastIndexOf('.') + 1);
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // The extension is lower-cased with Locale.US so "MP4" matches "mp4"
                            // whatever the device locale is; a locale-sensitive lower-case could
                            // change letters such as "I".
                            if (ArrayUtils.contains(FfmpegCommandBuilder2.getInstance().getSupportedFormats(), format.toLowerCase(Locale.US))) {
                                showProcessingDialog(false, progressDialogListener);
                                setMediaInfo(VideoConverterActivity.this, new MediaProcessCommand(contextOf(VideoConverterActivity.this), new ExecuteBinaryResponseHandler() {
                                    @Override
                                    public void onFailure(String error) {
                                        hideProcessingDialog();
                                        dismissProgressDialog();
                                        ArrayList<StreamInfo> audioCodecs = getMediaInfo(VideoConverterActivity.this).getAudioStreams();
                                        if (audioCodecs != null) {
                                            for (StreamInfo audioCodec : audioCodecs) {
                                                // Each audio stream found in the picked file becomes
                                                // an external track that points at the picked file's
                                                // path. Codec and language come from the probed
                                                // stream.
                                                StreamInfo audioStream = new StreamInfo(name);
                                                audioStream.setExternal(true);
                                                audioStream.setExternalInputPath(audioModel.getPath());
                                                audioStream.setType("Audio");
                                                // The append text wraps the file name in brackets:
                                                // name "music" gives "(music)".
                                                audioStream.setAppendText(String.format("%s%s%s", "(", name, ")"));
                                                audioStream.setCodec(audioCodec.getCodec());
                                                audioStream.setTitle(name);
                                                audioStream.setLanguage(audioCodec.getLanguage());
                                                audioStream.setCanEdit(true);
                                                // A picked track starts checked only if the output
                                                // format accepts one more audio stream than is
                                                // already selected. With two selected, the format
                                                // must support three.
                                                if (FfmpegCommandBuilder2.getInstance().isAudioStreamCountSupported(defaultFormat, getSelectedStreamCount(VideoConverterActivity.this, audioStreams) + 1)) {
                                                    audioStream.setChecked(true);
                                                    setPendingFlag(VideoConverterActivity.this, false);
                                                }
                                                // An entry that is already in the list, by
                                                // StreamInfo's own equality, is not added again, so
                                                // picking the same file twice does not duplicate its
                                                // tracks.
                                                if (!audioStreams.contains(audioStream)) {
                                                    // Without a purchase, every existing track is
                                                    // unchecked before the new one is added.
                                                    if (!AppUtils.isPurchased(contextOf(VideoConverterActivity.this))) {
                                                        for (StreamInfo streamInfo : audioStreams) {
                                                            streamInfo.setChecked(false);
                                                        }
                                                    }
                                                    audioStreams.add(audioStream);
                                                    updateTrackSelection(VideoConverterActivity.this, audioStreams, isTrackSelectionEnabled(VideoConverterActivity.this));
                                                }
                                            }
                                        }
                                        updateTrackState(VideoConverterActivity.this, audioTrackCountText);
                                        setTrackStateChanged(VideoConverterActivity.this, true);
                                    }
                                }));
                                // The probe starts at offset 0; its results reach the handler
                                // passed to setMediaInfo above.
                                getMediaInfo(VideoConverterActivity.this).execute(new ProcessingInfo(uri, 0L));
                            } else {
                                dismissProgressDialog();
                                showMessage(getString(R.string.unsupported_file_selected));
                            }
                        }
                    });
                } catch (final Throwable throwable) {
                    getUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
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
     * Tracks are filtered against the current output format, not against the input file.
     */
    private ArrayList<StreamInfo> filterFiles(ArrayList<StreamInfo> files) {
        return filterTracksByLanguage(files, defaultFormat);
    }

    static Codec audioCodecOf(VideoConverterActivity activity) {
        return activity.audioCodec;
    }

    /**
     * The raw list type is passed through to refreshTracks as it is.
     */
    static void refreshTracksOf(VideoConverterActivity activity, ArrayList list, String format) {
        activity.refreshTracks(list, format);
    }
}
