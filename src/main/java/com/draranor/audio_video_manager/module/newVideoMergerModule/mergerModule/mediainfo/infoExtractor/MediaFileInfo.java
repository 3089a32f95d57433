/*
 * Holds everything known about one media file: its path and name, dimensions, rotation, codecs,
 * bitrates, duration, and its video, audio and subtitle track lists. It also holds the user's
 * choices for that file, namely the trim offsets, the trim time texts, whether audio is deleted,
 * and whether the file is selected. MediaFileInfoBuilder fills most fields through the setters
 * here. Trimming is stored as two percentages of the duration, and getTrimmedDurationMs turns them
 * back into a length. The audio and video track getters create empty lists on demand, so callers
 * of those getters never see null.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor;

import app.media.CodecParser;
import app.media.TimeFormat;
import com.draranor.audio_video_manager._enum.Codec;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.TrackInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Serializable media description. Several SerializedName strings differ from the field names (width,
 * height, fileDuration, inputFilepath), so keep the key strings when renaming fields.
 * processedPath and rawInfo carry no key.
 */
public class MediaFileInfo implements Serializable {
    /**
     * Start and end are percentages of the full duration, between 0 and 100 as
     * getTrimmedDurationMs reads them, and the defaults of 0 and 100 keep the whole file.
     */
    @SerializedName("startOffset")
    private float startOffset = 0.0f;
    @SerializedName("endOffset")
    private float endOffset = 100.0f;
    /**
     * These defaults hold only while no setter runs. MediaFileInfoBuilder.build calls
     * setAudioBitrate, setVideoBitrate and setSampleRate every time, so it replaces them with 0
     * when the builder was never given a value.
     */
    @SerializedName("audioBitrate")
    private int audioBitrate = 192;
    @SerializedName("videoBitrate")
    private int videoBitrate = 5000;
    @SerializedName("sampleRate")
    private long sampleRate = 48000;
    @SerializedName("deleteAudio")
    boolean deleteAudio = false;
    @SerializedName("inputFilepath")
    private String inputFilePath;
    @SerializedName("infoMessage")
    private String infoMessage;
    private String processedPath;
    @SerializedName("objectId")
    int objectId;

    @SerializedName("fileName")
    private String fileName;
    @SerializedName("width")
    private int videoWidth;
    @SerializedName("height")
    private int videoHeight;
    @SerializedName("inputFileUri")
    private String inputUri;
    @SerializedName("fileFormat")
    private FileFormat fileFormat;
    @SerializedName("audioChannel")
    private int audioChannel;
    @SerializedName("videoRotation")
    private int videoRotation;
    /**
     * Each list may stay null until a setter assigns it. getAudioStreams and getVideoStreams
     * replace null with an empty list, but subtitleStreams stays null unless it is set.
     */
    @SerializedName("audioStreamInfo")
    private ArrayList<TrackInfo> audioStreams;
    @SerializedName("subtitleStreamInfo")
    private ArrayList<TrackInfo> subtitleStreams;
    @SerializedName("videoStreamInfo")
    private ArrayList<TrackInfo> videoStreams;
    @SerializedName("originalFPs")
    private String originalFps;
    @SerializedName("fileDuration")
    private long durationMs;
    @SerializedName("audioCodec")
    private String audioCodec;
    @SerializedName("videoCodec")
    private String videoCodec;
    @SerializedName("frameRate")
    private String frameRate;
    @SerializedName("pixelFormat")
    private String pixelFormat;
    @SerializedName("selected")
    boolean selected;
    private String rawInfo;

    /**
     * Only the path is set here. Every other field keeps its initializer or default value until a
     * setter changes it.
     */
    public MediaFileInfo(String inputFilePath) {
        this.inputFilePath = inputFilePath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean isDeleteAudio() {
        return deleteAudio;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setAudioChannel(int audioChannel) {
        this.audioChannel = audioChannel;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setAudioStreams(ArrayList<TrackInfo> audioStreams) {
        this.audioStreams = audioStreams;
    }

    public void setDeleteAudio(boolean deleteAudio) {
        this.deleteAudio = deleteAudio;
    }

    public void setEndOffset(float endOffset) {
        this.endOffset = endOffset;
    }

    public void setRawInfo(String rawInfo) {
        this.rawInfo = rawInfo;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public void setInputUri(String inputUri) {
        this.inputUri = inputUri;
    }

    public void setOriginalFps(String originalFps) {
        this.originalFps = originalFps;
    }

    public void setPixelFormat(String pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public void setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStartOffset(float startOffset) {
        this.startOffset = startOffset;
    }

    public void setProcessedPath(String processedPath) {
        this.processedPath = processedPath;
    }

    public void setSubtitleStreams(ArrayList<TrackInfo> subtitleStreams) {
        this.subtitleStreams = subtitleStreams;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public void setVideoStreams(ArrayList<TrackInfo> videoStreams) {
        this.videoStreams = videoStreams;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    /**
     * Reports 0 for a null list without creating one, unlike getAudioStreams.
     */
    public int getAudioStreamCount() {
        if (audioStreams == null) return 0;
        return audioStreams.size();
    }

    /**
     * Stores the new empty list in the field and returns the field itself, so anything a caller
     * adds lands in this object.
     */
    public ArrayList<TrackInfo> getAudioStreams() {
        if (audioStreams == null) {
            audioStreams = new ArrayList<>();
        }
        return audioStreams;
    }

    /**
     * The codec is derived from the first video stream's codec string, not from the videoCodec
     * field. A file with no video streams yields Codec.NONE.
     */
    public Codec getCodec() {
        if (videoStreams != null && !videoStreams.isEmpty()) {
            return CodecParser.parseCodec(videoStreams.get(0).getCodec());
        } else {
            return Codec.NONE;
        }

    }

    public float getEndOffset() {
        return endOffset;
    }

    public String getRawInfo() {
        return rawInfo;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    /**
     * Returns the text after the last '/', so "/media/clip.mp4" gives "clip.mp4". A null path
     * gives "", and so does a path with no '/' at all, such as "clip.mp4".
     */
    public String getBaseName() {
        String baseName = "";
        if (inputFilePath == null) return "";
        int lastIndex = inputFilePath.lastIndexOf("/");
        if (lastIndex != -1) baseName = inputFilePath.substring(lastIndex + 1);

        return baseName;
    }

    public String getInputUri() {
        return inputUri;
    }

    public String getInputFilePath() {
        return inputFilePath;
    }

    /**
     * Start and end offsets of 10 and 90 give an offset of 10 + (100 - 90) = 20 and a percent of
     * 80. That percent goes with the full duration to TimeFormat.percentOf, so the percent always
     * equals endOffset minus startOffset.
     */
    public long getTrimmedDurationMs() {
        float offset = (float) (getStartOffset() + (100.0 - getEndOffset()));
        float percent = (float) (100.0 - offset);
        return TimeFormat.percentOf(getDurationMs(), percent);
    }

    public String getPixelFormat() {
        return pixelFormat;
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is, e.g. "1920x1080".
     */
    public String getResolution() {
        return String.format(Locale.US, "%dx%d", getVideoWidth(), getVideoHeight());
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public float getStartOffset() {
        return startOffset;
    }

    public String getProcessedPath() {
        return processedPath;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    /**
     * Like getAudioStreams, this stores and returns the live list, not a copy.
     */
    public ArrayList<TrackInfo> getVideoStreams() {
        if (videoStreams == null) {
            videoStreams = new ArrayList<>();
        }
        return videoStreams;
    }

    /** Trim start and end as shown in the trim editor, e.g. "00:00:01.500"; null until trimmed. */
    String startTimeText;
    String endTimeText;

    public String getStartTimeText() {
        return startTimeText;
    }

    public void setStartTimeText(String startTimeText) {
        this.startTimeText = startTimeText;
    }

    public String getEndTimeText() {
        return endTimeText;
    }

    public void setEndTimeText(String endTimeText) {
        this.endTimeText = endTimeText;
    }

    /** Every video, audio and subtitle stream of the file; empty for a file that isn't media. */
    public ArrayList<TrackInfo> getStreams() {
        // The result is a new list ordered video, then audio, then subtitles, so changing it
        // leaves the fields alone. Calling it still stores empty video and audio lists in this
        // object when those were null.
        ArrayList<TrackInfo> streams = new ArrayList<>(getVideoStreams());
        streams.addAll(getAudioStreams());
        if (subtitleStreams != null) {
            streams.addAll(subtitleStreams);
        }
        return streams;
    }
}
