/*
 * Keeps a list of folders as LiveData, loading it through a use case on the IO dispatcher and
 * reordering it in memory. Media type, sort mode and sort order each live in their own LiveData,
 * and a load reads them when it starts, so each setter stores its value before it refreshes. One
 * job holds the current load or sort; refresh cancels it before launching another. Date-modified
 * order is taken as the source returns it, while title and size orders are sorted here.
 */
package presentation.folderlist

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import result.Result

import config.SortDefaults

import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder

import app.folders.GetFoldersUseCase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import files.FolderModel
import files.MediaFilter

import helpers.StorageHelper

class FolderListViewModel(
    private val getFoldersUserCase: GetFoldersUseCase
) : ViewModel() {

    /**
     * Holds only the latest launched load or sort, so only that one can be cancelled.
     */
    private var job: Job? = null

    /**
     * Starts as Idle rather than Loading, so the first refresh(false) is not skipped.
     */
    private val foldersState = MutableLiveData<Result<List<FolderModel>>>(Result.Idle("Idle"))
    val folders: LiveData<Result<List<FolderModel>>>
        get() = foldersState

    /**
     * Has no initial value, so the filter carries a null media type until setMediaTypeAndRefresh
     * runs.
     */
    private val mediaTypeState = MutableLiveData<MediaType>()
    val mediaType: LiveData<MediaType>
        get() = mediaTypeState

    private val sortModeState = MutableLiveData(SortDefaults.sortMode)
    val sortMode: LiveData<SortMode>
        get() = sortModeState

    private val sortOrderState = MutableLiveData(SortDefaults.sortOrder)
    val sortOrder: LiveData<SortOrder>
        get() = sortOrderState

    private val messageState = MutableLiveData<String?>(null)
    val message: LiveData<String?>
        get() = messageState

    /**
     * Posts Loading, then builds a filter from the current values and calls the use case. On
     * success it posts the result's message and either sorts the list or posts it as is. Any other
     * result is posted unchanged.
     */
    private suspend fun loadFolders() {
        withContext(StorageHelper.baseContext + Dispatchers.IO) {
            foldersState.postValue(Result.Loading(true))
            val state = getFoldersUserCase(
                MediaFilter(
                    mediaType = mediaType.value,
                    sortMode = sortMode.value,
                    sortOrder = sortOrder.value
                )
            )
            if (state is Result.Success) {
                messageState.postValue(state.message)
                // Because of this check, a load never reaches the BY_DATE_MODIFIED branch of
                // sortFolders.
                if (sortMode.value != SortMode.BY_DATE_MODIFIED) {
                    sortFolders(state.data)
                } else {
                    // Folders arrive already ordered by date from the source
                    foldersState.postValue(Result.Success(state.data))
                }
            } else {
                foldersState.postValue(state)
            }
        }
    }

    /**
     * Posts Loading first, so isFoldersLoaded stays false until the sorted list arrives. For
     * example, titles "b" and "a" come out as "a", "b" in ASC order and as "b", "a" in DESC order.
     */
    private suspend fun sortFolders(foldersToSort: List<FolderModel>) {
        withContext(StorageHelper.baseContext + Dispatchers.IO) {
            foldersState.postValue(Result.Loading(true))
            when (sortModeState.value) {
                SortMode.BY_TITLE -> {
                    val sorted = if (sortOrder.value == SortOrder.ASC) {
                        foldersToSort.sortedBy { it.title }
                    } else {
                        foldersToSort.sortedByDescending { it.title }
                    }
                    foldersState.postValue(
                        Result.Success(
                            sorted
                        )
                    )
                }

                SortMode.BY_SIZE -> {
                    val sorted = if (sortOrder.value == SortOrder.ASC) {
                        foldersToSort.sortedBy { it.size }
                    } else {
                        foldersToSort.sortedByDescending { it.size }
                    }
                    foldersState.postValue(
                        Result.Success(
                            sorted
                        )
                    )
                }

                // Reached only if the mode changes to date order after this sort has started. It
                // starts a fresh load from the source, and that load cancels the job running this
                // sort.
                SortMode.BY_DATE_MODIFIED -> refresh(true)
                // With no mode set, the list is posted in the order given.
                null -> foldersState.postValue(Result.Success(foldersToSort))
            }
        }
    }

    override fun onCleared() {
        job?.cancel()
        super.onCleared()
    }

    fun refresh(force: Boolean) {
        // A plain refresh is skipped while the state is Loading. A forced refresh always restarts.
        if (folders.value is Result.Loading && !force) return
        job?.cancel()
        job = viewModelScope.launch { loadFolders() }
    }

    fun setMediaTypeAndRefresh(type: MediaType?) {
        Log.d(LOG_TAG, "setMediaTypeAndRefresh: $type")
        mediaTypeState.value = type
        refresh(true)
    }

    fun updateSortMode(mode: SortMode) {
        sortModeState.value = mode
        // A load or sort still running is started again as a load, which applies the new order
        // when it ends, so its fresh result is not lost to a re-sort of the older list.
        if (sortMode.value == SortMode.BY_DATE_MODIFIED || job?.isActive == true) refresh(true)
        else if (isFoldersLoaded) {
            job = viewModelScope.launch {
                sortFolders(currentFolders)
            }
        }
    }

    fun updateSortOrder(order: SortOrder) {
        sortOrderState.value = order
        // Follows the same rule as updateSortMode.
        if (sortMode.value == SortMode.BY_DATE_MODIFIED || job?.isActive == true) refresh(true)
        else if (isFoldersLoaded) {
            job = viewModelScope.launch {
                sortFolders(currentFolders)
            }
        }
    }

    /**
     * The cast is unchecked because Result's type argument is erased at runtime. Any state other
     * than Success yields an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    private val currentFolders: List<FolderModel>
        get() = if (foldersState.value is Result.Success) (foldersState.value as Result.Success<List<FolderModel>>).data else emptyList()
    private val isFoldersLoaded
        get() = folders.value is Result.Success

    companion object {
        const val LOG_TAG = "FolderListViewModel"
    }
}
