/*
 * Binds one list row of the media list: a LinearLayout root with an inner LinearLayout container,
 * a thumbnail, a title, duration and size texts, a check icon and a more button. The two inflate
 * overloads end in bind, which does all seven id lookups once; the binding keeps no other state.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draranor.video_isfresh27.R;

/**
 * View binding over layout/item_list.xml.
 */
public final class ItemListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final ImageButton more;

    /**
     * Only bind constructs a binding, so every field holds a view taken from rootView.
     */
    private ItemListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull ImageView thumbnail, @NonNull TextView title, @NonNull TextView durationText, @NonNull TextView sizeText, @NonNull ImageView checkIcon, @NonNull ImageButton more) {
        this.rootView = rootView;
        this.container = container;
        this.thumbnail = thumbnail;
        this.title = title;
        this.durationText = durationText;
        this.sizeText = sizeText;
        this.checkIcon = checkIcon;
        this.more = more;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from the XML until something adds it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Never attaches here; a true attachToParent adds the row below and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.item_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemListBinding bind(@NonNull View rootView) {
        // Each cast must match the layout's class for that id; both the root and container are
        // LinearLayouts, so changing either in the XML needs a change here.
        return new ItemListBinding((LinearLayout) rootView,
                (LinearLayout) rootView.findViewById(R.id.container),
                (ImageView) rootView.findViewById(R.id.thumbnail),
                (TextView) rootView.findViewById(R.id.title),
                (TextView) rootView.findViewById(R.id.durationText),
                (TextView) rootView.findViewById(R.id.sizeText),
                (ImageView) rootView.findViewById(R.id.checkIcon),
                (ImageButton) rootView.findViewById(R.id.more));
    }
}
