/*
 * Creates the app's view models for ViewModelProvider. create tests the requested class against
 * each known view model in turn and builds the first match with its use cases, each wired to a
 * data source made from the stored context. A class that matches no branch causes an
 * IllegalArgumentException.
 */
package ui.base

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.folders.GetFoldersUseCase
import app.loadmedia.LoadMediaUseCase
import app.mediafilter.MediaFilterUseCase
import app.mediapicker.ContentUriSource
import app.mediapicker.MediaLoader
import app.mediapicker.MediaStoreSource
import app.mediapicker.browse.BrowseMediaViewModel
import app.mediaquery.MediaQueryUseCase
import app.mediasearch.MediaSearchUseCase
import app.outputmedia.OutputMediaListByParamsUseCase
import app.outputmedia.OutputMediaListFilterUseCase
import app.outputmedia.OutputMediaListSearchUseCase
import presentation.folderlist.FolderListViewModel
import presentation.medialist.MediaListViewModel
import presentation.outputmedia.OutputMediaListViewModel
import presentation.picker.PickerViewModel

class ViewModelFactory(private val mApplication: Context) : ViewModelProvider.Factory {
    /**
     * Each branch returns only an instance whose class passed its isAssignableFrom test against
     * modelClass, so the unchecked cast to T holds.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom is true when modelClass is MediaListViewModel or a supertype of it.
            // Each of the three use cases gets its own ContentUriSource instance.
            modelClass.isAssignableFrom(MediaListViewModel::class.java) -> {
                MediaListViewModel(
                    MediaQueryUseCase(ContentUriSource(mApplication)),
                    MediaSearchUseCase(ContentUriSource(mApplication)),
                    MediaFilterUseCase(ContentUriSource(mApplication))
                ) as T
            }

            modelClass.isAssignableFrom(OutputMediaListViewModel::class.java) -> {
                // Each of the output-media use cases receives a separate MediaStoreSource built
                // from the same context.
                OutputMediaListViewModel(
                    OutputMediaListByParamsUseCase(MediaStoreSource(mApplication)),
                    OutputMediaListSearchUseCase(MediaStoreSource(mApplication)),
                    OutputMediaListFilterUseCase(MediaStoreSource(mApplication))
                ) as T
            }
            modelClass.isAssignableFrom(FolderListViewModel::class.java) -> {
                FolderListViewModel(GetFoldersUseCase(ContentUriSource(mApplication))) as T
            }
            modelClass.isAssignableFrom(BrowseMediaViewModel::class.java) -> {
                BrowseMediaViewModel(LoadMediaUseCase(MediaLoader(mApplication))) as T
            }
            modelClass.isAssignableFrom(PickerViewModel::class.java) -> {
                PickerViewModel() as T
            }
            else -> {
                throw IllegalArgumentException("Unknown viewmodel type!!")
            }
        }
    }
}
