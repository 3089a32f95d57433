/*
 * Lists the states a processing job can report.
 */
package com.draranor.audio_video_manager.processorFactory;

public enum ProcessingStatus {
    IDEAL,
    PROCESSING,
    FINISHED,
    FAILED, SUCCESSFUL, ERROR, RETRYING
}
