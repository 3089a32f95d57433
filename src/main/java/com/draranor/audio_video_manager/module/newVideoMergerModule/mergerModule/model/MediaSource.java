/*
 * Serializable record of one media item: file path, content uri, saf path, and selected and locked
 * flags that callers can toggle.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import java.io.Serializable;

public class MediaSource implements Serializable {
    /**
     * path and uri are package-private and have no setters, so only code in this package can
     * change them after construction.
     */
    String path;
    private String safPath;
    String uri;
    boolean selected;
    private boolean locked;

    public MediaSource(String path, String uri, String safPath, boolean selected, boolean locked) {
        this.path = path;
        this.uri = uri;
        this.safPath = safPath;
        this.selected = selected;
        this.locked = locked;
    }

    /**
     * Leaves safPath null and both flags false.
     */
    public MediaSource(String path, String uri) {
        this.path = path;
        this.uri = uri;
    }

    public String getSafPath() {
        return safPath;
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
