// Stand-in for the FFmpegKit wrapper's ExecuteBinaryResponseHandler (the library can't be had).
// FFmpegKitUseCase calls these on the main thread: onStart, onProgress("<time ms> <size bytes>") for
// each statistics line, onSuccess or onFailure with the whole log, then onFinish.
package com.arthenica.ffmpegkit.usecase;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
