package interfaces;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;

/**
 * The picker screen as FolderListFragment sees it: what to list, and the retry / settings buttons
 * shown when the storage permission is missing.
 */
public interface MediaPickerCallback {
    LayoutMode getLayoutMode();

    MediaType getMediaType();

    void onRetry();

    void onSettings();
}
