// Stand-in for ExoPlayer's Util in its renamed package z4: hands on to the served
// com.google.android.exoplayer2.util.Util.
package z4;

import java.util.zip.Inflater;

public final class Util {
    private Util() {
    }

    public static boolean inflate(ParsableByteArray input, ParsableByteArray output, Inflater inflater) {
        return com.google.android.exoplayer2.util.Util.inflate(input.bytes, output.bytes, inflater);
    }

    /** constrainValue */
    public static int q(int value, int min, int max) {
        return com.google.android.exoplayer2.util.Util.constrainValue(value, min, max);
    }
}
