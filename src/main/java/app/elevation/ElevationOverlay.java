package app.elevation;

import android.content.Context;
import android.graphics.Color;

import color.ColorUtils;
import resids.ElevationDefaults;
import theme.ThemeUtils;

/**
 * Calculates an overlay to be applied to Surface colors, depending on the Surface's elevation and
 * the theme's overlay.
 */
public class ElevationOverlay {

  /**
   * Math.round(5.1) gives 5, so the surface tint is applied with alpha 5 of 255.
   */
  private static final int SURFACE_ALPHA = (int) Math.round(0.051 * 100);

  private final boolean enabled;

  private final int overlayColor;
  private final int surfaceColor;
  private final int backgroundColor;

  private final float displayDensity;

  /** Creates an elevation overlay with the context's theming. */
  public ElevationOverlay(Context context) {
    this(
      ThemeUtils.resolveBoolean(context, ElevationDefaults.overlayEnabled, false),
      ColorUtils.getColor(context, ElevationDefaults.overlayColor, 0),
      ColorUtils.getColor(context, ElevationDefaults.surfaceColor, 0),
      ColorUtils.getColor(context, ElevationDefaults.backgroundColor, 0),
      context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlay(
    boolean enabled,
    int overlayColor,
    int surfaceColor,
    int backgroundColor,
    float displayDensity) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.surfaceColor = surfaceColor;
    this.backgroundColor = backgroundColor;
    this.displayDensity = displayDensity;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Returns a color with the elevation overlay applied to it. The alpha of the given color is
   * kept in the result.
   *
   * @param surfaceColor color to apply the elevation overlay to
   * @param elevation elevation level
   *
   * @return surfaceColor with elevation overlay applied to it
   */
  public int overlayOn(int surfaceColor, float elevation) {
    float overlayAlphaFraction = calculateOverlayAlpha(elevation);
    int backgroundAlpha = Color.alpha(surfaceColor);
    int backgroundAlphaOpaque = androidx.core.graphics.ColorUtils.setAlphaComponent(surfaceColor, 255);
    int compositeColor = ColorUtils.layer(backgroundAlphaOpaque, this.overlayColor, overlayAlphaFraction);
    // The surface tint is added only when there is some overlay and surfaceColor is not 0.
    if (overlayAlphaFraction > 0 && this.surfaceColor != 0) {
      int surfaceWithOverlayAlpha = androidx.core.graphics.ColorUtils.setAlphaComponent(this.surfaceColor, SURFACE_ALPHA);
      compositeColor = ColorUtils.composite(compositeColor, surfaceWithOverlayAlpha);
    }
    int compositedColor = androidx.core.graphics.ColorUtils.setAlphaComponent(compositeColor, backgroundAlpha);
    return compositedColor;
  }

  public int overlayIfEnabled(int backgroundColor, float elevation) {
    if (!enabled)
      return backgroundColor;
    else if (isSurfaceColor(backgroundColor))
      return overlayOn(backgroundColor, elevation);
    else
      return backgroundColor;
  }

  /** Returns true if the provided color, made opaque, equals {@link #backgroundColor}. */
  private boolean isSurfaceColor(int color) {
    // Only RGB is compared, so a translucent version of backgroundColor also matches.
    if (androidx.core.graphics.ColorUtils.setAlphaComponent(color, 255) == this.backgroundColor)
      return true;
    return false;
  }

  /**
   * Returns the alpha (as a percentage in 0..1) of the overlay needed to apply the specified
   * elevation to the current color.
   */
  public float calculateOverlayAlpha(float elevation) {
    // A density or elevation of zero or less gives no overlay. This also keeps the division below
    // off zero.
    if (displayDensity <= 0 || elevation <= 0) {
      return 0f;
    }
    float dp = elevation / displayDensity;
    // Example: elevation 8 at density 2 gives dp 4; log1p(4) is about 1.609, times 4.5 plus 2 is
    // about 9.24, which gives 0.092. Any positive elevation gives at least 0.02, and the result is
    // capped at 1.
    float alphaPercent = (float) Math.log1p(dp) * 4.5f + 2;
    alphaPercent = alphaPercent / 100;
    return alphaPercent > 1 ? 1 : alphaPercent;
  }
}
