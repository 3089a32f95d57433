// Stand-in for ExoPlayer's Cue in its renamed package m4, with its builder's renamed members: the
// builder hands on to the served com.google.android.exoplayer2.text.Cue.Builder.
package m4;

import android.graphics.Bitmap;

public final class Cue {
    public final com.google.android.exoplayer2.text.Cue cue;

    private Cue(com.google.android.exoplayer2.text.Cue cue) {
        this.cue = cue;
    }

    public static final class Builder {
        private final com.google.android.exoplayer2.text.Cue.Builder builder =
                new com.google.android.exoplayer2.text.Cue.Builder();

        public Builder setBitmap(Bitmap bitmap) {
            builder.setBitmap(bitmap);
            return this;
        }

        /** setPosition */
        public Builder k(float position) {
            builder.setPosition(position);
            return this;
        }

        /** setPositionAnchor */
        public Builder l(int anchor) {
            builder.setPositionAnchor(anchor);
            return this;
        }

        /** setLine */
        public Builder h(float line, int lineType) {
            builder.setLine(line, lineType);
            return this;
        }

        /** setLineAnchor */
        public Builder i(int anchor) {
            builder.setLineAnchor(anchor);
            return this;
        }

        /** setSize */
        public Builder n(float size) {
            builder.setSize(size);
            return this;
        }

        /** setBitmapHeight */
        public Builder g(float height) {
            builder.setBitmapHeight(height);
            return this;
        }

        /** build */
        public Cue a() {
            return new Cue(builder.build());
        }
    }
}
