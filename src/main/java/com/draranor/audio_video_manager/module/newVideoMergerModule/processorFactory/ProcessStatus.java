/*
 * Names the stages and end states of a processing job. Each constant holds a fixed display string,
 * which getStatusValue returns for callers to show or compare.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory;

public enum ProcessStatus {

    CONVERTING_VIDEOS("Converting Videos"),
    CONCANATING_VIDEO("concanating_video"),
    EXTRACTING_AUDIO("extracting_audio"),
    MERGING_VIDEOS("Merging Videos"),
    SUCCESS("Successful"),
    FAILED("Failed"),
    VIDEO_COPY("Video Copy"),
    ON_PROGRESS("Processing"),
    IN_QUEUE("In Queue");

    private String status;

    private ProcessStatus(String s) {
        this.status = s;
    }

    public String getStatusValue() {
        return status;
    }
}
