package com.draranor.audio_video_manager.module.audioMergerModule.model;

import p6.c_2;

public class MediaInfo {
    @c_2("mediaPath")
    String mediaPath;

    @c_2("mediaUri")
    String mediaUri;

    @c_2("duration")
    Long duration;

    @c_2("title")
    String title;

    @c_2("videoRotation")
    int videoRotation = 0;

    @c_2("startOffset")
    long startOffset = 0;

    @c_2("endOffset")
    long endOffset = 100;

    @c_2("hasAudio")
    boolean hasAudio = false;

    @c_2("deleteAudio")
    boolean deleteAudio = false;

    /**
     * Only path, URI and duration are set here; the rest keep their initializers. duration is a
     * boxed Long and may be null.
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
