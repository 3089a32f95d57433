package subtitle;

/** A subtitle sample to decode, with its time and flags (4: end of stream, 0x80000000: decode only). */
public class DecoderInputBuffer {
    public long timeUs;
    protected int flags;

    public boolean isEndOfStream() {
        return (flags & 4) != 0;
    }

    public boolean isDecodeOnly() {
        return (flags & 0x80000000) != 0;
    }

    public void clear() {
        flags = 0;
        timeUs = 0;
    }
}
