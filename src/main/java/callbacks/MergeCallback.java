package callbacks;

import observer.MergeObserver;

/**
 * The processing screen's side of a merge: MergerService's observer calls under the names the
 * screen uses.
 */
public interface MergeCallback extends MergeObserver {
    void onMergeProgress(int currentProgress, int total);

    void onProgressChanged(double progress, long expSize);

    void finishWithMessage(boolean handled, String message);

    @Override
    default void onFileIndexChanged(int index, int count) {
        onMergeProgress(index, count);
    }

    @Override
    default void onProgressUpdate(double percent, Long totalDuration) {
        onProgressChanged(percent, totalDuration == null ? 0 : totalDuration);
    }

    @Override
    default void onMergeFailed(boolean isCancelled, String message) {
        finishWithMessage(isCancelled, message);
    }
}
