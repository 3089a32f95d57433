/*
 * Carries the result of the input dialog as an immutable event: which of three buttons closed it,
 * the typed name, the keep-original-name and fast-option flags, and the chosen output storage. The
 * tag passed to the BaseEvent constructor identifies which dialog instance posted it.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.screen.dialogs.inputDialog;

import base.BaseEvent;

public class InputDialogDismissedEvent extends BaseEvent {
    public enum ClickedButton {
        POSITIVE, NEGATIVE, NEUTRAL
    }

    private final ClickedButton clickedButton;

    /**
     * Null when the neutral button closed the dialog; the fragment passes the field's text only
     * for positive and negative.
     */
    private final String inputText;

    private final boolean keepOriginalName;

    private final boolean fastOption;

    private final StorageType storageType;

    public InputDialogDismissedEvent(String tag, ClickedButton clickedButton,
                                     String inputText, boolean keepOriginalName,
                                     boolean fastOption, StorageType storageType) {
        super(tag);
        this.clickedButton = clickedButton;
        this.inputText = inputText;
        this.keepOriginalName = keepOriginalName;
        this.fastOption = fastOption;
        this.storageType = storageType;
    }

    public ClickedButton getClickedButton() {
        return clickedButton;
    }

    public String getInputText() {
        return inputText;
    }

    public enum StorageType {
        INTERNAL_STORAGE,
        CUSTOM_STORAGE
    }

    public StorageType getStorageType() {
        return storageType;
    }

    public boolean isFastOption() {
        return fastOption;
    }

    public boolean isKeepOriginalName() {
        return keepOriginalName;
    }
}
