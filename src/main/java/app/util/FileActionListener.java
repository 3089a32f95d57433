/*
 * Listener with two no-argument callbacks, onStarted and onStopped.
 */
package app.util;

public interface FileActionListener {
    void onStopped();
    void onStarted();
}
