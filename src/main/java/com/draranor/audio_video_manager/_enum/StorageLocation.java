package com.draranor.audio_video_manager._enum;

/** Where outputs are saved: the app's default folders or a folder the user picked. */
public enum StorageLocation {
    DEFAULT_LOCATION, CUSTOM_LOCATION
}
