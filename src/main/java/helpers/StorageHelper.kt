package helpers

import android.content.Context
import android.os.Build
import android.util.Log
import com.draranor.video_isfresh27.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

/**
 * Storage facts and the coroutine context that the media picker's loaders run in.
 */
object StorageHelper {

    private val handler = CoroutineExceptionHandler { _, error ->
        Log.e("StorageHelper", "media load failed", error)
    }

    /** The context that picker loads run in: a failed load is logged instead of crashing. */
    val baseContext: CoroutineContext
        get() = handler

    fun errorHandler(): CoroutineContext = handler

    fun scopeContext(): CoroutineContext = handler

    fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /**
     * The note shown over a media list: with limited access, that only the chosen files are
     * shown, and how to open the settings; else nothing.
     */
    fun getStatusMessage(context: Context, limitedAccess: Boolean): String? =
        if (limitedAccess) context.getString(R.string.open_settings_message) else null

    /** With limited access the browse page can't list files: it says so instead. */
    fun getStorageLabel(context: Context, limitedAccess: Boolean): String? =
        if (limitedAccess) context.getString(R.string.browse_unavailable) else null
}
