/*
 * Sends video merger statistics under one Firebase event name, FORMAT_STAT_VIDEO_MERGER, told
 * apart by parameter: OUTPUT holds the chosen format and items holds the list of per-item bundles.
 */
package ads.tracking

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale

object VideoMergerStatTracker {

    fun logOutputFormat(context: Context, outputFormat: String) {
        FirebaseAnalytics.getInstance(context).logEvent("FORMAT_STAT_VIDEO_MERGER", Bundle().apply {
            // Locale.US keeps the casing the same on every device, so mp4 always logs as MP4.
            putString("OUTPUT", outputFormat.uppercase(Locale.US))
        })
    }

    fun logItemsMerged(context: Context, inputList: ArrayList<Bundle>) {
        FirebaseAnalytics.getInstance(context).logEvent("FORMAT_STAT_VIDEO_MERGER", Bundle().apply {
            putParcelableArrayList("items", inputList)
        })
    }
}
