/*
 * Answers media-picker queries against Android's MediaStore by building SQL selections with REGEXP
 * filters on the folder and file-name columns, running them through the ContentResolver, and
 * mapping each cursor row to an audio, image or video model. The load methods check permission and
 * fetch a storage status message, then call a query method that ORs one folder clause per filter
 * and takes the sort from the filters, then a reader that walks the cursor. The find methods
 * instead look up one file by name and return the newest match, retrying with a changed folder
 * name on failure. Which path column is read depends on the platform version, fixed at
 * construction.
 */
package app.mediapicker

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.res.ResourceIds
import result.Result
import config.SortDefaults
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import files.AudioModel
import files.DocumentFilter
import files.ImageModel
import files.MediaModel
import files.VideoModel
import java.util.Locale
import java.util.regex.Pattern
import repository.MediaSource
import helpers.PermissionHelper
import helpers.StorageHelper
import helpers.getIntOrNull
import helpers.getLongOrNull
import helpers.getStringOrNull

/**
 * Implements MediaSource over the ContentResolver of the given context; the extension lists and
 * selection templates are built once at construction from the context's resources.
 */
class MediaStoreSource(private val context: Context) : MediaSource {
    /**
     * True from API 29 on; it picks the path column here and decides in the row mappers whether a
     * path must be trimmed to its folder.
     */
    private val scopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    private val displayNameColumn = MediaStore.MediaColumns.DISPLAY_NAME
    /**
     * On scoped storage this column holds the folder relative to the volume, e.g. "Music/Sub/";
     * before that it holds the full file path, e.g. "/storage/emulated/0/Music/Sub/a.mp3". The
     * folder regex below matches both forms.
     */
    private val pathColumn =
        if (scopedStorage) {
            MediaStore.MediaColumns.RELATIVE_PATH
        } else {
            MediaStore.MediaColumns.DATA
        }

    /**
     * Resource arrays are joined into a regex alternation, e.g. ["mp3", "wav"] becomes "mp3|wav",
     * which is placed inside the display-name clause of the matching selection.
     */
    private val audioExtensions =
        context.resources
            .getStringArray(ResourceIds.audioExtensionResId)
            .joinToString("|")
    private val imageExtensions =
        context.resources
            .getStringArray(ResourceIds.imageExtensionResId)
            .joinToString("|")
    private val videoExtensions =
        context.resources
            .getStringArray(ResourceIds.videoExtensionResId)
            .joinToString("|")
    private val documentExtensions =
        context.resources
            .getStringArray(ResourceIds.documentExtensionResId)
            .joinToString("|")

    /**
     * A format template whose %s takes a quoted folder pattern. The path must end in that folder,
     * optionally followed by a slash and one segment without a further slash: with folder "Sub",
     * "Music/Sub/" matches but "Sub/Deep/" does not, and because of the leading .* "MySub/"
     * matches too. The second clause requires one of the audio extensions after a dot, ignoring
     * case.
     */
    private val audioSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and " +
            "$displayNameColumn REGEXP '(?i).+\\.($audioExtensions)'"

    private val imageSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and " +
            "$displayNameColumn REGEXP '(?i).+\\.($imageExtensions)'"

    private val videoSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and " +
            "$displayNameColumn REGEXP '(?i).+\\.($videoExtensions)'"

    /**
     * Same template with the document extension list; queryVideos builds its clauses from this
     * one.
     */
    private val documentSelection =
        "$pathColumn REGEXP '(?i).*%s[\\/]?[^\\/]*$' and " +
            "$displayNameColumn REGEXP '(?i).+\\.($documentExtensions)'"

    /**
     * Any exception from the permission check, the status lookup or the image query becomes a
     * Failure here, since queryImages rethrows instead of returning an empty list.
     */
    override fun loadImages(outputFilterOptionList: List<DocumentFilter>): Result<List<MediaModel>> =
        try {
            imageResult(outputFilterOptionList)
        } catch (anyExcept: Exception) {
            Result.Failure(anyExcept, "Exception ")
        }

    /**
     * Looks up one audio file by case-insensitive name within an optional folder and returns the
     * most recently modified match.
     */
    override fun findAudio(params: DocumentFilter): Result<AudioModel> {
        return try {
            if (params.filename == null) {
                return Result.Failure(IllegalArgumentException("please provide file name"))
            }
            // Single quotes are doubled so the value stays inside the SQL string literal, and
            // Pattern.quote wraps it in \Q...\E so regex characters in it match literally; with no
            // folder any path matches.
            val imagePath = params.folderName?.let { Pattern.quote(it.replace("'", "''")) } ?: ".*"

            val displayName = params.filename?.let { Pattern.quote(it.replace("'", "''")) } ?: "nullnull"

            val selection =
                "$pathColumn REGEXP '(?i).*$imagePath[\\/]?[^\\/]*$' and " +
                    "$displayNameColumn REGEXP '(?i)$displayName'"

            val cursor =
                context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null,
                    selection,
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC",
                )

            // Rows are sorted newest first, so the first row is the latest match; a null cursor
            // reaches the throw below and so the catch block.
            cursor?.moveToFirst()
            cursor?.use { Result.Success(it.toAudioItem()) }
                ?: throw IllegalArgumentException("This uri data is not available at mediaStore")
        } catch (anyExcept: Exception) {
            // Retry once the folder name "Downloads" is replaced by "Download"
            if (params.folderName?.contains("Downloads") == true) {
                // The filter object is changed in place before the recursive call, so the caller
                // sees the rewritten folder name afterwards.
                params.folderName = params.folderName?.replace("Downloads", "Download")
                findAudio(params)
            } else {
                Result.Failure(anyExcept)
            }
        }
    }

    /**
     * Works like findAudio, but searches the whole files collection, or queries a given document
     * uri directly.
     */
    override fun findVideo(params: DocumentFilter): Result<VideoModel> {
        return try {
            var selection: String? = null
            var uri: Uri? = null
            if (params.filename == null) {
                return Result.Failure(IllegalArgumentException("please provide file name"))
            }
            val imagePath = params.folderName?.let { Pattern.quote(it.replace("'", "''")) } ?: ".*"

            val displayName = params.filename?.let { Pattern.quote(it.replace("'", "''")) } ?: "nullnull"

            selection =
                "$pathColumn REGEXP '(?i).*$imagePath[\\/]?[^\\/]*$' and " +
                    "$displayNameColumn REGEXP '(?i)$displayName'"

            // A given document uri is queried directly, without a selection
            if (params.documentUri != null) {
                uri = Uri.parse(params.documentUri)
                selection = null
            } else {
                // Without a document uri the name and folder selection runs over every file on the
                // external volume, not only the video collection.
                uri = MediaStore.Files.getContentUri("external")
            }

            val cursor: Cursor? =
                context.contentResolver.query(
                    uri,
                    null,
                    selection,
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC",
                )

            cursor?.moveToFirst()
            // toVideoItem returns null when the extension is not a known video type; the !! then
            // throws, and the catch turns that into a Failure or the Downloads retry.
            cursor?.use { Result.Success(it.toVideoItem()!!) }
                ?: throw IllegalArgumentException("This uri data is not available at mediaStore")
        } catch (anyExcept: Exception) {
            // Retry once the folder name "Downloads" is replaced by "Download"
            if (params.folderName?.contains("Downloads") == true) {
                params.folderName = params.folderName?.replace("Downloads", "Download")
                findVideo(params)
            } else {
                Result.Failure(anyExcept)
            }
        }
    }

    override fun loadVideos(outputFilterOptionList: List<DocumentFilter>): Result<List<MediaModel>> =
        try {
            videoResult(outputFilterOptionList)
        } catch (anyExcept: Exception) {
            Result.Failure(anyExcept, "Exception ")
        }

    override fun loadAudios(outputFilterOptionList: List<DocumentFilter>): Result<List<MediaModel>> =
        try {
            audioResult(outputFilterOptionList)
        } catch (anyExcept: Exception) {
            Result.Failure(anyExcept, "Exception ")
        }

    /**
     * Builds one parenthesised clause per filter joined by OR, e.g. folders "Music" and "Podcasts"
     * give "(...Music...) OR (...Podcasts...)". An empty list leaves selection null, so every row
     * of the audio collection is returned. Any exception yields an empty list.
     */
    private fun queryAudio(filterOptionList: List<DocumentFilter>): ArrayList<AudioModel> =
        try {
            var selection: String? = null
            var mSortMode: SortMode? = SortDefaults.sortMode
            var mSortOrder: SortOrder? = SortDefaults.sortOrder
            val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            for (filterOptions in filterOptionList) {
                val bFolderPath = filterOptions.folderName?.let { Pattern.quote(it.replace("'", "''")) } ?: ".*"
                selection =
                    if (selection == null) {
                        String.format(Locale.US, "($audioSelection)", bFolderPath)
                    } else {
                        selection +
                            String.format(Locale.US, " OR ($audioSelection)", bFolderPath)
                    }

                // Later filters override earlier ones only where they set a value: filters
                // (BY_SIZE, no order) then (no mode, ASC) give BY_SIZE with ASC.
                mSortMode = filterOptions.sortMode ?: mSortMode
                mSortOrder = filterOptions.sortOrder ?: mSortOrder
            }
            // The !! requires SortDefaults to supply non-null values for a list where no filter
            // sets them.
            val sortOrder = buildSortOrder(mSortMode!!, mSortOrder!!)
            context.contentResolver.query(uri, null, selection, null, sortOrder)?.use {
                readAudioCursor(it)
            } ?: arrayListOf()
        } catch (anyExcept: Exception) {
            arrayListOf()
        }

    /**
     * Builds the selection and sort the same way as queryAudio, but rethrows exceptions to the
     * caller; a null cursor yields an empty list.
     */
    private fun queryImages(filterOptionList: List<DocumentFilter>): ArrayList<ImageModel> {
        try {
            var selection: String? = null
            var mSortMode: SortMode? = SortDefaults.sortMode
            var mSortOrder: SortOrder? = SortDefaults.sortOrder
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            for (filterOptions in filterOptionList) {
                val bFolderPath = filterOptions.folderName?.let { Pattern.quote(it.replace("'", "''")) } ?: ".*"
                selection =
                    if (selection == null) {
                        String.format(Locale.US, "($imageSelection)", bFolderPath)
                    } else {
                        selection +
                            String.format(Locale.US, " OR ($imageSelection)", bFolderPath)
                    }

                mSortMode = filterOptions.sortMode ?: mSortMode
                mSortOrder = filterOptions.sortOrder ?: mSortOrder
            }
            val sortOrder = buildSortOrder(mSortMode!!, mSortOrder!!)
            context.contentResolver.query(uri, null, selection, null, sortOrder)?.use {
                // Returning inside use closes the cursor before the method exits.
                return readImageCursor(it)
            }
        } catch (anyExcept: Exception) {
            throw anyExcept
        }
        return arrayListOf()
    }

    /**
     * Queries the files collection with document-extension clauses per folder; rows whose
     * extension is not a video type are dropped later in readVideoCursor. Exceptions give an empty
     * list.
     */
    private fun queryVideos(filterOptionList: List<DocumentFilter>): ArrayList<VideoModel> =
        try {
            var selection: String? = null
            var mSortMode: SortMode? = SortDefaults.sortMode
            var mSortOrder: SortOrder? = SortDefaults.sortOrder
            val uri = MediaStore.Files.getContentUri("external")
            for (filterOptions in filterOptionList) {
                val videoFolderPath = filterOptions.folderName?.let { Pattern.quote(it.replace("'", "''")) } ?: ".*"
                selection =
                    if (selection == null) {
                        String.format(Locale.US, "($documentSelection)", videoFolderPath)
                    } else {
                        selection +
                            String.format(Locale.US, " OR ($documentSelection)", videoFolderPath)
                    }

                mSortMode = filterOptions.sortMode ?: mSortMode
                mSortOrder = filterOptions.sortOrder ?: mSortOrder
            }
            val sortOrder = buildSortOrder(mSortMode!!, mSortOrder!!)
            context.contentResolver.query(uri, null, selection, null, sortOrder)?.use {
                readVideoCursor(it)
            } ?: arrayListOf()
        } catch (anyExcept: Exception) {
            arrayListOf()
        }

    /**
     * Maps the enums to an ORDER BY string, e.g. BY_SIZE with ASC gives "_size ASC". Both when
     * expressions must be exhaustive, so a new enum constant does not compile until it is mapped
     * here.
     */
    private fun buildSortOrder(
        sortMode: SortMode,
        sortOrder: SortOrder,
    ): String {
        val column =
            when (sortMode) {
                SortMode.BY_TITLE -> MediaStore.MediaColumns.TITLE
                SortMode.BY_SIZE -> MediaStore.MediaColumns.SIZE
                SortMode.BY_DATE_MODIFIED -> MediaStore.MediaColumns.DATE_MODIFIED
            }
        val direction =
            when (sortOrder) {
                SortOrder.ASC -> " ASC"
                SortOrder.DESC -> " DESC"
            }
        return column + direction
    }

    /**
     * The permission check returns a pair: first tells whether access is granted, second is passed
     * to the storage status message returned alongside the list. Without permission no query runs.
     */
    private fun imageResult(filterOptionList: List<DocumentFilter>): Result<List<ImageModel>> {
        val permResult = PermissionHelper.checkPermission(context, MediaType.IMAGE)
        if (!permResult.first) {
            return Result.Failure(IllegalStateException("Permission not granted"))
        }
        val showAllLocations = permResult.second
        val sp = StorageHelper.getStatusMessage(context, showAllLocations)
        return Result.Success(queryImages(filterOptionList), sp)
    }

    private fun videoResult(filterOptionList: List<DocumentFilter>): Result<List<VideoModel>> {
        val permResult = PermissionHelper.checkPermission(context, MediaType.VIDEO)
        if (!permResult.first) {
            return Result.Failure(IllegalStateException("Permission not granted"))
        }
        val showAllLocations = permResult.second
        val sp = StorageHelper.getStatusMessage(context, showAllLocations)
        return Result.Success(queryVideos(filterOptionList), sp)
    }

    private fun audioResult(filterOptionList: List<DocumentFilter>): Result<List<AudioModel>> {
        val permResult = PermissionHelper.checkPermission(context, MediaType.AUDIO)
        if (!permResult.first) {
            return Result.Failure(IllegalStateException("Permission not granted"))
        }
        val showAllLocations = permResult.second
        val sp = StorageHelper.getStatusMessage(context, showAllLocations)
        return Result.Success(queryAudio(filterOptionList), sp)
    }

    /**
     * A fresh cursor sits before its first row, so moveToNext visits every row from the first; a
     * null cursor gives an empty list.
     */
    private fun readAudioCursor(cursor: Cursor?): ArrayList<AudioModel> =
        ArrayList<AudioModel>().apply {
            while (cursor?.moveToNext() == true) {
                add(cursor.toAudioItem())
            }
        }

    private fun readImageCursor(cursor: Cursor?): ArrayList<ImageModel> =
        ArrayList<ImageModel>().apply {
            while (cursor?.moveToNext() == true) {
                add(cursor.toImageItem())
            }
        }

    private fun readVideoCursor(cursor: Cursor?): ArrayList<VideoModel> =
        ArrayList<VideoModel>().apply {
            // Rows mapped to null are skipped, so the list can be shorter than the cursor.
            while (cursor?.moveToNext() == true) {
                val videoItem = cursor.toVideoItem()
                if (videoItem != null) add(videoItem)
            }
        }

    /**
     * Absent values fall back to defaults: name "undefined.undefined", size and duration 0, and id
     * 0, which gives a uri ending in /0.
     */
    private fun Cursor.toAudioItem(): AudioModel {
        val name =
            getStringOrNull(displayNameColumn)
                ?: "undefined.undefined"
        val size =
            getLongOrNull(MediaStore.Audio.Media.SIZE) ?: 0L
        val cDuration =
            getLongOrNull(MediaStore.Audio.Media.DURATION) ?: 0L
        val cId =
            getIntOrNull(MediaStore.Audio.Media._ID)

        val id = cId ?: 0
        var cPath: String? = null
        // Before scoped storage the column holds the full file path; keep only its folder part
        val imagePath =
            try {
                cPath = getStringOrNull(pathColumn)
                cPath?.let { cPathTemp ->
                    if (!scopedStorage) {
                        // Keeps everything through the last slash, so
                        // "/storage/emulated/0/Music/a.mp3" becomes "/storage/emulated/0/Music/";
                        // with no slash lastIndexOf gives -1 and the result is "".
                        cPathTemp.substring(0, cPathTemp.lastIndexOf("/") + 1)
                    } else {
                        cPathTemp
                    }
                }
            } catch (anyExcept: Exception) {
                // On an exception the untrimmed value read so far is used, or null if the read
                // itself failed.
                cPath
            }

        // The content uri is built from the row id on the audio collection, not from the file
        // path.
        val imageUri =
            ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                id.toLong(),
            )

        return AudioModel(
            name,
            imageUri.toString(),
            size,
            imagePath,
            cDuration,
        )
    }

    /**
     * Width and height are read as strings, with "-1" when absent; the other defaults and the path
     * trimming match toAudioItem.
     */
    private fun Cursor.toImageItem(): ImageModel {
        val cId =
            getIntOrNull(MediaStore.Images.Media._ID)
        val id = cId ?: 0
        val cName = getStringOrNull(displayNameColumn)

        val name = cName ?: "undefined.undefined"

        val cWidth = getStringOrNull(MediaStore.Images.Media.WIDTH)
        val width = cWidth ?: "-1"

        val cHeight = getStringOrNull(MediaStore.Images.Media.HEIGHT)
        val height = cHeight ?: "-1"

        val cSize = getLongOrNull(MediaStore.Images.Media.SIZE)
        val size = cSize ?: 0L

        var cPath: String? = null
        val path =
            try {
                cPath = getStringOrNull(pathColumn)
                cPath?.let { cPathTemp ->
                    if (!scopedStorage) {
                        cPathTemp.substring(0, cPathTemp.lastIndexOf("/") + 1)
                    } else {
                        cPathTemp
                    }
                }
            } catch (anyExcept: Exception) {
                cPath
            }
        val imageUri =
            ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                id.toLong(),
            )

        return ImageModel(
            name,
            imageUri.toString(),
            size,
            path,
            width,
            height,
        )
    }

    /**
     * Returns null for entries that are neither .vob files on scoped storage nor files with a
     * known video extension.
     */
    private fun Cursor.toVideoItem(): VideoModel? {
        val cId =
            getIntOrNull(MediaStore.Video.VideoColumns._ID)
        val id = cId ?: 0
        val cName = getStringOrNull(displayNameColumn)

        val name = cName ?: "undefined.undefined"

        val cWidth = getStringOrNull(MediaStore.Video.VideoColumns.WIDTH)
        val width = cWidth ?: "-1"

        val cHeight = getStringOrNull(MediaStore.Video.VideoColumns.HEIGHT)
        val height = cHeight ?: "-1"

        val cSize = getLongOrNull(MediaStore.Video.VideoColumns.SIZE)
        val size = cSize ?: 0L

        val cDuration =
            getLongOrNull(MediaStore.Video.VideoColumns.DURATION)
        val duration = cDuration ?: 0L

        // Takes the text after the last dot, e.g. "clip.MKV" gives "MKV"; a name without a dot
        // yields the whole name.
        val cMimeType = name.substring(name.lastIndexOf(".") + 1)

        var cPath: String? = null
        val path =
            try {
                cPath = getStringOrNull(pathColumn)
                cPath?.let { cPathTemp ->
                    if (!scopedStorage) {
                        cPathTemp.substring(0, cPathTemp.lastIndexOf("/") + 1)
                    } else {
                        cPathTemp
                    }
                }
            } catch (anyExcept: Exception) {
                cPath
            }

        // .vob files are addressed through the files collection; other entries need a known video extension
        val videoUri =
            when {
                scopedStorage && name.endsWith(".vob", ignoreCase = true) ->
                    ContentUris.withAppendedId(
                        MediaStore.Files.getContentUri("external"),
                        id.toLong(),
                    )

                // The extension is lowercased first, so "MP4" is found in the lowercase list.
                videoArray.contains(cMimeType.lowercase(Locale.ROOT)) ->
                    ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id.toLong(),
                    )

                else -> {
                    return null
                }
            }

        return VideoModel(
            name,
            videoUri.toString(),
            size,
            path,
            width,
            height,
            duration,
        )
    }

    /**
     * Initialised during construction like the other properties, so it is ready before toVideoItem
     * can run even though it is declared after it.
     */
    private val videoArray =
        arrayOf(
            "mp4",
            "mkv",
            "3gp",
            "3gpp",
            "mov",
            "flv",
            "avi",
            "mpg",
            "m4v",
            "mpeg",
            "wmv",
            "webm",
            "mts",
            "ts",
            "m2ts",
            "f4v",
        )

    companion object
}
