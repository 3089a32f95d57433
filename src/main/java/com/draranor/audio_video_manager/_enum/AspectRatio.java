package com.draranor.audio_video_manager._enum;

/** The merger's output aspect ratios. */
public enum AspectRatio {
    RATIO_ORIGINAL(0, 0), RATIO_16_9(16, 9), RATIO_1_1(1, 1), RATIO_9_16(9, 16), RATIO_4_3(4, 3),
    RATIO_4_5(4, 5), RATIO_2_1(2, 1), RATIO_1_2(1, 2);

    /** The ratio's two sides; 0 for the original. */
    public final int width, height;

    AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
