/*
 * Abstracts sending a named event with a parameter bundle, independent of backend.
 */
package app.analytics

import android.content.Context
import android.os.Bundle

interface EventLogger {
    fun logEvent(context: Context, key: String, data: Bundle)
}
