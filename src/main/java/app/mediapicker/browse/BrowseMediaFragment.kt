/*
 * Shows the browsable media or a permission notice, switching between them on results from
 * BrowseMediaViewModel and on event bus messages. onAttach resolves a MediaPickerInterface
 * callback. onViewReady passes the callback's media type to the view model, which starts a forced
 * load, and observes the results. Taps on the navigate and retry buttons go back to the callback,
 * and the showingAll flag from the last result picks the retry target.
 */
package app.mediapicker.browse

import android.content.Context
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.brarazo.mediapicker.R
import com.brarazo.mediapicker.databinding.NcFragmentBrowseMediaBinding
import com.brarazo.mediapicker.domain.enums.PermissionStatus
import com.brarazo.mediapicker.domain.enums.RetryButtonVisibility
import com.brarazo.mediapicker.domain.interfaces.MediaPickerInterface
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import result.Result
import app.ui2.hide
import app.ui2.show
import helpers.StorageHelper
import utils.ClickThrottle
import ui.base.BaseFragment
import ui.base.ViewModelFactory

class BrowseMediaFragment() :
    BaseFragment<NcFragmentBrowseMediaBinding>(NcFragmentBrowseMediaBinding::inflate) {

    private val viewModel: BrowseMediaViewModel by viewModels {
        ViewModelFactory(requireContext())
    }

    private var callback: MediaPickerInterface? = null

    /**
     * Set by updateBrowseState and read by onActionButtonClick to choose between the two retry
     * callbacks.
     */
    private var showingAll: Boolean = false

    /**
     * A single shared instance. LiveData ignores adding the same observer again with the same
     * owner, so repeated swipes in refreshMedia do not stack copies.
     */
    private val retryObserver = Observer<Result<List<Any>>> { result ->
        updateRetryButton(result)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (parentFragment is MediaPickerInterface) {
            callback = parentFragment as MediaPickerInterface

        }

        // This check runs after the parent fragment check, so the activity wins when both
        // implement the interface. If neither does, callback stays null and every callback?. call
        // does nothing.
        if (activity is MediaPickerInterface) {
            callback = activity as MediaPickerInterface
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(permissionStatus: PermissionStatus) {
        // Only GRANTED reloads, and it forces the load even while one is running. Other statuses
        // are ignored.
        when (permissionStatus) {
            PermissionStatus.GRANTED -> {
                viewModel.refresh(true)
            }
            else -> {

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(retryButtonVisibility: RetryButtonVisibility) {
        when (retryButtonVisibility) {
            RetryButtonVisibility.VISIBLE -> {
                requireBinding().retryButton.show()
            }
            else -> {
                requireBinding().retryButton.hide()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // With unregister in onStop, bus events reach this fragment only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onViewReady() {
        if (!isViewAlive()) return

        requireBinding().swipeRefresh.setOnRefreshListener {
            refreshMedia()
        }

        // The view model's setMediaType calls refresh(true), so this starts the first load. A null
        // callback passes a null type.
        viewModel.setMediaType(callback?.getMediaType())

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
        viewModel.getBrowseResults().observe(
            viewLifecycleOwner
        ) { result ->
            updateBrowseState(result)
        }

        requireBinding().navigateButton.setOnClickListener {
            onNavigateClick(it)
        }

        requireBinding().retryButton.setOnClickListener {
            onActionButtonClick(it)
        }
    }

    private fun refreshMedia() {
        // Forced, so a swipe restarts a load that is still running instead of being dropped.
        viewModel.refresh(true)

        viewModel.getBrowseResults().observe(
            viewLifecycleOwner,
            retryObserver
        )
    }

    /**
     * Mirrors the two cases where updateBrowseState shows the button, so both observers agree.
     * These are a Failure whose message is exactly "Permission not granted" and a Success whose
     * message equals browse_unavailable.
     */
    private fun updateRetryButton(result: Result<List<Any>>) = when {
        result is Result.Failure && result.error?.message == "Permission not granted" -> {
            requireBinding().retryButton.show()
        }
        result is Result.Success && result.message == getString(R.string.browse_unavailable) -> {
            requireBinding().retryButton.show()
        }
        else -> {
            requireBinding().retryButton.hide()
        }
    }

    private fun updateBrowseState(result: Result<List<Any>>) {
        // Reset first so each result starts from a hidden button and showingAll false. Only the
        // two notice branches turn them back on.
        requireBinding().retryButton.hide()
        showingAll = false

        when {
            result is Result.Failure && result.error?.message == "Permission not granted" -> {
                requireBinding().swipeRefresh.isRefreshing = false
                requireBinding().browseFragment.hide()
                requireBinding().infoText.show()
                requireBinding().infoText.text = getString(
                    when {
                        // Both notice branches show the same text, chosen by whether scoped
                        // storage applies.
                        StorageHelper.isScopedStorage() -> R.string.permission_info_scoped
                        else -> R.string.permission_info
                    }
                )
                requireBinding().retryButton.show()
            }
            result is Result.Success && result.message == getString(R.string.browse_unavailable) -> {
                // Cleared on every other state, so only this state sends retry taps to onInfoRetryClick.
                showingAll = true
                requireBinding().swipeRefresh.isRefreshing = false
                requireBinding().browseFragment.hide()
                requireBinding().infoText.show()
                requireBinding().infoText.text = getString(
                    when {
                        StorageHelper.isScopedStorage() -> R.string.permission_info_scoped
                        else -> R.string.permission_info
                    }
                )
                requireBinding().retryButton.show()
            }
            else -> {
                // Loading and Idle also land here, so the spinner is cleared and the browse view
                // shown even during a load.
                requireBinding().swipeRefresh.isRefreshing = false
                requireBinding().browseFragment.show()
                requireBinding().infoText.hide()
            }
        }
    }

    private fun onNavigateClick(view: View) {
        callback?.onBrowseClick()
    }

    private fun onActionButtonClick(view: View) {
        if (ClickThrottle.isThrottled()) return

        when {
            // Example: after a Success carrying browse_unavailable, the tap goes to
            // onInfoRetryClick. After a permission Failure, it goes to onRetryClick.
            showingAll -> {
                callback?.onInfoRetryClick()
            }
            else -> {
                callback?.onRetryClick()
            }
        }
    }
}
