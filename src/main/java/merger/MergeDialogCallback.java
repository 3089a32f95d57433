/*
 * Receives the three merge layout choices and the close action from the selector view.
 */
package merger;

public interface MergeDialogCallback {
    void onSequentialSelected();

    void onTopBottomSelected();

    void onSideBySideSelected();

    void onClose();
}
