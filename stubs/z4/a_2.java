// Stand-in for ExoPlayer's Assertions under its renamed name z4.a_2: hands on to the served
// com.google.android.exoplayer2.util.Assertions.
package z4;

import com.google.android.exoplayer2.util.Assertions;

public final class a_2 {
    private a_2() {
    }

    /** checkArgument */
    public static void a(boolean expression) {
        Assertions.checkArgument(expression);
    }

    /** checkState */
    public static void g(boolean expression) {
        Assertions.checkState(expression);
    }
}
