/*
 * Binds the media list layout: a FrameLayout root with a pull-to-refresh wrapper, a RecyclerView,
 * a progress bar and a message text. The inflate overloads only inflate and optionally attach;
 * bind is the one place where the root is cast and the four children are looked up, so a binding
 * built by bind from an existing view matches one made by inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * View binding over layout/fragment_media_list.xml.
 */
public final class FragmentMediaListBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView message;

    private FragmentMediaListBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView recyclerView, @NonNull ProgressBar progress, @NonNull TextView message) {
        this.rootView = rootView;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
        this.progress = progress;
        this.message = message;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMediaListBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent the root's layout_ attributes are dropped, so the view takes the
        // default layout params of whatever container it is later added to.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMediaListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent true needs a non-null parent, since the view is added by hand below.
        View root = inflater.inflate(R.layout.fragment_media_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMediaListBinding bind(@NonNull View rootView) {
        return new FragmentMediaListBinding((FrameLayout) rootView,
                (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh),
                (RecyclerView) rootView.findViewById(R.id.recyclerView),
                (ProgressBar) rootView.findViewById(R.id.progress),
                (TextView) rootView.findViewById(R.id.message));
    }
}
