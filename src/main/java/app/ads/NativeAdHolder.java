package app.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;

import java.lang.ref.WeakReference;

import x6.NativeAdLoader;

/**
 * Holds the settings of one native ad request (layout mode, target container, layout id, host
 * reference and ad unit id) and serves as that request's load listener. When the ads SDK delivers
 * an ad, it hands itself and the ad to loader.showAd, which receives everything needed to place
 * it.
 */
public final class NativeAdHolder implements NativeAd.OnNativeAdLoadedListener {
    public final boolean isCompact;
    public final NativeAdLoader loader;
    public final Context context;
    public final ViewGroup container;
    public final int layoutId;
    /**
     * A weak reference does not keep the host alive, so its referent may already be cleared when
     * the ad arrives.
     */
    public final WeakReference hostRef;
    public final String adUnitId;

    public NativeAdHolder(boolean isCompact, NativeAdLoader loader, Context context, ViewGroup container, int layoutId, WeakReference hostRef, String adUnitId) {
        this.isCompact = isCompact;
        this.loader = loader;
        this.context = context;
        this.container = container;
        this.layoutId = layoutId;
        this.hostRef = hostRef;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        loader.showAd(this, nativeAd);
    }
}
