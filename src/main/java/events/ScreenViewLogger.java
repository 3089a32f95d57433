package events;

import androidx.fragment.app.FragmentActivity;

import app.util.ScreenNavigationStats;

/** Records that the merge progress screen was shown. */
public enum ScreenViewLogger {
    INSTANCE;

    public void log(FragmentActivity activity) {
        ScreenNavigationStats.logScreenNavigation(activity, "VideoMergeProcessingScreen");
    }
}
