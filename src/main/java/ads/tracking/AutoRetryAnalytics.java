/*
 * Reports the stages of an automatic retry to Firebase Analytics, all under one event name,
 * AUTO_RETRY_DEFAULT_LOCATION. Each log method sends a single string parameter whose key names the
 * stage (STARTED, SUCCEED, FAILED or CANCELED), so reports must tell stages apart by key rather
 * than by event name. The class keeps no state besides its shared instance.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AutoRetryAnalytics {
    private static final Object instanceLock = new Object();
    static AutoRetryAnalytics instance = null;

    /**
     * Creates the shared instance on the first call; the lock keeps concurrent first calls from
     * building two objects.
     */
    public static AutoRetryAnalytics getInstance() {
        AutoRetryAnalytics autoRetryAnalytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AutoRetryAnalytics();
            }
            autoRetryAnalytics = instance;
        }
        return autoRetryAnalytics;
    }

    public void logStarted(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("STARTED", str);
        FirebaseAnalytics.getInstance(context).logEvent("AUTO_RETRY_DEFAULT_LOCATION", bundle);
    }

    public void logSucceed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("SUCCEED", str);
        FirebaseAnalytics.getInstance(context).logEvent("AUTO_RETRY_DEFAULT_LOCATION", bundle);
    }

    public void logFailed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("FAILED", str);
        FirebaseAnalytics.getInstance(context).logEvent("AUTO_RETRY_DEFAULT_LOCATION", bundle);
    }

    public void logCanceled(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("CANCELED", str);
        FirebaseAnalytics.getInstance(context).logEvent("AUTO_RETRY_DEFAULT_LOCATION", bundle);
    }
}
