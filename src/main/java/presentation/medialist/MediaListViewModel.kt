/*
 * Serves the media of one picker folder as a LiveData of Result. load, search and sort all go
 * through launchLoad, which cancels the previous job, posts Loading, runs the use case on the IO
 * dispatcher and posts its result. sort reuses the list already shown instead of querying again.
 */
package presentation.medialist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.mediafilter.MediaFilterUseCase
import app.mediaquery.MediaQueryUseCase
import app.mediasearch.MediaSearchUseCase
import result.Result
import files.MediaFilter
import files.MediaModel
import helpers.StorageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The media of one picker folder: loaded, searched by title, or put in another order. */
class MediaListViewModel(
    private val mediaQueryUseCase: MediaQueryUseCase,
    private val mediaSearchUseCase: MediaSearchUseCase,
    private val mediaFilterUseCase: MediaFilterUseCase,
) : ViewModel() {

    private val mediaState = MutableLiveData<Result<List<MediaModel>>>(Result.Idle("Idle"))
    val media: LiveData<Result<List<MediaModel>>>
        get() = mediaState

    private var job: Job? = null

    /**
     * Cancelling the previous job means only the latest request may post; block itself still runs
     * to its end, but a cancelled job's result is dropped by the isActive check.
     */
    private fun launchLoad(block: () -> Result<List<MediaModel>>) {
        job?.cancel()
        job = viewModelScope.launch {
            withContext(StorageHelper.baseContext + Dispatchers.IO) {
                mediaState.postValue(Result.Loading(true))
                val result = block()
                if (isActive) mediaState.postValue(result)
            }
        }
    }

    fun load(filter: MediaFilter) = launchLoad { mediaQueryUseCase(filter) }

    /** An empty query lists the whole folder again. */
    fun search(filter: MediaFilter, query: String) =
        if (query.isEmpty()) load(filter) else launchLoad { mediaSearchUseCase(filter, query) }

    /**
     * Reorders the data in memory only after a Success. In any other state (Idle, Loading or
     * Failure) it falls back to a full load with the same filter.
     */
    fun sort(filter: MediaFilter) {
        @Suppress("UNCHECKED_CAST")
        val current = (mediaState.value as? Result.Success<List<MediaModel>>)?.data ?: return load(filter)
        launchLoad { Result.Success(mediaFilterUseCase(current, filter)) }
    }

    override fun onCleared() {
        job?.cancel()
        super.onCleared()
    }
}
