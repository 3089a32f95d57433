package progress;

import hardware.HardwareEncodingResult;

import java.util.List;

/**
 * Reports of a hardware (MediaCodec) video conversion, one task at a time.
 */
public interface ProgressCallback {
    void onStarted(String taskName);

    /** percentage runs from 0 to 1. */
    void onProgress(String taskName, float percentage);

    void onSuccess(String taskName, List<HardwareEncodingResult> hardwareEncodingResults);

    void onFailure(String taskName, Throwable throwable, List<HardwareEncodingResult> hardwareEncodingResults);

    void onCanceled(String taskName, List<HardwareEncodingResult> hardwareEncodingResults);
}
