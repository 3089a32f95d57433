/*
 * Sends stage events to Firebase Analytics under the single name RETRY_AFTER_MEDIA_API. Each of
 * the four log methods wraps the caller's string in a Bundle under a key naming its stage:
 * STARTED, SUCCEED, FAILED or CANCELED. Nothing is remembered between calls, so the stages of one
 * attempt are linked only by the strings callers pass.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RetryAfterMediaApiAnalytics {
    private static final Object instanceLock = new Object();
    static RetryAfterMediaApiAnalytics instance;

    /**
     * Builds the shared instance once, under instanceLock, and hands out that same object
     * afterwards.
     */
    public static RetryAfterMediaApiAnalytics getInstance() {
        RetryAfterMediaApiAnalytics retryAfterMediaApiAnalytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new RetryAfterMediaApiAnalytics();
            }
            retryAfterMediaApiAnalytics = instance;
        }
        return retryAfterMediaApiAnalytics;
    }

    public void logStarted(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("STARTED", str);
        FirebaseAnalytics.getInstance(context).logEvent("RETRY_AFTER_MEDIA_API", bundle);
    }

    public void logSucceed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("SUCCEED", str);
        FirebaseAnalytics.getInstance(context).logEvent("RETRY_AFTER_MEDIA_API", bundle);
    }

    public void logFailed(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("FAILED", str);
        FirebaseAnalytics.getInstance(context).logEvent("RETRY_AFTER_MEDIA_API", bundle);
    }

    public void logCanceled(Context context, String str) {
        Bundle bundle = new Bundle();
        bundle.putString("CANCELED", str);
        FirebaseAnalytics.getInstance(context).logEvent("RETRY_AFTER_MEDIA_API", bundle);
    }
}
