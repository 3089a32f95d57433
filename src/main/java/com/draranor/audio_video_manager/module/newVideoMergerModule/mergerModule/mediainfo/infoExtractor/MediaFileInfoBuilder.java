/*
 * Gathers media details through chained setters that each return the builder, then copies them
 * into a new MediaFileInfo in build. Every build call creates a fresh instance from the builder's
 * current values, so one builder can produce several instances. The track lists are handed over by
 * reference, so instances built from the same builder share those list objects. Fields the builder
 * lacks, such as the trim offsets, deleteAudio, selected, inputUri and processedPath, keep
 * MediaFileInfo's own defaults.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FileFormat;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.TrackInfo;

import java.util.ArrayList;

public final class MediaFileInfoBuilder {
    private String inputFilePath;
    private String infoMessage;
    private String fileName;
    private int videoWidth;
    private int videoHeight;
    private FileFormat fileFormat;
    private int audioChannel;
    /**
     * Unset primitive fields stay at 0, and build passes that 0 on. For example, a builder never
     * given a sampleRate produces an info whose sample rate is 0, not 48000.
     */
    private long sampleRate;
    private int videoRotation;

    private ArrayList<TrackInfo> audioStreams;
    private ArrayList<TrackInfo> subtitleStreams;
    private ArrayList<TrackInfo> videoStreams;

    private String originalFps;
    private long durationMs;
    private int videoBitrate;
    private int audioBitrate;
    private String audioCodec;
    private String videoCodec;
    private String frameRate;
    private String pixelFormat;

    /**
     * The path is the only value fixed at construction, and build passes it to the MediaFileInfo
     * constructor.
     */
    public MediaFileInfoBuilder(String inputFilePath) {
        this.inputFilePath = inputFilePath;
    }

    public MediaFileInfoBuilder audioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
        return this;
    }

    public MediaFileInfoBuilder audioChannel(int audioChannel) {
        this.audioChannel = audioChannel;
        return this;
    }

    public MediaFileInfoBuilder audioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
        return this;
    }

    public MediaFileInfoBuilder audioStreams(ArrayList<TrackInfo> audioStreams) {
        this.audioStreams = audioStreams;
        return this;
    }

    /**
     * Every builder field is copied, including nulls and zeros, so no MediaFileInfo field covered
     * here keeps its own initializer. The setters are independent of each other, so their order
     * does not matter.
     */
    public MediaFileInfo build() {
        MediaFileInfo mediaInfo = new MediaFileInfo(inputFilePath);
        mediaInfo.setAudioBitrate(audioBitrate);
        mediaInfo.setVideoBitrate(videoBitrate);
        mediaInfo.setFileName(fileName);
        mediaInfo.setVideoHeight(videoHeight);
        mediaInfo.setVideoWidth(videoWidth);
        mediaInfo.setFileFormat(fileFormat);
        mediaInfo.setAudioChannel(audioChannel);
        mediaInfo.setSampleRate(sampleRate);
        mediaInfo.setVideoRotation(videoRotation);
        // Null lists pass through unchanged. The audio and video lists become empty only when
        // their getters on MediaFileInfo are first called, while the subtitle list stays null.
        mediaInfo.setAudioStreams(audioStreams);
        mediaInfo.setSubtitleStreams(subtitleStreams);
        mediaInfo.setVideoStreams(videoStreams);
        mediaInfo.setOriginalFps(originalFps);
        mediaInfo.setDurationMs(durationMs);
        mediaInfo.setInfoMessage(infoMessage);
        mediaInfo.setVideoCodec(videoCodec);
        mediaInfo.setAudioCodec(audioCodec);
        mediaInfo.setFrameRate(frameRate);
        mediaInfo.setPixelFormat(pixelFormat);
        return mediaInfo;
    }

    public MediaFileInfoBuilder durationMs(long durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public MediaFileInfoBuilder fileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
        return this;
    }

    public MediaFileInfoBuilder fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public MediaFileInfoBuilder videoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        return this;
    }

    public MediaFileInfoBuilder infoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
        return this;
    }

    public MediaFileInfoBuilder originalFps(String originalFps) {
        this.originalFps = originalFps;
        return this;
    }

    public MediaFileInfoBuilder pixelFormat(String pixelFormat) {
        this.pixelFormat = pixelFormat;
        return this;
    }

    public MediaFileInfoBuilder sampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public MediaFileInfoBuilder subtitleStreams(ArrayList<TrackInfo> subtitleStreams) {
        this.subtitleStreams = subtitleStreams;
        return this;
    }

    public MediaFileInfoBuilder videoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
        return this;
    }

    public MediaFileInfoBuilder videoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
        return this;
    }

    public MediaFileInfoBuilder frameRate(String frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public MediaFileInfoBuilder videoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
        return this;
    }

    public MediaFileInfoBuilder videoStreams(ArrayList<TrackInfo> videoStreams) {
        this.videoStreams = videoStreams;
        return this;
    }

    public MediaFileInfoBuilder videoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        return this;
    }
}
