/*
 * Carries the full state of one merge job: the output settings FFmpeg commands are built from, the
 * input clips with their matching file infos, and a cursor over them. inputPaths and selectedFiles
 * are read at the same currentIndex, so their entries must stay in the same order. The cursor
 * starts at -1 and moves only through setCurrentIndex; hasNextInput, isFinished and the getCurrent
 * accessors all read it, the accessors giving null, false or 0 when it lies outside the list. Gson
 * uses the @SerializedName keys for every field.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model;

import app.util.AppConfig;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor.MediaFileInfo;
import com.draranor.audio_video_manager.module.newVideoMergerModule.processorFactory.ProcessStatus;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MergeTask implements Serializable {

    @SerializedName("mergeType")
    private MergeType mergeType = MergeType.SEQUENTIAL;
    @SerializedName("oFileName")
    private String outputFileName;

    @SerializedName("outputMessage")
    protected String outputMessage;
    @SerializedName("ofpath")
    protected String outputPath;
    @SerializedName("outputformat")
    protected FileFormat outputFormat = FileFormat.MP4;
    @SerializedName("savedSafPath")
    private String savedSafPath;
    /**
     * Read from AppConfig.cacheDir when the object is constructed, not when it is used.
     */
    @SerializedName("tDir")
    private String tempDir = AppConfig.cacheDir;
    /**
     * When given to FFmpegCommand.Builder.videoTimeScale, 30 becomes the argument 30k.
     */
    @SerializedName("vTrackTimeScale")
    private long videoTimeScale = 30;
    @SerializedName("sampleRate")
    private long sampleRate = 48000;
    @SerializedName("conversionProfile")
    private String conversionProfile = "high";
    @SerializedName("frameRate")
    private String frameRate = "29";
    @SerializedName("videoBitrate")
    private int videoBitrate = 5000;
    @SerializedName("AudioBitrate")
    private int audioBitrate = 192;
    @SerializedName("vidCodec")
    private Codec videoCodec = Codec.libx264;
    /**
     * Defaults 480 and 360; the OrDefault getters replace only 0 with 720.
     */
    @SerializedName("height")
    private int height = 480;
    @SerializedName("width")
    private int width = 360;
    @SerializedName("cfRate")
    private int crfRate = 25;
    @SerializedName("audioCodec")
    private Codec audioCodec = Codec.aac;
    @SerializedName("pDuration")
    private long duration = 0;
    @SerializedName("processStatus")
    protected ProcessStatus processStatus;
    @SerializedName("preset")
    private String preset = "veryfast";
    @SerializedName("retryFlags")
    private String retryFlags = null;

    /**
     * Cursor into inputPaths and selectedFiles; -1 means no input has been started.
     */
    @SerializedName("currentPIndex")
    private int currentIndex;
    @SerializedName("inpfpaths")
    protected List<MergeInput> inputPaths;
    @SerializedName("selectedFiles")
    protected List<MediaFileInfo> selectedFiles;
    @SerializedName("exAudioPath")
    private String externalAudioPath = null;
    @SerializedName("maximumHeight")
    private int maximumHeight = 0;
    @SerializedName("maximumWidth")
    private int maximumWidth = 0;
    @SerializedName("feedbackSent")
    private boolean feedbackSent = false;
    @SerializedName("outputSafPath")
    protected String outputSafPath = null;
    @SerializedName("outputUri")
    protected String outputUri;
    @SerializedName("isPlayOneAfterAnother")
    private boolean playOneAfterAnother = false;
    @SerializedName("canCopyVideo")
    private boolean canCopyVideo = false;
    /**
     * A new random UUID for each constructed object.
     */
    @SerializedName("processId")
    private String processId = UUID.randomUUID().toString();
    @SerializedName("outputFileSize")
    protected String outputFileSize;
    @SerializedName("processorType")
    private ProcessorsFactory.ProcessorType processorType;
    @SerializedName("pRetryCount")
    private int retryCount = 0;



    /**
     * Both lists are stored by reference, not copied. A true third argument sets canCopyVideo and
     * starts the job in VIDEO_COPY; false leaves canCopyVideo off and starts in CONVERTING_VIDEOS.
     */
    public MergeTask(ArrayList<MediaFileInfo> commonSelectedFilesForVideoMerger, List<MergeInput> temp_mergeInput, boolean anyIsUnSupportedForMerge, ProcessorsFactory.ProcessorType processorType) {
        this.selectedFiles = commonSelectedFilesForVideoMerger;
        this.inputPaths = temp_mergeInput;
        this.canCopyVideo = anyIsUnSupportedForMerge;
        this.currentIndex = -1;
        this.processStatus = anyIsUnSupportedForMerge ? ProcessStatus.VIDEO_COPY : ProcessStatus.CONVERTING_VIDEOS;
        this.processorType = processorType;
    }


    public String getProcessId() {
        return processId;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public ProcessStatus getProcessStatus() {
        return processStatus;
    }

    public long getDuration() {
        return duration;
    }

    public ProcessorsFactory.ProcessorType getProcessorType() {
        return processorType;
    }

    public String getRetryFlags() {
        return retryFlags;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public String getSavedSafPath() {
        return savedSafPath;
    }

    public Codec getVideoCodec() {
        return videoCodec;
    }

    public long getVideoTimeScale() {
        return videoTimeScale;
    }

    public long getWidthOrDefault() {
        // Only 0 maps to 720; the default 360 is returned as is.
        if (width == 0)
            return 720;
        return width;
    }

    public boolean hasNextInput(){
        // True while another input follows the cursor: with 3 inputs it holds at -1, 0 and 1 and
        // turns false at 2. inputPaths must not be null here.
        return currentIndex < inputPaths.size() - 1;
    }

    public boolean canCopyVideo() {
        return canCopyVideo;
    }

    public boolean isFinished() {
        // Needs the cursor moved past the last item: with 3 inputs it is false at 2 and true only
        // at 3 or beyond, so at the last index both this and hasNextInput are false.
        return currentIndex >= inputPaths.size();
    }

    public boolean isPlayOneAfterAnother() {
        return playOneAfterAnother;
    }

    public boolean isSequentialMergeAllowed(){
        // && binds before ||, so any count other than 2 allows it; with exactly 2 inputs it needs
        // the SEQUENTIAL merge type and canCopyVideo both true.
        return inputPaths.size() != 2 || mergeType.equals(MergeType.SEQUENTIAL) && canCopyVideo();
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setCanCopyVideo(boolean canCopyVideo) {
        this.canCopyVideo = canCopyVideo;
    }

    public void setCrfRate(int crfRate) {
        this.crfRate = crfRate;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setExternalAudioPath(String externalAudioPath) {
        this.externalAudioPath = externalAudioPath;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMaximumHeight(int maximumHeight) {
        this.maximumHeight = maximumHeight;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    public void setMergeType(MergeType mergeType) {
        this.mergeType = mergeType;
    }

    public long getAudioBitrate() {
        return audioBitrate;
    }

    public void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    public Codec getAudioCodec() {
        return audioCodec;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getConversionProfile() {
        return conversionProfile;
    }

    public void setOutputFormat(FileFormat format) {
        this.outputFormat = format;
    }

    public int getCrfRate() {
        return crfRate;
    }

    public void setOutputMessage(String outputMessage) {
        this.outputMessage = outputMessage;
    }

    public MergeInput getCurrentInput() {
        // Checks both bounds, so -1 before the first input and any index past the end give null.
        if (this.inputPaths != null && currentIndex < inputPaths.size() && currentIndex >= 0) {
            return inputPaths.get(currentIndex);
        }
        return null;
    }

    public void setOutputSafPath(String outputSafPath) {
        this.outputSafPath = outputSafPath;
    }

    public boolean hasAudio() {
        if (this.inputPaths != null && currentIndex < inputPaths.size() && currentIndex >= 0) {
            return inputPaths.get(currentIndex).hasAudio;
        }
        return false;
    }

    public void setOutputUri(String outputUri) {
        this.outputUri = outputUri;
    }

    public long getCurrentDuration() {
        if (this.inputPaths != null && inputPaths.size() > currentIndex && currentIndex >= 0) {
            // Unboxes the input's Long duration, so a null duration throws NullPointerException
            // instead of returning 0.
            return inputPaths.get(currentIndex).getDuration();
        }
        return 0;
    }

    public void setPlayOneAfterAnother(boolean playOneAfterAnother) {
        this.playOneAfterAnother = playOneAfterAnother;
    }

    public boolean hasVideo() {
        if (this.inputPaths != null && currentIndex < inputPaths.size() && currentIndex >= 0) {
            return inputPaths.get(currentIndex).hasVideo;
        }
        return false;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public MediaFileInfo getCurrentSelectedFile() {
        // Read at the same cursor as inputPaths, so this is the file info paired with
        // getCurrentInput.
        if (this.selectedFiles != null && currentIndex < selectedFiles.size() && currentIndex >= 0) {
            return selectedFiles.get(currentIndex);
        }
        return null;
    }

    public void setProcessStatus(ProcessStatus processStatus) {
        this.processStatus = processStatus;
    }

    public String getExternalAudioPath() {
        return externalAudioPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public MediaFileInfo getFirstSelectedFile() {
        if (this.selectedFiles != null &&  selectedFiles.size()>0) {
            return selectedFiles.get(0);
        }
        return null;
    }

    public void setRetryFlags(String retryFlags) {
        this.retryFlags = retryFlags;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public long getHeightOrDefault() {
        if (height == 0)
            return 720;
        return height;
    }

    public void setSavedSafPath(String savedSafPath) {
        this.savedSafPath = savedSafPath;
    }

    public MergeInput getInput(int index) {
        // Only the upper bound is checked; a negative index goes to List.get, which throws.
        if (this.inputPaths != null && index < inputPaths.size()) {
            return inputPaths.get(index);
        }
        return null;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public List<MergeInput> getInputPaths() {
        return inputPaths;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMaximumHeightOrDefault() {
        // maximumHeight and maximumWidth start at 0, so these return 720 until a setter stores
        // another value.
        if (maximumHeight == 0)
            return 720;
        return maximumHeight;
    }

    public int getMaximumWidthOrDefault() {
        if (maximumWidth == 0)
            return 720;
        return maximumWidth;
    }

    public MergeType getMergeType() {
        return mergeType;
    }

    public String getOutputFileName() {
        return outputFileName;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public FileFormat getOutputFormat() {
        return outputFormat;
    }

    public String getOutputMessage() {
        return outputMessage;
    }

    public String getOutputSafPath() {
        return outputSafPath;
    }

    public String getOutputUri() {
        return outputUri;
    }

    public String getPreset() {
        return preset;
    }
}
