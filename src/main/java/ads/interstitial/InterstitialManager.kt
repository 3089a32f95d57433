/*
 * Coordinates loading and showing a full-screen interstitial, and falls back to the house
 * cross-promo interstitial from LanviTecHelper whenever remote config, SDK initialization, ad
 * allowance or the show limit rules out the network ad. One shared instance lazily builds a
 * BannerAdManager and its AdLoader2, handing it main and IO scopes derived from AdProvider's
 * coroutine context. Loader events arrive through the private adListener, which logs analytics and
 * relays them to the public listener. showInterstitialAd sets that listener, while loadAd and a
 * close both clear it, so a load started on behalf of a show must restore it afterwards.
 */
package ads.interstitial

import android.app.Activity
import android.content.Context
import com.draranor.adhelper.BannerAdManager
import com.draranor.adhelper.util.AdType
import adcore.AdProvider
import e7.AdStateListener
import lanvitec.LanviTecHelper
import ads.tracking.InterstitialAdAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.draranor.cross_promo.helpers.LanviTecType
import x6.AdLoader2

class InterstitialManager private constructor() {
    /**
     * Both scopes share AdProvider's context and differ only in dispatcher; prepareAdHelper passes
     * them to the loader.
     */
    private val mainScope = CoroutineScope(AdProvider.instance.coroutineContext() + Dispatchers.Main)
    private val ioScope = CoroutineScope(AdProvider.instance.coroutineContext() + Dispatchers.IO)
    private var adHelper: BannerAdManager? = null
    private var lanviTecLoader: AdLoader2? = null
    /**
     * Built on the first showInterstitial call, so a manager that only loads never creates a
     * LanviTecHelper.
     */
    private val lanviTecHelper: LanviTecHelper by lazy(LanviTecHelperFactory)

    private object LanviTecHelperFactory : () -> LanviTecHelper {
        override fun invoke(): LanviTecHelper {
            return LanviTecHelper()
        }

    }

    /**
     * Receives events for whichever caller made the latest show request; it is cleared after a
     * close, by loadAd and by clearListener.
     */
    var listener: AdEventListener? = null
    /**
     * Turns loader callbacks into analytics entries and public listener calls; every loadAd
     * registers it on the loader.
     */
    private val adListener: AdStateListener = object : AdStateListener {
        override fun onAdLoadStarted(context: Context, adType: AdType) {
            InterstitialAdAnalytics.getInstance().logSucceed(context, "LOAD-ADMOB")
        }

        override fun onAdDisplayed(context: Context, adType: AdType) {
            InterstitialAdAnalytics.getInstance().logSucceed(context, "SHOW-ADMOB")
            AdUtils.markAdDisplayed(context, adType)
            listener?.onAdShown(adType)
        }

        override fun onAdLoadFailed(context: Context, type: AdType) {
            InterstitialAdAnalytics.getInstance().logFailed(context, "LOAD-ADMOB")
        }

        // For an interstitial, this callback is logged as a failed network show and the
        // cross-promo interstitial is tried at once; other ad types are ignored.
        override fun onAdShowRequested(context: Context, adType: AdType) {
            when (adType) {
                AdType.INTERSTITIAL_AD -> {
                    InterstitialAdAnalytics.getInstance().logFailed(context, "SHOW-ADMOB")
                    showInterstitial(AdProvider.instance.getActivity(context))
                }

                else -> {
                    // do nothing
                }
            }
        }

        override fun onAdClosed(context: Context, adType: AdType) {
            listener?.onAdDismissed(adType)
            // Cleared after the dismissal is reported so later events don't reach a caller whose
            // ad has already finished.
            listener = null
        }

    }

    /**
     * Applies the same remote-config and initialization gates as loadAd; while the SDK is
     * uninitialized it only starts initialization and leaves the loader null for a later call.
     */
    private fun prepareAdHelper(context: Context) {
        if (!RemoteConfigManager.getInstance().getCanShowAds(context)) {
            return // if ads are disabled remotely, just return from here
        }
        if (!RemoteConfigManager.getInstance().getCanLoadInterstitialAd(context)) {
            return
        }
        if (!AdUtils.isInitialized()) {
            AdUtils.initialize()
            return
        }
        // Both fields are replaced together, so once built the manager and loader are reused by
        // every later load.
        if (adHelper == null || lanviTecLoader == null) {
            val manager = BannerAdManager(
                context,
                RemoteConfigManager.getInstance().getCanInitAds(context)
            )
            adHelper = manager
            lanviTecLoader = manager.getInterstitialAd(
                mainScope,
                ioScope,
                AdUtils.getAdUnitId(context),
                AdUtils.getLoadTimeoutMillis(context),
                AdUtils.getRetryIntervalMillis(context),
                AdUtils.getMaxAttempts(context)
            )
        }

    }

    fun clearListener() {
        this.listener = null
    }

    fun showInterstitial(activity: Activity) {
        AdUtils.recordShowAttempt(activity, AdType.INTERSTITIAL_AD)
        // Captured before the show so the close callback reports to the listener present now, even
        // if listener is replaced or cleared before the promo closes.
        val shownListener = listener
        // Closing the house app's interstitial is reported as the close of any interstitial.
        val isLanviTecShown: Boolean = lanviTecHelper.showLanviTec(activity) {
            shownListener?.onAdDismissed(AdType.INTERSTITIAL_AD)
        }
        if (isLanviTecShown) {
            InterstitialAdAnalytics.getInstance().logSucceed(activity, "SHOW-CROSS_PROMO")
            listener?.onLanviTecShown(LanviTecType.CROSS_INTERSTITIAL_AD)
        } else {
            InterstitialAdAnalytics.getInstance().logFailed(activity, "SHOW-CROSS_PROMO")
            listener?.onLanviTecFailed(LanviTecType.CROSS_INTERSTITIAL_AD)
        }
    }

    fun loadAd(context: Context) {
        InterstitialAdAnalytics.getInstance().logRequested(context,"REQUESTED" )
        if (!RemoteConfigManager.getInstance().getCanShowAds(context)) {
            return // if ads are disabled remotely, just return from here
        }
        if (!RemoteConfigManager.getInstance().getCanLoadInterstitialAd(context)) {
            return
        }
        if (!AdUtils.isInitialized()) {
            AdUtils.initialize()
            return
        }
        if (!AdUtils.isAdAllowed(context)) return

        prepareAdHelper(context)
        // Drops any earlier caller before loading; showInterstitialAd restores its own listener
        // after calling this.
        listener = null

        // The loader is expected to exist here because prepareAdHelper ran after the same gates
        // had already passed.
        lanviTecLoader!!.addListener(adListener)
        lanviTecLoader!!.loadAd(context)

    }

    fun pauseAd() {
        lanviTecLoader?.onPause()
    }

    /**
     * Resuming also starts a new load, which clears the current listener.
     */
    fun resumeAd(context: Context) {
        prepareAdHelper(context)
        lanviTecLoader?.onResume()
        loadAd(context)
    }

    /**
     * Checks run in order: ads off, or both interstitial kinds off, means skip; cross-promo only,
     * SDK uninitialized, ad not allowed or limit reached fall back to the cross-promo; otherwise
     * the network ad shows. For example, interstitial off with cross-promo on reaches the third
     * check and shows the house ad.
     */
    fun showInterstitialAd(
        activity: Activity,
        eventListener: AdEventListener?
    ) {
        listener = eventListener

        if (!RemoteConfigManager.getInstance().getCanShowAds(activity)) {
            eventListener?.onAdSkipped(AdType.INTERSTITIAL_AD)
            return
        }
        if (!RemoteConfigManager.getInstance()
                .getCanShowInterstitialAd(activity) && !RemoteConfigManager
                .getInstance().getCanShowCrossInterstitialAd(activity)
        ) {
            eventListener?.onAdSkipped(AdType.INTERSTITIAL_AD)
            return
        }

        if (
            !RemoteConfigManager.getInstance().getCanShowInterstitialAd(activity) &&
            RemoteConfigManager.getInstance().getCanShowCrossInterstitialAd(activity)
        ) {
            // only the cross-promo interstitial is enabled
            showInterstitial(activity)
            return
        }

        if (!AdUtils.isInitialized()) {
            showInterstitial(activity)
            return
        }

        if (!AdUtils.isAdAllowed(activity)) {
            showInterstitial(activity)
            return
        }

        if (AdUtils.isAdLimitReached(activity, AdType.INTERSTITIAL_AD)) {
            showInterstitial(activity)
            return
        }

        // This method never builds the loader itself, so null means prepareAdHelper hasn't created
        // one yet and nothing is shown for this request.
        if (lanviTecLoader != null) {
            lanviTecLoader!!.showAd(activity)
        } else {
            loadAd(activity)
            // loadAd cleared listener, so it is set again for this load's later events to reach
            // the caller.
            listener = eventListener
        }
    }

    companion object {
        private var instance: InterstitialManager? = null
        /**
         * Creates the instance on the first call and returns that same one afterwards.
         */
        fun getInstance(): InterstitialManager {
            if (instance == null) {
                setInstance(InterstitialManager())
            }
            return instance!!
        }

        private fun setInstance(interstitialManager: InterstitialManager) {
            instance = interstitialManager
        }
    }
}
