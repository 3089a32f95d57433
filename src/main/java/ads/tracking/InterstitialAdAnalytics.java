/*
 * Sends interstitial ad milestones to Firebase Analytics as the event interstitial_ad_events. The
 * requested, succeed and failed calls each put the caller's string under a key naming the
 * milestone, so one event name covers the whole sequence. Nothing is stored between calls.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class InterstitialAdAnalytics {
    private static final Object instanceLock = new Object();
    static InterstitialAdAnalytics instance = null;

    /**
     * Builds the single shared object under instanceLock on first use and returns that same object
     * afterwards.
     */
    public static InterstitialAdAnalytics getInstance() {
        InterstitialAdAnalytics interstitialAdAnalytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new InterstitialAdAnalytics();
            }
            interstitialAdAnalytics = instance;
        }
        return interstitialAdAnalytics;
    }

    /**
     * Each call builds its own Bundle and looks up FirebaseAnalytics from the given context.
     */
    public void logRequested(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("REQUESTED", str);
        FirebaseAnalytics.getInstance(context).logEvent("interstitial_ad_events", bundle);
    }

    public void logSucceed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("SUCCEED", str);
        FirebaseAnalytics.getInstance(context).logEvent("interstitial_ad_events", bundle);
    }

    public void logFailed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("FAILED", str);
        FirebaseAnalytics.getInstance(context).logEvent("interstitial_ad_events", bundle);
    }
}
