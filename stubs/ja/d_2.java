// Stand-in for LiTr's TrackTransform under its renamed name ja.d_2 (builder a_2): one source track,
// its place in the target and the format it is encoded to (null: copied as it is).
package ja;

import android.media.MediaFormat;

import ra.e_2;
import ra.g_2;

public class d_2 {
    public final g_2 source;
    public final int sourceTrack;
    public final e_2 target;
    public final int targetTrack;
    public final MediaFormat targetFormat;

    private d_2(a_2 builder) {
        this.source = builder.source;
        this.sourceTrack = builder.sourceTrack;
        this.target = builder.target;
        this.targetTrack = builder.targetTrack;
        this.targetFormat = builder.targetFormat;
    }

    public static class a_2 {
        private final g_2 source;
        private final int sourceTrack;
        private final e_2 target;
        private int targetTrack;
        private MediaFormat targetFormat;

        public a_2(g_2 source, int sourceTrack, e_2 target) {
            this.source = source;
            this.sourceTrack = sourceTrack;
            this.target = target;
        }

        /** setTargetTrack */
        public a_2 f(int targetTrack) {
            this.targetTrack = targetTrack;
            return this;
        }

        /** setTargetFormat */
        public a_2 e(MediaFormat targetFormat) {
            this.targetFormat = targetFormat;
            return this;
        }

        /** setDecoder: ffmpeg decodes */
        public a_2 c(la.e_2 decoder) {
            return this;
        }

        /** setEncoder: ffmpeg encodes */
        public a_2 b(la.d_2 encoder) {
            return this;
        }

        /** setRenderer: ffmpeg scales */
        public a_2 d(sa.e_2 renderer) {
            return this;
        }

        /** build */
        public d_2 a() {
            return new d_2(this);
        }
    }
}
