/*
 * Forwards one DocumentFilter to MediaSource.findAudio and returns its Result unchanged, adding no
 * logic.
 */
package app.outputmedia

import result.Result
import files.AudioModel
import files.DocumentFilter
import repository.MediaSource

class OutputMediaByParamsUseCase(private val repository: MediaSource) {

    operator fun invoke(params: DocumentFilter): Result<AudioModel> {
        return repository.findAudio(params)
    }
}
