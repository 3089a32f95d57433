/*
 * Wraps four fixed integer values, one of them -1 for RES_ORIGINAL, and builds a static table so a
 * plain int can be turned back into its constant.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.model;

import java.util.HashMap;
import java.util.Map;

public enum Resolution {

    RES_ORIGINAL(-1),
    RES_1080(1080),
    RES_720(720),
    RES_480(480);
    private final Integer value;
    private static final Map<Integer, Resolution> map = new HashMap<Integer, Resolution>();

    private Resolution(int value) {
        this.value = value;
    }

    static {
        for (Resolution qualityType : Resolution.values()) {
            map.put(qualityType.value, qualityType);
        }
    }

    /**
     * Looks the number up in the static table; any int other than the four values, such as 360,
     * returns null.
     */
    public static Resolution valueOf(int qualityType) {
        return map.get(qualityType);
    }

    public int getValue() {
        return value;
    }
}
