package com.brarazo.mediapicker.domain.interfaces;

import com.brarazo.mediapicker.domain.enums.MediaType;

/**
 * The picker screen as the browse page sees it: open the system file picker, or retry after a
 * missing permission.
 */
public interface MediaPickerInterface {
    MediaType getMediaType();

    void onBrowseClick();

    void onRetryClick();

    void onInfoRetryClick();
}
