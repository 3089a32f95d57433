package app.wakelock;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds a partial wake lock so that the device does not go to sleep while batch processing runs.
 */
public class BatchProcessWakeLock {
    private final String processWakeLockTag = "AVMANAGER::BATCH_PROCESS_WAKE_LOCK";
    private final String batchWakeLockTag = "BATCH_WAKE_LOCK";
    PowerManager.WakeLock wakeLock;
    private Context context;

    /**
     * Creates the wake lock holder; the wake lock itself is created on first use.
     *
     * @param context context used to reach the power service
     */
    public BatchProcessWakeLock(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored context.
     *
     * @return the context
     */
    private Context getContext() {
        return context;
    }

    /**
     * Returns the wake lock, creating it on first call.
     *
     * @return instance of PowerManager.WakeLock object
     */
    private PowerManager.WakeLock getWakeLock() {
        // Created once on first use and reused afterwards.
        if (wakeLock == null) {
            PowerManager manager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, processWakeLockTag);
        }
        return wakeLock;
    }

    /**
     * Acquires the wake lock, releasing it first if it is already held.
     */
    public void acquireWakeLock() {
        try {
            // A held lock is released before acquiring, so it holds at most one count and a single
            // release frees it.
            if (getWakeLock().isHeld())
                getWakeLock().release();
            // No timeout is given, so the lock stays held until releaseWakeLock runs.
            getWakeLock().acquire();
        } catch (Exception e) {
            // Failures are ignored.
        }
    }

    /**
     * Releases the wake lock if it is held.
     */
    public void releaseWakeLock() {
        // Exceptions are swallowed, so callers cannot tell whether the lock was actually released.
        try {
            if (getWakeLock().isHeld())
                getWakeLock().release();
        } catch (Exception e) {
            // Failures are ignored.
        }
    }
}
