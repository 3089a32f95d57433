package x6

import android.content.Context
import android.view.ViewGroup
import app.ads.NativeAdHolder
import com.google.android.gms.ads.nativead.NativeAd

/**
 * The native ad loader that BannerAdManager hands out: it loads an ad for a container and shows
 * it there once loaded.
 */
interface NativeAdLoader {
    fun loadAd(context: Context, container: ViewGroup, adId: String)
    fun showAd(holder: NativeAdHolder, nativeAd: NativeAd)
    fun onDestroy()
}
