/*
 * Holds the merge editor's state: the clips in order, the selected clip, the clips marked for
 * removal and every output setting. onCreate restores this state from the saved Bundle or from the
 * probed JSON, and the controller pushes it to MergeScreenView. User actions arrive as
 * MergeScreenListener calls, dialog results as EventBus events between onStart and onStop, trim
 * and audio results through callbacks, and picker results through onActivityResult. selectClip is
 * the only path that prepares the player for a clip, and showTimes redraws the lengths after
 * trims, play-mode or merge-type changes. A merge goes from onMergeClicked to the output-name
 * event, then to buildTask, and then startMerge queues the task and opens the processing screen.
 * bindView has to run before onCreate, because onCreate drives the view.
 */
package app.merger.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.activity.MediaPickerActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MediaSource;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeInput;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;
import com.draranor.audio_video_manager.module.newVideoMergerModule.model.Resolution;
import com.draranor.audio_video_manager._enum.AspectRatio;
import com.draranor.audio_video_manager.module.newVideoMergerModule.players.VideoPlayer;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processingScreen.ProcessingScreenActivity;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog.InputDialogDismissedEvent;
import com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog.PlayModeDialogDismissEvent;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ads.interstitial.RemoteConfigManager;
import app.clip.ClipEditorFragment;
import app.media.DialogFactory;
import app.media.OutputFileNames;
import app.media.SafPaths;
import app.media.SupportedFormats;
import app.media.TimeFormat;
import app.merger.util.MergerUtils;
import app.ratio.RatioSelectedEvent;
import app.ralletia.RalleTiaDialogFragment;
import app.ralletia.RalleTiaPresenter;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.videosettings.VideoSettingsDialog;
import components.MediaHelper;
import components.PlayerController;
import merger.MergeTypeDialog;
import merger.MergeTypePresenter;
import player.VideoPlayerListener;
import ui.format.FormatSelection;

/**
 * The video merger's editor: holds the probed clips, their order, trims and audio choices and the
 * output settings, and turns them into a MergeTask for ProcessingScreenActivity. The activity
 * forwards its lifecycle here; the view reports the user's actions through MergeScreenListener.
 */
public class VideoMergerScreenController implements MergeScreenListener,
        RalleTiaPresenter.RalleTiaResultListener, app.clip.TrimPresenter.TrimResultListener, VideoPlayerListener {

    /**
     * These fragment tags are used when the dialogs are shown. onOutputNamed and onFormatSelected
     * use them to tell events apart.
     */
    static final String TAG_MERGE_TYPE = "merge_type_dialog";
    static final String TAG_OUTPUT_NAME = "output_name_dialog";
    static final String TAG_FORMAT = "format_dialog";
    static final String TAG_PLAY_MODE = "play_mode_dialog";
    static final String TAG_PURCHASE = "merger_purchase_dialog";
    static final String TAG_AUDIO = "audio_dialog";
    static final String TAG_TRIM = "trim_fragment";
    static final String TAG_SETTINGS = "video_settings_dialog";
    static final String TAG_RATIO = "aspect_ratio_dialog";
    static final String TAG_SPEED = "speed_dialog";
    static final String TAG_QUALITY = "quality_dialog";
    static final String TAG_FRAME_RATE = "frame_rate_dialog";
    /** The encoder presets the speed list offers, fastest first, and the frame rates. */
    private static final String[] SPEED_PRESETS = {"ultrafast", "veryfast", "fast", "medium", "slow"};
    private static final String[] FRAME_RATES = {"24", "25", "29", "30", "60"};
    /** The CRF of each quality label: high, medium (the task's default) and low. */
    private static final int[] QUALITY_CRF = {18, 25, 30};
    /**
     * Request codes for the clip picker and the music picker. The folder request uses
     * MergerUtils.REQUEST_FOLDER_ACCESS.
     */
    static final int REQUEST_ADD_FILES = 998;
    static final int REQUEST_MUSIC = 997;
    /**
     * The step of the forward and back buttons, in milliseconds.
     */
    private static final long SEEK_STEP_MS = 5000;

    private final FragmentActivity host;
    private final MediaHelper mediaHelper;
    private final DialogFactory dialogFactory;
    private final VideoPlayer player;
    private MergeScreenView view;

    /**
     * The clips in merge order. Restore, trim and reorder results replace the list object.
     * markedFiles holds the same MediaFileInfo objects, and onSelectedItemDelete removes them by
     * equality.
     */
    private ArrayList<MediaFileInfo> files = new ArrayList<>();
    private final ArrayList<MediaFileInfo> markedFiles = new ArrayList<>();
    /**
     * showTimes and the trim and seek handlers read files.get(selectedIndex) without a range
     * check. The paths that shrink files call selectClip afterwards to bring the index back into
     * range.
     */
    private int selectedIndex;
    private MergeType mergeType = MergeType.SEQUENTIAL;
    private FileFormat outputFormat = FileFormat.MP4;
    private Resolution resolution = Resolution.RES_ORIGINAL;
    private AspectRatio aspectRatio = AspectRatio.RATIO_ORIGINAL;
    private String preset = "veryfast";
    /**
     * Kept in step with QUALITY_CRF. onQualityClicked looks this value up there to mark the
     * current label.
     */
    private int crfRate = 25;
    private String frameRate = "29";
    /**
     * Only matters for the two-clip layouts. When true, showTimes adds the clip lengths together;
     * when false, the longest clip sets the merge length.
     */
    private boolean playOneAfterAnother = true;
    /**
     * The path of the added music, or null when there is none. It is set from the music picker or
     * by the audio dialog's removal.
     */
    private String externalAudioPath;
    /**
     * Lifts the free clip-count limit. onActivityResult ORs in the picker's value, so a later
     * result cannot clear it.
     */
    private boolean rewardedForMultipleFiles;
    /**
     * A main-looper handler, because showPlayTime updates views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** While the clip plays, its position shows as text and on the timeline. */
    private final Runnable showPlayTime = new Runnable() {
        @Override
        public void run() {
            if (files.isEmpty()) {
                return;
            }
            view.setPlayTime(TimeFormat.formatMillis(player.getPosition()));
            // The fraction of the clip played, from 0 to 1. For example, 3000 ms into a 12000 ms
            // clip gives 0.25.
            view.setTrimProgress((float) player.getPosition() / files.get(selectedIndex).getDurationMs());
            // The runnable reposts itself every 100 ms while the clip plays and stops once it
            // pauses; refresh starts it again.
            if (player.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public VideoMergerScreenController(FragmentActivity host, PlayerController playerController,
                                       MediaHelper mediaHelper, DialogFactory dialogFactory, VideoPlayer player) {
        this.host = host;
        this.mediaHelper = mediaHelper;
        this.dialogFactory = dialogFactory;
        this.player = player;
        // The player reports back to this controller through refresh, reset and onEnabledChanged.
        player.setListener(this);
    }

    public void bindView(MergeScreenView view) {
        this.view = view;
    }

    /** Takes the clips the picker probed (AppConfig.mediaInfoFile), or the ones saved on rotation. */
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState, Bundle extras) {
        if (extras != null) {
            rewardedForMultipleFiles = extras.getBoolean("key_rewarded_for_multiple_file", false);
        }
        // A saved Bundle that contains merge_files takes priority over the probed file. Every key
        // read here is one that onSaveInstanceState writes.
        if (savedInstanceState != null && savedInstanceState.getSerializable("merge_files") != null) {
            files = (ArrayList<MediaFileInfo>) savedInstanceState.getSerializable("merge_files");
            selectedIndex = savedInstanceState.getInt("selected_index", 0);
            mergeType = (MergeType) savedInstanceState.getSerializable("merge_type");
            outputFormat = (FileFormat) savedInstanceState.getSerializable("output_format");
            playOneAfterAnother = savedInstanceState.getBoolean("play_one_after_another", true);
            externalAudioPath = savedInstanceState.getString("external_audio_path");
            resolution = (Resolution) savedInstanceState.getSerializable("resolution");
            aspectRatio = (AspectRatio) savedInstanceState.getSerializable("aspect_ratio");
            preset = savedInstanceState.getString("preset");
            crfRate = savedInstanceState.getInt("crf_rate");
            frameRate = savedInstanceState.getString("frame_rate");
        } else {
            // On a first launch the clips come from the JSON file the picker wrote.
            files = loadProbedFiles();
        }
        // Needs bindView to have run first. The player view is attached before any clip is
        // prepared.
        view.getPlayerView().setPlayer(player.getPlayer());
        view.setInputFiles(files);
        view.setMergeType(mergeType);
        view.setPlayModeVisible(mergeType != MergeType.SEQUENTIAL);
        // Clamps a saved index to the list: 5 with 3 clips becomes 2. An empty list gives 0, and
        // selectClip then disables the merge button.
        selectClip(Math.min(selectedIndex, Math.max(0, files.size() - 1)));
    }

    private ArrayList<MediaFileInfo> loadProbedFiles() {
        try {
            // Any read or parse failure, or a JSON null, yields an empty list. The screen then
            // opens with no clips and the merge button disabled.
            String json = new String(Files.readAllBytes(new File(AppConfig.mediaInfoFile).toPath()), StandardCharsets.UTF_8);
            // The TypeToken keeps the element type, so Gson builds MediaFileInfo objects instead
            // of maps.
            ArrayList<MediaFileInfo> loaded = new Gson().fromJson(json, new TypeToken<ArrayList<MediaFileInfo>>() {
            }.getType());
            return loaded == null ? new ArrayList<>() : loaded;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void onStart() {
        view.registerListener(this);
        // EventBus throws when the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onStop() {
        view.unregisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    public void onResume() {
    }

    public void onPause() {
        player.pauseIfPlaying();
    }

    public void onDestroy() {
        player.releasePlayer();
    }

    public void onSaveInstanceState(Bundle outState) {
        // The files are saved by serialization, and onCreate casts them back from getSerializable.
        outState.putSerializable("merge_files", files);
        outState.putInt("selected_index", selectedIndex);
        outState.putSerializable("merge_type", mergeType);
        outState.putSerializable("output_format", outputFormat);
        outState.putBoolean("play_one_after_another", playOneAfterAnother);
        outState.putString("external_audio_path", externalAudioPath);
        outState.putSerializable("resolution", resolution);
        outState.putSerializable("aspect_ratio", aspectRatio);
        outState.putString("preset", preset);
        outState.putInt("crf_rate", crfRate);
        outState.putString("frame_rate", frameRate);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Clips added in the picker, the picked output folder, or the external music. */
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or a result without data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_FILES && data.getSerializableExtra("key_extra_file") != null) {
            // wasEmpty decides below whether a first clip has to be selected.
            boolean wasEmpty = files.isEmpty();
            // New clips go to the end of the list. The extra is cast without a check to a List of
            // MediaFileInfo.
            files.addAll((List<MediaFileInfo>) data.getSerializableExtra("key_extra_file"));
            rewardedForMultipleFiles |= data.getBooleanExtra("key_rewarded_for_multiple_file", false);
            // The two-clip layouts need exactly two clips. For example, a side by side merge that
            // now has three clips falls back to one after the other.
            if (files.size() != 2 && mergeType != MergeType.SEQUENTIAL) {
                onMergeTypeSelected(MergeType.SEQUENTIAL);
            }
            view.setInputFiles(files);
            // A first clip has to go through selectClip to load the player; otherwise only the
            // totals change.
            if (wasEmpty) {
                selectClip(0);
            } else {
                showTimes();
            }
        } else if (requestCode == REQUEST_MUSIC && data.getData() != null) {
            // The command reads the music by path: a content Uri gives a readable copy.
            String path = SafPaths.getSafPathForRead(data.getData().toString());
            // SafPaths reports failure as the string uri_is_null, which leaves no music set.
            externalAudioPath = "uri_is_null".equals(path) ? null : path;
        } else if (requestCode == MergerUtils.REQUEST_FOLDER_ACCESS && data.getData() != null) {
            Uri tree = data.getData();
            // A persistable grant keeps the folder usable across restarts. The tree uri is then
            // stored as the output folder.
            host.getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppPreferences.setCustomOutputDir(host, tree.toString());
        }
    }

    /** An open trim editor closes first; otherwise the editor closes. */
    public void onBackPressed() {
        // onTrimClicked adds the trim editor with addToBackStack, so a back-stack entry means the
        // editor is open.
        if (host.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            host.getSupportFragmentManager().popBackStack();
            return;
        }
        host.finish();
    }

    /** Side by side and top and bottom take exactly two clips (MergeTypePresenter checks it). */
    public void onMergeTypeSelected(MergeType type) {
        mergeType = type;
        view.setMergeType(type);
        // The play-mode choice only applies to the two-clip layouts, so its button is hidden for
        // one after the other.
        view.setPlayModeVisible(type != MergeType.SEQUENTIAL);
        // After a removal the selected clip may be gone; selectClip shows the times then.
        if (selectedIndex < files.size()) {
            showTimes();
        }
    }

    private void selectClip(int index) {
        // With no clips, only the merge button changes and selectedIndex keeps its old value.
        if (files.isEmpty()) {
            view.disableMergeButton();
            return;
        }
        view.enableMergeButton();
        selectedIndex = index;
        view.setSelectedIndex(index);
        MediaFileInfo clip = files.get(index);
        // Uses a content uri when the clip has one, and otherwise a file uri built from the path.
        Uri uri = clipUri(clip);
        view.showVideoProgress();
        view.showTimelineProgress();
        view.setVideoPath(uri);
        // The offsets are the stored trim range, which onTrimRangeReleased sets from the slider's
        // values.
        view.setTrimRange(clip.getStartOffset(), clip.getEndOffset());
        player.prepareSource(uri);
        view.hideVideoProgress();
        showTimes();
    }

    /** The selected clip's trim range and kept length, and the merge's length. */
    private void showTimes() {
        // For example, take two clips of 10 s and 6 s after trimming. One after the other gives 16
        // s, while side by side with simultaneous play gives 10 s, the longer clip.
        MediaFileInfo clip = files.get(selectedIndex);
        long total = 0;
        for (MediaFileInfo file : files) {
            total = mergeType == MergeType.SEQUENTIAL || playOneAfterAnother
                    ? total + file.getTrimmedDurationMs() : Math.max(total, file.getTrimmedDurationMs());
        }
        // The start and end texts scale each offset against the full duration. The kept length
        // comes from getTrimmedDurationMs.
        view.setStartTimeText(TimeFormat.formatScaledTime(clip.getDurationMs(), clip.getStartOffset()));
        view.setEndTimeText(TimeFormat.formatScaledTime(clip.getDurationMs(), clip.getEndOffset()));
        view.setTotalPlayTime(TimeFormat.formatMillis(clip.getTrimmedDurationMs()));
        view.setTotalDuration(TimeFormat.formatMillis(total));
    }

    /** The player is ready or starts or stops playing: the play position follows while it plays. */
    @Override
    public void refresh() {
        // Posting runs showPlayTime on the main looper, whichever thread calls refresh.
        handler.post(showPlayTime);
    }

    /** The clip played to its end: the play button shows and the clip plays again from its start. */
    @Override
    public void reset() {
        player.setPlayWhenReady(false);
        // setPlaying(true) means the paused state here, as in onPauseClicked, while onPlayClicked
        // passes false.
        view.setPlaying(true);
        player.seekToPosition(0);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    private static Uri clipUri(MediaFileInfo clip) {
        // A content uri string is parsed; otherwise the path becomes a file uri.
        return clip.getInputUri() != null ? Uri.parse(clip.getInputUri()) : Uri.fromFile(new File(clip.getInputFilePath()));
    }

    private boolean isFreeUser() {
        // Only FREE users are subject to the clip-count and format limits.
        return User.Companion.getType() == User.Type.FREE;
    }

    private boolean isFreeFormat(FileFormat format) {
        // A format is free when its extension is in the free merge list.
        return Arrays.asList(FileFormat.getFreeMerginExtension()).contains(format.getExtension());
    }

    private void showPurchaseDialog() {
        dialogFactory.createPurchaseDialog(host.getString(R.string.premium_feature),
                host.getString(R.string.video_merger)).show(host.getSupportFragmentManager(), TAG_PURCHASE);
    }

    // ---- MergeScreenListener ----

    @Override
    public void onMergeClicked() {
        // A merge needs at least two clips; with fewer, a message is shown instead.
        if (files.size() < 2) {
            Toast.makeText(host, R.string.no_valid_file_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // The free user's limits: the clip count (unless an ad was watched for it) and the format.
        if (isFreeUser() && ((!rewardedForMultipleFiles
                && files.size() > RemoteConfigManager.getInstance().getMaxAllowedFreeMerge(host))
                || !isFreeFormat(outputFormat))) {
            // For example, a free user with 5 clips, a remote limit of 3 and no reward gets this
            // dialog. So does any free user whose format is outside the free list.
            showPurchaseDialog();
            return;
        }
        // A free name to start from, the extension for the already-exists check, the fast option
        // (one after the other only) and the speed options as remote config allows them.
        String extension = outputFormat.getExtension();
        dialogFactory.createInputDialog(false,
                OutputFileNames.findAvailableName(AppUtils.getProcessorFolderName(ProcessorsFactory.ProcessorType.VIDEO_MERGER), extension),
                extension, mergeType == MergeType.SEQUENTIAL,
                RemoteConfigManager.getInstance().getCanShowMergingSpeedOptions(host), null)
                .show(host.getSupportFragmentManager(), TAG_OUTPUT_NAME);
    }

    @Subscribe
    public void onOutputNamed(InputDialogDismissedEvent event) {
        // This event type also arrives with other tags. Only the output-name dialog's positive
        // button starts a merge.
        if (!TAG_OUTPUT_NAME.equals(event.getTag())
                || event.getClickedButton() != InputDialogDismissedEvent.ClickedButton.POSITIVE) {
            return;
        }
        // The custom-storage choice sends the output to the picked folder, and buildTask then
        // records the output path as external.
        boolean external = event.getStorageType() == InputDialogDismissedEvent.StorageType.CUSTOM_STORAGE;
        startMerge(event.getInputText(), external, event.isFastOption());
    }

    /** Stores the task for the processing screen, which starts MergerService on it. */
    void startMerge(String name, boolean external, boolean fast) {
        MergeTask task = buildTask(name, external, fast);
        // The task is handed over through the merge queue, not the intent. The player pauses
        // before the processing screen opens.
        mediaHelper.getMergeQueue().saveTask(task, host);
        player.pauseIfPlaying();
        host.startActivity(new Intent(host, ProcessingScreenActivity.class));
    }

    /** fast: clips are cut by stream copy and joined (one after the other only); a failure re-encodes. */
    MergeTask buildTask(String name, boolean external, boolean fast) {
        List<MergeInput> inputs = new ArrayList<>();
        // The largest width and height are taken separately: 1920x1080 and 720x1280 give 1920 by
        // 1280.
        int maxWidth = 0;
        int maxHeight = 0;
        for (MediaFileInfo clip : files) {
            MergeInput input = new MergeInput(clip.getInputFilePath(),
                    clip.getInputUri() != null ? clip.getInputUri() : clip.getInputFilePath(),
                    clip.getDurationMs(), !clip.getAudioStreams().isEmpty(), !clip.getVideoStreams().isEmpty());
            input.setStartOffset(clip.getStartOffset());
            input.setEndOffset(clip.getEndOffset());
            input.setDeleteAudio(clip.isDeleteAudio());
            input.setVideoRotation(clip.getVideoRotation());
            inputs.add(input);
            maxWidth = Math.max(maxWidth, clip.getVideoWidth());
            maxHeight = Math.max(maxHeight, clip.getVideoHeight());
        }
        int width = maxWidth;
        int height = maxHeight;
        if (mergeType == MergeType.SIDE_BY_SIDE) {
            width = 0;
            for (MediaFileInfo clip : files) {
                // Each clip is scaled to the tallest height and the widths are added. For example,
                // 1280x720 and 640x480 with maxHeight 720 give 1280 + 960 = 2240. A clip with zero
                // height adds nothing.
                width += clip.getVideoHeight() == 0 ? 0 : clip.getVideoWidth() * maxHeight / clip.getVideoHeight();
            }
        } else if (mergeType == MergeType.TOP_BOTTOM) {
            height = 0;
            for (MediaFileInfo clip : files) {
                // Each clip is scaled to the widest width and the heights are stacked. For
                // example, 1280x720 and 640x480 with maxWidth 1280 give 720 + 960 = 1680.
                height += clip.getVideoWidth() == 0 ? 0 : clip.getVideoHeight() * maxWidth / clip.getVideoWidth();
            }
        }
        // A chosen aspect ratio pads the frame out to that ratio.
        if (aspectRatio != AspectRatio.RATIO_ORIGINAL && width > 0 && height > 0) {
            // The comparison is cross-multiplied so no fraction is needed. For a 2240x720 frame at
            // 16:9, 2240*9 is greater than 720*16, so the height grows to 2240*9/16 = 1260.
            if (width * aspectRatio.height > height * aspectRatio.width) {
                height = width * aspectRatio.height / aspectRatio.width;
            } else {
                width = height * aspectRatio.width / aspectRatio.height;
            }
        }
        // A chosen resolution scales the whole frame to that height.
        if (resolution != null && resolution != Resolution.RES_ORIGINAL && height > 0) {
            // Uses integer math against the current height, and height is replaced last. For
            // example, 2240x1260 at a resolution of 720 gives a width of 2240*720/1260 = 1280.
            width = width * resolution.getValue() / height;
            maxWidth = maxWidth * resolution.getValue() / height;
            maxHeight = maxHeight * resolution.getValue() / height;
            height = resolution.getValue();
        }
        // Fast mode is passed on only for one after the other; the two-clip layouts pass false.
        MergeTask task = new MergeTask(files, inputs, fast && mergeType == MergeType.SEQUENTIAL, ProcessorsFactory.ProcessorType.VIDEO_MERGER);
        task.setMergeType(mergeType);
        task.setOutputFormat(outputFormat);
        task.setPlayOneAfterAnother(playOneAfterAnother);
        // Each size is rounded down to an even number, so 1261 becomes 1260. Encoders that use
        // 4:2:0 chroma need even sizes.
        task.setWidth(width / 2 * 2);
        task.setHeight(height / 2 * 2);
        task.setMaximumWidth(maxWidth / 2 * 2);
        task.setMaximumHeight(maxHeight / 2 * 2);
        task.setExternalAudioPath(externalAudioPath);
        task.setPreset(preset);
        task.setCrfRate(crfRate);
        task.setFrameRate(frameRate);
        String fileName = name + "." + outputFormat.getExtension();
        task.setOutputFileName(fileName);
        // External output stores the marker external instead of a path. Otherwise the file goes
        // into the merged-video folder under the movies folder.
        task.setOutputPath(external ? "external"
                : AppConfig.moviesDirPath + AppConfig.mergedVideoDir + fileName);
        return task;
    }

    @Override
    public void onMergeTypeClicked() {
        Bundle args = new Bundle();
        args.putInt("file_count", files.size());
        args.putSerializable("merger_type", mergeType);
        MergeTypeDialog dialog = MergeTypeDialog.newInstance(args);
        // The dialog's listener is the host activity, and only when the activity implements
        // MergeListener.
        if (host instanceof MergeTypePresenter.MergeListener) {
            dialog.setListener((MergeTypePresenter.MergeListener) host);
        }
        dialog.show(host.getSupportFragmentManager(), TAG_MERGE_TYPE);
    }

    @Override
    public void onFormatClicked() {
        dialogFactory.createExtensionDialog(outputFormat, false).show(host.getSupportFragmentManager(), TAG_FORMAT);
    }

    /** The format, speed, quality and frame rate lists all answer with a FormatSelection. */
    @Subscribe
    public void onFormatSelected(FormatSelection selection) {
        // The tags tell the lists apart. A label without the speed, frame-rate or quality tag is
        // read as a format.
        if (TAG_SPEED.equals(selection.getTag())) {
            preset = selection.getLabel();
            return;
        }
        if (TAG_FRAME_RATE.equals(selection.getTag())) {
            frameRate = selection.getLabel();
            return;
        }
        if (TAG_QUALITY.equals(selection.getTag())) {
            crfRate = QUALITY_CRF[Arrays.asList(qualityLabels()).indexOf(selection.getLabel())];
            return;
        }
        FileFormat format = SupportedFormats.parseFileFormat(selection.getLabel());
        // A label that does not parse to any format is ignored.
        if (format == FileFormat.UNKNOWN) {
            return;
        }
        // The dialog reports a format that is locked for this user (isRewarded carries its lock).
        if (isFreeUser() && !isFreeFormat(format) && selection.isRewarded()) {
            showPurchaseDialog();
            return;
        }
        outputFormat = format;
    }

    @Override
    public void onPlayModeClicked() {
        dialogFactory.createPlayModeDialog(playOneAfterAnother).show(host.getSupportFragmentManager(), TAG_PLAY_MODE);
    }

    @Subscribe
    public void onPlayModeChosen(PlayModeDialogDismissEvent event) {
        // Any button other than one after the other sets this to false.
        playOneAfterAnother = event.getClickedButton() == PlayModeDialogDismissEvent.ClickedButton.PLAYONEAFTERANOTHER;
        // The merge length depends on this choice, so the totals are redrawn.
        showTimes();
    }

    @Override
    public void onEditAudioClicked() {
        Bundle args = new Bundle();
        // The dialog receives the clip list itself, and its choices come back through onAudioAdded
        // or onAudioRemoved.
        args.putSerializable("audio_info_list", files);
        args.putString("external_file_path", externalAudioPath);
        RalleTiaDialogFragment dialog = RalleTiaDialogFragment.newInstance(args);
        dialog.setListener(this);
        dialog.show(host.getSupportFragmentManager(), TAG_AUDIO);
    }

    /** The clips' audio choices are kept and the music is picked. */
    @Override
    public void onAudioAdded(ArrayList<MediaFileInfo> audioList) {
        // The audio choices are copied before the picker opens. The music path arrives later in
        // onActivityResult.
        applyAudioChoices(audioList);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        host.startActivityForResult(intent, REQUEST_MUSIC);
    }

    @Override
    public void onAudioRemoved(ArrayList<MediaFileInfo> audioList, String externalAudioPath) {
        this.externalAudioPath = externalAudioPath;
        applyAudioChoices(audioList);
    }

    private void applyAudioChoices(ArrayList<MediaFileInfo> audioList) {
        if (audioList == null) {
            return;
        }
        // Copies only the delete-audio flag, matched by position and up to the shorter list. Clips
        // beyond that keep their flag.
        for (int i = 0; i < audioList.size() && i < files.size(); i++) {
            files.get(i).setDeleteAudio(audioList.get(i).isDeleteAudio());
        }
    }

    @Override
    public void onTrimClicked() {
        Bundle args = new Bundle();
        // The editor receives the whole list and the index, and onTrimmed returns the list.
        args.putSerializable("SELECTED_FILE", files);
        args.putInt("selected_index", selectedIndex);
        ClipEditorFragment fragment = new ClipEditorFragment();
        fragment.setArguments(args);
        fragment.setCallbacks(this);
        player.pauseIfPlaying();
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.merge_fragment_container, fragment, TAG_TRIM)
                .addToBackStack(TAG_TRIM)
                .commit();
    }

    @Override
    public void onTrimmed(ArrayList<MediaFileInfo> selectedFiles) {
        if (selectedFiles != null) {
            // The editor's list replaces files, and the selection is clamped again: index 3 with 2
            // clips becomes 1.
            files = selectedFiles;
            view.setInputFiles(files);
        }
        selectClip(Math.min(selectedIndex, Math.max(0, files.size() - 1)));
    }

    @Override
    public void onAddMoreFiles() {
        Intent intent = new Intent(host, MediaPickerActivity.class);
        intent.putExtra("REQUESTED_FOR", ProcessorsFactory.ProcessorType.VIDEO_MERGER);
        intent.putExtra("key_add_more_file", true);
        intent.putExtra("key_rewarded_for_multiple_file", rewardedForMultipleFiles);
        // The picker is told how many clips are already present and whether the reward was earned.
        intent.putExtra("key_total_file_size", files.size());
        host.startActivityForResult(intent, REQUEST_ADD_FILES);
    }

    @Override
    public void onItemsReordered(ArrayList<MediaFileInfo> list, int itemFromIndex, int itemToIndex) {
        // The adapter passes its own swapped list, which becomes files. The selection follows the
        // same swap rule the adapter uses.
        files = list;
        if (selectedIndex == itemFromIndex) {
            selectedIndex = itemToIndex;
        } else if (selectedIndex == itemToIndex) {
            selectedIndex = itemFromIndex;
        }
    }

    /** A tapped clip is previewed. */
    @Override
    public void onItemMoved(MediaFileInfo item, int index) {
        selectClip(index);
    }

    /** A long-pressed clip is marked for removal. */
    @Override
    public void onItemInserted(MediaFileInfo item, int index) {
        // contains stops the same clip from being added twice.
        if (!markedFiles.contains(item)) {
            markedFiles.add(item);
        }
        view.setSelectionActionVisible(true);
    }

    @Override
    public void onItemRemoved(MediaFileInfo item, int index) {
        // The selection action hides once no clip is marked.
        markedFiles.remove(item);
        view.setSelectionActionVisible(!markedFiles.isEmpty());
    }

    @Override
    public void onSelectedItemDelete() {
        // Every clip equal to a marked one is dropped. The selection then moves to the first clip,
        // or the merge button is disabled if none remain.
        files.removeAll(markedFiles);
        markedFiles.clear();
        view.setSelectionActionVisible(false);
        // A two-clip layout left with one clip or none falls back to one after the other.
        if (files.size() != 2 && mergeType != MergeType.SEQUENTIAL) {
            onMergeTypeSelected(MergeType.SEQUENTIAL);
        }
        view.setInputFiles(files);
        selectClip(0);
    }

    @Override
    public void onSelectionCancelled() {
        markedFiles.clear();
        view.setSelectionActionVisible(false);
    }

    @Override
    public void onTrimRangeChanged(float leftPercent, float rightPercent, boolean leftChanged) {
        if (files.isEmpty()) {
            return;
        }
        MediaFileInfo clip = files.get(selectedIndex);
        // The slider gives percents from 0 to 100, so 25 on a 60000 ms clip seeks to 15000 ms. The
        // thumb that moved decides which edge is shown.
        player.seekToPosition((long) (clip.getDurationMs() * (leftChanged ? leftPercent : rightPercent) / 100));
    }

    @Override
    public void onTrimRangeReleased(float leftPercent, float rightPercent) {
        if (files.isEmpty()) {
            return;
        }
        MediaFileInfo clip = files.get(selectedIndex);
        // The offsets are stored as the slider's percents, and showTimes renders them with
        // formatScaledTime.
        clip.setStartOffset(leftPercent);
        clip.setEndOffset(rightPercent);
        // Rebinds the clip's row in the strip.
        view.refreshItem(selectedIndex);
        showTimes();
    }

    @Override
    public void onSeekProgress(float progress) {
        if (!files.isEmpty()) {
            // Here progress is a fraction from 0 to 1, unlike the trim percents: 0.5 on a 60000 ms
            // clip seeks to 30000 ms.
            player.seekToPosition((long) (files.get(selectedIndex).getDurationMs() * progress));
        }
    }

    @Override
    public void onPlayClicked() {
        player.setPlayWhenReady(true);
        view.setPlaying(false);
    }

    @Override
    public void onPauseClicked() {
        player.setPlayWhenReady(false);
        view.setPlaying(true);
    }

    @Override
    public void onMoveForwardClicked() {
        player.seekToPosition(player.getPosition() + SEEK_STEP_MS);
    }

    @Override
    public void onMoveBackwardClicked() {
        // Backward seeking stops at 0: from 3000 ms it goes to 0, not -2000.
        player.seekToPosition(Math.max(0, player.getPosition() - SEEK_STEP_MS));
    }

    @Override
    public void onHomeUpClicked() {
        onBackPressed();
    }

    @Override
    public void onStartTimePicked() {
        // Both time labels open the trim editor.
        onTrimClicked();
    }

    @Override
    public void onEndTimePicked() {
        onTrimClicked();
    }

    @Override
    public void onResolutionClicked() {
        // The settings dialog receives the selected clip's size, or 0 by 0 when there are no
        // clips.
        int width = files.isEmpty() ? 0 : files.get(selectedIndex).getVideoWidth();
        int height = files.isEmpty() ? 0 : files.get(selectedIndex).getVideoHeight();
        dialogFactory.createVideoSettingsDialog(aspectRatio, resolution, false, width, height)
                .show(host.getSupportFragmentManager(), TAG_SETTINGS);
    }

    @Subscribe
    public void onVideoSettingsChosen(VideoSettingsDialog.SettingsSelected event) {
        // Only the resolution is taken from this event; the aspect ratio comes from its own dialog
        // through onRatioSelected.
        resolution = event.getResolution();
    }

    @Override
    public void onSpeedClicked() {
        showChoices(R.string.merger_speed, TAG_SPEED, SPEED_PRESETS, preset);
    }

    @Override
    public void onScaleClicked() {
        dialogFactory.createAspectRatioDialog(aspectRatio, true).show(host.getSupportFragmentManager(), TAG_RATIO);
    }

    @Subscribe
    public void onRatioSelected(RatioSelectedEvent event) {
        aspectRatio = event.getRatio();
    }

    @Override
    public void onQualityClicked() {
        int selected = 0;
        // Finds the index of crfRate. A value missing from the table stops at the last index, so
        // low is marked.
        while (QUALITY_CRF[selected] != crfRate && selected < QUALITY_CRF.length - 1) {
            selected++;
        }
        showChoices(R.string.merger_quality, TAG_QUALITY, qualityLabels(), qualityLabels()[selected]);
    }

    @Override
    public void onFrameRateClicked() {
        showChoices(R.string.merger_fps, TAG_FRAME_RATE, FRAME_RATES, frameRate);
    }

    private String[] qualityLabels() {
        // The labels are built from string resources on each call, in the same order as
        // QUALITY_CRF.
        return new String[]{host.getString(R.string.merger_quality_high),
                host.getString(R.string.merger_quality_medium), host.getString(R.string.merger_quality_low)};
    }

    /** A list dialog of the labels with the current one marked; the pick comes back as a FormatSelection. */
    private void showChoices(int title, String tag, String[] labels, String selected) {
        List<MediaSource> items = new ArrayList<>();
        for (String label : labels) {
            // Each label becomes a list item. The one equal to the current value is pre-selected,
            // and none is if nothing matches.
            MediaSource item = new MediaSource(label, null);
            item.setSelected(label.equals(selected));
            items.add(item);
        }
        // createListDialog hands its first argument on as the dialog's title.
        dialogFactory.createListDialog(host.getString(title), null, null, items, false)
                .show(host.getSupportFragmentManager(), tag);
    }
}
