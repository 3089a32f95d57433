package e7

import android.content.Context
import com.draranor.adhelper.util.AdType

/**
 * Events of a banner or interstitial loader. onAdShowRequested tells that a show was asked for
 * while no ad was ready.
 */
interface AdStateListener {
    fun onAdLoadStarted(context: Context, adType: AdType)
    fun onAdDisplayed(context: Context, adType: AdType)
    fun onAdLoadFailed(context: Context, type: AdType)
    fun onAdShowRequested(context: Context, adType: AdType)
    fun onAdClosed(context: Context, adType: AdType)
}
