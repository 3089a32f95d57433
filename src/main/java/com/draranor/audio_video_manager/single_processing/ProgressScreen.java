/*
 * Wraps the inflated progress layout. It binds every view once in its constructor and sends every
 * tap through a single onClick to a ProgressCallback set with setListener. A processingStatus
 * field starts at IDEAL. showProgress sets it to PROCESSING, setRetryVisible to RETRYING, and
 * showResult to SUCCESSFUL or FAILED. The cancel, positive and share handlers choose which
 * callback to call from that status. Most handlers call the listener without a null check, so
 * setListener must run before the user can tap.
 */
package com.draranor.audio_video_manager.single_processing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.draranor.audio_video_manager.processorFactory.ProcessingStatus;
import com.draranor.video_isfresh27.R;

import app.util.AppConfig;
import app.util.AppUtils;

import background.BackgroundProcessingHelper;

public class ProgressScreen implements View.OnClickListener{
    private View rootView;
    private ProgressCallback listener;
    /**
     * Read by the click handlers to choose an action. Every write in this class sets a non-null
     * value, so the switch in onPositiveClicked does not meet null from this class.
     */
    private ProcessingStatus processingStatus = ProcessingStatus.IDEAL;
    private boolean videoSeekMsgPending;
    private ImageButton posButton, negButton, shareButton, bgProcessingButton, cancelButton, retryButton,
                        faqButton, feedbackButton;
    private LinearLayout posBtnGroup, negBtnGroup, shareGroup,bgProcessGroup, cancelGroup,
                        retryGroup, faqGroup, feedbackGroup;
    private Button removeAdButton;
    private TextView posButtonText, negText, shareText, bgProcessingText, cancelText,
                        retryText, timeViewer, sizeViewer, dialogTitle, dialogMsg, videoSeekMsg, expectedPath,
                        savedPath, sizeOriginal, sizeCompressed, batteryHint, extraInfo, faqText,
                        feedbackText, progressHint, originalResolution, compressedResolution,
                        bugReportHint;
    private LinearLayout adFrameHolder;
    private ConstraintLayout progressViewer;
    private ProgressBar progressBar;
    private CardView deleteOriginalCard, sendReportCard, closeCard;
    private TextView deleteOriginalText;
    private ImageView deleteOriginalIcon;

    public ProgressScreen(LayoutInflater inflater) {
        // Inflated with no parent and not attached. The caller puts the root on screen itself, for
        // example with setContentView.
        rootView = inflater.inflate(R.layout.activity_progress, null, false);
        // Every view field stays null until this runs, and most public setters do not check for
        // null.
        bindViews();
    }

    private void setFaqGroupVisibility(int visibility) {
        faqGroup.setVisibility(visibility);
    }

    private void updateProgress(float percentage, String timerText, String sizeInfoText) {
        if (progressBar != null) {
            // The bar takes an int, so the percentage is truncated. For example, 42.7 shows as 42.
            progressBar.setProgress((int) percentage);
        }
        if (timeViewer != null) {
            timeViewer.setText(timerText);
        }
        if (sizeViewer != null) {
            sizeViewer.setText(sizeInfoText);
        }
    }

    private void setVideoSeekMsgVisibility(int visibility) {
        if (videoSeekMsg != null) {
            videoSeekMsg.setVisibility(visibility);
        } else {
            Log.d("SINGLE_PROCESS", "setVideoSeekMsgVisibility: videoSeekMsg null");
        }
    }

    private void setEnableBgVisible(boolean isVisible) {
        // Returns quietly if either view is missing from the layout. Hiding the group leaves the
        // button's selected state as it was.
        if (bgProcessingButton == null || bgProcessGroup == null) {
            return;
        }
        bgProcessGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            bgProcessingButton.setSelected(true);
        }
    }

    private void setProgressHint(String hint) {
        if (progressHint != null) {
            progressHint.setText(hint);
        }
    }

    private <T extends  View> T findView(int viewId) {
        // T is inferred from the assignment target, so asking for the wrong view type fails with a
        // ClassCastException at the caller.
        return getRootView().findViewById(viewId);
    }


    private Resources getResources2() {
        // Resources come from the root view's context, which is the context of the inflater passed
        // to the constructor.
        return getContext().getResources();
    }

    private String getString2(int randomId) {
        return getResources2().getString(randomId);
    }

    private String getStringWithArg(int randomId, String s) {
        return getResources2().getString(randomId, s);
    }


    private void bindViews() {
        deleteOriginalText = findView(R.id.tv_delete_original);
        deleteOriginalIcon = findView(R.id.iv_delete_original);
        deleteOriginalCard = findView(R.id.cv_delete_original);
        feedbackGroup = findView(R.id.feedbackGrp);
        faqGroup = findView(R.id.faqGrp);
        negBtnGroup = findView(R.id.negBtnGrp);
        shareGroup = findView(R.id.shareGrp);
        posBtnGroup = findView(R.id.posBtnGrp);
        bgProcessGroup = findView(R.id.enableBgProcessGrp);
        cancelGroup = findView(R.id.cancelBtnGrp);
        retryGroup = findView(R.id.retryBtnGrp);
        sendReportCard = findView(R.id.cv_send_issue_report);
        closeCard = findView(R.id.cv_close);
        dialogTitle = findView(R.id.dialogTitle);
        dialogMsg = findView(R.id.dialogMsg);
        expectedPath = findView(R.id.expected_path);
        savedPath = findView(R.id.saved_path);
        videoSeekMsg = findView(R.id.video_seek_msg);
        sizeOriginal = findView(R.id.tv_size_original);
        originalResolution = findView(R.id.tv_original_resolution);
        sizeCompressed = findView(R.id.tv_size_compressed);
        compressedResolution = findView(R.id.tv_compressed_resolution);
        progressViewer = findView(R.id.progressViewer);
        progressHint = findView(R.id.progressHint);
        progressBar = findView(R.id.progressBar);
        adFrameHolder = findView(R.id.adFrameLayoutHolder);
        removeAdButton = findView(R.id.btn_remove_ad);
        posButton = findView(R.id.posBtn);
        posButtonText = findView(R.id.tv_posBtn);
        negButton = findView(R.id.negBtn);
        negText = findView(R.id.tv_negBtn);
        shareButton = findView(R.id.shareBtn);
        shareText = findView(R.id.tv_share);
        feedbackButton = findView(R.id.feedbackBtn);
        feedbackText = findView(R.id.tv_feedback);
        faqButton = findView(R.id.faqBtn);
        faqText = findView(R.id.tv_faq);
        bgProcessingButton = findView(R.id.enable_bg_processing);
        bgProcessingText = findView(R.id.tv_enable_bg_pros);
        cancelButton = findView(R.id.cancelBtn);
        cancelText = findView(R.id.tv_cancelBtn);
        retryButton = findView(R.id.retryBtn);
        retryText = findView(R.id.tv_retryBtn);
        timeViewer = findView(R.id.time_viewer);
        sizeViewer = findView(R.id.size_viewer);
        batteryHint = findView(R.id.textView17);
        // The battery message is formatted with the app name, taken through the ffmpegkit R class.
        String batteryMsg = getStringWithArg(R.string.battery_optimization_msg, getString2(com.arthenica.ffmpegkit.R.string.app_name));
        batteryHint.setText(batteryMsg);
        extraInfo = findView(R.id.extra_info);
        bugReportHint = findView(R.id.tv_bug_report_hint);



        // The battery hint and the background-processing group are shown only when autoDeleteTemp
        // is false.
        if (AppConfig.autoDeleteTemp) {
            batteryHint.setVisibility(View.GONE);
            setEnableBgVisible(false);
        } else {
            batteryHint.setVisibility(View.VISIBLE);
            setEnableBgVisible(true);
        }

        AppUtils.applyAdIcon(getContext(), removeAdButton);

        // Both each image button and its label get this listener, so tapping either runs the same
        // handler through onClick.
        posButton.setOnClickListener(this);
        negButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bgProcessingButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);

        posButtonText.setOnClickListener(this);
        negText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        bgProcessingText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        retryText.setOnClickListener(this);
        faqText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        removeAdButton.setOnClickListener(this);
        closeCard.setOnClickListener(this);
        sendReportCard.setOnClickListener(this);
        deleteOriginalCard.setOnClickListener(this);
    }

    private void onReportIssue() {
        listener.onIssueReportRequested();
    }

    private void onCancelClicked() {
        // With ERROR, only goBack is called. With FAILED or RETRYING, only onCloseRequested is
        // called. With PROCESSING or IDEAL, processing is cancelled and then the screen is closed.
        // Any other status, such as SUCCESSFUL, does nothing.
        ProcessingStatus status = processingStatus;
        if (status != null) {
            switch (status) {
                case ERROR:
                    listener.goBack();
                    return;
                case FAILED:
                case RETRYING:
                    break;
                case PROCESSING:
                case IDEAL:
                    listener.onCancelProcessing();
                    break;
                default:
                    return;
            }
            listener.onCloseRequested();
        }
    }

    private void onDeleteOriginalClicked() {
        listener.onDeleteOriginalRequested();
    }

    private void onFaqClicked() {
        listener.onFaqRequested();
    }

    private void onFeedbackClicked() {
        listener.onFeedbackRequested();
    }

    private void onNegativeClicked() {
        listener.onNegativeAction();
    }

    private void onPositiveClicked() {
        // With ERROR, goBack is called. With SUCCESSFUL, confirm is called and then close. With
        // FAILED or RETRYING, only close is called. With PROCESSING or IDEAL, nothing happens.
        switch (processingStatus) {
            case ERROR:
                listener.goBack();
                break;
            case SUCCESSFUL:
                listener.onSuccessConfirmed();
                // falls through to close the screen
            case FAILED:
            case RETRYING:
                listener.onCloseRequested();
                break;
            default:
                break;
        }
    }

    private void onRemoveAdClicked() {
        listener.onRemoveAdRequested();
    }

    private void onRetryClicked() {
        listener.onRetryRequested();
    }

    private void onShareClicked() {
        // While retrying, the share button acts as a retry button.
        if (processingStatus == ProcessingStatus.RETRYING) {
            listener.onRetryRequested();
        } else {
            listener.onShareRequested();
        }
    }

    public void setCancelGroupVisibility(int visibility) {
        cancelGroup.setVisibility(visibility);
    }

    public void setCloseVisibility(int visibility) {
        closeCard.setVisibility(visibility);
    }

    public void showDeleteInProgress() {
        // Disabling the card stops repeated taps from sending another delete request while the
        // loading animation plays.
        deleteOriginalCard.setEnabled(false);
        Glide.with(deleteOriginalIcon).load(R.drawable.loading_gif).fitCenter().into(deleteOriginalIcon);
    }

    public void setDeleteOriginalVisibility(int visibility) {
        deleteOriginalCard.setVisibility(visibility);
    }

    public void showExpectedPath(String path) {
        setExpectedPathVisibility(View.VISIBLE);
        // strike through the path that was not used
        expectedPath.setPaintFlags(expectedPath.getPaintFlags() | 0x10);
        expectedPath.setText(path);
    }

    public void setExpectedPathVisibility(int visibility) {
        expectedPath.setVisibility(visibility);
    }

    public void setFeedbackGroupVisibility(int visibility) {
        feedbackGroup.setVisibility(visibility);
    }

    public void showDialogMessage(String message) {
        setDialogMsgVisibility(View.VISIBLE);
        dialogMsg.setText(message);
    }

    public void setDialogMsgVisibility(int visibility) {
        dialogMsg.setVisibility(visibility);
    }

    public void setAdVisibility(int visibility) {
        adFrameHolder.setVisibility(visibility);
        removeAdButton.setVisibility(visibility);
    }

    public void setNegBtnGroupVisibility(int visibility) {
        negBtnGroup.setVisibility(visibility);
    }

    public void setPosBtnGroupVisibility(int visibility) {
        posBtnGroup.setVisibility(visibility);
    }

    public void showSavedPath(String path) {
        setSavedPathVisibility(View.VISIBLE);
        savedPath.setText(path);
    }

    public void setSavedPathVisibility(int visibility) {
        savedPath.setVisibility(visibility);
    }

    public void setShareGroupVisibility(int visibility) {
        shareGroup.setVisibility(visibility);
    }

    public void setDialogTitleVisibility(int visibility) {
        dialogTitle.setVisibility(visibility);
    }

    // no-op; the listener is set through setListener
    public void setCallback(ProgressCallback callback) {
    }

    public void setExtraInfo(String text, int iconRes) {
        // A null text hides the line. Otherwise the icon goes on the left, and a value of 0 means
        // no icon.
        if (text == null) {
            extraInfo.setVisibility(View.GONE);
        } else {
            extraInfo.setText(text);
            extraInfo.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
            if (extraInfo.getVisibility() == View.GONE) {
                extraInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showProgress(float percentage, String timerText, String sizeInfoText) {
        // Every progress update marks the run as PROCESSING, so a later cancel tap cancels
        // processing before it closes.
        processingStatus = ProcessingStatus.PROCESSING;
        updateProgress(percentage, timerText, sizeInfoText);
        // The hint is formatted from the untruncated float, while the bar shows the int value.
        setProgressHint(getResources2().getString(R.string.progress_percentage, Float.valueOf(percentage)));
        if (percentage >= 1.0F && videoSeekMsgPending) {
            videoSeekMsgPending = false;
            try {
                findView(R.id.video_seek_msg).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

    public void setReportIssueVisible(boolean isVisible) {
        setSendReportVisibility(isVisible ? View.VISIBLE : View.GONE);
        // Enabled state follows visibility, so a hidden card cannot be clicked.
        sendReportCard.setEnabled(isVisible);
    }

    public void setRetryVisible(boolean isVisible) {
        retryGroup.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        retryButton.setSelected(isVisible);
        // The status becomes RETRYING whatever the argument is. Cancel, positive and share then
        // take their retry branches.
        processingStatus = ProcessingStatus.RETRYING;
    }

    public void markReportSent() {
        // The card turns gray and is disabled, so a report can be sent only once per display.
        sendReportCard.setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
        bugReportHint.setText(getContext().getResources().getString(R.string.report_sent));
        sendReportCard.setEnabled(false);
    }

    public void showDeleteResult(boolean isDeleted) {
        // Leaves the card disabled and grayed out, and chooses the text from isDeleted.
        deleteOriginalCard.setEnabled(false);
        deleteOriginalIcon.setColorFilter(getContext().getResources().getColor(R.color.off_white));
        deleteOriginalText.setTextColor(getContext().getResources().getColor(R.color.off_white));
        Glide.with(deleteOriginalIcon).load(R.drawable.ic_delete_gray_24dp).fitCenter().into(deleteOriginalIcon);
        int messageId;
        if (isDeleted) {
            messageId = R.string.original_file_deleted;
        } else {
            messageId = R.string.delete_failed;
        }
        deleteOriginalText.setText(getContext().getString(messageId));
    }

    public void resetDeleteOriginal() {
        // Restores the enabled, clickable card with its accent color and default label.
        deleteOriginalCard.setEnabled(true);
        deleteOriginalIcon.setColorFilter(getContext().getResources().getColor(R.color.video_converter_section_bg2));
        deleteOriginalText.setTextColor(getContext().getResources().getColor(R.color.video_converter_section_bg2));
        deleteOriginalText.setText(getContext().getString(R.string.delete_original));
        Glide.with(deleteOriginalIcon).load(R.drawable.ic_delete_gray_24dp).fitCenter().into(deleteOriginalIcon);
    }

    public Context getContext() {
        // onClick casts this context to Activity. That works only if the inflater passed to the
        // constructor came from an Activity.
        return getRootView().getContext();
    }

    public View getAdContainer() {
        return adFrameHolder;
    }

    public View getRootView() {
        return rootView;
    }

    public void hideProgressViewer() {
        if (progressViewer != null) {
            progressViewer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_remove_ad:
                onRemoveAdClicked();
                break;
            case R.id.cancelBtn:
            case R.id.tv_cancelBtn:
                onCancelClicked();
                break;
            // The close card shares the positive path, so on a failed result it calls
            // onCloseRequested.
            case R.id.cv_close:
            case R.id.posBtn:
            case R.id.tv_posBtn:
                onPositiveClicked();
                break;
            case R.id.cv_delete_original:
                onDeleteOriginalClicked();
                break;
            case R.id.cv_send_issue_report:
                onReportIssue();
                break;
            case R.id.enable_bg_processing:
            case R.id.tv_enable_bg_pros:
                // Background processing is requested directly here, without the listener.
                BackgroundProcessingHelper.Companion.requestBackgroundProcessing((Activity) getContext(), false);
                break;
            case R.id.faqBtn:
            case R.id.tv_faq:
                onFaqClicked();
                break;
            case R.id.feedbackBtn:
            case R.id.tv_feedback:
                onFeedbackClicked();
                break;
            case R.id.negBtn:
            case R.id.tv_negBtn:
                onNegativeClicked();
                break;
            case R.id.retryBtn:
            case R.id.tv_retryBtn:
                onRetryClicked();
                break;
            case R.id.shareBtn:
            case R.id.tv_share:
                onShareClicked();
                break;
            default:
                break;
        }
    }

    public void showResult(boolean isSuccessful, String expectedPathText, String savedPathText, int deleteState,
                           boolean canDeleteOriginal) {
        // Hides the seek message and the background-processing group for both outcomes.
        setVideoSeekMsgVisibility(View.GONE);
        setEnableBgVisible(false);
        if (isSuccessful) {
            hideProgressViewer();
            processingStatus = ProcessingStatus.SUCCESSFUL;
            setPosBtnGroupVisibility(View.VISIBLE);
            setNegBtnGroupVisibility(View.VISIBLE);
            setShareGroupVisibility(View.VISIBLE);
            setSendReportVisibility(View.GONE);
            setCancelGroupVisibility(View.GONE);
            setFaqGroupVisibility(View.VISIBLE);
            setFeedbackGroupVisibility(View.VISIBLE);
            negButton.setSelected(true);
            String message = getString2(R.string.processing_successful);
            // Only a non-empty saved path is put into the success message.
            if (savedPathText != null && savedPathText.length() > 0) {
                message = getResources2().getString(R.string.processing_successful_with_file_path, savedPathText);
            }
            // the file was saved somewhere other than the expected path
            if (expectedPathText != null && savedPathText != null && savedPathText.length() > 0
                    && !savedPathText.contains(expectedPathText) && !expectedPathText.contains(savedPathText)) {
                showDialogMessage(getStringWithArg(R.string.processing_successful_with_file_path, " "));
                showExpectedPath(expectedPathText);
                showSavedPath(savedPathText);
            } else {
                showDialogMessage(message);
            }
        } else {
            // On failure, the close and report cards replace the negative and cancel groups.
            processingStatus = ProcessingStatus.FAILED;
            showDialogMessage(getString2(R.string.processing_failed));
            setCloseVisibility(View.VISIBLE);
            hideProgressViewer();
            setReportIssueVisible(true);
            setNegBtnGroupVisibility(View.GONE);
            setCancelGroupVisibility(View.GONE);
        }
        // The card is shown only when canDeleteOriginal is true. A deleteState of 0 shows the
        // fresh card. A deleteState of 1 shows the deleted message. Any other value shows the
        // failure message.
        if (canDeleteOriginal && deleteState == 0) {
            setDeleteOriginalVisibility(View.VISIBLE);
            resetDeleteOriginal();
        } else if (canDeleteOriginal) {
            setDeleteOriginalVisibility(View.VISIBLE);
            showDeleteResult(deleteState == 1);
        } else {
            setDeleteOriginalVisibility(View.GONE);
        }
    }

    public void showCompressionResult(String originalSizeText, String compressedSizeText,
                                      String originalResolutionText, String compressedResolutionText) {
        // The progress area is replaced by the result container, which shows the sizes and
        // resolutions before and after compression.
        hideProgressViewer();
        sizeOriginal.setText(originalSizeText);
        sizeCompressed.setText(compressedSizeText);
        originalResolution.setText(originalResolutionText);
        compressedResolution.setText(compressedResolutionText);
        findView(R.id.result_container).setVisibility(View.VISIBLE);
    }

    public void setListener(ProgressCallback callback) {
        // The only setter that stores the callback. The click handlers call it without checking
        // for null.
        listener = callback;
    }

    public void setSendReportVisibility(int visibility) {
        sendReportCard.setVisibility(visibility);
    }

    /**
     * Every user action on the screen is passed out through these callbacks. The screen only
     * switches views and keeps track of processingStatus.
     */
    public interface ProgressCallback {
        void onNegativeAction();

        void onFaqRequested();

        void onRemoveAdRequested();

        void onSuccessConfirmed();

        void onIssueReportRequested();

        void onFeedbackRequested();

        void onCancelProcessing();

        void goBack();

        void onCloseRequested();

        void onShareRequested();

        void onRetryRequested();

        void onDeleteOriginalRequested();
    }
}
