// Stand-in for Gson's @SerializedName under the name app.json.FieldKey: the JSON name of a field.
// o6.e_2 (the Gson stand-in) reads it when it names fields.
package app.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface FieldKey {
    String value();
}
