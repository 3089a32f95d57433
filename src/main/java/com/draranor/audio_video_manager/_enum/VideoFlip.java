package com.draranor.audio_video_manager._enum;

/** Video flips, each with the ffmpeg filter that does it. */
public enum VideoFlip {
    NO_FLIP(""),
    FLIP_HORIZONTAL("hflip"),
    FLIP_VERTICAL("vflip");

    private final String command;

    VideoFlip(String command) {
        this.command = command;
    }

    public String getFlipType() {
        return name();
    }

    public String getCommand() {
        return command;
    }
}
