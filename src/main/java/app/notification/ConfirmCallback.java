package app.notification;

/** Answer of a confirm dialog: the user confirmed. */
public interface ConfirmCallback {

    void onConfirm();
}
