/*
 * Contract for turning a T, with its declared Type and a context, into a JsonElement.
 */
package app.json;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    JsonElement serialize(T t, Type type, JsonSerializationContext jsonSerializationContext);
}
