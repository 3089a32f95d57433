/*
 * Logs sale banner actions as SALE_BANNER_EVENT in Firebase Analytics, using the action name (open
 * or install) as the parameter key and the SKU as its value. A null context throws at the !!
 * before logging.
 */
package ads.tracking

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object SaleBannerEventTracker {

    private const val TRACKER_NAME = "SaleBannerEventTracker"

    fun logOpenEvent(context: Context?, skuId: String) {
        FirebaseAnalytics.getInstance(context!!).logEvent("SALE_BANNER_EVENT", Bundle().apply {
            putString("open", skuId)
        })
    }

    fun logInstallEvent(context: Context?, skuId: String) {
        FirebaseAnalytics.getInstance(context!!).logEvent("SALE_BANNER_EVENT", Bundle().apply {
            putString("install", skuId)
        })
    }
}
