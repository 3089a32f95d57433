package config

import com.brarazo.mediapicker.domain.enums.LayoutMode
import com.brarazo.mediapicker.domain.enums.SortMode
import com.brarazo.mediapicker.domain.enums.SortOrder

/**
 * The media picker's starting sort and layout, and the ad-slot arithmetic of MediaAdapter: with
 * ads on, every AD_INTERVAL-th row (after the first AD_INTERVAL items) is an ad slot.
 */
object SortDefaults {
    @JvmStatic
    fun defaultSortMode(): SortMode = SortMode.BY_DATE_MODIFIED

    @JvmStatic
    fun defaultSortOrder(): SortOrder = SortOrder.DESC

    @JvmStatic
    val sortMode: SortMode = defaultSortMode()

    @JvmStatic
    val sortOrder: SortOrder = defaultSortOrder()

    object Default {
        private const val AD_INTERVAL = 10

        fun defaultLayoutMode(): LayoutMode = LayoutMode.LIST

        /** Row AD_INTERVAL, 2*AD_INTERVAL+1, ... holds an ad. */
        fun isAdPosition(position: Int): Boolean =
            (position + 1) % (AD_INTERVAL + 1) == 0

        /** The item shown at an item row: the ad rows before it are skipped. */
        fun realPosition(position: Int): Int = position - (position + 1) / (AD_INTERVAL + 1)

        /** Rows for itemCount items, one ad after each full AD_INTERVAL. */
        fun itemCount(itemCount: Int): Int = itemCount + itemCount / AD_INTERVAL
    }
}
