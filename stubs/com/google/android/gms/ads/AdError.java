// Stand-in for Google Mobile Ads' AdError (play-services-ads, not served here): why an ad failed.
package com.google.android.gms.ads;

public class AdError {
}
