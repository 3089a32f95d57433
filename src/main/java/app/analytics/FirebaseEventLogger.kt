/*
 * Implements EventLogger by passing the key and bundle unchanged to the Firebase Analytics
 * instance for the given context.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

internal class FirebaseEventLogger : EventLogger {
    override fun logEvent(context: Context, key: String, data: Bundle) {
        FirebaseAnalytics.getInstance(context).logEvent(key, data)
    }
}
