package rating;

import androidx.fragment.app.FragmentActivity;

import ads.interstitial.RemoteConfigManager;
import app.util.AppConfig;
import app.util.AppPreferences;
import app.util.AppUtils;

/**
 * The rating prompt of the batch screen, by the same rule as the single-job screen: the job
 * counter has moved on by the remote rate-us frequency since the last prompt (the after-feedback
 * frequency once feedback was given), the user has not rated yet, and the rating dialog is
 * enabled remotely.
 */
public enum RatingHelper {
    INSTANCE;

    public boolean canShowPrompt(FragmentActivity activity, boolean afterProcess) {
        AppPreferences.setCounterAsync(activity, AppConfig.pendingCount);
        RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
        long frequency = AppPreferences.getFeedbackKeyStatus(activity) >= 2000253
                ? remoteConfig.getRateFrequencyAfterFeedback(activity)
                : remoteConfig.getRateUsFrequency(activity);
        boolean due = AppConfig.pendingCount - AppPreferences.getRateUsCounter(activity) >= frequency;
        return due && !AppPreferences.isRateUsStatus(activity) && remoteConfig.getCanShowNewRatingDialog(activity);
    }

    public void showPrompt(FragmentActivity activity, boolean afterProcess) {
        AppUtils.showRateUsDialog(activity, afterProcess);
    }
}
