// Stand-in for ExoPlayer's Player under the name m3.MediaInfo: its Listener is the served
// Player.Listener.
package m3;

import com.google.android.exoplayer2.Player;

public final class MediaInfo {
    public interface Listener extends Player.Listener {
    }
}
