package ads.interstitial

import android.content.Context
import android.util.Log
import com.draranor.adhelper.util.AdType
import com.draranor.audio_video_manager._enum.User

/**
 * Ad settings read from remote config, the ad SDK's start, and the time of the last shown ad.
 * Ads that cover the app (interstitials) are for FREE users only; rewarded ads are for everyone
 * who is not SUBSCRIBED.
 */
object AdUtils {
    private var sdkInitialized = false

    /** When the last full-screen ad was shown (ms), or -1 while ads are held back. */
    var lastAdTime: Long = 0

    fun initialize() {
        sdkInitialized = true
    }

    fun isInitialized(): Boolean = sdkInitialized

    fun initializeAdSdk() = initialize()

    fun isAdSdkInitialized(): Boolean = isInitialized()

    fun isAdAllowed(context: Context): Boolean = User.Companion.getType() == User.Type.FREE

    fun isRewardedAdLoadAllowed(context: Context): Boolean =
        User.Companion.getType() != User.Type.SUBSCRIBED

    /** True while the interval since the last shown ad has not passed yet. */
    fun isAdLimitReached(context: Context, type: AdType): Boolean =
        lastAdTime > 0 && System.currentTimeMillis() - lastAdTime <
                RemoteConfigManager.getInstance().getInterstitialInterval(context)

    fun markAdDisplayed(context: Context, type: AdType) {
        lastAdTime = System.currentTimeMillis()
    }

    fun recordShowAttempt(context: Context, type: AdType) {
        Log.d("AdUtils", "show attempt: $type")
    }

    fun getAdUnitId(context: Context): String = RemoteConfigManager.getInstance().getAdUnitId(context, 224)

    fun getLoadTimeoutMillis(context: Context): Long = RemoteConfigManager.getInstance().getIntervalToRetryLoad(context)

    fun getRetryIntervalMillis(context: Context): Long = RemoteConfigManager.getInstance().getIntervalToInvalidate(context)

    fun getMaxAttempts(context: Context): Int = RemoteConfigManager.getInstance().getMaximumTryLoadingAd(context)

    fun getLoadDelay(context: Context): Long = RemoteConfigManager.getInstance().getRewardedAdLoadingDelay(context)

    fun getRewardedAdPrimaryOption(context: Context): Long = getLoadTimeoutMillis(context)

    fun getRewardedAdSecondaryOption(context: Context): Long = getRetryIntervalMillis(context)

    fun getRewardedAdExtraOption(context: Context): Int = getMaxAttempts(context)

    fun getRewardedAdLoadOption(context: Context): String = RemoteConfigManager.getInstance().getAdUnitId(context, 225)
}
