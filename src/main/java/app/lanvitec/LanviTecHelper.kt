/*
 * Groups stateless helpers for cross-promotion: dp conversion, install checks, asset reading,
 * analytics, opening an app or its store listing, and keeping the screen on. Each of the three log
 * methods sends a Bundle as "cross_promo_event" and passes every value except the raw ad type
 * through adTypePrefix. The layout value also goes through getLayoutName, so adType must name a
 * LanviTecType constant and layoutId must be an existing resource id.
 */
package app.lanvitec

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import app.analytics.EventLogger
import app.lanvitec.model.LanviTecProduct
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import org.draranor.cross_promo.helpers.LanviTecType
import res.R

object LanviTecHelper {
    fun dpToPx(dp: Int): Int {
        // Scales by the system display density and truncates toward zero. For example, 3 dp at
        // density 1.5 gives 4.5, which is returned as 4.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        // getPackageInfo throws NameNotFoundException for an unknown package, so true means the
        // lookup succeeded.
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun readAssetText(context: Context, filePath: String): String? {
        val reader: BufferedReader
        val builder = StringBuilder()
        try {
            val json_str: String?
            reader = BufferedReader(
                InputStreamReader(openAsset(context, filePath), StandardCharsets.UTF_8)
            )
            // do reading, usually loop until end of file reading
            var mLine = reader.readLine()
            // readLine drops line terminators, so the lines are joined with no separator: an asset
            // holding "a" and "b" comes back as "ab". Any IOException, including a missing asset,
            // prints the trace and returns null.
            while (mLine != null) {
                builder.append(mLine)
                mLine = reader.readLine()
            }
            json_str = builder.toString()
            reader.close()
            return json_str
        } catch (e: IOException) {
            //log the exception
            e.printStackTrace()
        }
        return null
    }

    @Throws(IOException::class)
    private fun openAsset(context: Context, filePath: String): InputStream {
        return context.assets.open(filePath)
    }

    private fun getLayoutName(context: Context, layoutId: Int): String {
        return context.resources.getResourceEntryName(layoutId)
    }

    private fun adTypePrefix(adType: String): String {
        // adType must exactly match a LanviTecType constant name, or valueOf throws
        // IllegalArgumentException.
        return when (LanviTecType.valueOf(adType)) {
            LanviTecType.CROSS_REWARDED_AD -> "rewarded_"
            LanviTecType.CROSS_INTERSTITIAL_AD -> "interstitial_"
            LanviTecType.CROSS_NATIVE_AD -> "native_"
            LanviTecType.CROSS_BANNER_AD -> "banner_"
        }
    }

    fun logDisplayed(context: Context, eventLogger: EventLogger?, adType: String, layoutId: Int, packageName: String) {
        // A null logger skips the whole event. Otherwise, adType CROSS_BANNER_AD with a layout
        // entry named card_small gives layout_displayed "banner_card_small".
        eventLogger?.let {
            val bundle = Bundle().apply {
                putString("displayed", adType)
                putString("layout_displayed", adTypePrefix(adType) + getLayoutName(context, layoutId))
                putString("product_displayed", adTypePrefix(adType) + packageName)
            }
            it.logEvent(context, "cross_promo_event", bundle)
        }

    }

    fun logInstall(context: Context, eventLogger: EventLogger, adType: String, layoutId: Int, product: LanviTecProduct, clickArea: String) {
        // Records an engagement rather than a display: install holds the prefixed package name and
        // click_area holds the prefixed area.
        val bundle = Bundle().apply {
            putString("engagement", adType)
            putString("layout_engagement", adTypePrefix(adType) + getLayoutName(context, layoutId))
            putString("install", adTypePrefix(adType) + product.pkg_name)
            putString("click_area", adTypePrefix(adType) + clickArea)
        }
        eventLogger.logEvent(context, "cross_promo_event", bundle)
    }

    fun logOpen(context: Context, eventLogger: EventLogger, adType: String, layoutId: Int, product: LanviTecProduct, clickArea: String) {
        val bundle = Bundle().apply {
            // Differs from logInstall only in putting the prefixed package under "open" instead of
            // "install".
            putString("engagement", adType)
            putString("layout_engagement", adTypePrefix(adType) + getLayoutName(context, layoutId))
            putString("open", adTypePrefix(adType) + product.pkg_name)
            putString("click_area", adTypePrefix(adType) + clickArea)
        }
        eventLogger.logEvent(context, "cross_promo_event", bundle)
    }

    // Launch your app
    fun launchApp(context: Context, targetPackageName: String) {
        // A null launch intent, such as for a package with no launcher activity, shows the error
        // toast instead of starting anything.
        val launchIntent = context.packageManager.getLaunchIntentForPackage(targetPackageName)
        if (launchIntent != null) {
            context.startActivity(launchIntent)
        } else {
            // Handle error
            Toast.makeText(context, context.getString(R.string.error_launch_app), Toast.LENGTH_SHORT).show()
        }
    }

    // Launch to Play Store
    fun openStoreListing(context: Context, targetPackageName: String, lanviTecType: LanviTecType) {
        // The referrer is encoded as one value so its = and & do not split the outer query. For
        // host package com.example.host and CROSS_NATIVE_AD it becomes
        // utm_source%3Dcom.example.host%26utm_campaign%3DCROSS_NATIVE_AD.
        val playStoreUrl = Uri.parse("https://play.google.com/store/apps/details?id=$targetPackageName&referrer=" + Uri.encode("utm_source=${context.applicationContext.packageName}&utm_campaign=${lanviTecType.name}"))
        val intent = Intent(Intent.ACTION_VIEW, playStoreUrl).apply {
            // NO_HISTORY keeps the store screen out of history once the user leaves it.
            // MULTIPLE_TASK together with NEW_DOCUMENT opens it as its own task.
            addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT
            )
        }

        // A missing handler shows the generic launch error, and a SecurityException shows the
        // access-denied message. Any other exception propagates and skips clearCache.
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                context.getString(R.string.error_launch_app),
                Toast.LENGTH_SHORT
            ).show()
        } catch (e: SecurityException) {
            Toast.makeText(
                context,
                context.getString(R.string.error_play_store_access_denied),
                Toast.LENGTH_SHORT
            ).show()
        }
        LanviTecRepository.clearCache()
    }

    // Keeps the screen on or lets it turn off again
    fun setKeepScreenOn(activity: Activity, keepScreenOn: Boolean) {
        val window: Window = activity.window
        // The flag belongs to the window, so it only takes effect while this activity's window is
        // visible.
        if (keepScreenOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
