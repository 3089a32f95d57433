// Stand-in for Gson's JsonTreeWriter under its renamed name r6.f_2: writes JSON text, and x0 (get)
// returns the value written as an app.json element. app.json has elements for primitives only, so
// a written null gives null and an object or array fails.
package r6;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.StringWriter;

public class f_2 extends v6.b_2 {
    private final StringWriter text;

    public f_2() {
        this(new StringWriter());
    }

    private f_2(StringWriter text) {
        super(text);
        this.text = text;
    }

    /** get */
    public app.json.JsonElement x0() {
        JsonElement value = JsonParser.parseString(text.toString());
        if (value.isJsonNull()) {
            return null;
        }
        if (!value.isJsonPrimitive()) {
            throw new UnsupportedOperationException("No app.json element for " + value);
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return new app.json.JsonPrimitive(primitive.getAsBoolean());
        }
        if (primitive.isNumber()) {
            return new app.json.JsonPrimitive(primitive.getAsNumber());
        }
        return new app.json.JsonPrimitive(primitive.getAsString());
    }
}
