/*
 * Names the entry animations a dialog can play when it appears.
 */
package com.draranor.audio_video_manager.dialog.common;

public enum DialogEnterAnimation {
    SLIDE_IN_FROM_RIGHT,
    SLIDE_IN_AND_BOUNCE_FROM_TOP,
    SLIDE_UP_FROM_BOTTOM
}
