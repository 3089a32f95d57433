package com.draranor.audio_video_manager._enum;

import java.io.Serializable;
import java.util.Objects;

/**
 * A video size: width and height as text (empty when only the short side is chosen, "-1" for a
 * side scaled from the other) and the resolution label, the short side or "Original". The
 * fourth value says whether the aspect ratio is kept for a custom size.
 */
public class Resolution2 implements Serializable {

    private String width;
    private String height;
    private String resolution;
    private boolean proOnly;

    public Resolution2(String width, String height, String resolution) {
        this(width, height, resolution, false);
    }

    public Resolution2(String width, String height, String resolution, boolean proOnly) {
        this.width = width;
        this.height = height;
        this.resolution = resolution;
        this.proOnly = proOnly;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getResolution() {
        return resolution;
    }

    public String getLabel() {
        return resolution;
    }

    public String getValue() {
        return resolution;
    }

    public String getShortSide() {
        return resolution;
    }

    public boolean isProOnly() {
        return proOnly;
    }

    /** Same width, height and label (the label ignoring case). */
    public boolean isSameAs(Resolution2 other) {
        return other != null
                && Objects.equals(width, other.width)
                && Objects.equals(height, other.height)
                && (resolution == null ? other.resolution == null : resolution.equalsIgnoreCase(other.resolution));
    }

    public boolean isSame(Resolution2 other) {
        return isSameAs(other);
    }

    public boolean matches(Resolution2 other) {
        return isSameAs(other);
    }
}
