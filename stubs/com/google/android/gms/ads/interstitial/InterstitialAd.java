// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served here): it loads at
// once, nothing is fetched, and shows as a plain full-screen placeholder.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.PlaceholderAd;

public final class InterstitialAd {
    private FullScreenContentCallback callback;

    public interface LoadCallback {
        void onAdLoaded(InterstitialAd ad);
    }

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, LoadCallback loadCallback) {
        loadCallback.onAdLoaded(new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        PlaceholderAd.show(activity, "Ad", () -> {
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
        if (callback != null) callback.onAdShowedFullScreenContent();
    }
}
