package feedback;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.draranor.video_isfresh27.R;

/**
 * Asks after a failed job whether its bug report may be sent. One prompt at a time; dismiss
 * closes it (when the screen pauses).
 */
public enum ReportPrompt {
    INSTANCE;

    private AlertDialog dialog;

    public void show(FragmentActivity activity, int failedJobs, ReportPromptListener listener) {
        dismiss();
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.report_prompt_title)
                .setMessage(activity.getResources().getQuantityString(R.plurals.report_prompt_message, failedJobs, failedJobs))
                .setPositiveButton(R.string.report_prompt_send, (d, which) -> listener.onAccepted())
                .setNegativeButton(R.string.report_prompt_no, (d, which) -> listener.onDeclined())
                .show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
