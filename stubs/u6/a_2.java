// Stand-in for Gson's TypeToken under its renamed name u6.a_2: an anonymous subclass captures the
// generic type that f() returns, as TypeToken.getType() does.
package u6;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {
    public Type f() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
