/*
 * Holds a view binding so adapters can reach its child views.
 */
package mediapicker.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class BindingViewHolder<B : ViewBinding>(val binding: B) :
    RecyclerView.ViewHolder(binding.root)
