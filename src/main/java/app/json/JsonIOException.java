package app.json;

/**
 * An I/O failure while JSON is read or written, thrown unchecked.
 */
public final class JsonIOException extends RuntimeException {
    public JsonIOException(Throwable cause) {
        super(cause);
    }
}
