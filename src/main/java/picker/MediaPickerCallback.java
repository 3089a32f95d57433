package picker;

import android.view.MenuItem;

import androidx.lifecycle.LiveData;

import com.brarazo.mediapicker.domain.enums.LayoutMode;
import com.brarazo.mediapicker.domain.enums.MediaType;
import com.brarazo.mediapicker.domain.enums.SortMode;
import com.brarazo.mediapicker.domain.enums.SortOrder;

import java.util.List;

import files.MediaModel;

/**
 * The screen that hosts a MediaListFragment: it owns the selection (getItemsLiveData), decides
 * what a tap, a long press and an item's menu do, and gives the list its order and layout.
 */
public interface MediaPickerCallback {

    LiveData<List<MediaModel>> getItemsLiveData();

    MediaType getMediaType();

    LayoutMode getLayoutMode();

    SortMode getSortMode();

    SortOrder getSortOrder();

    boolean isGridEnabled();

    boolean isSelectionAllowed();

    boolean isSelectAllEnabled();

    boolean isInSelectionModeNow();

    /** A long press: enters selection mode with this item; false if already in it. */
    boolean startSelection(MediaModel initialItem);

    /** A tap on an item that is not selected. */
    void onItemSelected(MediaModel item);

    /** A tap on a selected item. */
    void onItemDeselected(MediaModel item);

    void addItems(List<? extends MediaModel> items);

    void removeItems(List<? extends MediaModel> items);

    boolean onItemMenuClicked(MediaModel item, MenuItem menuItem);

    /** The list's "open settings" button (storage permission). */
    void onSettingsClicked();

    /** The list's "grant" button: ask for the storage permission again. */
    void onStoragePermissionResult();

    /** Called once the storage permission flow has ended, granted or not. */
    void onTabsReady();

    void onBackRequested();

    void onNoOp();
}
