package app.util;

/** Answer of a message dialog: its positive or its negative button was tapped. */
public interface DialogCallback {

    void onPositive();

    void onNegative();
}
