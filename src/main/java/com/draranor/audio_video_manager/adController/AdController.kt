/*
 * Keeps a single rewarded-ad loader for the app and passes its events on to any registered
 * screens. `requestAd` checks remote-config flags and SDK readiness, then has `initAd` build a
 * `BannerAdManager` and get a loader from it once. It registers itself as that loader's listener
 * and starts a load. Load and show callbacks come back here, some are logged to analytics, and
 * each is passed to every entry in `listeners`. `showAd` shows the ad only when it is ready and
 * allowed; otherwise it reports failure straight to the caller's callback.
 */
package com.draranor.audio_video_manager.adController

import android.app.Activity
import android.content.Context
import com.draranor.adhelper.BannerAdManager
import com.draranor.adhelper.util.AdType
import ads.core.AdListener
import ads.core.AdProvider
import ads.interstitial.AdUtils
import ads.interstitial.RemoteConfigManager
import ads.tracking.RewardedAdV2Analytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import x6.RewardedAdLoader as RewardedAd

class AdController private constructor() : AdListener {
    /**
     * A set, so adding the same listener twice keeps one entry; every ad event below is passed to
     * each member.
     */
    private val listeners = HashSet<AdListener>()

    // Coroutine scopes handed to the rewarded ad loader
    private val ioScope = CoroutineScope(AdProvider.getJob() + Dispatchers.IO)
    private val mainScope = CoroutineScope(AdProvider.getJob() + Dispatchers.Main)

    /**
     * Stays null until `initAd` gets past all of its gates, so members that use it must handle the
     * not-yet-created case.
     */
    private var loadedAd: RewardedAd? = null
    private var adHelper: BannerAdManager? = null

    /**
     * Returns without building anything when ads or rewarded loading are disabled. When the SDK is
     * not yet initialized, it starts initialization and returns. So the first call after startup
     * only triggers init, and a later `requestAd` or `resumeAd` builds the loader.
     */
    private fun initAd(context: Context) {
        if (!RemoteConfigManager.getInstance().getCanShowAds(context)) return
        if (!RemoteConfigManager.getInstance().getCanLoadRewardedAd(context)) return

        if (!AdUtils.isAdSdkInitialized()) {
            AdUtils.initializeAdSdk()
            return
        }

        // The helper and loader are rebuilt only when one is missing, so repeated calls reuse the
        // same loader.
        if (adHelper == null || loadedAd == null) {
            adHelper = BannerAdManager(
                context,
                RemoteConfigManager.getInstance().getCanInitAds(context)
            )
            loadedAd = adHelper?.getRewardedAd(
                ioScope, mainScope,
                AdUtils.getRewardedAdPrimaryOption(context),
                AdUtils.getRewardedAdSecondaryOption(context),
                AdUtils.getRewardedAdExtraOption(context)
            )
        }
    }

    /**
     * False while no loader exists, as well as while the loader reports not ready.
     */
    val isAdReady: Boolean
        get() = loadedAd?.isReady ?: false

    override fun onAdLoaded(context: Context, type: AdType) {
        RewardedAdV2Analytics.getInstance().logSucceed(context, "LOAD-ADMOB")
        listeners.forEach {
            it.onAdLoaded(context, type)
        }
    }

    override fun onAdFailedToLoad(context: Context, message: AdType) {
        listeners.forEach {
            it.onAdFailedToLoad(context, message)
        }
    }

    override fun onAdClosed(context: Context, type: AdType) {
        listeners.forEach {
            it.onAdClosed(context, type)
        }
    }

    override fun onAdFailedToShow(context: Context, message: AdType) {
        RewardedAdV2Analytics.getInstance().logFailed(context, "SHOW-ADMOB")
        listeners.forEach {
            it.onAdFailedToShow(context, message)
        }
    }

    override fun onUserEarnedReward(context: Context) {
        listeners.forEach {
            it.onUserEarnedReward(context)
        }
    }

    override fun onAdShown(context: Context, type: AdType) {
        listeners.forEach {
            it.onAdShown(context, type)
        }
    }

    /**
     * Uses the same gates as `initAd`, plus `isRewardedAdLoadAllowed`, before any load starts.
     */
    fun requestAd(context: Context) {
        if (!RemoteConfigManager.getInstance().getCanShowAds(context)) return
        if (!RemoteConfigManager.getInstance().getCanLoadRewardedAd(context)) return
        if (!AdUtils.isAdSdkInitialized()) {
            AdUtils.initializeAdSdk()
            return
        }
        if (!AdUtils.isRewardedAdLoadAllowed(context)) return

        initAd(context)

        RewardedAdV2Analytics.getInstance().logStarted(context, "LOAD-ADMOB")
        // The listener is set before `load`, so this load's results come back to the overrides
        // above and from there to every listener.
        loadedAd!!.setAdListener(this)
        loadedAd!!.load(context, AdUtils.getRewardedAdLoadOption(context))
    }

    fun pauseAd() {
        loadedAd?.onPause()
    }

    /**
     * Order matters: `initAd` makes sure a loader exists before `onResume`, and then `requestAd`
     * starts a fresh load.
     */
    fun resumeAd(context: Context) {
        initAd(context)
        loadedAd?.onResume()
        requestAd(context)
    }

    fun addListener(listener: AdListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AdListener) {
        listeners.remove(listener)
    }

    /**
     * The callback is used only on the failure path. It gets `onAdFailedToLoad` with `REWARDED_AD`
     * even when remote config forbids showing. When the show succeeds, results arrive through
     * `listeners` instead.
     */
    fun showAd(activity: Activity, callback: AdListener) {
        if (isAdReady && RemoteConfigManager.getInstance().getCanShowRewardedAd(activity)) {

            RewardedAdV2Analytics.getInstance().logStarted(activity, "SHOW-ADMOB")
            loadedAd!!.show(activity)
        } else {
            callback.onAdFailedToLoad(activity, AdType.REWARDED_AD)
        }
    }

    companion object {
        private var instance: AdController? = null

        /**
         * The instance is created lazily on the first call and reused by every later caller.
         */
        fun getInstance(): AdController {
            if (instance == null) {
                instance = AdController()
            }
            return instance!!
        }
    }
}
