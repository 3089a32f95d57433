package ads

import a7.AdManagerImpl
import android.content.Context

/**
 * Starts the ad SDK for a screen that shows ads (ProgressActivity). AdManagerImpl starts it only once.
 */
class AdInitializer {
    companion object {
        fun initialize(context: Context) {
            AdManagerImpl().initialize(context, true)
        }
    }
}
