/*
 * Shows a chooser layout with two app grids, recommended and others, each backed by its own
 * AppListAdapter, and passes a pick from either grid to every registered ChooserListener. bindApps
 * fills the adapters, hides empty sections and registers this view on them. After a selection the
 * view detaches from both adapters, so further taps are not forwarded until bindApps runs again.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.draranor.video_isfresh27.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppChooserView implements AppListAdapter.AppSelectedListener {
    private final View rootView;
    private AppListAdapter recommendedAdapter;
    private GridView recommendedGrid;
    private AppListAdapter appAdapter;
    /**
     * A set, so adding one listener twice has no effect and calling order is not fixed.
     */
    private Set<ChooserListener> listeners = new HashSet<>();
    private LayoutInflater layoutInflater;
    private GridView appGrid;
    private TextView recommendedLabel;
    private TextView otherLabel;

    public AppChooserView(Context context) {
        layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the caller decides where the root view goes.
        rootView = layoutInflater.inflate(R.layout.custom_chooser_layout, null, false);
        recommendedGrid = getRootView().findViewById(R.id.recommended_app_grid);
        recommendedAdapter = new AppListAdapter(getContext());
        recommendedGrid.setAdapter(recommendedAdapter);
        appGrid = getRootView().findViewById(R.id.app_choice_grid_view);
        appAdapter = new AppListAdapter(getContext());
        appGrid.setAdapter(appAdapter);
        recommendedLabel = getRootView().findViewById(R.id.recommended_text_vew);
        otherLabel = getRootView().findViewById(R.id.other_text_view);
    }

    private Context getContext() {
        return getRootView().getContext();
    }

    @Override
    public void onAppSelected(PackageManager packageManager, ResolveInfo resolveInfo) {
        // Both adapters drop this listener after a pick.
        appAdapter.removeListener(this);
        recommendedAdapter.removeListener(this);
        // Every listener gets the same package manager and entry that the adapter reported.
        for (ChooserListener listener : listeners) {
            listener.onAppSelected(packageManager, resolveInfo);
        }
    }

    /**
     * A null app list leaves the adapter's current data, but this view still registers for taps.
     */
    public void bindApps(PackageManager packageManager,
                         List<ResolveInfo> resolveInfos,
                         List<ResolveInfo> recommendedResolveInfos) {
        if (resolveInfos != null) {
            appAdapter.setData(packageManager, resolveInfos);
        }
        appAdapter.addListener(this);

        // With no recommended apps, both section labels are hidden along with the grid, so the
        // other grid shows without a heading.
        if (recommendedResolveInfos != null &&
                !recommendedResolveInfos.isEmpty()) {
            recommendedAdapter.setData(packageManager,
                    recommendedResolveInfos);
            recommendedAdapter.addListener(this);
        } else {
            recommendedGrid.setVisibility(View.GONE);
            recommendedLabel.setVisibility(View.GONE);
            otherLabel.setVisibility(View.GONE);
        }

        // A null or empty list hides the other grid and its label, whatever the recommended
        // section shows.
        if (resolveInfos == null ||
                resolveInfos.isEmpty()) {
            otherLabel.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public void addListener(ChooserListener listeners) {
        this.listeners.add(listeners);
    }

    public void removeListener(ChooserListener listeners) {
        this.listeners.remove(listeners);
    }

    public interface ChooserListener {
        void onAppSelected(PackageManager packageManager,
                           ResolveInfo info);
    }
}
