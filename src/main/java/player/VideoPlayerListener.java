package player;

import app.callback.Listener;

/**
 * What VideoPlayer reports: ready, ended and shuffle changes, under the names its listeners
 * (app.callback.Listener) use: ready refreshes, the end resets, shuffle is the enabled change.
 */
public interface VideoPlayerListener extends Listener {
    default void onPlayerReady() {
        refresh();
    }

    default void onPlaybackEnded() {
        reset();
    }

    default void onShuffleModeEnabledChanged(boolean enabled) {
        onEnabledChanged(enabled);
    }
}
