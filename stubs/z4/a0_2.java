// Stand-in for ExoPlayer's ParsableBitArray under its renamed name z4.a0_2: hands each call on to
// the served com.google.android.exoplayer2.util.ParsableBitArray.
package z4;

import com.google.android.exoplayer2.util.ParsableBitArray;

import java.nio.charset.Charset;

public final class a0_2 {
    private final ParsableBitArray bits;

    public a0_2(byte[] data, int limit) {
        bits = new ParsableBitArray(data, limit);
    }

    /** getBytePosition */
    public int d() {
        return bits.getBytePosition();
    }

    /** readBits */
    public int h(int numBits) {
        return bits.readBits(numBits);
    }

    /** readBytesAsString */
    public String l(int length, Charset charset) {
        return bits.readBytesAsString(length, charset);
    }

    /** setPosition */
    public void p(int position) {
        bits.setPosition(position);
    }

    /** skipBits */
    public void r(int numBits) {
        bits.skipBits(numBits);
    }

    /** skipBytes */
    public void s(int length) {
        bits.skipBytes(length);
    }
}
