package selection;

/** Asked to try again after a loading error. */
public interface RetryCallback {

    void onRetry();
}
