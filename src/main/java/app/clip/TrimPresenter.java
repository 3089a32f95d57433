/*
 * Drives a clip trimming screen. It takes list, timeline and button events from TrimView as a
 * TimelineCallback, plays the chosen clip in a VideoPlayer, and keeps each MediaFileInfo's start
 * and end offsets (percent of duration) and time labels in step with the view. setView must come
 * first; restoreState then loads the clip list from a Bundle and selects a clip, which recreates
 * the player. While the player reports state 3 and is playing, a main-thread Handler polls the
 * position every 16 ms to move the playhead and jump back into the trim range. Confirming hands
 * the list to TrimResultListener and pops the fragment back stack.
 */
package app.clip;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.players.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

import player.VideoPlayerListener;
import app.media.TimeFormat;
import m3.i1_2;
import m3.j1_2;
import m3.n2_2;
import m3.s1_2;
import m3.u1_2;
import m3.v1_2;
import m3.w1_2;

import w4.h_2;

public class TrimPresenter implements TimelineCallback, VideoPlayerListener, TrimTimeDialog.TimeSelectionListener {
    /**
     * Activity whose support fragment manager shows the time dialogs and whose back stack is
     * popped on exit; also the context each new VideoPlayer is built with.
     */
    private final androidx.fragment.app.FragmentActivity host;
    /**
     * Set to "start_time_picker" or "end_time_picker" just before a TrimTimeDialog opens, so
     * onTimeSelected knows which edge the picked time belongs to.
     */
    String activePicker;
    /**
     * Clip length in ms while progress is being tracked, otherwise -1; the state listener sets it,
     * and -1 both ends the progress loop and makes onScale ignore seeks.
     */
    private long durationMs = -1;
    private TrimView view;
    /**
     * Every clip being trimmed; onRangeDragged writes edits back into it and onStart hands it to
     * the result listener.
     */
    private ArrayList<MediaFileInfo> selectedMedia;
    /**
     * Clip currently loaded in the player, whose offsets are percentages of its duration.
     */
    private MediaFileInfo mediaInfo;
    private TrimResultListener resultListener;
    private VideoPlayer player;
    /**
     * Bound to the main looper so it can touch the player and views; each message is one tick of
     * the progress loop.
     */
    private final Handler progressHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (view == null || durationMs <= -1)
                    return;
                // Fraction of the clip played, e.g. 15000 ms of a 60000 ms clip gives 0.25; it is
                // scaled by 100 before being compared with the offsets.
                float percentage = (float) (player.getPosition()) / durationMs;
                // Jump back to the trim start once playback leaves the selected range
                if (mediaInfo != null && player != null && (mediaInfo.getEndOffset() < percentage * 100 || mediaInfo.getStartOffset() > percentage * 100)) {
                    // With start 30 and end 80, a fraction of 0.25 falls before the range and
                    // seeks to 60000 * 0.3 = 18000 ms; returning here does not re-post the tick,
                    // so the loop resumes only when the state listener next starts it.
                    player.seekToPosition((long) (durationMs * (mediaInfo.getStartOffset() / 100)));
                    return;
                }

                view.setProgress(percentage);


                // Re-posts itself every 16 ms until one of the early returns ends the chain.
                progressHandler.sendEmptyMessageDelayed(0, 16);
            } catch (Exception ex) {
            }
        }
    };

    public TrimPresenter(androidx.fragment.app.FragmentActivity activity) {
        this.host = activity;
    }


    /**
     * Creates a fresh player, routes its callbacks to this presenter and shows it in the view's
     * PlayerView, so view must already be set.
     */
    private void initPlayer() {
        player = new VideoPlayer(this.host);
        player.setListener(this);
        view.getPlayerView().setPlayer(player.getPlayer());
        this.attachPlayerListener();
    }


    private void attachPlayerListener() {
        player.getPlayer().v(new v1_2.c_2() {

            @Override
            public void J(j1_2 j1_2Var) {
                w1_2.g(this, j1_2Var);
            }

            @Override
            public void O(TrackGroupArray trackGroupArray, h_2 trackSelections) {
                w1_2.v(this, trackGroupArray, trackSelections);
            }

            @Override
            public void Y(i1_2 timeline, int i) {
                w1_2.f(this, timeline, i);
            }

            @Override
            public void Z(v1_2 player, v1_2.d_2 events) {
                w1_2.b(this, player, events);
            }

            @Override
            public void a0(s1_2 playbackParameters) {
                w1_2.l(this, playbackParameters);
            }

            @Override
            public void b(u1_2 metadata) {
                w1_2.i(this, metadata);
            }

            @Override
            public void c(int repeatMode) {
                w1_2.q(this, repeatMode);
            }

            @Override
            public void f(int shuffleModeEnabled) {
                w1_2.k(this, shuffleModeEnabled);
            }

            @Override
            public void h(boolean isLoading) {
                w1_2.e(this, isLoading);
            }

            @Override
            public void h0(v1_2.b_2 playerError) {
                w1_2.a(this, playerError);
            }

            @Override
            public void i(int state) {
                w1_2.o(this, state);
            }

            @Override
            public void k(List cues) {
                w1_2.t(this, cues);
            }

            @Override
            public void k0(s1_2 playbackParameters) {
                w1_2.m(this, playbackParameters);
            }

            @Override
            public void l0(boolean playWhenReady) {
                w1_2.d(this, playWhenReady);
            }

            @Override
            public void m(boolean loading) {
                w1_2.c(this, loading);
            }

            @Override
            public void n() {
                w1_2.r(this);
            }

            @Override
            public void p(v1_2.f_2 positionInfo, v1_2.f_2 positionInfo2, int reason) {
                w1_2.p(this, positionInfo, positionInfo2, reason);
            }

            @Override
            public void q(int reason) {
                w1_2.j(this, reason);
            }

            @Override
            public void y(boolean shuffleModeEnabled) {
                w1_2.s(this, shuffleModeEnabled);
            }

            @Override
            public void F(n2_2 timeline, int reason) {
                w1_2.u(this, timeline, reason);
            }

            @Override
            public void X(boolean playWhenReady, int reason) {
                w1_2.h(this, playWhenReady, reason);
            }

            @Override
            public void I(boolean z, int i) {
                w1_2.n(this, z, i);
                try {

                    Log.d("devTestDebug", "onPlayerStateChanged: " + i);
                    // States 1, 2 and 4 set durationMs to -1, which ends the progress loop at its
                    // next tick; state 3 reads the duration and posts the first tick, but only
                    // when the player is playing.
                    switch (i) {
                        case 1:
                        case 4:
                        case 2: {
                            // Progress is only tracked while the player is ready and playing
                            durationMs = -1;
                            break;
                        }

                        case 3: {
                            if (player.isPlaying()) {
                                durationMs = player.getPlayer().getDuration();
                                progressHandler.sendEmptyMessage(0);
                            } else {
                                durationMs = -1;
                            }
                            break;
                        }

                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Does nothing while player is null, so callers create one first; the timeline gets the same
     * URI and is redrawn, then playback is requested with setPlayWhenReady(true).
     */
    private void loadUri(Uri mediaUri) {
        if (player != null) {
            player.prepareSource(mediaUri);
            view.setVideoPath(mediaUri);
            view.timeline.invalidate();
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onEnabledChanged(boolean playerEnabled) {

    }

    @Override
    public void onPlaybackStateChanged(boolean enabled) {

    }

    @Override
    public void reset() {

    }

    /**
     * Seeks to a percent of the clip on a 0-100 scale: percent 50 of a 60000 ms clip seeks to
     * 30000 ms; ignored while durationMs is not positive.
     */
    @Override
    public void onScale(float percent) {
        long duration = this.durationMs;
        if (duration > 0) {
            int position = (int) (duration * (percent / 100));
            try {
                player.seekToPosition(position);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Handles the done button: gives the edited list to the result listener, logging to
     * Crashlytics if none is set, then leaves through onStop.
     */
    @Override
    public void onStart() {
        if (this.resultListener != null)
            this.resultListener.onTrimmed(this.selectedMedia);
        else
            FirebaseCrashlytics.getInstance().log("Video trim fragment controller listener null in onDoneButtonClicked");
        onStop();
    }

    /**
     * Handles the up button, and also closes the screen after onStart.
     */
    @Override
    public void onStop() {
        // popBackStack runs only when the back stack holds an entry.
        if (host.getSupportFragmentManager().getBackStackEntryCount() > 0)
            host.getSupportFragmentManager().popBackStack();

    }

    /**
     * resetPlayer must run before loadUri, because loadUri skips everything while player is null.
     * Stored time texts win over ones computed from duration and offset, so labels picked in the
     * dialog survive reselecting the clip.
     */
    @Override
    public void onClipSelected(MediaFileInfo info, int position) {

        resetPlayer();
        loadUri(Uri.parse(info.getInputUri()));
        this.mediaInfo = info;
        this.view.selectItem(position);
        this.view.setTrimRange(info.getStartOffset(), info.getEndOffset());
        String startText = this.mediaInfo.getStartTimeText() != null ? this.mediaInfo.getStartTimeText() : TimeFormat.formatScaledTime(info.getDurationMs(), info.getStartOffset());
        String endText = this.mediaInfo.getEndTimeText() != null ? this.mediaInfo.getEndTimeText() : TimeFormat.formatScaledTime(info.getDurationMs(), info.getEndOffset());
        this.view.setStartText(startText);
        this.view.setEndText(endText);

    }

    /**
     * Live feedback while an edge moves: seeks to the moved edge and updates only that label,
     * without storing the offsets; left and right are on a 0-100 scale.
     */
    @Override
    public void onRangeChanged(float left, float right, boolean leftChanged) {
        try {
            this.player.seekToPosition(TimeFormat.percentOf(this.mediaInfo.getDurationMs(), leftChanged ? left : right));
        } catch (Exception ex) {

        }
        if (leftChanged)
            this.view.setStartText(TimeFormat.formatScaledTime(this.mediaInfo.getDurationMs(), left));

        else
            this.view.setEndText(TimeFormat.formatScaledTime(this.mediaInfo.getDurationMs(), right));
    }

    /**
     * Commits a finished drag into the current clip and into the list slot equal to it; if the
     * clip is not found in selectedMedia, nothing is stored or refreshed.
     */
    @Override
    public void onRangeDragged(float left, float right) {
        int index = this.selectedMedia.indexOf(this.mediaInfo);
        if (index == -1)
            return;
        this.mediaInfo.setStartOffset(left);
        this.mediaInfo.setEndOffset(right);
        this.mediaInfo.setStartTimeText(TimeFormat.formatScaledTime(this.mediaInfo.getDurationMs(), left));
        this.mediaInfo.setEndTimeText(TimeFormat.formatScaledTime(this.mediaInfo.getDurationMs(), right));
        this.selectedMedia.set(index, this.mediaInfo);
        this.view.notifyMediaChanged(this.mediaInfo);
    }

    /**
     * Opens the time dialog for the end edge ("time" false), passing both edges and the full
     * duration in ms under "mediaFile"; the edges go through TimeFormat.percentOf, the same
     * conversion used for seeking in onRangeChanged.
     */
    @Override
    public void onRangeReleased() {
        this.activePicker = "end_time_picker";
        TrimTimeDialog dialog = new TrimTimeDialog();
        dialog.setListener(this);
        dialog.setCancelable(true);
        long startDur = TimeFormat.percentOf(this.mediaInfo.getDurationMs(), this.mediaInfo.getStartOffset());
        long endDur = TimeFormat.percentOf(this.mediaInfo.getDurationMs(), this.mediaInfo.getEndOffset());
        Bundle bundle = new Bundle();
        bundle.putLong("startDur", startDur);
        bundle.putLong("endDur", endDur);
        bundle.putLong("mediaFile", this.mediaInfo.getDurationMs());
        bundle.putBoolean("time", false);
        dialog.setArguments(bundle);

        dialog.show(this.host.getSupportFragmentManager(), dialog.getTag());
    }

    /**
     * Same as onRangeReleased but for the start edge, marked by "time" true.
     */
    @Override
    public void onPlayheadReleased() {

        this.activePicker = "start_time_picker";
        TrimTimeDialog dialog = new TrimTimeDialog();
        dialog.setListener(this);
        dialog.setCancelable(true);
        long startDur = TimeFormat.percentOf(this.mediaInfo.getDurationMs(), this.mediaInfo.getStartOffset());
        long endDur = TimeFormat.percentOf(this.mediaInfo.getDurationMs(), this.mediaInfo.getEndOffset());
        Bundle bundle = new Bundle();
        bundle.putLong("startDur", startDur);
        bundle.putLong("endDur", endDur);
        bundle.putLong("mediaFile", this.mediaInfo.getDurationMs());
        bundle.putBoolean("time", true);
        dialog.setArguments(bundle);

        dialog.show(this.host.getSupportFragmentManager(), dialog.getTag());
    }

    /**
     * activePicker must have been set by one of the two dialog openers, since it is read without a
     * null check. The picked time in ms becomes a percent offset through TimeFormat.percentageOf,
     * and the timeline is then redrawn with both offsets.
     */
    @Override
    public void onTimeSelected(long time) {

        if (this.activePicker.equals("start_time_picker")) {
            this.mediaInfo.setStartOffset(TimeFormat.percentageOf(this.mediaInfo.getDurationMs(), time));
            this.view.setStartText(TimeFormat.formatMillis(time));
            this.mediaInfo.setStartTimeText(TimeFormat.formatMillis(time));
        } else {
            this.mediaInfo.setEndOffset(TimeFormat.percentageOf(this.mediaInfo.getDurationMs(), time));
            this.view.setEndText(TimeFormat.formatMillis(time));
            this.mediaInfo.setEndTimeText(TimeFormat.formatMillis(time));
        }
        this.view.setTrimRange(this.mediaInfo.getStartOffset(), this.mediaInfo.getEndOffset());
    }

    /**
     * Must be called before bindView, restoreState, release or any player setup, all of which
     * dereference view.
     */
    public void setView(TrimView view) {
        this.view = view;
    }

    /**
     * Registers for view events; pair with unbindView.
     */
    public void bindView() {
        this.view.registerListener(this);
    }

    public void unbindView() {
        this.view.unregisterListener(this);
    }

    /**
     * Frees the timeline before the player; view must still be set.
     */
    public void release() {
        this.view.timeline.release();
        releasePlayer();

    }

    public void pause() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    @Override
    public void refresh() {
        view.hideError();
    }

    /**
     * Pauses if needed and frees the player, swallowing any exception; the field still points at
     * the released instance afterwards.
     */
    void releasePlayer() {
        try {
            if (player != null) {
                player.pauseIfPlaying();
                player.releasePlayer();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Used on every clip switch: the old player is paused and released before a new one replaces
     * it, and the new one gets its own state listener.
     */
    public void resetPlayer() {
        if (player != null) {
            player.pausePlayer();
            player.releasePlayer();
        }
        initPlayer();
    }

    public void setResultListener(TrimResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Expects the list under "SELECTED_FILE" and an index under "selected_index" (default 0). If
     * the list is null or the index is past its end, no clip is selected and only the scroll
     * happens.
     */
    public void restoreState(Bundle savedState) {
        this.selectedMedia = (ArrayList<MediaFileInfo>) savedState.getSerializable("SELECTED_FILE");
        view.setMediaList(this.selectedMedia);

        // A player exists even when no clip can be selected; onClipSelected replaces it through
        // resetPlayer.
        initPlayer();

        int pos = savedState.getInt("selected_index", 0);

        if (this.selectedMedia != null && this.selectedMedia.size() > pos) {
            onClipSelected(this.selectedMedia.get(pos), pos);
        }
        view.scrollTo(pos);
    }

    public interface TrimResultListener {
        /**
         * Called with the selected files and their trim ranges when the user confirms.
         *
         * @param selectedFiles the selected files
         */
        void onTrimmed(ArrayList<MediaFileInfo> selectedFiles);
    }


}
