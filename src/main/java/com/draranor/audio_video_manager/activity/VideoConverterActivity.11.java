package com.draranor.audio_video_manager.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.Resolution2;
import com.draranor.audio_video_manager.common.BaseConversionActivity;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import com.draranor.audio_video_manager.processorFactory.MediaProcessor;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import ads.interstitial.RemoteConfigManager;
import app.about.BottomListDialog;
import app.about.ProfileEditFragment;
import app.format.FfmpegCommandBuilder2;
import app.dialog.OutputOptionsSheet;
import selection.StreamOperations;
import app.util.AppUtils;
import app.util.ScreenNavigationStats;

public class VideoConverterActivity extends BaseConversionActivity implements
        MediaProcessor.ProcessorCallback, OutputOptionsSheet.OutputOptionsListener,
        ProfileEditFragment.ProfileEditListener {

    TextView audioOptionView;
    TextView codecLabelView;
    LinearLayout bottomLayout;
    LinearLayout bitrateContainer;
    ArrayList<StreamInfo> subtitleTracks;
    private CheckBox optionCheckBox;
    private TextView audioBitrateHolder;
    private TextView audioBitrateLabel;
    private SeekBar bitrateSeekBar;
    private String audioName;
    ArrayList<StreamInfo> audioStreams;
    ArrayList<StreamInfo> audioStreams2;
    ArrayList<StreamInfo> filterList;
    ArrayList<StreamInfo> codecOptions2;
    ArrayList<StreamInfo> allFiles;
    private int selectedIndex = 0;
    private boolean rotationRewarded = false;
    private boolean flipRewarded = false;
    private boolean subtitleRewarded = false;
    private boolean audioRewarded = false;
    private boolean fpsRewarded = false;
    private boolean resolutionRewarded = false;
    private boolean codecRewarded = false;
    private boolean hardwareEncodingRewarded = false;
    private ProcessingInfo.StreamOperationType audioStreamOperation = ProcessingInfo.StreamOperationType.TYPE_NO_STREAM;
    private boolean isFinished = false;
    private boolean isFileListOpen = false;
    private boolean subscribed;
    private Resolution2 originalResolution;
    private int profileIndex;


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

        // The FAQ item is handled here and still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Crash keys are set before the viewsReady check, so they are recorded even when the views
        // are not built yet.
        ScreenNavigationStats.logScreenNavigation(getActivityContext(), "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("CURRENT_ACTIVITY", "VideoConverterActivity");
        FirebaseCrashlytics.getInstance().setCustomKey("IS_SUBSCRIBED_USER", isSubscribed());
        FirebaseCrashlytics.getInstance().setCustomKey("IS_AD_FREE_USER", isAdFree());
        if (!viewsReady) {
            return;
        }
        updateViewVisibility();
    }

    /**
     * Only the reward flags are saved here; the stream operation, selections and list state are
     * not.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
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


    /**
     * Built once and cached; later calls return the same list even if subscription or file state
     * has changed.
     */
    public ArrayList<StreamInfo> getLanguageOptions() {
        if (audioStreams2 == null) {
            audioStreams2 = new ArrayList<>();
            ArrayList<String> item = getVideoFormats();

            boolean isDefaultCheck = false;
            int size = item.size();
            for (int i = 0; i < size; i++) {
                String value = item.get(i);
                StreamInfo streamInfo = new StreamInfo(value);

                if (equalsNullable(selectedFormat, value)) {
                    streamInfo.setLabel(getString(R.string.original));
                }

                if (equalsNullable(value, defaultFormat)) {
                    // If more than one entry matches the default format, the last match decides
                    // isDefaultCheck.
                    isDefaultCheck = !isSearchMatch(value) || isSubscribed();
                    streamInfo.setChecked(isDefaultCheck);
                }

                if (isSearchMatch(value)) {
                    streamInfo.setPro(!isSubscribed() && !canAddMoreFiles());
                }
                audioStreams2.add(streamInfo);
            }

            // Falls back to checking the first format in getVideoFormats order. This runs before
            // sorting, so the checked entry need not end up first.
            if (!isDefaultCheck && audioStreams2.size() > 0) {
                audioStreams2.get(0).setChecked(true);
            }

            // The input format comes first, the rest by name
            Collections.sort(audioStreams2, new Comparator<StreamInfo>() {
                @Override
                public int compare(StreamInfo o1, StreamInfo o2) {
                    // Nulls sort last. The selected format is matched ignoring case, while the
                    // other names compare case-sensitively.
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

    /**
     * Only creates an empty list if none exists; it never adds entries. Exactly the entries
     * matching the resolution end up checked. The "original" label is added but never removed.
     */
    public ArrayList<StreamInfo> filterOptions(Resolution2 resolution) {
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
                filterList.get(i).setLabel(getString(R.string.original));
            }
        }
        return filterList;
    }

    /**
     * Only the hardware-encoding reward is recorded here.
     */
    @Override
    public void onAdRewardGranted() {
        hardwareEncodingRewarded = true;
    }

    public void subtitleSelectorClicked(View view) {

        BottomListDialog bottomListDialog = new BottomListDialog();
        Bundle args = new Bundle();
        args.putString("title", this.getActivityContext().getResources().getString(R.string.select_subtitle));
        if (subtitleTracks == null) {
            subtitleTracks = new ArrayList<>();
        }
        // With several files the list is rebuilt on each open with only the Default and Add-all
        // choices. When the operation is "no stream", neither choice is checked and the remove
        // option shows as active.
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
            streamInfo.setHint(getString(R.string.default_stream_hint));

            subtitleTracks.add(streamInfo);
            streamInfo = new StreamInfo(this.getActivityContext().getResources().getString(R.string.add_all_subtitle), "", false, ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM);
            streamInfo.setHint(getString(R.string.all_stream_hint));

            subtitleTracks.add(streamInfo);

            // Only the add-all and default operations map to a checked entry.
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
            // Lets the dialog offer adding a subtitle without the premium prompt once rewarded or
            // while more files may be added.
            args.putBoolean("is_rewarded_for_custom_option", subtitleRewarded || canAddMoreFiles());
            args.putInt("custom_event_icon", R.drawable.ic_outline_create_new_folder_24);
            bottomListDialog.setCustomEventListener(new StreamOperations.ActionCallback() {
                @Override
                public void onCancel() {
                    bottomListDialog.dismiss();

                    // Subscribers, batch mode, or spare file capacity skip the premium prompt.
                    if (isSubscribed() || canAddMoreFiles() || isBatchMode(VideoConverterActivity.this)) {
                        refreshPreview(VideoConverterActivity.this);
                    } else {
                        startConversionWithCallbacks(
                                VideoConverterActivity.this,
                                getContext2(VideoConverterActivity.this).getResources().getString(R.string.external_sub_premium),
                                "external_subtitle_track",
                                RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                                true,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // After unlock, hides the audio option prompt and
                                        // refreshes the preview.
                                        setAudioPremiumDone(VideoConverterActivity.this, true);
                                        audioOptionView.setVisibility(View.GONE);
                                        refreshPreview(VideoConverterActivity.this);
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
                setExternalStreamType(VideoConverterActivity.this, type);
                applyStreamType(VideoConverterActivity.this, type);
            }

            @Override
            public int countStreams(ArrayList<StreamInfo> subtitleTracks) {
                int requested = countSelectedStreams(VideoConverterActivity.this, subtitleTracks);
                boolean supported = FfmpegCommandBuilder2.getInstance()
                        .isSubtitleCountSupported(defaultFormat, requested);

                // Several subtitles are not supported by the format, but a single one is
                if (!supported && FfmpegCommandBuilder2.getInstance()
                        .isSubtitleCountSupported(defaultFormat, 1)) {
                    bottomListDialog.showToast(getContext2(VideoConverterActivity.this).getResources().getString(R.string.format_not_support_multiple_subtitle));
                    return -1;
                }

                if (!supported) {
                    // The format takes no subtitles at all, so 0 is returned after the rotation
                    // state is updated.
                    updateRotationState(VideoConverterActivity.this, false);
                    bottomListDialog.showToast(getContext2(VideoConverterActivity.this).getResources().getString(R.string.format_not_support_subtitle));
                    return 0;
                }

                // More than one subtitle needs premium access
                if (!isSubscribed() && !canAddMoreFiles() && !isBatchMode(VideoConverterActivity.this) && requested > 1) {
                    // Copies the selection as it is now, so the unlock callback applies this
                    // choice even after the dialog is dismissed.
                    final ArrayList<StreamInfo> radioSelected = new ArrayList<>();
                    for (StreamInfo stream : subtitleTracks) {
                        radioSelected.add(stream.clone());
                    }

                    startConversionWithCallbacks(
                            VideoConverterActivity.this,
                            getContext2(VideoConverterActivity.this).getResources().getString(R.string.subtitle_premium),
                            "subtitle_track",
                            RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                            true,
                            new Runnable() {
                                @Override
                                public void run() {
                                    setAudioPremiumDone(VideoConverterActivity.this, true);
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
                                .canCopySubtitleCodec(defaultFormat, stream.getCodec().toLowerCase(Locale.US))) {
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

                applyStreamList(VideoConverterActivity.this, streams);
            }

            @Override
            public int getStreamCount(ProcessingInfo.StreamOperationType type) {
                if (type == ProcessingInfo.StreamOperationType.TYPE_NO_STREAM) return 1;
                if (type == ProcessingInfo.StreamOperationType.TYPE_ADDALL_STREAM) {
                    if (!isSubscribed() && !canAddMoreFiles() && !isBatchMode(VideoConverterActivity.this)) {
                        final ProcessingInfo.StreamOperationType requested = type;
                        startConversionWithCallbacks(
                                VideoConverterActivity.this,
                                getContext2(VideoConverterActivity.this).getResources().getString(R.string.subtitle_all_premium),
                                "subtitle_track",
                                RemoteConfigManager.getInstance().getCanRewardedFeature(getContext2(VideoConverterActivity.this)),
                                true,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        setAudioPremiumDone(VideoConverterActivity.this, true);
                                        audioOptionView.setVisibility(View.GONE);
                                        // After unlock, re-applies the type that was refused here.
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
                if (!FfmpegCommandBuilder2.getInstance().isSubtitleCountSupported(defaultFormat, streamCount)) {
                    updateRotationState(VideoConverterActivity.this, true);
                    return 0;
                }
                return 1;
            }

            @Override
            public boolean setLoading(boolean hasStream) {
                if (hasStream) {
                    codecLabelView.setText(getContext2(VideoConverterActivity.this).getResources().getString(R.string.remove_txt));
                }
                applyStreamType(VideoConverterActivity.this, ProcessingInfo.StreamOperationType.TYPE_NO_STREAM);
                return true;
            }
        });

        // If a dialog cannot be shown now, the one built above is discarded.
        if (AppUtils.canShowDialog(getActivityContext(), null)) {
            bottomListDialog.show(getSupportFragmentManager(), "tag3");
        }
    }

    @Override
    public void onUnlockComplete() {
        super.setUnlocked(true);
        refreshAfterUnlock();
    }

    /**
     * Rebuilds the codec list on each call. Recommended and fast entries appear for several files
     * or for one file with more than one selected stream. With several files and the format
     * "original", only those two entries are added.
     */
    public ArrayList<StreamInfo> buildCodecOptions2(String format) {
        codecOptions2 = new ArrayList<>();
        codecOptions2.clear();

        int available = countSelected(this.audioStreams);
        boolean single = hasSingleFile() && isCodecSupported();
        String codec1 = single ? getSelectedItemName(this.audioStreams) : null;
        String codec2 = getCodecDisplayName(getDefaultCodec());

        if (hasMultipleFiles() || (single && available > 1)) {
            codecOptions2.add(new StreamInfo(
                    getString(R.string.codec_recommendation),
                    "", "", false, "", buildBitrateLabel("recommended", 2)));

            // The fast entry needs the bitrate seek bar to be absent or at 100.
            boolean canSlow = bitrateSeekBar == null
                    || bitrateSeekBar.getProgress() == 100;
            if (canSlow) {
                codecOptions2.add(new StreamInfo(
                        getString(R.string.fast_codec),
                        "", "", false, "", buildBitrateLabel("fast", 1)));
            }
        }

        if (hasSingleFile() || !format.equalsIgnoreCase("original")) {
            int dupStyle = 0;
            // Style 1 marks the default codec when it equals the codec of the single selected
            // stream.
            if (single && available <= 1
                    && codec1 != null && equalsNullable(codec1, codec2)) {
                dupStyle = 1;
            }
            codecOptions2.add(new StreamInfo(codec2, "", "", false,
                    (hasSingleFile() && (!single || available <= 1))
                            ? " ( " + getString(R.string.codec_recommendation) + " )" : "",
                    buildBitrateLabel(codec2, dupStyle)));

            // The input's own codec is offered as the fast choice only when exactly one stream is
            // selected.
            if (single && available == 1 && codec1 != null) {
                codecOptions2.add(new StreamInfo(codec1, "", "", false,
                        " ( " + getString(R.string.fast_codec) + " )",
                        buildBitrateLabel(codec1, 1)));
            }

            String seen = codec2 + " " + codec1;
            String penalized = FfmpegCommandBuilder2.getInstance().getExcludedCodecs();
            String[] extra = getSupportedCodecs(format);
            if (extra != null) {
                for (int i = 0; i < extra.length; i++) {
                    // Both checks are substring tests, so an extra codec whose name appears inside
                    // a listed or excluded name is also dropped.
                    if (!seen.contains(extra[i]) && !penalized.contains(extra[i])) {
                        codecOptions2.add(new StreamInfo(extra[i], "", "",
                                false, "", buildBitrateLabel(extra[i], 0)));
                    }
                }
            }
        }
        applyDefaultVideoCodec();
        return codecOptions2;
    }

    /**
     * A pending return from the file list starts processing once. Both flags are cleared so a
     * later call does nothing.
     */
    @Override
    public void refreshUI() {
        if (isFileListOpen) {
            isFileListOpen = false;
            startProcessing();
        } else if (isFinished) {
            isFinished = false;
        }
    }

    /**
     * Builds the height list from largest to smallest standard height, inserting the input height
     * before the first smaller one unless it is already a standard height, and records its
     * position in selectedIndex. For example, an input of 700 gives 1080, 960, 720, 700, 640, …
     * with selectedIndex 3, and 1081 becomes 1080 and gives selectedIndex 0.
     */
    public ArrayList<String> buildResolutionOptions(int inputHeight) {
        int[] standardRes = new int[]{144, 240, 320, 360, 480, 640, 720, 960, 1080};
        ArrayList<String> options = new ArrayList<>();
        if (getSelectedFiles().size() > 1) options.add("Original");

        // An odd height is rounded down to even, so 1081 is compared as 1080.
        if (inputHeight % 2 != 0) inputHeight--;

        boolean done = false;
        int position = 0;
        for (int i = standardRes.length - 1; i >= 0; i--) {
            if (standardRes[i] == inputHeight) {
                selectedIndex = position;
                done = true;
                options.add(standardRes[i] + "");
            } else if (standardRes[i] < inputHeight) {
                // A height of 1900 is never inserted, and selectedIndex then keeps its earlier
                // value.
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
        // The input is below every standard height, so it goes last; for example, 100 lands at
        // index 9.
        if (!done && inputHeight != 1900) {
            selectedIndex = position;
            options.add(String.valueOf(inputHeight));
        }
        return options;
    }

    /**
     * A checked option box hides the bitrate controls, and so does a processor bitrate of -1 while
     * the box is unchecked.
     */
    void updateLayoutVisibility(boolean visible) {
        boolean show = visible;
        if (show && optionCheckBox.isChecked()) show = false;

        if (mediaProcessor != null && (mediaProcessor.getBitrate() == -1 && !optionCheckBox.isChecked())) {
            show = false;
        }

        bitrateContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        boolean bitrateVisible = show;
        // The per-file bitrate labels show only for a single file with a processor present.
        if (getSelectedFiles().size() > 1) bitrateVisible = false;
        if (mediaProcessor == null) bitrateVisible = false;

        audioBitrateLabel.setVisibility(bitrateVisible ? View.VISIBLE : View.GONE);
        audioBitrateHolder.setVisibility(bitrateVisible ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(bitrateVisible ? View.VISIBLE : View.GONE);
    }


}
