// Stand-in for waynell's video range slider (com.waynell.videorangeslider:library, not served
// here), under the renamed members the video cutter calls: a view with two thumbs over ticks
// 0..tickCount, a play-position mark, and a listener told of touches and range changes.
package com.waynell.videorangeslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch within two thumb widths of a thumb drags the nearer one, each move clamped so the left
 * never passes the right, while any other touch only reports the tapped tick; ticks map to x with
 * one thumb width left free at each side.
 */
public class RangeSlider extends View {

    /** a: a thumb was touched; b: the bar was tapped at a tick; c: the range changed; d: touch ended. */
    public interface a_2 {
        void a(RangeSlider slider);

        void b(int position);

        void c(RangeSlider slider, int leftValue, int rightValue);

        void d(RangeSlider slider);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbWidth;
    private a_2 listener;
    private int tickCount = 100;
    private int leftIndex = 0;
    private int rightIndex = 100;
    private int progress;
    private int selectionMode = 111;
    private int dragging; // 0 none, 1 left thumb, 2 right thumb

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setRangeChangeListener(a_2 listener) {
        this.listener = listener;
    }

    /** 111 keeps the range between the thumbs, 222 removes it; the removed part is shaded. */
    public void setRangeSelectionMode(int mode) {
        selectionMode = mode;
        invalidate();
    }

    public void setTickCount(int count) {
        tickCount = Math.max(1, count);
        leftIndex = 0;
        rightIndex = tickCount;
        invalidate();
    }

    public void setProgress(int position) {
        progress = position;
        invalidate();
    }

    /** Sets both thumbs, as the renamed setRangeIndex. */
    public void n(int leftValue, int rightValue) {
        leftIndex = clamp(leftValue);
        rightIndex = Math.max(leftIndex, clamp(rightValue));
        invalidate();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(tickCount, index));
    }

    private float xOf(int index) {
        return thumbWidth + (getWidth() - 2 * thumbWidth) * index / (float) tickCount;
    }

    private int indexOf(float x) {
        float usable = Math.max(1, getWidth() - 2 * thumbWidth);
        return clamp(Math.round((x - thumbWidth) / usable * tickCount));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = xOf(leftIndex), right = xOf(rightIndex), h = getHeight();
        paint.setColor(Color.argb(140, 0, 0, 0));
        if (selectionMode == 222) {
            canvas.drawRect(left, 0, right, h, paint);
        } else {
            canvas.drawRect(0, 0, left, h, paint);
            canvas.drawRect(right, 0, getWidth(), h, paint);
        }
        paint.setColor(Color.rgb(255, 193, 7));
        canvas.drawRect(left - thumbWidth, 0, left, h, paint);
        canvas.drawRect(right, 0, right + thumbWidth, h, paint);
        paint.setColor(Color.WHITE);
        float x = xOf(clamp(progress));
        canvas.drawRect(x - 2, 0, x + 2, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - xOf(leftIndex)), toRight = Math.abs(x - xOf(rightIndex));
                if (Math.min(toLeft, toRight) <= 2 * thumbWidth) {
                    dragging = toLeft <= toRight ? 1 : 2;
                    if (listener != null) listener.a(this);
                } else {
                    dragging = 0;
                    if (listener != null) listener.b(indexOf(x));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 0) return true;
                int index = indexOf(x);
                if (dragging == 1) leftIndex = Math.min(index, rightIndex);
                else rightIndex = Math.max(index, leftIndex);
                invalidate();
                if (listener != null) listener.c(this, leftIndex, rightIndex);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0 && listener != null) listener.d(this);
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
