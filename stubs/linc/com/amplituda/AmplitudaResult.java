// Stand-in for Amplituda's result (linc.com.amplituda, not served): the amplitudes of an audio file
// and its duration.
package linc.com.amplituda;

import java.util.List;

public final class AmplitudaResult {
    private final List<Integer> amplitudes;
    private final long durationMs;

    AmplitudaResult(List<Integer> amplitudes, long durationMs) {
        this.amplitudes = amplitudes;
        this.durationMs = durationMs;
    }

    /** One amplitude (0 to 255) for each 10 ms of audio. */
    public List<Integer> amplitudesAsList() {
        return amplitudes;
    }

    /** The duration in milliseconds. */
    public long getAudioDuration() {
        return durationMs;
    }
}
