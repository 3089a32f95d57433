package popup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

/**
 * The remove-ads offer shown to a free user while a merge runs: once per app session, and only
 * while ads may be shown.
 */
public enum PopupHelper {
    INSTANCE;

    private boolean shown;

    /** firstStart: the screen is just opening, when the offer may still come. */
    public boolean shouldShow(FragmentActivity activity, boolean firstStart) {
        return AppUtils.canShowAds(activity) && (!firstStart || !shown);
    }

    public void show(FragmentActivity activity, boolean firstStart) {
        shown = true;
        if (activity instanceof AppCompatActivity) {
            AppUtils.showPurchase((AppCompatActivity) activity, "remove_ad", 2);
        }
    }

    /** A user who stopped being free gets the offer again if ads come back. */
    public void refresh(FragmentActivity activity, boolean firstStart) {
        if (!AppUtils.canShowAds(activity)) {
            shown = false;
        }
    }
}
