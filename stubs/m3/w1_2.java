// Stand-in for the class that holds the default bodies of ExoPlayer's listener callbacks under its
// renamed name m3.w1_2: every one is a no-op, as the defaults of v1_2.c_2 are.
package m3;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.List;

import w4.h_2;

public final class w1_2 {
    public static void a(v1_2.c_2 l, v1_2.b_2 availableCommands) {
    }

    public static void b(v1_2.c_2 l, v1_2 player, v1_2.d_2 events) {
    }

    public static void c(v1_2.c_2 l, boolean isLoading) {
    }

    public static void d(v1_2.c_2 l, boolean isPlaying) {
    }

    public static void e(v1_2.c_2 l, boolean isLoading) {
    }

    public static void f(v1_2.c_2 l, i1_2 mediaItem, int reason) {
    }

    public static void g(v1_2.c_2 l, j1_2 mediaMetadata) {
    }

    public static void h(v1_2.c_2 l, boolean playWhenReady, int reason) {
    }

    public static void i(v1_2.c_2 l, u1_2 playbackParameters) {
    }

    public static void j(v1_2.c_2 l, int playbackState) {
    }

    public static void k(v1_2.c_2 l, int reason) {
    }

    public static void l(v1_2.c_2 l, s1_2 error) {
    }

    public static void m(v1_2.c_2 l, s1_2 error) {
    }

    public static void n(v1_2.c_2 l, boolean playWhenReady, int playbackState) {
    }

    public static void o(v1_2.c_2 l, int reason) {
    }

    public static void p(v1_2.c_2 l, v1_2.f_2 oldPosition, v1_2.f_2 newPosition, int reason) {
    }

    public static void q(v1_2.c_2 l, int repeatMode) {
    }

    public static void r(v1_2.c_2 l) {
    }

    public static void s(v1_2.c_2 l, boolean enabled) {
    }

    public static void t(v1_2.c_2 l, List cues) {
    }

    public static void u(v1_2.c_2 l, n2_2 timeline, int reason) {
    }

    public static void v(v1_2.c_2 l, TrackGroupArray trackGroups, h_2 trackSelections) {
    }
}
