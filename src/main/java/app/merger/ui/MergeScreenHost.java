/*
 * Keeps the Activity passed at construction and a MergeScreenView supplied afterwards through
 * setView, holding both for the merge screen.
 */
package app.merger.ui;

import android.app.Activity;

public class MergeScreenHost {
    private Activity activity;
    private MergeScreenView view;

    public MergeScreenHost(Activity activity) {
        this.activity = activity;
    }

    public void setView(MergeScreenView view) {
        this.view = view;
    }
}
