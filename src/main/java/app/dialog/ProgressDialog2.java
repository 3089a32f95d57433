/*
 * Shows a media processing job as a non-cancellable dialog, first with a progress bar and time and
 * size readouts, then with outcome buttons, and forwards button presses to a
 * ProgressDialogListener. Callers drive it through public methods: onProgress while work runs,
 * then showResult or showError, with showMessage, setExtraInfo and the visibility setters for
 * layout changes. onProgress, showResult and showError each record a ProcessingStatus, and the
 * cancel and completion buttons read that status to decide which listener callbacks fire. View
 * fields are looked up in onCreateView, so the setters without null checks need the view to exist
 * first.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.ScreenNavigationStats;

import com.draranor.audio_video_manager._enum.User;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.video_isfresh27.R;

public class ProgressDialog2 extends DialogFragment implements View.OnClickListener {

    // View References
    private View rootView;
    private CardView closeCard;
    private CardView reportCard;
    private LinearLayout continueGroup;
    private LinearLayout saveGroup;
    private LinearLayout cancelGroup;
    private LinearLayout posGroup;
    private LinearLayout shareGroup;
    private LinearLayout negGroup;
    private LinearLayout faqGroup;
    private LinearLayout feedbackGroup;
    private LinearLayout adHolder;
    private TextView titleView;
    private TextView messageView;
    private TextView seekMsgView;
    private ProgressBar progressBar;
    private TextView detailView;
    private ImageButton continueBtn;
    private ImageButton saveBtn;
    private ImageButton cancelBtn;
    private ImageButton posBtn;
    private ImageButton negBtn;
    private ImageButton shareBtn;
    private ImageButton feedbackBtn;
    private ImageButton faqBtn;
    private Button removeAdBtn;
    private TextView posBtnLabel;
    private TextView cancelBtnLabel;
    private TextView negBtnLabel;
    private TextView shareLabel;
    private TextView feedbackLabel;
    private TextView faqLabel;
    private TextView bugReportHint;
    private TextView saveLabel;
    private TextView continueLabel;
    private TextView progressHintView;
    private ConstraintLayout overlayLayout;
    private ConstraintLayout progressViewer;
    /**
     * Receives every user action; set it through setListener before the dialog is shown, since the
     * button handlers call it without a null check.
     */
    private ProgressDialogListener listener;
    private TextView timeViewer;
    private TextView sizeViewer;
    private TextView hintLabel;
    private TextView extraInfo;
    /**
     * Set when the user presses cancel and cleared in onActivityCreated; while set, a failed
     * showResult dismisses the dialog straight away.
     */
    private boolean cancelling = false;
    /**
     * True between showSeekMessage and the first onProgress call reporting at least 1 percent,
     * which hides the seek message again.
     */
    private boolean seekMsgActive;
    /**
     * Null until onActivityCreated sets IDEAL; then PROCESSING on each onProgress, SUCCESSFUL or
     * FAILED from showResult, and ERROR from showError. cancelProcessing and handleCompletion
     * branch on it.
     */
    private ProcessingStatus processingStatus;

    // true: show save and continue groups; false: show positive, negative, share, faq and feedback groups
    private void showOutcome(boolean successful) {
        // Both outcomes first drop the report card and cancel group, so only the outcome buttons
        // stay on screen.
        setReportCardVisibility(View.GONE);
        setCancelGroupVisibility(View.GONE);
        if (successful) {
            setSaveGroupVisibility(View.VISIBLE);
            setContinueGroupVisibility(View.VISIBLE);
        } else {
            setPosGroupVisibility(View.VISIBLE);
            setNegGroupVisibility(View.VISIBLE);
            setShareGroupVisibility(View.VISIBLE);
            setFaqGroupVisibility(View.VISIBLE);
            setFeedbackGroupVisibility(View.VISIBLE);
            negBtn.setSelected(true);
        }
    }

    private void setFaqGroupVisibility(int visibility) {
        faqGroup.setVisibility(visibility);
    }

    public void setModalBgVisibility(int visibility) {
        if (overlayLayout != null) {
            overlayLayout.setVisibility(visibility);
        }
    }

    public ProgressDialog2() {
    }

    // set listener
    public void setListener(ProgressDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Each view is checked because the fields stay null until setUpIds runs, so progress can
     * arrive early. The float is truncated for the bar, e.g. 42.9 becomes 42, while the time and
     * size strings are shown as given.
     */
    private void updateProgressViews(float progress, String time, String size) {
        if (progressBar != null) {
            progressBar.setProgress((int) progress);
        }
        if (timeViewer != null) {
            timeViewer.setText(time);
        }
        if (sizeViewer != null) {
            sizeViewer.setText(size);
        }
    }

    private void setSeekMsgVisibility(int visibility) {
        if (seekMsgView != null) {
            seekMsgView.setVisibility(visibility);
        }
    }

    private void setProgressHint(String hint) {
        if (progressHintView != null) {
            progressHintView.setText(hint);
        }
    }

    /**
     * Binds every view field from the inflated layout and registers this fragment as click
     * listener on each button and on its text label, so tapping either one reaches the same branch
     * of onClick. Every id must exist in the layout, since the listener calls would fail on a null
     * view.
     */
    private void setUpIds(View view) {
        feedbackGroup = view.findViewById(R.id.feedbackGrp);
        faqGroup = view.findViewById(R.id.faqGrp);
        negGroup = view.findViewById(R.id.negBtnGrp);
        shareGroup = view.findViewById(R.id.shareGrp);
        posGroup = view.findViewById(R.id.posBtnGrp);
        cancelGroup = view.findViewById(R.id.cancelBtnGrp);
        saveGroup = view.findViewById(R.id.saveBtnGrp);
        continueGroup = view.findViewById(R.id.continueBtnGrp);
        reportCard = view.findViewById(R.id.cv_send_issue_report);
        closeCard = view.findViewById(R.id.cv_close);
        titleView = view.findViewById(R.id.dialogTitle);
        messageView = view.findViewById(R.id.dialogMsg);
        seekMsgView = view.findViewById(R.id.video_seek_msg);
        progressViewer = view.findViewById(R.id.progressViewer);
        progressHintView = view.findViewById(R.id.progressHint);
        progressBar = view.findViewById(R.id.progressBar);
        adHolder = view.findViewById(R.id.adFrameLayoutHolder);
        removeAdBtn = view.findViewById(R.id.btn_remove_ad);
        // buttons
        posBtn = view.findViewById(R.id.posBtn);
        posBtnLabel = view.findViewById(R.id.tv_posBtn);
        negBtn = view.findViewById(R.id.negBtn);
        negBtnLabel = view.findViewById(R.id.tv_negBtn);
        shareBtn = view.findViewById(R.id.shareBtn);
        shareBtn = view.findViewById(R.id.shareBtn);
        shareLabel = view.findViewById(R.id.tv_share);
        feedbackBtn = view.findViewById(R.id.feedbackBtn);
        feedbackLabel = view.findViewById(R.id.tv_feedback);
        faqBtn = view.findViewById(R.id.faqBtn);
        faqLabel = view.findViewById(R.id.tv_faq);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtnLabel = view.findViewById(R.id.tv_cancelBtn);
        bugReportHint = view.findViewById(R.id.tv_bug_report_hint);
        saveBtn = view.findViewById(R.id.save);
        saveLabel = view.findViewById(R.id.tv_save);
        continueBtn = view.findViewById(R.id.continue_trim);
        continueLabel = view.findViewById(R.id.tv_continue_trim);
        timeViewer = view.findViewById(R.id.time_viewer);
        sizeViewer = view.findViewById(R.id.size_viewer);
        hintLabel = view.findViewById(R.id.textView17);
        extraInfo = view.findViewById(R.id.extra_info);
        // set default label of cancel button
        cancelBtnLabel.setText(R.string.cancel);
        // set up listeners
        posBtn.setOnClickListener(this);
        negBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        faqBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        continueBtn.setOnClickListener(this);
        posBtnLabel.setOnClickListener(this);
        negBtnLabel.setOnClickListener(this);
        shareLabel.setOnClickListener(this);
        cancelBtnLabel.setOnClickListener(this);
        faqLabel.setOnClickListener(this);
        feedbackLabel.setOnClickListener(this);
        saveLabel.setOnClickListener(this);
        continueLabel.setOnClickListener(this);
        removeAdBtn.setOnClickListener(this);
        closeCard.setOnClickListener(this);
        reportCard.setOnClickListener(this);
    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog already on its way out.
     */
    private void sendIssueReport() {
        dismissSafely();
        listener.onReportIssue();
    }

    /**
     * Reached from the positive button, the close card and the continue controls. With status
     * FAILED the listener gets onDismiss, and with ERROR it gets goBack; IDEAL or PROCESSING fire
     * no callback. The dialog is dismissed after the switch in each case.
     */
    private void handleCompletion() {
        switch (processingStatus) {
            case SUCCESSFUL:
                listener.onSuccess2();
            case FAILED:
                listener.onDismiss();
                break;
            case ERROR:
                listener.goBack();
                break;
        }
        dismissSafely();
    }

    /**
     * Switches the cancel control to its cancelling label and disables both button and label
     * before any listener call, so repeated taps do nothing.
     */
    private void cancelProcessing() {
        cancelBtnLabel.setText(R.string.cancelling);
        cancelBtn.setEnabled(false);
        cancelBtnLabel.setEnabled(false);
        cancelling = true;
        // Status is null only before onActivityCreated; the UI then still shows cancelling, but no
        // callback fires.
        if (processingStatus == null) return;
        // ERROR calls goBack alone; IDEAL and PROCESSING call onCancel then onDismiss; FAILED
        // skips to onDismiss; SUCCESSFUL reaches default and fires nothing.
        switch (processingStatus) {
            case ERROR:
                listener.goBack();
                return;
            case IDEAL:
            case PROCESSING:
                listener.onCancel();
                break;
            case FAILED:
                break;
            default:
                return;
        }
        listener.onDismiss();
    }

    private void openFaq() {
        listener.onFaq();
    }

    private void openFeedback() {
        listener.onFeedback();
    }

    private void negativeAction() {
        listener.onNegative();
    }

    private void removeAd() {
        listener.onRemoveAd();
    }

    /**
     * The listener hears onSave before dismissal starts.
     */
    private void saveAndClose() {
        listener.onSave();
        dismissSafely();
    }

    private void share() {
        listener.onShare();
    }

    /**
     * Set report card visibility
     *
     * @param visibility
     */
    public void setReportCardVisibility(int visibility) {
        // Enabled follows visibility and only VISIBLE enables the card, so the disabling done by
        // showReportSent is undone whenever the card is shown again.
        reportCard.setVisibility(visibility);
        reportCard.setEnabled(visibility == View.VISIBLE);
    }

    /**
     * Set cancel button group visibility
     *
     * @param visibility
     */
    public void setCancelGroupVisibility(int visibility) {
        cancelGroup.setVisibility(visibility);
    }

    /**
     * Set visibility of Close card
     *
     * @param visibility
     */
    public void setCloseCardVisibility(int visibility) {
        closeCard.setVisibility(visibility);
    }

    /**
     * Set visibility of continue group
     *
     * @param visibility
     */
    public void setContinueGroupVisibility(int visibility) {
        continueGroup.setVisibility(visibility);
    }

    /**
     * Set feedback button group visibility
     *
     * @param visibility
     */
    public void setFeedbackGroupVisibility(int visibility) {
        feedbackGroup.setVisibility(visibility);
    }

    /**
     * Set the message
     *
     * @param message
     */
    public void setMessage(String message) {
        // Makes the message view visible before setting text, so a message hidden by
        // setMessageVisibility reappears whenever text is set.
        setMessageVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Set visibility of message
     *
     * @param visibility
     */
    public void setMessageVisibility(int visibility) {
        messageView.setVisibility(visibility);
    }

    /**
     * Set AD Visibility
     *
     * @param visibility
     */
    public void setAdVisibility(int visibility) {
        adHolder.setVisibility(visibility);
        removeAdBtn.setVisibility(visibility);
    }

    /**
     * Set negative button group visibility
     *
     * @param visibility
     */
    public void setNegGroupVisibility(int visibility) {
        negGroup.setVisibility(visibility);
    }

    /**
     * Set visibility of positive button group
     *
     * @param visibility
     */
    public void setPosGroupVisibility(int visibility) {
        posGroup.setVisibility(visibility);
    }

    /**
     * Set save button visibility
     *
     * @param visibility
     */
    public void setSaveGroupVisibility(int visibility) {
        saveGroup.setVisibility(visibility);
    }

    /**
     * Set share button group visibility
     *
     * @param visibility
     */
    public void setShareGroupVisibility(int visibility) {
        shareGroup.setVisibility(visibility);
    }

    /**
     * Set title of the dialog
     *
     * @param title title
     */
    public void setTitle(String title) {
        // Like setMessage, setting text also forces the title visible.
        setTitleVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Set visibility of title
     *
     * @param visibility
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    /**
     * Show the video seek message
     */
    public void showSeekMessage() {
        // The flag is raised before the lookup, so even when rootView is still null and the lookup
        // throws, the first onProgress of at least 1 percent clears it.
        seekMsgActive = true;
        try {
            // set visibility
            rootView.findViewById(R.id.video_seek_msg).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.video_seek_msg).setSelected(true);
        } catch (Exception ignored) {
            // view not available
        }
    }

    /**
     * Show extra information with a leading icon, or hide it when text is null
     *
     * @param text    text to show
     * @param drawRes resource of drawable shown left of the text
     */
    public void setExtraInfo(String text, @DrawableRes int drawRes) {
        // A null text only hides the view, and its old text and icon stay. Non-null text sets the
        // left icon, with 0 leaving it blank, and shows the view only if it was GONE; a view left
        // INVISIBLE stays invisible.
        if (text == null) {
            extraInfo.setVisibility(View.GONE);
        } else {
            extraInfo.setText(text);
            // set left icon and make extraInfo visible
            extraInfo.setCompoundDrawablesWithIntrinsicBounds(drawRes, 0, 0, 0);
            if (extraInfo.getVisibility() == View.GONE) {
                extraInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Show user about the process result to user
     *
     * @param successful   value describing success status
     * @param absolutePath path of processed file if any
     */
    public void showResult(boolean successful, String absolutePath) {
        // The seek message is hidden first in both branches. On success, a non-empty path shows
        // the path message with the positive, negative, share, FAQ and feedback groups, while a
        // null or empty path shows the plain success message with the save and continue groups.
        setSeekMsgVisibility(View.GONE);
        if (successful) {
            String message;
            if (absolutePath != null && absolutePath.length() > 0) {
                // notify user about file path
                message = getResources().getString(R.string.processing_successful_with_file_path, absolutePath);
                showOutcome(false);
            } else {
                // trimming successful
                message = getString(R.string.trimming_successful);
                showOutcome(true);
            }
            hideProgressViewer();
            processingStatus = ProcessingStatus.SUCCESSFUL;
            setMessage(message);
        } else {
            // failed
            if (cancelling) {
                // direct dismiss
                dismissSafely();
            }
            // FAILED status makes both cancel and completion route to onDismiss; the close and
            // report cards come up while the negative and cancel groups go away.
            processingStatus = ProcessingStatus.FAILED;
            setMessage(getString(R.string.processing_failed));
            setCloseCardVisibility(View.VISIBLE);
            hideProgressViewer();
            setReportCardVisibility(View.VISIBLE);
            setNegGroupVisibility(View.GONE);
            setCancelGroupVisibility(View.GONE);
        }
    }

    /**
     * Show general message
     *
     * @param message
     */
    public void showMessage(String message) {
        // Tolerates a call before the views exist, because the progress viewer and the message
        // view are each checked for null. It leaves processingStatus unchanged, so the buttons
        // keep acting on the previous status.
        hideProgressViewer();
        setModalBgVisibility(View.VISIBLE);
        if (messageView != null) {
            setMessage(message);
        }
    }

    /**
     * publish progress information to this dialog
     *
     * @param progress progress in percentage
     * @param timeInfo time information
     * @param sizeInfo size information
     */
    public void onProgress(final float progress, String timeInfo, String sizeInfo) {
        // Each call marks the job PROCESSING, overriding an earlier ERROR or result. It then
        // updates the bar, the readouts and a percentage hint formatted from the raw float;
        // progress is a percentage, so 55.5 fills the bar to 55.
        this.processingStatus = ProcessingStatus.PROCESSING;
        updateProgressViews(progress, timeInfo, sizeInfo);
        setProgressHint(getString(R.string.progress_percentage, progress));
        // if seek msg is active
        if (progress >= 1.f && seekMsgActive) {
            // Example: with the seek message shown, a call with 0.4 leaves it up, and the first
            // call with 1.0 or more clears the flag and hides it once.
            seekMsgActive = false;
            try {
                rootView.findViewById(R.id.video_seek_msg).setVisibility(View.GONE);
            } catch (Exception ignored) {
                // view not available
            }
        }
    }

    /**
     * Dismiss this dialog, allowing state loss if needed
     */
    public void dismissSafely() {
        // dismiss commits a fragment transaction, which throws IllegalStateException once state is
        // saved; the fallback dismisses without saving that state.
        try {
            dismiss();
        } catch (IllegalStateException ignored) {
            // can't process dismiss on this dialog
            dismissAllowingStateLoss();
        }
    }

    /**
     * set bug report issue as done
     */
    public void showReportSent() {
        // Grays the report card, swaps its hint for the sent text and disables it, so the card
        // takes no further report taps until setReportCardVisibility(VISIBLE) enables it again.
        reportCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
        bugReportHint.setText(getContext().getResources().getString(R.string.report_sent));
        reportCard.setEnabled(false);
    }

    /**
     * Returns the container for an ad view; it is null until onCreateView has run.
     */
    public View getAdFrameLayout() {
        return adHolder;
    }

    public void hideProgressViewer() {
        if (progressViewer != null) {
            progressViewer.setVisibility(View.GONE);
        }
    }


    /**
     * Tell user that error has occurred
     *
     * @param error error message
     */
    public void showError(String error) {
        // ERROR makes the cancel and completion buttons call goBack. The progress viewer is
        // hidden, and the text replaces the message.
        hideProgressViewer();
        setMessage(error);
        this.processingStatus = ProcessingStatus.ERROR;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created, the status resets to IDEAL and the cancel flag
        // clears, so a reshown dialog does not inherit the last run's state. onDialogShown fires
        // only when a listener is already set.
        processingStatus = ProcessingStatus.IDEAL;
        cancelling = false;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (listener != null) {
            listener.onDialogShown();
        }
    }

    @Override
    public void onClick(View view) {
        // Maps each button and its label to one action; the positive button, the close card and
        // the continue controls all share handleCompletion. Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.cancelBtn:
            case R.id.tv_cancelBtn:
                cancelProcessing();
                break;
            case R.id.faqBtn:
            case R.id.tv_faq:
                openFaq();
                break;
            case R.id.feedbackBtn:
            case R.id.tv_feedback:
                openFeedback();
                break;
            case R.id.negBtn:
            case R.id.tv_negBtn:
                negativeAction();
                break;
            case R.id.posBtn:
            case R.id.tv_posBtn:
            case R.id.cv_close:
            case R.id.continue_trim:
            case R.id.tv_continue_trim:
                handleCompletion();
                break;
            case R.id.shareBtn:
            case R.id.tv_share:
                share();
                break;
            case R.id.btn_remove_ad:
                removeAd();
                break;
            case R.id.tv_save:
            case R.id.save:
                saveAndClose();
                break;
            case R.id.cv_send_issue_report:
                sendIssueReport();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a visit to this screen under the fixed name ProgressDialog; onResume records it
        // again.
        ScreenNavigationStats.logScreenNavigation(getContext(), "ProgressDialog");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, and setUpIds binds every field right away so
        // later setters find their views.
        rootView = inflater.inflate(R.layout.custom_dialog_layout, null, false);
        setUpIds(rootView);

        // setCancelable(false) and setCanceledOnTouchOutside(false) keep back press and outside
        // taps from dismissing the dialog.
        getDialog().setCancelable(false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        // The key listener consumes the release of the back key, returning true only for
        // KEYCODE_BACK with ACTION_UP; the key press itself is passed on.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // disable back press for dismiss
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        try {
            // A transparent window background leaves only the inflated layout drawn; a failure
            // here is printed and ignored.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenNavigationStats.logScreenNavigation(getContext(), "ProgressDialog");
        // Any user whose type is not FREE gets the ad holder and remove-ad button hidden and the
        // title shown; FREE users keep the layout's defaults.
        if (User.current.getType() != User.Type.FREE) {
            setAdVisibility(View.GONE);
            setTitleVisibility(View.VISIBLE);
        }
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // IllegalStateException and NullPointerException from the transaction are logged under
            // the tag instead of thrown.
            FragmentTransaction ft = manager.beginTransaction();
            // A fragment already registered under this tag is reused: its dialog is shown again if
            // hidden, and nothing new is added.
            if (manager.findFragmentByTag(tag) != null) {
                if (getDialog() != null && !getDialog().isShowing()) {
                    getDialog().show();
                }
                return;
            }
            ft.add(this, tag);
            // Commits while allowing state loss, so showing after state is saved does not throw,
            // then runs pending transactions at once so the fragment is added before show returns.
            ft.commitAllowingStateLoss();
            manager.executePendingTransactions();
        } catch (IllegalStateException | NullPointerException exception) {
            Log.d(tag, "fragment transaction exception on custom_progress_dialog", exception);
        }
    }

    /**
     * Listener interface to receive events from custom_progress_dialog
     */
    public interface ProgressDialogListener {
        /**
         * Called from onActivityCreated, after status and progress are reset.
         */
        void onDialogShown();

        /**
         * Fires only from cancel when status is IDEAL or PROCESSING, and is always followed by
         * onDismiss.
         */
        void onCancel();

        /**
         * Called after the dialog has been asked to dismiss.
         */
        void onReportIssue();

        void onFaq();

        void onNegative();

        void onShare();

        void onFeedback();

        void onDismiss();

        void onSuccess2();

        void onRemoveAd();

        /**
         * Fires from cancel or completion when status is ERROR.
         */
        void goBack();

        /**
         * Called from the save button or its label, just before dismissal.
         */
        void onSave();
    }
}
