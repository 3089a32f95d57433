// Stand-in for ExoPlayer's Assertions in the package common: hands on to the served
// com.google.android.exoplayer2.util.Assertions.
package common;

public final class Assertions {
    private Assertions() {
    }

    public static void checkArgument(boolean expression) {
        com.google.android.exoplayer2.util.Assertions.checkArgument(expression);
    }

    public static void checkState(boolean expression) {
        com.google.android.exoplayer2.util.Assertions.checkState(expression);
    }
}
