package app.promo.banner;

import com.draranor.video_isfresh27.R;

/**
 * Animations of the banner's countdown digits.
 */
public final class AnimRes {
    public static final int inAnim = R.anim.counter_in;
    public static final int outAnim = R.anim.counter_out;
}
