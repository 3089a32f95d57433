// Stand-in for ExoPlayer's Util in the package common: hands on to the served
// com.google.android.exoplayer2.util.Util.
package common;

public final class Util {
    private Util() {
    }

    public static <T> T castNonNull(T value) {
        return com.google.android.exoplayer2.util.Util.castNonNull(value);
    }
}
