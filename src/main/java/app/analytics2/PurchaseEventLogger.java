/*
 * Builds analytics event names from a fixed lowercase prefix plus a suffix and sends them to the
 * shared AnalyticsTracker, either through track or through trackSecondary. initAnalytics has to
 * run first because it initializes the tracker before any event is sent. It then fires one
 * secondary event for every pairing of two groups and four types.
 */
package app.analytics2;

import android.content.Context;

import app.store.intent.AnalyticsTracker;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PurchaseEventLogger {
    // Event name prefix
    private static String getEventPrefix() {
        // Lowercasing with Locale.US keeps the result the same on any device locale, so the prefix
        // is always "prod-vcon".
        return "prod-" + "VCON".toLowerCase(Locale.US);
    }

    public static void initAnalytics(Context context) {
        AnalyticsTracker.INSTANCE.initialize(context, 2000253);
        // This runs after initialize because every combination is sent through the same tracker
        // instance.
        logAllCombinations();
    }

    private static void logEvent(String eventPostfix) {
        // For example, "pro" becomes "prod-vcon-pro".
        String eventName = getEventPrefix() + "-" + eventPostfix;
        AnalyticsTracker.INSTANCE.track(eventName);
    }

    public static void logAdFree() {
        logEvent("ad-free");
    }

    public static void logAll() {
        logEvent("all");
    }

    public static void logFree() {
        logEvent("free");
    }

    public static void logPro() {
        logEvent("pro");
    }

    private static void logSecondaryEvent(String eventPostfix) {
        String eventName = getEventPrefix() + "-" + eventPostfix;
        AnalyticsTracker.INSTANCE.trackSecondary(eventName);
    }

    public static void logAdFreeSecondary() {
        logSecondaryEvent("ad-free");
    }

    public static void logFreeSecondary() {
        logSecondaryEvent("free");
    }

    /**
     * Sends 2 × 4 = 8 secondary events, such as "prod-vcon-general-all" and then
     * "prod-vcon-promotion-pro".
     */
    private static void logAllCombinations() {
        List<String> eventPrefixes = Arrays.asList("general", "promotion");
        List<String> eventTypes = Arrays.asList("all", "free", "ad-free", "pro");

        for (String eventPrefix : eventPrefixes) {
            for (String eventType : eventTypes) {
                // The try sits inside the loop, so an exception from one event is swallowed and
                // the remaining combinations are still sent.
                try {
                    String eventName = getEventPrefix() + '-' + eventPrefix + "-" + eventType;
                    AnalyticsTracker.INSTANCE.trackSecondary(eventName);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    public static void logProSecondary() {
        logSecondaryEvent("pro");
    }
}
