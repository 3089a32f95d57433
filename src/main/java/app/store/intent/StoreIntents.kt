package app.store.intent

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Builds [Intent] launchers for app-store flows (e.g. Play Store).
 */
object StoreIntents {

    /**
     * Returns an [Intent] to view [storePackage] in the Play Store.
     * Falls back to the web URL if building the market intent throws [ActivityNotFoundException].
     */
    private fun buildMarketIntent(storePackage: String, referrer: String, campaign: String): Intent {
        // For referrer "app" and campaign "spring" this yields
        // "referrer=utm_source%3Dapp%26utm_campaign%3Dspring", with the value encoded.
        val referrerParam = "referrer=" + Uri.encode("utm_source=$referrer&utm_campaign=$campaign")
        return try {
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$storePackage&$referrerParam")
            )
        } catch (e: ActivityNotFoundException) {
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$storePackage&$referrerParam")
            )
        }
    }

    /**
     * Returns [market] if an activity can handle it, otherwise the equivalent web URL [Intent].
     */
    private fun withWebFallback(packageManager: PackageManager, market: Intent): Intent =
        if (market.resolveActivity(packageManager) != null) market
        else Intent(
            Intent.ACTION_VIEW,
            market.data?.buildUpon()?.scheme("https")?.authority("play.google.com")
                ?.path("/store/apps/details")?.build()
        )

    /**
     * Creates the most appropriate launch [Intent] for the given inputs.
     *
     * Priority:
     * 1. [storePackage] null + [deepLinkUrl] non-null → deep-link [Intent] for [deepLinkUrl].
     * 2. [storePackage] non-null + app installed → open-app [Intent].
     * 3. [storePackage] non-null + app not installed → Play Store [Intent] for the package.
     * 4. Launch threw → Play Store [Intent] for [storePackage] (if non-null) or null.
     */
    fun createLaunchIntent(
        packageManager: PackageManager,
        referrer: String,
        campaign: String,
        storePackage: String?,
        deepLinkUrl: String?
    ): Intent? {
        return try {
            // Order matters: the deep link is used only when storePackage is null, so when both
            // are given the package wins and deepLinkUrl is ignored. Both null gives null.
            when {
                // Deep link: storePackage absent but deepLinkUrl present
                storePackage == null && deepLinkUrl != null ->
                    Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl))

                // storePackage present — try to open the installed app first
                storePackage != null -> {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity; either case falls back to the store intent.
                    val target =
                        packageManager.getLaunchIntentForPackage(storePackage)
                            ?: withWebFallback(packageManager, buildMarketIntent(storePackage, referrer, campaign))
                    target
                }

                // Both null — nothing to launch
                else -> null
            }
        } catch (e: Exception) {
            // Last resort: try the Play Store if we have a package name
            storePackage?.let { buildMarketIntent(it, referrer, campaign) }
        }
    }
}
