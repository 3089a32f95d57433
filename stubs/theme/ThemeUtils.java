// Stand-in for Material's MaterialAttributes under the name theme.ThemeUtils: hands on to the
// served com.google.android.material.resources.MaterialAttributes.
package theme;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** The boolean of theme attribute attr, or defaultValue when the theme has none. */
    public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }
}
