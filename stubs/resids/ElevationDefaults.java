// Stand-in for the Material theme attributes of the elevation overlay under the name
// resids.ElevationDefaults: the served Material R.attr ids.
package resids;

import com.google.android.material.R;

public final class ElevationDefaults {
    public static final int overlayEnabled = R.attr.elevationOverlayEnabled;
    public static final int overlayColor = R.attr.elevationOverlayColor;
    public static final int surfaceColor = R.attr.elevationOverlayAccentColor;
    public static final int backgroundColor = R.attr.colorSurface;

    private ElevationDefaults() {
    }
}
