/*
 * Feeds media models to a RecyclerView as list rows or grid cells, optionally interleaved with ad
 * slots. getItemViewType picks the cell kind from the ad flag and the layout mode, and
 * onCreateViewHolder inflates the matching binding. onBindViewHolder maps the adapter position
 * back to an index in items before binding. Every setter and replaceItems triggers a full refresh,
 * so view types and counts are recomputed after each change.
 */
package mediapicker.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.brarazo.mediapicker.domain.enums.LayoutMode
import config.SortDefaults
import databinding.ItemAdBinding
import databinding.ItemGridBinding
import databinding.ItemListBinding
import files.MediaModel

// View types: 0 = list item, 1 = grid item, 2 = ad slot
@SuppressLint("NotifyDataSetChanged")
class MediaAdapter(
    private val selectedFile: LiveData<List<MediaModel>>,
    private val lifecycleOwner: LifecycleOwner,
    private val callback: Callback
) : RecyclerView.Adapter<BaseMediaViewHolder>() {

    companion object

    /**
     * Implemented by the host; holders forward taps, long taps and popup menu choices here with
     * the clicked model.
     */
    interface Callback {
        fun onItemClick(mediaModel: MediaModel)
        fun onItemLongClick(mediaModel: MediaModel): Boolean
        fun onMenuItemClick(mediaModel: MediaModel, menuItem: MenuItem): Boolean
    }

    private var inflater: LayoutInflater? = null
    private val items = mutableListOf<MediaModel>()

    private var adsEnabled = false
    private var showCheck = true
    private var showMore = false
    private var layoutMode = SortDefaults.Default.defaultLayoutMode()

    /**
     * Ad slots map to no model and return null. For other positions, when ads are on,
     * SortDefaults.Default.realPosition converts the adapter position into an index into items;
     * without ads the two are equal.
     */
    private fun getItem(position: Int, viewType: Int): MediaModel? {
        return when (viewType) {
            2 -> null
            else -> {
                val realPosition = if (adsEnabled) {
                    SortDefaults.Default.realPosition(position)
                } else position
                return items[realPosition]
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseMediaViewHolder {
        inflater = inflater ?: LayoutInflater.from(parent.context)
        // Any view type other than 0 or 1 produces an ad holder.
        return when (viewType) {
            0 -> ListItemViewHolder(
                ItemListBinding.inflate(inflater!!, parent, false)
            )
            1 -> GridItemViewHolder(
                ItemGridBinding.inflate(inflater!!, parent, false)
            )
            else -> AdItemViewHolder(
                ItemAdBinding.inflate(inflater!!, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: BaseMediaViewHolder, position: Int) {
        // Ad holders fall through with nothing to bind. The view type passed to getItem only
        // serves to rule out 2, so list and grid holders both read a real item.
        when (holder) {
            is ListItemViewHolder -> holder.bind(
                selectedFile,
                lifecycleOwner,
                callback,
                getItem(position, 0)!!,
                showCheck,
                showMore
            )
            is GridItemViewHolder -> holder.bind(
                selectedFile,
                lifecycleOwner,
                callback,
                getItem(position, 1)!!,
                showCheck,
                showMore
            )
        }
    }

    override fun onViewRecycled(holder: BaseMediaViewHolder) {
        super.onViewRecycled(holder)
        // Only media holders start image loads, so only they need their Glide request cleared.
        when (holder) {
            is ListItemViewHolder -> holder.unbind()
            is GridItemViewHolder -> holder.unbind()
        }
    }

    fun setAdsEnabled(value: Boolean) {
        adsEnabled = value
        notifyDataSetChanged()
    }

    fun setShowMore(value: Boolean) {
        showMore = value
        notifyDataSetChanged()
    }

    fun setLayoutMode(value: LayoutMode) {
        layoutMode = value
        notifyDataSetChanged()
    }

    fun setShowCheck(value: Boolean) {
        showCheck = value
        notifyDataSetChanged()
    }

    fun replaceItems(newItems: List<MediaModel>?) {
        items.clear()
        newItems?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so changes made by callers reach the adapter's data without
     * any notify call.
     */
    fun getItems(): MutableList<MediaModel> {
        return items
    }

    override fun getItemCount(): Int {
        // With ads on, the count comes from SortDefaults.Default.itemCount so that it includes the
        // ad slots.
        return if (adsEnabled) SortDefaults.Default.itemCount(items.size)
        else items.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The ad check runs first, so an ad slot stays an ad in both layouts.
            adsEnabled && SortDefaults.Default.isAdPosition(position) -> 2
            layoutMode == LayoutMode.GRID -> 1
            else -> 0
        }
    }

}
