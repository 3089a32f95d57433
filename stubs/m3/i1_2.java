// Stand-in for ExoPlayer's MediaItem under its renamed name m3.i1_2: holds the served MediaItem.
package m3;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;

public final class i1_2 {
    final MediaItem mediaItem;

    private i1_2(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /** fromUri */
    public static i1_2 b(Uri uri) {
        return new i1_2(MediaItem.fromUri(uri));
    }
}
