package com.brarazo.mediapicker.domain.enums

/**
 * Layout modes for displaying media items.
 */
enum class LayoutMode {
    GRID,       // Display items in a grid layout
    LIST        // Display items in a list layout
}
