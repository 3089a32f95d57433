package notification;

/** Answer of a confirm dialog that reports both buttons. */
public interface ConfirmDialogCallback {

    void onConfirm();

    void onCancel();
}
