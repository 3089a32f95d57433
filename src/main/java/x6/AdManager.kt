package x6

import android.content.Context

/**
 * Starts the ad SDK for BannerAdManager.
 */
interface AdManager {
    fun initialize(context: Context, canInitAds: Boolean)
}
