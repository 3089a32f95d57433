/*
 * Shows a choice between two play modes and reports the user's pick to the rest of the app. The
 * current mode comes in through the arguments set by newInstance, and it decides which radio
 * button starts checked. Each of the six clickable views (two labels, two radios, two option
 * cards) closes the dialog and posts a PlayModeDialogDismissEvent on the app event bus. The event
 * carries the dialog's resolved tag and the chosen mode. onCreate must run before any click,
 * because the click handlers use the bus and tag resolver that it creates.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import events.AppEventBus;

import com.draranor.audio_video_manager.dialog.common.DialogEnterAnimation;
import com.draranor.audio_video_manager.dialog.common.DialogExitAnimation;
import com.draranor.video_isfresh27.R;

import app.dialog.DialogTagResolver;
import base.BaseDialog;

public class PlayModeDialog extends BaseDialog {

    /**
     * Assigned in onCreate, so both are null until then; every selection handler needs both of
     * them.
     */
    protected AppEventBus eventBus;
    protected DialogTagResolver dialogTagResolver;
    private TextView playOneAfterAnotherText;
    private TextView playTogetherText;
    private RadioButton playOneAfterAnotherRadio;
    private RadioButton playTogetherRadio;
    /**
     * Read from the arguments in onCreateDialog and used only to set which radio button starts
     * checked.
     */
    boolean isPlayOneAfterAnother;
    private View optionOneView, optionTwoView;

    /**
     * The key "is Play One After Another" must match the exact string read in onCreateDialog,
     * otherwise getBoolean falls back to false and "play together" is pre-selected.
     */
    public static PlayModeDialog newInstance(boolean isPlayOneAfterAnother) {
        PlayModeDialog playModeDialog = new PlayModeDialog();

        Bundle args = new Bundle();
        args.putBoolean("is Play One After Another", isPlayOneAfterAnother);
        playModeDialog.setArguments(args);
        playModeDialog.setEnterAnimation(DialogEnterAnimation.SLIDE_IN_FROM_RIGHT);
        playModeDialog.setExitAnimation(DialogExitAnimation.SLIDE_OUT_FROM_LEFT);

        return playModeDialog;
    }

    /**
     * Dismisses first and then posts, so listeners receive the event after the dismiss call; the
     * tag lets them tell which dialog instance sent it.
     */
    private void selectPlayOneAfterAnother() {
        dismiss();
        String tag = dialogTagResolver.resolveTag(PlayModeDialog.this);
        eventBus.post(new PlayModeDialogDismissEvent(tag, PlayModeDialogDismissEvent.ClickedButton.PLAYONEAFTERANOTHER));
    }

    private void selectPlayTogether() {
        dismiss();
        String tag = dialogTagResolver.resolveTag(PlayModeDialog.this);
        eventBus.post(new PlayModeDialogDismissEvent(tag, PlayModeDialogDismissEvent.ClickedButton.PLAYTOGETHER));
    }


    /**
     * Ties the tag resolver to the activity's support fragment manager, which is where this dialog
     * is expected to be registered.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = AppEventBus.getInstance();
        dialogTagResolver = new DialogTagResolver(requireActivity().getSupportFragmentManager());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Fails fast when the dialog was built without newInstance, because the initial mode is
        // read from these arguments below.
        if (getArguments() == null) {
            throw new IllegalStateException("arguments mustn't be null");
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.layout_play_mode_dialog);
        // The window may be null, so it is checked first; the transparent background lets only the
        // layout's own shape show, at full width and content height.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        isPlayOneAfterAnother = getArguments().getBoolean("is Play One After Another");
        Log.d("Test_one_after", "onCreateDialog: "+isPlayOneAfterAnother);
        playTogetherText = dialog.findViewById(R.id.tvPlayTogether);
        playOneAfterAnotherText = dialog.findViewById(R.id.tvPlayOneAfterAnother);

        playTogetherRadio = dialog.findViewById(R.id.rbPlayTogether);
        playOneAfterAnotherRadio = dialog.findViewById(R.id.rbPlayOneAfterAnother);

        // Exactly one radio starts checked; for example, true checks "one after another" and
        // unchecks "play together".
        playTogetherRadio.setChecked(!isPlayOneAfterAnother);
        playOneAfterAnotherRadio.setChecked(isPlayOneAfterAnother);

        // These fixed labels replace any text set in the layout.
        playTogetherText.setText("Play Together");
        playOneAfterAnotherText.setText("Play One After Another");

        // By their listeners below, optionOneView selects play together and optionTwoView selects
        // one after another.
        optionOneView = dialog.findViewById(R.id.cvOptionOne);
        optionTwoView = dialog.findViewById(R.id.cvOptionTwo);

        // Every tap closes the dialog and reports a mode at once, even a tap on the option that is
        // already checked.
        playTogetherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayTogether();
            }
        });

        playTogetherRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayTogether();
            }
        });

        playOneAfterAnotherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayOneAfterAnother();
            }
        });

        playOneAfterAnotherRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayOneAfterAnother();
            }
        });

        optionOneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayTogether();
            }
        });

        optionTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPlayOneAfterAnother();
            }
        });

        return dialog;
    }
}
