package com.draranor.audio_video_manager._enum;

/** What a progress update asks the processing screen to do. */
public enum ProgressUpdateTask {
    UPDATE_TITLE, UPDATE_PROGRESS, UPDATE_MESSAGE, SHOW_ERROR_MESSAGE, SHOW_VIDEO_SEEK_MESSAGE,
    PUBLISH_COMPRESSION_RESULT, HIDE_AD_HOLDER, FORCE_COLSE_DIALOG, ON_PROCESS_FINISHED
}
