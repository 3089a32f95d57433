package ads.core

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * The job that the ad loaders' coroutine scopes share, and the activity behind a context.
 */
object AdProvider {
    private val job = SupervisorJob()

    fun getJob(): Job = job

    /**
     * Unwraps the context down to its activity; a context with no activity behind it throws.
     */
    fun getActivity(context: Context): Activity {
        var ctx = context
        while (ctx !is Activity) {
            ctx = (ctx as? ContextWrapper)?.baseContext
                ?: throw IllegalArgumentException("no activity behind $context")
        }
        return ctx
    }
}
