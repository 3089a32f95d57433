// Stand-in for Gson's $Gson$Preconditions under its renamed name q6.a_2: b is checkNotNull.
package q6;

import java.util.Objects;

public final class a_2 {
    private a_2() {
    }

    public static <T> T b(T obj) {
        return Objects.requireNonNull(obj);
    }
}
