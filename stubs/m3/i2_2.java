// Stand-in for ExoPlayer's SimpleExoPlayer under its renamed name m3.i2_2 (builder b_2): the
// PlayerEngine stand-in under the renamed member names that the app calls. Listeners registered
// as v1_2.c_2 get the player state, playback state, is-playing and error events.
package m3;

import android.content.Context;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import media.source.j0_2;

public class i2_2 extends PlayerEngine {

    public i2_2(Context context) {
        super(context);
    }

    public static class b_2 {
        private final Context context;

        public b_2(Context context) {
            this.context = context;
        }

        /** setTrackSelectionParameters; the stand-in selects no tracks. */
        public b_2 A(t_2 parameters) {
            return this;
        }

        /** build */
        public i2_2 z() {
            return new i2_2(context);
        }
    }

    /** setPlayWhenReady */
    public void A(boolean playWhenReady) {
        setPlayWhenReady(playWhenReady);
    }

    /** isPlaying */
    public boolean E() {
        return isPlaying();
    }

    /** getCurrentPosition */
    public long Z() {
        return getCurrentPosition();
    }

    /** seekTo */
    public void w(long positionMs) {
        seekTo(positionMs);
    }

    /** play */
    public void e() {
        play();
    }

    /** pause */
    public void o0() {
        pause();
    }

    /** prepare */
    public void a() {
        prepare();
    }

    /** setMediaItem */
    public void m(i1_2 mediaItem) {
        setMediaItem(mediaItem.mediaItem);
    }

    /** prepare(MediaSource): sets the source's media and prepares it */
    public void i1(j0_2 source) {
        setMediaItem(source.mediaItem);
        prepare();
    }

    /** addListener */
    public void Y(v1_2.e_2 listener) {
        v(listener);
    }

    /** addListener */
    public void v(final v1_2.c_2 listener) {
        addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                listener.I(playWhenReady, playbackState);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                listener.q(playbackState);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                listener.l0(isPlaying);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                listener.a0((s1_2) error);
            }
        });
    }
}
