package repository

import android.net.Uri
import files.MediaModel

/** Reads what a content uri points at (name, size, folder, and duration/size of media). */
interface LocalMediaRepository {
    fun getMedia(uri: Uri): MediaModel
}
