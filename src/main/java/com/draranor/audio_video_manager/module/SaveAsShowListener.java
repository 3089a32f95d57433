/*
 * Puts FileNameClickListener on the save-as dialog's OK button once the dialog is shown. It also
 * carries the activity, processor type and extension that the click listener and
 * FileNameCheckCallback read through it.
 */
package com.draranor.audio_video_manager.module;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

class SaveAsShowListener implements DialogInterface.OnShowListener {
    final ProcessActivity activity;
    final ProcessorsFactory.ProcessorType processorType;
    final String extension;

    SaveAsShowListener(ProcessActivity activity, ProcessorsFactory.ProcessorType processorType, String extension) {
        this.activity = activity;
        this.processorType = processorType;
        this.extension = extension;
    }

    @Override
    public void onShow(DialogInterface dialog) {

        AlertDialog b = (AlertDialog) dialog;
        // The positive button exists only after show, and replacing its click listener stops
        // AlertDialog from dismissing on tap, so rejected names keep the dialog open.
        Button btnNeutral = b.getButton(DialogInterface.BUTTON_POSITIVE);
        btnNeutral.setOnClickListener(
                new FileNameClickListener(this, dialog)
        );
    }
}
