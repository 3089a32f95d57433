/*
 * Throws NullPointerException on a null reference, else returns it unchanged.
 */
package inject;

final class Preconditions {
    private Preconditions() {
    }

    static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
