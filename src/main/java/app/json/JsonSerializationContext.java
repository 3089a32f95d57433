package app.json;

/**
 * What a JsonSerializer is given to serialize the values inside the one it handles.
 */
public interface JsonSerializationContext {
}
