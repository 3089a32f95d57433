package app.json;

import com.google.gson.Gson;

/**
 * Builds an adapter for the given type token from the Gson instance.
 */
public interface TypeAdapterFactory {
	<T> TypeAdapter<T> create(Gson gson, u6.a_2<T> typeToken);
}
