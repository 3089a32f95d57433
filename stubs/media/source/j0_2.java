// Stand-in for ExoPlayer's ProgressiveMediaSource under its renamed name media.source.j0_2
// (factory b_2): holds the media item that the player stand-in (m3.i2_2) plays.
package media.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;

import y4.s_2;

public final class j0_2 {
    public final MediaItem mediaItem;

    private j0_2(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public static final class b_2 {
        public b_2(s_2 dataSourceFactory) {
        }

        /** createMediaSource */
        public j0_2 c(Uri uri) {
            return new j0_2(MediaItem.fromUri(uri));
        }
    }
}
