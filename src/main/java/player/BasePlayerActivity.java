/*
 * Hosts one media player for subclass activities and keeps a set of on-screen controls in step
 * with it. onCreate reads the launch code and builds the handler and progress task. A subclass
 * then calls initViews, which binds the views, wires the buttons and SeekBar, creates the player,
 * attaches a listener and loads mediaUri paused. While play-when-ready is set, a self-rescheduling
 * task refreshes the time labels and SeekBar and reports the position to onPositionChanged. Any
 * player error tears the player down and leaves it null, so most handlers check player before use.
 */
package player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.draranor.audio_video_manager.module.ProcessActivity;
import com.draranor.video_isfresh27.R;

import m3.MediaInfo;
import m3.PlayerEngine;
import m3.PlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import m3.TrackParams;
import com.google.android.exoplayer2.PlaybackException;

import app.util.AppUtils;

/**
 * Base class for player activities.
 * Provides shared playback infrastructure (player setup, play/pause,
 * seek buttons, SeekBar, progress updates) and hooks for subclasses.
 */
public abstract class BasePlayerActivity extends ProcessActivity {

    /**
     * Leaving the foreground pauses playback and stops the progress task; userPaused is left
     * unchanged here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    protected PlayerEngine player;
    /**
     * Must be assigned before initViews runs, because initViews reads it once to build the media
     * item; a null value falls back to an empty Uri.
     */
    protected Uri mediaUri;
    private PlayerView playerView;
    /**
     * Per instance, so each activity keeps the value its own intent supplied in onCreate.
     */
    protected int activityCode;
    /**
     * Created in onCreate and used to post and cancel progressRunnable.
     */
    protected Handler handler;
    protected Runnable progressRunnable;

    protected ProgressBar loadingProgress;
    protected TextView currentTimeView;
    protected TextView totalDurationView;
    protected ImageButton playPauseButton;
    protected ImageButton seekForwardButton;
    protected ImageButton seekBackwardButton;
    protected SeekBar seekBar;

    /**
     * Set only by the default play/pause button; the play-when-ready listener uses it to choose
     * between updateCurrentTime and updateTimeDisplay.
     */
    protected boolean userPaused = false;
    /**
     * Guards startProgressUpdates so repeated starts from the button and the listener post only
     * one chain of the progress task.
     */
    private boolean progressScheduled = false;

    // Trim range bounds in seconds, enforced by the SeekBar listener when activityCode == 1
    protected int lastLeftThumb;
    /**
     * Example: with lastLeftThumb 10 and lastRightThumb 30, a position of 30500 ms gives 30
     * seconds, which meets the right bound, so playback jumps back to 10000 ms and pauses.
     */
    protected int lastRightThumb;

    // ------------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is absent; only the value 1 turns on the trim-range check
        // in the SeekBar listener.
        activityCode = getIntent().getIntExtra("activity_code", 0);
        handler = new Handler();
        initProgressRunnable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates stop before release so the progress task cannot read the released player; the
        // field itself is not cleared here.
        stopProgressUpdates();
        releasePlayer();
    }

    // ------------------------------------------------------------------------
    // Player lifecycle
    // ------------------------------------------------------------------------

    private void releasePlayer() {
        if (player != null) {
            try {
                // Any exception from release is swallowed so teardown in onDestroy and showError
                // continues.
                player.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void initProgressRunnable() {
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Duration and position are read fresh on each run, so a duration that becomes
                // known after loading replaces the intent fallback on the next tick.
                long duration = getDurationMs();
                updateTimeDisplay(player.getCurrentPosition(), duration);
                onPositionChanged((int) player.getCurrentPosition());
                // Re-posts itself, so the chain keeps running until stopProgressUpdates removes
                // the pending callback; it reads player without a null check, so it must be
                // stopped before player is cleared.
                handler.postDelayed(progressRunnable, 1);
            }
        };
    }

    private void showError(Throwable t) {
        // Pausing comes first because pausePlayback does nothing once player is null; it also
        // stops the progress task before the field is cleared.
        pausePlayback();
        releasePlayer();
        // Clearing the field makes the button, SeekBar and listener null checks skip any further
        // work.
        player = null;
        playerView.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.GONE);
        findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
        // Only the total-duration label is reset to 00:00:00; the current-time label keeps its
        // last text.
        resetTimeDisplay();
    }

    private void startProgressUpdates() {
        // A second call while a chain is pending is ignored, so two starts still give one update
        // per tick.
        if (!progressScheduled) {
            progressScheduled = true;
            handler.postDelayed(progressRunnable, 1);
        }
    }

    private void stopProgressUpdates() {
        // Removing the pending callback ends the chain, since each run posts the next one only
        // after it has run.
        progressScheduled = false;
        handler.removeCallbacks(progressRunnable);
    }

    private void showPlayingState() {
        playPauseButton.setImageResource(R.drawable.avm_pause);
        // Progress updates are started directly here; the flag makes a later start from the
        // play-when-ready listener a no-op.
        player.setPlayWhenReady(true);
        startProgressUpdates();
    }

    // ------------------------------------------------------------------------
    // Time / duration helpers
    // ------------------------------------------------------------------------

    /**
     * Returns the duration the SeekBar should use (milliseconds).
     * Falls back to the intent-supplied duration when the player has no valid duration.
     * Subclasses may override.
     */
    public long getDurationMs() {
        // Example: a player reporting 0 or a negative duration yields the intent's duration extra,
        // while a reported 125000 is returned as is.
        if (player != null) {
            if (player.getDuration() <= 0) return getIntentDurationMs();
            return player.getDuration();
        }
        return getIntentDurationMs();
    }

    private long getIntentDurationMs() {
        long intentMs = 0;
        try {
            // Reads the long extra, defaulting to 0 when absent, and round-trips it through a
            // string; any failure leaves 0.
            intentMs = Long.parseLong(String.valueOf(getIntent().getLongExtra("duration", 0)));
        } catch (Exception ignored) {
        }
        return intentMs;
    }

    protected String formatTime(Long milliseconds) {
        // Each field takes the remainder after larger units, so 3725000 ms gives 1 hour, 62 − 60 =
        // 2 minutes and 3725 − 3720 = 5 seconds, shown as 01:02:05; hours are not wrapped at 24.
        return String.format(Locale.US, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    public void resetTimeDisplay() {
        // The null check covers calls made before initViews has bound the view.
        if (totalDurationView != null) {
            totalDurationView.setText(formatTime(0L));
        }
    }

    // ------------------------------------------------------------------------
    // Playback controls
    // ------------------------------------------------------------------------

    public void pausePlayback() {
        if (player != null) {
            // Only play-when-ready is cleared, keeping the loaded media and position; the icon
            // flips to play and the progress task stops.
            player.setPlayWhenReady(false);
            playPauseButton.setImageResource(R.drawable.avm_play);
            stopProgressUpdates();
        }
    }

    /**
     * Requires a non-null player; the SeekBar listener checks this before calling.
     */
    protected void seekToPosition(long progress) {
        player.seekTo(progress);
    }

    public void seekTo(int skipTime) {
        // Unlike seekToPosition, this does nothing when the player is null, as after an error.
        if (player != null) {
            player.seekTo(skipTime);
        }
    }

    // ------------------------------------------------------------------------
    // UI helpers called by subclasses
    // ------------------------------------------------------------------------

    protected void updateTimeDisplay(long currentMs, long durationMs) {
        currentTimeView.setText(formatTime(currentMs));
        totalDurationView.setText(formatTime(durationMs));
        // The SeekBar works in milliseconds, so its max is the duration and its progress the
        // position, both cast to int.
        seekBar.setMax((int) durationMs);
        seekBar.setProgress((int) currentMs);
    }

    protected void updateCurrentTime(long startTime) {
        // The bar takes the player's content position while the label shows the passed value,
        // which the listener supplies from getCurrentPosition.
        seekBar.setProgress((int) player.getContentPosition());
        currentTimeView.setText(formatTime(startTime));
    }

    /** Shows the total duration in the total-duration TextView from the current player state. */
    public void showDuration() {
        if (totalDurationView != null) {
            // Uses getDurationMs, so before the player knows a duration this shows the intent
            // extra.
            totalDurationView.setText(formatTime(getDurationMs()));
        }
    }

    // ------------------------------------------------------------------------
    // Hooks for subclasses
    // ------------------------------------------------------------------------

    /**
     * Called with the current position on each progress update and when playback
     * is resumed from the play/pause button. Does nothing by default.
     */
    public void onPositionChanged(int currentTimeMs) {
    }

    // ------------------------------------------------------------------------
    // initViews – shared setup
    // ------------------------------------------------------------------------

    protected void initViews() {

        // --- shared views ---
        loadingProgress = (ProgressBar) findViewById(R.id.loadingVPanel);

        // --- Common views ---
        currentTimeView   = (TextView)   findViewById(R.id.txt_currentTime);
        // Expects the layout to be set and mediaUri assigned; only the SeekBar lookup is
        // null-checked, so the other ids must exist in the layout.
        totalDurationView = (TextView)   findViewById(R.id.txt_totalDuration);
        playPauseButton   = (ImageButton) findViewById(R.id.btn_play_pause);
        seekForwardButton  = (ImageButton) findViewById(R.id.seek_forward_btn);
        seekBackwardButton = (ImageButton) findViewById(R.id.seek_backward_btn);


        // --- common button listeners ---
        seekForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Jumps 5000 ms from the current position, e.g. 12000 becomes 17000, and logs
                    // an analytics event naming the button.
                    player.seekTo(player.getCurrentPosition() + 5000);
                    Bundle bundle = new Bundle();
                    bundle.putString("player_btn", "FORWARD_BUTTON");
                    FirebaseAnalytics.getInstance(BasePlayerActivity.this).logEvent("MUSIC_PLAYER_BTN_CLICK_CNT", bundle);
                }
            }
        });

        seekBackwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    // Backward steps mirror the forward button, e.g. 12000 becomes 7000, with the
                    // same event name.
                    player.seekTo(player.getCurrentPosition() - 5000);
                    Bundle bundle = new Bundle();
                    bundle.putString("player_btn", "BACKWARD_BUTTON");
                    FirebaseAnalytics.getInstance(BasePlayerActivity.this).logEvent("MUSIC_PLAYER_BTN_CLICK_CNT", bundle);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.isPlaying()) {
                        // Recording the user pause makes the play-when-ready listener refresh the
                        // full time display rather than only the current time.
                        userPaused = true;
                        pausePlayback();
                        Bundle bundle = new Bundle();
                        bundle.putString("player_btn", "PAUSE_BUTTON");
                        FirebaseAnalytics.getInstance(BasePlayerActivity.this).logEvent("MUSIC_PLAYER_BTN_CLICK_CNT", bundle);
                    } else {
                        userPaused = false;
                        // The hook receives the resume position before playback restarts, so a
                        // subclass can adjust its state first.
                        onPositionChanged((int) player.getCurrentPosition());
                        showPlayingState();
                        Bundle bundle = new Bundle();
                        bundle.putString("player_btn", "PLAY_BUTTON");
                        FirebaseAnalytics.getInstance(BasePlayerActivity.this).logEvent("MUSIC_PLAYER_BTN_CLICK_CNT", bundle);
                    }
                }
            }
        });

        // --- create player and PlayerView ---
        TrackParams trackParams = new TrackParams.Builder()
                .setEnabled(false)
                .build();
        player = new PlayerFactory.Builder(this)
                .setTrackParams(trackParams)
                .build();
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.setUseController(false);
        playerView.requestFocus();
        playerView.setPlayer(player);

        // --- SeekBar ---
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    Log.d("VideoPlayer", "onProgressChanged : progress: " + progress + " " + seekBar.getMax());
                    // With activityCode 1 each change of the bar enforces the trim range: once the
                    // position reaches lastRightThumb seconds, playback returns to lastLeftThumb
                    // and pauses.
                    if (activityCode == 1 && player != null) {
                        // Integer division truncates the position to whole seconds before
                        // comparing it with the bound.
                        if (lastRightThumb <= player.getCurrentPosition() / 1000) {
                            Log.d("VideoPlayer", "onProgressChanged : lastRightThump: " + lastRightThumb);
                            player.seekTo(lastLeftThumb * 1000);
                            pausePlayback();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeking happens only when the drag ends, using the bar's millisecond
                    // progress, so intermediate drag positions do not seek.
                    final int progress = seekBar.getProgress();
                    Log.e("VideoPlayer", "onStopTrackingTouch : progress: " + progress);
                    if (player != null) {
                        seekToPosition(progress);
                    }
                }
            });
        }

        // --- playback listener – timing loop AND error handling ---
        player.addListener(new MediaInfo.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // The progress task follows play-when-ready, not the isPlaying callback.
                if (playWhenReady) {
                    startProgressUpdates();
                } else {
                    stopProgressUpdates();
                    playPauseButton.setImageResource(R.drawable.avm_play);
                }
                // When play-when-ready clears and userPaused is false, such as from onPause or the
                // end-of-media branch, only the bar and current time are refreshed; otherwise both
                // labels, the max and the progress are.
                if (player != null && !playWhenReady & !userPaused) {
                    updateCurrentTime(player.getCurrentPosition());
                } else if (player != null) {
                    updateTimeDisplay(player.getCurrentPosition(), getDurationMs());
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // States 1 and 3 hide the spinner and 2 shows it; values not listed are ignored.
                switch (playbackState) {
                    case 1:
                        loadingProgress.setVisibility(View.GONE);
                        break;
                    case 2:
                        loadingProgress.setVisibility(View.VISIBLE);
                        break;
                    // This state clears any error view, reveals the player view and shows the
                    // duration, keeping the play icon since loading starts paused.
                    case 3:
                        loadingProgress.setVisibility(View.GONE);
                        findViewById(R.id.error_msg).setVisibility(View.GONE);
                        BasePlayerActivity.this.playerView.setVisibility(View.VISIBLE);
                        playPauseButton.setImageResource(R.drawable.avm_play);
                        showDuration();
                        break;
                    case 4:
                        // Rewinding before pausing leaves the media ready to replay from the
                        // start; the hook runs last, after the controls are reset.
                        player.seekTo(0);
                        pausePlayback();
                        playPauseButton.setImageResource(R.drawable.avm_play);
                        onPlaybackEnded();
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Any playback error ends this player instance; a new one is made only if
                // initViews runs again.
                showError(error);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // Keeps the icon matched to the reported playing state, independent of the
                // play/pause button's own updates.
                playPauseButton.setImageResource(isPlaying ? R.drawable.avm_pause : R.drawable.avm_play);
            }
        });

        // --- load media ---
        try {
            // Exceptions thrown while building or preparing the item go to showError; errors
            // reported later arrive through onPlayerError.
            MediaItem mediaItem = MediaItem.fromUri(mediaUri != null ? mediaUri : Uri.parse(""));
            player.setMediaItem(mediaItem);
            player.prepare();
            // Loading leaves playback paused, so nothing plays until the play button or a subclass
            // sets play-when-ready.
            player.setPlayWhenReady(false);
            playPauseButton.setImageResource(R.drawable.avm_play);
        } catch (Exception e) {
            showError(e);
        }
    }

    /**
     * Called when playback reaches the ended state. Subclasses may override
     * to handle end-of-playback behaviour.
     */
    public void onPlaybackEnded() {
    }

    protected void setTotalTimeText(int totalTimeSeconds) {
        // Takes whole seconds, unlike formatTime, which takes milliseconds.
        totalDurationView.setText(AppUtils.formatSeconds(totalTimeSeconds));
    }

    protected void setPlayPauseClickListener(View.OnClickListener onClickListener) {
        // Replaces the default toggle set in initViews, so it must run after initViews and takes
        // over pausing, resuming and the analytics events.
        playPauseButton.setOnClickListener(onClickListener);
    }

    protected void showErrorMessage(String errorMsg) {
        // A null message leaves the current error text unchanged; visibility is not touched here.
        if (errorMsg == null) {
            return;
        }
        ((TextView) findViewById(R.id.error_msg)).setText(errorMsg);
    }
}
