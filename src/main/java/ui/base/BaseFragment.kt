/*
 * Base fragment that holds a view binding for as long as its view exists and leaves subclass setup
 * to onViewReady. onCreateView creates the binding from the supplied inflater, and onDestroyView
 * clears it. onViewCreated schedules onViewReady on the main looper, optionally after a delay read
 * from the arguments. replaceFragment swaps a child fragment into the view it is called on.
 */
package ui.base

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import helpers.StorageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseFragment<B : ViewBinding>(
    private val inflater: (LayoutInflater, ViewGroup?, Boolean) -> B
) : Fragment() {

    companion object

    protected val handler = Handler(Looper.getMainLooper())
    private var _binding: B? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null at those
     * times.
     */
    protected val binding get() = _binding!!

    protected fun requireBinding(): B = binding

    override fun onCreateView(lInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = inflater(lInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // INIT_DELAY is in milliseconds. A missing bundle or key gives 0. For example, INIT_DELAY
        // 300 waits 300 ms before setup, and no INIT_DELAY posts at once.
        val delay = arguments?.getLong("INIT_DELAY") ?: 0L
        Log.d("BaseFragment", "onViewCreated: delay=$delay args=$arguments")
        if (delay > 0) {
            lifecycleScope.launch(StorageHelper.scopeContext() + Dispatchers.Main) {
                delay(delay)
                lifecycleScope.launch(StorageHelper.scopeContext() + Dispatchers.IO) {
                    handler.post {
                        // During the wait the view may be destroyed or the fragment removed, so
                        // onViewReady runs only if the binding still exists and isViewAlive holds.
                        if (_binding != null && isViewAlive()) {
                            onViewReady()
                        }
                    }
                }
            }
        } else {
            // Posting instead of calling directly makes onViewReady run on the main thread after
            // onViewCreated has returned.
            handler.post { if (_binding != null) onViewReady() }
        }
    }

    abstract fun onViewReady()

    fun isViewAlive(): Boolean = !isRemoving && !isDetached && !isStateSaved && _binding != null

    fun View.replaceFragment(
        fragment: Fragment,
        tag: String,
        allowStateLoss: Boolean = true,
        shouldAddToBackstack: Boolean = true,
        @AnimRes enter: Int = 0,
        @AnimRes exit: Int = 0,
        @AnimRes popEnter: Int = 0,
        @AnimRes popExit: Int = 0
    ) {
        childFragmentManager.beginTransaction()
            .setCustomAnimations(enter, exit, popEnter, popExit)
            .replace(id, fragment, tag)
            .apply {
                if (shouldAddToBackstack) addToBackStack(tag)
            }
            .run {
                // If state is already saved and allowStateLoss is false, the transaction is built
                // but never committed.
                if (!childFragmentManager.isStateSaved) {
                    commit()  // ✅ Safe commit
                } else if (allowStateLoss) {
                    commitAllowingStateLoss()  // ✅ Avoid crash if state already saved
                }
            }
    }

}
