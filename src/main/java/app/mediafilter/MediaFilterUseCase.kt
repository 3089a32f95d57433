package app.mediafilter

import app.mediapicker.ContentUriSource
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import files.MediaFilter
import files.MediaModel

/**
 * Puts media already loaded into the filter's order, so a new sort needs no new query. Date order
 * is the source's own, so it reloads through the source.
 */
class MediaFilterUseCase(private val source: ContentUriSource) {
    operator fun invoke(items: List<MediaModel>, filter: MediaFilter): List<MediaModel> {
        val sorted = when (filter.sortMode) {
            SortMode.BY_TITLE -> items.sortedBy { it.title.lowercase() }
            SortMode.BY_SIZE -> items.sortedBy { it.size }
            else -> {
                val reloaded = source.queryMedia(filter)
                return if (reloaded is result.Result.Success) reloaded.data else items
            }
        }
        return if (filter.sortOrder == SortOrder.DESC) sorted.reversed() else sorted
    }
}
