/*
 * Holds shared time interpolators for animations and small linear-interpolation helpers for float
 * and int values. clampedLerp maps a value from an input range onto an output range through lerp,
 * and pins the result at the range ends outside that input range.
 */
package app.interpolation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.interpolation.easing.AnticipateEasing;
import app.interpolation.easing.AnticipateOvershootEasing;
import app.interpolation.easing.OvershootEasing;

public class Interpolators {

    public final static TimeInterpolator linearInterpolator = new LinearInterpolator();
    public final static TimeInterpolator overshootInterpolator = new OvershootEasing();
    public final static TimeInterpolator anticipateInterpolator = new AnticipateEasing();
    public final static TimeInterpolator anticipateOvershootInterpolator = new AnticipateOvershootEasing();
    public final static TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();


    /**
     * Linear Interpolation
     *
     * @param sourceMin source's min value
     * @param sourceMax source's max value
     * @param ratio     between 0-1
     * @return sourceMin + ratio * (sourceMax - sourceMin)
     */
    public static float lerp(float sourceMin, float sourceMax,
                             float ratio) {
        // The ratio is not clamped, so results can fall outside the range: from 0 to 10 at ratio
        // 1.5 gives 15.
        return sourceMin + ratio * (sourceMax - sourceMin);
    }


    public static float clampedLerp(float sourceMin, float sourceMax,
                                    float sourceStart, float sourceEnd,
                                    float currentValue) {
        // Below the start the result stays at sourceMin, and above the end it stays at sourceMax.
        // For example, with an input range of 0 to 100 and an output range of 0 to 1, a value of
        // 25 gives a ratio of 0.25 and a result of 0.25.
        if (currentValue < sourceStart) return sourceMin;
        if (currentValue > sourceEnd) return sourceMax;

        return lerp(sourceMin, sourceMax, (currentValue - sourceStart) / (sourceEnd - sourceStart));
    }

    public static int lerpInt(int sourceMin, int sourceMax,
                                          float ratio) {
        // Only the offset is rounded and the ratio is not clamped: from 0 to 10 at ratio 0.26
        // gives 0 + round(2.6) = 3.
        return sourceMin + Math.round(ratio * (sourceMax - sourceMin));
    }


}
