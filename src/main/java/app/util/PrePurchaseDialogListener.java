/*
 * Fills in and wires the pre-purchase dialog once it is shown. The dialog content only exists
 * after show, so views are looked up in onShow. The fields are package-visible because
 * PurchaseClickListener and ShareRewardClickListener read them from this listener. Watch-ad and
 * cancel clicks report to the RewardCallback and then dismiss.
 */
package app.util;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.draranor.video_isfresh27.R;

import selection.RewardCallback;

class PrePurchaseDialogListener implements DialogInterface.OnShowListener {
    final String text;
    final boolean showReward;
    final AppCompatActivity activity;
    final int rewardPoints;
    final String dialogTitle;
    final boolean showFreeTrial;
    final boolean showWatchAd;
    final String productId;
    final AlertDialog dialog;
    final RewardCallback callback;

    PrePurchaseDialogListener(String text, boolean showReward,
                              AppCompatActivity activity,
                              int rewardPoints,
                              String dialogTitle,
                              boolean showFreeTrial,
                              boolean showWatchAd,
                              String productId,
                              AlertDialog dialog,
                              RewardCallback callback) {
        this.text = text;
        this.showReward = showReward;
        this.activity = activity;
        this.rewardPoints = rewardPoints;
        this.dialogTitle = dialogTitle;
        this.showFreeTrial = showFreeTrial;
        this.showWatchAd = showWatchAd;
        this.productId = productId;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Every lookup assumes the purchase layout, and a missing view would make the calls below
        // throw.
        AlertDialog d = (AlertDialog) dialogInterface;
        ImageView imageView = d.findViewById(R.id.iv_access_denied);
        CardView cardView = d.findViewById(R.id.btn_purchase);
        TextView tvPurchase = d.findViewById(R.id.pos_btn_text);

        CardView watchAdBtn = d.findViewById(R.id.btn_watch_ad);
        ImageView cancelBtn = d.findViewById(R.id.btn_cancel);
        CardView shareAppBtn = d.findViewById(R.id.btn_share_app);
        TextView tvTitle = d.findViewById(R.id.tv_title);
        TextView tvText = d.findViewById(R.id.tv_primary_text);
        TextView tvWatchAd = d.findViewById(R.id.tv_secondary_text);
        TextView shareText = d.findViewById(R.id.tv_share_hint);

        String mText = text;

        // The reward count fills both placeholders of the share message.
        if (showReward) {
            shareText.setText(activity.getString(R.string.app_share_reward_message, rewardPoints, rewardPoints));
            shareText.setVisibility(View.VISIBLE);
            shareAppBtn.setVisibility(View.VISIBLE);
        } else {
            shareText.setVisibility(View.GONE);
            shareAppBtn.setVisibility(View.GONE);
        }
        tvTitle.setText(dialogTitle);
        tvPurchase.setText(showFreeTrial ? activity.getString(R.string.free_trial) : activity.getString(R.string.purchase));
        // The primary text view is only made visible here. A null or empty text leaves it in its
        // layout default.
        if (mText != null && !mText.isEmpty()) {
            tvText.setText(mText);
            tvText.setVisibility(View.VISIBLE);
        }

        // The icon switches with the watch-ad option, so the image matches whether an ad is
        // offered.
        if (showWatchAd) {
            imageView.setImageResource(R.drawable.ic_watch_ad_new);
            tvWatchAd.setVisibility(View.VISIBLE);
            watchAdBtn.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageResource(R.drawable.ic_access_denied_gradient_64);
            tvWatchAd.setVisibility(View.GONE);
            watchAdBtn.setVisibility(View.GONE);

        }

        // Purchase handling lives in a separate class that reads this listener's fields.
        cardView.setOnClickListener(new PurchaseClickListener(this));


        watchAdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onWatchAd();
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCancel();
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        // Share-reward handling likewise reads rewardPoints and the activity from this listener.
        shareAppBtn.setOnClickListener(new ShareRewardClickListener(this));

    }
}
