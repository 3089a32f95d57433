package com.brarazo.mediapicker.domain.enums

/**
 * Represents whether required permissions are granted or denied.
 */
enum class PermissionStatus {
    GRANTED,    // Required permissions are granted
    DENIED      // Required permissions are denied
}
