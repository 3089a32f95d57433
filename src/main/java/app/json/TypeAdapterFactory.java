/*
 * Contract for producing a TypeAdapter for a requested TypeToken, given the Gson instance.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public interface TypeAdapterFactory {
	<T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken);
}
