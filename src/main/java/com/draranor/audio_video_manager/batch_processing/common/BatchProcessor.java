/*
 * Keeps the single, process-wide queue of BatchProcess jobs. Alongside the queue it holds a cursor
 * to the current job, success, fail and cancel counters, progress totals, and running and complete
 * flags. Callers add jobs, pick the next IN_QUEUE job with findNextQueued (which moves the
 * cursor), write codec and bitrate details onto the current job, and record outcomes through the
 * counter methods. The state carries Gson names, so a saved JSON snapshot can be parsed by
 * restoreState, which requeues unfinished work and copies the queue and counters onto this
 * instance.
 */
package com.draranor.audio_video_manager.batch_processing.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.draranor.video_isfresh27.R;

import adapter.SelectedFileTypeAdapter;
import adapter.UriTypeAdapter;

import files.MediaModel;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.GsonBuilder;

import com.google.gson.annotations.SerializedName;

import progress.ProgressConfig;

public class BatchProcessor {
    @SerializedName("batchProcessor")
    private static BatchProcessor batchProcessor;
    @SerializedName("allProcess")
    private List<BatchProcess> allProcess;
    /**
     * Index into allProcess of the job being worked on. findNextQueued sets it,
     * removeProcessAdjustingIndex decrements it, and the update methods read it but ignore it when
     * it is outside the list.
     */
    @SerializedName("currentProcessIndex")
    private int currentProcessIndex = 0;
    @SerializedName("isRunning")
    private boolean isRunning = false;
    @SerializedName("trimmedFileCnt")
    private int trimmedFileCnt = 0;

    @SerializedName("isComplete")
    private boolean isComplete = false;
    @SerializedName("successCounter")
    private int successCounter = 0;
    @SerializedName("failCounter")
    private int failCounter = 0;

    @SerializedName("cancelCounter")
    private int cancelCounter = 0;
    @SerializedName("maxProgress")
    private float maxProgress = 0f;
    @SerializedName("totalProgress")
    private float totalProgress = 0f;

    public void setBugReportSent(boolean bugReportSent) {
        isBugReportSent = bugReportSent;
    }

    @SerializedName("isBugReportSent")
    private boolean isBugReportSent = false;

    public int getCancelCount() {
        return cancelCounter;
    }

    public BatchProcess getCurrentProcess() {
        return getProcess(currentProcessIndex);
    }

    public int getCurrentProcessIndex() {
        return currentProcessIndex;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    private BatchProcessor() {
        // don't remove to make the constructor private
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static BatchProcessor getInstance() {
        if (batchProcessor == null) {
            batchProcessor = new BatchProcessor();
        }
        return batchProcessor;
    }

    private void clearProcesses() {
        getAllProcess().clear();
    }

    /**
     * Returns the queue to its empty starting state and also raises the static
     * ProgressConfig.isBatchReset flag. The list object is kept and emptied, not replaced.
     */
    public void reset() {
        clearProcesses();
        currentProcessIndex = 0;
        isRunning = false;
        isComplete = false;
        successCounter = 0;
        failCounter = 0;
        cancelCounter = 0;
        trimmedFileCnt = 0;
        maxProgress = 0f;
        totalProgress = 0f;
        isBugReportSent = false;
        ProgressConfig.isBatchReset = true;
    }

    public void setMaxProgress(float progress) {
        this.maxProgress = progress;
    }

    public void setTotalProgress(float totalProgress) {
        this.totalProgress = totalProgress;
    }

    public void setTrimmedFileCnt(int trimmedFileCnt) {
        this.trimmedFileCnt = trimmedFileCnt;
    }

    /**
     * Sets isComplete to true, or false when the queue is empty. It then starts a thread named
     * BatchProcessor that turns every job still IN_QUEUE into FAILED with the canceled-by-user
     * text, raising both failCounter and cancelCounter for each one. Other statuses are left
     * alone, and a PROCESS_COMPLETE broadcast follows the loop. Example: statuses SUCCESSFUL,
     * IN_QUEUE, IN_QUEUE raise both counters by 2.
     */
    public void startProcessing(Context context) {
        isRunning = false;
        isComplete = true;
        BatchProcessor batchProcessor = BatchProcessor.getInstance();
        if (batchProcessor.getProcessCount() == 0) {
            isComplete = false;
        }
        Thread processorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getProcessCount(); i++) {
                    BatchProcess batchProcess = getProcess(i);
                    if (batchProcess != null) {
                        if (batchProcess.getStatusCode() == BatchProcess.StatusCode.IN_QUEUE) {
                            failCounter++;
                            cancelCounter++;
                            getAllProcess().get(i).updateStatus(
                                    BatchProcess.StatusCode.FAILED,
                                    context.getString(R.string.failed_canceled_by_user)
                            );
                        }
                    }
                }
                sendCompleteBroadcast(context);
            }

        });
        processorThread.setName("BatchProcessor");
        processorThread.start();
    }

    /**
     * Passes the string to setAudioCodecName on the current job's ProcessingInfo. It does nothing
     * when there is no list or the cursor is out of range.
     */
    public void updateCurrentProcessInfo(String videoCodec) {
        if (allProcess != null) {
            if (currentProcessIndex >= 0 && currentProcessIndex < allProcess.size())
                allProcess.get(currentProcessIndex).getProcessingInfo().setAudioCodecName(videoCodec);
        }
    }

    public void markComplete() {
        this.isComplete = true;
    }

    /**
     * Every recorded finish counts as a failure, and a cancellation also raises the cancel
     * counter. Nothing is counted while the queue is empty.
     */
    public void recordFinished(boolean isCancelled) {
        if (allProcess == null || allProcess.isEmpty()) {
            return;
        }
        failCounter++;
        if (isCancelled) {
            cancelCounter++;
        }
    }

    public void markRunning() {
        this.isRunning = true;
    }

    public void incrementSuccessCounter() {
        successCounter++;
    }

    /**
     * Stores bitrate text on the current job's ProcessingInfo under the same bounds guard as the
     * codec updates.
     */
    public void updateCurrentProcessOutput(String bitrateInfo) {
        if (allProcess != null) {
            if (currentProcessIndex >= 0 && currentProcessIndex < allProcess.size())
                allProcess.get(currentProcessIndex).getProcessingInfo().setVideoBitrateInfo(bitrateInfo);
        }
    }

    public void updateVideoCodec(String videoCodec) {
        if (allProcess != null) {
            if (currentProcessIndex >= 0 && currentProcessIndex < allProcess.size()) {
                allProcess.get(currentProcessIndex).getProcessingInfo().setVideoCodecName(videoCodec);
                Log.d("debugging", "video codec updated");
            }
        }
    }


    /**
     * Null jobs are dropped here, so this method never puts a null entry into the list.
     */
    public void addProcess(BatchProcess batchProcess) {
        if (batchProcess == null) {
            return;
        }
        getAllProcess().add(batchProcess);
    }

    /**
     * Removes the first matching entry without moving currentProcessIndex, unlike
     * removeProcessAdjustingIndex.
     */
    public void removeProcess(BatchProcess batchProcess) {
        getAllProcess().remove(batchProcess);
    }

    public List<BatchProcess> getAllProcess() {
        if (null == allProcess)
            allProcess = new ArrayList<>();
        return allProcess;
    }

    /**
     * Counts without creating the list, so it returns 0 before any job has been added.
     */
    public int getProcessCount() {
        return allProcess != null ? allProcess.size() : 0;
    }

    /**
     * Scans from index 0, not from the cursor, so the first IN_QUEUE job in list order wins and
     * its index becomes the cursor. When nothing is queued it returns null and leaves the cursor
     * unchanged. Example: statuses SUCCESSFUL, FAILED, IN_QUEUE move the cursor to 2.
     */
    public BatchProcess findNextQueued() {
        for (int index = 0; index < getProcessCount(); index++) {
            BatchProcess batchProcess = getProcess(index);
            if (batchProcess != null) {
                if (batchProcess.getStatusCode() == BatchProcess.StatusCode.IN_QUEUE) {
                    currentProcessIndex = index;
                    return batchProcess;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an index outside the list, including a negative one.
     */
    public BatchProcess getProcess(int index) {
        return index >= 0 && index < getProcessCount() ? getAllProcess().get(index) : null;
    }

    /**
     * Sends an implicit broadcast with action PROCESS_COMPLETE and no extras.
     */
    private void sendCompleteBroadcast(Context context) {
        Intent intent = new Intent("PROCESS_COMPLETE");
        context.sendBroadcast(intent);
    }

    /**
     * Returns a new two-element array each time: the success count at index 0 and the fail count
     * at index 1.
     */
    public int[] getCounters() {
        return new int[]{successCounter, failCounter};
    }

    public float getTotalProgress() {
        return totalProgress;
    }

    public int getTrimmedFileCnt() {
        return trimmedFileCnt;
    }

    public boolean isBugReportSent() {
        return isBugReportSent;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Parses the snapshot into a separate instance, using custom Gson adapters for MediaModel and
     * Uri. It adjusts that instance's jobs first and only then copies the results onto this one.
     */
    public void restoreState(Context context, String json,
                             RestoreCallback callback) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(MediaModel.class,
                new SelectedFileTypeAdapter());
        builder.registerTypeAdapter(Uri.class, new UriTypeAdapter());
        BatchProcessor oldProcess = builder.create().fromJson(json, BatchProcessor.class);
        int counter = 0;
        // Each restore adds one try per job. A job still RUNNING whose count is now above 2 is
        // flagged CORRUPTED. Example: a job saved as RUNNING with try count 2 becomes 3 and is
        // flagged.
        for (BatchProcess process : oldProcess.getAllProcess()) {
            process.setTriedProcessing(process.getTriedProcessing() + 1);
            // if RUNNING even after 2 tries
            if (process.getStatusCode() == BatchProcess.StatusCode.RUNNING
                    && process.getTriedProcessing() > 2) {
                // corrupted a possible outcome
                process.setFileType(BatchProcess.FileType.CORRUPTED);
            }
            // SUCCESSFUL and FAILED jobs keep their status. A RUNNING job flagged CORRUPTED
            // becomes RETRYABLE with the interrupt message and adds one failure. Any other
            // unfinished job goes back to IN_QUEUE and is counted for retry; this includes a
            // RUNNING job on its first restore and a job already RETRYABLE.
            if (process.getStatusCode() != BatchProcess.StatusCode.SUCCESSFUL &&
                    process.getStatusCode() != BatchProcess.StatusCode.FAILED) {
                if (process.getStatusCode() == BatchProcess.StatusCode.RUNNING &&
                        process.getFileType() == BatchProcess.FileType.CORRUPTED) {
                    process.updateStatus(
                            BatchProcess.StatusCode.RETRYABLE,
                            context.getString(R.string.processing_failed_due_to_interrupt)
                    );
                    oldProcess.failCounter++;
                } else {
                    // unfinished processes are queued again
                    counter++;
                    process.updateStatus(
                            BatchProcess.StatusCode.IN_QUEUE,
                            context.getString(R.string.in_queue));
                }

            }
        }
        // If any job was requeued, the batch is marked running and incomplete and the callback is
        // told to retry. Otherwise the batch is marked idle and complete.
        boolean toRetry = false;
        if (counter > 0) {
            oldProcess.isRunning = true;
            oldProcess.isComplete = false;
            toRetry = true;
        } else {
            oldProcess.isRunning = false;
            oldProcess.isComplete = true;
        }
        // Only the list, the cursor, the two flags and the three counters are copied. Progress
        // values, the trimmed count and the bug-report flag keep their current values.
        this.allProcess = oldProcess.allProcess;
        this.currentProcessIndex = oldProcess.currentProcessIndex;
        this.isRunning = oldProcess.isRunning;
        this.isComplete = oldProcess.isComplete;
        this.successCounter = oldProcess.successCounter;
        this.failCounter = oldProcess.failCounter;
        this.cancelCounter = oldProcess.cancelCounter;

        // The callback runs on the calling thread, after all state has been copied.
        callback.onRestored(toRetry);
    }

    public interface RestoreCallback {
        void onRestored(boolean toRetry);
    }

    /**
     * When the removed job is not IN_QUEUE, the cursor moves back one because removal shifts later
     * entries down; removing a queued job leaves the cursor alone. Example: with the cursor at 3,
     * removing a FAILED job at index 1 sets the cursor to 2. The cursor can reach -1, which
     * getProcess and the update methods treat as out of range.
     */
    public void removeProcessAdjustingIndex(BatchProcess batchProcess) {
        // remove will shift the contents
        if (batchProcess.
                getStatusCode() != BatchProcess.StatusCode.IN_QUEUE) {
            this.currentProcessIndex--;
        }
        getAllProcess().remove(batchProcess);
    }
}
