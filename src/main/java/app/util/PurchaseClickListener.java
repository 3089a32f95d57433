/*
 * Handles the purchase button: it opens the purchase screen with type 1 when the free-trial label
 * was shown and type 2 otherwise, logs the confirm event for the dialog text, then dismisses the
 * dialog.
 */
package app.util;

import android.view.View;

class PurchaseClickListener implements View.OnClickListener {
    final PrePurchaseDialogListener parent;

    PurchaseClickListener(PrePurchaseDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        AppUtils.showPurchase(parent.activity, parent.productId, parent.showFreeTrial ? 1 : 2);
        // Logging uses the same text as the "shown" event, so logPurchaseDialogEvent picks the
        // matching confirm key.
        AppUtils.logPurchaseDialogEvent(parent.activity, parent.text, true);

        if (parent.dialog != null)
            parent.dialog.dismiss();
    }
}
