package com.draranor.audio_video_manager.model;

import p6.c_2;

/**
 * A named location with an optional path and a reset flag, all fixed at construction.
 */
public class StorageLocation2 {
    @c_2("name")
    String name;
    @c_2("path")
    String path;

    @c_2("resetLocationEnabled")
    boolean resetLocationEnabled;

    public StorageLocation2(String name, String path, boolean resetLocationEnabled) {
        this.name = name;
        this.path = path;
        this.resetLocationEnabled = resetLocationEnabled;
    }

    /**
     * Leaves path null, so getPath callers must handle a missing path.
     */
    public StorageLocation2(String name, boolean resetLocationEnabled) {
        this.name = name;
        this.resetLocationEnabled = resetLocationEnabled;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isResetLocationEnabled() {
        return resetLocationEnabled;
    }
}
