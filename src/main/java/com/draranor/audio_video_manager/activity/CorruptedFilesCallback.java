/*
 * Handles the user's answer to the corrupted-files warning raised by MediaInfoCallback. Both
 * answers persist the list and open the video merger through the picker activity. Confirming first
 * removes the files that have no streams, while cancelling keeps every file.
 */
package com.draranor.audio_video_manager.activity;

import java.util.List;

import notification.ConfirmDialogCallback;

class CorruptedFilesCallback implements ConfirmDialogCallback {

    final List invalidFiles;
    final List allFiles;
    final  MediaInfoCallback infoCallback ;

    CorruptedFilesCallback(
            MediaInfoCallback infoCallback,
            List invalidFiles,
            List allFiles
    ) {
        this.infoCallback = infoCallback;
        this.invalidFiles = invalidFiles;
        this.allFiles = allFiles;
    }

    @Override
    public void onConfirm() {
        if (invalidFiles.size() > 0) {
            // allFiles is the same list object that MediaInfoCallback received, so this removal
            // changes that list in place before it is persisted.
            allFiles.removeAll(invalidFiles);
        }
        infoCallback.activity.persistMediaInfo(allFiles);
        MediaPickerActivity.launchMergerWithList(infoCallback.activity, allFiles);
    }

    @Override
    public void onCancel() {
        infoCallback.activity.persistMediaInfo(allFiles);
        MediaPickerActivity.launchMergerWithList(infoCallback.activity, allFiles);
    }
}
