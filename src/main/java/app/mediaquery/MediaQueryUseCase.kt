package app.mediaquery

import app.mediapicker.ContentUriSource
import result.Result
import files.MediaFilter
import files.MediaModel

/** The media of one folder (or of all), of the filter's type, in the filter's order. */
class MediaQueryUseCase(private val source: ContentUriSource) {
    operator fun invoke(filter: MediaFilter): Result<List<MediaModel>> = source.queryMedia(filter)
}
