package com.brarazo.mediapicker.domain.enums

/**
 * Controls the visibility of the retry button in the UI.
 */
enum class RetryButtonVisibility {
    VISIBLE,    // Retry button is visible
    GONE        // Retry button is hidden
}
