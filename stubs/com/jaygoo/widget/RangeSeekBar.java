// Stand-in for jaygoo's RangeSeekBar (com.github.Jay-Goo:RangeSeekBar, not served here): a bar with
// two thumbs at their values (0..100), drawn in the clip list; the app shows it without touches.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RangeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float leftValue = 0f;
    private final float rightValue = 100f;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), cy = getHeight() / 2f, r = getHeight() / 4f;
        float left = r + (w - 2 * r) * leftValue / 100f, right = r + (w - 2 * r) * rightValue / 100f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(r, cy - 2, w - r, cy + 2, paint);
        paint.setColor(isEnabled() ? Color.rgb(255, 193, 7) : Color.GRAY);
        canvas.drawRect(left, cy - 2, right, cy + 2, paint);
        canvas.drawCircle(left, cy, r, paint);
        canvas.drawCircle(right, cy, r, paint);
    }
}
