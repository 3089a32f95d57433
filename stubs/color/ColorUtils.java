// Stand-in for Material's MaterialColors under the name color.ColorUtils: hands on to the served
// com.google.android.material.color.MaterialColors.
package color;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The color of theme attribute attr, or defaultValue when the theme has none. */
    public static int getColor(Context context, int attr, int defaultValue) {
        return MaterialColors.getColor(context, attr, defaultValue);
    }

    /** overlayColor at overlayAlpha (0..1 of its own alpha) over backgroundColor. */
    public static int layer(int backgroundColor, int overlayColor, float overlayAlpha) {
        return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }

    /** overlayColor over backgroundColor. */
    public static int composite(int backgroundColor, int overlayColor) {
        return MaterialColors.layer(backgroundColor, overlayColor);
    }
}
