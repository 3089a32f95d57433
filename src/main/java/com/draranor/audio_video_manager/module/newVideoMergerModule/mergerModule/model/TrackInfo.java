package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import com.draranor.audio_video_manager._enum.Codec;

import app.json.FieldKey;

import java.io.Serializable;

/**
 * Only codec can be read and only language can be set afterwards. selected and external default to
 * false and outputCodec to null.
 */
public class TrackInfo implements Serializable {
    @FieldKey("language")
    String language;
    @FieldKey("location")
    String location;
    @FieldKey("streamType")
    String streamType;
    @FieldKey("codec")
    String codec;
    @FieldKey("selected")
    boolean selected;
    @FieldKey("external")
    boolean external;
    @FieldKey("outputCodec")
    Codec outputCodec;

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
