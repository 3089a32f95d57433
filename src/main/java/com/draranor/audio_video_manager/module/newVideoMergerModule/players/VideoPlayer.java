package com.draranor.audio_video_manager.module.newVideoMergerModule.players;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import media.source.j0_2;

import m3.i1_2;
import m3.i2_2;
import m3.j1_2;
import m3.n2_2;
import m3.s1_2;
import m3.t_2;
import m3.u1_2;
import m3.v1_2;
import m3.w1_2;

import observable.BaseObservable;

import player.VideoPlayerListener;

import w4.h_2;

import y4.s_2;

public class VideoPlayer
        extends BaseObservable<VideoPlayerListener>
        implements v1_2.c_2 {

    private i2_2 player;
    private Activity activity;


    public VideoPlayer(Activity activity) {
        // The t_2 built here is handed to the player builder on the next line, so it is fixed for
        // the player's whole life.
        t_2 playerParameters = new t_2.a_2().b(false).a();
        this.activity = activity;
        player = new i2_2.b_2(activity).A(playerParameters).z();
        player.v(this);
    }

    /**
     * Callbacks not handled here forward to the matching static method on w1_2 with this as first
     * argument, so their behaviour is whatever w1_2 defines.
     */
    @Override
    public void F(n2_2 error, int reason) {
        w1_2.u(this, error, reason);
    }

    @Override
    public void I(boolean playWhenReady, int playbackState) {
        if (player == null) {

            return;
        }
        // Each listener gets at most one call per event. State 3 maps to onPlayerReady and state 4
        // to onPlaybackEnded; any other state value calls nothing, and playWhenReady is not looked
        // at.
        for (VideoPlayerListener listener : getListeners())
            switch (playbackState) {
                case 3: // ready
                    listener.onPlayerReady();
                    break;
                case 4: // ended
                    listener.onPlaybackEnded();
                    break;
            }
    }


    @Override
    public void J(j1_2 parameters) {
        w1_2.g(this, parameters);
    }

    @Override
    public void O(TrackGroupArray trackGroups, h_2 trackSelections) {
        w1_2.v(this, trackGroups, trackSelections);
    }

    @Override
    public void X(boolean playWhenReady, int reason) {
        w1_2.h(this, playWhenReady, reason);
    }

    @Override
    public void Y(i1_2 timeline, int reason) {
        w1_2.f(this, timeline, reason);
    }

    @Override
    public void Z(v1_2 player, v1_2.d_2 events) {
        w1_2.b(this, player, events);
    }

    @Override
    public void a0(s1_2 mediaMetadata) {
        w1_2.l(this, mediaMetadata);
    }


    @Override
    public void b(u1_2 playbackParameters) {
        w1_2.i(this, playbackParameters);
    }

    @Override
    public void c(int repeatMode) {
        w1_2.q(this, repeatMode);
    }

    @Override
    public void f(int audioSessionId) {
        w1_2.k(this, audioSessionId);
    }

    public long getPosition() {
        return getPlayer().Z();
    }


    @Override
    public void h(boolean isLoading) {
        w1_2.e(this, isLoading);
    }

    @Override
    public void h0(v1_2.b_2 availableCommands) {
        w1_2.a(this, availableCommands);
    }


    /**
     * This single-argument state callback goes to w1_2 rather than to listeners, so observers
     * learn of ready and ended states only through I.
     */
    @Override
    public void i(int playbackState) {
        w1_2.o(this, playbackState);
    }

    public i2_2 getPlayer() {
        return player;
    }

    @Override
    public void k(List cues) {
        w1_2.t(this, cues);
    }

    @Override
    public void k0(s1_2 mediaMetadata) {
        w1_2.m(this, mediaMetadata);
    }

    public boolean isPlaying() {
        return getPlayer().E();
    }


    /**
     * Unlike the other callbacks, this one is dispatched to every registered listener instead of
     * w1_2.
     */
    @Override
    public void l0(boolean shuffleModeEnabled) {
        for (VideoPlayerListener listener : getListeners()) {
            listener.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }
    }


    @Override
    public void m(boolean isLoading) {
        w1_2.c(this, isLoading);
    }

    @Override
    public void n() {
        w1_2.r(this);
    }

    /**
     * Makes the same call as setPlayWhenReady(false), but on the field directly instead of through
     * getPlayer().
     */
    public void pausePlayer() {
        player.A(false);
    }


    @Override
    public void p(v1_2.f_2 oldPosition, v1_2.f_2 newPosition, int reason) {
        w1_2.p(this, oldPosition, newPosition, reason);
    }

    @Override
    public void q(int timelineChangeReason) {
        w1_2.j(this, timelineChangeReason);
    }


    /**
     * A new data source chain is built on every call; "CustomApplication" is passed together with
     * the activity to Util.getUserAgent.
     */
    public void prepareSource(android.net.Uri uri) {
        s_2 dataSourceFactory = new s_2(activity, Util.getUserAgent(activity, "CustomApplication"));
        // Nothing built here is stored in a field; only the j0_2 made from the uri is passed on to
        // the player.
        j0_2.b_2 sourceFactory = new j0_2.b_2(dataSourceFactory);
        j0_2 source = sourceFactory.c(uri);
        player.i1(source);

    }

    public void releasePlayer() {
        player.release();
    }

    public void seekToPosition(long l1) {
        player.w(l1);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        getPlayer().A(playWhenReady);
    }


    /**
     * Calls o0 only when E returns true, the same check isPlaying uses; pausePlayer instead always
     * calls A(false).
     */
    public void pauseIfPlaying() {
        if (getPlayer().E())
            getPlayer().o0();
    }

    @Override
    public void y(boolean skipSilenceEnabled) {
        w1_2.s(this, skipSilenceEnabled);
    }

    public enum State {
        PLAYING,
        PAUSED,
        IDLE
    }
}
