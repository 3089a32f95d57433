/*
 * Serializable report record for a failed file extraction. It carries device and platform details,
 * a timestamp, the process type, the error message, two retry counts and tool information. The
 * constructor gives each instance a random UUID id that cannot change afterwards; every other
 * field starts as null or 0 and is filled through setters. The Gson names fix the JSON keys, and
 * @Keep stops code shrinking from removing the class.
 */
package com.draranor.audio_video_manager.bugHandling;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

@Keep
public class FileExtractionReport implements Serializable {
    /**
     * Final and assigned only in the constructor, so every report gets its own random id and no
     * setter exists.
     */
    @SerializedName("id")
    private final String id;
    @SerializedName("deviceModel")
    private String deviceModel = null;
    @SerializedName("apiVersion")
    private String apiVersion = null;
    @SerializedName("timeStamp")
    private String timeStamp = null;
    @SerializedName("deviceInfo")
    private String deviceInfo = null;
    @SerializedName("processType")
    private String processType = null;
    @SerializedName("errorMessage")
    private String errorMessage = null;
    /**
     * Both retry counts start at 0 and change only through their setters; nothing in this class
     * increments them.
     */
    @SerializedName("retryCount")
    private int retryCount = 0;
    @SerializedName("manualRetryCount")
    private int manualRetryCount = 0;
    /**
     * Holds free text only; nothing in this class checks or parses it.
     */
    @SerializedName("fFmpegInformation")
    private String fFmpegInformation = null;

    public FileExtractionReport() {
        this.id = UUID.randomUUID().toString();
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFFmpegInformation() {
        return fFmpegInformation;
    }

    public String getId() {
        return id;
    }



    public String getProcessType() {
        return processType;
    }

    public String getTimeStamp() {
        return timeStamp;
    }



    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getManualRetryCount() {
        return manualRetryCount;
    }


    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFFmpegInformation(String fFmpegInformation) {
        this.fFmpegInformation = fFmpegInformation;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setManualRetryCount(int manualRetryCount) {
        this.manualRetryCount = manualRetryCount;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }


    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
