/*
 * Names the exit animations a dialog can play when it closes.
 */
package com.draranor.audio_video_manager.dialog.common;

public enum DialogExitAnimation {
    SLIDE_OUT_FROM_LEFT,
    SLIDE_OUT_FROM_BOTTOM
}
