package app.widget;

import android.content.res.Resources;

/** Density-independent pixels to pixels, with the system's display metrics. */
public class DisplayUtils {
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }
}
