// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served here): banner events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
