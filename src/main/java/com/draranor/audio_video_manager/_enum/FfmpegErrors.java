package com.draranor.audio_video_manager._enum;

/**
 * Known ffmpeg error texts. Callers lowercase ffmpeg's output before matching, so every text
 * here is lowercase.
 */
public enum FfmpegErrors {
    LOW_SPACE_MSG("no space left on device"),
    CORRUPTED_FILE_MSG("moov atom not found"),
    STREAM_NOT_FOUND_MSG("matches no streams"),
    DECODER_NOT_FOUND_MSG("decoder (codec"),
    VIDEO_NONE("video: none"),
    FFMPEG_INVALID_FILE_MSG("invalid data found when processing input"),
    FILE_NAME_TOO_LONG("file name too long"),
    FILE_NOT_FOUND("no such file or directory"),
    PERMISSION_DENIED("permission denied");

    private final String errorMessage;

    FfmpegErrors(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
