package app.analytics2;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * Follows a screen opened from a notification or a link. The screen's list of jobs (or purchases)
 * is tracked; when the screen opens while that list is empty, the "involuntary open" event is
 * logged once. The handled flag survives a recreation through the screen's saved state.
 */
public class ScreenTracker {

    public static final String EXTRA_DEEP_LINK = "deep_link_uri";

    private final Activity activity;
    private List<?> items;
    private boolean handled;

    public ScreenTracker(Activity activity) {
        this.activity = activity;
    }

    /** The link the screen was opened with, or null. */
    public String getDeepLink() {
        return activity.getIntent() == null ? null : activity.getIntent().getStringExtra(EXTRA_DEEP_LINK);
    }

    public boolean isDeepLinkHandled() {
        return handled;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setDeepLinkHandled(boolean handled) {
        this.handled = handled;
    }

    public void restoreHandled(boolean handled) {
        this.handled = handled;
    }

    public void trackList(List<?> list) {
        items = list;
    }

    public void trackBatchList(List<?> list) {
        trackList(list);
    }

    public void setPurchases(List<?> list) {
        trackList(list);
    }

    public void logEvent(String event) {
        if (handled || items == null || !items.isEmpty()) {
            return;
        }
        handled = true;
        FirebaseAnalytics.getInstance(activity).logEvent(event, null);
    }

    public void trackScreen(String event) {
        logEvent(event);
    }

    public void trackScreenEvent(String event) {
        logEvent(event);
    }
}
