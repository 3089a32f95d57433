/*
 * Loads the media list on IO and publishes each state through LiveData. setMediaType stores the
 * type and forces a refresh, and refresh keeps one load job at a time.
 */
package app.mediapicker.browse

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brarazo.mediapicker.domain.enums.MediaType
import files.MediaFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Result
import helpers.StorageHelper
import app.loadmedia.LoadMediaUseCase

class BrowseMediaViewModel(

    private val getBrowseUseCase: LoadMediaUseCase

) : ViewModel() {

    /**
     * Starts as Idle, so observers get a value before any load.
     */
    private val browseResults =
        MutableLiveData<Result<List<Any>>>(Result.Idle("Idle"))

    private val mediaType =
        MutableLiveData<
                MediaType?
        >()

    private var refreshJob: Job? = null

    override fun onCleared() {
        refreshJob?.cancel()

        super.onCleared()
    }

    private suspend fun loadBrowseFragment() {
        // Runs on IO with StorageHelper's handler added. postValue is used because this runs off
        // the main thread.
        withContext(StorageHelper.errorHandler() + Dispatchers.IO) {
            browseResults.postValue(Result.Loading(true))

            val results = getBrowseUseCase.execute(
                MediaFilter(
                    getMediaType().value
                )
            )

            browseResults.postValue(results)
        }
    }

    fun getBrowseResults(): LiveData<Result<List<Any>>> =
        browseResults

    fun getMediaType(): LiveData<MediaType?> = mediaType

    fun refresh(force: Boolean) {
        // Example: a non-forced call while the value is Loading returns, but refresh(true) cancels
        // and restarts.
        if (getBrowseResults().value is Result.Loading && force.not()) return

        refreshJob?.cancel()

        refreshJob = viewModelScope.launch {
            loadBrowseFragment()
        }
    }

    fun setMediaType(mediaType: MediaType?) {
        // Set before refresh so the new load reads this type.
        this.mediaType.value = mediaType

        refresh(true)
    }

    companion object

}
