/*
 * Shows a dismissible dialog with retry, purchase and close buttons, each of which logs a
 * rewarded-ad engagement event, performs its action and dismisses. showErrorDialog inflates the
 * layout, reads whether a free trial is available and shows the dialog only if
 * AppUtils.canShowDialog allows it. LoadingErrorShowListener wires the buttons and wording once
 * the dialog is shown, and PurchaseClickListener reads its fields to open the purchase flow.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.draranor.video_isfresh27.R;

import ads.tracking.RewardedAdV2Analytics;
import app.util.AppUtils;
import base.BaseDialog;
import selection.RetryCallback;

public class LoadingErrorDialog extends BaseDialog {
    public static void showErrorDialog(
            AppCompatActivity activity, String featureName, RetryCallback callback
    ) {
        View contentView = LayoutInflater.from(activity)
                .inflate(R.layout.layout_ad_loading_error_dialog, null, false);

        // Read once here; the same flag picks the button label, the message and the purchase mode.
        boolean isFreeTrialAvailable = AppUtils.isAutoCheckEnabled(activity);
        final AlertDialog.Builder adBuilder = new AlertDialog.Builder(
                activity, R.style.LargeWidthDialog);
        adBuilder.setView(contentView);
        // Cancelable, so back press or an outside tap also closes it, without any engagement being
        // logged.
        adBuilder.setCancelable(true);


        final AlertDialog adDialog = adBuilder.create();
        // Views are wired in the show listener, after the dialog's content exists.
        adDialog.setOnShowListener(new LoadingErrorShowListener(isFreeTrialAvailable,
                activity, featureName,adDialog, callback));
        // If the activity cannot host a dialog, nothing is shown and the retry callback never
        // runs.
        if (AppUtils.canShowDialog(activity, null)) {
            adDialog.show();
        }
    }

    /**
     * Holds the activity, feature name, dialog and retry callback for the button handlers it
     * installs when the dialog shows.
     */
    static class LoadingErrorShowListener implements DialogInterface.OnShowListener {
        final boolean isFreeTrialAvailable;
        final AppCompatActivity activity;
        final String featureName;
        final AlertDialog dialog;
        final RetryCallback retryCallback;



        LoadingErrorShowListener(boolean isFreeTrialAvailable,
                                 AppCompatActivity activity,
                                 String featureName,
                                 AlertDialog dialog,
                                 RetryCallback callback
                                 ) {
            this.isFreeTrialAvailable = isFreeTrialAvailable;
            this.activity = activity;
            this.featureName = featureName;
            this.dialog = dialog;
            this.retryCallback = callback;

        }

        @Override
        public void onShow(DialogInterface di) {
            AlertDialog adDialog = (AlertDialog) di;

            // The label and message views are filled only if they are found in the layout.
            LinearLayout llBtnPurchase = adDialog.findViewById(R.id.llBtnPurchase);
            LinearLayout llBtnRetry = adDialog.findViewById(R.id.llBtnRetry);
            ImageView ivBtnCancel = adDialog.findViewById(R.id.ivBtnCancel);
            TextView btnPurchaseText = adDialog.findViewById(R.id.tvPurchase);
            TextView tvContent = adDialog.findViewById(R.id.tvContent);

            if (btnPurchaseText != null) {
                btnPurchaseText.setText(isFreeTrialAvailable ?
                        activity.getString(R.string.free_trial) :
                        activity.getString(R.string.purchase));
            }

            if (tvContent != null) {
                tvContent.setText(isFreeTrialAvailable ?
                        activity.getString(R.string.please_try_again_or_start_free_trial_to_unlock_premium_feature) :
                        activity.getString(R.string.please_try_again_or_subscribe_unlock_premium_feature));
            }


            llBtnPurchase.setOnClickListener(new PurchaseClickListener(this));

            // Retry runs the callback before dismissing, so the callback starts while the dialog
            // is still on screen; a null callback just closes it.
            llBtnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardedAdV2Analytics.getInstance().logEngagement(activity, "retry_button");

                    if(retryCallback != null){
                        retryCallback.onRetry();
                    }

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            ivBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RewardedAdV2Analytics.getInstance().logEngagement(activity, "close_button");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }

        /**
         * Opens the purchase flow for the stored feature, passing 1 when a free trial is available
         * and 2 otherwise, then dismisses the dialog.
         */
        static class PurchaseClickListener implements View.OnClickListener {
            final LoadingErrorShowListener loadingListener;

            PurchaseClickListener(LoadingErrorShowListener loadingListener) {
                this.loadingListener = loadingListener;
            }

            @Override
            public void onClick(View view) {
                RewardedAdV2Analytics.getInstance().logEngagement(loadingListener.activity, "purchase_button");
                AppUtils.showPurchase(loadingListener.activity, loadingListener.featureName, loadingListener.isFreeTrialAvailable ? 1 : 2);

                if (loadingListener.dialog != null) {
                    loadingListener.dialog.dismiss();
                }
            }
        }
    }

}
