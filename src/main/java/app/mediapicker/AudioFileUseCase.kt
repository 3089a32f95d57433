package app.mediapicker

import android.net.Uri
import files.AudioModel
import result.Result

/** Reads a picked or shared audio uri into an AudioModel for the picker's checks. */
class AudioFileUseCase(private val source: ContentUriSource) {
    fun execute(uri: Uri): Result<AudioModel> =
        try {
            Result.Success(source.getAudio(uri))
        } catch (e: Exception) {
            Result.Failure(e)
        }
}
