/*
 * Binds one media model into a grid cell: thumbnail, size, a duration for video and audio, and the
 * check and more icons. bind also subscribes the cell to the shared selection LiveData, so the
 * check icon and the dimming follow selection changes, and it must run for each item shown. unbind
 * cancels the pending image load when the cell is recycled. Clicks, long clicks and the more
 * button are forwarded to the adapter callback with the bound item.
 */
package mediapicker.ui

import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.res.DrawableIds
import app.ui2.formatDuration
import app.ui2.formatSize
import app.ui2.setVisible
import com.bumptech.glide.Glide
import databinding.ItemGridBinding
import files.AudioModel
import files.MediaModel
import files.VideoModel

class GridItemViewHolder(
    private val binding: ItemGridBinding
): BaseMediaViewHolder(binding.root) {

    /**
     * Observer and LiveData from the last bind, kept so the next bind can detach them before
     * subscribing for a new item.
     */
    private var selectionObserver: Observer<List<MediaModel>>? = null
    private var observedFiles: LiveData<List<MediaModel>>? = null

    private fun bindSelection(
        item: MediaModel,
        holder: GridItemViewHolder,
        list: List<MediaModel>
    ) {
        // Selection is matched by uri rather than identity, so a different copy in the list whose
        // uri equals item.uri still marks this cell. The result is also written back into the
        // model's isSelected.
        val isSelected = list.any { selectedItem -> selectedItem.uri == item.uri }
        item.isSelected = isSelected
        holder.binding.checkIcon.setImageResource(
            if (item.isSelected) DrawableIds.checkedIcon else DrawableIds.uncheckedIcon
        )
        // Selected cells dim the thumbnail to 40% opacity, while unselected ones stay fully
        // opaque.
        holder.binding.thumbnail.alpha = if (item.isSelected) 0.4f else 1.0f
    }

    private fun handleClick(callback: MediaAdapter.Callback, item: MediaModel, v: View) {
        callback.onItemClick(item)
    }

    private fun handleLongClick(callback: MediaAdapter.Callback, item: MediaModel, v: View): Boolean {
        return callback.onItemLongClick(item)
    }

    private fun handleMoreClick(
        holder: GridItemViewHolder,
        item: MediaModel,
        callback: MediaAdapter.Callback,
        v: View
    ) {
        showPopupMenu(holder.binding.more, item, callback)
    }

    fun bind(
        selectedFiles: LiveData<List<MediaModel>>,
        lifecycleOwner: LifecycleOwner,
        callback: MediaAdapter.Callback,
        item: MediaModel,
        showCheck: Boolean,
        showMore: Boolean,
    ) {
        // If the old observer stayed attached, a recycled cell would still react to selection
        // changes for the item it showed before.
        observedFiles?.let { old -> selectionObserver?.let { old.removeObserver(it) } }
        val observer = Observer<List<MediaModel>> { list -> bindSelection(item, this, list) }
        selectionObserver = observer
        observedFiles = selectedFiles
        // With an active owner, a LiveData that already holds a value hands it to the new
        // observer, so the check state is drawn right away.
        selectedFiles.observe(lifecycleOwner, observer)
        binding.checkIcon.setVisible(showCheck)
        binding.more.setVisible(showMore)
        when (item) {
            is VideoModel -> {
                binding.durationText.text = item.duration.formatDuration()
                binding.durationText.visibility = View.VISIBLE
                // Any exception while building or starting the request is caught and ignored, and
                // the cell still gets its size text and listeners below.
                try {
                    Glide.with(binding.thumbnail)
                        .load(Uri.parse(item.uri))
                        .fitCenter()
                        .placeholder(DrawableIds.videoPlaceholder)
                        .into(binding.thumbnail)
                } catch (e: Exception) {}
            }
            is AudioModel -> {
                binding.durationText.text = item.duration.formatDuration()
                binding.durationText.visibility = View.VISIBLE
                try {
                    Glide.with(binding.thumbnail)
                        .load(Uri.parse(item.uri))
                        .fitCenter()
                        .placeholder(DrawableIds.audioPlaceholder)
                        .into(binding.thumbnail)
                } catch (e: Exception) {}
            }
            else -> {
                // Items that are neither video nor audio have no duration, so the label is hidden
                // instead of keeping a value from a recycled cell.
                binding.durationText.visibility = View.GONE
                try {
                    Glide.with(binding.thumbnail)
                        .load(Uri.parse(item.uri))
                        .fitCenter()
                        .placeholder(DrawableIds.placeholder)
                        .into(binding.thumbnail)
                } catch (e: Exception) {}
            }
        }
        binding.sizeText.text = item.size.formatSize()
        binding.thumbnail.setOnClickListener { v -> handleClick(callback, item, v) }
        binding.thumbnail.setOnLongClickListener { v -> handleLongClick(callback, item, v) }
        binding.more.setOnClickListener { v -> handleMoreClick(this, item, callback, v) }
    }

    fun unbind() {
        Glide.with(binding.thumbnail).clear(binding.thumbnail)
    }

}
