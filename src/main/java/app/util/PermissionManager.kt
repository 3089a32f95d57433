/*
 * Picks the Android runtime permissions a screen needs, checks and requests them, and supplies the
 * dialog text that explains them. A caller first passes a type constant to
 * prepareRequiredPermissions, which stores the type and fills requiredPermissions for the device's
 * API level. Every check, request and SharedPreferences method then works on that array, while the
 * message, title and instruction getters branch on the stored type.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.draranor.video_isfresh27.R

class PermissionManager {

    companion object {
        /**
         * Request code sent with the settings launch, so onActivityResult can tell that result
         * apart from others.
         */
        const val SETTINGS_REQUEST_CODE = 888
        const val NEED_STORAGE_PERMISSION = "NEED_STORAGE_PERMISSION"
        const val NEED_NOTIFICATION_PERMISSION = "NEED_NOTIFICATION_PERMISSION"
        const val NEED_AUDIO_PERMISSION = "NEED_AUDIO_PERMISSION"
        const val NEED_VIDEO_PERMISSION = "NEED_VIDEO_PERMISSION"
        /**
         * On API 34 and later, storage also asks for READ_MEDIA_VISUAL_USER_SELECTED, the
         * permission held when the user grants access to only some media.
         */
        private val STORAGE_PERMISSIONS_FULL = arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        private val STORAGE_PERMISSIONS_API33 = arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        private val STORAGE_PERMISSIONS_LEGACY = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        private val AUDIO_PERMISSIONS_FULL = arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
        private val VIDEO_PERMISSIONS_FULL = arrayOf(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        private val VIDEO_PERMISSIONS_API33 = arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
    }

    /**
     * Set only by prepareRequiredPermissions; the text getters read it, so calling them before any
     * prepare call throws UninitializedPropertyAccessException.
     */
    lateinit var needPermissionTypeForCurrentScreen: String
    /**
     * Empty until a known type is prepared; with an empty array the all-based checks return true
     * and the any-based checks return false.
     */
    private var requiredPermissions: Array<String> = emptyArray()
    var settingsOpened = false

    private fun isAndroid13OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    private fun isAndroid14OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    private fun hasPermission(context: Context, permission: String): Boolean = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    private fun isVideoOrImagePermission(permission: String): Boolean = permission == Manifest.permission.READ_MEDIA_VIDEO || permission == Manifest.permission.READ_MEDIA_IMAGES

    private fun setNotificationPermission() {
        // Below API 33 notifications need no runtime grant, so the array is empty and
        // hasPermissionsGranted reports true.
        requiredPermissions = if (isAndroid13OrLater()) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()
    }

    private fun setPermissionsForType(type: String) {
        // Branches on API level first, then on type: on API 34 NEED_VIDEO_PERMISSION yields
        // READ_MEDIA_VIDEO plus READ_MEDIA_VISUAL_USER_SELECTED, and below API 33 every type gets
        // the legacy read and write storage pair. Any type other than storage or audio takes the
        // video branch.
        requiredPermissions = when {
            isAndroid14OrLater() -> when (type) {
                NEED_STORAGE_PERMISSION -> STORAGE_PERMISSIONS_FULL
                NEED_AUDIO_PERMISSION -> AUDIO_PERMISSIONS_FULL
                else -> VIDEO_PERMISSIONS_FULL
            }
            isAndroid13OrLater() -> when (type) {
                NEED_STORAGE_PERMISSION -> STORAGE_PERMISSIONS_API33
                NEED_AUDIO_PERMISSION -> AUDIO_PERMISSIONS_FULL
                else -> VIDEO_PERMISSIONS_API33
            }
            else -> STORAGE_PERMISSIONS_LEGACY
        }
    }

    private fun shouldShowRationale(activity: Activity, permission: String): Boolean = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /**
     * Each permission name is a SharedPreferences key written by markPermissionsRequested; true if
     * any is stored, false when none is or the array is empty.
     */
    fun wasPermissionRequested(permissionStatus: SharedPreferences): Boolean = requiredPermissions.any { permissionStatus.getBoolean(it, false) }

    fun getPermissionMessage(activity: Activity): String = when (needPermissionTypeForCurrentScreen) {
        NEED_STORAGE_PERMISSION -> activity.getString(R.string.permission_msg)
        NEED_NOTIFICATION_PERMISSION -> activity.getString(R.string.notification_permission_msg)
        NEED_AUDIO_PERMISSION -> activity.getString(R.string.audio_permission_msg)
        NEED_VIDEO_PERMISSION -> activity.getString(R.string.video_permission_msg)
        else -> ""
    }

    fun getPermissionTitle(activity: Activity): String = when (needPermissionTypeForCurrentScreen) {
        NEED_STORAGE_PERMISSION -> activity.getString(R.string.required_storage_permission)
        NEED_NOTIFICATION_PERMISSION -> activity.getString(R.string.enable_nonstop_process)
        NEED_AUDIO_PERMISSION -> activity.getString(R.string.required_storage_permission)
        NEED_VIDEO_PERMISSION -> activity.getString(R.string.required_storage_permission)
        else -> ""
    }

    fun getPermissionInstructions(activity: Activity): String = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> when (needPermissionTypeForCurrentScreen) {
            NEED_STORAGE_PERMISSION -> activity.getString(R.string.permission_instruction_steps_for_storage_permission_api33)
            NEED_NOTIFICATION_PERMISSION -> activity.getString(R.string.permission_instruction_steps_for_notification_permission)
            NEED_AUDIO_PERMISSION -> activity.getString(R.string.permission_instruction_steps_for_audio_permission)
            NEED_VIDEO_PERMISSION -> activity.getString(R.string.permission_instruction_steps_for_video_permission)
            else -> ""
        }
        // Below API 33 the three media types share one storage instruction text, and notifications
        // get an empty string.
        needPermissionTypeForCurrentScreen == NEED_AUDIO_PERMISSION || needPermissionTypeForCurrentScreen == NEED_STORAGE_PERMISSION || needPermissionTypeForCurrentScreen == NEED_VIDEO_PERMISSION -> activity.getString(R.string.permission_instruction_steps_for_storage)
        else -> ""
    }

    /**
     * On API 34 and later a video or image permission counts as held when either it or
     * READ_MEDIA_VISUAL_USER_SELECTED is granted; other permissions need their own grant.
     */
    fun hasPermissionsGranted(context: Context): Boolean {
        return requiredPermissions.all {
            when {
                // On Android 14+, partial (user-selected) media access also counts as granted
                isAndroid14OrLater() && isVideoOrImagePermission(it) -> hasPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) || hasPermission(context, it)
                else -> hasPermission(context, it)
            }
        }
    }

    /**
     * Every permission must be granted itself, so partial media access on API 34 passes
     * hasPermissionsGranted but fails here.
     */
    fun hasAllPermissions(context: Context): Boolean {
        return requiredPermissions.all { hasPermission(context, it) }
    }

    fun markPermissionsRequested(editor: SharedPreferences.Editor) {
        // Stores each name as a true flag for wasPermissionRequested; apply writes asynchronously.
        requiredPermissions.forEach { editor.putBoolean(it, true) }
        editor.apply()
    }

    fun openAppSettings(activity: Activity) {
        // Set before launching so the caller can tell, when the activity resumes, that the user
        // was sent to settings.
        settingsOpened = true
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE)
    }

    fun requestPermissions(activity: Activity, requestCode: Int) {
        // The outcome arrives in the activity's onRequestPermissionsResult with the given
        // requestCode.
        ActivityCompat.requestPermissions(activity, requiredPermissions, requestCode)
    }

    fun prepareRequiredPermissions(requirePermissions: String) {
        needPermissionTypeForCurrentScreen = requirePermissions
        // A type not listed here still updates needPermissionTypeForCurrentScreen but leaves
        // requiredPermissions from the previous call.
        when (requirePermissions) {
            NEED_NOTIFICATION_PERMISSION -> setNotificationPermission()
            NEED_STORAGE_PERMISSION, NEED_AUDIO_PERMISSION, NEED_VIDEO_PERMISSION -> setPermissionsForType(requirePermissions)
        }
    }

    fun shouldShowPermissionRationale(activity: Activity): Boolean {
        return requiredPermissions.any { shouldShowRationale(activity, it) }
    }

}
