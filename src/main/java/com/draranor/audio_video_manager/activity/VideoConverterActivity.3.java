package com.draranor.audio_video_manager.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import app.converter.command.MediaProcessCommand;
import ads.interstitial.RemoteConfigManager;
import app.about.BottomListDialog;
import app.about.ProfileEditFragment;
import files.MediaModel;
import app.dialog.OutputOptionsSheet;
import report.FileExtractionReporter;
import selection.StreamOperations;
import app.util.AppUtils;
import app.util.DialogCallback;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Conversion screen for a single video. It answers the option dialogs for frame rate, flip and
 * output format, as well as profile selection, and it fills its views once stream info has been
 * extracted from the first selected file.
 */
public class VideoConverterActivity extends BaseConversionActivity implements MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener, ProfileEditFragment.ItemSelectListener {

    public String filePath;
    TextView codecLabelView;
    TextView audioCodecLabel;
    TextView codecText;
    TextView audioCodecSelector;
    private TextView channelLabel;
    private TextView subtitleValue;
    TextView flipPro;
    private Codec videoCodec;
    private Codec audioCodec;
    Group optionsGroup;
    private String qualityName;
    private boolean codecDisabled;
    private boolean subscribed;
    ArrayList<EncodingProfile> conversionProfiles;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> subtitleTracks;
    ArrayList<StreamInfo> trackOptions;
    ArrayList<StreamInfo> convertedFiles;
    private int profileIndex = 0;
    private ProcessingInfo.StreamOperationType audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean isFinished = false;

    private View.OnClickListener createFpsClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending flag is checked and then set before the dialog is built, so a second
                // tap cannot open another dialog on top of this one.
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                final BottomListDialog dialog = new BottomListDialog();
                Bundle args = createSelectionBundle(VideoConverterActivity.this,
                        contextOf(VideoConverterActivity.this).getResources().getString(R.string.fps), false, "");
                args.putSerializable("data", getFrameRateOptions(getSelectedFps(VideoConverterActivity.this)));
                args.putBoolean("canAddCustomValue", true);
                args.putBoolean("requestForResolution", false);
                // A custom frame rate can be entered when it has already been rewarded or when
                // canAddMoreFiles() is true.
                args.putBoolean("is_rewarded_for_custom_option", isCustomFpsRewarded(VideoConverterActivity.this) || canAddMoreFiles());
                dialog.setArguments(args);
                dialog.setResultListener(new StreamOperations.DoneCallback() {
                    @Override
                    public void onDone() {
                        setOverwriteExisting(VideoConverterActivity.this, true);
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
                        // getFirst() of the picked pair is the chosen value as text. The whole
                        // list is also kept in convertedFiles.
                        String codec = (String) pickCodecPair(VideoConverterActivity.this, streams).getFirst();
                        convertedFiles = streams;
                        setFps(codec);
                        // The codec label is refreshed only when both values exist and differ,
                        // ignoring case. If either is null, nothing is refreshed.
                        if (getSelectedFps(VideoConverterActivity.this) != null && getSelectedResolution(VideoConverterActivity.this) != null) {
                            if (!getSelectedFps(VideoConverterActivity.this).equalsIgnoreCase(getSelectedResolution(VideoConverterActivity.this))) {
                                refreshVideoCodec(VideoConverterActivity.this, true);
                            }
                        }
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(contextOf(VideoConverterActivity.this), null))
                    dialog.show(getSupportFragmentManager(), "tagtoutput");
            }
        };
    }

    private View.OnClickListener createFlipClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                final BottomListDialog dialogFlip = new BottomListDialog();
                Bundle arguments = new Bundle();
                arguments.putString("title", contextOf(VideoConverterActivity.this).getResources().getString(R.string.video_flip_text));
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
                        for (StreamInfo streamInfo : streams) {
                            // Entry names use spaces where the enum constants use underscores, so
                            // NO_FLIP is compared as "NO FLIP".
                            if (streamInfo.isChecked() && streamInfo.getName() != null && streamInfo.getName().equalsIgnoreCase(VideoFlip.NO_FLIP.toString().replaceAll("_", " ")))
                                noFlipSelected = true;
                            else if (streamInfo.isChecked())
                                break;
                        }
                        // This is read before the access check so that both the direct path and
                        // the deferred Runnable apply the same choice.
                        final String first = (String) pickCodecPair(VideoConverterActivity.this, streams).getFirst();
                        // The flip is applied at once when any of these holds. Otherwise the
                        // premium prompt below decides.
                        if (isAudioSelectionEnabled(VideoConverterActivity.this) || canAddMoreFiles() || isSubscribed() || noFlipSelected) {
                            // Spaces are turned back into underscores to match the constant name.
                            // valueOf throws IllegalArgumentException when no VideoFlip constant
                            // matches.
                            setFlip(VideoFlip.valueOf(first.replaceAll(" ", "_")));
                            if (isRefreshNeeded(VideoConverterActivity.this)) {
                                refreshVideoCodec(VideoConverterActivity.this, true);
                            }
                            return;
                        }


                        String proMsg = getString(R.string.flipping_premium_msg);
                        startConversionWithCallbacks(VideoConverterActivity.this, proMsg, "flip", RemoteConfigManager.getInstance().getCanRewardedFeature(contextOf(VideoConverterActivity.this)), true,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setFastStart(VideoConverterActivity.this, true);
                                        flipPro.setVisibility(View.GONE);
                                        setFlip(VideoFlip.valueOf(first.replaceAll(" ", "_")));
                                        if (isRefreshNeeded(VideoConverterActivity.this)) {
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
                if (AppUtils.canShowDialog(contextOf(VideoConverterActivity.this), null))
                    dialogFlip.show(getSupportFragmentManager(), "tagtoutput");
            }
        };
    }

    private View.OnClickListener createFormatClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                final BottomListDialog dialogOutFormats = new BottomListDialog();

                Bundle argumentsOutFormat = createSelectionBundle(VideoConverterActivity.this,
                        contextOf(VideoConverterActivity.this).getResources().getString(R.string.format_txt), false, "");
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
                        // The pair is picked twice: the first value is the format name and the
                        // second value is an index.
                        final String format = (String) pickCodecPair(VideoConverterActivity.this, streams).getFirst();

                        int pair2 = (Integer) pickCodecPair(VideoConverterActivity.this, streams).getSecond();
                        if (isIndexSupported(VideoConverterActivity.this, pair2)) {
                            // Keeping the format derived from the input file name is free, and so
                            // is any format for subscribers. Any other format goes through the
                            // premium prompt.
                            if (!Objects.equals(format, resolveFormat(fileName)) && User.Status.getType() != User.Type.SUBSCRIBED) {
                                final ArrayList filteredStreams = filterTrackList(VideoConverterActivity.this, streams);
                                String proMsg = getString(R.string.pre_purchase_dialog_pro_format);
                                startConversionWithCallbacks(VideoConverterActivity.this, proMsg, "output_format", RemoteConfigManager.getInstance().getCanRewardedFeature(contextOf(VideoConverterActivity.this)), true,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The filtered entries lose their pro flag only
                                                // after access is granted, and only then is the file
                                                // list updated.
                                                for (StreamInfo info : (ArrayList<StreamInfo>) filteredStreams) {
                                                    info.setPro(false);
                                                }
                                                updateFileList(VideoConverterActivity.this, filteredStreams, format);
                                            }
                                        }, null);
                                // Without this return, the list would also be updated below before
                                // access was granted.
                                return;
                            }
                        }
                        updateFileList(VideoConverterActivity.this, streams, format);
                    }

                    @Override
                    public boolean setLoading(boolean loading) {
                        return false;
                    }
                });
                if (AppUtils.canShowDialog(contextOf(VideoConverterActivity.this), null))
                    dialogOutFormats.show(getSupportFragmentManager(), "tagoutput");
            }
        };
    }

    /**
     * Clears the default flag on the first other profile marked default, then stops. This assumes
     * at most one other profile is default. A null list is a no-op.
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

    private void startInfoExtraction() {
        // Progress and the failure flag are reset so that values from an earlier run do not carry
        // over.
        progressValue = 0;
        isProcessFailed = false;
        showProgress(getString(R.string.please_wait), getString(R.string.extracting_info));
        setProgressVisible(true, progressCallback);
        startRotationCheck();
        // qualityName receives the profile index as text, for example "0" for the first profile,
        // and the same text is passed to setRotation.
        setRotation(qualityName = String.valueOf(profileIndex));
        mediaProcessor = new MediaProcessCommand(this, new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                isProcessFailed = true;
                conversionFailed();
                hideProgress();
                // mediaProcessor here is the field, which holds the command created in this method
                // unless it is reassigned before the callback runs.
                int rotation = mediaProcessor.getRotation();
                Log.d("TAG___", "onFailure: " + getSelectedAudioIndex(VideoConverterActivity.this) + " " + rotation);
                // A rotation of 0 keeps the current selected audio index. Any other value replaces
                // it.
                setSelectedAudioIndex(VideoConverterActivity.this, rotation == 0 ? getSelectedAudioIndex(VideoConverterActivity.this) : rotation);
                setRotation(getSelectedIndexText(VideoConverterActivity.this));

                reloadOptions(VideoConverterActivity.this);
                refreshSizeEstimate(VideoConverterActivity.this);
                updateCodecViews(VideoConverterActivity.this);
                audioStreams = mediaProcessor.getAudioStreams();
                subtitleTracks = mediaProcessor.getSubtitleStreams();
                selectedFormat = resolveFormat(fileName);
                updateAudioStreamViews(VideoConverterActivity.this);
                updateSubtitleViews(VideoConverterActivity.this);
                updateState(VideoConverterActivity.this);
                setResolution(VideoConverterActivity.this, mediaProcessor.getFrameRate());
                filePath = mediaProcessor.getFilePath();
                setFps(getSelectedFps(VideoConverterActivity.this));
                refreshLayout(VideoConverterActivity.this);
                onUriPicked(VideoConverterActivity.this, getVideoUri(VideoConverterActivity.this));
                onSubtitleUriPicked(VideoConverterActivity.this, getAudioUri(VideoConverterActivity.this));
                // With no video stream, an error report is sent and a dialog is shown. Its
                // positive button closes the screen, and the negative button leaves it open.
                if (!mediaProcessor.hasVideoStream()) {
                    FileExtractionReporter.getInstance().sendErrorReport(VideoConverterActivity.this, ProcessorsFactory.ProcessorType.VIDEO_CONVERTER.toString(), s);
                    AppUtils.showErrorDialog(contextOf(VideoConverterActivity.this), getString(R.string.attention),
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

                // The stored profile is applied only for subscribers.
                if (getProfile(VideoConverterActivity.this) != null && isSubscribed())
                    applyStreamSelection(VideoConverterActivity.this, getProfile(VideoConverterActivity.this));

                setResolutionChanged(VideoConverterActivity.this, true);
            }
        });

        // The handler is attached above before the input is set and processing is scheduled, so it
        // is in place when the command runs. get(0) needs at least one selected file, or it throws
        // IndexOutOfBoundsException.
        setInputUri(Uri.parse(((MediaModel) getSelectedFiles().get(0)).getUri()));
        scheduleProcessing();
    }

    /**
     * Acts only when the video codec is FAST. Several files show the recommendation text, while a
     * single file shows the fallback codec's name.
     */
    private void updateVideoCodecText(boolean z) {
        if (videoCodec == Codec.FAST) {
            String string;
            if (hasMultipleFiles()) {
                string = getString(R.string.codec_recommendation);
            } else {
                string = getCodecDisplayName(getFallbackCodec());
            }
            selectVideoCodec(string, 2, z);
        }
    }

    private void updateAudioCodecText(boolean z) {
        if (audioCodec == Codec.FAST) {
            String string;
            // For a single file, the recommendation text appears only when there are two or more
            // audio streams. A null list counts as one stream and shows the default codec's name.
            if (!hasMultipleFiles()) {
                if (audioStreams != null && audioStreams.size() > 1) {
                    string = getString(R.string.codec_recommendation);
                } else {
                    string = getCodecDisplayName(getDefaultCodec());
                }
            } else {
                string = getString(R.string.codec_recommendation);
            }
            selectAudioCodec(string, 2, z);
        }
    }

    /**
     * A null list changes nothing. No selection sets TYPE_NO_STREAM and shows the remove text. One
     * or more selections set TYPE_MAPPING_STREAM.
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
            // Two or more selections show a count, for example "3 streams".
            codecLabelView.setText(selectedStreamCount + " streams");
        } else for (int count = 0; count < streams.size(); count++) {
            if (streams.get(count).isChecked()) {
                // A single selection shows its 1-based position, so a checked third entry reads
                // "Subtitle 3".
                codecLabelView.setText("Subtitle " + (count + 1));
                break;
            }
        }
        audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM;
    }

    /**
     * Only the pro flag of each track option is reset. The checked state is left as it is.
     */
    private void clearSelectedStreams() {
        if (trackOptions == null) return;
        for (int i = 0; i < trackOptions.size(); i++) {
            StreamInfo audioTrack = trackOptions.get(i);
            audioTrack.setPro(false);
        }
    }

    private void updateTabColors(boolean isAudioTransform) {
        // Text colors are set before the try block, so they remain even if tinting the drawables
        // fails.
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
        User.Status.observe(this, this::onUserTypeChanged);
    }

    /**
     * These static helpers let other classes reach private members and methods of an activity
     * instance.
     */
    static void refreshVideoCodec(VideoConverterActivity activity, boolean z) {
        activity.updateVideoCodecText(z);
    }

    static boolean isCodecDisabled(VideoConverterActivity activity) {
        return activity.codecDisabled;
    }

    static void refreshOptionViews(VideoConverterActivity activity) {
        activity.updateOptionViews();
    }

    static void setSubscribed(VideoConverterActivity activity, boolean subscribed) {
        activity.subscribed = subscribed;
    }

    static void refreshOutputViews(VideoConverterActivity activity) {
        activity.updateOutputViews();
    }

    static void setFinished(VideoConverterActivity activity, boolean finished) {
        activity.isFinished = finished;
    }

    static void applyStreamSelection(VideoConverterActivity activity, EncodingProfile profile) {
        activity.onConversionProfileSelected(profile);
    }
}
