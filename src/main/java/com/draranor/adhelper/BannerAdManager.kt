/*
 * Creates ad objects of four kinds on demand and keeps one instance of each, returning that
 * instance on later calls. Constructing the manager initializes the underlying AdManagerImpl with
 * the given context and flag before any ad is requested. Each getter builds its ad from the
 * supplied coroutine scopes and timing settings only on its first call. Later calls return the
 * cached object and ignore the arguments passed. Callers receive the ads through the BannerAd,
 * AdLoader2, NativeAdLoader and RewardedAdLoader interfaces rather than the concrete classes.
 */
package com.draranor.adhelper

import android.content.Context
import a7.AdManagerImpl
import app.ads.NativeAdImpl
import app.ads2.RewardedAdImpl
import com.draranor.adhelper.util.TemplateType
import kotlinx.coroutines.CoroutineScope
import x6.AdLoader2
import x6.AdManager
import x6.NativeAdLoader
import x6.RewardedAdLoader
import y6.BannerAdImpl
import z6.InterstitialAdImpl

class BannerAdManager(context: Context, canInitAds: Boolean) {

    private val adManager: AdManager by lazy { AdManagerImpl() }
    private var bannerAd: BannerAdImpl? = null
    private var nativeAd: NativeAdImpl? = null
    private var interstitialAd: InterstitialAdImpl? = null
    private var rewardedAd: RewardedAdImpl? = null

    init {
        // Reading adManager here resolves the lazy delegate, so the AdManagerImpl is created
        // during construction.
        adManager.initialize(context, canInitAds)
    }

    fun getBannerAd(
        ioScope: CoroutineScope, mainScope:CoroutineScope,
        adSize: BannerAd.AdSize,
        intervalToRetryLoad: Long
    ): BannerAd {
        // A second call with a different adSize or interval still returns the first banner.
        if (bannerAd == null) {
            bannerAd = BannerAdImpl(ioScope, mainScope, adSize, intervalToRetryLoad)
        }
        return bannerAd!!
    }

    fun getInterstitialAd(
        ioScope: CoroutineScope,
        mainScope:CoroutineScope,
        adId: String,
        intervalToRetryLoad: Long,
        intervalToInvalidate: Long,
        maximumTryLoadingAd: Int
    ):AdLoader2{
        if(interstitialAd == null){
            interstitialAd = InterstitialAdImpl(
                ioScope,  mainScope, adId,
                intervalToRetryLoad, intervalToInvalidate,
                maximumTryLoadingAd
            )
        }
        return interstitialAd!!
    }

    /**
     * With no optional arguments, the native ad uses a retry interval of 10000, a refresh wait of
     * 60000, refreshing enabled and template value 222.
     */
    fun getNativeAd(
        ioScope: CoroutineScope,
        mainScope: CoroutineScope,
        intervalToRetryLoad:Long = DEFAULT_INTERVAL_TO_RETRY_LOAD,
        canRefreshAd:Boolean = true,
        waitTimeToRefreshNativeAd:Long = DEFAULT_WAITING_FOR_REFRESH_NATIVE_AD,
        nativeHeightType:Int = TemplateType.TYPE_NATIVE_ADVANCED_TEMPLATE_222.value
    ):NativeAdLoader{
        if(nativeAd == null){
            nativeAd = NativeAdImpl(
                ioScope, mainScope, intervalToRetryLoad,
                canRefreshAd, waitTimeToRefreshNativeAd,
                nativeHeightType
            )
        }
        return nativeAd!!
    }

    fun getRewardedAd(
        ioScope: CoroutineScope, mainScope: CoroutineScope, intervalToRetryLoad:Long, intervalToInvalidate: Long,
        maximumTryLoadingAd: Int
    ): RewardedAdLoader {
        if(rewardedAd == null){
            rewardedAd = RewardedAdImpl(ioScope, mainScope, intervalToRetryLoad, intervalToInvalidate, maximumTryLoadingAd)
        }
        return rewardedAd!!
    }

    companion object {
        private const val DEFAULT_INTERVAL_TO_RETRY_LOAD = 10000L
        private const val DEFAULT_WAITING_FOR_REFRESH_NATIVE_AD = 60000L
    }
}
