/*
 * Records deeplink funnel steps as Firebase Analytics events, all named deeplink_events and each
 * carrying one string parameter. The parameter key comes from mapProductToKey, which turns a
 * product ID into a plan label. The value names the step (open, close_button, buy_now, purchased),
 * or for logPurchaseEvent it is the ID of the product actually bought. Every method dereferences
 * context with !!, so a null context throws NullPointerException before anything is logged.
 */
package ads.tracking

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object DeeplinkEventTracker {

    private const val TRACKER_NAME = "deeplinkEventTracker"

    var pendingSource: String? = null

    fun logOpenEvent(context: Context?, productItem: String) {
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", Bundle().apply {
            putString(mapProductToKey(productItem), "open")
        })
    }

    fun logCloseEvent(context: Context?, productItem: String) {
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", Bundle().apply {
            putString(mapProductToKey(productItem), "close_button")
        })
    }


    fun logBuyNowEvent(context: Context?,productItem: String) {
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", Bundle().apply {
            putString(mapProductToKey(productItem), "buy_now")
        })
    }

    fun logPurchaseEvent(context: Context?, deepLinkProductItem: String, purchasedProductItem:String) {
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", Bundle().apply {
            // The key is the deeplinked product's label and the value is the raw purchased ID, so
            // one event shows both what was offered and what was bought.
            putString(mapProductToKey(deepLinkProductItem), purchasedProductItem)
        })
    }

    fun logPurchasedEvent(context: Context?, productItem: String) {
        FirebaseAnalytics.getInstance(context!!).logEvent("deeplink_events", Bundle().apply {
            putString(mapProductToKey(productItem), "purchased")
        })
    }

    /**
     * Any ID not listed falls to lifetime_trial. Several IDs share a label: the for_one_year and
     * only_for_one_year products both become yearly_no_trial, so the key alone cannot tell them
     * apart.
     */
    private fun mapProductToKey(productItem: String): String {
       return when(productItem){
            "com.draranor.video_isfresh27_ad_remover" -> "monthly_trial"
            "com.draranor.video_isfresh27_ad_remover_only_for_one_year" -> "yearly_no_trial"
            "one_week_premium_sub_without_trial" -> "weekly_no_trial"
            "video_converter_one_week_premium_sub" -> "weekly_trial"
            "com.draranor.video_isfresh27_ad_remover_for_one_month" -> "monthly_no_trial"
            "com.draranor.video_isfresh27_ad_remover_for_one_year" -> "yearly_no_trial"
            "yearly_pack_with_introductory_price"-> "yearly_trial"
            "avm_one_year_premium_sub" -> "yearly_trial"
            "video_converter_one_month_premium_sub" -> "monthly_no_trial"
            else -> {
                "lifetime_trial"
            }
        }
    }
}
