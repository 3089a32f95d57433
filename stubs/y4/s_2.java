// Stand-in for ExoPlayer's DefaultDataSourceFactory under its renamed name y4.s_2; the player
// stand-in reads the media itself.
package y4;

import android.content.Context;

public final class s_2 {
    public s_2(Context context, String userAgent) {
    }
}
