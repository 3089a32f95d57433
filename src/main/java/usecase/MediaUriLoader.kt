/*
 * Loads media for a Uri from the local repository as a Result; any thrown Exception becomes a
 * Failure carrying it and its message.
 */
package usecase

import result.Result
import android.net.Uri
import files.MediaModel
import repository.LocalMediaRepository

class MediaUriLoader(
    private val localMediaRepository: LocalMediaRepository
) {
    fun loadMedia(params: Uri): Result<MediaModel> {
        return try {
            Result.Success(localMediaRepository.getMedia(params))
        } catch (e: Exception) {
            Result.Failure(e, e.message)
        }
    }
}
