// Stand-in for Google Mobile Ads' NativeAd (play-services-ads, not served here): it loads at once,
// nothing is fetched, and carries plain placeholder texts.
package com.google.android.gms.ads.nativead;

import android.content.Context;

public final class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private NativeAd() {
    }

    public static void load(Context context, String adUnitId, OnNativeAdLoadedListener listener) {
        listener.onNativeAdLoaded(new NativeAd());
    }

    public String getAdvertiser() {
        return "";
    }

    public String getStore() {
        return "";
    }

    public void destroy() {
    }
}
