package app.interpolation.easing;

import android.view.animation.AnticipateOvershootInterpolator;

/**
 * The platform's AnticipateOvershootInterpolator with its default tension.
 */
public class AnticipateOvershootEasing extends AnticipateOvershootInterpolator {
}
