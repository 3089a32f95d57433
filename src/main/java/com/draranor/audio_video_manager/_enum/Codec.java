package com.draranor.audio_video_manager._enum;

/**
 * Codecs, named as ffmpeg names them, and three choices that name none: FAST (copy the stream),
 * RECOMMENDED (let the app choose) and NONE (no stream).
 */
public enum Codec {
    FAST, RECOMMENDED, NONE,
    // video
    h261, h262, h263, h264, h264baseline, h264main, h264high, h264high_l4, h265, h266, hevc,
    libx264, libx265, libxvid, libdivx, mpeg1video, mpeg2video, mpeg4, av1, vp6, vp6f, vp8, vp9,
    flv1, wmv1, wmv2,
    // audio
    aac, ac3, eac3, alac, amr_nb, amr_wb, flac, mp1, mp2, mp3, opus, pcm, speex, vorbis, wma,
    wmav1, wmav2
}
