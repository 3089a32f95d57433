/*
 * Posted by PlayModeDialog when a mode is picked; it carries the dialog tag, passed to BaseEvent,
 * and which of the two modes was chosen.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.playModeDialog;

import base.BaseEvent;

public class PlayModeDialogDismissEvent extends BaseEvent {

    private final ClickedButton clickedButton;

    public PlayModeDialogDismissEvent(String dialogTag, ClickedButton clickedButton) {
        super(dialogTag);
        this.clickedButton = clickedButton;
    }

    public ClickedButton getClickedButton() {
        return clickedButton;
    }

    public enum ClickedButton {
        PLAYTOGETHER, PLAYONEAFTERANOTHER
    }
}
