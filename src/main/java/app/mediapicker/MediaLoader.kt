/*
 * Acts as a permission gate for media loading: with a media type, it asks PermissionHelper whether
 * media can be shown and whether access is limited, and returns an Error if not. On success it
 * returns an empty list, labelled by StorageHelper.
 */
package app.mediapicker

import android.content.Context
import com.brarazo.mediapicker.domain.enums.MediaType
import result.Result
import files.MediaFilter
import source.MediaInfo
import helpers.PermissionHelper
import helpers.StorageHelper

class MediaLoader(private val appContext: Context) : MediaInfo {

    override fun loadMedia(filterOption: MediaFilter?): Result<List<Any>> {
        val mediaType: MediaType? = filterOption?.mediaType
        val limitedAccess: Boolean
        if (mediaType != null) {
            val (canShow, isLimited) = PermissionHelper.checkMediaPermission(appContext, mediaType)
            limitedAccess = isLimited
            if (!canShow) {
                return Result.Error(IllegalStateException("Permission not granted"))
            }
        } else {
            // Without a filter or media type, no permission check runs and the label is built as
            // full access.
            limitedAccess = false
        }
        return Result.Success(emptyList(), StorageHelper.getStorageLabel(appContext, limitedAccess))
    }
}
