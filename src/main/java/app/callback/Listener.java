/*
 * Callback contract with three signals: enabled flag changes, reset, and refresh.
 */
package app.callback;

public interface Listener {
    void onEnabledChanged(boolean enabled);

    void reset();

    void refresh();
}
