/*
 * Logs rewarded ad events to Firebase Analytics under rewarded_ad_events_v2, handling the ad unit
 * id as RewardedAdAnalytics does and adding engagement and started stages.
 * PrePurchasePromptAnalytics.logImpression sets the id here and in RewardedAdAnalytics with the
 * same string. logRequested sends the stored id, logSucceed clears it, and the other log methods
 * send only the string they are given.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RewardedAdV2Analytics {
    private static final Object instanceLock = new Object();
    static RewardedAdV2Analytics instance = null;
    /**
     * Null until set; only logSucceed resets it, so after a failure the next request reports the
     * old id.
     */
    private String adUnitId = null;

    public static RewardedAdV2Analytics getInstance() {
        RewardedAdV2Analytics rewardedAdV2Analytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new RewardedAdV2Analytics();
            }
            rewardedAdV2Analytics = instance;
        }
        return rewardedAdV2Analytics;
    }

    public void setAdUnitId(String str) {
        this.adUnitId = str;
    }

    /**
     * Sends the caller's string unchanged; unlike PrePurchasePromptAnalytics.logEngagement, it
     * adds no remembered suffix.
     */
    public void logEngagement(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("engagement", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events_v2", bundle);
    }

    public void logRequested(Context context) {
        Bundle bundle = new Bundle();
        // Uses the stored id rather than a parameter, so setAdUnitId must run first or the value
        // sent is null.
        bundle.putString("REQUESTED", this.adUnitId);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events_v2", bundle);
    }

    public void logStarted(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("STARTED", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events_v2", bundle);
    }

    public void logSucceed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("SUCCEED", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events_v2", bundle);
        this.adUnitId = null;
    }

    public void logFailed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("FAILED", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events_v2", bundle);
    }

    public void logImpression(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("impression", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events_v2", bundle);
    }
}
