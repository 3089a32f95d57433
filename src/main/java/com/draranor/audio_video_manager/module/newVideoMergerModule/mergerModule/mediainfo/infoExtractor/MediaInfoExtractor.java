/*
 * Reads media details by running FFmpeg through FFmpegKitUseCase on a background thread, and
 * receives the outcome through the response-handler callbacks. The first pass only opens the
 * input. FFmpeg ends that with an error, so its log arrives in onFailure, where MediaInfoParser
 * reads it. If no duration was found, one retry decodes into a null output, and onSuccess then
 * fills the duration and bitrate from that run's log. The order of calls is extract, then
 * runExtraction.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor;

import app.media.SafPaths;
import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import com.arthenica.ffmpegkit.usecase.FFmpegKitUseCase;

public class MediaInfoExtractor extends ExecuteBinaryResponseHandler {
    FFmpegKitUseCase useCase;
    InfoListener callback;

    private MediaInfoParser parser;
    /**
     * The flag is set under lock when a run starts and cleared in onFailure or onSuccess. While it
     * is true, further runExtraction calls do nothing.
     */
    private boolean running = false;
    /**
     * This allows at most one retry per extract call, and it also selects the arguments in
     * buildArguments.
     */
    private boolean retried = false;
    private final Object lock = new Object();

    private String sourceName;
    private String filePath;

    public MediaInfoExtractor(FFmpegKitUseCase useCase, InfoListener callback) {
        this.useCase = useCase;
        this.callback = callback;
    }

    /**
     * The first pass passes -i without any output. The retry adds a null-format output, so the
     * whole file is processed.
     */
    private String[] buildArguments() {
        synchronized (lock) {
            if (!retried) {
                return new String[]{
                        "-hide_banner",
                        "-i", SafPaths.getSafPathForRead(filePath)
                };
            } else {
                // Retry decodes the whole file into a null output so the log reports the processed time
                return new String[]{
                        "-hide_banner",
                        "-y",
                        "-i", SafPaths.getSafPathForRead(filePath),
                        "-c", "copy",
                        "-f", "null",
                        "/dev/null"
                };
            }
        }
    }

    /**
     * Resets retried so a reused extractor starts again with the plain probe; call before
     * runExtraction.
     */
    public void extract(String filePath, String sourceName) {
        this.filePath = filePath;
        this.sourceName = sourceName;
        this.retried = false;
    }

    public void runExtraction() {
        // Each call starts a new thread. That thread returns immediately if a run is already in
        // progress.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (running) return;
                    running = true;
                    useCase.execute(buildArguments(), MediaInfoExtractor.this);
                }
            }
        }).start();
    }

    @Override
    public void onFailure(String message) {
        // The parser is replaced on every failure callback, and later steps read this instance.
        // Parsing happens outside the lock.
        parser = new MediaInfoParser(message, SafPaths.getSafPathForRead(filePath), sourceName);
        parser.parse();
        synchronized (lock) {
            running = false;
            // running is cleared first so that the retry thread started by runExtraction can
            // proceed. Once retried is true, a second failure reports whatever the parser found,
            // even a zero duration.
            if (parser.getDurationMs() <= 0 && !retried) {
                retried = true;
                runExtraction();
            } else {
                callback.onInfoExtracted(parser.build());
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
    public void onSuccess(String message) {
        synchronized (lock) {
            running = false;
        }
        // This depends on the parser created by an earlier onFailure. The output log is used only
        // to fill values the first parse left at zero or below.
        if (parser.getDurationMs() <= 0) {
            parser.parseProgressTime(message);
        }
        if (parser.getVideoBitrate() <= 0) {
            parser.updateBitrateFromProgress(message);
        }
        // Unlike onFailure, this path checks for a null callback, and when it is null the result
        // is simply not delivered.
        if (callback != null) {
            callback.onInfoExtracted(parser.build());
        }
    }

    public interface InfoListener {
        void onInfoExtracted(MediaFileInfo mediaFileInfo);
    }
}
