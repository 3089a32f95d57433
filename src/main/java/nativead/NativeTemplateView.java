/*
 * Hosts a native ad template inside a FrameLayout. setTemplateView maps a template type to a
 * layout resource and inflates it as children of this view. bindViews, which onFinishInflate calls
 * and which is also public, then looks up those children by id into fields. setStyles pushes a
 * NativeAdStyle onto whichever of those fields are non-null. Styles therefore reach only views
 * that were bound before setStyles runs. Every style value is optional: null drawables and
 * typefaces, and colors and sizes not above zero, are skipped.
 */
package nativead;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.draranor.adhelper.util.TemplateType;

import templateres.TemplateLayouts;
import templateres.ViewIds;

public class NativeTemplateView extends FrameLayout
{

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    /**
     * Starts as the native advanced type, while layoutId stays 0 until setTemplateView runs.
     */
    private int templateType = TemplateType.TYPE_NATIVE_ADVANCED_TEMPLATE_222.getValue();
    private int layoutId;

    private TextView headlineView;
    private ImageView iconView;
    private Button callToActionView;
    private TextView bodyView;
    private RatingBar ratingBar;
    private TextView advertiserView;
    private MediaView mediaView;
    private NativeAdStyle styles;
    private ViewGroup containerView;

    public NativeTemplateView(Context context) {
        super(context);
    }


    /**
     * True only when the ad names a store but no advertiser; TextUtils.isEmpty treats null and ""
     * alike, so a null store gives false.
     */
    private boolean isStoreWithoutAdvertiser(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser);
    }

    /**
     * Requires styles to be non-null, since it is read first with no check; each view field may be
     * null and is checked before use.
     */
    private void applyStyles() {
        ColorDrawable containerBackground = styles.getContainerBackground();
        // The container background is also spread onto the headline, body and advertiser text,
        // except that small template 3 skips the headline and advertiser.
        if (containerBackground != null) {
            if (containerView != null) {
                containerView.setBackground(containerBackground);
            }

            if (headlineView != null && templateType != TemplateType.TYPE_SMALL_TEMPLATE_3.getValue()) {
                headlineView.setBackground(containerBackground);
            }

            if (bodyView != null) {
                bodyView.setBackground(containerBackground);
            }

            if (advertiserView != null && templateType != TemplateType.TYPE_SMALL_TEMPLATE_3.getValue()) {
                advertiserView.setBackground(containerBackground);
            }
        }


        Typeface typeface = styles.getHeadlineTypeface();
        if (typeface != null && headlineView != null) {
            headlineView.setTypeface(typeface);
        }
        typeface = styles.getBodyTypeface();
        if (typeface != null && bodyView != null) {
            bodyView.setTypeface(typeface);
        }
        typeface = styles.getAdvertiserTypeface();
        if (typeface != null && advertiserView != null) {
            advertiserView.setTypeface(typeface);
        }
        typeface = styles.getButtonTypeface();
        if (typeface != null && callToActionView != null) {
            callToActionView.setTypeface(typeface);
        }

        // Text color styles
        int color = styles.getHeadlineTextColor();
        // Only colors above zero are applied, so the default 0 keeps the color from the layout.
        if (color > 0) {
            if (headlineView != null) {
                headlineView.setTextColor(color);
            }
        }

        color = styles.getBodyTextColor();
        if (color > 0) {
            if (bodyView != null) {
                bodyView.setTextColor(color);
            }
        }

        color = styles.getAdvertiserTextColor();
        if (color > 0) {
            if (advertiserView != null) {
                advertiserView.setTextColor(color);
            }
        }

        color = styles.getButtonTextColor();
        if (color > 0) {
            if (callToActionView != null) {
                callToActionView.setTextColor(color);
            }
        }

        // TextView.setTextSize takes scaled pixels; a size of zero or less is skipped.
        float textSize = styles.getButtonTextSize();
        if (textSize > 0) {
            if (callToActionView != null) {
                callToActionView.setTextSize(textSize);
            }
        }

        textSize = styles.getHeadlineTextSize();
        if (textSize > 0) {
            if (headlineView != null) {
                headlineView.setTextSize(textSize);
            }
        }

        textSize = styles.getBodyTextSize();
        if (textSize > 0) {
            if (bodyView != null) {
                bodyView.setTextSize(textSize);
            }
        }

        textSize = styles.getAdvertiserTextSize();
        if (textSize > 0) {
            if (advertiserView != null) {
                advertiserView.setTextSize(textSize);
            }
        }

        // Per-element backgrounds come after the container pass, so a set element background
        // replaces the container one on that view; small template 3 again skips the headline and
        // advertiser.
        ColorDrawable background = styles.getButtonBackground();
        if (background != null) {
            if (callToActionView != null) {
                callToActionView.setBackground(background);
            }
        }

        background = styles.getHeadlineBackground();
        if (background != null) {
            if (headlineView != null && templateType != TemplateType.TYPE_SMALL_TEMPLATE_3.getValue()) {
                headlineView.setBackground(background);
            }
        }

        background = styles.getBodyBackground();
        if (background != null) {
            if (bodyView != null) {
                bodyView.setBackground(background);
            }
        }

        background = styles.getAdvertiserBackground();
        if (background != null) {
            if (advertiserView != null && templateType != TemplateType.TYPE_SMALL_TEMPLATE_3.getValue()) {
                advertiserView.setBackground(background);
            }
        }

        // Redraw and re-measure so changed sizes, typefaces and backgrounds take effect.
        invalidate();
        requestLayout();
    }

    /**
     * Each lookup leaves its field null when the inflated layout has no view with that id, which
     * applyStyles tolerates; getNativeAdView can then return null.
     */
    public void bindViews() {
        nativeAdView = findViewById(ViewIds.nativeAdView);
        headlineView = findViewById(ViewIds.headline);
        bodyView = findViewById(ViewIds.body);
        advertiserView = findViewById(ViewIds.advertiser);
        ratingBar = findViewById(ViewIds.ratingBar);
        callToActionView = findViewById(ViewIds.callToAction);
        iconView = findViewById(ViewIds.icon);

        mediaView = findViewById(ViewIds.mediaView);

        // Crops media to fill its bounds.
        if (mediaView != null) {
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        containerView = findViewById(ViewIds.container);
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    /**
     * Names only the medium and small layout constants; any other layoutId, including 0 before a
     * template is set, gives an empty string.
     */
    public String getTemplateTypeName() {
        if (layoutId == TemplateLayouts.mediumTemplate) {
            return "medium_template";
        } else if (layoutId == TemplateLayouts.smallTemplate) {
            return "small_template";
        }
        return "";
    }


    /**
     * The superclass call comes first, then the children are bound to the fields.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Applies immediately; if the fields are not yet bound, nothing is styled and a later
     * bindViews does not reapply it.
     */
    public void setStyles(NativeAdStyle styles) {
        this.styles = styles;
        applyStyles();
    }

    /**
     * Each known type picks one layout, and any other value still becomes templateType but
     * inflates smallTemplate0. Inflating with this view as the parent attaches the new children,
     * so a second call adds another set beside the first.
     */
    public void setTemplateView(int templateType) {
        this.templateType = templateType;
        if (templateType == TemplateType.TYPE_SMALL_TEMPLATE_0.getValue()) {
            this.layoutId = TemplateLayouts.smallTemplate0;
        } else if (templateType == TemplateType.TYPE_SMALL_TEMPLATE_1.getValue()) {
            this.layoutId = TemplateLayouts.smallTemplate1;

        } else if (templateType == TemplateType.TYPE_SMALL_TEMPLATE_2.getValue()) {
            this.layoutId = TemplateLayouts.smallTemplate2;

        } else if (templateType == TemplateType.TYPE_SMALL_TEMPLATE_3.getValue()) {
            this.layoutId = TemplateLayouts.smallTemplate3;

        } else if (templateType == TemplateType.TYPE_MEDIUM_TEMPLATE_11.getValue()) {
            this.layoutId = TemplateLayouts.mediumTemplate;

        } else if (templateType == TemplateType.TYPE_NATIVE_ADVANCED_TEMPLATE_222.getValue()) {
            this.layoutId = TemplateLayouts.nativeAdvancedTemplate;
        } else {
            this.layoutId = TemplateLayouts.smallTemplate0;
        }
        // The inflater comes from this view's context, so the children share its theme.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(this.layoutId, this);
    }

}
