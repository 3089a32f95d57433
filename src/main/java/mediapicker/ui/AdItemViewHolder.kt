/*
 * Wraps an inflated ad layout as a media cell, binding nothing.
 */
package mediapicker.ui

import databinding.ItemAdBinding

class AdItemViewHolder(
    itemAdViewBinding: ItemAdBinding
): BaseMediaViewHolder(itemAdViewBinding.root) {
}
