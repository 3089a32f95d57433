/*
 * Serializable, Gson-mapped description of one stream: its location, stream type, source codec,
 * language, selection and external flags, and an output codec.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import com.draranor.audio_video_manager._enum.Codec;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrackInfo implements Serializable {
    @SerializedName("language")
    String language;
    @SerializedName("location")
    String location;
    @SerializedName("streamType")
    String streamType;
    @SerializedName("codec")
    String codec;
    @SerializedName("selected")
    boolean selected;
    @SerializedName("external")
    boolean external;
    @SerializedName("outputCodec")
    Codec outputCodec;

    /**
     * Language comes later through setLanguage; selected, external and outputCodec stay false and
     * null unless code in the same package assigns them.
     */
    public TrackInfo(String location, String streamType, String codec) {
        this.location = location;
        this.streamType = streamType;
        this.codec = codec;
    }

    public String getCodec() {
        return codec;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
