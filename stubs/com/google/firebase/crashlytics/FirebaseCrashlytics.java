// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served here).
// It takes the calls the app makes and writes them to the log; nothing is sent anywhere.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        if (collectionEnabled) Log.d(TAG, message);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) Log.w(TAG, "recorded exception", throwable);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCustomKey(String key, String value) {
        log(key + "=" + value);
    }

    public void setCustomKey(String key, boolean value) {
        log(key + "=" + value);
    }

    public void setCustomKey(String key, int value) {
        log(key + "=" + value);
    }

    public void setCustomKey(String key, long value) {
        log(key + "=" + value);
    }
}
