package app.mediapicker

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import result.Result
import files.AudioModel
import files.DocumentFilter
import files.FolderModel
import files.MediaFilter
import files.MediaModel
import files.VideoModel
import helpers.getLongOrNull
import helpers.getStringOrNull
import repository.LocalMediaRepository

/**
 * The media picker's view of the device: the folders that hold media of one type, the media of a
 * folder (read through MediaStoreSource), and what a picked or shared content uri points at.
 */
class ContentUriSource(private val context: Context) : LocalMediaRepository {

    private val mediaStore = MediaStoreSource(context)

    /** Media of the filter's type in its folder (every folder when it has none), in its order. */
    fun queryMedia(filter: MediaFilter): Result<List<MediaModel>> {
        val options = listOf(DocumentFilter(null, filter.folderName, null, filter.sortMode, filter.sortOrder))
        return when (filter.mediaType) {
            MediaType.AUDIO -> mediaStore.loadAudios(options)
            MediaType.IMAGE -> mediaStore.loadImages(options)
            else -> mediaStore.loadVideos(options)
        }
    }

    /** One folder per media path, newest media first, with its file count and total size. */
    fun getFolders(filter: MediaFilter): Result<List<FolderModel>> {
        val media = queryMedia(MediaFilter(filter.mediaType, null, SortMode.BY_DATE_MODIFIED, SortOrder.DESC))
        if (media !is Result.Success) {
            @Suppress("UNCHECKED_CAST")
            return media as Result<List<FolderModel>>
        }
        val folders = media.data.groupBy { it.path ?: "" }.map { (path, items) ->
            FolderModel(
                path.trimEnd('/').substringAfterLast('/').ifEmpty { path },
                items.first().uri,
                items.sumOf { it.size },
                path,
                items.first().uri,
                items.size,
            )
        }
        return Result.Success(folders, media.message)
    }

    override fun getMedia(uri: Uri): MediaModel {
        val info = readInfo(uri)
        return MediaModel(info.name, uri.toString(), info.size, info.path)
    }

    fun getAudio(uri: Uri): AudioModel {
        val info = readInfo(uri)
        return AudioModel(info.name, uri.toString(), info.size, info.path, info.duration)
    }

    fun getVideo(uri: Uri): VideoModel {
        val info = readInfo(uri)
        return VideoModel(info.name, uri.toString(), info.size, info.path, info.width, info.height, info.duration)
    }

    private class Info(
        val name: String, val size: Long, val path: String?, val duration: Long,
        val width: String?, val height: String?,
    )

    /**
     * Name and size come from the OpenableColumns every provider answers; the media store also
     * gives the folder, the duration and the frame size. A uri with no row throws.
     */
    private fun readInfo(uri: Uri): Info {
        if (uri.scheme == "file") {
            val file = java.io.File(uri.path!!)
            if (!file.exists()) throw IllegalArgumentException("No file at $uri")
            return Info(file.name, file.length(), file.parent, 0L, "-1", "-1")
        }
        context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return Info(
                    cursor.getStringOrNull(OpenableColumns.DISPLAY_NAME)
                        ?: cursor.getStringOrNull(MediaStore.MediaColumns.DISPLAY_NAME)
                        ?: uri.lastPathSegment ?: "undefined",
                    cursor.getLongOrNull(OpenableColumns.SIZE) ?: 0L,
                    cursor.getStringOrNull(MediaStore.MediaColumns.RELATIVE_PATH),
                    cursor.getLongOrNull(MediaStore.MediaColumns.DURATION) ?: 0L,
                    cursor.getStringOrNull(MediaStore.MediaColumns.WIDTH) ?: "-1",
                    cursor.getStringOrNull(MediaStore.MediaColumns.HEIGHT) ?: "-1",
                )
            }
        }
        throw IllegalArgumentException("This uri data is not available: $uri")
    }
}
