/*
 * Base for converters that read a T from a v6.a_2 and write a T to a v6.b_2. nullSafe wraps an
 * adapter with null handling, and toJsonTree writes into an r6.f_2 and returns its result as a
 * JsonElement.
 */
package app.json;

import com.google.gson.stream.JsonToken;

import java.io.IOException;

public abstract class TypeAdapter<T> {
	public abstract T read(v6.a_2 in);

	public abstract void write(v6.b_2 out, T value);

	/**
	 * The wrapper returns null without calling the wrapped read when i0() reports JsonToken.NULL
	 * (after calling Q()). On write, a null value goes to C() instead of the wrapped write.
	 */
	public final TypeAdapter<T> nullSafe() {
		return new TypeAdapter<T>() {
			@Override 
			public T read(v6.a_2 in) {
				if (in.i0() == JsonToken.NULL) {
					in.Q();
					return null;
				} else {
					return TypeAdapter.this.read(in);
				}
			}

			@Override
			public void write(v6.b_2 out, T value) {
				if (value == null) {
					out.C();
				} else {
					TypeAdapter.this.write(out, value);
				}
			}
		};
	}

	public final JsonElement toJsonTree(T obj) {
		try {
			// Keeps the IOException handler legal, since write() declares no checked exception.
			if (false) {
				throw (IOException) null;
			}
			r6.f_2 jsonTreeWriter = new r6.f_2();
			write(jsonTreeWriter, obj);
			return jsonTreeWriter.x0();
		} catch (IOException e) {
			// Any IOException is rethrown unchecked as JsonIOException.
			throw new JsonIOException(e);
		}
	}
}
