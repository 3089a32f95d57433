package app.json;

/**
 * A JSON value. Kinds that have no text form throw from getAsString.
 */
public abstract class JsonElement {
    public String getAsString() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }
}
