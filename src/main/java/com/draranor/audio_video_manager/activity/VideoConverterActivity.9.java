package com.draranor.audio_video_manager.activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.util.Pair;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.video_isfresh27.R;
import app.converter.command.BaseCommandGenerator;
import app.converter.command.MediaProcessCommand;
import app.about.BottomListDialog;
import app.about.ProfileEditFragment;
import app.format.FfmpegCommandBuilder2;
import java.util.ArrayList;
import java.util.Locale;
import selection.StreamOperations;
import app.dialog.OutputOptionsSheet;
import app.util.AppUtils;

public class VideoConverterActivity extends BaseConversionActivity implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener, ProfileEditFragment.ProfileEditListener {

    private SwitchCompat advancedSwitch;

    private MediaProcessCommand mediaInfo;

    TextView audioLabel, audioCodecSelector, audioNameLabel;

    private TextView audioBitrateLabel, audioBitrateHolder, bitrateValue2;

    Group optionsGroup;

    private boolean rotationRewarded = false, flipRewarded = false, audioRewarded = false,
            fpsRewarded = false, resolutionRewarded = false;

    private SeekBar bitrateSeekBar, fpsSeekBar;

    private String codecName;

    private String frameRateValue, resolutionValue, flipValue, audioName;

    private boolean includeAudio, deleteOriginal, isSplitMode;

    private Resolution2 originalResolution, selectedResolution;

    private Codec videoCodec, audioCodec;
    private boolean isCopyMode;
    private boolean codecDisabled;

    private EncodingProfile selectedProfile = null;

    private Uri audioUri2;

    private Uri audioUri;

    private CheckBox optionCheckBox;

    private boolean allowDelete;

    private int profileIndex;

    private ProcessingInfo.StreamOperationType videoStreamOperation = ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM,
            audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean batchMode = false;

    ActivityResultLauncher<String[]> audioPickerLauncher, audioPickerLauncher2;

    ArrayList<StreamInfo> audioStreams2, convertedFiles, codecOptions, codecOptions2;

    private boolean isFileListOpen = false;

    private void registerLaunchers() {

        // registerForActivityResult must run before the activity is started. The uri is null when
        // the picker is cancelled and is stored as is.
        audioPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        setInputUri(VideoConverterActivity.this, uri);
                        if (isConverting(VideoConverterActivity.this))
                            onUriPicked(VideoConverterActivity.this, getVideoUri(VideoConverterActivity.this));
                    }
                });

        audioPickerLauncher2 = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        setSecondaryUri(VideoConverterActivity.this, uri);
                        if (isConverting(VideoConverterActivity.this)) {
                            onSubtitleUriPicked(VideoConverterActivity.this, getAudioUri(VideoConverterActivity.this));
                        }
                    }
                });

    }

    private void setVideoBitrateText(int value) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        audioBitrateHolder.setText(String.format(Locale.US, "%d kb/s", value));
    }

    private Context getActivityContext() {
        return this;
    }

    private String[] getLocalizedOptions(String bitrate, int step) {
        return FfmpegCommandBuilder2.getInstance().getBitrateHints(this, bitrate, step);
    }

    private void onStreamsLoaded() {
        super.setupToolbarAndViews();

        initViews4();

        setupCommonViews();

        // Batch mode is set only with more than one selected file. The views must be initialised
        // first because the label updates below write into them.
        if (getSelectedFiles().size() > 1) {
            batchMode = true;
            resolveSubtitleStreams();
            updateAudioSelection();
            updateStreamOperationText(audioStreamOperation);
            updateAudioLabel(videoStreamOperation, allowDelete);
            loadMediaInfo(audioUri);
            loadSubtitleFromUri(audioUri2);
        }

    }

    /**
     * This needs at least two hints and produces "+\t<first>", a blank line, then "-\t<second>".
     */
    private String buildBitrateLabel(String bitrate, int step) {
        StringBuilder optionBuilder = new StringBuilder();
        String[] choices = getLocalizedOptions(bitrate, step);
        optionBuilder.append("+\t" + choices[0]).append("\n\n")
                .append("-\t" + choices[1]);

        return optionBuilder.toString();
    }

    /**
     * With no audio stream, the label always reads "remove", and allowDelete keeps its previous
     * value in that branch.
     */
    private void updateAudioLabel(ProcessingInfo.StreamOperationType newOperation, boolean isBoxChecked) {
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

    /**
     * When the box is checked, every stream is unchecked and deletion is allowed. Otherwise the
     * label shows the count when several streams are selected. For exactly one, it shows its
     * 1-based number with an optional language, so the third stream with "eng" reads "Audio
     * 3(eng)" for one file and "3(eng)" in a batch. With none selected it falls back to "remove".
     */
    private void updateAudioStatus(ArrayList<StreamInfo> streams, boolean isChecked) {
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

    /**
     * A null value counts as allowed. Other values are compared in lower case.
     */
    private boolean isAllowedValue(String value) {
        if (value == null) return true;
        String lowerCase = value.toLowerCase();
        return allowedValues.contains(lowerCase);
    }

    private Bundle buildListDialogArgs(String title, boolean showDeleteButton, String deleteText) {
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

    /**
     * Two nulls are equal, and the comparison ignores case.
     */
    private boolean equalsNullable(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    /**
     * The list is built only on the first call while convertedFiles is null. Later calls only
     * re-filter the cached list by codecName.
     */
    public ArrayList<StreamInfo> getFrameRateOptions(String value) {
        if (convertedFiles == null) {
            convertedFiles = new ArrayList<>();
            double frameRate, selected;

            if (value == null) value = "Original";

            // A value that is not numeric, including the "Original" default used for null, falls
            // back to 24.0.
            try {
                selected = Double.parseDouble(value);

            } catch (Exception e) {
                selected = 24.0;
            }

            frameRate = selected;
            double[] list = new double[]{23.98, 24.0, 25.0, 29.97, 30.0, 50.0, 60.0, 72.0,
                    120.0, 240.0, 300.0};
            boolean exists = false;

            // With several files there is a single leading "Original" entry carrying the raw
            // value, followed by every preset unchanged.
            if (hasMultipleFiles())
                convertedFiles.add(new StreamInfo(value, "", getActivityContext().getString(R.string.original), false));

            // With one file, the current rate is inserted once, in sorted position and labelled
            // original. A preset equal to it is replaced. For example, 27 gives 23.98, 24.0, 25.0,
            // 27.0 (original), 29.97 and so on, while 30.0 labels the existing 30.0 slot. The
            // exists flag keeps it from being added twice.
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


        // The filtered result replaces the cached list, so the filtering carries over to every
        // later call.
        this.convertedFiles = filterTracksByLanguage(convertedFiles, codecName);

        return convertedFiles;
    }

    @Override
    public void onOutputOptionsConfirmed(String frameRate, String resolution, String hFlip, boolean rotate, boolean deleteStream, boolean includeAudio, boolean deleteOriginal) {
        this.frameRateValue = frameRate;
        this.flipValue = hFlip;
        this.includeAudio = includeAudio;
        this.deleteOriginal = deleteOriginal;
        this.isSplitMode = deleteStream;

        // Split mode with at most one file, counting those already queued in BatchProcessor, asks
        // for notification permission instead of queuing the conversions right away.
        if (deleteStream && (getSelectedFiles().size() + BatchProcessor.getInstance().getProcessCount()) <= 1) {
            isFileListOpen = true;
            requestPermission("NEED_NOTIFICATION_PERMISSION");
        } else {
            queueAllConversions(frameRate, resolution, hFlip, rotate,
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
        // && binds tighter than ||, so RECOMMENDED counts here only when the fallback codec is
        // h264baseline.
        isCopyMode = isCheckboxEnabled = videoCodec == Codec.h264baseline ||
                videoCodec == Codec.h264high || videoCodec == Codec.h264main || videoCodec == Codec.h264high_l4
                || videoCodec == Codec.RECOMMENDED && getFallbackCodec() == Codec.h264baseline;
        // The HEVC family is OR-ed onto the H.264 result, so either family sets the copy flag at
        // this stage.
        isCopyMode = isCheckboxEnabled |= (videoCodec == Codec.h265 || videoCodec == Codec.libx265 || videoCodec == Codec.hevc);
        isCheckboxEnabled = isCopyMode;
        isCheckboxEnabled |= videoCodec == Codec.av1;
        isCheckboxEnabled |= advancedSwitch.isChecked();
        isCheckboxEnabled |= videoCodec == Codec.FAST;
        // A single file is enabled when no resolution is chosen or the chosen one is supported. A
        // batch is enabled only when the original resolution is known and differs from the
        // selected one.
        if (hasSingleFile()) {
            isCheckboxEnabled |= resolutionValue == null || isResolutionSupported();
        } else {
            isCheckboxEnabled |= originalResolution != null && !originalResolution.matches(selectedResolution);
        }
        // isCopyMode ends up holding the fully combined value, not the codec-only value computed
        // above.
        applyTextColors(isCopyMode = isCheckboxEnabled);
    }

    /**
     * When b is true, the two labels and their icons turn gray and codecDisabled becomes false.
     * Otherwise they turn white and codecDisabled becomes true.
     */
    void applyTextColors(boolean b) {
        codecDisabled = !b;
        bitrateValue2.setTextColor(b ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
        audioNameLabel.setTextColor(b ? getResources().getColor(R.color.gray) : getResources().getColor(com.arthenica.ffmpegkit.R.color.white));

        // Failures while tinting the icons are swallowed so that setAudioName below still runs.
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

    /**
     * The index picks the codec: 0 parses result, 1 means FAST, and any other value means
     * RECOMMENDED. Nothing changes once the audio codec is NONE.
     */
    public void selectCodec(String result, int audioCodecIndex, boolean s) {
        if (audioCodec == Codec.NONE) return;
        if (audioCodecIndex == 0) {
            this.audioCodec = BaseCommandGenerator.parseAudioCodec(result);
        } else if (audioCodecIndex == 1) {
            this.audioCodec = Codec.FAST;
        } else {
            this.audioCodec = Codec.RECOMMENDED;
        }

        if (bitrateSeekBar != null) {
            // mp2 locks the bitrate bar. Every new pick resets its progress to 100.
            bitrateSeekBar.setEnabled(audioCodec != Codec.mp2);
            bitrateSeekBar.setProgress(100);
        }

        audioCodecSelector.setText(result);
        filterTracksByLanguage(codecOptions2, result);
        // Only when s is true, the applied profile is dropped if its audio codec no longer matches
        // the pick. That covers a null profile or codec, a recommendation profile with an index
        // other than 2, a fast profile with an index other than 1, and index 0 with a different
        // codec name.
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
        this.startOutput(destinationUri, false, false);
    }

    @Override
    protected void requestInfoExtraction() {
        startInfoExtraction();
    }

    private View.OnClickListener createCodecClickListener2() {
        // Taps are ignored while a dialog is pending. The flag is claimed before the codec check,
        // so it is already set when the error dialog returns early.
        return v -> {
            if (AppUtils.isDialogPending()) {
                return;
            }
            AppUtils.markDialogPending();

            if (getSelectedCodec(VideoConverterActivity.this) == Codec.NONE) {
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
            data.putSerializable("data", buildCodecOptions2(audioCodecName));

            bottomListDialog.setArguments(data);

            // The counts are fixed at 1. A pick maps the chosen pair to an index and calls
            // selectCodec with s true, so a profile that no longer matches is cleared.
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

            // The sheet is shown only when canShowDialog allows it.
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

            // Both bars take the opposite of the bitrate bar's current visibility, which keeps
            // them in step.
            int visibility = getBitrateSeekBar(VideoConverterActivity.this).getVisibility() == View.VISIBLE
                    ? View.GONE : View.VISIBLE;

            getQualitySeekBar(VideoConverterActivity.this).setVisibility(visibility);
            getBitrateSeekBar(VideoConverterActivity.this).setVisibility(visibility);
        };
    }

    /**
     * RECOMMENDED is row 0 and FAST is row 1. Any other codec checks every row whose name matches
     * its display name, ignoring case. Rows checked earlier are not cleared.
     */
    private void applyDefaultAudioCodec() {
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

    /**
     * Only streams that are both checked and external count. A null list gives false.
     */
    private boolean hasSelectedStreams(ArrayList<StreamInfo> streams) {
        if (streams == null) return false;
        int count = 0;
        for (StreamInfo stream : streams) {
            if (stream.isChecked() && stream.isExternal()) count++;
        }
        return !(count == 0);
    }

    /**
     * These static accessors give other classes in the package access to the activity's private
     * state and methods.
     */
    static Pair pickCodecPair(VideoConverterActivity activity, ArrayList res) {
        return activity.findSelectedWithIndex(res);
    }

    static int getSelectedAudioIndex(VideoConverterActivity activity) {
        return activity.profileIndex;
    }

    static ArrayList getAudioStreams(VideoConverterActivity activity) {
        return activity.getFlipOptions();
    }

    static boolean isAudioSelectionEnabled(VideoConverterActivity activity) {
        return activity.flipRewarded;
    }

    static Resolution2 getAudioCodecOption(VideoConverterActivity activity, ArrayList res) {
        return activity.getSelectedResolution(res);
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
        activity.setVideoOptionsEnabled(value);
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

}
