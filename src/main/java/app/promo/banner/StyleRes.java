package app.promo.banner;

import com.draranor.video_isfresh27.R;

/**
 * Style of the banner's countdown digits.
 */
public final class StyleRes {
    public static final int counterText = R.style.CounterText;
}
