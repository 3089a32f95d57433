package com.draranor.audio_video_manager.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.about.BottomListDialog;
import app.about.ProfileEditFragment;
import app.converter.command.BaseCommandGenerator;
import app.converter.command.MediaProcessCommand;
import app.format.FfmpegCommandBuilder2;
import ads.interstitial.RemoteConfigManager;
import selection.StreamOperations;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.EncodingProfile;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.video_isfresh27.R;
import java.util.ArrayList;
import java.util.Locale;

import app.dialog.OutputOptionsSheet;
import app.util.AppUtils;

public class VideoConverterActivity extends BaseConversionActivity implements
        MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener,
        ProfileEditFragment.ProfileEditListener {

    private MediaProcessCommand mediaInfo;


    private Codec videoCodec;
    private Codec audioCodec;

    private Resolution2 originalResolution;
    private Resolution2 selectedResolution;
    private int compressLevel;
    private EncodingProfile selectedProfile = null;

    private int audioChannels = 0;

    private boolean audioDisabled = false;
    private boolean denoise = false;

    private boolean subscribed;

    private boolean subtitleRewarded = false;
    private boolean audioRewarded = false;

    private boolean isCopyMode;

    private ProcessingInfo.StreamOperationType videoStreamOperation =
            ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM;

    private ProcessingInfo.StreamOperationType audioStreamOperation =
            ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;

    private String bitrateValue;
    private String audioBitrate;
    private String audioName;
    private String codecName;

    private TextView flipText;
    private TextView audioBitratePercentage;
    private TextView channelLabel;

    private SeekBar qualitySeekBar;
    private SeekBar bitrateSeekBar;

    private boolean allowDelete;
    private boolean adsHidden;
    TextView addAudioButton, codecLabelView, audioNameLabel, audioLabel, audioPro;

    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> subtitleTracks;
    ArrayList<StreamInfo> codecOptions;
    ArrayList<StreamInfo> allFiles;


    /**
     * DIALOG OPERATIONS
     **/


    private void showAudioTrackDialog(View v) {
        BottomListDialog dialog = new BottomListDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", getActivityContext().getResources().getString(R.string.select_audio));
        bundle.putBoolean("deletebutton", true);
        String txt = getActivityContext().getResources().getString(R.string.remove_txt);
        bundle.putString("deletetext", txt);
        bundle.putBoolean("divider", true);
        // Created lazily, because the dialog receives this list as its "data" argument below.
        if (audioStreams == null) audioStreams = new ArrayList<>();
        if (hasMultipleFiles()) {
            bundle.putBoolean("ismultiple", true);
            bundle.putBoolean("multiple", true);
            bundle.putBoolean("radiobutton", true);
            bundle.putBoolean("deletestatus", allowDelete);
            // For several files the list is rebuilt each time with two fixed entries: index 0 is
            // "default" and index 1 is "add all". The checks below rely on that order.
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
            // The add-audio option shows as unlocked when it was rewarded or more files may be
            // added.
            bundle.putBoolean("is_rewarded_for_custom_option", audioRewarded || canAddMoreFiles());
            bundle.putInt("custom_event_icon", R.drawable.ic_outline_create_new_folder_24);

            dialog.setCustomEventListener(new StreamOperations.ActionCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    // Without subscription, spare file capacity or a reward, adding external audio
                    // goes through the gated flow first; the permission request then runs only in
                    // its callback.
                    if (!isSubscribed() && !canAddMoreFiles() && !isAudioRewarded(VideoConverterActivity.this)) {
                        startConversionWithCallbacks(VideoConverterActivity.this, getContext2(VideoConverterActivity.this).getResources().getString(R.string.external_audio_premium)
                                , "external_audio_track", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true, new Runnable() {
                                    @Override
                                    public void run() {
                                        setHardwareAccel(VideoConverterActivity.this, true);
                                        audioPro.setVisibility(View.GONE);
                                        setAdPending(VideoConverterActivity.this, true);
                                        permissionRequest(VideoConverterActivity.this, "NEED_AUDIO_PERMISSION");
                                    }

                                }, null);
                        return;
                    }
                    setAdPending(VideoConverterActivity.this, true);
                    permissionRequest(VideoConverterActivity.this, "NEED_AUDIO_PERMISSION");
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
                applyStreamOperation(VideoConverterActivity.this, type, isAudioEnabled(VideoConverterActivity.this));

            }

            @Override
            public int countStreams(ArrayList<StreamInfo> list) {
                int count = countSelectedStreams(VideoConverterActivity.this, list);


                // Only counts above 1 are refused for the format, so a single track is always let
                // through here.
                if (!FfmpegCommandBuilder2.getInstance().supportsAudioStreamCount(defaultFormat, count) && count > 1) {
                    dialog.showToast(getContext2(VideoConverterActivity.this).getResources().getString(R.string.format_not_support_multiple_audio));
                    // Returning -1 tells the dialog to reject this selection.
                    return -1;
                }

                // More than one track needs a subscription, spare file capacity or a reward.
                if (!isSubscribed() && !canAddMoreFiles() && count > 1 && !isAudioRewarded(VideoConverterActivity.this)) {
                    // The selection is cloned so the callback applies the tracks as picked, even
                    // though the dialog is dismissed before the reward is granted.
                    ArrayList<StreamInfo> temp = new ArrayList<>();
                    for (StreamInfo selectedTrack : list) {
                        temp.add(selectedTrack.clone());
                    }
                    startConversionWithCallbacks(VideoConverterActivity.this, getContext2(VideoConverterActivity.this).getResources().getString(R.string.audio_premium_txt)
                            , "audio_track", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true, new Runnable() {
                                @Override
                                public void run() {
                                    setHardwareAccel(VideoConverterActivity.this, true);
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

                audioStreams = streams;
                // The pending flag is set exactly when no track is selected.
                setPendingFlag(VideoConverterActivity.this, countSelectedStreams(VideoConverterActivity.this, streams) == 0);
                applyTrackList(VideoConverterActivity.this, audioStreams, isAudioEnabled(VideoConverterActivity.this));
                updateTrackState(VideoConverterActivity.this, true);

            }

            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                // Returning 0 refuses the operation; 1 accepts it. "Add all" is gated like
                // multiple tracks, and the callback re-applies the same type once granted.
                if (type == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM && !isSubscribed() && !canAddMoreFiles() && !isAudioRewarded(VideoConverterActivity.this)) {
                    startConversionWithCallbacks(VideoConverterActivity.this, getContext2(VideoConverterActivity.this).getResources().getString(R.string.audio_all_premium)
                            , "audio_track", RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)), true, new Runnable() {
                                @Override
                                public void run() {
                                    setHardwareAccel(VideoConverterActivity.this, true);
                                    audioPro.setVisibility(View.GONE);
                                    setOperationType(type);


                                }
                            }, null);
                    dialog.dismiss();
                    return 0;
                } else if (type == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM && !FfmpegCommandBuilder2.getInstance().supportsAudioStreamCount(defaultFormat, 100)) {
                    resetQualityState(VideoConverterActivity.this);
                    return 0;
                }
                return 1;
            }


            @Override
            public boolean setLoading(boolean canDelete) {
                setPendingFlag(VideoConverterActivity.this, canDelete);
                applyTrackList(VideoConverterActivity.this, audioStreams, isAudioEnabled(VideoConverterActivity.this));
                setStreamOperationType(VideoConverterActivity.this, ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
                updateTrackState(VideoConverterActivity.this, true);
                return true;
            }
        });
        // The dialog is shown only when AppUtils allows it; otherwise it is built but never
        // displayed.
        if (AppUtils.canShowDialog(getActivityContext(), null))
            dialog.show(getSupportFragmentManager(), "tag2");
    }

    private View.OnClickListener createPanelToggleListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks while a dialog is pending, so rapid taps cannot act twice.
                if (AppUtils.isDialogPending()) {
                    return;
                }
                AppUtils.markDialogPending();

                // Both seek bars take the quality seek bar's new visibility, so they always show
                // or hide together.
                int vis = getQualitySeekBar(VideoConverterActivity.this).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                getQualitySeekBar(VideoConverterActivity.this).setVisibility(vis);
                getBitrateSeekBar(VideoConverterActivity.this).setVisibility(vis);

            }
        };
    }

    /**
     * A null path is still stored; only the label update is skipped.
     */
    private void setOutputPath(String path) {
        bitrateValue = path;
        if (flipText != null && path != null) {
            flipText.setText(getSpeedLabel(path));
        }
    }


    // Estimates the output size from the scaled video bitrate, the audio bitrate and the duration.
    private void updateSizeEstimate() {
        if (mediaProcessor == null || hasMultipleFiles()) return;

        int audioProgress = bitrateSeekBar.getProgress();
        // Audio adds nothing to the estimate when allowDelete is set or the input has no audio
        // stream, whatever the seek bar shows.
        if (allowDelete || !mediaProcessor.hasAudioStream()) audioProgress = 0;

        compressLevel = mediaProcessor.getBitrate();

        double resFactor = 1;
        // A height that does not parse as an integer leaves resFactor at 1, so the estimate falls
        // back to the unscaled bitrate.
        try {
            if (originalResolution != null && !originalResolution.isSame(selectedResolution)) {
                double wh = Integer.parseInt(selectedResolution.getHeight().trim());
                double oh = Integer.parseInt(originalResolution.getHeight().trim());
                resFactor = wh / oh;
            }
        } catch (NumberFormatException e) { /*Ignore*/ }

        // Capped at 1 so choosing a resolution above the original never raises the estimated
        // bitrate.
        resFactor = Math.min(1, resFactor);
        double progFactor = qualitySeekBar.getProgress() / 100.0;
        // Rounded up, so any nonzero product gives at least 1.
        compressLevel = (int) Math.ceil(compressLevel * resFactor * progFactor);

        setAudioBitrateText(compressLevel);

        // Without a duration no size can be computed; the bitrate text above has already been
        // updated.
        if (fileDurationMs == null) {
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

    private void startRotationCheck() {
        // The channel count is reset before each rotation check.
        audioChannels = 0;
        // Rotation is parsed only when the remote setting equals 2. It runs on its own thread, so
        // the result arrives asynchronously through setRotation.
        if (RemoteConfigManager.getInstance().getVideoRotationParsePriority(getActivityContext()) == 2) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    setRotation(VideoConverterActivity.this, BaseCommandGenerator.getVideoRotation(getContext2(VideoConverterActivity.this), inputUri));
                }
            });
            thread.setName("VCONRotation");
            thread.start();
        }
    }

    private void updateBitrateSeekBarState() {
        // Reads the field once, so the null check and the calls below use the same instance.
        MediaProcessCommand mediaProcessor = this.mediaProcessor;
        if (mediaProcessor == null) {
            return;
        }
        // Only ever disables the seek bar; nothing here enables it again.
        if (!mediaProcessor.hasAudioStream()) {
            bitrateSeekBar.setEnabled(false);
        }
    }

    private void resetAudioSelection() {
        boolean supportsAudio = FfmpegCommandBuilder2.getInstance().supportsAudioStreamCount(defaultFormat, 1);
        if (hasMultipleFiles()) {
            // With several files, the default-stream mode is set only when the format accepts one
            // audio stream; otherwise the current mode is kept.
            videoStreamOperation = supportsAudio ? ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM : videoStreamOperation;
            return;
        }
        // A single selected file switches to explicit track mapping.
        if (getSelectedFiles().size() == 1) {
            videoStreamOperation = ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM;
        }
        if (audioStreams != null) {
            // Only the first track stays checked
            for (int i = 0; i < audioStreams.size(); i++) {
                audioStreams.get(i).setChecked(i == 0);
            }
            refreshAudioTracks(audioStreams, allowDelete);
        }
    }

    // Hardware Acceleration Helpers

    private boolean canUseHardwareEncoding() {
        // Matching is by substring, so a codec name matches if it appears anywhere in this list.
        String hwEncoders = "h263 h264 (baseline) h264 (high) h264 (main) x265 (hevc) mpeg2 mpeg4 vp8 vp9";
        // AV1 counts as hardware-encodable only on Android 10 (Q) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hwEncoders += " av1";
        }

        // RECOMMENDED is resolved to a concrete codec before its name is looked up.
        Codec vc = videoCodec == Codec.RECOMMENDED ? getFallbackCodec() : videoCodec;
        Codec ac = audioCodec == Codec.RECOMMENDED ? getDefaultCodec() : audioCodec;
        String vidName = FfmpegCommandBuilder2.getInstance().getCodecName(vc);
        String audName = FfmpegCommandBuilder2.getInstance().getCodecName(ac);

        // With FAST audio and exactly one selected track, that track's own name is checked instead
        // of the codec's.
        if (ac == Codec.FAST && countSelected(audioStreams) == 1) {
            audName = getSelectedItemName(audioStreams);
        }

        Log.d("VideoConverterActivity", "canShowHardwareEncoding: " + vidName + " " + audName);

        // Any failed rule below rules out hardware encoding. A null output format passes the
        // container rule; otherwise only MP4 and WEBM qualify.
        if (!RemoteConfigManager.getInstance().getCanUseMediaApi(getActivityContext())) return false;
        if (defaultFormat != null && (!defaultFormat.equalsIgnoreCase(FileFormat.MP4.toString()) && !defaultFormat.equalsIgnoreCase(FileFormat.WEBM.toString())))
            return false;
        if (!hwEncoders.contains(vidName)) return false;
        // FAST audio across several files skips the audio codec check; a single file always needs
        // one of these audio codecs.
        if (!hasMultipleFiles() && !"aac ac3 opus vorbis".contains(audName)) return false;
        if (hasMultipleFiles() && ac != Codec.FAST && !"aac ac3 opus vorbis".contains(audName))
            return false;
        // A single file needs exactly one audio track selected and no subtitles.
        if (!hasMultipleFiles() && countSelected(audioStreams) != 1) return false;
        if (hasSelectedStreams(audioStreams)) return false;
        if (hasMultipleFiles() && videoStreamOperation != ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM)
            return false;
        if (!hasMultipleFiles() && countSelected(subtitleTracks) > 0) return false;
        if (hasMultipleFiles() && audioStreamOperation != ProcessingInfo.StreamOperationType.TYPE_NO_STREAM)
            return false;
        if (!equalsNullable(audioBitrate, codecName)) return false;

        if (audioDisabled) return false;
        if (denoise) return false;
        if (encodingType == EncodingType.HIGH_QUALITY_COMPRESS) return false;
        if (videoCodec == Codec.FAST && canEncodeVideo()) return false;

        return true;
    }

    private String[] getSupportedCodecs(String requiredFormat) {
        return FfmpegCommandBuilder2.getInstance().getCodecsForFormat(BaseCommandGenerator.parseVideoFormat(requiredFormat));
    }

    private String[] getCodecInfo(String codecName, int codecType) {
        return FfmpegCommandBuilder2.getInstance().getCodecProsAndCons(this, codecName, codecType);
    }

    /**
     * Pros come first, prefixed with "+" and a tab; cons follow after a blank line, prefixed with
     * "-" and a tab.
     */
    private String buildCodecDescription(String supportedCodec, int codecType) {
        String[] codecInfo = getCodecInfo(supportedCodec, codecType);
        String desc = "";

        if (codecInfo[0] != "") {
            desc += "+\t" + codecInfo[0];
        }

        if (codecInfo[1] != "") {
            desc += "\n\n-\t";
            desc += codecInfo[1];
        }

        return desc;
    }

    private boolean canEditAudio() {
        return adsHidden || canAddMoreFiles();
    }

    private void bindAudioButtons() {
        // Both buttons open the same audio dialog and share the pending-dialog guard, so only one
        // opens at a time.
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
                // The quality floor is 5%. Setting the progress calls this listener again with 5,
                // which passes the check.
                if (progress < 5) {
                    getQualitySeekBar(VideoConverterActivity.this).setProgress(5);
                    progress = 5;
                }
                getPreviewTextView(VideoConverterActivity.this).setText(String.format(Locale.US, "%d%%", progress));
                // Every progress change recomputes the size estimate.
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

    private void setAudioName(String name, boolean override) {
        audioName = name;
        audioNameLabel.setText(name);
        filterTracksByLanguage(allFiles, audioName);
        // With override set, the selected profile is cleared when it has no video quality or,
        // outside copy mode, its quality differs from the new name.
        if (override) {
            if (selectedProfile == null || selectedProfile.getVideoQuality() == null
                    || (!isCopyMode && !selectedProfile.getVideoQuality().equalsIgnoreCase(name))) {
                applyProfile(null);
            }
        }
    }

    /**
     * Static accessors that give other classes access to private members and methods of the
     * activity.
     */
    static void setSubtitleRewarded(VideoConverterActivity activity, boolean subtitleRewarded) {
        activity.subtitleRewarded = subtitleRewarded;
    }

    static void dispatchStreamOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type) {
        activity.handleStreamOperation(type);
    }

    static void setSelectedProfile(VideoConverterActivity activity, EncodingProfile profile) {
        activity.selectedProfile = profile;
    }

    static void dispatchAudioTracks(VideoConverterActivity activity, ArrayList list) {
        activity.handleAudioTracks(list);
    }

    static void setAudioStreamOperation(VideoConverterActivity activity, ProcessingInfo.StreamOperationType type) {
        activity.audioStreamOperation = type;
    }

    static void dispatchEncodingToggle(VideoConverterActivity activity, boolean enabled) {
        activity.handleEncodingToggle(enabled);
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
}
