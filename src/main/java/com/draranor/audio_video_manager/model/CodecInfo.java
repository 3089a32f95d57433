/*
 * Carries a codec value with its profile, level and name strings. Gson reads and writes each field
 * under a JSON key equal to the field's name, and the fields are package-private, so code in the
 * same package can set them without the accessors.
 */
package com.draranor.audio_video_manager.model;

import com.draranor.audio_video_manager._enum.Codec;
import com.google.gson.annotations.SerializedName;

public class CodecInfo {

    @SerializedName("codec")
    Codec codec;
    @SerializedName("profile")
    String profile;
    @SerializedName("level")
    String level;
    @SerializedName("codecName")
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
