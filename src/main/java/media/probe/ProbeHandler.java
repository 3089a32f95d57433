/*
 * Probes one input with ffmpeg and reports a MediaItem through ProbeCallback. Callers set the
 * input path, then call start, which runs the command on a new thread. The first pass only opens
 * the input, which ffmpeg treats as an error, so the stream info arrives in onFailure and
 * FfmpegOutputParser reads it there. If that yields no duration, a second pass copies the streams
 * to a null output, and onSuccess fills duration and bitrate from its progress text. LOCK is
 * static, so all instances share one monitor.
 */
package media.probe;

import android.content.Context;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

import app.util.SafUtils;

public class ProbeHandler extends ExecuteBinaryResponseHandler {
    private static final Object LOCK = new Object();

    private ProbeCallback callback;
    private FFmpegKitUseCase useCase;
    private Context context;
    private String inputPath;

    private boolean executing = false;
    /**
     * retried chooses the command in buildArguments and allows at most one fallback pass per path;
     * setInputPath resets it.
     */
    private boolean retried = false;

    private FfmpegOutputParser parser;

    public interface ProbeCallback {
        void onProbed(MediaItem mediaItem);
    }

    public ProbeHandler(FFmpegKitUseCase useCase, Context context,
                        ProbeCallback callback) {
        this.useCase = useCase;
        this.context = context;
        this.callback = callback;
    }

    private String[] buildArguments() {
        synchronized (LOCK) {
            if (!retried) {
                return new String[]{"-hide_banner", "-i", SafUtils.getSafReadParameterFromString(context, inputPath)};
            } else {
                return new String[]{"-hide_banner", "-y", "-i",
                        SafUtils.getSafReadParameterFromString(context, inputPath),
                        "-c", "copy", "-f", "null", "/dev/null"};
            }
        }
    }

    private void runProbe() {
        synchronized (LOCK) {
            // A start while this handler's run is in flight does nothing; onFailure and onSuccess
            // clear the flag.
            if (executing) {
                return;
            }
            executing = true;
            String[] command = buildArguments();
            useCase.execute(command, this);
        }
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
        retried = false;
    }

    public void start() {
        Thread thread = new Thread(this::runProbe);
        thread.setName("MIExtractor");
        thread.start();
    }

    @Override
    public void onFailure(String output) {
        parser = new FfmpegOutputParser(output, inputPath);
        parser.parseOutput();
        synchronized (LOCK) {
            executing = false;
            // executing is cleared first so the new thread's runProbe is not skipped. A retry
            // happens only when the open-only pass found no duration.
            boolean shouldRetry = parser.getDuration() <= 0 && !retried;
            if (shouldRetry) {
                retried = true;
                start();
            } else {
                callback.onProbed(parser.toMediaItem());
            }
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(String output) {
        synchronized (LOCK) {
            executing = false;
        }
        // parser exists only after an earlier onFailure, so a success on the first pass reports
        // nothing. After the retry, only values still missing are filled in from the progress
        // output.
        if (parser != null && parser.getDuration() <= 0) {
            parser.parseTime(output);
        }
        if (parser != null && parser.getTotalBitrate() <= 0) {
            parser.parseProgressBitrate(output);
        }
        if (callback != null && parser != null) {
            callback.onProbed(parser.toMediaItem());
        }
    }

}
