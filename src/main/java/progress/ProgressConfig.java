package progress;

import constants.ServiceConstants;

/**
 * Extra keys and session flags shared by the screens that hand work to the batch queue.
 */
public class ProgressConfig {
    /** Set by the screens that open the batch list right after queueing; the list then starts. */
    public static final String EXTRA_IS_GUIDED = "is_guided";
    /** The index of the job that the processing service has just started. */
    public static final String EXTRA_PROCESS_INDEX = ServiceConstants.EXTRA_CURRENT_INDEX;

    /** Raised each time the batch queue is reset. */
    public static boolean isBatchReset = false;
    /** The batch button guide is shown at most once per session. */
    public static boolean showBatchGuide = true;
}
