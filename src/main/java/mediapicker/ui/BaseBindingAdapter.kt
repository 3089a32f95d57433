/*
 * Generic RecyclerView adapter that keeps its own item list and builds one view binding per holder
 * with the supplied inflate function. Subclasses fill each binding in bindItem. replaceItems swaps
 * the whole list and requests a full refresh, and that refresh in turn calls the onItemsUpdated
 * hook.
 */
package mediapicker.ui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

@SuppressLint("NotifyDataSetChanged")
abstract class BaseBindingAdapter<T, B : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup, Boolean) -> B
) : RecyclerView.Adapter<BindingViewHolder<B>>() {

    private var inflater: LayoutInflater? = null
    private val items = mutableListOf<T>()

    init {
        // notifyDataSetChanged reaches this observer, so every replaceItems call ends with
        // onItemsUpdated receiving the new list.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                onItemsUpdated(items)
            }
        })
    }

    private fun getItem(position: Int): T = items[position]

    abstract fun bindItem(binding: B, item: T)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<B> {
        // Created once from the first parent's context and reused for every later holder.
        inflater = inflater ?: LayoutInflater.from(parent.context)
        return BindingViewHolder(inflate(inflater!!, parent, false))
    }

    override fun onBindViewHolder(holder: BindingViewHolder<B>, position: Int) {
        bindItem(holder.binding, getItem(position))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    open fun onItemsUpdated(newItems: List<T>) {}

    fun replaceItems(newItems: List<T>?) {
        items.clear()
        newItems?.let {
            items.addAll(it)
        }
        notifyDataSetChanged()
    }
}
