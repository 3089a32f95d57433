/*
 * Builds the trim screen from video_trim_fragment: the clip list, done and up buttons, two time
 * labels, a player view and a RangeSeekBar2 timeline placed into timeline_container. Every user
 * action is forwarded to each registered TimelineCallback, and the presenter drives the view back
 * through the setters here. Edge values read from the timeline are multiplied by 100 before being
 * sent out.
 */
package app.clip;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.video_isfresh27.R;

import java.util.List;

import app.base.ListenerContainer;
import app.widget.DisplayUtils;
import app.widget.RangeSeekBar2;

public class TrimView extends ListenerContainer<TimelineCallback> implements ClipListAdapter.ItemClickListener, View.OnClickListener {
    RecyclerView recyclerView;
    ImageButton upButton;
    TextView doneButton;
    ClipListAdapter adapter;
    /**
     * Created in code rather than taken from the layout, and reached directly by the presenter to
     * redraw and release it.
     */
    RangeSeekBar2 timeline;
    PlayerView playerView;
    TextView errorHint;
    TextView startPicker;
    TextView endPicker;

    /**
     * setRootView must run before the findViewById calls below.
     */
    public TrimView(LayoutInflater inflater, ViewGroup container) {
        super();
        View view = inflater.inflate(R.layout.video_trim_fragment, container, false);
        setRootView(view);

        this.recyclerView = findViewById(R.id.recyclerView);
        this.upButton = findViewById(R.id.up_button);
        this.doneButton = findViewById(R.id.ib_done);
        this.adapter = new ClipListAdapter(getContext());
        this.playerView = findViewById(R.id.view_player);
        this.errorHint = findViewById(R.id.playErrorHint);
        this.startPicker = findViewById(R.id.startTimePicker);
        this.endPicker = findViewById(R.id.endTimePicker);
        this.adapter.setItemClickListener(this);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(24));
        this.recyclerView.setAdapter(this.adapter);
        this.doneButton.setOnClickListener(this);
        this.upButton.setOnClickListener(this);
        this.startPicker.setOnClickListener(this);
        this.endPicker.setOnClickListener(this);
        this.setupTimeline(findViewById(R.id.timeline_container));


    }

    private void setupTimeline(FrameLayout container) {
        this.timeline = new RangeSeekBar2(getContext());
        // Minimum gap between the two edges, in the timeline's own progress units.
        this.timeline.setMinProgressDiff(0.1f);
        // Places the timeline in the container at a height of 50 dp converted to pixels.
        this.timeline.attachTo(container, DisplayUtils.dpToPx(50.0f));
        this.timeline.setClipToOutline(true);
        // Play progress is passed to onScale unchanged; edge moves send both edges times 100 with
        // a flag for the moved one, e.g. left 0.25 and right 0.8 become 25 and 80; onRangeUpdated
        // commits the range through onRangeDragged.
        this.timeline.setDelegate(new RangeSeekBar2.Delegate() {
            @Override
            public void onPlayProgressChanged(float f2) {
                for (TimelineCallback callback : getListeners()) {
                    callback.onScale(f2);
                }
            }

            @Override
            public void onStartTracking() {
            }

            @Override
            public void onStopTracking() {
            }

            @Override
            public void onRightProgressChanged(float f2) {
                for (TimelineCallback callback : getListeners()) {
                    callback.onRangeChanged(timeline.getLeftProgress() * 100, timeline.getRightProgress() * 100, false);
                }
            }

            @Override
            public void onLeftProgressChanged(float f2) {

                Log.d("customTag", "onLeftProgressChanged: " + f2);
                for (TimelineCallback callback : getListeners()) {
                    callback.onRangeChanged(timeline.getLeftProgress() * 100, timeline.getRightProgress() * 100, true);
                }
            }

            @Override
            public void onRangeUpdated() {
                for (TimelineCallback callback : getListeners()) {
                    callback.onRangeDragged(timeline.getLeftProgress() * 100, timeline.getRightProgress() * 100);
                }
            }
        });
    }

    public void selectItem(int position) {
        if (this.adapter != null) {
            this.adapter.setSelectedPosition(position);
        }

    }

    public void setTrimRange(float start, float end) {
        this.timeline.setProgressRange(start, end);
    }

    void setStartText(String time) {
        this.startPicker.setText(time);
    }

    /**
     * progress is the played fraction, e.g. 0.25 for a quarter of the clip.
     */
    public void setProgress(float progress) {
        this.timeline.setCurrentProgress(progress);
    }

    @Override
    public void onItemClick(MediaFileInfo mediaFileInfo, int position) {
        for (TimelineCallback callback : getListeners()) {
            callback.onClipSelected(mediaFileInfo, position);
        }
    }

    /**
     * The switch runs once per listener, so each listener gets the same call: done maps to
     * onStart, up to onStop, the start label to onPlayheadReleased and the end label to
     * onRangeReleased.
     */
    @Override
    public void onClick(View view) {
        for (TimelineCallback callback : getListeners()) {
            switch (view.getId()) {
                case R.id.ib_done:
                    callback.onStart();
                    break;
                case R.id.up_button:
                    callback.onStop();
                    break;
                case R.id.startTimePicker:
                    callback.onPlayheadReleased();
                    break;
                case R.id.endTimePicker:
                    callback.onRangeReleased();
                    break;
            }
        }
    }

    public void setMediaList(List<MediaFileInfo> items) {
        this.adapter.setItems(items);
    }

    public PlayerView getPlayerView() {
        return this.playerView;
    }

    public void hideError() {
        errorHint.setVisibility(View.GONE);
    }

    public void scrollTo(int selectedFileIndex) {
        this.recyclerView.smoothScrollToPosition(selectedFileIndex);
    }

    public void setVideoPath(Uri uri) {
        this.timeline.setVideoPath(uri);
    }

    void setEndText(String time) {
        this.endPicker.setText(time);
    }

    /**
     * Refreshes this clip's list row after its range or labels change.
     */
    public void notifyMediaChanged(MediaFileInfo info) {
        if (this.adapter != null) {
            this.adapter.updateItem(info);
        }
    }
}
