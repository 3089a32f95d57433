/*
 * Serializable report record for a media-processing problem. It ties a processId to the device's
 * brand, model and platform version, the file's size and details, the converter used and the
 * exception text. It also holds the device's codec list and AVC decoder and encoder capabilities,
 * plus an email and a user message. The constructor assigns a random UUID id; every other field is
 * a String that starts null and is set through its own setter. The Gson names fix the JSON keys,
 * and toString flattens every field into one semicolon-separated line.
 */
package com.draranor.audio_video_manager.bugHandling;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

@Keep
public class MediaApiReport implements Serializable {
    /**
     * Final with no setter, so its only value is the random UUID set in the constructor.
     */
    @SerializedName("id")
    private final String id;
    /**
     * A plain string; nothing here checks that it matches any job.
     */
    @SerializedName("processId")
    private String processId = null;
    @SerializedName("deviceModel")
    private String deviceModel = null;
    @SerializedName("deviceBrand")
    private String deviceBrand = null;
    @SerializedName("apiVersion")
    private String apiVersion = null;
    @SerializedName("timeStamp")
    private String timeStamp = null;
    @SerializedName("processType")
    private String processType = null;
    /**
     * Kept as text rather than a number, so no unit or format is enforced here.
     */
    @SerializedName("fileSize")
    private String fileSize = null;
    @SerializedName("fileInfo")
    private String fileInfo = null;
    @SerializedName("mediaApiConverter")
    private String mediaApiConverter = null;
    @SerializedName("exception")
    private String exception = null;
    @SerializedName("deviceInfo")
    private String deviceInfo = null;
    /**
     * Codec and capability details are stored as opaque strings; nothing in this class parses
     * them.
     */
    @SerializedName("codecList")
    private String codecList = null;
    @SerializedName("avcDecoderCapabilities")
    private String avcDecoderCapabilities = null;
    @SerializedName("avcEncoderCapabilities")
    private String avcEncoderCapabilities = null;
    /**
     * Stays null unless its setter is called, like userMessage below.
     */
    @SerializedName("email")
    private String email = null;
    @SerializedName("userMessage")
    private String userMessage = null;

    public MediaApiReport() {
        this.id = UUID.randomUUID().toString();
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getAvcDecoderCapabilities() {
        return avcDecoderCapabilities;
    }

    public String getAvcEncoderCapabilities() {
        return avcEncoderCapabilities;
    }

    public String getCodecList() {
        return codecList;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getEmail() {
        return email;
    }

    public String getException() {
        return exception;
    }

    public String getFileInfo() {
        return fileInfo;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getId() {
        return id;
    }

    public String getMediaApiConverter() {
        return mediaApiConverter;
    }

    public String getProcessId() {
        return processId;
    }

    public String getProcessType() {
        return processType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getUserMessage() {
        return userMessage;
    }



    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAvcDecoderCapabilities(String avcDecoderCapabilities) {
        this.avcDecoderCapabilities = avcDecoderCapabilities;
    }

    public void setAvcEncoderCapabilities(String avcEncoderCapabilities) {
        this.avcEncoderCapabilities = avcEncoderCapabilities;
    }

    public void setCodecList(String codecList) {
        this.codecList = codecList;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setMediaApiConverter(String mediaApiConverter) {
        this.mediaApiConverter = mediaApiConverter;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    /**
     * Lists every field in declaration order as "name: value" pairs joined by "; ". String
     * concatenation prints each null field as the word null, so a fresh report reads "id: <uuid>;
     * processId: null; deviceModel: null" and so on.
     */
    @Override
    public String toString() {
        return "id: " + id +
                "; processId: " + processId +
                "; deviceModel: " + deviceModel +
                "; deviceBrand: " + deviceBrand +
                "; apiVersion: " + apiVersion +
                "; timeStamp: " + timeStamp +
                "; processType: " + processType +
                "; fileSize: " + fileSize +
                "; fileInfo: " + fileInfo +
                "; mediaApiConverter: " + mediaApiConverter +
                "; exception: " + exception +
                "; deviceInfo: " + deviceInfo +
                "; codecList: " + codecList +
                "; avcDecoderCapabilities: " + avcDecoderCapabilities +
                "; avcEncoderCapabilities: " + avcEncoderCapabilities +
                "; email: " + email +
                "; userMessage: " + userMessage;
    }
}
