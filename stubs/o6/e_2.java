// Stand-in for Gson's Gson class under its renamed name o6.e_2: hands on to the served
// com.google.gson.Gson. A field is named by its p6.c_2 or app.json.FieldKey annotation, as Gson's
// @SerializedName names it, else by its own name.
package o6;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import app.json.FieldKey;
import p6.c_2;

public class e_2 {
    private final Gson gson;

    public e_2() {
        this(new GsonBuilder());
    }

    public e_2(GsonBuilder builder) {
        this.gson = builder.setFieldNamingStrategy(e_2::fieldName).create();
    }

    private static String fieldName(Field field) {
        c_2 name = field.getAnnotation(c_2.class);
        if (name != null) {
            return name.value();
        }
        FieldKey key = field.getAnnotation(FieldKey.class);
        return key != null ? key.value() : field.getName();
    }

    public <T> T h(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T i(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String r(Object src) {
        return gson.toJson(src);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
