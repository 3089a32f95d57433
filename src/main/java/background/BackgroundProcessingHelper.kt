package background

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

/**
 * Asks the system to let processing go on in the background (battery optimisation off).
 */
class BackgroundProcessingHelper {
    companion object {
        /**
         * With openSettings the list of battery optimisations opens; otherwise the system asks for
         * this app alone, unless it is already exempt.
         */
        fun requestBackgroundProcessing(activity: Activity, openSettings: Boolean) {
            val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (!openSettings && powerManager.isIgnoringBatteryOptimizations(activity.packageName)) return
            val intent = if (openSettings) {
                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
            } else {
                Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.packageName))
            }
            try {
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
