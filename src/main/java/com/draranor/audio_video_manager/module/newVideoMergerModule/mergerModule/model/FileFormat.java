/*
 * Maps each media format constant to its lowercase extension string and keeps two fixed extension
 * lists for merging: a wider supported list and a single-entry mp4 list.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

public enum FileFormat {
    GP3("3gp"),
    AVI("avi"),
    FLV("flv"),
    WEBM("webm"),
    MP4("mp4"),
    MPG("mpg"),
    MOV("mov"),
    MTS("mts"),
    M2TS("m2ts"),
    TS("ts"),
    MKV("mkv"),
    M4V("m4v"),
    MPEG("mpeg"),
    WMV("wmv"),
    VOB("vob"),
    DAT("dat"),
    DAV("dav"),
    F4V("f4v"),
    MOD("mod"),
    MOVIE("movie"),
    WAV("wav"),
    MP3("mp3"),
    AMR("amr"),
    AAC("aac"),
    AC3("ac3"),
    OGG("ogg"),
    M4A("m4a"),
    M4B("m4b"),
    PCM("pcm"),
    FLAC("flac"),
    ORIGINAL("original"),
    UNKNOWN("unknown");

    private String extension;

    /**
     * The getters return these arrays themselves, not copies, so writing into a returned array
     * changes it for every caller.
     */
    final static String[] supportedMergingExtension = {"mp4", "mkv", "mov", "avi", "3gp"};
    final static String[] freeMerginExtension = {"mp4"};

    FileFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension(){
        return extension;
    }

    public static String[] getFreeMerginExtension(){
        return freeMerginExtension;
    }

    public static String[] getSupportedMergingExtension(){
        return supportedMergingExtension;
    }
}
