package callbacks;

/**
 * Permission outcome callbacks that app.ui.PermissionHelper reports to the screen it was made for
 * (the media picker, a processing screen, the batch list and My files). A screen overrides the
 * outcomes it acts on. By default every outcome ends the permission flow with onTabsReady: a
 * screen whose lists wait for that flow (My files) builds them then, granted or not.
 */
public interface MediaPickerCallbacks {

    default void onPermissionGranted() {
        onTabsReady();
    }

    default void onPermissionDenied() {
        onTabsReady();
    }

    default void onPermissionNeeded() {
        onTabsReady();
    }

    default void onPermissionRationale() {
        onTabsReady();
    }

    default void onTabsReady() {
    }
}
