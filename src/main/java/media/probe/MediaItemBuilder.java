/*
 * Collects MediaItem values through chained with* calls, each storing one value and returning the
 * same builder. build then creates a MediaItem for the path and copies every stored value in
 * through its setters. Values never set reach the item as 0 or null. MediaItem fields this builder
 * lacks, such as position, outputPath and priority, keep MediaItem's own defaults. The stream
 * lists are handed over by reference, so later changes to them show in the built item.
 */
package media.probe;

import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.audioMergerModule.model.MergeSource;

import java.util.ArrayList;

public final class MediaItemBuilder {
    private String ffmpegLog;
    private int audioBitrate;
    private int rotation;
    private ArrayList<MergeSource> audioStreams;
    private ArrayList<MergeSource> videoStreams;
    private ArrayList<MergeSource> subtitleStreams;
    private int width;
    private int height;
    private int sampleRate;
    private int channels;
    private String frameRate;
    private FileFormat format;
    private long duration;
    private String path;
    private int totalBitrate;

    /**
     * The path goes to the MediaItem constructor rather than a setter; a null path is accepted,
     * and MediaItem.getFileName then returns "".
     */
    public MediaItemBuilder(String absolutePath) {
        this.path = absolutePath;
    }

    public MediaItemBuilder withChannels(int channels) {
        this.channels = channels;
        return this;
    }

    public MediaItemBuilder withAudioStreams(ArrayList<MergeSource> audioStreams) {
        this.audioStreams = audioStreams;
        return this;
    }

    /**
     * Stored through setBitrate, the field MediaItem documents as the audio bit rate.
     */
    public MediaItemBuilder withAudioBitrate(int bitRate) {
        this.audioBitrate = bitRate;
        return this;
    }

    /**
     * May be called repeatedly; each call yields a new MediaItem from the current values, and all
     * such items share the same list objects.
     */
    public MediaItem build() {
        MediaItem mediaItem = new MediaItem(path);
        mediaItem.setBitrate(audioBitrate);
        mediaItem.setTotalBitrate(totalBitrate);
        mediaItem.setHeight(height);
        mediaItem.setWidth(width);
        mediaItem.setFormat(format);
        mediaItem.setChannels(channels);
        mediaItem.setSampleRate(sampleRate);
        mediaItem.setRotation(rotation);
        mediaItem.setAudioStreams(audioStreams);
        mediaItem.setSubtitleStreams(subtitleStreams);
        mediaItem.setVideoStreams(videoStreams);
        mediaItem.setFrameRate(frameRate);
        mediaItem.setDuration(duration);
        mediaItem.setFfmpegLog(ffmpegLog);
        return mediaItem;
    }

    public MediaItemBuilder withDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public MediaItemBuilder withFormat(FileFormat format) {
        this.format = format;
        return this;
    }

    public MediaItemBuilder withHeight(int height) {
        this.height = height;
        return this;
    }

    public MediaItemBuilder withFfmpegLog(String ffmpegLog) {
        this.ffmpegLog = ffmpegLog;
        return this;
    }

    public MediaItemBuilder withFrameRate(String frameRate) {
        this.frameRate = frameRate;
        return this;
    }

    public MediaItemBuilder withSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public MediaItemBuilder withSubtitleStreams(ArrayList<MergeSource> subtitleStreams) {
        this.subtitleStreams = subtitleStreams;
        return this;
    }

    public MediaItemBuilder withTotalBitrate(int totalBitrate) {
        this.totalBitrate = totalBitrate;
        return this;
    }

    public MediaItemBuilder withRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public MediaItemBuilder withVideoStreams(ArrayList<MergeSource> videoStreams) {
        this.videoStreams = videoStreams;
        return this;
    }

    public MediaItemBuilder withWidth(int width) {
        this.width = width;
        return this;
    }

}
