// Stand-in for ExoPlayer's Player interface under its renamed name m3.v1_2, with its listener
// interfaces under their renamed names: c_2 (EventListener) and e_2 (Listener). Every callback is
// a no-op by default; the player stand-in (i2_2) calls I (player state), q (playback state),
// l0 (is playing) and a0 (error). d_2, b_2 and f_2 (Events, Commands, PositionInfo) are only
// parameter types of callbacks that it never calls.
package m3;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

import w4.h_2;

public interface v1_2 {

    interface c_2 {
        default void F(n2_2 timeline, int reason) {
        }

        /** onPlayerStateChanged */
        default void I(boolean playWhenReady, int playbackState) {
        }

        default void J(j1_2 mediaMetadata) {
        }

        default void O(TrackGroupArray trackGroups, h_2 trackSelections) {
        }

        default void X(boolean playWhenReady, int reason) {
        }

        default void Y(i1_2 mediaItem, int reason) {
        }

        default void Z(v1_2 player, d_2 events) {
        }

        /** onPlayerError */
        default void a0(s1_2 error) {
        }

        default void b(u1_2 playbackParameters) {
        }

        default void c(int repeatMode) {
        }

        default void f(int reason) {
        }

        default void h(boolean isLoading) {
        }

        default void h0(b_2 availableCommands) {
        }

        default void i(int reason) {
        }

        default void k(List cues) {
        }

        default void k0(s1_2 error) {
        }

        /** onIsPlayingChanged */
        default void l0(boolean isPlaying) {
        }

        default void m(boolean isLoading) {
        }

        default void n() {
        }

        default void p(f_2 oldPosition, f_2 newPosition, int reason) {
        }

        /** onPlaybackStateChanged */
        default void q(int playbackState) {
        }

        default void y(boolean enabled) {
        }
    }

    interface e_2 extends c_2 {
    }

    final class d_2 {
    }

    final class b_2 {
    }

    final class f_2 {
    }
}
