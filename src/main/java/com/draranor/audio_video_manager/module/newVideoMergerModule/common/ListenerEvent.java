/*
 * Enumerates three outcomes a listener can receive: a write succeeding, a write failing, or a read
 * failing.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.common;

public enum ListenerEvent {
    WRITE_SUCCESS,
    WRITE_FAILED,
    READ_FAILED
}
