package com.brarazo.mediapicker.domain.enums

/**
 * Sorting modes for arranging media items.
 */
enum class SortMode {
    BY_TITLE,           // Sort by media title/name
    BY_SIZE,            // Sort by file size
    BY_DATE_MODIFIED    // Sort by last modified date
}
