/*
 * Holds typed references to the views of the browse page layout, whose root is a
 * SwipeRefreshLayout. inflate builds the view tree and hands it to bind. bind looks up each child
 * by id once, so callers reach the root and its four children as fields. The layout's root and
 * child ids must match the casts made in bind.
 */
package com.brarazo.mediapicker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draranor.video_isfresh27.R;

/**
 * View binding over layout/nc_fragment_browse_media.xml.
 */
public final class NcFragmentBrowseMediaBinding implements ViewBinding {
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final LinearLayout browseFragment;

    @NonNull
    public final Button navigateButton;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final Button retryButton;

    private NcFragmentBrowseMediaBinding(@NonNull SwipeRefreshLayout rootView, @NonNull LinearLayout browseFragment, @NonNull Button navigateButton, @NonNull TextView infoText, @NonNull Button retryButton) {
        this.rootView = rootView;
        // swipeRefresh is the same object as rootView; the root is also exposed under its own
        // field name.
        this.swipeRefresh = rootView;
        this.browseFragment = browseFragment;
        this.navigateButton = navigateButton;
        this.infoText = infoText;
        this.retryButton = retryButton;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NcFragmentBrowseMediaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NcFragmentBrowseMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach set to false, so the parent supplies layout params but does not
        // receive the view yet. The view is added below only when attachToParent asks for it.
        View root = inflater.inflate(R.layout.nc_fragment_browse_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NcFragmentBrowseMediaBinding bind(@NonNull View rootView) {
        // The root is cast to SwipeRefreshLayout and each child to its widget type. A layout whose
        // root type differs fails here with a ClassCastException, and a missing id leaves that
        // field null.
        return new NcFragmentBrowseMediaBinding((SwipeRefreshLayout) rootView,
                (LinearLayout) rootView.findViewById(R.id.browseFragment),
                (Button) rootView.findViewById(R.id.navigateButton),
                (TextView) rootView.findViewById(R.id.infoText),
                (Button) rootView.findViewById(R.id.retryButton));
    }
}
