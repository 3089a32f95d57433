package com.draranor.audio_video_manager._enum;

/** Container formats the tools read and write; the name is the upper-case file extension. */
public enum FileFormat {
    // audio
    MP3, M4A, M4B, AAC, AC3, WAV, OGG, OPUS, FLAC, AMR, PCM,
    // video
    MP4, MKV, M4V, GP3, MOV, AVI, FLV, F4V, WEBM, WMV, MPG, MPEG, TS, MTS, VOB, DAT, DAV, MOD,
    MOVIE, LVF, MXF, H264,
    UNKNOWN
}
