/*
 * Binds one media model into a list row: title, thumbnail, size, a duration for video and audio,
 * and the check and more icons. Each bind subscribes the row to the shared selection LiveData and
 * drops the subscription from the previous bind, so the check icon and thumbnail dimming track the
 * current item. unbind clears the image load when the row is recycled. The whole row container
 * forwards clicks and long clicks to the adapter callback, while the more button opens the popup
 * menu.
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
import databinding.ItemListBinding
import files.AudioModel
import files.MediaModel
import files.VideoModel

class ListItemViewHolder(
    private val binding: ItemListBinding
) : BaseMediaViewHolder(binding.root) {

    /**
     * Subscription from the latest bind; both fields are replaced together on every bind.
     */
    private var observedSelection: LiveData<List<MediaModel>>? = null
    private var selectionObserver: Observer<List<MediaModel>>? = null

    private fun bindSelection(
        item: MediaModel,
        holder: ListItemViewHolder,
        list: List<MediaModel>
    ) {
        // Matched by uri. If the selection holds an entry whose uri equals item.uri, the row shows
        // as checked and the model's isSelected becomes true; otherwise both are cleared.
        val isSelected = list.any { selectedItem -> selectedItem.uri == item.uri }
        item.isSelected = isSelected
        holder.binding.checkIcon.setImageResource(
            if (item.isSelected) DrawableIds.checkedIcon else DrawableIds.uncheckedIcon
        )
        // Selected rows dim the thumbnail to 0.4 alpha.
        holder.binding.thumbnail.alpha = if (item.isSelected) 0.4f else 1.0f
    }

    private fun handleClick(callback: MediaAdapter.Callback, item: MediaModel, v: View) {
        callback.onItemClick(item)
    }

    private fun handleLongClick(callback: MediaAdapter.Callback, item: MediaModel, v: View): Boolean {
        return callback.onItemLongClick(item)
    }

    private fun handleMoreClick(
        holder: ListItemViewHolder,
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
        showMore: Boolean
    ) {
        // Detaches the observer tied to the previously bound item, so a reused row does not redraw
        // its check from another item's state.
        selectionObserver?.let { observedSelection?.removeObserver(it) }
        val observer = Observer<List<MediaModel>> { list -> bindSelection(item, this, list) }
        selectedFiles.observe(lifecycleOwner, observer)
        observedSelection = selectedFiles
        selectionObserver = observer
        binding.checkIcon.setVisible(showCheck)
        binding.more.setVisible(showMore)
        binding.title.text = item.title
        when (item) {
            is VideoModel -> {
                binding.durationText.text = item.duration.formatDuration()
                binding.durationText.visibility = View.VISIBLE
                // Exceptions thrown while starting the load are swallowed, and the row still gets
                // its size text and listeners.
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
                // Hidden for other media types so a recycled row does not keep a duration from a
                // video or audio item.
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
        binding.container.setOnClickListener { v -> handleClick(callback, item, v) }
        // The callback's return value decides whether the long click is consumed.
        binding.container.setOnLongClickListener { v -> handleLongClick(callback, item, v) }
        binding.more.setOnClickListener { v -> handleMoreClick(this, item, callback, v) }
    }

    fun unbind() {
        Glide.with(binding.thumbnail).clear(binding.thumbnail)
    }

}
