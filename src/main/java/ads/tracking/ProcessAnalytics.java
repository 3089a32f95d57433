/*
 * Records the stages of a process in Firebase Analytics under the single event PROCESS_ANALYTICS.
 * The four log methods differ only in the parameter key (STARTED, SUCCEED, FAILED or CANCELED)
 * that carries the caller's string, so reports must split this event by key. No state is kept
 * apart from the shared instance.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ProcessAnalytics {
    private static final Object instanceLock = new Object();
    static ProcessAnalytics instance = null;

    /**
     * Returns the one shared instance, creating it under instanceLock on the first call.
     */
    public static ProcessAnalytics getInstance() {
        ProcessAnalytics processAnalytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new ProcessAnalytics();
            }
            processAnalytics = instance;
        }
        return processAnalytics;
    }

    /**
     * Looks up FirebaseAnalytics from the given context on every call.
     */
    public void logStarted(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("STARTED", str);
        FirebaseAnalytics.getInstance(context).logEvent("PROCESS_ANALYTICS", bundle);
    }

    public void logSucceed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("SUCCEED", str);
        FirebaseAnalytics.getInstance(context).logEvent("PROCESS_ANALYTICS", bundle);
    }

    public void logFailed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("FAILED", str);
        FirebaseAnalytics.getInstance(context).logEvent("PROCESS_ANALYTICS", bundle);
    }

    public void logCanceled(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("CANCELED", str);
        FirebaseAnalytics.getInstance(context).logEvent("PROCESS_ANALYTICS", bundle);
    }
}
