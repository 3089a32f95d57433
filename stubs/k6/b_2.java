// Stand-in for Gson's TypeToken under its renamed name k6.b_2: an anonymous subclass captures the
// generic type that b() returns, as TypeToken.getType() does.
package k6;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class b_2<T> {
    public Type b() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
