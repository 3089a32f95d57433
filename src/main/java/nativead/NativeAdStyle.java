/*
 * Holds per-element styling for a native ad: text size, typeface, text color and background for
 * the button, headline, body and advertiser text, plus one container background. Values are read
 * back through getters. Unset numbers stay 0 and unset references stay null, and the consuming
 * view treats both as "leave as is". The nested Builder creates one instance up front and can set
 * only the container background, through the static helper at the end.
 */
package nativead;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class NativeAdStyle {

    /**
     * Sizes default to 0; the consuming view applies a size only when it is above zero.
     */
    private float buttonTextSize;
    private float headlineTextSize;
    private float bodyTextSize;
    private float advertiserTextSize;

    private Typeface buttonTypeface;
    private Typeface headlineTypeface;
    private Typeface bodyTypeface;
    private Typeface advertiserTypeface;

    /**
     * Colors default to 0 and are applied by the consuming view only when greater than zero.
     */
    private int buttonTextColor;
    private int headlineTextColor;
    private int bodyTextColor;
    private int advertiserTextColor;

    /**
     * Backgrounds stay null unless set, and a null one leaves the view's own background untouched.
     */
    private ColorDrawable buttonBackground;
    private ColorDrawable headlineBackground;
    private ColorDrawable bodyBackground;
    private ColorDrawable advertiserBackground;
    private ColorDrawable containerBackground;

    public ColorDrawable getButtonBackground() {
        return buttonBackground;
    }

    public float getButtonTextSize() {
        return buttonTextSize;
    }

    public Typeface getButtonTypeface() {
        return buttonTypeface;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public ColorDrawable getContainerBackground() {
        return containerBackground;
    }

    public ColorDrawable getHeadlineBackground() {
        return headlineBackground;
    }

    public float getHeadlineTextSize() {
        return headlineTextSize;
    }

    public Typeface getHeadlineTypeface() {
        return headlineTypeface;
    }

    public int getHeadlineTextColor() {
        return headlineTextColor;
    }

    public ColorDrawable getBodyBackground() {
        return bodyBackground;
    }

    public float getBodyTextSize() {
        return bodyTextSize;
    }

    public Typeface getBodyTypeface() {
        return bodyTypeface;
    }

    public int getBodyTextColor() {
        return bodyTextColor;
    }

    public ColorDrawable getAdvertiserBackground() {
        return advertiserBackground;
    }

    public float getAdvertiserTextSize() {
        return advertiserTextSize;
    }

    public Typeface getAdvertiserTypeface() {
        return advertiserTypeface;
    }

    public int getAdvertiserTextColor() {
        return advertiserTextColor;
    }

    /**
     * Each Builder owns a single style object, so a setter called after build still changes the
     * style already handed out.
     */
    public static class Builder {
        private NativeAdStyle style;

        public Builder() {
            style = new NativeAdStyle();
        }

        public Builder setContainerBackground(ColorDrawable background) {
            NativeAdStyle.applyContainerBackground(style, background);
            return this;
        }

        /**
         * Returns the same instance on every call, not a copy.
         */
        public NativeAdStyle build() {
            return style;
        }
    }


    /**
     * The only writer of containerBackground in this class; the Builder's setter routes through
     * it.
     */
    static void applyContainerBackground(NativeAdStyle style, ColorDrawable background) {
        style.containerBackground = background;
    }
}
