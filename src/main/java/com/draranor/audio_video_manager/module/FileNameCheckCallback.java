/*
 * Receives the asynchronous answer of the existence check that the save-as dialog's OK button
 * starts, and finishes that dialog flow. If the dialog has closed in the meantime, the answer is
 * dropped. If the file exists, the name field shows an error and keeps focus. Otherwise the
 * sanitized name is stored on the activity as pending output, the keyboard and dialog are closed,
 * and permission is requested. The activity's onPermissionGranted and onPermissionDenied handlers
 * both pass that stored name to processOutput.
 */
package com.draranor.audio_video_manager.module;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.draranor.video_isfresh27.R;

import app.util.AppUtils;
import app.util.FileUtils;

class FileNameCheckCallback implements FileUtils.ExistCallback {
    final FileNameClickListener clickListener;
    final ProgressBar progressBar;
    final EditText nameField;
    /**
     * Raw text from the name field; it is sanitized only when stored as the pending path.
     */
    final String name;

    FileNameCheckCallback(FileNameClickListener clickListener, ProgressBar progressBar, EditText nameField, String name) {
        this.clickListener = clickListener;
        this.progressBar = progressBar;
        this.nameField = nameField;
        this.name = name;
    }

    @Override
    public void onResult(boolean exists) {
        // The check is asynchronous, so the user may have cancelled the dialog before it answers;
        // without this guard a stale answer would edit or dismiss a dialog that is no longer
        // shown.
        if (!((AlertDialog) clickListener.dialog).isShowing()) {
            return;
        }
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (exists) {
            try {
                // The dialog stays open, so the user can edit the name and tap OK again, which
                // runs a new check.
                nameField.setError(clickListener.saveAsListener.activity.getResources().getString(R.string.file_name_exist_msg));
                nameField.requestFocus();
            } catch (SecurityException ex) {
                //do nothing
            }
        } else {
            // Both pending values are set before the permission request so the permission handler
            // finds them when it runs.
            ProcessActivity.setHasPendingOutput(clickListener.saveAsListener.activity, true);
            ProcessActivity.setPendingPath(clickListener.saveAsListener.activity, AppUtils.sanitizeFileName(name));
            AppUtils.hideKeyboard(clickListener.saveAsListener.activity, nameField.getWindowToken());
            clickListener.dialog.dismiss();
            clickListener.saveAsListener.activity.permissionHelper.requestPermission(clickListener.saveAsListener.activity);
        }
    }
}
