package com.draranor.audio_video_manager.model;

import com.draranor.audio_video_manager._enum.Codec;

/**
 * Holds a codec with its profile and level as strings. The fields are package-private; codecName
 * has no accessor in this class.
 */
public class CodecInfo {

    @p6.c_2("codec")
    Codec codec;
    @p6.c_2("profile")
    String profile;
    @p6.c_2("level")
    String level;
    @p6.c_2("codecName")
    String codecName;

    public Codec getCodec() {
        return codec;
    }

    public String getLevel() {
        return level;
    }

    public String getProfile() {
        return profile;
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
