// Stand-in for Gson's GsonBuilder under the name app.json.GsonBuilder: hands on to the served
// com.google.gson.GsonBuilder and builds the o6.e_2 Gson stand-in, which names fields by p6.c_2.
package app.json;

import java.lang.reflect.Type;

public class GsonBuilder {
    private final com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();

    /** registerTypeAdapter */
    public GsonBuilder d(Type type, Object typeAdapter) {
        builder.registerTypeAdapter(type, typeAdapter);
        return this;
    }

    /** excludeFieldsWithModifiers */
    public GsonBuilder c(int... modifiers) {
        builder.excludeFieldsWithModifiers(modifiers);
        return this;
    }

    public GsonBuilder excludeFieldsWithModifiers(int... modifiers) {
        return c(modifiers);
    }

    /** create */
    public o6.e_2 b() {
        return new o6.e_2(builder);
    }

    public o6.e_2 create() {
        return b();
    }
}
