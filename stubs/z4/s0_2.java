// Stand-in for ExoPlayer's Util under its renamed name z4.s0_2: c0 is getUserAgent, handed on to
// the served Util.
package z4;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

public final class s0_2 {
    public static String c0(Context context, String applicationName) {
        return Util.getUserAgent(context, applicationName);
    }
}
