/*
 * Holds one input clip of a merge: where it is, its duration, whether it carries audio and video,
 * and per-clip edits such as start delay, offsets, rotation and audio removal. The @SerializedName
 * keys equal the field names, so Gson reads and writes JSON under the same names.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Video merger input details.
 */
public class MergeInput implements Serializable {
    @SerializedName("title")
    String title;
    @SerializedName("mediaPath")
    String mediaPath;

    @SerializedName("mediaUri")
    String mediaUri;
    @SerializedName("startDelay")
    long startDelay = 0l;
    //audio
    @SerializedName("hasAudio")
    boolean hasAudio;
    //video
    @SerializedName("hasVideo")
    boolean hasVideo;

    @SerializedName("deleteAudio")
    boolean deleteAudio = false;
    @SerializedName("videoRotation")
    int videoRotation = 0;
    /**
     * Offsets default to 0 and 100; the setters store any float as given.
     */
    @SerializedName("startOffset")
    float startOffset = 0.f;
    @SerializedName("endOffset")
    float endOffset = 100f;

    /**
     * Boxed and may be null; MergeTask.getCurrentDuration unboxes it to long, so it must be set
     * before that call.
     */
    @SerializedName("duration")
    Long duration;

    /**
     * Leaves title null; hasAudio and hasVideo come from the caller.
     */
    public MergeInput(String mediaPath, String mediaUri, Long duration, boolean hasAudio, boolean hasVideo) {
        this.mediaPath = mediaPath;
        this.mediaUri = mediaUri;
        this.duration = duration;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
    }

    /**
     * Leaves hasAudio and hasVideo false, so MergeTask.hasAudio and hasVideo report false for
     * inputs built this way.
     */
    public MergeInput(String title, String mediaPath, String mediaUri, Long duration) {
        this.mediaPath = mediaPath;
        this.mediaUri = mediaUri;
        this.duration = duration;
        this.title = title;
    }

    public Long getDuration() {
        return duration;
    }

    public float getEndOffset() {
        return endOffset;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaUri() {
        return mediaUri;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDeleteAudio() {
        return deleteAudio;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setDeleteAudio(boolean deleteAudio) {
        this.deleteAudio = deleteAudio;
    }

    public void setEndOffset(float endOffset) {
        this.endOffset = endOffset;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }
}
