/*
 * Shows an info dialog whose icon, title, body, button captions and layout options all come from
 * an argument bundle that newInstance fills. onCreate takes the default event bus and a tag
 * resolver. onCreateDialog then builds the dialog from the layout, bindViews copies the arguments
 * into its views, and setupListeners wires the two buttons. The positive button dismisses the
 * dialog and posts an InfoDialogDismissedEvent with this fragment's resolved tag and POSITIVE. The
 * negative button only dismisses, so no event is posted for it.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.BaseDialog;

import org.greenrobot.eventbus.EventBus;

import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.dialog.common.DialogExitAnimation;
import com.draranor.video_isfresh27.R;

import app.dialog.DialogTagResolver;

public class InfoDialogFragment extends BaseDialog {
    private static final String ARG_IMAGE = "ARG_IMAGE";
    private static final String ARG_TYPE = "ARG_TYPE";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_CONTENT = "ARG_CONTENT";
    private static final String ARG_POSITIVE_BUTTON_CAPTION = "ARG_POSITIVE_BUTTON_CAPTION";
    private static final String ARG_NEGATIVE_BUTTON_CAPTION = "ARG_NEGATIVE_BUTTON_CAPTION";
    private static final String ARG_CONTENT_TEXT_ALIGNMENT = "ARG_CONTENT_TEXT_ALIGNMENT";

    protected EventBus eventBus;
    protected DialogTagResolver tracker;

    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private TextView positiveButton;
    private TextView negativeButton;

    /**
     * Lets the anonymous negative-button listener reach the private dismissSelf.
     */
    static void dismissFromListener(InfoDialogFragment fragment) {
        fragment.dismissSelf();
    }

    public static InfoDialogFragment newInstance(int iconResourceId,
                                                 String title,
                                                 String content,
                                                 String positiveButtonCaption,
                                                 String negativeButtonCaption,
                                                 int type,
                                                 boolean contentTextAlignment) {
        InfoDialogFragment fragment = new InfoDialogFragment();

        // The capacity of 7 matches the seven keys put below.
        Bundle args = new Bundle(7);


        // Both the icon id and the type are later compared with -1, so passing -1 means no icon or
        // no type respectively.
        args.putInt(ARG_IMAGE, iconResourceId);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putString(ARG_POSITIVE_BUTTON_CAPTION, positiveButtonCaption);
        args.putString(ARG_NEGATIVE_BUTTON_CAPTION, negativeButtonCaption);
        args.putBoolean(ARG_CONTENT_TEXT_ALIGNMENT, contentTextAlignment);
        args.putInt(ARG_TYPE, type);

        fragment.setArguments(args);

        // These animations are set on every instance made here, so only fragments built through
        // newInstance get them.
        fragment.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);
        fragment.setExitAnimation(DialogExitAnimation.SLIDE_OUT_FROM_LEFT);

        return fragment;
    }

    private void dismissSelf() {
        dismiss();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void applyTitleStyle(boolean isCenterAligned) {
        if (!isCenterAligned)
            return;
        if (getArguments() != null && getArguments().getInt(ARG_IMAGE, -1) != -1) {
            Drawable d = getResources().getDrawable(getArguments().getInt(ARG_IMAGE));
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds
                    (d, null, null, null);
            titleView.setCompoundDrawablePadding(20);
        }
        titleView.setGravity(Gravity.START);
        // The cast assumes the title's parent gives it margin layout params; any other params type
        // throws ClassCastException here.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        params.topMargin = 0;
        titleView.setLayoutParams(params);
    }

    private void setupListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPositiveClicked();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialogFragment.dismissFromListener(InfoDialogFragment.this);
            }
        });
    }

    private void bindViews(Dialog dialog) {
        imageView = dialog.findViewById(R.id.iv_image);
        titleView = dialog.findViewById(R.id.tv_title);
        contentView = dialog.findViewById(R.id.tv_content);
        positiveButton = dialog.findViewById(R.id.tv_positive);
        negativeButton = dialog.findViewById(R.id.tv_cancel);

        // onCreateDialog has already thrown if arguments are null, so on that path this check
        // always passes.
        if (getArguments() != null) {
            // The image view shows only when an icon is given and the type is -1. When a type is
            // set, the icon moves to the title instead, so with a type but no title the icon is
            // shown nowhere.
            if (getArguments().getInt(ARG_IMAGE, -1) != -1 && getArguments().getInt(ARG_TYPE, -1) == -1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(getArguments().getInt(ARG_IMAGE));
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (getArguments().getString(ARG_TITLE, null) != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getArguments().getString(ARG_TITLE));
                applyTitleStyle(getArguments().getInt(ARG_TYPE, -1) != -1);
            } else {
                titleView.setVisibility(View.GONE);
            }
            // With no content, the text view keeps its layout text and stays visible. The
            // start-alignment flag is applied only when content is present.
            if (getArguments().getString(ARG_CONTENT, null) != null) {
                contentView.setText(getArguments().getString(ARG_CONTENT));
                if (getArguments().getBoolean(ARG_CONTENT_TEXT_ALIGNMENT, false)) {
                    contentView.setGravity(Gravity.START);
                }
            }
            // The positive button is never hidden; without a caption it keeps the layout's text.
            if (getArguments().getString(ARG_POSITIVE_BUTTON_CAPTION, null) != null) {
                positiveButton.setText(getArguments().getString(ARG_POSITIVE_BUTTON_CAPTION));
            }
            // The negative button appears only when a caption is given, which also decides whether
            // the dialog offers a no-event dismissal.
            if (getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION, null) != null) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(getArguments().getString(ARG_NEGATIVE_BUTTON_CAPTION));
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Protected so subclasses can change the positive action. dismiss runs before the post, and
     * the tag comes from the fragment manager captured in onCreate.
     */
    protected void onPositiveClicked() {
        dismiss();
        eventBus.post(new InfoDialogDismissedEvent(tracker.resolveTag(this), InfoDialogDismissedEvent.ClickedButton.POSITIVE));
    }

    /**
     * Final, and it sets eventBus and tracker, which onPositiveClicked relies on; DialogFragment
     * calls onCreate before onCreateDialog, so both are set before any button exists.
     * requireActivity throws if the fragment is not attached.
     */
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.eventBus = EventBus.getDefault();
        tracker = new DialogTagResolver(requireActivity().getSupportFragmentManager());
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A fragment made with the plain constructor instead of newInstance has no arguments and
        // fails here.
        if (this.getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }

        final Dialog dialog = new Dialog(requireContext(), R.style.dialog_style);
        dialog.setContentView(R.layout.layout_info_dialog);

        // bindViews must come first, because setupListeners uses the button fields it assigns; in
        // the other order they would still be null.
        bindViews(dialog);
        setupListeners();

        return dialog;
    }
}
