package com.draranor.audio_video_manager.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.Group;

import ads.interstitial.RemoteConfigManager;
import com.arthenica.ffmpegkit.util.Pair;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager._enum.VideoFlip;
import com.draranor.audio_video_manager.batch_processing.common.BatchProcessor;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.EncodingType;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.video_isfresh27.R;
import app.about.BottomListDialog;
import app.about.ProfileEditFragment;
import app.format.FfmpegCommandBuilder;
import app.format.FfmpegCommandBuilder2;
import java.util.ArrayList;
import java.util.Locale;
import app.converter.command.BaseCommandGenerator;
import app.dialog.OutputOptionsSheet;
import selection.RewardCallback;
import selection.StreamOperations;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * Screen that collects video conversion settings (codec, resolution, quality, flip, subtitles,
 * external audio) and then starts processing, either directly or through the batch queue.
 */
public class VideoConverterActivity extends BaseConversionActivity implements
        MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener,
        ProfileEditFragment.ProfileEditListener {
    ArrayList<StreamInfo> flipOptions;
    ActivityResultLauncher<String[]> audioPickerLauncher;
    private CheckBox optionCheckBox;
    private String codecName;
    public String fileName2;
    private String codecName2;
    public String fileExtension;
    private String resolutionValue;
    private String audioBitrate;
    private Uri audioUri;
    TextView codecText;
    private Uri audioUri2;
    TextView flipLabel;
    TextView codecLabelView;
    private String flipValue;
    private SeekBar crfSeekBar;
    private boolean includeAudio;
    TextView audioLabel;
    private boolean deleteOriginal;
    TextView audioCodecLabel;
    TextView conversionProfilePro;
    private Codec videoCodec;
    Group optionsGroup;
    private String flip;
    private boolean allowDelete;
    private boolean subscribed;
    private Resolution2 originalResolution;
    private Resolution2 selectedResolution;
    private int profileIndex;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> subtitleTracks;
    ArrayList<StreamInfo> audioStreams2;
    ArrayList<StreamInfo> filterList;
    ArrayList<StreamInfo> codecOptions;
    private int selectedIndex = 0;
    private int audioChannels = 0;
    private boolean audioDisabled = false;
    private boolean denoise = false;
    private boolean codecRewarded = false;
    private ProcessingInfo.StreamOperationType audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean converting = false;

    /**
     * Sets the stream operation and the initial subtitle selection according to the output format
     * and the number of files.
     */
    private void resolveSubtitleStreams() {

        boolean canCopySub = FfmpegCommandBuilder2.getInstance().canCopyStream(defaultFormat, 1);

        if (!hasMultipleFiles()) {
            // When exactly one file is selected, mapping mode is set. Any other count in
            // single-file mode leaves the operation unchanged.
            if (getSelectedFiles().size() == 1) audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_MAPPING_STREAM;


            if (subtitleTracks != null) {
                boolean firstSelected = false;

                // At most one subtitle ends up checked: the first with a supported codec, and only
                // when the format allows copying. Every other track is unchecked, even if it was
                // checked before.
                for (StreamInfo subtitle : subtitleTracks) {
                    boolean supportedCodec = subtitle.getCodec() != null &&
                            FfmpegCommandBuilder2.getInstance()
                                    .supportsSubtitleCodec(defaultFormat, subtitle.getCodec().toLowerCase(Locale.US));

                    if (!firstSelected && canCopySub && supportedCodec) {
                        firstSelected = true;
                        subtitle.setChecked(true);
                    } else {
                        subtitle.setChecked(false);
                    }

                    // A null codec counts as unsupported and is logged too. String concatenation
                    // turns it into "null" in the bundle value.
                    if (!supportedCodec) {
                        Bundle bundle = new Bundle();
                        bundle.putString("format_and_codec", defaultFormat + "_:_" + subtitle.getCodec());
                        FirebaseAnalytics.getInstance(this).logEvent("SUBTITLE_CODEC_UNSUPPORTED", bundle);
                    }
                }
                updateStreamText(subtitleTracks);
            }
        } else {
            // In multi-file mode, the default-stream mode is chosen only when copying is possible.
            // Otherwise the previous operation is kept.
            audioStreamOperation = canCopySub ? ProcessingInfo.StreamOperationType.TYPE_DEFAULT_STREAM :
                    audioStreamOperation;
        }
    }

    static SeekBar getCrfSeekBar(VideoConverterActivity activity) {
        return activity.crfSeekBar;
    }

    static void callRefreshViews(VideoConverterActivity activity) {
        activity.refreshViews();
    }

    /**
     * Limits a non-subscribed user to AppConfig.maxVideoHeight on the short side.
     */
    private void capResolution() {

        int userHeight = AppConfig.maxVideoHeight;
        // If parsing fails for any reason, including a null selection, the default equals the
        // limit and nothing is capped.
        try {
            userHeight = Integer.parseInt(selectedResolution.getShortSide());
        } catch (Exception ignored) {
        }
        if (!subscribed && userHeight > AppConfig.maxVideoHeight) {
            // subscribed is set to true after the first cap, so later calls on this instance never
            // cap again.
            subscribed = true;
            setResolution(new Resolution2("", "", String.valueOf(AppConfig.maxVideoHeight)));
        }

    }

    private View.OnClickListener createCodecClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending flag is set before any of the early returns below, so every path
                // through this click leaves it set.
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
                Bundle bundle = createOptionsBundle(getContext2(VideoConverterActivity.this).getResources().getString(R.string.select_video_codec), false, "");

                bundle.putSerializable("data", buildCodecOptions(defaultFormat));
                selectCodecDialog.setArguments(bundle);

                // The previous selection is captured before the dialog opens, so a declined pro
                // codec can be rolled back to it.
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

                        // A pro codec is applied only in the first runnable, after the reward or
                        // unlock succeeds. That runnable also forces keep-aspect-ratio on. The
                        // second runnable restores the earlier check in the same list.
                        if (streamDataList.get(index).isPro()) {
                            startConversionWithCallbacks(
                                    VideoConverterActivity.this,
                                    getResources().getString(R.string.pro_codec_msg),
                                    "video_codec",
                                    RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                                    true,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            setKeepAspectRatio(VideoConverterActivity.this, true);

                                            int securedIndex = getResolutionIndex(VideoConverterActivity.this, pair.getSecond(), true);
                                            // Custom size is turned on exactly when the returned
                                            // index is 2, and off otherwise.
                                            setCustomSize(VideoConverterActivity.this, securedIndex == 2);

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
                            setCustomSize(VideoConverterActivity.this, securedIndex == 2);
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
        codecText.setText(getString(R.string.default_txt));
        codecLabelView.setText(getString(R.string.default_txt));

    }

    static boolean isAudioEnabled(VideoConverterActivity activity) {
        return activity.allowDelete;
    }

    static void callUpdateAudioSelection(VideoConverterActivity activity) {
        activity.updateAudioSelection();
    }

    private void startProcessing2() {
        // Counts the files selected here plus what the batch processor already holds, so 1
        // selected with 1 already queued gives 2 and takes the queue path. Only a lone file with
        // an empty queue starts directly.
        if (getSelectedFiles().size() + BatchProcessor.getInstance().getProcessCount() > 1) {
            queueOrStartProcessing();
        } else {
            startProcessing(flipValue, includeAudio, deleteOriginal);
        }

    }

    /**
     * Returns the flip choices, each marked according to the current flip value.
     */
    private ArrayList<StreamInfo> getFlipOptions() {
        // Built once and reused. NO_FLIP comes first without an icon, followed by horizontal and
        // vertical with icons.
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
        // Runs on every call, matching against the current flip with underscores turned into
        // spaces, just like the labels built above.
        filterTracksByLanguage(flipOptions, flip.replaceAll("_", " "));
        return flipOptions;
    }

    private void setSubtitleClickListeners() {
        // Both labels open the same selector, which is told which one was tapped by the view
        // passed in.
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

    static Uri getVideoUri(VideoConverterActivity activity) {
        return activity.audioUri;
    }

    static void callResolveSubtitleStreams(VideoConverterActivity activity) {
        activity.resolveSubtitleStreams();
    }

    private void removeUnsupportedSubtitles() {
        // Subtitle tracks are not handled per file in multi-file mode.
        if (hasMultipleFiles()) {
            return;
        }
        if (subtitleTracks != null) {
            int removedSubCount = 0;
            // Only tracks that are currently checked are unchecked and counted. The caution dialog
            // appears once, however many tracks were removed.
            for (StreamInfo subtitle : subtitleTracks)
                if (subtitle.isChecked() && !FfmpegCommandBuilder2.getInstance().supportsSubtitleCodec(defaultFormat, subtitle.getCodec())) {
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
        return BaseCommandGenerator.parseChannelCount(format);
    }

    private void showAdThenRun(final String feature, final String selectedCodec, final boolean isPro, final boolean watchAd, final Runnable callback, final Runnable nonRewardedCallback) {
        showProFeatureDialog(isPro, false, watchAd, feature, "", selectedCodec, new RewardCallback() {
            @Override
            public void onRewardEarned() {
                rewardedAd.setRewardAction(callback);
                rewardedAd.show(getContext2(VideoConverterActivity.this));
            }

            @Override
            public void onRewardDismissed() {
                if (nonRewardedCallback != null) {
                    // Posted rather than run inline, so it runs on a later pass of the current
                    // thread's looper, after the dialog's own dismissal handling has returned.
                    new Handler().post(nonRewardedCallback);
                }
            }
        });
    }

    static Uri getAudioUri(VideoConverterActivity activity) {
        return activity.audioUri2;
    }

    static boolean callCanSkipEncoding(VideoConverterActivity activity) {
        return activity.canSkipEncoding();
    }

    private boolean isCodecSupported() {
        FileFormat format = BaseCommandGenerator.parseVideoFormat(defaultFormat);
        String outputLog = null;
        if (mediaProcessor != null)
            outputLog = mediaProcessor.getOutputLog();

        int audioBitrate = 125;
        if (mediaProcessor != null)
            audioBitrate = mediaProcessor.getAudioBitrate();
        String channelCount = String.valueOf(audioBitrate);
        // channelCount starts as the bitrate text and is replaced by codecName2 unless that is
        // null, "original" or "100". So codecName2 "128" passes "128", while "original" passes the
        // bitrate. The value 125 is used only when there is no processor.
        if (codecName2 != null && !equalsNullable(codecName2, "original") && !equalsNullable(codecName2, "100")) {
            channelCount = codecName2;
        }
        return FfmpegCommandBuilder2.getInstance().canCopyAudio(audioStreams, outputLog, format, String.valueOf(audioBitrate), channelCount);
    }

    private void initResolutionOptions() {

        videoDuration = mediaProcessor.getDuration();
        String[] vSize = mediaProcessor.getVideoSize();
        // Both sizes must be numeric, otherwise NumberFormatException propagates. This method also
        // requires mediaProcessor to be non-null.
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

        originalResolution = new Resolution2(fileExtension, fileName2, String.valueOf(shortVal));
        setResolution(originalResolution);

        resolutionValue = String.valueOf(shortVal);
        // The list is emptied first so that repeated calls do not append a second set of options.
        if (filterList == null)
            filterList = new ArrayList<>();
        filterList.clear();
        if (filterList == null)
            filterList = new ArrayList<>();
        filterList.clear();

        ArrayList<String> list = buildResolutionOptions(shortVal);

        // The entry at selectedIndex is replaced by the checked original resolution. If
        // selectedIndex is beyond the list, no entry is checked.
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
        return activity.createOptionsBundle(title, multiple, tag);
    }

    private boolean canEncodeVideo() {
        FfmpegCommandBuilder cmdBuilder = FfmpegCommandBuilder2.getInstance();
        FileFormat fileFormat = BaseCommandGenerator.parseVideoFormat(defaultFormat);
        String outputLog = mediaProcessor == null ? null : mediaProcessor.getOutputLog();
        String substringVideoInfo = "";

        try {
            // Takes the text after "Video:" up to the end of that log line. A null log throws, and
            // the exception leaves the empty string.
            substringVideoInfo = outputLog.substring(outputLog.indexOf("Video:") + 6, outputLog.indexOf('\n', outputLog.indexOf("Video:")));
        } catch (Exception e) {
        }


        // Either compress type counts as compressing. The non-short-circuit | evaluates both
        // comparisons, which has no side effects here.
        return cmdBuilder.canCopyVideo(substringVideoInfo, fileFormat, denoise, audioDisabled, audioChannels, profileIndex, (encodingType == EncodingType.COMPRESS) | (encodingType == EncodingType.HIGH_QUALITY_COMPRESS), originalResolution, selectedResolution, audioBitrate, codecName);
    }

    private View.OnClickListener createQualityClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppUtils.isDialogPending()) {
                    return;
                } else {
                    AppUtils.markDialogPending();
                }

                // The quality dialog opens only when isLoading returns true. A false result shows
                // the getLoadingMessage text instead.
                if (!isLoading(VideoConverterActivity.this)) {
                    String errorMsg = getLoadingMessage(VideoConverterActivity.this);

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
                        applyPresetWithFlag(VideoConverterActivity.this, qualityStr, true);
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

    static int getResolutionIndex(VideoConverterActivity activity, int ratio, boolean animate) {
        return activity.resolveCodecMode(ratio, animate);
    }

    private boolean isDirectCopy() {
        // A direct copy needs all of the following: plain CONVERT, a known original resolution
        // equal to the selected one, codec "original", audio not disabled and no denoise.
        if (encodingType != EncodingType.CONVERT || originalResolution == null || !originalResolution.isSameAs(selectedResolution) || !equalsNullable(codecName, "original") || audioDisabled || denoise)
            return false;
        return true;
    }

    private void queueOrStartProcessing() {
        showProgressDialog(getString(R.string.please_wait), getString(R.string.preparing_file));
        boolean adShownEarlier = AppPreferences.wasAdShownEarlier(getActivityContext());
        // The conversion is deferred behind a pre-process ad only when all of these hold: the user
        // is free, no ad was shown earlier, the rewarded-process flag is off or no rewarded ad was
        // watched, and pending processing is enabled remotely.
        if (User.INSTANCE.getType() == User.Type.FREE && !adShownEarlier
                && (!RemoteConfigManager.getInstance().isRewardedProcessEnabled(getActivityContext()) || !AppConfig.rewardedAdWatched)
                && RemoteConfigManager.getInstance().isPendingProcessEnabled(getActivityContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Queued");
            FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            AppPreferences.setPendingProcess(getActivityContext(), true);
            // canStartProcess stays false until the deferred runnable runs after the ad, which
            // sets it back to true and then begins processing.
            canStartProcess = false;
            deferredAfterCallback = new Runnable() {
                @Override
                public void run() {
                    VideoConverterActivity.this.canStartProcess = true;
                    VideoConverterActivity.this.beginProcessing(true);
                }
            };
            showProcessingPanel(false);
            showPreProcessAd();
        } else {
            canStartProcess = true;
            deferredAfterCallback = null;
            Bundle bundle = new Bundle();
            bundle.putString("EVENT_STATE", "Started");
            if (adShownEarlier) {
                bundle.putString("AD_STATUS", "Shown Earlier");
            }
            // When both conditions hold, this second put overwrites AD_STATUS, so the event
            // records "Watched Rewarded".
            if (AppConfig.rewardedAdWatched) {
                bundle.putString("AD_STATUS", "Watched Rewarded");
            }
            if (adShownEarlier || AppConfig.rewardedAdWatched) {
                FirebaseAnalytics.getInstance(getActivityContext()).logEvent("PENDING_PROCESS_EVENT", bundle);
            }
            // The rewarded-ad credit is consumed by this run, so the next conversion is checked
            // again from scratch.
            AppConfig.rewardedAdWatched = false;
            beginProcessing(true);
        }
    }

    static boolean isConverting(VideoConverterActivity activity) {
        return activity.converting;
    }

    static Context getContext2(VideoConverterActivity activity) {
        return activity.getActivityContext();
    }

    private void fixFrameRate() {
        try {
            // A non-numeric codecName such as "original" throws and is ignored. With mpeg1video,
            // "20" raises the fps to 23.98, while "25" is left alone.
            if (videoCodec == Codec.mpeg1video && Double.parseDouble(codecName) < 23) {
                setFps("23.98");
            }
        } catch (Exception ignored) {
        }
    }
}
