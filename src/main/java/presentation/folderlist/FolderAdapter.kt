/*
 * Binds each FolderModel into a folder list row and sends taps on a row back to the owning
 * FolderListFragment. BaseBindingAdapter inflates rows with inflateMethod and calls bindItem for
 * each item.
 */
package presentation.folderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.res.R
import app.ui2.formatSize
import app.ui2.loadImage
import databinding.FolderItemBinding
import files.FolderModel
import mediapicker.ui.BaseBindingAdapter

class FolderAdapter(
    private val fragment: FolderListFragment,
    inflateMethod: (LayoutInflater, ViewGroup?, Boolean) -> FolderItemBinding
) : BaseBindingAdapter<FolderModel, FolderItemBinding>(inflateMethod) {

    private fun onItemClicked(f: FolderListFragment, i: FolderModel, v: View) {
        f.onFolderClick(i)
    }

    override fun bindItem(binding: FolderItemBinding, item: FolderModel) {
        binding.thumb.loadImage(item.thumb, R.drawable.thumb_placeholder)
        binding.title.text = item.title
        binding.fileCount.text = "${item.fileCount}"
        binding.size.text = item.size.formatSize()
        // The listener is set again on every bind, so a recycled row opens the folder it currently
        // shows.
        binding.root.setOnClickListener { v ->
            onItemClicked(fragment, item, v)
        }
    }
}
