package app.interpolation.easing;

import android.view.animation.AnticipateInterpolator;

/**
 * The platform's AnticipateInterpolator with its default tension.
 */
public class AnticipateEasing extends AnticipateInterpolator {
}
