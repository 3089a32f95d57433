/*
 * Validates the name typed in the save-as dialog when OK is tapped and, if it passes, starts an
 * asynchronous existence check whose answer goes to FileNameCheckCallback. This listener is
 * installed directly on the positive button, so AlertDialog does not dismiss on click and rejected
 * names leave the dialog open with an error on the field. Empty names and names containing / \ ? *
 * " or : are rejected. Next, storage access is checked. Then the progress bar is shown and the
 * check runs on an output path built from the sanitized name.
 */
package com.draranor.audio_video_manager.module;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.draranor.video_isfresh27.R;

import app.util.AppUtils;
import app.util.FileUtils;

class FileNameClickListener implements View.OnClickListener {
    /**
     * Supplies the activity, processor type and extension that the dialog was opened with.
     */
    final SaveAsShowListener saveAsListener;
    final DialogInterface dialog;

    FileNameClickListener(SaveAsShowListener saveAsListener, DialogInterface dialog) {
        this.saveAsListener = saveAsListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        final EditText nameField = (EditText) ((AlertDialog) dialog).findViewById(R.id.editText);

        CheckBox overwrite = (CheckBox) ((AlertDialog) dialog).findViewById(R.id.overwriteCheckbox);

        // EditText text is never null, so only the empty check below can trigger; a name made only
        // of spaces passes both checks.
        final String fileName = nameField.getText().toString();

        // Built from the sanitized text before validation, and used only for the existence check.
        String output = FileUtils.buildOutputPath(saveAsListener.processorType, AppUtils.sanitizeFileName(fileName), saveAsListener.extension);
        if (fileName == null || fileName.length() == 0) {
            try {
                nameField.requestFocus();
                nameField.setError(saveAsListener.activity.getResources().getString(R.string.file_name_empty));
            } catch (SecurityException ex) {
                // do nothing
            }
            return;
        } else if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("?") || fileName.contains("*")
                || fileName.contains("\"") || fileName.contains(":")) {
            try {
                nameField.requestFocus();
                nameField.setError(saveAsListener.activity.getResources().getString(R.string.invalid_file_name));
            } catch (SecurityException ex) {
                // do nothing
            }
            return;
        }
        // The save is blocked only when both checks fail: tree access alone, or the per-type
        // permission check alone, lets the flow continue.
        if (!FileUtils.hasTreeAccess(saveAsListener.activity) && !FileUtils.checkPermission(AppUtils.isAudioProcessor(saveAsListener.processorType), saveAsListener.extension)) {
            AppUtils.showStorageWarning(saveAsListener.activity);
            return;
        }
        // The progress bar may be missing from the layout, so it is null-checked here and again in
        // the callback, which hides it.
        ProgressBar pb = (ProgressBar) ((AlertDialog) dialog).findViewById(R.id.namePickerProgressBar);
        if (pb != null)
            pb.setVisibility(View.VISIBLE);
        // The raw name is handed to the callback, which sanitizes it again before storing it as
        // the pending path.
        FileUtils.checkFileExists(saveAsListener.activity, output,
                AppUtils.isAudioProcessor(saveAsListener.processorType),
                new FileNameCheckCallback(this, pb, nameField, fileName));
    }
}
