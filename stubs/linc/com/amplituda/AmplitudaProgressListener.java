// Stand-in for Amplituda's progress listener (linc.com.amplituda, not served): told the percentage
// of the audio that the Amplituda stand-in has decoded.
package linc.com.amplituda;

public interface AmplitudaProgressListener {
    void onProgress(ProgressOperation operation, int progress);
}
