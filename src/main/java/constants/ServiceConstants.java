package constants;

/**
 * Values of the batch processing service.
 */
public class ServiceConstants {
    /** Extra of the NEW_CONVERSION broadcast: the queue index of the job that has started. */
    public static final String EXTRA_CURRENT_INDEX = "current_process_index";
    /** Pause between the end of one job and the start of the next one. */
    public static final long NEXT_PROCESS_DELAY_MS = 1000L;
}
