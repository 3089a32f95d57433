/*
 * Shows the media folders from FolderListViewModel and opens a FolderContentFragment in its own
 * container when a folder is tapped. The view model's folders LiveData drives onFoldersLoaded,
 * which switches between the progress, message, list, retry and settings views. Sort changes,
 * permission grants and retry visibility arrive as EventBus events while the fragment is started.
 * Setup runs in onViewReady, which waits for attachment if it is called early. The initialized
 * flag decides whether refreshes are passed on to the open folder.
 */
package presentation.folderlist

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import app.res.R
import app.ui2.show
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brarazo.mediapicker.domain.enums.PermissionStatus
import com.brarazo.mediapicker.domain.enums.RetryButtonVisibility
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder
import result.Result
import databinding.FolderItemBinding
import databinding.FragmentFolderListBinding
import files.FolderModel
import foldercontent.FolderContentFragment
import interfaces.MediaPickerCallback
import interfaces.MediaPickerChild
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ui.base.BaseFragment
import ui.base.ViewModelFactory
import utils.ClickThrottle

class FolderListFragment :
    BaseFragment<FragmentFolderListBinding>(FragmentFolderListBinding::inflate), MediaPickerChild {
    companion object
    private var listener: MediaPickerCallback? = null
    /**
     * Created on first use in onViewReady; it keeps this fragment so row taps can reach
     * onFolderClick.
     */
    private val adapter by lazy { FolderAdapter(this, FolderItemBinding::inflate) }
    private val vm: FolderListViewModel by viewModels { ViewModelFactory(requireContext()) }

    fun onFolderClick(model: FolderModel) {
        openFolder(model)
    }

    private fun refreshFolders() {
        // Asks the view model for a forced reload; the swipe spinner stops only when
        // onFoldersLoaded handles a result that is not Loading.
        vm.refresh(force = true)
        // This observer only toggles the retry button; the observer added in onViewReady still
        // renders the list.
        vm.folders.observe(viewLifecycleOwner) { updateRetryButton(it) }
    }

    // The retry button stays visible only while the storage permission is missing
    private fun updateRetryButton(result: Result<List<FolderModel>>) {
        val permissionDenied =
            result is Result.Failure && result.error?.message == "Permission not granted"
        binding.retryButton.visibility = if (permissionDenied) View.VISIBLE else View.GONE
    }

    private fun onFoldersLoaded(result: Result<List<FolderModel>>): Unit = with(binding) {
        // Both buttons are hidden first, so each branch only has to show the one it needs.
        retryButton.visibility = View.GONE
        settingsButton.visibility = View.GONE
        when (result) {
            is Result.Loading -> {
                progress.visibility = View.VISIBLE
                message.visibility = View.GONE
                content.visibility = View.GONE
            }

            is Result.Success -> if (result.data.isNotEmpty()) {
                swipeRefresh.isRefreshing = false
                progress.visibility = View.GONE
                message.visibility = View.GONE
                content.visibility = View.VISIBLE
                adapter.replaceItems(result.data)
                // The settings button appears only when the view model's current message equals
                // the open-settings string resource as plain text.
                val isShowSettingButton = vm.message.value == getString(R.string.open_settings_message)
                settingsButton.visibility = if (isShowSettingButton) View.VISIBLE else View.GONE
            } else {
                swipeRefresh.isRefreshing = false
                progress.visibility = View.GONE
                message.text = getString(R.string.no_folders_found)
                message.visibility = View.VISIBLE
                content.visibility = View.GONE
            }

            is Result.Failure -> {
                // A missing permission shows the retry button and is not reported to Crashlytics.
                if (result.error?.message == "Permission not granted"){
                    swipeRefresh.isRefreshing = false
                    progress.visibility = View.GONE
                    message.text = getString(R.string.permission_not_granted)
                    message.visibility = View.VISIBLE
                    content.visibility = View.GONE
                    retryButton.show()
                }else{
                    swipeRefresh.isRefreshing = false
                    progress.visibility = View.GONE
                    message.text = getString(R.string.no_folders_found)
                    message.visibility = View.VISIBLE
                    content.visibility = View.GONE
                    // A null error is replaced by a NullPointerException, so a report is still
                    // recorded.
                    FirebaseCrashlytics.getInstance()
                        .recordException(result.error ?: NullPointerException("Result data is null!"))
                }
            }

            else -> {
                // Any other Result subtype is shown the same way as an empty list.
                swipeRefresh.isRefreshing = false
                progress.visibility = View.GONE
                message.text = getString(R.string.no_folders_found)
                message.visibility = View.VISIBLE
                content.visibility = View.GONE
            }
        }
    }


    private fun onRetryClicked(v: View) {
        // A throttled tap is dropped; with no listener attached, the tap does nothing.
        if (ClickThrottle.isThrottled()) return
        listener?.onRetry()
    }

    private fun onSettingsClicked(v: View) {
        if (ClickThrottle.isThrottled()) return
        listener?.onSettings()
    }

    private fun openFolder(item: FolderModel) {
        // Pull-to-refresh stays off while a folder is open; handleBackPress turns it back on.
        binding.swipeRefresh.isEnabled = false
        // refreshChildFolders and handleBackPress use this tag to find the open folder.
        binding.fragmentContainer.replaceFragment(
            fragment = FolderContentFragment().apply {
                arguments = Bundle().apply {
                    putLong("INIT_DELAY", 200L)
                    putString("FOLDER_NAME", item.path)
                    // Layout mode and media type are passed as enum names, or as null when no
                    // listener is attached.
                    putString("LAYOUT_MODE", listener?.layoutMode?.name)
                    putString("MEDIA_TYPE", listener?.mediaType?.name)
                    putBoolean("CAN_SHOW_GOTO_SETTING_SECTION", false)
                }
            },
            tag = "FOLDER_FRAGMENT_TAG",
            enter = R.anim.fragment_enter,
            exit = R.anim.fragment_exit,
            popEnter = R.anim.fragment_enter,
            popExit = R.anim.fragment_exit
        )
    }

    private fun applySortMode(updatedMode: SortMode) {
        vm.updateSortMode(updatedMode)
    }

    private fun applySortOrder(updatedOrder: SortOrder) {
        vm.updateSortOrder(updatedOrder)
    }

    private var initialized = false

    override fun refreshChildFolders() {
        // Does nothing before onViewReady finishes setup; the safe cast skips a child that is not
        // a MediaPickerChild.
        if (!initialized) return
        (childFragmentManager.findFragmentByTag("FOLDER_FRAGMENT_TAG") as? MediaPickerChild)?.refreshChildFolders()
    }

    override fun handleBackPress(): Boolean {
        if (!isAdded) return false
        // Returns true when back was handled by closing the open folder; returns false when there
        // is no open folder or the fragment is not added.
        return if (childFragmentManager.findFragmentByTag("FOLDER_FRAGMENT_TAG") != null) {
            binding.swipeRefresh.isEnabled = true
            childFragmentManager.popBackStackImmediate()
            true
        } else {
            false
        }
    }

    private var pendingLoad = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (parentFragment is MediaPickerCallback) {
            listener = parentFragment as MediaPickerCallback
        }

        // The activity is checked second, so if both it and the parent fragment implement the
        // callback, the activity is used.
        if (getActivity() is MediaPickerCallback) {
            listener = getActivity() as MediaPickerCallback
        }
        // Runs the setup that onViewReady put off because the fragment was not added yet.
        if (pendingLoad) onViewReady()
    }

    /**
     * These handlers run on the main thread and get events only between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(permissionStatus: PermissionStatus) {
        if (permissionStatus == PermissionStatus.GRANTED) {
            vm.refresh(force = true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(retryButtonVisibility: RetryButtonVisibility) {
        when (retryButtonVisibility) {
            RetryButtonVisibility.VISIBLE -> binding.retryButton.visibility = View.VISIBLE
            else -> binding.retryButton.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(mode: SortMode) {
        applySortMode(mode)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(order: SortOrder) {
        applySortOrder(order)
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregister in onStop, so this fragment gets no events while
        // it is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onViewReady() {
        if (!isAdded) {
            pendingLoad = true
            return
        }
        if (!isViewAlive()) return
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )
        binding.swipeRefresh.setOnRefreshListener { refreshFolders() }
        // The observer is tied to the view lifecycle and is added before setMediaTypeAndRefresh
        // starts a load, so that load's results reach onFoldersLoaded.
        vm.folders.observe(viewLifecycleOwner) { onFoldersLoaded(it) }
        vm.setMediaTypeAndRefresh(listener?.mediaType)
        initialized = true
        binding.retryButton.setOnClickListener { view ->
            onRetryClicked(view)
        }
        binding.settingsButton.setOnClickListener { view ->
            onSettingsClicked(view)
        }
    }
}
