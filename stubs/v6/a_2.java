// Stand-in for Gson's JsonReader under its renamed name v6.a_2: the served
// com.google.gson.stream.JsonReader, with peek (i0) and nextNull (Q) failing unchecked.
package v6;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.Reader;

import app.json.JsonIOException;

public class a_2 extends JsonReader {
    public a_2(Reader in) {
        super(in);
    }

    /** peek */
    public JsonToken i0() {
        try {
            return peek();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    /** nextNull */
    public void Q() {
        try {
            nextNull();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }
}
