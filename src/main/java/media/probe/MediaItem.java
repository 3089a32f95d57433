package media.probe;

import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.module.audioMergerModule.model.MergeSource;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * {@link MediaItem}
 * contains all properties of a media file which are needed frequently
 */
public class MediaItem implements Serializable {
    /**
     * FFmpeg log
     */
    private String ffmpegLog;
    /**
     * Audio bit rate of media
     */
    private int bitrate;
    /**
     * Total bit rate of the media
     */
    private int totalBitrate;
    /**
     * Rotation of Media in degrees
     */
    private int rotation;
    /**
     * List of audio streams inside media
     */
    private ArrayList<MergeSource> audioStreams;
    /**
     * List of video streams inside media
     */
    private ArrayList<MergeSource> videoStreams;
    /**
     * List of subtitle streams inside media
     */
    private ArrayList<MergeSource> subtitleStreams;
    /**
     * Width and height of media in pixel unit
     */
    private int width, height;
    /**
     * Sample rate of media in Hz
     */
    private int sampleRate;
    /**
     * Number of channels
     */
    private int channels;
    /**
     * Frame rate of the media
     */
    private String frameRate;
    /**
     * {@link FileFormat} of media
     */
    private FileFormat format;
    /**
     * Order No of MediaItem
     */
    private int position = 0;
    /**
     * Short duration of media file
     */
    private int shortDuration = 0;
    /**
     * Duration of media file
     */
    private long duration;
    /**
     * Absolute path of media file
     */
    private String path;
    /**
     * Output path of media file
     */
    private String outputPath;
    /**
     * To determine if item is valid
     */
    boolean valid;
    int priority;
    boolean selected = false;

    // Used by clone()
    private MediaItem() {
    }

    /**
     * Only the path is set here. Every other field keeps its default (0, null or false) until a
     * setter runs.
     */
    public MediaItem(String filePath) {
        this.path = filePath;
    }

    /**
     * Returns a new item with the same probe data, except that position is reset to 0 and selected
     * is cleared.
     */
    @Override
    public MediaItem clone() {
        MediaItem other = new MediaItem();
        other.position = 0;
        // Narrowed from long to int, so only durations within int range carry over unchanged.
        other.shortDuration = (int) duration;
        other.selected = false;
        other.path = path;
        other.outputPath = outputPath;
        other.ffmpegLog = ffmpegLog;
        other.bitrate = bitrate;
        other.totalBitrate = totalBitrate;
        other.height = height;
        other.width = width;
        other.format = format;
        other.channels = channels;
        other.sampleRate = sampleRate;
        other.rotation = rotation;
        // These are the same list objects as on this item, so adding or removing a stream through
        // either item changes both.
        other.audioStreams = audioStreams;
        other.subtitleStreams = subtitleStreams;
        other.videoStreams = videoStreams;
        other.frameRate = frameRate;
        other.duration = duration;
        other.valid = valid;
        other.priority = priority;
        return other;
    }

    /**
     * Never returns null. A missing list is replaced by an empty one and stored, so streams added
     * to the result stay on this item.
     */
    public ArrayList<MergeSource> getAudioStreams() {
        if (audioStreams == null) audioStreams = new ArrayList<>();
        return audioStreams;
    }

    public void setAudioStreams(ArrayList<MergeSource> v) {
        audioStreams = v;
    }

    public void setBitrate(int v) {
        bitrate = v;
    }

    public long getDuration() {
        return duration;
    }

    public void setShortDuration(int shortDuration) {
        this.shortDuration = shortDuration;
    }

    public void setDuration(long v) {
        duration = v;
    }

    public void setFormat(FileFormat v) {
        format = v;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int v) {
        height = v;
    }

    public String getFfmpegLog() {
        return ffmpegLog;
    }

    public void setFfmpegLog(String ffmpegLog) {
        this.ffmpegLog = ffmpegLog;
    }

    public void setOutputPath(String mergeOutputPath) {
        this.outputPath = mergeOutputPath;
    }

    /**
     * Returns the text after the last '/', e.g. "/storage/a/song.mp3" gives "song.mp3". A path
     * with no '/' comes back whole, because lastIndexOf gives -1 and start becomes 0. A path
     * ending in '/' gives "", and so does a null path.
     */
    public String getFileName() {
        if (this.path == null) {
            return "";
        }
        int start = this.path.lastIndexOf("/") + 1;
        return this.path.substring(start);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSubtitleStreams(ArrayList<MergeSource> subtitleStreams) {
        this.subtitleStreams = subtitleStreams;
    }

    public void setTotalBitrate(int totalBitrate) {
        this.totalBitrate = totalBitrate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setVideoStreams(ArrayList<MergeSource> videoStreams) {
        this.videoStreams = videoStreams;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
