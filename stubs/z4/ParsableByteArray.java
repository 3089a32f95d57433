// Stand-in for ExoPlayer's ParsableByteArray in its renamed package z4, with its renamed members:
// hands each call on to the served com.google.android.exoplayer2.util.ParsableByteArray.
package z4;

public final class ParsableByteArray {
    final com.google.android.exoplayer2.util.ParsableByteArray bytes =
            new com.google.android.exoplayer2.util.ParsableByteArray();

    /** readUnsignedByte */
    public int D() {
        return bytes.readUnsignedByte();
    }

    /** readUnsignedInt24 */
    public int G() {
        return bytes.readUnsignedInt24();
    }

    /** readUnsignedShort */
    public int J() {
        return bytes.readUnsignedShort();
    }

    /** reset(limit) */
    public void L(int limit) {
        bytes.reset(limit);
    }

    /** setPosition */
    public void P(int position) {
        bytes.setPosition(position);
    }

    /** skipBytes */
    public void Q(int count) {
        bytes.skipBytes(count);
    }

    /** bytesLeft */
    public int a() {
        return bytes.bytesLeft();
    }

    /** getData */
    public byte[] d() {
        return bytes.getData();
    }

    /** getPosition */
    public int e() {
        return bytes.getPosition();
    }

    /** limit */
    public int f() {
        return bytes.limit();
    }

    /** peekUnsignedByte */
    public int h() {
        return bytes.peekUnsignedByte();
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        bytes.readBytes(buffer, offset, length);
    }

    public void reset(byte[] data, int limit) {
        bytes.reset(data, limit);
    }
}
