/*
 * Declares what a media source offers the player: listeners for media and DRM events, preparation
 * with a SourceInfoListener, and the creation and release of MediaPeriod objects.
 * SourceInfoListener receives the source itself together with an n2_2 value. The nested
 * MediaPeriodId extends ExoPlayer's class, so the period identifiers given to createPeriod carry
 * this package's type.
 */
package media.source;

import android.os.Handler;

import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import m3.i1_2;
import m3.n2_2;

public interface MediaSource {

    /**
     * This is the callback handed to prepareSource. Because it receives the reporting source, one
     * listener can serve several sources.
     */
    public interface SourceInfoListener {
        void onSourceInfoRefreshed(MediaSource mediaSource, n2_2 timeline);
    }

    /**
     * The add methods take a Handler with each listener, but the remove methods take only the
     * listener, so the listener object identifies a registration.
     */
    void addDrmEventListener(Handler handler, DrmSessionEventListener drmEventListener);

    void addEventListener(Handler handler, MediaSourceEventListener mediaSourceEventListener);

    void addSourceInfoListener(SourceInfoListener sourceInfoListener);

    /**
     * Takes the period identifier, an Allocator and a start position; each period created here is
     * handed back through releasePeriod.
     */
    MediaPeriod createPeriod(MediaPeriodId mediaPeriodId, Allocator allocator, long startPosition);

    void disable(SourceInfoListener sourceInfoListener);

    i1_2 getMediaItem();

    n2_2 getInitialTimeline();

    boolean isSingleWindow();

    void maybeThrowSourceInfoRefreshError();

    void prepareSource(SourceInfoListener sourceInfoListener, TransferListener transferListener);

    void releasePeriod(MediaPeriod mediaPeriod);

    void removeDrmEventListener(DrmSessionEventListener drmEventListener);

    void removeEventListener(MediaSourceEventListener mediaSourceEventListener);

    void removeSourceInfoListener(SourceInfoListener sourceInfoListener);

    /**
     * Every constructor forwards its arguments to ExoPlayer's MediaPeriodId unchanged. This subclass only
     * narrows the type returned by copyWithPeriodUid.
     */
    public static final class MediaPeriodId extends com.google.android.exoplayer2.source.MediaPeriodId {
        public MediaPeriodId(Object periodUid) {
            super(periodUid);
        }

        public MediaPeriodId(Object periodUid, int index, int subIndex, long sequenceNumber) {
            super(periodUid, index, subIndex, sequenceNumber);
        }

        public MediaPeriodId(Object periodUid, long sequenceNumber, int index) {
            super(periodUid, sequenceNumber, index);
        }

        public MediaPeriodId(com.google.android.exoplayer2.source.MediaPeriodId baseMediaPeriodId) {
            super(baseMediaPeriodId);
        }

        /**
         * Wraps the base copyWithPeriodUid result so callers receive a MediaPeriodId rather than the
         * base type.
         */
        public MediaPeriodId copyWithPeriodUid(Object periodUid) {
            return new MediaPeriodId(super.copyWithPeriodUid(periodUid));
        }
    }
}
