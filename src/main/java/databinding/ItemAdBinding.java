/*
 * Binds the ad row layout, whose only bound view is its FrameLayout root: bind does no id lookups,
 * only the cast, so a root of another type throws ClassCastException.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draranor.video_isfresh27.R;

/**
 * View binding over layout/item_ad.xml.
 */
public final class ItemAdBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private ItemAdBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is told not to attach so that attaching happens once, below, and only when
        // asked; parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.item_ad, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAdBinding bind(@NonNull View rootView) {
        return new ItemAdBinding((FrameLayout) rootView);
    }
}
