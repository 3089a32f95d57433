package x6

import android.app.Activity
import android.content.Context
import e7.AdStateListener

/**
 * The interstitial loader that BannerAdManager hands out.
 */
interface AdLoader2 {
    fun addListener(listener: AdStateListener)
    fun loadAd(context: Context)
    fun showAd(activity: Activity)
    fun onPause()
    fun onResume()
}
