package buffer;

/** An output buffer whose owner takes it back when it is released. */
public abstract class BaseOutputBuffer {

    public interface Releaser<S> {
        void release(S outputBuffer);
    }
}
