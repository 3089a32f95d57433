/*
 * Handles the share-for-reward button. It logs the event, records the share time, adds
 * rewardPoints to AppConfig's active merge job count, dismisses the dialog and opens the share
 * sheet.
 */
package app.util;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

class ShareRewardClickListener implements View.OnClickListener {
    final PrePurchaseDialogListener parent;

    ShareRewardClickListener(PrePurchaseDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        FirebaseAnalytics.getInstance(parent.activity).logEvent("REWARDED_APP_SHARE", bundle);
        // This time drives the 24-hour check in showPrePurchaseDialog. Example: a share now hides
        // the option until more than 86,400,000 ms have passed.
        AppConfig.lastPurgeTime = System.currentTimeMillis();
        int oldRewards = AppConfig.getActiveMergeJobs();
        int newRewards = oldRewards + parent.rewardPoints;
        // Example: 3 existing plus 2 reward points stores 5.
        AppConfig.updateActiveMergeJobs(newRewards, true, parent.activity);
        AppPreferences.setLastAppShareRewardTime(parent.activity, AppConfig.lastPurgeTime);

        if(parent.dialog != null)
            parent.dialog.dismiss();

        // The medium and campaign end up in the referrer of the shared store link.
        AppUtils.shareApp(parent.activity, "social", "app-share-reward");
    }
}
