// Stand-in for Amplituda (linc.com.amplituda, not served), which measures the loudness of audio
// files: the decoding is handed on to Debian's ffmpeg, which writes the audio as 8 kHz mono 16-bit
// samples; each 10 ms (80 samples) gives one amplitude, the mean absolute sample scaled to 0..255.
package linc.com.amplituda;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Amplituda {
    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME = SAMPLE_RATE / 100;

    private final Context context;
    private volatile Process process;

    public Amplituda(Context context) {
        this.context = context;
    }

    /** Copies the raw resource to a cache file and measures it. */
    public AmplitudaResult processAudio(int rawResId, AmplitudaProgressListener listener) throws AmplitudaException {
        File copy = null;
        try {
            copy = File.createTempFile("amplituda", null, context.getCacheDir());
            try (InputStream in = context.getResources().openRawResource(rawResId);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return processAudio(copy.getAbsolutePath(), listener);
        } catch (IOException | RuntimeException e) {
            throw new AmplitudaException("Cannot read resource " + rawResId, e);
        } finally {
            if (copy != null) {
                copy.delete();
            }
        }
    }

    /**
     * Amplituda's processAudio gives an output object that hands the result or the error to
     * listeners. This stub returns the result directly and throws AmplitudaException instead.
     */
    public AmplitudaResult processAudio(String audioPath, AmplitudaProgressListener listener) throws AmplitudaException {
        if (!new File(audioPath).isFile()) {
            throw new AmplitudaException("File not found: " + audioPath, null);
        }
        long durationMs = probeDurationMs(audioPath);
        List<Integer> amplitudes = new ArrayList<>();
        try {
            process = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-i", audioPath,
                    "-vn", "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-f", "s16le", "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            long expectedFrames = Math.max(1, durationMs / 10);
            int lastProgress = -1;
            try (InputStream in = new BufferedInputStream(process.getInputStream())) {
                byte[] frame = new byte[FRAME * 2];
                while (true) {
                    int read = readFrame(in, frame);
                    if (read == 0) {
                        break;
                    }
                    long sum = 0;
                    for (int i = 0; i + 1 < read; i += 2) {
                        sum += Math.abs((short) ((frame[i] & 0xff) | (frame[i + 1] << 8)));
                    }
                    amplitudes.add((int) (sum / (read / 2) * 255 / 32768));
                    int progress = (int) Math.min(100, amplitudes.size() * 100 / expectedFrames);
                    if (listener != null && progress != lastProgress) {
                        lastProgress = progress;
                        listener.onProgress(ProgressOperation.DECODING, progress);
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        throw new IOException("Interrupted");
                    }
                }
            }
            if (process.waitFor() != 0 || amplitudes.isEmpty()) {
                throw new IOException("ffmpeg could not decode " + audioPath);
            }
        } catch (IOException e) {
            throw new AmplitudaException(e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AmplitudaException("Interrupted", e);
        } finally {
            release();
        }
        return new AmplitudaResult(amplitudes, durationMs > 0 ? durationMs : amplitudes.size() * 10L);
    }

    private static int readFrame(InputStream in, byte[] frame) throws IOException {
        int total = 0;
        while (total < frame.length) {
            int n = in.read(frame, total, frame.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static long probeDurationMs(String audioPath) throws AmplitudaException {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", audioPath).redirectErrorStream(true).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(probe.getInputStream()))) {
                line = reader.readLine();
                while (reader.readLine() != null) {
                    // drain
                }
            }
            probe.waitFor();
            return line == null || line.trim().equals("N/A") ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (IOException | NumberFormatException e) {
            throw new AmplitudaException("Cannot read " + audioPath, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AmplitudaException("Interrupted", e);
        }
    }

    /** Stops a decoding that is running. */
    public void release() {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }
}
