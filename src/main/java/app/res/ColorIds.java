/*
 * Two compile-time int constants holding color resource ids.
 */
package app.res;

/**
 * Resource id constants.
 */
public final class ColorIds {
    public static final int colorFirst = 0x7f0e0002;

    public static final int colorSecond = 0x7f0e0003;
}
