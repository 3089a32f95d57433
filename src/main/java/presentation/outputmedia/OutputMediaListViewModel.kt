/*
 * Serves the outputs of one My files tab as a LiveData of Result. load cancels the previous job,
 * posts Loading, then picks a use case by media type on the IO dispatcher and posts whatever
 * Result it returns.
 */
package presentation.outputmedia

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.outputmedia.OutputMediaListByParamsUseCase
import app.outputmedia.OutputMediaListFilterUseCase
import app.outputmedia.OutputMediaListSearchUseCase
import com.brarazo.mediapicker.domain.enums.MediaType
import result.Result
import files.DocumentFilter
import files.MediaModel
import helpers.StorageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The outputs of one tool (one My files tab), read from the media store folders of its filters:
 * the video list for a video tool, the audio list for an audio tool.
 */
class OutputMediaListViewModel(
    private val videoListUseCase: OutputMediaListByParamsUseCase,
    private val audioListUseCase: OutputMediaListSearchUseCase,
    private val imageListUseCase: OutputMediaListFilterUseCase,
) : ViewModel() {

    private val mediaState = MutableLiveData<Result<List<MediaModel>>>(Result.Idle("Idle"))
    val media: LiveData<Result<List<MediaModel>>>
        get() = mediaState

    private var job: Job? = null

    fun load(options: List<DocumentFilter>, mediaType: MediaType) {
        // Each call replaces the running job, so a new tab filter or type starts over instead of
        // queueing behind the old load.
        job?.cancel()
        job = viewModelScope.launch {
            withContext(StorageHelper.baseContext + Dispatchers.IO) {
                // Posted before the query so the list can show its progress while the use case
                // runs.
                mediaState.postValue(Result.Loading(true))
                mediaState.postValue(
                    when (mediaType) {
                        MediaType.AUDIO -> audioListUseCase(options)
                        MediaType.IMAGE -> imageListUseCase(options)
                        MediaType.VIDEO -> videoListUseCase(options)
                    }
                )
            }
        }
    }

    override fun onCleared() {
        job?.cancel()
        super.onCleared()
    }
}
