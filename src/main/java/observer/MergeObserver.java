package observer;

/**
 * Listens to a running video merge in MergerService (added with addObserver). The service calls it
 * from the executor's callbacks.
 */
public interface MergeObserver {
    /** index: the 1-based input being merged now; count: the number of inputs. */
    void onFileIndexChanged(int index, int count);

    /** percent: 0..100; totalDuration: the output's length in ms. */
    void onProgressUpdate(double percent, Long totalDuration);

    void onMergeSuccess();

    void onMergeFailed(boolean isCancelled, String message);

    void onFinish();
}
