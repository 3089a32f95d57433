package source

import files.MediaFilter
import result.Result

/** The browse tab's source: whether media of the filter's type can be read. */
interface MediaInfo {
    fun loadMedia(filterOption: MediaFilter?): Result<List<Any>>
}
