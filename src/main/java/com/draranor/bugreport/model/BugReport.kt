package com.draranor.bugreport.model

import androidx.annotation.Keep
import p6.c_2
import java.util.UUID

/**
 * Keeps this class from being removed or renamed when the code is shrunk.
 */
@Keep
class BugReport {
    /**
     * Set once when the object is created, so each new report gets its own random id that cannot
     * be reassigned.
     */
    @c_2("id")
    val id: String = UUID.randomUUID().toString()
    @c_2("processId")
    var processId: String? = null
    @c_2("deviceModel")
    var deviceModel: String? = null
    @c_2("apiVersion")
    var apiVersion: String? = null
    @c_2("timeStamp")
    var timeStamp: String? = null
    @c_2("processType")
    var processType: String? = null
    @c_2("fileSize")
    var fileSize: String? = null
    @c_2("fileInfo")
    var fileInfo: String? = null
    @c_2("command")
    var command: String? = null
    @c_2("errorMessage")
    var errorMessage: String? = null
    @c_2("email")
    var email: String? = null
    @c_2("userMessage")
    var userMessage: String? = null


    /**
     * Null fields print as the text "null". Email and user message appear as plain text.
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
