// Stand-in for ExoPlayer's Consumer under its renamed name z4.f_2: takes a value.
package z4;

public interface f_2<T> {
    /** accept */
    void a(T t);
}
