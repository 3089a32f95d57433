package executor;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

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
    private boolean cancelled;

    public CommandExecutor(FFmpegKitUseCase useCase) {
        this.useCase = useCase;
    }

    public void execute(String[] command, ExecutorCallback callback) {
        this.callback = callback;
        cancelled = false;
        if (useCase.isFFmpegRunning() || useCase.getQueueSize() > 0) {
            callback.onHeld();
        }
        useCase.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String message) {
                String[] statistics = message.split(" ");
                if (CommandExecutor.this.callback != null) {
                    CommandExecutor.this.callback.onProgress(Long.parseLong(statistics[0]), Long.parseLong(statistics[1]));
                }
            }

            @Override
            public void onSuccess(String message) {
                if (CommandExecutor.this.callback != null) {
                    CommandExecutor.this.callback.onSuccess();
                }
            }

            @Override
            public void onFailure(String message) {
                if (CommandExecutor.this.callback != null) {
                    CommandExecutor.this.callback.onFailure(cancelled, message);
                }
            }

            @Override
            public void onFinish() {
                if (CommandExecutor.this.callback != null) {
                    CommandExecutor.this.callback.onFinish();
                    if (useCase.getQueueSize() == 0) {
                        CommandExecutor.this.callback.onIdle();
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
        if (this.callback == callback) {
            this.callback = null;
        }
    }
}
