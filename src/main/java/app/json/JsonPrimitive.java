/*
 * Holds one JSON scalar (a Boolean, Number or String) and converts it on demand to string, boolean
 * or numeric form. q() wraps a stored String as a LazilyParsedNumber, so the numeric getters also
 * work on numeric text. equals and hashCode compare numbers by value rather than by boxed type.
 */
package app.json;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.LazilyParsedNumber;

import java.math.BigInteger;

public final class JsonPrimitive extends JsonElement {
	/**
	 * Set once by a constructor that rejects null, so it is always a Boolean, Number or String.
	 */
	private final Object value;

	public JsonPrimitive(Boolean bool) {
		this.value = $Gson$Preconditions.checkNotNull(bool);
	}

	public JsonPrimitive(Number number) {
		this.value = $Gson$Preconditions.checkNotNull(number);
	}

	public JsonPrimitive(String str) {
		this.value = $Gson$Preconditions.checkNotNull(str);
	}

	/**
	 * Only BigInteger, Long, Integer, Short and Byte count as integral. Double, Float and
	 * BigDecimal do not, so those are compared as doubles.
	 */
	private static boolean isIntegral(JsonPrimitive primitive) {
		Object value = primitive.value;
		if (!(value instanceof Number)) {
			return false;
		}
		Number number = (Number) value;
		return (number instanceof BigInteger) || (number instanceof Long) || (number instanceof Integer) || (number instanceof Short) || (number instanceof Byte);
	}

	/**
	 * Integral pairs compare by longValue, so Integer 5 equals Long 5. Other number pairs compare
	 * by doubleValue, so Integer 5 equals Double 5.0. Anything else uses the stored value's
	 * equals, so the string "5" does not equal the number 5.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean z = true;
		if (this == obj) {
			return true;
		}
		if (obj == null || JsonPrimitive.class != obj.getClass()) {
			return false;
		}
		JsonPrimitive jsonPrimitive = (JsonPrimitive) obj;
		if (this.value == null) {
			return jsonPrimitive.value == null;
		} else if (isIntegral(this) && isIntegral(jsonPrimitive)) {
			if (q().longValue() != jsonPrimitive.q().longValue()) {
				z = false;
			}
			return z;
		} else {
			Object obj2 = this.value;
			if (!(obj2 instanceof Number) || !(jsonPrimitive.value instanceof Number)) {
				return obj2.equals(jsonPrimitive.value);
			}
			double doubleValue = q().doubleValue();
			double doubleValue2 = jsonPrimitive.q().doubleValue();
			// The NaN test is needed because NaN != NaN in Java; when both sides are NaN, z stays
			// true and they count as equal.
			if (doubleValue != doubleValue2 && (!Double.isNaN(doubleValue) || !Double.isNaN(doubleValue2))) {
				z = false;
			}
			return z;
		}
	}

	@Override
	public String getAsString() {
		if (isNumber()) {
			return q().toString();
		}
		if (isBoolean()) {
			return ((Boolean) this.value).toString();
		}
		return (String) this.value;
	}

	/**
	 * Folds the 64-bit long, or the double's bit pattern, into 32 bits by XORing the high half
	 * into the low half; for example, Long 5 hashes to 5.
	 */
	@Override
	public int hashCode() {
		long doubleToLongBits;
		if (this.value == null) {
			return 31;
		}
		if (isIntegral(this)) {
			doubleToLongBits = q().longValue();
		} else {
			Object obj = this.value;
			if (!(obj instanceof Number)) {
				return obj.hashCode();
			}
			doubleToLongBits = Double.doubleToLongBits(q().doubleValue());
		}
		return (int) ((doubleToLongBits >>> 32) ^ doubleToLongBits);
	}

	/**
	 * Non-boolean values are parsed from their string form, so only the text true (ignoring case)
	 * gives true; the number 1 gives false.
	 */
	public boolean getAsBoolean() {
		if (isBoolean()) {
			return ((Boolean) this.value).booleanValue();
		}
		return Boolean.parseBoolean(getAsString());
	}

	/**
	 * A String goes through Double.parseDouble and throws NumberFormatException for non-numeric
	 * text.
	 */
	public double getAsDouble() {
		return isNumber() ? q().doubleValue() : Double.parseDouble(getAsString());
	}

	/**
	 * Numbers are narrowed with intValue, so Double 2.9 gives 2. Strings must be plain integer
	 * text or parseInt throws. A Boolean throws too, since "true" is not a number.
	 */
	public int getAsInt() {
		return isNumber() ? q().intValue() : Integer.parseInt(getAsString());
	}

	public long getAsLong() {
		return isNumber() ? q().longValue() : Long.parseLong(getAsString());
	}

	/**
	 * A String is wrapped in Gson's LazilyParsedNumber. A Boolean value makes the cast throw ClassCastException.
	 */
	public Number q() {
		Object obj = this.value;
		return obj instanceof String ? new LazilyParsedNumber((String) obj) : (Number) obj;
	}

	public boolean isBoolean() {
		return this.value instanceof Boolean;
	}

	public boolean isNumber() {
		return this.value instanceof Number;
	}

	public boolean isString() {
		return this.value instanceof String;
	}
}
