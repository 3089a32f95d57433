package ads.core

import android.content.Context
import com.draranor.adhelper.util.AdType

/**
 * Events of a rewarded ad loader, as AdController forwards them to its listeners.
 */
interface AdListener {
    fun onAdLoaded(context: Context, type: AdType)
    fun onAdFailedToLoad(context: Context, message: AdType)
    fun onAdClosed(context: Context, type: AdType)
    fun onAdFailedToShow(context: Context, message: AdType)
    fun onUserEarnedReward(context: Context)
    fun onAdShown(context: Context, type: AdType)
}
