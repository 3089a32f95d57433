package interfaces;

/**
 * A picker page that can show a folder inside itself: it reloads that folder, and takes a back
 * press to close it.
 */
public interface MediaPickerChild {
    void refreshChildFolders();

    /** True when the page used the back press itself. */
    boolean handleBackPress();
}
