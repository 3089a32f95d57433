/*
 * Pairs each of three merge kinds with a fixed layout string, which getLayout returns unchanged.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum;

public enum MergeType {
    SIDE_BY_SIDE("0_0|w0_0"),
    TOP_BOTTOM("0_0|0_h0"),
    SEQUENTIAL("Sequential");

    private String layout;

    MergeType(String layout) {
        this.layout = layout;
    }

    public String getLayout() {
        return layout;
    }
}
