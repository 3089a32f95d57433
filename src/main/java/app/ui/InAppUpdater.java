/*
 * Starts a Play in-app update flow at most once per instance, and only when a version list read
 * from preferences under a remote config key contains a fixed build number. The update info
 * request runs asynchronously; when it reports availability code 2 and allows update type 1, the
 * flow starts with request code 999. checkDownloadedUpdate restarts the flow whenever availability
 * reports code 3. Most errors are caught and either printed or ignored.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import ads.interstitial.RemoteConfig;
import app.util.AppPreferences;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;

public class InAppUpdater {
    private AppUpdateManager updateManager;
    private String updateTag = "INAPP_UPDATE";
    /**
     * Cleared on the first call to checkForUpdate, so later calls do nothing.
     */
    private boolean firstCheck;
    /**
     * Passed to startUpdateFlowForResult; onActivityResult does not act on the result.
     */
    private int requestCode = 999;

    public InAppUpdater(AppUpdateManager updateManager) {
        this.updateManager = updateManager;
        firstCheck = true;
    }

    private AppUpdateManager getUpdateManager() {
        return updateManager;
    }

    public void checkForUpdate(Activity context) {
        try{
            if (!firstCheck) {
                return;
            }
            // Cleared before the version check, so a check that finds no match or fails still uses
            // up the single attempt.
            firstCheck = false;
            if (!isUpdateRequired(context)) return;
            getUpdateManager().getAppUpdateInfo().addOnSuccessListener(it -> handleAvailableUpdate(context, it));
        }catch (Exception exception){
        }
    }

    private boolean isUpdateRequired(Activity context) {
        try{
            // The remote config default is used when no value is stored.
            String forceUpdateRemoteValue = AppPreferences.getStringPreference(context, RemoteConfig.forceUpdateKey,RemoteConfig.defaultUpdateValue);
            if (forceUpdateRemoteValue == null) return false;

            //remove any non-numerical character and split on the number
            String[] listVersionNos = forceUpdateRemoteValue.replaceAll("[^0-9]+", ",").split(",");
            //convert the string to integer and check it
            for (int i = 0; i < listVersionNos.length; i++) {
                try {
                    if (Integer.parseInt(listVersionNos[i].trim()) == 2000253) return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception ex){}

        return false;
    }

    private void handleAvailableUpdate(Activity context, AppUpdateInfo updateInfo) {
        // The flow starts only for availability code 2 with type 1 allowed, and it requests that
        // same type.
        if (updateInfo.updateAvailability() == 2) {
            if (updateInfo.isUpdateTypeAllowed(1)) {
                startFlexibleUpdate(updateInfo, context);
            }
        }
    }

    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo, Activity activity){
        try {
            getUpdateManager().startUpdateFlowForResult(appUpdateInfo, 1, activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void checkDownloadedUpdate(Activity context){
        try{
            // No firstCheck guard here, so each call queries the update info again.
            getUpdateManager().getAppUpdateInfo().addOnSuccessListener(updateInfo -> handleDownloadedUpdate(context, updateInfo));
        }catch (Exception e){}
    }

    private void handleDownloadedUpdate(Activity context, AppUpdateInfo appUpdateInfo) {
        // Availability code 3 restarts the flow with the same type and request code.
        if (appUpdateInfo.updateAvailability() == 3) {
            try {
                getUpdateManager().startUpdateFlowForResult(appUpdateInfo, 1, context, requestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
