/*
 * Gives typed access to one folder row: a thumbnail and three text views under a LinearLayout
 * root. Both inflate overloads end in bind, which casts the root and looks each child up by id
 * once, so the views are then read from final fields without searching again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draranor.video_isfresh27.R;

/**
 * View binding over layout/folder_item.xml.
 */
public final class FolderItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView thumb;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView size;

    @NonNull
    public final TextView fileCount;

    private FolderItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView thumb, @NonNull TextView title, @NonNull TextView size, @NonNull TextView fileCount) {
        this.rootView = rootView;
        this.thumb = thumb;
        this.title = title;
        this.size = size;
        this.fileCount = fileCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FolderItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes do not become layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FolderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches; parent only shapes the root's layout params, and attaching
        // happens below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.folder_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FolderItemBinding bind(@NonNull View rootView) {
        // A layout root that is not a LinearLayout makes this cast throw ClassCastException.
        return new FolderItemBinding((LinearLayout) rootView,
                (ImageView) rootView.findViewById(R.id.thumb),
                (TextView) rootView.findViewById(R.id.title),
                (TextView) rootView.findViewById(R.id.size),
                (TextView) rootView.findViewById(R.id.fileCount));
    }
}
