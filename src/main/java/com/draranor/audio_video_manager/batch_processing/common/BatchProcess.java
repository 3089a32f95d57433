/*
 * Holds one queued media job: the selected media files, the processing settings, the processor
 * kind, and the job's status, progress, try count and deletion flags. Every field carries a Gson
 * name, so the whole job can be written to JSON and read back, and BatchProcessor's restore step
 * depends on this. New jobs come from the nested builder. The builder assigns a random UUID id,
 * starts the job at IN_QUEUE with a localized message, sets the file type to UNKNOWN and the try
 * count to 1, and rejects a missing processor type. After that, status changes go through
 * updateStatus, and the setters adjust retry and deletion state.
 */
package com.draranor.audio_video_manager.batch_processing.common;

import android.content.Context;

import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;
import com.draranor.video_isfresh27.R;

import files.MediaModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

public class BatchProcess {
    /**
     * The builder starts every job at IN_QUEUE. BatchProcessor's restore logic turns an
     * interrupted RUNNING job into either IN_QUEUE or RETRYABLE.
     */
    public enum StatusCode {
        SUCCESSFUL, FAILED, RUNNING, IN_QUEUE, RETRYABLE
    }

    /**
     * The builder sets UNKNOWN. Restore switches it to CORRUPTED when a job is still RUNNING after
     * its try count passes 2.
     */
    public enum FileType {
        CORRUPTED, VALID, UNKNOWN
    }

    /**
     * Read through getSelectedMediaFiles, which swaps a null list for an empty one. The list is
     * null, for example, when the builder never had a file added or the key is absent from stored
     * JSON.
     */
    @SerializedName("selectedMediaFiles")
    private List<MediaModel> selectedMediaFiles;
    @SerializedName("processId")
    private String processId;
    @SerializedName("processingInfo")
    private ProcessingInfo processingInfo;
    @SerializedName("processorType")
    private ProcessorsFactory.ProcessorType processorType;
    @SerializedName("statusCode")
    private StatusCode statusCode;
    @SerializedName("statusDetails")
    private String statusDetails;
    @SerializedName("progress")
    private int progress = 0;
    @SerializedName("errorMessage")
    private String errorMessage;
    /**
     * Starts at 1. Each restore adds one before checking whether a RUNNING job has gone above 2.
     */
    @SerializedName("triedProcessing")
    private int triedProcessing = 1;
    @SerializedName("fileType")
    private FileType fileType;
    @SerializedName("isDeleting")
    private boolean isDeleting = false;
    @SerializedName("isDeletingOriginal")
    private boolean isDeletingOriginal = false;
    /**
     * An int rather than a boolean; the code here only stores and returns it, so callers decide
     * what its values mean.
     */
    @SerializedName("isOriginalDeleted")
    private int isOriginalDeleted = 0;

    public int getOriginalDeleted() {
        return isOriginalDeleted;
    }

    public void setOriginalDeleted(int originalDeleted) {
        isOriginalDeleted = originalDeleted;
    }

    public boolean isDeletingOriginal() {
        return isDeletingOriginal;
    }

    public int getTriedProcessing() {
        return triedProcessing;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public void setTriedProcessing(int triedProcessing) {
        this.triedProcessing = triedProcessing;
    }

    public void setDeletingOriginal(boolean deletingOriginal) {
        isDeletingOriginal = deletingOriginal;
    }

    public void setDeleting(boolean deleting) {
        isDeleting = deleting;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public FileType getFileType() {
        return fileType;
    }

    /**
     * Code and detail text are replaced together in one call.
     */
    public void updateStatus(StatusCode statusCode, String statusDetails) {
        this.statusCode = statusCode;
        this.statusDetails = statusDetails;
    }

    //region: Getters
    public String getProcessId() {
        return processId;
    }

    public ProcessingInfo getProcessingInfo() {
        return processingInfo;
    }

    public ProcessorsFactory.ProcessorType getProcessorType() {
        return processorType;
    }

    /**
     * Never returns null: on the first call with no list set, it creates and stores an empty one,
     * so callers can add to the returned list directly.
     */
    public List<MediaModel> getSelectedMediaFiles() {
        if (selectedMediaFiles == null)
            selectedMediaFiles = new ArrayList<>();
        return selectedMediaFiles;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }

    public String getStatusDetails() {
        return statusDetails;
    }
    //endregion

    public static class BatchProcessBuilder {

        /**
         * Stays null until addMediaFile is first called. build hands this same list reference to
         * the job.
         */
        private List<MediaModel> selectedMediaFiles;
        ProcessingInfo processingInfo;
        ProcessorsFactory.ProcessorType processorType;
        StatusCode statusCode;
        String statusDetails;

        public BatchProcessBuilder() {
            reset();
        }

        /**
         * Clears every staged field back to null; only the constructor calls it.
         */
        private void reset() {
            selectedMediaFiles = null;
            processingInfo = null;
            processorType = null;
            statusCode = null;
            statusDetails = null;
        }

        /**
         * Creates the list on first use and then appends, so duplicates are kept and call order is
         * preserved.
         */
        public BatchProcessBuilder addMediaFile(MediaModel mediaFile) {
            if (selectedMediaFiles == null)
                selectedMediaFiles = new ArrayList<>();
            selectedMediaFiles.add(mediaFile);
            return this;
        }

        /**
         * Each call makes a new random UUID, so two builds from one builder give two jobs with
         * different ids that share one file list. The processor-type check runs after the job is
         * filled in; a null type throws Exception and no job is returned.
         */
        public BatchProcess build(Context context) throws Exception {
            BatchProcess batchProcess = new BatchProcess();
            batchProcess.processId = UUID.randomUUID().toString();
            batchProcess.selectedMediaFiles = this.selectedMediaFiles;
            batchProcess.processingInfo = this.processingInfo;
            batchProcess.processorType = this.processorType;
            batchProcess.statusCode = StatusCode.IN_QUEUE;
            batchProcess.statusDetails =
                    context.getString(R.string.in_queue);
            batchProcess.fileType = FileType.UNKNOWN;
            batchProcess.triedProcessing = 1;
            if (this.processorType == null) {
                throw new Exception("Null processor type");
            }
            return batchProcess;
        }

        public BatchProcessBuilder setProcessingInfo(ProcessingInfo processingInfo) {
            this.processingInfo = processingInfo;
            return this;
        }

        public BatchProcessBuilder setProcessorType(ProcessorsFactory.ProcessorType processorType) {
            this.processorType = processorType;
            return this;
        }
    }
}
