/*
 * Holds one feedback report as plain string fields, each bound to a fixed JSON key through
 * SerializedName, so a serializer uses that key whatever the Java name is. The full constructor
 * stamps the creation time itself, while the empty one leaves every field null for setters or a
 * deserializer to fill.
 */
package com.draranor.audio_video_manager.feedback;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import app.util.AppUtils;

/**
 * Kept from shrinking so its fields and SerializedName names still match the serialized keys.
 */
@Keep
public class Feedback {
    @SerializedName(value = "email")
    private String email;
    @SerializedName(value = "msg")
    private String msg;
    @SerializedName(value = "inputInfo")
    private String inputInfo;
    @SerializedName(value = "executedCmd")
    private String executedCmd;
    @SerializedName(value = "outputInfo")
    private String outputInfo;
    @SerializedName(value = "time")
    private String time;

    public Feedback() {
    }

    /**
     * The executedCommand argument lands in the executedCmd field and key. Time is not a parameter
     * but comes from AppUtils.getTimestamp at construction, so two reports built from the same
     * inputs can still differ in time.
     */
    public Feedback(String email, String msg, String inputInfo, String executedCommand, String outputInfo) {
        this.email = email;
        this.msg = msg;
        this.inputInfo = inputInfo;
        this.executedCmd = executedCommand;
        this.outputInfo = outputInfo;
        this.time = AppUtils.getTimestamp();
    }

    public String getEmail() {
        return email;
    }

    public String getExecutedCmd() {
        return executedCmd;
    }

    public String getInputInfoMsg() {
        return inputInfo;
    }

    public String getMsg() {
        return msg;
    }

    public String getOutputInfo() {
        return outputInfo;
    }

    public String getTime() {
        return time;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExecutedCmd(String executedCmd) {
        this.executedCmd = executedCmd;
    }

    /**
     * Writes the same inputInfo field that getInputInfoMsg reads, under the inputInfo key, despite
     * the different name.
     */
    public void setFileInfoMsg(String fileInfoMsg) {
        this.inputInfo = fileInfoMsg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOutputInfo(String outputInfo) {
        this.outputInfo = outputInfo;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
