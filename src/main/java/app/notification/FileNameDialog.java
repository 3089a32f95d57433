/*
 * Shows a non-cancelable dialog for entering a file-name prefix, with a checkbox, and passes the
 * checked, sanitized prefix and the checkbox state to a FileNameListener. show inflates the layout
 * and wires the checkbox and text field so the field's color follows the box. Once the dialog is
 * shown, it replaces the positive and negative button handlers so invalid input keeps the dialog
 * open. handleConfirm validates the text, then calls onPositive or onNegative and dismisses.
 */
package app.notification;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.draranor.video_isfresh27.R;

import java.util.Locale;

import app.util.AppUtils;

public class FileNameDialog {
    private AlertDialog dialog;
    private Context context;
    private View view;

    /**
     * Receives the sanitized prefix and whether the checkbox was ticked at click time. onPositive
     * is called from the button labelled R.string.start_now, onNegative from the one labelled
     * R.string.add_to_queue.
     */
    public interface FileNameListener {
        void onNegative(String str, boolean z);

        void onPositive(String str, boolean z);
    }

    public FileNameDialog(Context ctx) {
        this.context = ctx;
    }

    /**
     * Placeholder handlers for the builder. The real handling is attached in the show listener,
     * because AlertDialog's own button handling dismisses the dialog even on invalid input.
     */
    private DialogInterface.OnClickListener noOpClickListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        };
    }

    private String getString(int resId) {
        return this.context.getString(resId);
    }

    /**
     * which is -1 for the positive button and -2 for the negative one, matching
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    private void handleConfirm(DialogInterface dialogInterface, int which, boolean checkboxChecked, FileNameListener fileNameListener) {
        AppCompatDialog ad = (AlertDialog) dialogInterface;
        EditText fileNameEditText = (EditText) ad.findViewById(R.id.editText);
        CheckBox checkBox = (CheckBox) ad.findViewById(R.id.overwriteCheckbox);
        String fileNamePrefix = fileNameEditText.getText().toString();
        // An empty prefix, or one containing / \ ? * " or :, marks the field with an error and
        // returns without dismissing. For example, clip:1 is rejected and the dialog stays open
        // for correction.
        if (fileNamePrefix == null || fileNamePrefix.length() == 0) {
            try {
                fileNameEditText.requestFocus();
                fileNameEditText.setError(getString(R.string.prefix_name_empty));
                return;
            } catch (SecurityException e) {
                return;
            }
        } else if (fileNamePrefix.contains("/") || fileNamePrefix.contains("\\") || 
        		fileNamePrefix.contains("?") || fileNamePrefix.contains("*") || 
        		fileNamePrefix.contains("\"") || fileNamePrefix.contains(":")) {
            try {
                fileNameEditText.requestFocus();
                fileNameEditText.setError(getString(R.string.invalid_prefix_name));
            } catch (SecurityException e2) {
            }
            return;
        } else {
            // Listeners receive the value returned by AppUtils.sanitizeFileName, not the raw text.
            String sanitized = AppUtils.sanitizeFileName(fileNamePrefix);
            if (which == -1) {
                // context must be an Activity here or the cast throws ClassCastException. The
                // keyboard is hidden only on the positive path.
                AppUtils.hideKeyboard((Activity) context, fileNameEditText.getWindowToken());
                fileNameListener.onPositive(sanitized, checkboxChecked);
            } else if (which == -2) {
                fileNameListener.onNegative(sanitized, checkboxChecked);
            }
            // Reached only for valid input; the early returns above leave the dialog open.
            dialogInterface.dismiss();
        }
    }

    /**
     * str seeds the text field as str followed by an underscore. If str contains audio_merger in
     * any letter case, the checkbox is hidden.
     */
    public void show(String str, FileNameListener fileNameListener) {
        this.view = LayoutInflater.from(context).inflate(R.layout.file_name_seter, null);
        final CheckBox check = (CheckBox) view.findViewById(R.id.original_file_name_check);
        // The change listener is attached further down, so this initial tick does not recolor the
        // field.
        check.setChecked(true);
        final EditText nameEditText = (EditText) view.findViewById(R.id.editText);
        // Touching the field while the box is ticked unticks it and turns the text white.
        // requestFocus comes after setChecked because the change listener clears focus. Returning
        // false lets the EditText still handle the touch itself.
        nameEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (check.isChecked()) {
                    check.setChecked(false);
                    nameEditText.setTextColor(context.getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
                    try {
                        nameEditText.requestFocus();
                        return false;
                    } catch (SecurityException e) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });
        if (str.toLowerCase(Locale.US).contains("audio_merger")) {
            // 8 is View.GONE. With no checkbox, the text is shown white from the start.
            check.setVisibility(8);
            nameEditText.setTextColor(context.getResources().getColor(com.arthenica.ffmpegkit.R.color.white));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogTheme);
        builder.setView(view);
        builder.setTitle(getString(R.string.set_prefix_name));
        // With cancelable off, back presses and outside taps do not close the dialog. The neutral
        // Cancel button, with a null listener, just dismisses without calling the
        // FileNameListener.
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.add_to_queue), noOpClickListener());
        builder.setPositiveButton(getString(R.string.start_now), noOpClickListener());
        builder.setNeutralButton(getString(R.string.cancel), null);
        dialog = builder.create();
        try {
            // 4 is SOFT_INPUT_STATE_VISIBLE, asking for the keyboard to appear with the dialog.
            // getWindow can return null, hence the catch.
            dialog.getWindow().setSoftInputMode(4);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // A ticked box shows the field gray, an unticked one white.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                EditText editText = nameEditText;
                Resources resources = context.getResources();
                int i = com.arthenica.ffmpegkit.R.color.white;
                if (z) {
                    i = R.color.gray;
                }
                editText.setTextColor(resources.getColor(i));
                nameEditText.clearFocus();
            }
        });
        // Dialog buttons exist only once the dialog is shown, so their click listeners are
        // replaced here. This overrides the builder's handlers and the automatic dismiss, and the
        // checkbox state is read at each click.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog ad = (AlertDialog) dialogInterface;
                ad.getButton(-1).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        handleConfirm(dialogInterface, -1, check.isChecked(), fileNameListener);
                    }
                });
                ad.getButton(-2).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        handleConfirm(dialogInterface, -2, check.isChecked(), fileNameListener);
                    }
                });
            }
        });
        dialog.show();
        // Looked up after show, since the dialog's content is installed by then; the null check
        // covers a missing view.
        EditText editText = (EditText) dialog.findViewById(R.id.editText);
        if (editText != null) {
            editText.setText(str + "_");
        }
    }
}
