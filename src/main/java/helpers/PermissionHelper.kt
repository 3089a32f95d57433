/*
 * Picks the read permission to test from the OS version and media type, and returns (can read,
 * partial) as a Pair.
 */
package helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.brarazo.mediapicker.domain.enums.MediaType

/**
 * Read-permission checks of the media picker's sources. Each answers (can read, limited access):
 * limited is true when Android 14 granted only the user-selected media.
 */
object PermissionHelper {

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun checkPermission(context: Context, mediaType: MediaType): Pair<Boolean, Boolean> {
        // Before Android 13 one storage permission covers every media type and no partial grant
        // exists, so the second value is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return Pair(granted(context, Manifest.permission.READ_EXTERNAL_STORAGE), false)
        }
        val permission = when (mediaType) {
            MediaType.AUDIO -> Manifest.permission.READ_MEDIA_AUDIO
            MediaType.IMAGE -> Manifest.permission.READ_MEDIA_IMAGES
            MediaType.VIDEO -> Manifest.permission.READ_MEDIA_VIDEO
        }
        if (granted(context, permission)) return Pair(true, false)
        // Example: on Android 14 with only the user-selected grant, IMAGE gives (true, true),
        // while AUDIO gives (false, false) because audio has no partial grant.
        val limited = mediaType != MediaType.AUDIO &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            granted(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        return Pair(limited, limited)
    }

    /**
     * Gives the same pair as checkPermission.
     */
    fun checkMediaPermission(context: Context, mediaType: MediaType): Pair<Boolean, Boolean> =
        checkPermission(context, mediaType)
}
