/*
 * Five constants naming media picker fragments; declaration order fixes each ordinal.
 */
package com.brarazo.mediapicker.presentation.common

enum class FragmentTag {
    MEDIA_PICKER_FRAGMENTS,
    SEARCH_FRAGMENT_TAG,
    FOLDER_FRAGMENT_TAG,
    MEDIA_LIST_FRAGMENT_TAG,
    MEDIA_PICKER_FRAGMENT_TAG,
}
