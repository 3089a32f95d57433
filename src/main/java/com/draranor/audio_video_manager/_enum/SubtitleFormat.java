package com.draranor.audio_video_manager._enum;

/** Subtitle codecs, named as ffmpeg names them. */
public enum SubtitleFormat {
    mov_text, webvtt, srt, dvdsub
}
