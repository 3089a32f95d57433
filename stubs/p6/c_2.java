// Stand-in for Gson's @SerializedName under its renamed name p6.c_2: the JSON name of a field.
// o6.e_2 (the Gson stand-in) reads it when it names fields.
package p6;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface c_2 {
    String value();
}
