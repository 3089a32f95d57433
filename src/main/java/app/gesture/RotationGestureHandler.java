/*
 * Turns one-finger drags into a two-dimensional offset rotated by the current device angle, so the
 * drag direction follows how the device is held. GestureDetector, fed through onTouch, calls
 * onDown to record the start point and onScroll for each move, and each move updates the shared
 * offset and passes it to the listener. setAngle writes the angle through a volatile field that
 * onScroll reads, and single taps are forwarded unchanged.
 */
package app.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class RotationGestureHandler extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, DeviceOrientationListener.Listener {
    private final GestureDetector gestureDetector;
    private final RotationListener listener;
    /**
     * Deltas are measured from this point rather than from the detector's distanceX and distanceY.
     */
    private final PointF lastTouch = new PointF();
    /**
     * Accumulates over all drags and is never reset here; the listener receives this same object
     * each time.
     */
    private final PointF offset = new PointF();
    private final float scale;
    private volatile float angle;

    public interface RotationListener {
        void onOffsetChanged(PointF offset);

        boolean onSingleTapUp(MotionEvent e);
    }

    public RotationGestureHandler(Context context, RotationListener listener, float metric) {
        this.listener = listener;
        this.scale = metric;
        this.gestureDetector = new GestureDetector(context, this);
        // The angle starts at π until the first setAngle call.
        this.angle = 3.1415927F;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        lastTouch.set(e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Dividing by scale converts pixels to offset units, e.g. a 30 px move with scale 10 gives
        // 3.
        var deltaX = (e2.getX() - lastTouch.x) / scale;
        var deltaY = (e2.getY() - lastTouch.y) / scale;

        lastTouch.set(e2.getX(), e2.getY());

        // Read the volatile angle once so cos and sin use the same value
        double currentAngle = angle;
        var cosAngle = (float) Math.cos(currentAngle);
        var sinAngle = (float) Math.sin(currentAngle);

        // Rotates the delta by the angle; at the initial π, cos is -1 and sin is about 0, so x
        // grows by deltaX and y shrinks by deltaY.
        offset.x -= cosAngle * deltaX - sinAngle * deltaY;
        offset.y += sinAngle * deltaX + cosAngle * deltaY;

        // Only y is clamped, to the range -45 to 45; x is unbounded.
        offset.y = Math.max(-45.0F, Math.min(45.0F, offset.y));

        listener.onOffsetChanged(offset);

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return listener.onSingleTapUp(e);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void setAngle(float[] rotationVector, float angle) {
        // Only the negated angle is kept; the rotation vector is ignored.
        this.angle = -angle;
    }
}
