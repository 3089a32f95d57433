package com.draranor.audio_video_manager._enum;

/** The merger's output aspect ratios. */
public enum AspectRatio {
    RATIO_ORIGINAL, RATIO_16_9, RATIO_1_1, RATIO_9_16, RATIO_4_3, RATIO_4_5, RATIO_2_1, RATIO_1_2
}
