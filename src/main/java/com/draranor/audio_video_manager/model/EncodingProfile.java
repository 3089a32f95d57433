/*
 * Holds one video encoding preset as text settings plus a Resolution2. Chained setters each return
 * the same instance, and getters read the values back. Gson maps each field to the key in its
 * SerializedName annotation, so a field can be renamed without changing the JSON. Each new
 * instance gets a random UUID string as its id, which Gson replaces when the JSON holds an id.
 * toString builds a readable summary from whichever settings are non-null.
 */
package com.draranor.audio_video_manager.model;

import android.annotation.SuppressLint;
import com.draranor.audio_video_manager._enum.Resolution2;
import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;
import com.google.gson.annotations.SerializedName;

/**
 * Serializable lets a profile be passed or stored whole. Every member is a plain field with no
 * checks, so any setter accepts null and no value is validated.
 */
public class EncodingProfile implements Serializable {

    @SerializedName("name")
    protected String name;

    @SerializedName("resolution")
    private Resolution2 resolution;

    /**
     * Stored under the JSON key maintainAspectRatio, not keepAspectRatio, so JSON written
     * elsewhere must use that key for the flag to load.
     */
    @SerializedName("maintainAspectRatio")
    private boolean keepAspectRatio;

    /**
     * Kept as text under the JSON key fps, so values such as "30" or "29.97" pass through
     * unparsed.
     */
    @SerializedName("fps")
    private String frameRate;

    @SerializedName("format")
    private String format;


    @SerializedName("videoCodec")
    private String videoCodec;


    @SerializedName("audioCodec")
    private String audioCodec;


    @SerializedName("videoQuality")
    private String videoQuality;


    @SerializedName("rotation")
    private String rotation;


    @SerializedName("flip")
    private String flip;

    /**
     * Stays false unless setDefaultProfile or Gson sets it. The JSON key is isDefault.
     */
    @SerializedName("isDefault")
    private boolean isDefaultProfile = false;

    @SerializedName("isSelected")
    protected boolean isSelected = false;

    /**
     * Filled in by the field initializer, so each instance built with new gets a distinct random
     * id. When the JSON holds an id, Gson overwrites it after construction.
     */
    @SerializedName("id")
    protected String uniqueId = UUID.randomUUID().toString();


    /**
     * Gson calls this constructor, so the field defaults above apply to any key missing from the
     * JSON.
     */
    public EncodingProfile() {
        //no-arg constructor
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getFlip() {
        return flip;
    }

    public String getFormat() {
        return format;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public Resolution2 getResolution() {
        return resolution;
    }

    public String getRotation() {
        return rotation;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public boolean isDefaultProfile() {
        return isDefaultProfile;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Like each setter here, it returns this so calls can be chained, e.g. new
     * EncodingProfile().setFormat("mp4").setFrameRate("30").
     */
    public EncodingProfile setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
        return this;
    }

    public EncodingProfile setDefaultProfile(boolean defaultProfile) {
        isDefaultProfile = defaultProfile;
        return this;
    }

    public EncodingProfile setFlip(String flip) {
        this.flip = flip;
        return this;
    }

    public EncodingProfile setFormat(String format) {
        this.format = format;
        return this;
    }

    public EncodingProfile setFrameRate(String frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public EncodingProfile setName(String name) {
        this.name = name;
        return this;
    }

    public EncodingProfile setResolution(Resolution2 resolution) {
        this.resolution = resolution;
        return this;
    }

    public EncodingProfile setRotation(String rotation) {
        this.rotation = rotation;
        return this;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Only non-null settings are added, each as "Label: value, ", so name, id and the two
        // flags never appear.
        StringBuilder retVal = new StringBuilder();
        if (format != null) {
            // Locale.US keeps upper-casing independent of the device language, so letters such as
            // i map the same way everywhere.
            retVal.append("Format: ").append(format.toUpperCase(Locale.US)).append(", ");
        }
        // Resolution is skipped both when it is null and when its label is null, which avoids
        // printing "null".
        if (resolution != null && resolution.getLabel() != null) {
            retVal.append("Resolution: ").append(resolution.getLabel()).append(", ");
        }
        if (frameRate != null) {
            retVal.append("Frame Rate: ").append(frameRate).append(", ");
        }
        if (videoCodec != null) {
            retVal.append("Video Codec: ").append(videoCodec.toUpperCase(Locale.US)).append(", ");
        }
        if (audioCodec != null) {
            retVal.append("Audio Codec: ").append(audioCodec.toUpperCase(Locale.US)).append(", ");
        }
        if (videoQuality != null) {
            retVal.append("Quality: ").append(videoQuality).append(", ");
        }
        if (rotation != null) {
            retVal.append("Rotation: ").append(rotation).append(", ");
        }
        if (flip != null) {
            retVal.append("Flip: ").append(flip).append(", ");
        }
        // A trailing ", " stays on the result; e.g. format "mp4" and frameRate "30" give "Format:
        // MP4, Frame Rate: 30, ". With no settings the result is an empty string.
        return retVal.toString();
    }


    public EncodingProfile setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public EncodingProfile setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
        return this;
    }

    public EncodingProfile setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }
}
