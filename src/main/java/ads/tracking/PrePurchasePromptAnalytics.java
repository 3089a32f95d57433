/*
 * Logs pre-purchase prompt events to Firebase Analytics and links an impression to the engagement
 * that follows it. logImpression records the prompt's string and variant, hands the same string to
 * both rewarded-ad trackers as their ad unit id, and remembers it. logEngagement then appends that
 * remembered string to its own value and forgets it.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PrePurchasePromptAnalytics {
    private static final Object instanceLock = new Object();
    static PrePurchasePromptAnalytics instance = null;
    /**
     * Set by logImpression and cleared by logEngagement, so only the first engagement after an
     * impression carries it.
     */
    private String engagement = null;
    private int variant = 1;

    public static PrePurchasePromptAnalytics getInstance() {
        PrePurchasePromptAnalytics prePurchasePromptAnalytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new PrePurchasePromptAnalytics();
            }
            prePurchasePromptAnalytics = instance;
        }
        return prePurchasePromptAnalytics;
    }

    public void setVariant(int i) {
        this.variant = i;
    }

    public void logImpression(Context context, String str, int i) {
        Bundle bundle = new Bundle();
        bundle.putString("impression", str);
        bundle.putInt("variant", i);
        FirebaseAnalytics.getInstance(context).logEvent("pre_purchase_prompt_events", bundle);
        RewardedAdAnalytics.getInstance().setAdUnitId(str);
        RewardedAdV2Analytics.getInstance().setAdUnitId(str);
        this.engagement = str;
        setVariant(i);
    }

    public void logEngagement(Context context, String str) {
        String value;
        String current = this.engagement;
        if (current != null && !current.isEmpty()) {
            // For example, logImpression(ctx, "A", 2) then logEngagement(ctx, "tap") sends
            // engagement "tap-A" with variant 2; a second tap sends just "tap".
            value = str + "-" + this.engagement;
        } else {
            value = str;
        }
        Bundle bundle = new Bundle();
        bundle.putString("engagement", value);
        bundle.putInt("variant", this.variant);
        FirebaseAnalytics.getInstance(context).logEvent("pre_purchase_prompt_events", bundle);
        this.engagement = null;
    }
}
