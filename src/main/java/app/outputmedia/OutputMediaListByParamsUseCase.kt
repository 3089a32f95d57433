/*
 * Forwards the filter list to MediaSource.loadVideos and returns its Result unchanged, adding no
 * logic.
 */
package app.outputmedia

import result.Result
import files.DocumentFilter
import files.MediaModel
import repository.MediaSource

class OutputMediaListByParamsUseCase(private val repository: MediaSource) {

    operator fun invoke(params: List<DocumentFilter>): Result<List<MediaModel>> {
        return repository.loadVideos(params)
    }
}
