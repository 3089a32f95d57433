/*
 * Forwards one DocumentFilter to MediaSource.findVideo and returns its Result unchanged, adding no
 * logic.
 */
package app.outputmedia

import result.Result
import files.DocumentFilter
import files.VideoModel
import repository.MediaSource

class OutputMediaDetailUseCase(private val repository: MediaSource) {

    operator fun invoke(params: DocumentFilter): Result<VideoModel> {
        return repository.findVideo(params)
    }
}
