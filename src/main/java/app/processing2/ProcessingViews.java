/*
 * Writes merge progress, item counts, result details and ad visibility onto the views of a
 * ProcessingScreen, plus one native ad view looked up on the activity. The presenter calls
 * setScreen once and then the public setters. Every method except hideNativeAd dereferences the
 * screen, so setScreen must come first.
 */
package app.processing2;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.view.View;

import com.draranor.video_isfresh27.R;

import java.text.DecimalFormat;
import java.util.Locale;

import app.merger.util.MergerUtils;

/**
 * Class to manage updation of different merger progress views
 */
public class ProcessingViews {
    private Activity activity;
    private ProcessingScreen screen;

    public ProcessingViews(Activity activity) {
        this.activity = activity;
    }

    private void showIndeterminateOff() {
        screen.getProgressBar().setIndeterminate(false);
    }

    private void showIndeterminateOn() {
        screen.getProgressBar().setIndeterminate(true);
    }

    /**
     * Shows a byte count formatted by MergerUtils; resetProgress calls it with 0.
     */
    private void setSizeLabel(long copiedSize){
        String string = MergerUtils.formatFileSize(copiedSize);
        screen.getProcessedTextView().setText(string);
    }

    private void setProgressValue(int percent) {
        screen.getProgressBar().setProgress(percent);
    }

    /**
     * The pattern ##.## keeps at most two decimals and drops trailing zeros, e.g. 42.567 gives
     * "42.57%" and 50.0 gives "50%".
     */
    private void setPercentText(double percentage) {
        screen.getPercentTextView().setText(String.format(Locale.US, "%s%%", new DecimalFormat("##.##").format(percentage)));
    }

    private void setStatusText(String label) {
        screen.getPercentTextView().setText(label);
    }

    private void setTimeText(long leftTime) {
        String string = MergerUtils.formatDuration(leftTime);
        screen.getTotalTextView().setText(string);
    }

    public void setScreen(ProcessingScreen screen) {
        this.screen = screen;
    }

    /**
     * Hides the item counts; the presenter uses this when the task does not allow sequential
     * merge.
     */
    public void resetViews() {
        screen.hideItemCount();
        screen.hideTotalCount();
    }

    /**
     * Found through the activity rather than the screen, so it works even before setScreen.
     */
    public void hideNativeAd() {
        activity.findViewById(R.id.container_native_ad_holder).setVisibility(View.GONE);
    }

    public void hideInfo() {
        screen.getProgressContainer().setVisibility(View.GONE);
    }

    /**
     * Reuses the percent text for the status label and spins the bar indeterminately until
     * updateProgress turns that off.
     */
    public void showCancelling() {
        setStatusText(activity.getString(R.string.cancelling));
        showIndeterminateOn();
    }

    public void resetProgress() {
        setProgressValue(0);
        setSizeLabel(0);
        setTimeText(0);
    }

    public void setHeaderText(String str) {
        screen.getHeaderTextView().setText(str);
    }

    public void setOutputPath(String formattedPath) {
        screen.getOutputPathTextView().setText(String.format(Locale.US,
                "%s", formattedPath));
        screen.getOutputPathTextView().setSelected(true);
    }

    public void setMessage(String message) {
        screen.getSuccessMessageTextView().setText(message);
    }

    /**
     * The failure drawable must be Animatable, or the cast throws.
     */
    public void showFailureAnimation() {
        screen.getSuccessContainer().setVisibility(View.GONE);
        screen.getFailureContainer().setVisibility(View.VISIBLE);
        ((Animatable) screen.getFailureImageView().getDrawable()).start();
    }

    public void setOutputInfo(String formattedSize, String widthHeightStr, String aspectRatioStr) {
        screen.getSizeTextView().setText(formattedSize);
        screen.getResolutionTextView().setText(widthHeightStr);
        screen.getAspectRatioTextView().setText(aspectRatioStr);
    }

    public void showSuccessAnimation() {
        screen.getSuccessContainer().setVisibility(View.VISIBLE);
        ((Animatable) screen.getSuccessImageView().getDrawable()).start();
    }

    /**
     * The bar gets the rounded value, e.g. 42.567 becomes 43, while the text keeps two decimals;
     * leaving indeterminate mode here also ends the cancelling spinner.
     */
    public void updateProgress(double progress, long leftTime) {
        showIndeterminateOff();
        setProgressValue((int) Math.round(progress));
        setPercentText(progress);
    }

    public void setCancelVisible(boolean visible) {
        screen.getRetryMessageView().setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    /**
     * Writes to the same text views that resetProgress fills with size and time, so whichever runs
     * last wins.
     */
    public void updateCounts(int progress, int count) {
        screen.getProcessedTextView().setText("Processing " + progress);
        screen.getTotalTextView().setText("Total " + count);
    }

    public void setAdVisible(boolean visible) {
        screen.getAdView().setVisibility((visible) ? View.VISIBLE : View.GONE);
    }
}
