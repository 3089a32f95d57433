package com.brarazo.mediapicker.domain.enums

/**
 * Status indicating whether the picker is in selection mode.
 */
enum class SelectionModeStatus {
    IN_SELECTION_MODE,      // User is in Selection Mode and Selecting items
    NOT_SELECTION_MODE      // User is not in Selection Mode and just browsing items
}
