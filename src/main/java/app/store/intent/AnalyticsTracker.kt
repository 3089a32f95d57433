package app.store.intent

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the user-segment events of PurchaseEventLogger to analytics, each with the app version
 * it was initialized with; secondary events are marked as such.
 */
object AnalyticsTracker {
    private var context: Context? = null
    private var versionCode = 0

    fun initialize(context: Context, versionCode: Int) {
        this.context = context.applicationContext
        this.versionCode = versionCode
    }

    fun track(eventName: String) = log(eventName, false)

    fun trackSecondary(eventName: String) = log(eventName, true)

    private fun log(eventName: String, secondary: Boolean) {
        val ctx = context ?: return
        FirebaseAnalytics.getInstance(ctx).logEvent(eventName, Bundle().apply {
            putInt("version_code", versionCode)
            putBoolean("secondary", secondary)
        })
    }
}
