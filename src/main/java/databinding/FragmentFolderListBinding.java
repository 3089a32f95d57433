/*
 * Binds the folder list screen: eight views, among them a SwipeRefreshLayout, a RecyclerView, a
 * progress bar, a message text with retry and settings buttons, and two FrameLayouts, all found
 * under a FrameLayout root. Each inflate overload inflates the layout and hands the root to bind,
 * which does every id lookup once; the fields then stay fixed for the binding's life, so the views
 * are reached without further searching.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draranor.video_isfresh27.R;

/**
 * View binding over layout/fragment_folder_list.xml.
 */
public final class FragmentFolderListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final FrameLayout content;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView message;

    @NonNull
    public final Button retryButton;

    @NonNull
    public final Button settingsButton;

    @NonNull
    public final FrameLayout fragmentContainer;

    /**
     * Private so each instance comes from bind, which supplies views found in the given root.
     */
    private FragmentFolderListBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull FrameLayout content, @NonNull RecyclerView recyclerView, @NonNull ProgressBar progress, @NonNull TextView message, @NonNull Button retryButton, @NonNull Button settingsButton, @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.swipeRefresh = swipeRefresh;
        this.content = content;
        this.recyclerView = recyclerView;
        this.progress = progress;
        this.message = message;
        this.retryButton = retryButton;
        this.settingsButton = settingsButton;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFolderListBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root's layout_ attributes are not turned into layout params
        // until the view is added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFolderListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false keeps the inflater from attaching; the parent still shapes the root's layout
        // params, and the explicit addView below does the attaching, with a non-null parent
        // required when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_folder_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFolderListBinding bind(@NonNull View rootView) {
        // Each cast must match the view class in the layout, or bind throws ClassCastException.
        return new FragmentFolderListBinding((FrameLayout) rootView,
                (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh),
                (FrameLayout) rootView.findViewById(R.id.content),
                (RecyclerView) rootView.findViewById(R.id.recyclerView),
                (ProgressBar) rootView.findViewById(R.id.progress),
                (TextView) rootView.findViewById(R.id.message),
                (Button) rootView.findViewById(R.id.retryButton),
                (Button) rootView.findViewById(R.id.settingsButton),
                (FrameLayout) rootView.findViewById(R.id.fragmentContainer));
    }
}
