/*
 * Builds and shows non-cancelable permission prompts from one shared layout, and reports the
 * user's choice through PermissionListener. Each method inflates the layout, fills its texts,
 * creates an AlertDialog and wires the button rows. A tap first calls the listener, when one is
 * given, and then dismisses the dialog. The dialog is shown only when AppUtils.canShowDialog
 * allows it for the given context. Otherwise it is built but never displayed, so neither listener
 * method can run.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.draranor.video_isfresh27.R;

import app.util.AppUtils;

/**
 * Holds only static helpers and no fields, so each call builds a fresh dialog and nothing is
 * shared between calls.
 */
public class PermissionDialogs {

    /**
     * Two-button prompt with caller-supplied texts; a null listener is accepted, and the buttons
     * then just dismiss.
     */
    public static void showPermissionDialog(Context context,
                                            String title,
                                            String content,
                                            PermissionListener listener) {

        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called below.
        View permissionDialogView = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null, false);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.LargeWidthDialog);
        final TextView tvTitle = (TextView)
                permissionDialogView.findViewById(R.id.tvTitle);
        final TextView tvContent = (TextView)
                permissionDialogView.findViewById(R.id.tvContent);
        // Title and content are set only when the layout provides those views, so a missing text
        // view leaves its slot empty instead of failing.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        if (tvContent != null) {
            tvContent.setText(content);
        }

        dialogBuilder.setView(permissionDialogView);
        // Back press and outside touches cannot close the dialog, so the two button rows are the
        // only way out.
        dialogBuilder.setCancelable(false);
        final AlertDialog permissionDialog = dialogBuilder.create();
        // Button rows are looked up on the dialog after it is shown, so the click wiring lives in
        // the show callback.
        permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                AppCompatDialog alertDialog = (AlertDialog) dialog;
                LinearLayout llAllow =
                        (LinearLayout)
                                alertDialog.findViewById(R.id.llBtnAllow);

                LinearLayout llDoNotAllow =
                        (LinearLayout)
                                alertDialog.findViewById(R.id.llBtnDoNotAllow);

                // The listener runs before dismiss, so onAllow executes while the dialog is still
                // on screen.
                llAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAllow();
                        }
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                    }
                });

                llDoNotAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDoNotAllow();
                        }
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                    }
                });
            }
        });

        // The null second argument is passed through as is; when the check fails the dialog is
        // simply discarded.
        if (AppUtils.canShowDialog(context, null)) {
            permissionDialog.show();
        }

    }

    /**
     * Reuses the permission layout as a one-button dialog with a fixed title, the allow button
     * relabeled to open settings, and the deny row hidden, so only onAllow can ever be called.
     */
    public static void showOpenSettingsDialog(Context context, String content,
                                              PermissionListener listener) {
        View permissionDialogView = LayoutInflater.from(context).inflate(R.layout.permission_dialog, null, false);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.LargeWidthDialog);
        final TextView tvContent =
                (TextView)
                        permissionDialogView.findViewById(R.id.tvContent);
        final TextView tvTitle =
                (TextView)
                        permissionDialogView.findViewById(R.id.tvTitle);
        // Unlike showPermissionDialog, views are taken from the inflated layout before showing and
        // are used without null checks, so the layout must contain every one of them.
        final TextView tvAllow = (TextView) permissionDialogView.findViewById(R.id.tvAllow);
        final LinearLayout llAllow =
                (LinearLayout)
                        permissionDialogView.findViewById(R.id.llBtnAllow);
        final LinearLayout llDoNotAllow =
                (LinearLayout)
                        permissionDialogView.findViewById(R.id.llBtnDoNotAllow);

        tvTitle.setText(R.string.required_permission);
        tvContent.setText(content);
        tvAllow.setText(R.string.open_settings);
        // With the deny row gone its click handler below, which only dismisses, cannot be reached
        // by a tap.
        llDoNotAllow.setVisibility(View.GONE);

        dialogBuilder.setView(permissionDialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog permissionDialog = dialogBuilder.create();


        // The listeners capture the row views found above rather than searching the shown dialog.
        permissionDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                llAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAllow();
                        }
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                    }
                });

                llDoNotAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (permissionDialog != null) {
                            permissionDialog.dismiss();
                        }
                    }
                });
            }
        });

        if (AppUtils.canShowDialog(context, null)) {
            permissionDialog.show();
        }
    }

    /**
     * Callback for the user's choice; each method is called at most once per dialog, because the
     * dialog is dismissed right after.
     */
    public interface PermissionListener {
        void onAllow();

        void onDoNotAllow();
    }

}
