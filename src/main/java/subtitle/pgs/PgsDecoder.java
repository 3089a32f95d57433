/*
 * Decodes bitmap subtitle samples into ExoPlayer cues. decode first inflates zlib data if present,
 * then walks the sample section by section with parseSegment. parseSegment hands palette, object
 * and presentation sections to ImageState; on an end section it asks ImageState for a cue and
 * resets it. ImageState collects a palette, run-length pixel data that may arrive over several
 * sections, and the plane size and offsets, and yields a cue only when all of these are complete.
 * The cues of one sample are returned together as a StaticSubtitle.
 */
package subtitle.pgs;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.Inflater;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SimpleSubtitleDecoder;
import com.google.android.exoplayer2.text.Subtitle;

import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

public final class PgsDecoder extends SimpleSubtitleDecoder {
    /**
     * Wraps each sample's bytes and is re-pointed at the inflated output when inflation succeeds.
     */
    private final ParsableByteArray inputBuffer = new ParsableByteArray();
    private final ParsableByteArray outputBuffer = new ParsableByteArray();
    private final ImageState imageState = new ImageState();
    /**
     * Created for the first compressed sample and reused after that.
     */
    private Inflater inflater;

    public PgsDecoder() {
        super(PgsDecoder.class.getSimpleName());
    }

    // Data starting with the zlib header byte (0x78) is inflated in place.
    private void inflateSegment(ParsableByteArray sup) {
        if (sup.bytesLeft() <= 0 || sup.peekUnsignedByte() != 120) {
            return;
        }
        if (this.inflater == null) {
            this.inflater = new Inflater();
        }
        // If inflation fails, the input keeps its bytes and is parsed as raw sections.
        if (Util.inflate(sup, this.outputBuffer, this.inflater)) {
            sup.reset(this.outputBuffer.getData(), this.outputBuffer.limit());
        }
    }

    /**
     * Each section is a 1-byte type and a 2-byte big-endian length, followed by the payload. For
     * example, type 22 with length 19 at position 0 has its payload at 3–21, and the next section
     * starts at 22.
     */
    private static Cue parseSegment(ParsableByteArray buffer, ImageState state) {
        Cue result;
        int limit = buffer.limit();
        int sectionType = buffer.readUnsignedByte();
        int sectionLength = buffer.readUnsignedShort();
        int nextSectionPosition = buffer.getPosition() + sectionLength;
        // A section running past the end moves the position to the limit, which ends decode's loop
        // without further cues.
        if (nextSectionPosition > limit) {
            buffer.setPosition(limit);
            return null;
        }
        // 128 ends a display set and yields the cue built so far.
        if (sectionType == 128) {
            result = state.d();
            state.h();
        } else {
            result = null;
            // Other types are skipped unread; setPosition below also skips any bytes a handler
            // left unread after returning early.
            switch (sectionType) {
                case 20:
                    state.g(buffer, sectionLength);
                    break;
                case 21:
                    state.e(buffer, sectionLength);
                    break;
                case 22:
                    state.f(buffer, sectionLength);
                    break;
            }
        }
        buffer.setPosition(nextSectionPosition);
        return result;
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        // ImageState is reset for every sample, so a cue needs all of its sections within one
        // sample.
        this.inputBuffer.reset(data, size);
        inflateSegment(this.inputBuffer);
        this.imageState.h();
        ArrayList<Cue> cues = new ArrayList<>();
        // 3 is the section header size; fewer trailing bytes are left unparsed.
        while (this.inputBuffer.bytesLeft() >= 3) {
            Cue lastCue = parseSegment(this.inputBuffer, this.imageState);
            if (lastCue != null) {
                cues.add(lastCue);
            }
        }
        return new StaticSubtitle(Collections.unmodifiableList(cues));
    }

    private static final class ImageState {
        /**
         * Sized by the first object fragment; its position counts the bytes received, and d draws
         * only once the position reaches the limit.
         */
        private final ParsableByteArray imageData;
        private int imageHeight;
        private int imageWidth;
        private boolean paletteReady;
        /**
         * 256 ARGB entries, indexed by the one-byte colour index in the pixel data.
         */
        private final int[] palette;
        /**
         * The plane size and offsets are set by f; d divides the offsets and image size by the
         * plane size to place the cue.
         */
        private int planeHeight;
        private int planeWidth;
        private int xOffset;
        private int yOffset;

        public ImageState() {
            this.imageData = new ParsableByteArray();
            this.palette = new int[256];
        }

        /**
         * After 3 skipped bytes, the top bit of a flag byte marks the first fragment. That
         * fragment carries a 3-byte length that counts the 4 width and height bytes, so the buffer
         * is sized length − 4 and 7 header bytes come out of this fragment's data. Example:
         * segmentLength 100 with length 500 gives a 496-byte buffer and copies 89 bytes now. Later
         * fragments without the flag append the rest, each clamped to the space left.
         */
        private void e(ParsableByteArray buffer, int segmentLength) {
            if (segmentLength < 4) {
                return;
            }
            buffer.skipBytes(3);
            boolean isBaseSegment = (buffer.readUnsignedByte() & 128) != 0;
            int dataLength = segmentLength - 4;
            if (isBaseSegment) {
                if (dataLength < 7) {
                    return;
                }
                int bitmapDataRlength = buffer.readUnsignedInt24();
                if (bitmapDataRlength < 4) {
                    return;
                }
                this.imageWidth = buffer.readUnsignedShort();
                this.imageHeight = buffer.readUnsignedShort();
                this.imageData.reset(bitmapDataRlength - 4);
                dataLength -= 7;
            }
            int position = this.imageData.getPosition();
            int limit = this.imageData.limit();
            if (position >= limit || dataLength <= 0) {
                return;
            }
            int bytesToRead = Math.min(dataLength, limit - position);
            buffer.readBytes(this.imageData.getData(), position, bytesToRead);
            this.imageData.setPosition(position + bytesToRead);
        }

        /**
         * Needs 19 payload bytes: the plane width and height, 11 skipped bytes, then the x and y
         * offsets used for the cue.
         */
        private void f(ParsableByteArray buffer, int segmentLength) {
            if (segmentLength < 19) {
                return;
            }
            this.planeWidth = buffer.readUnsignedShort();
            this.planeHeight = buffer.readUnsignedShort();
            buffer.skipBytes(11);
            this.xOffset = buffer.readUnsignedShort();
            this.yOffset = buffer.readUnsignedShort();
        }

        // Palette entries are Y, Cr, Cb, alpha and are converted to ARGB.
        private void g(ParsableByteArray buffer, int segmentLength) {
            // The payload is 2 header bytes plus 5-byte entries, so length mod 5 must be 2; a
            // length of 12 gives 12 / 5 = 2 entries.
            if (segmentLength % 5 != 2) {
                return;
            }
            buffer.skipBytes(2);
            // Clearing the palette first makes every index not listed fully transparent (0).
            Arrays.fill(this.palette, 0);
            int entryCount = segmentLength / 5;
            for (int i = 0; i < entryCount; i++) {
                int index = buffer.readUnsignedByte();
                int y = buffer.readUnsignedByte();
                int cr = buffer.readUnsignedByte();
                int cb = buffer.readUnsignedByte();
                int alpha = buffer.readUnsignedByte();
                double yValue = y;
                double crValue = cr - 128;
                double cbValue = cb - 128;
                // Each channel is clamped to 0–255 before packing; for example Y 128, Cr 128, Cb
                // 128 and alpha 255 give 0xFF808080.
                this.palette[index] = (Util.constrainValue((int) ((1.402d * crValue) + yValue), 0, 255) << 16) | (alpha << 24) | (Util.constrainValue((int) ((yValue - (0.34414d * cbValue)) - (crValue * 0.71414d)), 0, 255) << 8) | Util.constrainValue((int) ((1.772d * cbValue) + yValue), 0, 255);
            }
            this.paletteReady = true;
        }

        /**
         * Returns null until the plane size, image size, a completely received pixel buffer and a
         * palette are all present, or when width × height would not fit in an int array length.
         */
        public Cue d() {
            int index;
            if (this.planeWidth == 0 || this.planeHeight == 0 || this.imageWidth == 0 || this.imageHeight == 0 || this.imageData.limit() == 0 || this.imageData.getPosition() != this.imageData.limit() || !this.paletteReady) {
                return null;
            }
            if ((long) this.imageWidth * this.imageHeight > Integer.MAX_VALUE) {
                return null;
            }
            this.imageData.setPosition(0);
            int[] argbBitmapData = new int[this.imageWidth * this.imageHeight];
            int bitmapDataIndex = 0;
            // Run-length decoding of the object data.
            while (bitmapDataIndex < argbBitmapData.length) {
                int colorIndex = this.imageData.readUnsignedByte();
                // A non-zero byte is a single pixel of that palette colour.
                if (colorIndex != 0) {
                    index = bitmapDataIndex + 1;
                    argbBitmapData[bitmapDataIndex] = this.palette[colorIndex];
                } else {
                    int switchBits = this.imageData.readUnsignedByte();
                    // A pair of zero bytes marks a line end and writes nothing.
                    if (switchBits == 0) {
                        continue;
                    }
                    // Bit 64 selects a 14-bit run length that uses the next byte, and bit 128
                    // takes a palette colour from the byte after; otherwise the colour is
                    // transparent 0. So 00 C1 02 07 fills 258 pixels with palette[7], and 00 05
                    // fills 5 transparent pixels.
                    int runLength = (switchBits & 64) == 0 ? switchBits & 63 : ((switchBits & 63) << 8) | this.imageData.readUnsignedByte();
                    int color = (switchBits & 128) == 0 ? 0 : this.palette[this.imageData.readUnsignedByte()];
                    // A run is cut off at the end of the array.
                    index = Math.min(bitmapDataIndex + runLength, argbBitmapData.length);
                    Arrays.fill(argbBitmapData, bitmapDataIndex, index, color);
                }
                bitmapDataIndex = index;
            }
            Bitmap bitmap = Bitmap.createBitmap(argbBitmapData, this.imageWidth, this.imageHeight, Bitmap.Config.ARGB_8888);
            // Positions are fractions of the plane with start anchors; for example xOffset 480 on
            // a 1920-wide plane gives position 0.25, and a 960-wide image gives size 0.5.
            return new Cue.Builder().setBitmap(bitmap).setPosition((float) this.xOffset / this.planeWidth).setPositionAnchor(0).setLine((float) this.yOffset / this.planeHeight, 0).setLineAnchor(0).setSize((float) this.imageWidth / this.planeWidth).setBitmapHeight((float) this.imageHeight / this.planeHeight).build();
        }

        /**
         * Palette values are kept, but with paletteReady false a new palette section is needed
         * before the next cue.
         */
        public void h() {
            this.planeWidth = 0;
            this.planeHeight = 0;
            this.xOffset = 0;
            this.yOffset = 0;
            this.imageWidth = 0;
            this.imageHeight = 0;
            this.imageData.reset(0);
            this.paletteReady = false;
        }
    }
}
