package com.draranor.audio_video_manager.activity;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.about.BottomListDialog;
import app.about.ProfileEditFragment;
import codec.CodecManager;
import com.arthenica.ffmpegkit.util.Pair;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcess;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import app.dialog.OutputOptionsSheet;
import files.MediaModel;
import format.FormatParser;
import java.util.ArrayList;
import java.util.Locale;
import prefs.SettingsManager;
import selection.StreamOperations;
import app.util.AppUtils;
import app.util.FileUtils;
import util.StorageUtils;

public class VideoConverterActivity extends BaseConversionActivity
        implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener,
        ProfileEditFragment.ProfileEditListener {
    private CheckBox optionCheckBox;
    private String audioBitrate;
    public String qualityModelForSwitch;
    public String audioCodecValue;
    private String bitrateValue;
    private String fileExtension;
    private String frameRateValue;
    private String resolutionValue;
    private String codecName;
    private Uri audioUri;
    private Uri audioUri2;
    private SeekBar qualitySeekBar;
    private SeekBar bitrateSeekBar;
    private int compressLevel;
    private TextView crfValueHolder;
    private TextView infoTextView;
    private TextView channelLabel;
    private Codec videoCodec;
    private Codec audioCodec;
    private String encodingPreset;
    private String flip;
    private boolean limited;
    private Resolution2 originalResolution;
    private Resolution2 selectedResolution;
    private int profileIndex;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> subtitleTracks;
    ArrayList<StreamInfo> resolutionList;
    ArrayList<StreamInfo> otherStreams;
    private int outputRotationAngle = 0;
    private boolean changeRotation = false;
    private boolean rotationRewarded = false;
    private boolean denoise = false;
    private boolean flipRewarded = false;
    private boolean audioRewarded = false;
    private boolean fpsRewarded = false;
    private boolean resolutionRewarded = false;
    private boolean codecRewarded = false;
    private ProcessingInfo.StreamOperationType audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;
    private ProcessingInfo.StreamOperationType subtitleStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean customSize = false;
    private boolean isAudioEnabled = true;
    private boolean isConverting = false;
    private boolean awaitingNotificationPermission = false;

    static void accessSetAudioUri(VideoConverterActivity activity, Uri uri) {
        activity.audioUri = uri;
    }

    static void accessUpdateCompressLabel(VideoConverterActivity activity, String label) {
        activity.updateCompressLabel(label);
    }

    private SeekBar.OnSeekBarChangeListener createCompressSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The lowest allowed position is 1
                if (progress < 1) {
                    VideoConverterActivity.accessGetCompressSeekBar(VideoConverterActivity.this).setProgress(1);
                    progress = 1;
                }
                VideoConverterActivity activity = VideoConverterActivity.this;
                VideoConverterActivity.accessUpdateCompressLabel(activity,
                        VideoConverterActivity.accessGetCompressLabel(activity, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        };
    }

    private void setQualityLabel(String text) {
        // The text is stored even when the label view is absent, so the value still reaches the
        // processing info.
        resolutionValue = text;
        TextView view = crfValueHolder;
        if (view != null) {
            view.setText(text);
        }
    }

    private void onUserTypeChanged(User.Type type) {
        // Changes are ignored while the screen is not in the foreground.
        if (!isInForeground) {
            return;
        }
        refreshForUserType();
    }

    static void accessSetAudioUri2(VideoConverterActivity activity, Uri uri) {
        activity.audioUri2 = uri;
    }

    static void accessSetEncodingPreset(VideoConverterActivity activity, String preset, boolean z1) {
        activity.setEncodingPreset(preset, z1);
    }

    private String getPresetLabel(String preset) {
        int labelId = com.draranor.video_isfresh27.R.string.conv_speed_fast;
        Resources resources;
        // A null or unrecognised preset gets the "fast" label.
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

    private void enableAllStreams() {
        // Null stream lists are skipped, so this is safe to call before streams are loaded.
        ArrayList<StreamInfo> subtitleTracks = this.subtitleTracks;
        if (subtitleTracks != null) {
            for (StreamInfo stream : subtitleTracks) {
                stream.setEnabled(true);
            }
        }
        ArrayList<StreamInfo> audioStreams = this.audioStreams;
        if (audioStreams != null) {
            for (StreamInfo stream : audioStreams) {
                stream.setEnabled(true);
            }
        }
    }

    static void accessSetConverting(VideoConverterActivity activity, boolean converting) {
        activity.isConverting = converting;
    }

    static void accessShowConfirmationDialog(VideoConverterActivity activity, String title, String message, boolean z1,
            boolean z2, Runnable runnable, Runnable runnable1) {
        activity.showConfirmationDialog(title, message, z1, z2, runnable, runnable1);
    }

    private String getQualityUnavailableMessage() {
        String selectedCodec = getCodecDisplayName(getSelectedVideoCodec());
        // A codec with no display name falls back to the fast-codec text, so the contains() check
        // below never sees null.
        if (selectedCodec == null) {
            selectedCodec = getString(com.draranor.video_isfresh27.R.string.fast_codec);
        }
        String header = getString(com.draranor.video_isfresh27.R.string.quality_selection_unavailable) + "\n";
        String withH264 = header + "\n\t\t\u2022 "
                + getString(com.draranor.video_isfresh27.R.string.quality_disable_h264_codec) + "\n";
        // The fast-codec bullet is listed only when the selected codec name does not contain
        // "h264". The codec name in brackets is added only for a single file, and it is
        // upper-cased with Locale.US for a stable result.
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
        activity.onOptionsUpdated();
    }

    private Codec getDefaultAudioCodec() {
        return CodecManager.getInstance().getAudioCodec(FormatParser.parse(currentFormat));
    }

    private void updateAudioCodecLabel(boolean z1) {
        if (hasSingleFile()) {
            int selectedCount = countSelected(this.audioStreams);
            boolean copySupported = isAudioCopySupported();
            String streamCodec = getSelectedStreamCodec(this.audioStreams);
            String defaultCodec = getCodecDisplayName(getDefaultAudioCodec());
            // With copy supported and more than one audio stream selected, this branch is skipped
            // and the label falls through to the fast-codec text. A null stream list counts as -1
            // and stays in this branch.
            if (!copySupported || selectedCount <= 1) {
                if (copySupported && streamCodec != null) {
                    setAudioCodecLabel(streamCodec, 1, z1);
                    return;
                }
                setAudioCodecLabel(defaultCodec, 2, z1);
                return;
            }
        } else {
            ProgressBar bar = bitrateSeekBar;
            // In batch mode a missing seek bar or one at 100 shows the fast-codec label. Any other
            // position shows the recommendation text.
            if (bar != null && bar.getProgress() != 100) {
                setAudioCodecLabel(getString(com.draranor.video_isfresh27.R.string.codec_recommendation), 2, z1);
                return;
            }
        }
        setAudioCodecLabel(getString(com.draranor.video_isfresh27.R.string.fast_codec), 1, z1);
    }

    static void accessSetProfileIndex(VideoConverterActivity activity, int profileIndex) {
        activity.profileIndex = profileIndex;
    }

    static void accessOnProcessRequested(VideoConverterActivity activity) {
        activity.onProcessRequested();
    }

    private Codec getDefaultVideoCodec() {
        return CodecManager.getInstance().getVideoCodec(FormatParser.parse(currentFormat));
    }

    private void updateCodecLabels() {
        // A single .mts or .ts source converted to mp4 is labelled as h264 baseline. All other
        // cases go through the general video label logic.
        if (hasSingleFile() && (isSameFormat(getFormattedFileName(), "mts") || isSameFormat(getFormattedFileName(), "ts"))
                && isSameFormat(currentFormat, "mp4")) {
            setVideoCodecLabel(hasSingleFile() ? getCodecDisplayName(Codec.h264baseline)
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
        activity.onDialogClosed();
    }

    private View.OnClickListener createResolutionClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while another dialog is pending, so fast repeated taps open only
                // one dialog. The flag is set before the dialog is built.
                if (AppUtils.isDialogPending()) {
                    return;
                }
                AppUtils.markDialogPending();
                BottomListDialog dialog = new BottomListDialog();
                VideoConverterActivity activity = VideoConverterActivity.this;
                Bundle bundle = VideoConverterActivity.accessCreateDialogArgs(activity,
                        VideoConverterActivity.accessGetContext(activity).getResources()
                        .getString(com.draranor.video_isfresh27.R.string.resolution), false, "");
                VideoConverterActivity activity1 = VideoConverterActivity.this;
                bundle.putSerializable("data",
                        activity1.getResolutionOptions(VideoConverterActivity.accessGetSelectedResolution(activity1)));
                bundle.putBoolean("canAddCustomValue", true);
                bundle.putBoolean("requestForResolution", true);
                bundle.putSerializable("original_resolution",
                        VideoConverterActivity.accessGetOriginalResolution(VideoConverterActivity.this));
                bundle.putBoolean("is_batch_process", VideoConverterActivity.this.hasMultipleFiles());
                // The custom resolution option is open to users who earned the reward or are pro
                // users.
                bundle.putBoolean("is_rewarded_for_custom_option",
                        VideoConverterActivity.accessIsResolutionRewarded(VideoConverterActivity.this)
                                || VideoConverterActivity.this.isProUser());
                dialog.setArguments(bundle);
                dialog.setRewardListener(new StreamOperations.RewardListener() {
                    @Override
                    public void onRewarded() {
                        VideoConverterActivity.accessSetResolutionRewarded(VideoConverterActivity.this, true);
                    }
                });
                dialog.setStreamOperations(new StreamOperations() {
                    @Override
                    public void onStreamOperationSelected(ProcessingInfo.StreamOperationType type) {}

                    @Override
                    public int getMaxSelection(ArrayList<StreamInfo> list) {
                        // The resolution list allows exactly one choice.
                        return 1;
                    }

                    @Override
                    public void onItemsSelected(ArrayList<StreamInfo> list) {
                        Resolution2 resolution = VideoConverterActivity
                                .accessFindSelectedResolution(VideoConverterActivity.this, list);
                        VideoConverterActivity activity = VideoConverterActivity.this;
                        activity.resolutionList = list;
                        activity.setResolution(resolution);
                        // The rating prompt is offered only on the first resolution change and
                        // only when the rating check allows it.
                        if (VideoConverterActivity.accessIsFirstResolutionChange(VideoConverterActivity.this)
                                && AppUtils.shouldAskForRating(VideoConverterActivity.this)) {
                            AppUtils.askForRating(VideoConverterActivity.this);
                        }
                        // The resolution is marked as changed only when an original resolution is
                        // known and differs from the selection. The selection is read after
                        // setResolution has run.
                        if (VideoConverterActivity.accessGetOriginalResolution(VideoConverterActivity.this) != null
                                && !VideoConverterActivity.accessGetOriginalResolution(VideoConverterActivity.this)
                                .isSame(VideoConverterActivity.accessGetSelectedResolution(VideoConverterActivity.this))) {
                            VideoConverterActivity.accessSetResolutionChanged(VideoConverterActivity.this, true);
                            VideoConverterActivity.accessUpdateResolutionState(VideoConverterActivity.this, true);
                        }
                        VideoConverterActivity.accessRefreshSummary(VideoConverterActivity.this);
                    }

                    @Override
                    public int getSelectionMode(ProcessingInfo.StreamOperationType type) {
                        return 1;
                    }

                    @Override
                    public boolean shouldShowWarning(boolean z1) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(VideoConverterActivity.accessGetContext(VideoConverterActivity.this), null)) {
                    dialog.show(VideoConverterActivity.this.getSupportFragmentManager(), "tagtoutput");
                }
            }
        };
    }

    static void accessSetAudioRewarded(VideoConverterActivity activity, boolean audioRewarded) {
        activity.audioRewarded = audioRewarded;
    }

    static void accessUpdateAudioState(VideoConverterActivity activity, boolean z1) {
        activity.updateAudioState(z1);
    }

    private String getSelectedStreamCodec(ArrayList<StreamInfo> list) {
        // Returns null when the list is null, when no stream is selected, or when more than one is
        // selected. In those cases only a single selected stream has a codec to report.
        if (list != null && countSelected(list) <= 1) {
            for (StreamInfo stream : list) {
                if (stream.isSelected()) {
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
        activity.updateSubtitleState(z1);
    }

    private Pair<String, Integer> getSelectedStreamName(ArrayList<StreamInfo> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    return new Pair<>(list.get(i).getTitle(), i);
                }
            }
        }
        // When nothing is selected the index is 0, the same as when the first stream is selected.
        // Only the null title tells the two apart.
        return new Pair<>(null, 0);
    }

    static void accessSetFlipRewarded(VideoConverterActivity activity, boolean flipRewarded) {
        activity.flipRewarded = flipRewarded;
    }

    static void accessSetStreamOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type,
            boolean z1) {
        activity.setStreamOperation(type, z1);
    }

    // Falls back to the first entry when nothing is selected
    private Resolution2 findSelectedResolution(ArrayList<StreamInfo> list) {
        int i = 0;
        try {
            for (; i < list.size(); i++) {
                if (list.get(i).isSelected()) {
                    return list.get(i).getResolution();
                }
            }
        } catch (Exception e) {}
        // An empty list makes this get(0) throw, so callers must pass at least one entry. A null
        // list also ends up throwing here, because the catch above only covers the loop.
        return list.get(0).getResolution();
    }

    static void accessSetFpsRewarded(VideoConverterActivity activity, boolean fpsRewarded) {
        activity.fpsRewarded = fpsRewarded;
    }

    static void accessApplyStreamSelection(VideoConverterActivity activity, ArrayList list, boolean z1) {
        activity.applyStreamSelection(list, z1);
    }

    // Builds the processing info for one selected file and adds it to the batch queue
    private void addBatchItem(MediaModel media, String label, String outputPath, String customTitle,
            boolean useOriginalName, boolean needsNotificationPermission, boolean isScheduled, boolean applyToAll) {
        String format = this.currentFormat;
        String outputFormat;
        // A null format or "Original" keeps the input file's own extension as the output format.
        if (format != null && !format.equals("Original")) {
            outputFormat = this.currentFormat;
        } else {
            outputFormat = getExtension(media.getName());
        }
        // Splits at the last '.' (char 46). For "clip.final.mov" the title is "clip.final". A name
        // with no dot is used whole.
        int lastIndexOf = media.getName().lastIndexOf(46);
        boolean isSingle = false;
        String title = AppUtils.sanitizeFileName(
                lastIndexOf == -1 ? media.getName() : media.getName().substring(0, lastIndexOf));
        // The custom title replaces the sanitized original name and is used as given.
        if (!useOriginalName) {
            title = customTitle;
        }
        outputFileName = getString(com.draranor.video_isfresh27.R.string.batch_output_file_name,
                FileUtils.OUTPUT_PREFIX, title, outputFormat);
        boolean booleanValue = StorageUtils.hasCustomOutputPath(getActivityContext());
        StringBuilder builder;
        String directory;
        // The output directory is prefixed only when the user has no custom output path. VOB
        // output on API 30 and above goes to the DVD directory, and everything else goes to the
        // default directory. With a custom path the name stays bare.
        if (!booleanValue && outputFormat.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= 30) {
            builder = new StringBuilder();
            directory = FileUtils.DVD_OUTPUT_DIR;
            outputFileName = builder.append(directory).append(outputFileName).toString();
        } else if (!booleanValue) {
            builder = new StringBuilder();
            directory = FileUtils.DEFAULT_OUTPUT_DIR;
            outputFileName = builder.append(directory).append(outputFileName).toString();
        }
        CompoundButton button = optionCheckBox;
        // A missing check box counts as unchecked. The two seek bars read just below have no such
        // guard and must already be set.
        boolean checked = button == null ? false : button.isChecked();
        ProcessingInfo info = new ProcessingInfo(Uri.parse(media.getUri()), outputFileName, title, null, outputPath,
                null, originalResolution, selectedResolution, this.encodingType,
                ProcessorsFactory.ProcessorType.VIDEO_CONVERTER, mediaDuration.longValue(), null, bitrateValue,
                qualitySeekBar.getProgress(), bitrateSeekBar.getProgress(), limited, checked, videoCodec, audioCodec,
                getPresetIndex(encodingPreset), frameRateValue, audioBitrate, qualityModelForSwitch, audioCodecValue,
                resolutionValue, codecName, fpsRewarded,
                SettingsManager.getInstance().getProcessingOption(getActivityContext()));
        // Any exception in this block is swallowed and the item is still queued with only the
        // fields set before the throw. For example, a null audioStreams list or a flip value that
        // names no VideoFlip constant skips the rest.
        try {
            info.setInputMetadata(getInputMetadata(media));
            info.setDuration(media.getDuration());
            // isSingle is never set to true here, so the flag is true only when exactly one file
            // is selected.
            info.setSingleFile(getSelectedFiles().size() == 1 ? true : isSingle);
            info.setSubtitleStreamOperation(subtitleStreamOperation);
            info.setAudioStreamOperation(audioStreamOperation);
            ArrayList<StreamInfo> list = new ArrayList<>();
            ArrayList<StreamInfo> list1 = new ArrayList<>();
            // Streams are split by their default flag. Default streams go to the default lists and
            // all others go to the regular lists.
            for (StreamInfo stream : this.audioStreams) {
                if (stream.isDefault()) {
                    list1.add(stream.clone());
                    continue;
                }
                list.add(stream.clone());
            }
            info.setDefaultAudioStreams(list1);
            info.setAudioStreams(list);
            ArrayList<StreamInfo> list2 = new ArrayList<>();
            ArrayList<StreamInfo> list3 = new ArrayList<>();
            for (StreamInfo stream : subtitleTracks) {
                if (stream.isDefault()) {
                    list3.add(stream.clone());
                    continue;
                }
                list2.add(stream.clone());
            }
            info.setDefaultSubtitleStreams(list3);
            info.setSubtitleStreams(list2);
            info.setAudioCodecName(getCodecArgument(audioCodec));
            info.setVideoCodecName(getCodecArgument(videoCodec));
            info.setAudioEncoder(getCodecArgument(audioCodec));
            info.setVideoEncoder(getCodecArgument(videoCodec));
            EncodingType type = this.encodingType;
            String compressionLabel;
            // CONVERT and HIGH_QUALITY_COMPRESS show "original". COMPRESS shows the quality bar as
            // a percentage in batch mode (progress 40 gives "40%") and the compress level for one
            // file. Any other type leaves the label unset.
            if (type != EncodingType.CONVERT && type != EncodingType.HIGH_QUALITY_COMPRESS) {
                if (type == EncodingType.COMPRESS) {
                    compressionLabel = hasMultipleFiles() ? qualitySeekBar.getProgress() + "%"
                            : String.valueOf(compressLevel);
                    info.setCompressionLabel(compressionLabel);
                }
            } else {
                compressionLabel = getResources().getString(com.draranor.video_isfresh27.R.string.original);
                info.setCompressionLabel(compressionLabel);
            }
            info.setChangeRotation(changeRotation);
            info.setProfileIndex(profileIndex);
            info.setRotationAngle(this.outputRotationAngle);
            info.setDenoise(denoise);
            // flip must hold the exact name of a VideoFlip constant, or valueOf throws.
            info.setFlipCommand(VideoFlip.valueOf(flip).getCommand());
            info.setApplyToAll(applyToAll);
            info.setAudioEnabled(isAudioEnabled);
        } catch (Exception e) {}
        BatchProcess.Builder builder1 = new BatchProcess.Builder();
        builder1.setMedia(media);
        builder1.setProcessingInfo(info).setProcessorType(ProcessorsFactory.ProcessorType.VIDEO_CONVERTER);
        try {
            // A failure to build or enqueue is only logged, and this file is left out of the
            // queue.
            addToBatchQueue(builder1.build(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int countSelected(ArrayList<StreamInfo> list) {
        if (list == null) {
            // Returns -1 rather than 0 for a null list, so checks like "<= 1" treat a missing list
            // as a single selection.
            return -1;
        }
        int count = 0;
        for (StreamInfo stream : list) {
            if (stream.isSelected()) {
                count++;
            }
        }
        return count;
    }

    static void accessSetResolutionRewarded(VideoConverterActivity activity, boolean rewarded) {
        activity.resolutionRewarded = rewarded;
    }

    static ArrayList accessFilterStreams(VideoConverterActivity activity, ArrayList list) {
        return activity.filterStreams(list);
    }

    private void addBatchItems(String label, String outputPath, String customTitle, boolean useOriginalName,
            boolean needsNotificationPermission, boolean isScheduled, boolean applyToAll) {
        for (MediaModel media : getSelectedFiles()) {
            addBatchItem(media, label, outputPath, customTitle, useOriginalName, needsNotificationPermission,
                    isScheduled, applyToAll);
        }
        // All files are queued before anything starts. Without the notification permission,
        // processing is not started here, and the flag records that the queue waits on the
        // permission request.
        if (!needsNotificationPermission) {
            startBatchProcessing();
        }
        if (needsNotificationPermission) {
            awaitingNotificationPermission = true;
            requestPermission("NEED_NOTIFICATION_PERMISSION");
        }
    }

    private String getCodecDisplayName(Codec codec) {
        // Returns null for a null codec, and callers supply their own fallback text. Codecs not
        // listed here use their enum name.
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

    private void updateVideoCodecLabel(boolean z1) {
        if (hasSingleFile()) {
            boolean copySupported = isVideoCopySupported();
            String selectedCodec;
            if (copySupported) {
                selectedCodec = getCodecDisplayName(getSelectedVideoCodec());
            } else {
                selectedCodec = null;
            }
            String defaultCodec = getCodecDisplayName(getDefaultVideoCodec());
            // The source codec is shown (mode 1) only when copy is supported and its name
            // resolved. Otherwise the format's default codec is shown (mode 2).
            if (copySupported && selectedCodec != null) {
                setVideoCodecLabel(selectedCodec, 1, z1);
            } else {
                setVideoCodecLabel(defaultCodec, 2, z1);
            }
        } else if (isFastCodecAvailable()) {
            setVideoCodecLabel(getString(com.draranor.video_isfresh27.R.string.fast_codec), 1, z1);
        } else {
            setVideoCodecLabel(getString(com.draranor.video_isfresh27.R.string.codec_recommendation), 2, z1);
        }
    }

    static void accessSetRotationRewarded(VideoConverterActivity activity, boolean rotationRewarded) {
        activity.rotationRewarded = rotationRewarded;
    }

    static void accessRefreshOptions(VideoConverterActivity activity) {
        activity.refreshOptions();
    }
}
