package foldercontent

import androidx.fragment.app.viewModels
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import config.SortDefaults
import files.MediaFilter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import picker.MediaListFragment
import presentation.medialist.MediaListViewModel
import ui.base.ViewModelFactory

/**
 * The media of one picker folder ("FOLDER_NAME"; all folders without it), of the picker's media
 * type. A tap adds the file to the picker's selection or takes it out.
 */
class FolderContentFragment : MediaListFragment() {

    private val viewModel: MediaListViewModel by viewModels { ViewModelFactory(requireContext()) }

    private fun filter() = MediaFilter(
        mediaType,
        arguments?.getString("FOLDER_NAME"),
        host?.sortMode ?: SortDefaults.defaultSortMode(),
        host?.sortOrder ?: SortDefaults.defaultSortOrder(),
    )

    override fun showsChecks(): Boolean = host?.isInSelectionModeNow == true

    override fun showsMenu(): Boolean = false

    override fun observeMedia() {
        viewModel.media.observe(viewLifecycleOwner) { showMedia(it) }
    }

    override fun load() {
        viewModel.load(filter())
    }

    override fun onEvent(mode: SortMode) {
        if (isViewAlive()) viewModel.sort(filter())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(order: SortOrder) {
        if (isViewAlive()) viewModel.sort(filter())
    }

    /** Keeps the folder's files whose name holds the query; an empty query shows them all. */
    fun search(query: String) {
        if (isViewAlive()) viewModel.search(filter(), query)
    }
}
