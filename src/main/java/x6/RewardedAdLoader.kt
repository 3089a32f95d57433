package x6

import android.app.Activity
import android.content.Context
import ads.core.AdListener

/**
 * The rewarded ad loader that BannerAdManager hands out.
 */
interface RewardedAdLoader {
    val isReady: Boolean
    fun setAdListener(listener: AdListener)
    fun load(context: Context, adId: String)
    fun show(activity: Activity)
    fun onPause()
    fun onResume()
}
