package com.brarazo.mediapicker.domain.enums

/**
 * Types of media that can be selected using the picker.
 */
enum class MediaType {
    AUDIO,      // Audio files
    IMAGE,      // Image files
    VIDEO       // Video files
}
