// Stand-in for ExoPlayer's PlaybackException under its renamed name m3.s1_2: the served
// PlaybackException, which the player stand-in reports.
package m3;

import com.google.android.exoplayer2.PlaybackException;

public class s1_2 extends PlaybackException {
    public s1_2(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
