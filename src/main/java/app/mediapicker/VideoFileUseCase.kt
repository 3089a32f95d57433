package app.mediapicker

import android.net.Uri
import files.VideoModel
import result.Result

/** Reads a picked or shared video uri into a VideoModel for the picker's checks. */
class VideoFileUseCase(private val source: ContentUriSource) {
    fun execute(uri: Uri): Result<VideoModel> =
        try {
            Result.Success(source.getVideo(uri))
        } catch (e: Exception) {
            Result.Failure(e)
        }
}
