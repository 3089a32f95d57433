// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads, not served here):
// events of an interstitial or rewarded placeholder.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
