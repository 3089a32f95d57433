package executor;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs one ffmpeg command at a time through the shared FFmpegKitUseCase and reports it to one
 * callback. The callbacks arrive on the main thread.
 */
public class CommandExecutor {

    public interface ExecutorCallback {
        /** The command waits behind another one that is still running. */
        void onHeld();

        /** Nothing is queued after the command that just ended. */
        void onIdle();

        /** timeInMillis: output time reached so far; totalTime: bytes written so far. */
        void onProgress(long timeInMillis, long totalTime);

        void onSuccess();

        void onFailure(boolean isCancelled, String errorMessage);

        void onFinish();
    }

    private final FFmpegKitUseCase useCase;
    private ExecutorCallback callback;
    // Callbacks of the commands not yet finished. execute may run on a worker thread while the
    // handler reads the list on the main thread.
    private final List<ExecutorCallback> active = Collections.synchronizedList(new ArrayList<>());
    private boolean cancelled;

    public CommandExecutor(FFmpegKitUseCase useCase) {
        this.useCase = useCase;
    }

    public void execute(String[] command, ExecutorCallback callback) {
        this.callback = callback;
        active.add(callback);
        cancelled = false;
        if (useCase.isFFmpegRunning() || useCase.getQueueSize() > 0) {
            callback.onHeld();
        }
        useCase.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String message) {
                String[] statistics = message.split(" ");
                if (active.contains(callback)) {
                    callback.onProgress(Long.parseLong(statistics[0]), Long.parseLong(statistics[1]));
                }
            }

            @Override
            public void onSuccess(String message) {
                if (active.contains(callback)) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                if (active.contains(callback)) {
                    callback.onFailure(cancelled, message);
                }
            }

            @Override
            public void onFinish() {
                if (active.remove(callback)) {
                    callback.onFinish();
                    if (useCase.getQueueSize() == 0) {
                        callback.onIdle();
                    }
                }
            }
        });
    }

    /** Stops the running command; its callback gets onFailure with isCancelled set. */
    public void cancel() {
        cancelled = true;
        useCase.cancelTask();
    }

    /** The callback gets no more calls (for a service that is being destroyed). */
    public void release(ExecutorCallback callback) {
        active.removeAll(Collections.singleton(callback));
        if (this.callback == callback) {
            this.callback = null;
        }
    }
}
