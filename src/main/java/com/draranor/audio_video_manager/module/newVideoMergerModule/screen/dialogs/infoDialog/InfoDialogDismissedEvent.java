/*
 * Event that carries the key given to its base event and which of three dialog buttons was
 * clicked; both are fixed at construction.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.infoDialog;

import base.BaseEvent;

public class InfoDialogDismissedEvent extends BaseEvent {
    public enum ClickedButton {POSITIVE, NEGATIVE, NEUTRAL}

    private final ClickedButton clickedButton;

    public InfoDialogDismissedEvent(String key, ClickedButton clickedButton) {
        super(key);
        this.clickedButton = clickedButton;
    }


    public ClickedButton getClickedButton() {
        return clickedButton;
    }
}
