/*
 * Base screen for picking a time range in an audio file, playing it and showing the range on a
 * Waves waveform, either in trim mode (the range is kept) or cut mode (the range is removed). A
 * subclass calls initViews, then preparePlayer with a path and loadAudio, which builds an i2_2
 * player and fills the waveform on a background thread; onProgress, onComplete and the error
 * callbacks then drive the info label and the controls. Waveform callbacks and the time picker
 * write selectionStart, selectionEnd and currentPosition, which the main-thread progress loop and
 * clampSelection read to keep playback in the kept audio. The labels show the bounds and the
 * resulting length through formatTime. onBackPressed needs a second press within BACK_PENDING_MS
 * to abort generation or a running copy.
 */
package com.draranor.audio_video_manager.module;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velritro.waves.views.Waves;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.video_isfresh27.R;

import java.io.File;
import java.io.InvalidObjectException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.playback.PlaybackErrorListener;
import app.playback.PositionListener;

import m3.i1_2;
import m3.i2_2;
import m3.s1_2;
import m3.t_2;
import m3.v1_2;

import app.util.AppUtils;
import app.util.FileUtils;

public abstract class AudioCutterModule extends ProcessActivity implements PositionListener, PlaybackErrorListener {

    private static final int FRAME_DELAY_MS = 16;           // ~60 fps
    /**
     * Window in milliseconds after a back press during which a second press counts as a repeat;
     * resetBackPendingTask clears backPending when it ends.
     */
    private static final long BACK_PENDING_MS = 500L;

    // media player
    private i2_2 player;

    protected String title;
    public String audioPath;
    /**
     * Built from audioPath only after the file is known to exist; the wave thread reads it.
     */
    private File audioFile;
    /**
     * Main-looper handler of the progress loop; startProgressUpdates replaces it on each call.
     */
    private Handler handler;
    /**
     * Background waveform thread, set back to null only when setSampleFrom returns normally, so a
     * non-null value with a pending back press means generation can still be aborted.
     */
    private Thread waveThread;

    // zooming & ffwd and rewinding
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton playButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;

    // label view
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private TextView infoView;

    protected Waves waveView;
    /**
     * Selection bounds and playhead, all in milliseconds from the start of the audio; written by
     * the waveform callbacks and read by the progress loop and clampSelection.
     */
    protected long selectionEnd;
    protected long selectionStart;
    protected long currentPosition;

    /**
     * false is trim mode, where only the selection is kept and played; true is cut mode, where the
     * selection is removed and playback skips over it.
     */
    protected boolean cutMode = false;

    private boolean backPending = false;
    /**
     * Posted by armBackPress, so the second press must come within BACK_PENDING_MS.
     */
    private final Runnable resetBackPendingTask = () -> backPending = false;

    /**
     * When true, a first back press does not leave the screen and a second one cancels the file
     * copy through FileUtils.cancelCopy before finishing.
     */
    protected boolean backAllowed = false;

    /**
     * Splits the time by subtracting each whole part in turn: 3723004 ms gives 1 h, the remaining
     * 123004 ms give 2 min, the remaining 3004 ms give 3 s and 4 ms, printed as "01:02:03:004".
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    private String formatTime(long millis) {
        long hr = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hr);
        long min = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(min);
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis);
        millis -= TimeUnit.SECONDS.toMillis(sec);


        return String.format(Locale.US,"%02d:%02d:%02d:%03d", hr, min, sec, millis);
    }

    /**
     * Marks the first press and schedules the reset on the UI handler.
     */
    private void armBackPress() {
        backPending = true;
        getUiHandler().postDelayed(resetBackPendingTask, BACK_PENDING_MS);
    }


    /**
     * Pauses only when a player exists and its E() check is true; synchronized on the activity
     * like seekPlayer and updateTimeLabels.
     */
    private synchronized void pauseIfPlaying() {
        if ((player == null) || !player.E()) return;
        player.pause();
    }

    /**
     * handle progressions
     */
    private void startProgressUpdates() {
        // Each message scrolls the waveform to the player's Z() time once the view is initiated,
        // and while E() stays true stores that time as currentPosition, applies continuePlaying
        // and reposts itself after FRAME_DELAY_MS; once E() is false no message is sent and the
        // loop stops until startProgressUpdates runs again.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // onDestroy and preparePlayer set player to null, which ends the loop here.
                if (player == null) return;
                if (waveView.isInitiated())
                    waveView.scrollToTime(player.Z());

                if (!player.E()) return;
                currentPosition = player.Z();

                continuePlaying();

                handler.sendEmptyMessageDelayed(0, FRAME_DELAY_MS);
            }
        };
        // The first message starts the loop at once.
        handler.sendEmptyMessage(0);
    }

    /**
     * keeps playback inside the trimmed selection, or skips over the cut range
     */
    private void continuePlaying() {
        // Trim mode: reaching the end pauses and seeks back to the start, so with a selection of
        // 2500 to 7500 ms a position of 7500 returns to 2500.
        if (!cutMode && currentPosition >= selectionEnd) {
            currentPosition = selectionStart;
            pauseIfPlaying();
            player.w(selectionStart);
            waveView.setPlayheadTime(currentPosition);
        }

        // Cut mode: a position inside the removed range, start inclusive and end exclusive, jumps
        // to its end, e.g. 3000 within 2500–7500 goes on from 7500.
        if (cutMode && currentPosition >= selectionStart && currentPosition < selectionEnd) {
            currentPosition = selectionEnd;
            player.w(selectionEnd);
        }
    }

    /**
     * play and pause button listener
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes through seekPlayer from the last stored position, so playback resumes at
            // currentPosition.
            seekPlayer(currentPosition);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    protected void initViews() {
        zoomInButton = findViewById(R.id.zoom_in_btn);
        // The zoom buttons do nothing until the waveform reports it is initiated.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!waveView.isInitiated())
                    return;
                waveView.zoomIn();
            }
        });

        zoomOutButton = findViewById(R.id.zoom_out_btn);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!waveView.isInitiated())
                    return;
                waveView.zoomOut();
            }
        });

        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(playClickListener);
        // Playback buttons stay disabled until onComplete() enables them after the waveform is ready.
        playButton.setEnabled(false);

        rewindButton = findViewById(R.id.rew);
        rewindButton.setOnClickListener(rewindClickListener);
        rewindButton.setEnabled(false);

        forwardButton = findViewById(R.id.ffwd);
        forwardButton.setOnClickListener(forwardClickListener);
        forwardButton.setEnabled(false);


        waveView = findViewById(R.id.waveform);
        waveView.setWaveListener(this);
        waveView.setSeekbarListener(this);

        infoView = findViewById(R.id.waveform_info_msg);

        startTimeView = findViewById(R.id.start_time);
        // markDialogPending runs before showTimePicker, so further taps return early while the
        // picker is pending; the last argument says whether the start (true) or the end (false) is
        // edited.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!waveView.isInitiated())
                    return;
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                showTimePicker(v.getContext(), selectionStart, selectionEnd, totalDuration, true);
            }
        });
        endTimeView = findViewById(R.id.end_time);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!waveView.isInitiated())
                    return;
                if (AppUtils.isDialogPending()) return;
                AppUtils.markDialogPending();
                showTimePicker(v.getContext(), selectionStart, selectionEnd, totalDuration, false);
            }
        });
        durationView = findViewById(R.id.audio_duration);
    }

    private final View.OnClickListener rewindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Steps only while E() is true; the new time is 5000 ms back, clamped to
            // selectionStart, e.g. 3000 with a start of 2500 gives 2500 rather than -2000.
            if (player == null || !player.E()) return;
            long position = player.Z() - 5000;
            if (position < selectionStart) position = selectionStart;
            player.w(position);
        }
    };

    private final View.OnClickListener forwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same step 5000 ms forward, clamped to selectionEnd.
            if (player == null || !player.E()) return;
            long position = player.Z() + 5000;
            if (position > selectionEnd) position = selectionEnd;
            player.w(position);
        }
    };


    /**
     * Empty hook for subclasses.
     */
    protected void setupExtras() {

    }

    /**
     * plays and pauses audio
     */
    private synchronized void seekPlayer(long startMillis) {
        // With E() true the call pauses; otherwise it calls w with startMillis and then e.
        if ((player == null)) return;
        if (player.E()) {
            pauseIfPlaying();
        } else {
            player.w(startMillis);
            player.e();
        }
    }

    /**
     * The icon follows the player's E() state; called from the player listener.
     */
    private void updatePlayButton() {
        playButton.setImageResource(
                player != null && player.E() ? R.drawable.avm_pause : R.drawable.avm_play
        );
    }

    /***
     * All the call back goes there
     */
    @Override
    public void onOffsetChanged(long offsetMillis) {
        // Unlike onCacheAt and onKeyFrameAt, this end update does not clamp the playhead.
        selectionEnd = offsetMillis;
        updateTimeLabels();
    }

    @Override
    public void onProgress(int progress) {
        // The counter is formatted with the value passed in; loadAudio shows it with 0 first.
        infoView.setText(getString(R.string.progress_counter, progress));
    }


    @Override
    public void onComplete() {
        infoView.setVisibility(View.GONE);
        waveView.setVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.VISIBLE);
        zoomOutButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(true);
        rewindButton.setEnabled(true);
        forwardButton.setEnabled(true);

        // The first selection is the middle half of the audio, at least 500 ms long: 10000 ms
        // gives half 5000, start 2500, end 7500; 600 ms gives half 500, start 50, end 550.
        long half = Math.max(waveView.getDuration() / 2, 500);
        selectionStart = (waveView.getDuration() - half) / 2;
        selectionEnd = (selectionStart + half);

        waveView.setSelectionStartTime(selectionStart);
        waveView.setSelectionEndTime(selectionEnd);

        currentPosition = selectionStart;
        waveView.setPlayheadTime(currentPosition);

        // updateDurationLabel needs totalDuration in cut mode, so it is set before the labels are
        // refreshed.
        setTotalDuration(waveView.getDuration());

        updateTimeLabels();
    }

    @Override
    public void onErrors(List<? extends Throwable> errors) {
        // Shows the error text in place of the progress counter, hides zooming and reports each
        // error to Crashlytics.
        infoView.setText(getString(R.string.error_extracting_file));
        zoomInButton.setVisibility(View.INVISIBLE);
        zoomOutButton.setVisibility(View.INVISIBLE);

        for (Throwable error : errors) {
            FirebaseCrashlytics.getInstance().recordException(error);
        }
    }

    @Override
    public void onError(Throwable error) {
        infoView.setText(getString(R.string.error_extracting_file));
        zoomInButton.setVisibility(View.INVISIBLE);
        zoomOutButton.setVisibility(View.INVISIBLE);

        FirebaseCrashlytics.getInstance().recordException(error);
    }


    @Override
    public void onBufferAt(long offsetMillis) {

        // A time is taken in trim mode only inside the selection, and in cut mode only outside it
        // or on its edge; with 2500–7500, 3000 is taken in trim mode but ignored in cut mode. An
        // accepted time moves the playhead, calls w and calls e when E() is false.
        boolean insideTrim = !cutMode && offsetMillis >= selectionStart && offsetMillis <= selectionEnd;
        boolean outsideCut = cutMode && (offsetMillis <= selectionStart || offsetMillis >= selectionEnd);

        if (!insideTrim && !outsideCut) {
            return;
        }
        currentPosition = offsetMillis;
        waveView.setPlayheadTime(currentPosition);
        if (player != null) {
            player.w(currentPosition);
        }
        if (player != null && !player.E())
            player.e();
    }


    @Override
    public void onCacheAt(long offsetMillis) {
        // Only the field changes here; the waveform handle is not moved, unlike in onTimeSelected.
        selectionStart = offsetMillis;
        updateTimeLabels();
        clampSelection();
    }

    @Override
    public void onPositionChanged(long offsetMillis) {
        // Unlike onCacheAt, this start update does not clamp the playhead.
        selectionStart = offsetMillis;
        updateTimeLabels();
    }

    @Override
    public void onKeyFrameAt(long offsetMillis) {
        selectionEnd = offsetMillis;
        updateTimeLabels();
        clampSelection();
    }

    @Override
    public void onTimeSelected(long offsetMillis, boolean isStartHandle) {
        // The picker result goes both to the field and to the waveform so the handle moves, then
        // the playhead is clamped.
        if (isStartHandle) {
            selectionStart = offsetMillis;
            waveView.setSelectionStartTime(offsetMillis);
        } else {
            selectionEnd = offsetMillis;
            waveView.setSelectionEndTime(offsetMillis);
        }
        updateTimeLabels();
        clampSelection();
    }

    /**
     * Moves the playhead out of the part that will be removed and shows it on the waveform
     */
    private void clampSelection() {

        // Trim mode: a playhead outside the selection, bounds inclusive, moves to selectionStart,
        // e.g. 8000 with 2500–7500 becomes 2500. Cut mode: a playhead strictly inside the
        // selection moves to 0. The waveform playhead is refreshed in every case.
        if (cutMode || (currentPosition >= selectionStart && currentPosition <= selectionEnd)) {
            if (cutMode && currentPosition > selectionStart && currentPosition < selectionEnd)
                currentPosition = 0;
        } else
            currentPosition = selectionStart;
        waveView.setPlayheadTime(currentPosition);
    }

    @Override
    public void onDurationChanged(long durationMillis) {
        // Both a duration change and the start of a drag pause playback.
        handlePlayerPause();
    }

    @Override
    public void onStartDrag(long offsetMillis) {
        handlePlayerPause();

    }
    /***
     * All the call back ends here
     */

    @Override
    public void onProcessStarted() {
    }

    /**
     * Shows the selection start and end times
     */
    private synchronized void updateTimeLabels() {
        // An Exception while setting text is printed and dropped, so it does not abort the
        // callback that asked for the update.
        try {
            startTimeView.setText(formatTime(selectionStart));
            endTimeView.setText(formatTime(selectionEnd));
            updateDurationLabel(selectionStart, selectionEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Lets subclasses refresh the labels, e.g. after setTotalDuration.
     */
    protected void refreshTimeLabels() {
        updateTimeLabels();
    }

    public void onProcessFailed(String message) {
    }

    public void onProcessFinished(String path) {

    }

    public void onProcessCancelled() {

    }

    /**
     * Pauses playback
     */
    protected void handlePlayerPause() {
        // Delegates to pauseIfPlaying; the callbacks go through this protected method, so a
        // subclass can override it.
        pauseIfPlaying();
    }

    /**
     * Loads the audio file into the player and builds its waveform
     */
    protected void loadAudio() {
        // Any exception from the existence check goes to onError and loading stops.
        boolean fileExists;
        try {
            fileExists = audioPath != null && new File(audioPath).exists();
        } catch (Exception e) {
            onError(e);
            return;
        }
        if (fileExists) {

            audioFile = new File(audioPath);

            try {
                // The player is built with t_2 parameters, given the file as an i1_2 item through
                // m, then a is called and a listener is registered with Y; any exception in this
                // block is dropped and the waveform is still generated.
                t_2 trackSelectionParameters = new t_2.a_2()
                        .b(false)
                        .a();
                player = new i2_2.b_2(getActivityContext())
                        .A(trackSelectionParameters)
                        .z();
                i1_2 mediaItem = i1_2.b(audioPath != null ? Uri.fromFile(new File(audioPath)) : Uri.parse(""));
                player.m(mediaItem);
                player.a();
                player.Y(new v1_2.e_2() {
                    @Override
                    public void a0(s1_2 playbackException) {
                        Log.e("AudioCutterModule", "onPlayerError: ", playbackException);
                    }

                    @Override
                    public void l0(boolean playing) {

                        updatePlayButton();
                    }

                    @Override
                    public void q(int state) {
                        // For state values 1 and 4 playback pauses and the playhead goes back to
                        // selectionStart in trim mode or 0 in cut mode, skipping the view once the
                        // activity is finishing or destroyed; value 3 starts the progress loop.
                        switch (state) {
                            case 1:
                            case 4:
                                pauseIfPlaying();
                                updatePlayButton();
                                currentPosition = cutMode ? 0 : selectionStart;
                                if (!isFinishing() && !isDestroyed()) {
                                    waveView.setPlayheadTime(currentPosition);
                                }
                                break;
                            case 3:
                                startProgressUpdates();
                        }
                    }
                });
            } catch (Exception ignored) {
            }
            // The waveform stays hidden behind a progress counter starting at 0 until onComplete()
            // shows it; onProgress updates the counter.
            waveView.setVisibility(View.INVISIBLE);
            infoView.setText(getString(R.string.progress_counter, 0));
            infoView.setVisibility(View.VISIBLE);
            // setSampleFrom runs off the main thread; onBackPressed can interrupt this thread
            // while waveThread is still set.
            waveThread = new Thread() {
                public void run() {

                    try {
                        waveView.setSampleFrom(audioFile);
                        waveThread = null;
                    } catch (final Exception | OutOfMemoryError e) {
                        // onError changes views, which Android allows only on the main thread, so the
                        // error is posted there.
                        getUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onError(e);
                            }
                        });
                    }
                }
            };
            waveThread.setName("Wave_Generator");
            waveThread.start();
        } else {
            onError(new InvalidObjectException("File is invalid."));
        }
    }

    /**
     * Releases the player of the previous file, so that loadAudio builds a new one for this path.
     */
    protected void preparePlayer(String path) {
        audioPath = path;
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            // Setting player to null also ends any running progress loop at its next message.
            player = null;
        }
    }

    /**
     * The player buttons; onComplete enables them again once the next waveform is ready.
     */
    protected void setControlsEnabled(boolean enabled) {
        // Returns when initViews has not run, since the three buttons are assigned there together.
        if (playButton == null) return;
        playButton.setEnabled(enabled);
        rewindButton.setEnabled(enabled);
        forwardButton.setEnabled(enabled);
    }

    protected void setTotalDuration(long duration) {
        totalDuration = duration;
    }

    /***
     * Shows the length of the resulting audio
     */
    protected void updateDurationLabel(long start, long end) {
        long diff;
        // Cut mode shows what is left after removing the selection, trim mode the selection
        // itself: with 10000 ms total, 2500–7500 gives 5000 in both; 2000–9000 gives 3000 cut and
        // 7000 trim. A negative result prints a zero label instead.
        if (cutMode)
            diff = totalDuration - (end - start);
        else
            diff = (end - start);
        durationView.setText(diff < 0 ? "00:00:00:00" : formatTime(diff));
    }

    protected void setTitle2(String title) {
        this.title = title;
    }

    /**
     * Switches between cut and trim mode
     */
    protected void setCutMode(boolean enabled) {
        // The duration label and playhead are refreshed because both depend on the mode.
        this.cutMode = enabled;
        waveView.setMode(enabled ? Waves.MODE.MODE_CUT : Waves.MODE.MODE_TRIM);
        updateDurationLabel(selectionStart, selectionEnd);
        clampSelection();
    }

    /**
     * A second back press within the delay stops the waveform generation or cancels the running job
     */
    @Override
    public void onBackPressed() {

        // Playback pauses on every back press.
        pauseIfPlaying();

        // Second press within the window: while the waveform thread is set, the view is released
        // and the thread interrupted; otherwise, with backAllowed, the copy is cancelled. Both
        // paths then finish the activity.
        if (backPending && waveThread != null) {
            if (waveView != null) waveView.release();
            waveThread.interrupt();
        } else if (backPending && backAllowed) {
            FileUtils.cancelCopy();
        } else {
            // First press, or a repeat with nothing to stop: arms the window, and leaves at once
            // only when backAllowed is false and no waveform thread is running.
            armBackPress();
            if (!backAllowed && (waveThread == null || !waveThread.isAlive()))
                super.onBackPressed();
            return;
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground.
        pauseIfPlaying();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after super.onDestroy and set to null, which stops the progress
        // loop at its next message; release failures are ignored.
        if (player != null) {
            try {
                player.release();
            } catch (Exception ignored) {
            }
            player = null;
        }
    }
}
