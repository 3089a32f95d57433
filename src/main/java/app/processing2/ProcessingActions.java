/*
 * Declares the user actions the processing screen can trigger, implemented by
 * ProcessingScreenPresenter.
 */
package app.processing2;

public interface ProcessingActions {

    void restartWithOptions();

    void openFeedback();

    void exitToHome();

    void reportIssue();

    void openOutputFolder();

    void shareOutput();

    void openOutputFile();

    void cancelMerge();

    void hideAd();
}
