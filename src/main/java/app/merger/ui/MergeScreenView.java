/*
 * Builds the video merge screen from the layout_video_merger layout and turns its widgets into
 * MergeScreenListener callbacks. The constructor runs a fixed order: look up views (picking one of
 * two ad holders at random), bind each clickable view to an Event, set up the horizontal
 * reorderable file list, schedule a scroll of the top bar, attach a RangeSeekBar2 trim timeline,
 * then watch the user type to hide ads. Clicks go through notifyListeners, list edits arrive from
 * ListReorderer, and trim or seek movement comes from the seek bar delegate; each is passed to
 * every listener from getListeners. Public setters let a controller push state back: times, merge
 * type, trim range, play state, input files and progress indicators.
 */
package app.merger.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ListenerContainer;
import app.merger.adapter.ListReorderer;
import app.merger.util.MergerUtils;
import components.MergeSession;
import app.touch.ReorderTouchCallback;
import app.util.AppUtils;
import app.widget.DisplayUtils;
import app.widget.RangeSeekBar2;

import com.google.android.exoplayer2.ui.PlayerView;
import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.module.newVideoMergerModule.common.Event;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Also acts as the adapter's MergeAdapterListener, so list edits reach screen listeners through
 * the same loop over listeners as clicks do.
 */
public class MergeScreenView extends ListenerContainer<MergeScreenListener>
        implements ListReorderer.MergeAdapterListener {

    /**
     * Action card shown while grid items are selected; its cancel and delete buttons are the two
     * fields below.
     */
    CardView selectionCard;
    ImageButton gridCancelButton;
    ImageButton gridDeleteButton;

    RecyclerView inputList;
    TextView formatText;
    TextView frameRateText;
    TextView qualityText;
    TextView mergeText;
    TextView scaleText;
    TextView resolutionText;
    TextView speedText;
    TextView dashHeadingText;
    TextView playErrorHint;
    TextView mergeTypeButton;
    TextView editAudioButton;
    ImageButton upButton , addFilesButton ;

    TextView playModeButton ;
    TextView trimButton , startTimeText , endTimeText , playTimeText , totalPlayTimeText , totalDurationText ;
    View progressLayout;
    View musicChangeInfo , frameRateChangeInfo;

    HorizontalScrollView topScroll;

    /**
     * Ad container picked at random in initViews; hideAdsForPaidUsers hides it for any user type
     * other than FREE.
     */
    LinearLayout adHolder;

    ImageView backwardIcon, pauseIcon, playIcon, forwardIcon;

    ProgressBar videoProgress , timelineProgress;

    /**
     * Remove-ad button matching the chosen ad holder; setupRemoveAdButton swallows any failure
     * while setting it, so it may be null when ads are hidden.
     */
    Button removeAdButton;
   /**
    * Created in setupRecycler; every method here that delegates to the adapter needs the
    * constructor to have finished.
    */
   private ListReorderer adapter;
    PlayerView playerView;
    /**
     * Built in code by setupTimeline rather than taken from the layout, then attached into the
     * timeline container.
     */
    RangeSeekBar2 trimmer;

    /**
     * Used as the context for the purchase flow and as the owner passed to User.Companion.observe.
     */
    AppCompatActivity hostActivity;

    /**
     * Order matters: initViews fills the fields that bindClickListeners, setupRecycler and
     * scrollToSide read, and observeUserType comes last so hideAdsForPaidUsers sees the chosen
     * adHolder. Inflating with attachToRoot false uses parent only for layout parameters; the root
     * is not added to it here.
     */
    public MergeScreenView(AppCompatActivity hostActivity, LayoutInflater inflater, ViewGroup parent, MergeSession mergeSession) {
        this.hostActivity = hostActivity;
        View rootLayout = inflater.inflate(R.layout.layout_video_merger, parent, false);
        setRootView(rootLayout);
        initViews();
        bindClickListeners();
        setupRecycler(mergeSession);
        scrollToSide(true);
        FrameLayout timeline = (FrameLayout) findViewById(R.id.timeline_container);
        setupTimeline(timeline);

        observeUserType();
    }

    /**
     * nextInt(10) yields 0 to 9; values 0-4 choose the bottom holder and 5-9 the top, an even
     * split. The same number goes to setupRemoveAdButton, so 3 pairs the bottom holder with
     * btn_remove_ad and 7 pairs the top holder with btn_remove_ad_second.
     */
    private LinearLayout pickAdHolder() {
        int randomInt = new Random().nextInt(10);
        setupRemoveAdButton(randomInt);
        return randomInt < 5 ?
                (LinearLayout) findViewById(R.id.ad_holder_bottom) :
                (LinearLayout) findViewById(R.id.ad_holder_top);
    }

    /**
     * Each click starts the purchase flow through AppUtils.showPurchase with the "remove_ad" key
     * and 2.
     */
    private View.OnClickListener createRemoveAdListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showPurchase(hostActivity, "remove_ad", 2);
            }
        };
    }

    /**
     * Lays the input files out in one horizontal row and attaches an ItemTouchHelper driven by
     * ReorderTouchCallback, so touch gestures go through the same adapter that reports edits back
     * to this view.
     */
    private void setupRecycler(MergeSession mergeSession) {
        adapter = new ListReorderer(this, mergeSession);
        inputList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        inputList.setAdapter(adapter);

        ReorderTouchCallback mCallback = new ReorderTouchCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(mCallback);
        touchHelper.attachToRecyclerView(inputList);
    }

    private void observeUserType() {
        // Registers with hostActivity as owner so ad visibility is checked again each time a user
        // type is emitted.
        User.Companion.observe(hostActivity, type -> onUserTypeChanged(type));
    }

    /**
     * The type argument is not used; hideAdsForPaidUsers reads the current type itself.
     */
    private void onUserTypeChanged(User.Type type) {
        hideAdsForPaidUsers();
    }

    /**
     * Notifies all the listeners about the event
     *
     * @param event the clicked event
     */
    private void notifyListeners(Event event) {
        // Each listener receives the method matching event; an Event constant with no case here is
        // ignored without error. Delivery order follows getListeners().
        for (MergeScreenListener eventListener : getListeners()) {
            switch (event) {
                case ON_SCALE_ITEM_CLICKED:
                    eventListener.onScaleClicked();
                    break;
                case ON_RESOLUTION_ITEM_CLICKED:
                    eventListener.onResolutionClicked();
                    break;
                case ON_FORMAT_ITEM_CLICKED:
                    eventListener.onFormatClicked();
                    break;
                case ON_FRAME_RATE_ITEM_CLICKED:
                    eventListener.onFrameRateClicked();
                    break;
                case ON_MERGE_ITEM_CLICKED:
                    eventListener.onMergeClicked();
                    break;
                case GRID_SELECTED_ITEM_DELETE:
                    eventListener.onSelectedItemDelete();
                    break;

                case GRID_SELECTION_CANCEL:
                    eventListener.onSelectionCancelled();
                    break;

                case HOME_UO_BUTTON_CLICKED:
                    eventListener.onHomeUpClicked();
                    break;
                case ON_QUALITY_ITEM_CLICKED:
                    eventListener.onQualityClicked();
                    break;
                case ON_SPEED_ITEM_CLICKED:
                    eventListener.onSpeedClicked();
                    break;
                case MERGE_TYPE_CLICKED:
                    eventListener.onMergeTypeClicked();
                    break;
                case EDIT_AUDIO_CLICKED:
                    eventListener.onEditAudioClicked();
                    break;
                case ADD_MORE_FILES_MERGE_SCREEN:
                    eventListener.onAddMoreFiles();
                    break;
                case TRIM_VIDEO:
                    eventListener.onTrimClicked();
                    break;
                case CHANGE_PLAY_MODE:
                    eventListener.onPlayModeClicked();
                    break;
                case PICK_START_TIME:
                    eventListener.onStartTimePicked();
                    break;
                case PICK_END_TIME:
                    eventListener.onEndTimePicked();
                    break;
                case ON_VIDEO_PLAY_CLICKED:
                    eventListener.onPlayClicked();
                    break;
                case ON_VIDEO_PAUSE_CLICKED:
                    eventListener.onPauseClicked();
                    break;
                case ON_VIDEO_MOVE_BACKWARD_CLICKED:
                    eventListener.onMoveBackwardClicked();
                    break;
                case ON_VIDEO_MOVE_FORWARD_CLICKED:
                    eventListener.onMoveForwardClicked();
                    break;
            }

        }
    }

    /**
     * Replaces any click listener already on the view; the event is captured per view, so one
     * shared dispatcher serves all buttons.
     */
    private void bindEventClick(View view, final Event event) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListeners(event);
            }
        });
    }

    /**
     * randomInt uses the same under-5 split as pickAdHolder so the button sits with the chosen
     * holder.
     */
    private void setupRemoveAdButton(int randomInt) {
        int btnId = randomInt < 5 ? R.id.btn_remove_ad : R.id.btn_remove_ad_second;
        // Any exception from the lookup, cast or font load is swallowed; removeAdButton keeps
        // whatever was assigned before the failure, and the button may stay hidden or have no
        // click listener.
        try {
            removeAdButton = (Button) findViewById(btnId);

            // initializing typeface
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Resources.getFont exists only from API 26 (O), so older devices keep the default
                // typeface.
                Typeface typeface = getContext().getResources().getFont(R.font.cunia);
                removeAdButton.setTypeface(typeface);
            }

            removeAdButton.setVisibility(View.VISIBLE);
            removeAdButton.setOnClickListener(createRemoveAdListener());
        } catch (Exception ex) {
            // Nothing to do
        }
    }

    /**
     * Trim callbacks report both ends read back from trimmer, not the callback argument, scaled by
     * 100: left 0.25 and right 0.8 reach listeners as 25 and 80.
     */
    private void setupTimeline(FrameLayout timeline) {
        trimmer = new RangeSeekBar2(getContext());
        // Minimum allowed gap between the two handles, in the seek bar's own progress units.
        trimmer.setMinProgressDiff(.1f);
        trimmer.attachTo(timeline, DisplayUtils.dpToPx(50));
        trimmer.setClipToOutline(true);

        trimmer.setDelegate(new RangeSeekBar2.Delegate() {
            @Override
            public void onPlayProgressChanged(float progress) {
                // Seek progress is passed on as received, without the ×100 scaling used for trim
                // ends.
                for (MergeScreenListener listener : getListeners()) {
                    listener.onSeekProgress(progress);
                }
            }

            @Override
            public void onDragStarted() {

            }

            @Override
            public void onTimelineLoaded() {
                // Ends the spinner started by showTimelineProgress once the seek bar reports its
                // timeline loaded.
                hideTimelineProgress();
            }

            @Override
            public void onRightProgressChanged(float minProgress) {
                // false marks a right-handle move so listeners can tell which end changed.
                for (MergeScreenListener listener : getListeners()) {
                    listener.onTrimRangeChanged(trimmer.getLeftProgress() * 100, trimmer.getRightProgress() * 100, false);
                }
            }

            @Override
            public void onLeftProgressChanged(float minProgress) {
                // true marks a left-handle move; the Log line only writes the raw argument to
                // logcat.
                Log.d("customTag", "onLeftProgressChanged: " + minProgress);
                for (MergeScreenListener listener : getListeners()) {
                    listener.onTrimRangeChanged(trimmer.getLeftProgress() * 100, trimmer.getRightProgress() * 100, true);
                }
            }

            @Override
            public void onDragEnded() {
                // Reports the range at release through onTrimRangeReleased, separate from the
                // per-move onTrimRangeChanged calls.
                for (MergeScreenListener listener : getListeners()) {
                    listener.onTrimRangeReleased(trimmer.getLeftProgress() * 100, trimmer.getRightProgress() * 100);
                }
            }
        });
    }

    /**
     * Only hides: nothing here shows the holder again if the type returns to FREE, and a null
     * removeAdButton is skipped. A null adHolder skips the whole step, including the button.
     */
    private void hideAdsForPaidUsers() {
        if (adHolder != null && User.Companion.getType() != User.Type.FREE) {
            adHolder.setVisibility(View.GONE);
            if (removeAdButton != null) {
                removeAdButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exposes raw views so callers can show or hide the progress and info indicators directly.
     */
    public View getProgressLayout() {
        return progressLayout;
    }

    public View getFrameRateInfoView() {
        return frameRateChangeInfo;
    }

    public View getMusicInfoView() {
        return musicChangeInfo;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    public void hidePlayErrorHint() {
        playErrorHint.setVisibility(View.GONE);
    }

    /**
     * Also called from the seek bar delegate when its timeline loads.
     */
    public void hideTimelineProgress() {
        timelineProgress.setVisibility(View.GONE);
    }

    public void hideVideoProgress() {
        videoProgress.setVisibility(View.GONE);
    }

    /**
     * Must run before anything touches the widget fields; each cast throws ClassCastException if
     * the layout's view has a different type.
     */
    public void initViews() {
        inputList = (RecyclerView) findViewById(R.id.rv_input_files);
        scaleText = (TextView) findViewById(R.id.iv_scale);
        resolutionText = (TextView) findViewById(R.id.iv_resolution);
        formatText = (TextView) findViewById(R.id.iv_format);
        frameRateText = (TextView) findViewById(R.id.iv_frame_rate);
        qualityText = (TextView) findViewById(R.id.iv_quality);
        speedText = (TextView) findViewById(R.id.iv_speed);
        mergeText = (TextView) findViewById(R.id.iv_merge);
        dashHeadingText = (TextView) findViewById(R.id.tv_dash_heading);
        playerView = (PlayerView) findViewById(R.id.view_player);
        selectionCard = (CardView) findViewById(R.id.gridSelectionActionController);
        gridCancelButton = (ImageButton) findViewById(R.id.gridselectionCancelAction);
        gridDeleteButton = (ImageButton) findViewById(R.id.gridItemDeleteAction);
        playErrorHint = (TextView) findViewById(R.id.playErrorHint);
        upButton = (ImageButton) findViewById(R.id.up_button);
        editAudioButton = (TextView) findViewById(R.id.editAudioBtn);
        mergeTypeButton = (TextView) findViewById(R.id.mergerTypeBtn);
        addFilesButton = (ImageButton) findViewById(R.id.ibAddMoreFiles);
        playModeButton = (TextView) findViewById(R.id.tvPlayMode);
        trimButton = (TextView) findViewById(R.id.tvTrim);
        topScroll = (HorizontalScrollView) findViewById(com.google.firebase.R.id.top);
        progressLayout = findViewById(R.id.clProgressLay);
        musicChangeInfo = findViewById(R.id.ivInfoMusicChange);
        frameRateChangeInfo = findViewById(R.id.ivInfoFrameRateChange);
        startTimeText = (TextView) findViewById(R.id.startTimePicker);
        endTimeText = (TextView) findViewById(R.id.endTimePicker);
        playTimeText = (TextView) findViewById(R.id.tvPlaytime);
        totalDurationText = (TextView) findViewById(R.id.tvTotalDuration);
        totalPlayTimeText = (TextView) findViewById(R.id.tvTotalPlayTime);
        backwardIcon = (ImageView) findViewById(R.id.ivBackward);
        pauseIcon = (ImageView) findViewById(R.id.ivPause);
        playIcon = (ImageView) findViewById(R.id.ivPlay);
        forwardIcon = (ImageView) findViewById(R.id.ivForward);
        videoProgress = (ProgressBar) findViewById(R.id.progressBarVideo);
        timelineProgress = (ProgressBar) findViewById(R.id.progressBarTimeline);


        // Chosen after the lookups; picking the holder also sets up the matching remove-ad button.
        adHolder = pickAdHolder();


    }

    /**
     * Each view maps to exactly one Event; a new button needs a binding here, a case in
     * notifyListeners and a listener method.
     */
    public void bindClickListeners(){

        // Binding event clicks
        bindEventClick(scaleText, Event.ON_SCALE_ITEM_CLICKED);
        bindEventClick(resolutionText, Event.ON_RESOLUTION_ITEM_CLICKED);
        bindEventClick(formatText, Event.ON_FORMAT_ITEM_CLICKED);
        bindEventClick(frameRateText, Event.ON_FRAME_RATE_ITEM_CLICKED);
        bindEventClick(qualityText, Event.ON_QUALITY_ITEM_CLICKED);
        bindEventClick(speedText, Event.ON_SPEED_ITEM_CLICKED);
        bindEventClick(mergeText, Event.ON_MERGE_ITEM_CLICKED);
        bindEventClick(gridCancelButton, Event.GRID_SELECTION_CANCEL);
        bindEventClick(gridDeleteButton, Event.GRID_SELECTED_ITEM_DELETE);
        bindEventClick(upButton, Event.HOME_UO_BUTTON_CLICKED);
        bindEventClick(editAudioButton, Event.EDIT_AUDIO_CLICKED);
        bindEventClick(mergeTypeButton, Event.MERGE_TYPE_CLICKED);
        bindEventClick(addFilesButton, Event.ADD_MORE_FILES_MERGE_SCREEN);
        bindEventClick(playModeButton, Event.CHANGE_PLAY_MODE);
        bindEventClick(trimButton, Event.TRIM_VIDEO);
        bindEventClick(startTimeText, Event.PICK_START_TIME);
        bindEventClick(endTimeText, Event.PICK_END_TIME);
        bindEventClick(playIcon, Event.ON_VIDEO_PLAY_CLICKED);
        bindEventClick(pauseIcon, Event.ON_VIDEO_PAUSE_CLICKED);
        bindEventClick(backwardIcon, Event.ON_VIDEO_MOVE_BACKWARD_CLICKED);
        bindEventClick(forwardIcon, Event.ON_VIDEO_MOVE_FORWARD_CLICKED);
    }

    /**
     * Posted on topScroll with a 1000 ms delay, so the scroll runs later on the UI thread once the
     * bar has normally been laid out; true scrolls to the right end, false to the left. The
     * constructor calls it with true.
     */
    public void scrollToSide(final boolean toRight) {
        topScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                topScroll.fullScroll(toRight ? View.FOCUS_RIGHT : View.FOCUS_LEFT);
            }
        }, 1000);

    }

    /**
     * Hands the video to the trim seek bar that setupTimeline created in the constructor.
     */
    public void setVideoPath(Uri path) {
        trimmer.setVideoPath(path);
    }

    /**
     * Sets the visibility of the selection action card
     *
     * @param visible <code>true</code> if card is visible
     */
    public void setSelectionActionVisible(boolean visible) {
        // Hiding the card also clears the adapter's selection, so no item stays selected without
        // its action card.
        selectionCard.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            adapter.clearSelection();
        }
    }

    // Moves the first item one step to the right and back again after a delay
    public void scheduleAutoScroll() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; otherwise the exception is swallowed. Only adapter
        // notifications are sent and the data is not reordered, so the move at 1500 ms and the
        // reverse at 2500 ms leave the list as it was.
        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemMoved(0, 1);
                }
            }, 1500);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemMoved(1, 0);
                }
            }, 2500);
        } catch (Exception ignored) {
        }
    }

    public void showTimelineProgress() {
        timelineProgress.setVisibility(View.VISIBLE);
    }

    public void showVideoProgress() {
        videoProgress.setVisibility(View.VISIBLE);
    }

    /**
     * true shows playIcon and hides pauseIcon, false the reverse; INVISIBLE keeps both icons'
     * layout space so the controls do not shift.
     */
    void setPlaying(boolean playing) {
        if (playing) {
            playIcon.setVisibility(View.VISIBLE);
            pauseIcon.setVisibility(View.INVISIBLE);
        } else {
            playIcon.setVisibility(View.INVISIBLE);
            pauseIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the button frees its space when hidden.
     */
    public void setPlayModeVisible(boolean visibility){
        playModeButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void refreshItem(int index) {
        adapter.refreshItem(index);
    }

    /**
     * Called by ListReorderer; passes the insertion on unchanged to every listener.
     */
    @Override
    public void onItemInserted(MediaFileInfo item, int position) {
        for (MergeScreenListener listener : getListeners()) {
            listener.onItemInserted(item, position);
        }
    }

    /**
     * Text passes through MergerUtils.trimTimeString; the underline flag is ORed in, so other
     * paint flags survive and repeated calls change nothing.
     */
    void setEndTimeText(String value) {
        endTimeText.setText(MergerUtils.trimTimeString(value));
        endTimeText.setPaintFlags(endTimeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Called by ListReorderer; passes the removal on unchanged to every listener.
     */
    @Override
    public void onItemRemoved(MediaFileInfo item, int position) {
        for (MergeScreenListener listener : getListeners()) {
            listener.onItemRemoved(item, position);
        }
    }

    /**
     * Null is ignored. SIDE_BY_SIDE and TOP_BOTTOM first send CHANGE_PLAY_MODE to listeners, as if
     * the play mode button were clicked, while SEQUENTIAL only swaps the top icon. The label is
     * type.toString() with underscores as spaces, so with the default enum toString TOP_BOTTOM
     * reads "TOP BOTTOM".
     */
    public void setMergeType(MergeType type) {
        if (type == null)
            return;
        switch (type) {
            case SEQUENTIAL:
                mergeTypeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sequential_small, 0, 0);
                break;
            case SIDE_BY_SIDE:
                notifyListeners(Event.CHANGE_PLAY_MODE);
                mergeTypeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_side_by_side_small, 0, 0);
                break;
            case TOP_BOTTOM:
                notifyListeners(Event.CHANGE_PLAY_MODE);
                mergeTypeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_top_bottom_small, 0, 0);
                break;
        }
        mergeTypeButton.setText(type.toString().replace("_", " "));
    }

    /**
     * Called by ListReorderer; passes the move on unchanged to every listener.
     */
    @Override
    public void onItemMoved(MediaFileInfo item, int position) {
        for (MergeScreenListener listener : getListeners()) {
            listener.onItemMoved(item, position);
        }
    }

    public void setPlayTime(String time) {
        playTimeText.setText(MergerUtils.trimTimeString(time));
    }

    public void setTrimRange(float start, float end) {
        trimmer.setRange(start, end);
    }

    public void setSelectedIndex(int index) {
        adapter.setSelectedIndex(index);
    }

    /**
     * Passes the adapter's full list and the from and to positions on unchanged.
     */
    @Override
    public void onItemsReordered(ArrayList<MediaFileInfo> items, int from, int to) {
        for (MergeScreenListener listener : getListeners()) {
            listener.onItemsReordered(items, from, to);
        }
    }

    /**
     * Same formatting and underline as setEndTimeText.
     */
    void setStartTimeText(String value) {
        startTimeText.setText(MergerUtils.trimTimeString(value));
        startTimeText.setPaintFlags(startTimeText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void setTrimProgress(float progress) {
        trimmer.setCurrentProgress(progress);
    }

    void setTotalDuration(String totalDuration) {
        totalDurationText.setText(MergerUtils.trimTimeString(totalDuration));
    }

    void setTotalPlayTime(String totalPlayTime) {
        totalPlayTimeText.setText(MergerUtils.trimTimeString(totalPlayTime));
    }

    /**
     * Replaces the adapter's items; needs setupRecycler, which the constructor runs.
     */
    public void setInputFiles(ArrayList<MediaFileInfo> files) {
        adapter.setItems(files);
    }

    /**
     * A disabled view does not dispatch clicks, so onMergeClicked stops firing until
     * enableMergeButton.
     */
    public void disableMergeButton(){
        mergeText.setEnabled(false);
    }

    public void enableMergeButton(){
        mergeText.setEnabled(true);
    }

    /**
     * Returns the container chosen in pickAdHolder, top or bottom.
     */
    public LinearLayout getAdHolder() {
        return adHolder;
    }

}
