/*
 * Tracks a purchase screen in Firebase Analytics under purchase_screen_events, combining state set
 * by the screen with an open count persisted in AppPreferences. Callers set the product id,
 * variant, trial-only, clicked and pending flags through setters, and initialize increments the
 * stored open count. logImpression reports the product together with the layout shown.
 * logPurchased reports a conversion only when a product id is set and a purchase is pending, then
 * clears both.
 */
package ads.tracking;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppPreferences;

public class PurchaseScreenAnalytics {
    private static final Object instanceLock = new Object();
    static PurchaseScreenAnalytics instance;
    private boolean trialOnly = false;
    private boolean clicked = false;
    private String productId = null;
    private boolean purchasePending = false;
    private int variant = 1;

    public static PurchaseScreenAnalytics getInstance() {
        PurchaseScreenAnalytics purchaseScreenAnalytics;
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new PurchaseScreenAnalytics();
            }
            purchaseScreenAnalytics = instance;
        }
        return purchaseScreenAnalytics;
    }

    public void setProductId(String str) {
        this.productId = str;
    }

    public void setVariant(int i) {
        this.variant = i;
    }

    public void initialize(Context context) {
        AppPreferences.incrementPurchaseScreenOpenCount(context);
    }

    public void setTrialOnly(boolean trialOnly) {
        this.trialOnly = trialOnly;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setPurchasePending(boolean purchasePending) {
        this.purchasePending = purchasePending;
    }

    public void logImpression(Context context, boolean trialOnlyShown) {
        String str;
        if (trialOnlyShown) {
            str = "TRIAL_ONLY";
        } else {
            str = "MIXED";
        }
        Bundle bundle = new Bundle();
        // If setProductId was never called, string concatenation makes this value begin with
        // "null".
        bundle.putString("impression", this.productId + "-" + str);
        bundle.putInt("variant", this.variant);
        FirebaseAnalytics.getInstance(context).logEvent("purchase_screen_events", bundle);
    }

    public void logPurchased(Context context, String str) {
        String mode;
        String currentProductId = this.productId;
        if (currentProductId != null && !currentProductId.isEmpty() && this.purchasePending) {
            long purchaseScreenOpenCount = AppPreferences.getPurchaseScreenOpenCount(context);
            // Clicked matters only together with trialOnly; a clicked flag on a mixed screen still
            // gives MIXED.
            if (this.trialOnly && this.clicked) {
                mode = "TRIAL_ONLY_CLICKED_SHOW_ALL";
            } else if (this.trialOnly) {
                mode = "TRIAL_ONLY_NOT_CLICKED_SHOW_ALL";
            } else {
                mode = "MIXED";
            }
            Bundle bundle = new Bundle();
            bundle.putString("purchased", this.productId + "-" + str);
            // With productId "p", str "s", trialOnly true and clicked false, this sends purchased
            // "p-s" and engagement "s-TRIAL_ONLY_NOT_CLICKED_SHOW_ALL".
            bundle.putString("engagement", str + "-" + mode);
            bundle.putLong("conversion", purchaseScreenOpenCount);
            bundle.putInt("variant", this.variant);
            FirebaseAnalytics.getInstance(context).logEvent("purchase_screen_events", bundle);
            // Clearing these makes a repeated call log nothing until both are set again;
            // trialOnly, clicked and variant keep their values.
            this.productId = null;
            this.purchasePending = false;
        }
    }
}
