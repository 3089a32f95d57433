/*
 * Supplies the rating dialog's reason options and handles its results. Submitting logs each chosen
 * reason and the star count to analytics. Non-empty text with device details is sent through
 * FeedbackSender and the email client. The feedback status is set to the constant that
 * AppUtils.shouldShowAd checks to switch rating frequencies. Choosing a high rating opens the
 * store at most once.
 */
package app.util;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.List;

import app.feedback.FeedbackCallbacks;
import app.feedback.OptionsModel;
import sender.FeedbackSender;

class FeedbackCallback implements FeedbackCallbacks {
    private final FragmentActivity activity;

    FeedbackCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public List<OptionsModel> getOptions() {
        ArrayList<OptionsModel> optionsList = new ArrayList<>();

        optionsList.add(new OptionsModel("fb_process_failed", activity.getString(R.string.fb_process_failed)));
        optionsList.add(new OptionsModel("fb_low_quality", activity.getString(R.string.fb_low_quality)));
        optionsList.add(new OptionsModel("fb_slow_process", activity.getString(R.string.fb_slow_process)));
        optionsList.add(new OptionsModel("fb_poor_translation", activity.getString(R.string.fb_poor_translation)));


        return optionsList;

    }

    @Override
    public View createStarView(int i) {
        return null;
    }

    @Override
    public void submit(List<OptionsModel> selectedOptions, String text, int rating) {
        // Every reason is logged as its own event, followed by one "star_N" event such as
        // "star_4".
        for (OptionsModel option : selectedOptions) {
            FirebaseAnalytics.getInstance(activity).logEvent(option.getKey(), new Bundle());
        }
        FirebaseAnalytics.getInstance(activity).logEvent("star_" + rating, new Bundle());

        // Empty or null text skips both sending paths. Only the analytics events and the status
        // update happen.
        if (text != null && !text.isEmpty()) {
            text += "\n\n\n";
            text += AppUtils.getDeviceInfo();
            new FeedbackSender(activity).send(text + "\nRating: " + rating + "\nLast Process Type: " + AppPreferences.getRecentProcessorName(activity));
            AppUtils.sendEmail(activity, text);
        }
        // Stored even without text, so shouldShowAd switches to the after-feedback frequency
        // either way.
        AppPreferences.setFeedbackKeyStatus(activity, 2000253);
    }

    @Override
    public void onRatingSelected(int rating) {
        // The rate-us status is set before opening the store, so a later selection returns here
        // without opening it again.
        if (AppPreferences.isRateUsStatus(activity))
            return;

        AppPreferences.setRateUsStatusShown(activity);
        AppUtils.rateApp(activity);
    }
}
