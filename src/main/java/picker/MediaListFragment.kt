/*
 * Lists media files through OutputMediaListViewModel and forwards taps, long presses and item
 * menus to the host found in onAttach. onViewReady builds the adapter on the host's selection,
 * sets the layout and whether checks and menus show, then starts observing and loading. Load
 * results come back through showMedia, which drives the spinner, the swipe-refresh indicator and
 * the empty message. While the fragment is started, EventBus events reload the list or switch the
 * checks. Subclasses can change the source by overriding observeMedia and load, and the item
 * decorations through showsChecks and showsMenu.
 */
package picker

import android.content.Context
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarazo.mediapicker.domain.enums.LayoutMode
import com.brarazo.mediapicker.domain.enums.MediaType
import com.brarazo.mediapicker.domain.enums.PermissionStatus
import com.brarazo.mediapicker.domain.enums.SelectionModeStatus
import com.brarazo.mediapicker.domain.enums.SortMode
import com.draranor.video_isfresh27.R
import result.Result
import databinding.FragmentMediaListBinding
import files.DocumentFilter
import files.MediaModel
import interfaces.MediaPickerChild
import mediapicker.ui.MediaAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presentation.outputmedia.OutputMediaListViewModel
import ui.base.BaseFragment
import ui.base.ViewModelFactory

/**
 * A list (or grid) of media files. A tap selects or deselects an item through the host screen
 * (MediaPickerCallback), a long press starts the host's selection mode, and an item's menu goes
 * to the host. This one lists the outputs in the folders of "EXTRA_OPTIONS" (a My files tab);
 * FolderContentFragment lists a picker folder.
 */
open class MediaListFragment :
    BaseFragment<FragmentMediaListBinding>(FragmentMediaListBinding::inflate),
    MediaAdapter.Callback, MediaPickerChild {

    /**
     * Set in onAttach and null when neither the parent fragment nor the activity implements
     * MediaPickerCallback; every host call below then quietly does nothing or yields false.
     */
    protected var host: MediaPickerCallback? = null
    private var adapter: MediaAdapter? = null
    /**
     * Scoped to this fragment and created lazily on first use, which must come after attach
     * because the factory calls requireContext().
     */
    private val outputViewModel: OutputMediaListViewModel by viewModels { ViewModelFactory(requireContext()) }

    /**
     * Read again on each access. The "MEDIA_TYPE" argument wins, then the host's type, then VIDEO;
     * an argument string that names no MediaType makes valueOf throw.
     */
    protected val mediaType: MediaType
        get() = arguments?.getString("MEDIA_TYPE")?.let { MediaType.valueOf(it) }
            ?: host?.mediaType ?: MediaType.VIDEO

    /**
     * Same precedence as mediaType: the "LAYOUT_MODE" argument, then the host, then LIST.
     */
    protected val layoutMode: LayoutMode
        get() = arguments?.getString("LAYOUT_MODE")?.let { LayoutMode.valueOf(it) }
            ?: host?.layoutMode ?: LayoutMode.LIST

    /** The media this list shows now; empty before the first load. */
    fun getItems(): List<MediaModel> = adapter?.getItems()?.toList() ?: emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both checks run, so when the parent fragment and the activity both implement the
        // callback, the activity is kept as the host.
        if (parentFragment is MediaPickerCallback) host = parentFragment as MediaPickerCallback
        if (activity is MediaPickerCallback) host = activity as MediaPickerCallback
    }

    override fun onViewReady() {
        if (!isViewAlive()) return
        // Without a host, the adapter still gets an empty selection to observe, so no item shows
        // as checked.
        val selected: LiveData<List<MediaModel>> = host?.itemsLiveData ?: MutableLiveData(emptyList())
        val mediaAdapter = MediaAdapter(selected, viewLifecycleOwner, this)
        adapter = mediaAdapter
        // GRID gives three columns; every other mode gives a single-column list.
        binding.recyclerView.layoutManager =
            if (layoutMode == LayoutMode.GRID) GridLayoutManager(requireContext(), 3)
            else LinearLayoutManager(requireContext())
        mediaAdapter.setLayoutMode(layoutMode)
        // showsChecks is read once here; afterwards the check marks change only through the
        // SelectionModeStatus event.
        mediaAdapter.setShowCheck(showsChecks())
        mediaAdapter.setShowMore(showsMenu())
        binding.recyclerView.adapter = mediaAdapter
        // A pull to refresh runs the same load as the first show; showMedia clears the refreshing
        // state when the result arrives.
        binding.swipeRefresh.setOnRefreshListener { load() }
        observeMedia()
        load()
    }

    protected open fun showsChecks(): Boolean = host?.isInSelectionModeNow == true

    protected open fun showsMenu(): Boolean = true

    protected open fun observeMedia() {
        outputViewModel.media.observe(viewLifecycleOwner) { showMedia(it) }
    }

    /** Reads the list again from the media store. */
    protected open fun load() {
        // A missing argument, or one that is not a list, gives an empty filter list rather than an
        // error.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val options = arguments?.getSerializable("EXTRA_OPTIONS") as? ArrayList<DocumentFilter> ?: arrayListOf()
        outputViewModel.load(options, mediaType)
    }

    /**
     * The view may be gone by the time a posted result arrives, hence the guard. Idle changes
     * nothing.
     */
    protected fun showMedia(result: Result<List<MediaModel>>) {
        if (!isViewAlive()) return
        when (result) {
            is Result.Loading -> {
                // While the swipe-refresh indicator is already spinning, the centred progress bar
                // stays hidden so only one indicator shows.
                binding.progress.visibility = if (binding.swipeRefresh.isRefreshing) View.GONE else View.VISIBLE
            }
            is Result.Success -> {
                binding.swipeRefresh.isRefreshing = false
                binding.progress.visibility = View.GONE
                adapter?.replaceItems(result.data)
                // The text is set on every success but shown only when the list is empty.
                binding.message.text = getString(R.string.picker_no_media_found)
                binding.message.visibility = if (result.data.isEmpty()) View.VISIBLE else View.GONE
            }
            is Result.Failure -> {
                binding.swipeRefresh.isRefreshing = false
                binding.progress.visibility = View.GONE
                // A failure clears the old items, so stale media is not shown under the error
                // message.
                adapter?.replaceItems(emptyList())
                // The permission case is told apart only by the error's message text; any other
                // failure, including Error, shows the no-media text.
                binding.message.text = getString(
                    if (result.error?.message == "Permission not granted") R.string.permission_not_granted
                    else R.string.picker_no_media_found
                )
                binding.message.visibility = View.VISIBLE
            }
            else -> {}
        }
    }

    /**
     * Selection is matched by uri, so a different MediaModel object for the same file still counts
     * as selected.
     */
    private fun isSelected(model: MediaModel): Boolean =
        host?.itemsLiveData?.value?.any { it.uri == model.uri } == true

    override fun onItemClick(mediaModel: MediaModel) {
        // A tap toggles: a selected item is deselected, any other item is selected.
        if (isSelected(mediaModel)) host?.onItemDeselected(mediaModel)
        else host?.onItemSelected(mediaModel)
    }

    /**
     * The long press is consumed only when the host allows selection and startSelection accepted
     * it; with no host it is not consumed.
     */
    override fun onItemLongClick(mediaModel: MediaModel): Boolean =
        host?.isSelectionAllowed == true && host?.startSelection(mediaModel) == true

    override fun onMenuItemClick(mediaModel: MediaModel, menuItem: MenuItem): Boolean =
        host?.onItemMenuClicked(mediaModel, menuItem) == true

    override fun refreshChildFolders() {
        if (isViewAlive()) load()
    }

    /**
     * Never consumes the back press, so the host handles it.
     */
    override fun handleBackPress(): Boolean = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(status: SelectionModeStatus) {
        // Checks stay visible while either the event or the host says selection mode is on; for
        // example, an event leaving selection mode still shows checks if isInSelectionModeNow is
        // still true.
        adapter?.setShowCheck(status == SelectionModeStatus.IN_SELECTION_MODE || showsChecks())
    }

    /** A new order, or the outputs changed (My files posts it after a delete): read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(mode: SortMode) {
        if (isViewAlive()) load()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(status: PermissionStatus) {
        // Only a grant reloads; a denial leaves the permission message from the last failure in
        // place.
        if (status == PermissionStatus.GRANTED && isViewAlive()) load()
    }

    override fun onStart() {
        super.onStart()
        // Registration spans onStart to onStop, so events posted while the fragment is stopped are
        // not received here.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
