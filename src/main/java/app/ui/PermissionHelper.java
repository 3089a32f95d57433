package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.dialog.PermissionDialogs;
import app.util.PermissionManager;
import callbacks.MediaPickerCallbacks;

/**
 * Asks for the runtime permissions of one screen (storage, audio, video or notifications, named by
 * a PermissionManager type) and reports the outcome to the screen's MediaPickerCallbacks. The
 * screen hands its own permission and settings results on to it.
 */
public class PermissionHelper {

    public static final int PERMISSION_REQUEST_CODE = 777;

    private final PermissionManager checker = new PermissionManager();
    private final SharedPreferences permissionStatus;
    private MediaPickerCallbacks callbacks;

    public PermissionHelper(Activity activity, String permissionType, String tag) {
        checker.prepareRequiredPermissions(permissionType);
        permissionStatus = activity.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
        if (activity instanceof MediaPickerCallbacks) {
            callbacks = (MediaPickerCallbacks) activity;
        }
    }

    public PermissionManager getChecker() {
        return checker;
    }

    public PermissionManager getPermissionChecker() {
        return checker;
    }

    public void register(MediaPickerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Reports granted, or that the permission is still needed, without asking. */
    public void check(Activity activity) {
        if (checker.hasPermissionsGranted(activity)) {
            granted();
        } else if (callbacks != null) {
            callbacks.onPermissionNeeded();
        }
    }

    /**
     * Reports granted when held. Otherwise the screen is asked to explain first when Android says
     * so, or the system prompt is shown.
     */
    public void requestPermission(Activity activity) {
        if (checker.hasPermissionsGranted(activity)) {
            granted();
        } else if (checker.shouldShowPermissionRationale(activity)) {
            if (callbacks != null) {
                callbacks.onPermissionRationale();
            }
        } else {
            askSystem(activity);
        }
    }

    public void requestIfNeeded(Activity activity) {
        requestPermission(activity);
    }

    /**
     * Explains why the permission is needed. Once it was refused for good (asked before, and
     * Android no longer shows its prompt), the user is sent to the app's settings instead.
     */
    public void showRationale(final Activity activity) {
        if (checker.wasPermissionRequested(permissionStatus) && !checker.shouldShowPermissionRationale(activity)) {
            PermissionDialogs.showOpenSettingsDialog(activity, checker.getPermissionInstructions(activity),
                    new PermissionDialogs.PermissionListener() {
                        @Override
                        public void onAllow() {
                            openSettings(activity);
                        }

                        @Override
                        public void onDoNotAllow() {
                            denied();
                        }
                    });
            return;
        }
        PermissionDialogs.showPermissionDialog(activity, checker.getPermissionTitle(activity),
                checker.getPermissionMessage(activity), new PermissionDialogs.PermissionListener() {
                    @Override
                    public void onAllow() {
                        askSystem(activity);
                    }

                    @Override
                    public void onDoNotAllow() {
                        denied();
                    }
                });
    }

    public void showPrompt(Activity activity) {
        showRationale(activity);
    }

    public void openSettings(Activity activity) {
        checker.openAppSettings(activity);
    }

    public void handleRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted || checker.hasPermissionsGranted(activity)) {
            granted();
        } else {
            denied();
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        handleRequestPermissionsResult(activity, requestCode, grantResults);
    }

    public void onPermissionResult(Activity activity, int requestCode, int[] grantResults) {
        handleRequestPermissionsResult(activity, requestCode, grantResults);
    }

    /** The return from the app's settings page. */
    public void handleActivityResult(Activity activity, int requestCode) {
        if (requestCode == PermissionManager.SETTINGS_REQUEST_CODE && checker.getSettingsOpened()) {
            checker.setSettingsOpened(false);
            reportCurrent(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode) {
        handleActivityResult(activity, requestCode);
    }

    /** A screen that is resumed after the settings page reports what the user chose there. */
    public void onPostResume(Activity activity) {
        if (checker.getSettingsOpened()) {
            checker.setSettingsOpened(false);
            reportCurrent(activity);
        }
    }

    private void askSystem(Activity activity) {
        checker.markPermissionsRequested(permissionStatus.edit());
        checker.requestPermissions(activity, PERMISSION_REQUEST_CODE);
    }

    private void reportCurrent(Activity activity) {
        if (checker.hasPermissionsGranted(activity)) {
            granted();
        } else {
            denied();
        }
    }

    private void granted() {
        if (callbacks != null) {
            callbacks.onPermissionGranted();
        }
    }

    private void denied() {
        if (callbacks != null) {
            callbacks.onPermissionDenied();
        }
    }
}
