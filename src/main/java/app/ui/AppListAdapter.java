/*
 * Adapter for a grid of apps that shows an icon and label for each ResolveInfo and reports taps to
 * its AppSelectedListeners. setData swaps the list and package manager and redraws; getView loads
 * icon and label with fallbacks and hides a cell whose icon or label cannot be loaded. getItem
 * returns null and every id is 0.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draranor.video_isfresh27.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListAdapter extends BaseAdapter {

    private Context context;
    private PackageManager packageManager;
    /**
     * Starts empty so getCount returns 0 before setData; it must never be null, since getCount
     * calls size on it.
     */
    private List<ResolveInfo> resolveInfos = new ArrayList<>();
    private Set<AppSelectedListener> listeners = new HashSet<>(1);

    public AppListAdapter(Context context) {
        this.context = context;
    }

    public void setData(PackageManager packageManager,
                        List<ResolveInfo> resolveInfos){
        this.packageManager = packageManager;
        // Keeps the caller's list as given, so later changes to it show on the next redraw.
        this.resolveInfos = resolveInfos;
        notifyDataSetChanged();
    }

    public void addListener(AppSelectedListener listener){
        listeners.add(listener);
    }

    public void removeListener(AppSelectedListener listener){
        listeners.remove(listener);
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A recycled cell is reused, so every property set below must be set again on each call.
        View gridView = view;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        {
            // The app's own icon is shown if neither lookup below succeeds.
            Drawable iconDrawable = context.getDrawable(R.drawable.app_icon);
            boolean skipItem = false;

            // First loads the icon through the package manager, then falls back to the entry's
            // icon resource through this context; if both fail the cell is hidden.
            try {
                iconDrawable = resolveInfos.get(position).loadIcon(packageManager);
            }catch (Exception e){
                try {
                    iconDrawable = context.getDrawable(resolveInfos.get(position).icon);
                }catch (Exception exception){
                    exception.printStackTrace();
                    skipItem = true;
                }
            }

            // The label falls back to the entry's labelRes string; if that also fails the cell is
            // hidden.
            String appTitle = "";
            try {
                appTitle = String.valueOf(resolveInfos.get(position).loadLabel(packageManager));
            }catch (Exception e){
                try {
                    appTitle = context.getString(resolveInfos.get(position).labelRes);
                }catch (Exception exception){
                    exception.printStackTrace();
                    skipItem = true;
                }
            }

            if (gridView == null) {
                gridView = inflater.inflate(R.layout.grid_menu_item, null);
            }
            TextView appTitleTv = gridView.findViewById(R.id.app_name);
            ImageView appIconIv = gridView.findViewById(R.id.app_icon);
            try {
                appTitleTv.setText(appTitle);
                appIconIv.setImageDrawable(iconDrawable);
            }catch (Exception e){}

            // Visibility is set both ways, because a recycled cell may have been hidden for
            // another entry.
            if (skipItem){
                gridView.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.VISIBLE);
            }
        }

        // The listener is set again on each call so a recycled cell reports its current position.
        gridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                for (AppSelectedListener listener: listeners){
                    listener.onAppSelected(packageManager, resolveInfos.get(position));
                }
            }
        });
        return gridView;
    }

    public interface AppSelectedListener {
        void onAppSelected(PackageManager packageManager,
                           ResolveInfo resolveInfo);
    }
}
