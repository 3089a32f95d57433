package com.draranor.audio_video_manager._enum;

/** Audio channel layouts, with the labels that the audio converter lists. */
public enum AudioChannel {
    MONO("Mono"),
    STEREO("Stereo"),
    SURROUND_5_1("5.1"),
    SURROUND_7_1("7.1");

    private final String label;

    AudioChannel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
