package adcore

import android.app.Activity
import android.content.Context
import kotlin.coroutines.CoroutineContext

/**
 * The same provider as ads.core.AdProvider, reached through an instance.
 */
class AdProvider private constructor() {
    fun coroutineContext(): CoroutineContext = ads.core.AdProvider.getJob()

    fun getActivity(context: Context): Activity = ads.core.AdProvider.getActivity(context)

    companion object {
        val instance = AdProvider()
    }
}
