/*
 * A LinearSmoothScroller whose pace is scaled to the fragment's tool list, so a scroll across the
 * whole list takes a fixed time.
 */
package app.purchase;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

class SpeedScaledScroller extends LinearSmoothScroller {
    final float speed;
    final InAppPurchaseFragment fragment;

    SpeedScaledScroller( InAppPurchaseFragment fragment, final Context context, final float speed) {
        super(context);
        this.fragment = fragment;
        this.speed = speed;
    }

    @Override
    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
        // Returns milliseconds per pixel as speed over the total range, e.g. 2000 / 4000 px = 0.5
        // ms, so the full range takes about 2000 ms.
        return speed / InAppPurchaseFragment.getPremiumToolList(this.fragment).computeVerticalScrollRange();
    }
}
