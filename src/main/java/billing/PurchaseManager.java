/*
 * Applies the purchases reported by the billing library to the app's user tier, its stored flags
 * and analytics. connect initialises BillingManager with this object as its BillingConfig, which
 * supplies the subscription and lifetime SKU lists, and observes the purchase list. Each emitted
 * list goes to processPurchases, which resets premium status when the list is empty or holds only
 * ad-remover products. It then sets the user type and flags for each purchase, logs analytics and,
 * on a query pass, consumes lifetime products. State is shared through the User type and AppUtils
 * flags, and userId decides which deeplink event trackPurchase logs.
 */
package billing;

import android.content.Context;

import com.draranor.audio_video_manager._enum.User;

import ads.interstitial.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ads.tracking.DeeplinkEventTracker;
import ads.tracking.PurchaseScreenAnalytics;

import app.analytics2.PurchaseEventLogger;

import app.dialog.PurchaseDialog;

import app.util.AppUtils;

import billinglib.BillingConfig;
import billinglib.BillingManager;

import billingdata.PurchaseInfo;

public class PurchaseManager implements BillingConfig {

    /**
     * Lazily created singleton, guarded by lock in getInstance.
     */
    private static PurchaseManager instance;
    private static final Object lock = new Object();
    /**
     * Null until setUserId is called; trackPurchase compares it with the purchase dialog's tag.
     */
    private String userId;

    /**
     * Runs after applyPurchase for each purchase. Only on a query pass and only for SKUs in
     * lifetimeSkus, the purchase is consumed by token and order id, premium status is cleared, and
     * the upgrade-seen and rate-dialog flags that applyPurchase may have just set are reset to
     * false.
     */
    private void onPurchaseComplete(Context context, PurchaseInfo purchase, boolean isQueryPurchase) {
        if (isQueryPurchase) {
            if (isLifetimeProduct(purchase)) {
                BillingManager bilingManager = BillingManager.Companion.getInstance();
                bilingManager.consumePurchase(purchase.getPurchaseToken(),
                        purchase.getOrderId());
                clearPremiumStatus(context);
                AppUtils.setRateDialogShown(context, false);
                AppUtils.setUpgradeSeen(context, false);
            }
        }
    }

    /**
     * The type and its two stored flags are written only when the current type is FREE or AD_FREE,
     * so a SUBSCRIBED user is not moved to AD_FREE by a later ad-remover purchase in the same
     * list: SUBSCRIBED followed by AD_FREE leaves SUBSCRIBED. The analytics calls below run
     * whatever the current type was.
     */
    private void applyUserType(Context context, User.Type type) {
        if (User.Companion.getType() == User.Type.FREE || User.Companion.getType() == User.Type.AD_FREE) {
            User.Companion.setType(type);

            AppUtils.setSubscriptionStatus(context, type == User.Type.SUBSCRIBED);
            AppUtils.setAdFree(context, type == User.Type.AD_FREE);
        }

        if (type == User.Type.SUBSCRIBED) {
            AppUtils.setAutoCheckEnabled(context, false);
            PurchaseEventLogger.logPro();
            PurchaseEventLogger.logAll();
            PurchaseEventLogger.logProSecondary();
        } else if (type == User.Type.AD_FREE) {
            PurchaseEventLogger.logAdFree();
            PurchaseEventLogger.logAll();
            PurchaseEventLogger.logAdFreeSecondary();
        }
    }

    /**
     * A new list is built on every call; both getLifetimeSkus and isLifetimeProduct read it, so a
     * SKU added here is offered to the billing library and also consumed on query passes.
     */
    private List<String> lifetimeSkus() {
        List<String> lifetimeSkuList = new ArrayList<>();
        lifetimeSkuList.add("com.draranor.video_isfresh27_ad_remover_for_lifetime");
        lifetimeSkuList.add("com.draranor.video_isfresh27_lifetime_product_for_ad_free");
        lifetimeSkuList.add("com.draranor.video_isfresh27_ad_remover_only_for_lifetime");
        lifetimeSkuList.add("com.draranor.video_isfresh27_special_price_for_lifetime");
        lifetimeSkuList.add("lifetime_sale_product_1");
        lifetimeSkuList.add("lifetime_sale_product_2");
        lifetimeSkuList.add("lifetime_sale_product_3");
        return lifetimeSkuList;
    }

    private PurchaseManager() {
    }

    public static PurchaseManager getInstance() {
        // Creation and return both happen under the lock, so concurrent first calls share one
        // instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new PurchaseManager();
            }
            return instance;
        }
    }

    /**
     * AppUtils lifetime products make the user SUBSCRIBED and set the upgrade-seen flag. Otherwise
     * the ad-remover-only lifetime SKU is matched by name and gives AD_FREE with the rate-dialog
     * flag set. Any other SKU is AD_FREE when AppUtils reports an ad-remover product, else
     * SUBSCRIBED. Every purchase reaching here is then tracked.
     */
    private void applyPurchase(Context context, PurchaseInfo purchase) {
        User.Type type;
        if (AppUtils.isLifetimeProduct(purchase.getSku())) {
            markSubscribed(context);
            type = User.Type.SUBSCRIBED;
            applyUserType(context, type);
        } else {
            if (purchase.getSku().equals("com.draranor.video_isfresh27_ad_remover_only_for_lifetime")) {
                applyUserType(context, User.Type.AD_FREE);
                markAdFree(context);
            } else {
                type = AppUtils.isAdRemoverProduct(purchase.getSku()) ? User.Type.AD_FREE : User.Type.SUBSCRIBED;
                applyUserType(context, type);
            }
        }
        trackPurchase(context, purchase);
    }


    private void markSubscribed(Context context) {
        AppUtils.setUpgradeSeen(context, true);
    }

    private void markAdFree(Context context) {
        AppUtils.setRateDialogShown(context, true);
    }

    @Override
    public List<String> getSubscriptionSkus() {
        return subscriptionSkus();
    }

    @Override
    public List<String> getLifetimeSkus() {
        return lifetimeSkus();
    }

    @Override
    public String getPublicKey() {
        return "YOUR_BASE64_LICENSE_PUBLIC_KEY";
    }

    /**
     * Built fresh on each call and handed to the billing library through getSubscriptionSkus.
     */
    private List<String> subscriptionSkus() {
        List<String> subsSkuList = new ArrayList<>();
        subsSkuList.add("com.draranor.video_isfresh27_ad_remover");
        subsSkuList.add("com.draranor.video_isfresh27_ad_remover_for_one_year");
        subsSkuList.add("video_converter_one_month_premium_sub");
        subsSkuList.add("avm_one_year_premium_sub");
        subsSkuList.add("yearly_pack_with_introductory_price");
        subsSkuList.add("com.draranor.video_isfresh27_ad_remover_for_one_month");
        subsSkuList.add("com.draranor.video_isfresh27_ad_remover_only_for_one_year");
        subsSkuList.add("one_week_premium_sub_without_trial");
        subsSkuList.add("video_converter_one_week_premium_sub");
        return subsSkuList;
    }

    /**
     * If BillingManager has not been initialised, getInstance throws IllegalStateException. The
     * catch initialises it through connect with the application context and isQueryPurchase false,
     * then asks again; other exceptions propagate to the caller.
     */
    public BillingManager getBilling(Context context) {
        try {
            return BillingManager.Companion.getInstance();
        } catch (IllegalStateException e) {
            connect(context.getApplicationContext(), false);
            return BillingManager.Companion.getInstance();
        }
    }

    public void connect(Context context, boolean isQueryPurchase) {
        // init has to run before getBilling so the instance exists.
        BillingManager.Companion.init(context, this);
        // Each list the billing library emits is routed to processPurchases with the
        // isQueryPurchase value given here; any exception from getting the manager or observing is
        // swallowed, and no observer is registered then.
        try {
            BillingManager bm = getInstance().getBilling(context);
            bm.getPurchases().observe(
                    purchases -> onQueryResult(context, isQueryPurchase, purchases));
        } catch (Exception ignored) {
        }
    }

    private boolean isLifetimeProduct(PurchaseInfo purchase) {
        return lifetimeSkus().contains(purchase.getSku());
    }

    /**
     * Returns true for an empty list because the loop never runs; processPurchases calls it only
     * after ruling out an empty list.
     */
    private boolean allAdFreeProducts(List<PurchaseInfo> queryPurchases) {
        for (PurchaseInfo purchase : queryPurchases) {
            if (!AppUtils.isAdRemoverProduct(purchase.getSku()))
                return false;
        }
        return true;
    }

    private void onQueryResult(Context context, boolean isQueryPurchase, List queryPurchase) {
        processPurchases(context, queryPurchase, isQueryPurchase);
    }

    /**
     * If the billing manager is not yet set up, getBilling first connects using the activity's
     * application context.
     */
    public static void startBilling(androidx.fragment.app.FragmentActivity activity) {
        PurchaseManager.getInstance().getBilling(activity).startConnection();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Maps each known SKU to a fixed analytics label; a null purchase or any unlisted SKU gives
     * "unknown".
     */
    private String toAnalyticsName(PurchaseInfo purchase) {
        if (purchase == null) {
            return "unknown";
        }
        String sku = purchase.getSku();
        switch (sku) {
            case "one_week_premium_sub_without_trial":
                return "weekly_premium_without_trial";
            case "video_converter_one_week_premium_sub":
                return "weekly_premium_with_trial";
            case "video_converter_one_month_premium_sub":
                return "monthly_premium_without_trial";
            case "com.draranor.video_isfresh27_ad_remover_for_one_month":
                return "monthly_ad_remover";
            case "com.draranor.video_isfresh27_ad_remover_only_for_one_year":
                return "yearly_ad_remover";
            case "avm_one_year_premium_sub":
                return "yearly_premium_with_trial";
            case "com.draranor.video_isfresh27_ad_remover":
                return "monthly_premium_with_trial";
            case "com.draranor.video_isfresh27_ad_remover_for_one_year":
                return "yearly_premium_without_trial";
            case "com.draranor.video_isfresh27_ad_remover_for_six_months":
                return "six_month_premium";
            case "yearly_pack_with_introductory_price":
                return "yearly_premium_with_introductory_price";
            case "com.draranor.video_isfresh27_ad_remover_only_for_lifetime":
                return "lifetime_ad_remover";
            case "com.draranor.video_isfresh27_ad_remover_for_lifetime":
                return "lifetime_premium";
            case "com.draranor.video_isfresh27_lifetime_product_for_ad_free":
                return "lifetime_premium_for_ad_free";
            case "com.draranor.video_isfresh27_special_price_for_lifetime":
                return "lifetime_premium_special_price";
            case "lifetime_sale_product_1":
                return "lifetime_premium_platinum_discount";
            case "lifetime_sale_product_2":
                return "lifetime_premium_gold_discount";
            case "lifetime_sale_product_3":
                return "lifetime_premium_silver_discount";
            default:
                return "unknown";
        }
    }

    /**
     * The purchase is always logged with the current remote-config screen variant. When userId
     * equals the purchase dialog's tag, a deeplink event with the raw SKU is logged. Otherwise an
     * event with the tracker's pending source and the analytics label is logged, and only if a
     * source is pending.
     */
    private void trackPurchase(Context context, PurchaseInfo purchase) {
        PurchaseScreenAnalytics analytics = PurchaseScreenAnalytics.getInstance();
        analytics.setVariant(RemoteConfigManager.getInstance().getNewPurchaseScreenVariant(context));
        analytics.logPurchased(context, toAnalyticsName(purchase));

        if (Objects.equals(userId, PurchaseDialog.INSTANCE.getTag())) {
            DeeplinkEventTracker.INSTANCE.logPurchasedEvent(context, purchase.getSku());
        } else {
            DeeplinkEventTracker tracker = DeeplinkEventTracker.INSTANCE;
            if (tracker.getPendingSource() != null) {
                tracker.logPurchaseEvent(context, tracker.getPendingSource(), toAnalyticsName(purchase));
            }
        }
    }



    private void processPurchases(Context context, List<PurchaseInfo> purchases, boolean isQueryPurchase) {
        // Null or empty input clears premium status and stops, so nothing is applied.
        if (purchases == null || purchases.size() == 0) {
            clearPremiumStatus(context);
            return;
        }

        // When every purchase is an ad-remover product, status is cleared first and each purchase
        // is then reapplied. For example, a SUBSCRIBED user whose list holds only one ad-remover
        // subscription drops to FREE and then becomes AD_FREE, unless hasRewardedAdFree keeps the
        // type unchanged.
        if (allAdFreeProducts(purchases)) {
            clearPremiumStatus(context);
        }

        for (PurchaseInfo purchase : purchases) {
            // Null entries are skipped.
            if (purchase == null) {
                continue;
            }
            applyPurchase(context, purchase);
            onPurchaseComplete(context, purchase, isQueryPurchase);
        }
    }

    /**
     * The type and the four stored flags are reset only for SUBSCRIBED or AD_FREE users. The type
     * is kept while a rewarded ad-free grant is active, though the flags are still cleared. The
     * three analytics calls run for every user type.
     */
    private void clearPremiumStatus(Context context) {
        User.Type currentUserType = User.Companion.getType();

        if (currentUserType == User.Type.SUBSCRIBED || currentUserType == User.Type.AD_FREE) {
            if(!AppUtils.hasRewardedAdFree(context)){
                User.Companion.setType(User.Type.FREE);
            }
            AppUtils.setUpgradeSeen(context, false);
            AppUtils.setRateDialogShown(context, false);
            AppUtils.setSubscriptionStatus(context, false);
            AppUtils.setAdFree(context, false);
        }

        PurchaseEventLogger.logFree();
        PurchaseEventLogger.logAdFreeSecondary();
        PurchaseEventLogger.logProSecondary();
    }

}
