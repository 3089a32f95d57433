package hardware;

/**
 * Per-track statistics of a hardware (MediaCodec) conversion, reported to ProgressCallback.
 */
public class HardwareEncodingResult {
}
