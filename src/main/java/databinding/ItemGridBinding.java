/*
 * Binds one grid cell of the media list: a thumbnail, a check icon, a more button, and duration
 * and size texts under a FrameLayout root. bind looks each child up by id once and keeps the
 * results in final fields, so code that keeps the binding reads the views without searching again.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draranor.video_isfresh27.R;

/**
 * View binding over layout/item_grid.xml.
 */
public final class ItemGridBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final ImageButton more;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView sizeText;

    /**
     * Called only from bind; the order of parameters follows the lookups there.
     */
    private ItemGridBinding(@NonNull FrameLayout rootView, @NonNull ImageView thumbnail, @NonNull ImageView checkIcon, @NonNull ImageButton more, @NonNull TextView durationText, @NonNull TextView sizeText) {
        this.rootView = rootView;
        this.thumbnail = thumbnail;
        this.checkIcon = checkIcon;
        this.more = more;
        this.durationText = durationText;
        this.sizeText = sizeText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGridBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to the explicit addView below, so with attachToParent false the cell
        // is returned unattached, as RecyclerView requires of the views an adapter creates.
        View root = inflater.inflate(R.layout.item_grid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGridBinding bind(@NonNull View rootView) {
        // The casts here must agree with the classes in the layout; more is an ImageButton, not an
        // ImageView.
        return new ItemGridBinding((FrameLayout) rootView,
                (ImageView) rootView.findViewById(R.id.thumbnail),
                (ImageView) rootView.findViewById(R.id.checkIcon),
                (ImageButton) rootView.findViewById(R.id.more),
                (TextView) rootView.findViewById(R.id.durationText),
                (TextView) rootView.findViewById(R.id.sizeText));
    }
}
