/*
 * Runs the filter's query on the source and narrows a successful list by title, with no state kept
 * between calls.
 */
package app.mediasearch

import app.mediapicker.ContentUriSource
import result.Result
import files.MediaFilter
import files.MediaModel

/** The filter's media whose title holds the query, ignoring case. */
class MediaSearchUseCase(private val source: ContentUriSource) {
    operator fun invoke(filter: MediaFilter, query: String): Result<List<MediaModel>> {
        val result = source.queryMedia(filter)
        // A Failure, or any other non-Success result, is returned unchanged and unfiltered.
        if (result !is Result.Success) return result
        // An empty query keeps every item, because contains with an empty string is true.
        return Result.Success(result.data.filter { it.title.contains(query, ignoreCase = true) }, result.message)
    }
}
