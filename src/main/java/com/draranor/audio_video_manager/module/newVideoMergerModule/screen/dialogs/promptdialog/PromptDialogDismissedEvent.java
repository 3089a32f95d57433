/*
 * Declares a two-value ClickedButton enum; its protected constructor passes a null dialog tag to
 * BaseEvent.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.promptdialog;

import base.BaseEvent;

public class PromptDialogDismissedEvent extends BaseEvent {

    protected PromptDialogDismissedEvent() {
        super(null);
    }

    public enum ClickedButton {
        POSITIVE, NEGATIVE
    }
}
