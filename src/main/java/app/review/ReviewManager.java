/*
 * Contract for the in-app review flow: request a ReviewInfo first, then pass it with an activity
 * to launch the flow.
 */
package app.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

public interface ReviewManager {
    public Task<ReviewInfo> requestReviewInfo();

    public Task<Void> launchReviewFlow(Activity activity,
                                       ReviewInfo reviewInfo);
}
