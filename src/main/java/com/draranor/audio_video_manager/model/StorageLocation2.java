/*
 * Describes a storage location by name, an optional path and a reset flag. Values are set only
 * through the two constructors, and the getters read them back.
 */
package com.draranor.audio_video_manager.model;

import com.google.gson.annotations.SerializedName;

public class StorageLocation2 {
    @SerializedName("name")
    String name;
    @SerializedName("path")
    String path;

    /**
     * Stored under the JSON key resetLocationEnabled. It is required by both constructors, so it
     * is always set explicitly.
     */
    @SerializedName("resetLocationEnabled")
    boolean resetLocationEnabled;

    public StorageLocation2(String name, String path, boolean resetLocationEnabled) {
        this.name = name;
        this.path = path;
        this.resetLocationEnabled = resetLocationEnabled;
    }

    /**
     * Leaves path null, so callers of getPath must handle a missing path for locations built this
     * way.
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
