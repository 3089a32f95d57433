// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served here): initialization
// only records that it ran; no network is used.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
