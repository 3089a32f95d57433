/*
 * Holds one media item's path, URI and duration under Gson serialized names that equal the field
 * names. Rotation, start and end offsets and the two audio flags begin at fixed initializer
 * values.
 */
package com.draranor.audio_video_manager.module.audioMergerModule.model;

import com.google.gson.annotations.SerializedName;

public class MediaInfo {
    @SerializedName("mediaPath")
    String mediaPath;

    @SerializedName("mediaUri")
    String mediaUri;

    @SerializedName("duration")
    Long duration;

    @SerializedName("title")
    String title;

    @SerializedName("videoRotation")
    int videoRotation = 0;

    @SerializedName("startOffset")
    long startOffset = 0;

    @SerializedName("endOffset")
    long endOffset = 100;

    @SerializedName("hasAudio")
    boolean hasAudio = false;

    @SerializedName("deleteAudio")
    boolean deleteAudio = false;

    /**
     * Only path, URI and duration are set here. The other fields keep their initializer values,
     * for example endOffset 100 and both audio flags false.
     */
    public MediaInfo(String mediaPath, String mediaUri, Long duration) {
        this.mediaPath = mediaPath;
        this.mediaUri = mediaUri;
        this.duration = duration;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaUri() {
        return mediaUri;
    }
}
