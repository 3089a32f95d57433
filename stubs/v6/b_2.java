// Stand-in for Gson's JsonWriter under its renamed name v6.b_2: the served
// com.google.gson.stream.JsonWriter, with nullValue (C) failing unchecked.
package v6;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

import app.json.JsonIOException;

public class b_2 extends JsonWriter {
    public b_2(Writer out) {
        super(out);
    }

    /** nullValue */
    public void C() {
        try {
            nullValue();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
