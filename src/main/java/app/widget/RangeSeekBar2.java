/*
 * Draws a video trim timeline and turns touches on it into progress changes. setVideoPath starts a
 * background thread that samples evenly spaced frames with MediaMetadataRetriever and posts them
 * back to the UI thread; release interrupts that thread and drops the frames. left, right and
 * current are fractions of the view width. onDraw tiles the frames across the width, shades
 * everything outside left..right, and draws the two handles and the play marker over them. A drag
 * chooses its target on ACTION_DOWN, moves that target on each ACTION_MOVE, and reports through
 * the Delegate between onStartTracking and onStopTracking.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The trim timeline: the clip's frames as a strip, two handles for the kept range (0..1 of the
 * clip) and a marker at the play position. Dragging a handle or the marker reports to the Delegate.
 */
public class RangeSeekBar2 extends View {

    /**
     * The timeline's reports. The widget calls onStartTracking, onStopTracking and onRangeUpdated;
     * they hand on to onDragStarted, onDragEnded and onTimelineLoaded, the names other users take.
     */
    public interface Delegate {
        /**
         * Called on every move while the marker is dragged, with the new position in 0..1.
         */
        void onPlayProgressChanged(float progress);

        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);

        default void onStartTracking() {
            onDragStarted();
        }

        default void onStopTracking() {
            onDragEnded();
        }

        /** The frames of the clip are drawn. */
        default void onRangeUpdated() {
            onTimelineLoaded();
        }

        default void onDragStarted() {
        }

        default void onDragEnded() {
        }

        default void onTimelineLoaded() {
        }
    }

    /**
     * Number of frames sampled per clip. Fewer are drawn when some cannot be decoded.
     */
    private static final int FRAME_COUNT = 8;
    /**
     * Drag targets. dragging holds one of them from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2, PLAY = 3;

    private final Paint shade = new Paint();
    private final Paint handle = new Paint();
    private final Paint marker = new Paint();
    private final List<Bitmap> frames = new ArrayList<>();
    private Delegate delegate;
    private float left = 0f;
    private float right = 1f;
    private float current = 0f;
    /**
     * Smallest gap kept between left and right while a handle is dragged. setProgressRange does
     * not apply it.
     */
    private float minProgressDiff = 0f;
    private int dragging = NONE;
    /**
     * The latest frame-loading thread. A finished load is applied only while it is still this
     * thread, so results from a superseded load are dropped.
     */
    private Thread loader;

    public RangeSeekBar2(Context context) {
        super(context);
        shade.setColor(0x99000000);
        handle.setColor(Color.YELLOW);
        marker.setColor(Color.WHITE);
    }

    public void attachTo(FrameLayout container, int height) {
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setMinProgressDiff(float minProgressDiff) {
        this.minProgressDiff = minProgressDiff;
    }

    public float getLeftProgress() {
        return left;
    }

    public float getRightProgress() {
        return right;
    }

    /** start and end in percent of the clip. */
    public void setRange(float start, float end) {
        // Converts percent to fractions, e.g. 25 and 75 become 0.25 and 0.75.
        setProgressRange(start / 100f, end / 100f);
    }

    /** start and end as fractions (0..1) of the clip. */
    public void setProgressRange(float start, float end) {
        // Each end is clamped to 0..1 on its own, so 1.2 becomes 1 and -0.1 becomes 0.
        left = clamp(start);
        right = clamp(end);
        invalidate();
    }

    public void setCurrentProgress(float progress) {
        current = clamp(progress);
        invalidate();
    }

    /** Loads the clip's frames off the main thread and redraws. */
    public void setVideoPath(Uri uri) {
        // Interrupts any earlier load and clears its frames, so only one loader feeds the strip at
        // a time.
        release();
        Context context = getContext().getApplicationContext();
        loader = new Thread(() -> {
            List<Bitmap> loaded = new ArrayList<>();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, uri);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration metadata is in milliseconds, while frame times are in microseconds,
                // hence the factor 1000. For a 10 s clip, 10000 ms becomes 10,000,000 µs, and
                // frame i is taken at i × 1,250,000 µs. A missing value gives 0, so every sample
                // asks for time 0.
                long durationUs = duration == null ? 0 : Long.parseLong(duration) * 1000;
                // Checks the interrupt flag between frames, so release or a newer setVideoPath
                // stops the sampling early.
                for (int i = 0; i < FRAME_COUNT && !Thread.currentThread().isInterrupted(); i++) {
                    Bitmap frame = retriever.getFrameAtTime(durationUs * i / FRAME_COUNT);
                    if (frame != null) {
                        loaded.add(frame);
                    }
                }
            } catch (Exception ignored) {
                // no frames: the strip stays plain
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // Captured so the posted runnable can compare it against loader on the UI thread.
            Thread self = Thread.currentThread();
            if (!self.isInterrupted()) {
                post(() -> {
                    // release or a later setVideoPath has replaced this loader in the meantime, so
                    // these frames are stale.
                    if (loader != self) {
                        return;
                    }
                    frames.clear();
                    frames.addAll(loaded);
                    invalidate();
                    if (delegate != null) {
                        // Fires only after the new frames are in place and a redraw is queued.
                        delegate.onRangeUpdated();
                    }
                });
            }
        });
        loader.start();
    }

    /** Stops loading frames and drops them. */
    public void release() {
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
        frames.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (!frames.isEmpty()) {
            // Frames share the width equally and are stretched to the full height, e.g. 8 frames
            // on 800 px are 100 px wide each.
            float frameWidth = (float) width / frames.size();
            for (int i = 0; i < frames.size(); i++) {
                canvas.drawBitmap(frames.get(i), null, new RectF(i * frameWidth, 0, (i + 1) * frameWidth, height), null);
            }
        }
        // Handle thickness is a fifth of the view height. Each handle is drawn inside the kept
        // range, against its edge.
        float handleWidth = height / 5f;
        canvas.drawRect(0, 0, left * width, height, shade);
        canvas.drawRect(right * width, 0, width, height, shade);
        canvas.drawRect(left * width, 0, left * width + handleWidth, height, handle);
        canvas.drawRect(right * width - handleWidth, 0, right * width, height, handle);
        // A 4 px wide marker centred on the play position.
        canvas.drawRect(current * width - 2, 0, current * width + 2, height, marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch x as a clamped fraction of the width. A zero width maps every touch to 0.
        float x = getWidth() == 0 ? 0 : clamp(event.getX() / getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit radius is half the height, expressed as a fraction of the width: height
                // 100 on width 1000 gives 0.05. Left is tested before right, so when the handles
                // are close together the left one wins. A touch near neither handle drags the
                // marker.
                float near = getHeight() / 2f / Math.max(1, getWidth());
                dragging = Math.abs(x - left) <= near ? LEFT : Math.abs(x - right) <= near ? RIGHT : PLAY;
                if (delegate != null) {
                    delegate.onStartTracking();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == LEFT) {
                    // Keeps left at least minProgressDiff below right, e.g. with right 0.6 and a
                    // gap of 0.1, left is capped at 0.5.
                    left = Math.min(x, right - minProgressDiff);
                    if (delegate != null) delegate.onLeftProgressChanged(left);
                } else if (dragging == RIGHT) {
                    // Keeps right at least minProgressDiff above left, mirroring the left handle.
                    right = Math.max(x, left + minProgressDiff);
                    if (delegate != null) delegate.onRightProgressChanged(right);
                } else if (dragging == PLAY) {
                    // The marker may move outside left..right; only the 0..1 clamp above bounds
                    // it.
                    current = x;
                    if (delegate != null) delegate.onPlayProgressChanged(current);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                if (delegate != null) {
                    delegate.onStopTracking();
                }
                return true;
        }
        // Other actions, such as extra pointers, go to the default handling.
        return super.onTouchEvent(event);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
