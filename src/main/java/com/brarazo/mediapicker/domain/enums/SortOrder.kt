package com.brarazo.mediapicker.domain.enums

/**
 * Sort order direction for arranging media items.
 */
enum class SortOrder {
    ASC,        // Ascending order (A-Z, smallest first, oldest first)
    DESC        // Descending order (Z-A, largest first, newest first)
}
