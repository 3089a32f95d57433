/*
 * Logs rewarded ad events to Firebase Analytics as rewarded_ad_events and keeps an ad unit id
 * between a request and its success. The id arrives through setAdUnitId, which
 * PrePurchasePromptAnalytics.logImpression also calls. logRequested reports the stored id and
 * logSucceed clears it.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RewardedAdAnalytics {
    private static final Object instanceLock = new Object();
    static RewardedAdAnalytics instance = null;
    /**
     * Stays null until set; logFailed leaves it in place, so a request after a failure reports the
     * same id.
     */
    private String adUnitId = null;

    public static RewardedAdAnalytics getInstance() {
        RewardedAdAnalytics rewardedAdAnalytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new RewardedAdAnalytics();
            }
            rewardedAdAnalytics = instance;
        }
        return rewardedAdAnalytics;
    }

    public void setAdUnitId(String str) {
        this.adUnitId = str;
    }

    public void logRequested(Context context) {
        Bundle bundle = new Bundle();
        // Sends whatever id is stored, which is null if none was set or if logSucceed has already
        // run.
        bundle.putString("REQUESTED", this.adUnitId);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events", bundle);
    }

    public void logSucceed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("SUCCEED", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events", bundle);
        this.adUnitId = null;
    }

    public void logFailed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("FAILED", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events", bundle);
    }

    public void logImpression(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("impression", str);
        FirebaseAnalytics.getInstance(context).logEvent("rewarded_ad_events", bundle);
    }
}
