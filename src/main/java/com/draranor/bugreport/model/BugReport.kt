/*
 * Holds a bug report that Gson serializes with each field under its own property name; @Keep stops
 * code shrinking from removing or renaming the class.
 */
package com.draranor.bugreport.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.UUID

@Keep
class BugReport {
    @SerializedName("id")
    val id: String = UUID.randomUUID().toString()
    @SerializedName("processId")
    var processId: String? = null
    @SerializedName("deviceModel")
    var deviceModel: String? = null
    @SerializedName("apiVersion")
    var apiVersion: String? = null
    @SerializedName("timeStamp")
    var timeStamp: String? = null
    @SerializedName("processType")
    var processType: String? = null
    @SerializedName("fileSize")
    var fileSize: String? = null
    @SerializedName("fileInfo")
    var fileInfo: String? = null
    @SerializedName("command")
    var command: String? = null
    @SerializedName("errorMessage")
    var errorMessage: String? = null
    @SerializedName("email")
    var email: String? = null
    @SerializedName("userMessage")
    var userMessage: String? = null


    /**
     * Joins all twelve fields into one comma-separated line; any null field prints as the text
     * null.
     */
    override fun toString(): String {
        return "Id: $id, " +
                "processId: $processId, " +
                "deviceModel: $deviceModel, " +
                "apiVersion: $apiVersion, " +
                "timeStamp: $timeStamp, " +
                "processType: $processType, " +
                "fileSize: $fileSize, " +
                "fileInfo: $fileInfo, " +
                "command: $command, " +
                "errorMessage: $errorMessage, " +
                "email: $email, " +
                "userMessage: $userMessage"
    }
}
