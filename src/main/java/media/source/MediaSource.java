package media.source;

import android.os.Handler;

import m3.i1_2;
import m3.n2_2;

public interface MediaSource {

    /**
     * Callback type taken by prepareSource, disable and the add and remove source-info listener
     * methods.
     */
    public interface SourceInfoListener {
        void onSourceInfoRefreshed(MediaSource mediaSource, n2_2 timeline);
    }

    void addDrmEventListener(Handler handler, com.google.android.exoplayer2.drm.k_2 drmEventListener);

    void addEventListener(Handler handler, MediaSourceEventListener mediaSourceEventListener);

    void addSourceInfoListener(SourceInfoListener sourceInfoListener);

    MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, y4.b_2 allocator, long startPosition);

    void disable(SourceInfoListener sourceInfoListener);

    i1_2 getMediaItem();

    n2_2 getInitialTimeline();

    boolean isSingleWindow();

    void maybeThrowSourceInfoRefreshError();

    void prepareSource(SourceInfoListener sourceInfoListener, y4.d0_2 transferListener);

    void releasePeriod(MediaPeriod mediaPeriod);

    void removeDrmEventListener(com.google.android.exoplayer2.drm.k_2 drmEventListener);

    void removeEventListener(MediaSourceEventListener mediaSourceEventListener);

    void removeSourceInfoListener(SourceInfoListener sourceInfoListener);

    /**
     * Every constructor forwards its arguments to BaseMediaPeriodId unchanged. This subclass only
     * narrows the type returned by copyWithPeriodUid.
     */
    public static final class MediaPeriodId extends BaseMediaPeriodId {
        public MediaPeriodId(Object periodUid) {
            super(periodUid);
        }

        public MediaPeriodId(Object periodUid, int index, int subIndex, long sequenceNumber) {
            super(periodUid, index, subIndex, sequenceNumber);
        }

        public MediaPeriodId(Object periodUid, long sequenceNumber, int index) {
            super(periodUid, sequenceNumber, index);
        }

        public MediaPeriodId(BaseMediaPeriodId baseMediaPeriodId) {
            super(baseMediaPeriodId);
        }

        /**
         * Wraps the result of withPeriodUid so callers receive a MediaPeriodId rather than the
         * base type.
         */
        public MediaPeriodId copyWithPeriodUid(Object periodUid) {
            return new MediaPeriodId(super.withPeriodUid(periodUid));
        }
    }
}
