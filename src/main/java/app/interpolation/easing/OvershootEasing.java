package app.interpolation.easing;

import android.view.animation.OvershootInterpolator;

/**
 * The platform's OvershootInterpolator with its default tension.
 */
public class OvershootEasing extends OvershootInterpolator {
}
