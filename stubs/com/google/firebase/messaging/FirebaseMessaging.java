// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, not served here).
// It holds the auto-init flag the app sets; no token is ever requested.
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
