/*
 * Configures and starts a media transcode using Android's MediaFormat and MediaExtractor APIs. The
 * caller sets options through the nested Builder, which is the converter itself, calls build to
 * create the transformer, and then calls convert, as ConverterTask does. convert opens the source
 * and sink, lists the input's tracks with extractTracks, and builds an output MediaFormat for each
 * track with createMediaFormat. It then submits the items to the transformer under a fresh request
 * id, which cancel uses later. Any Throwable raised during this setup is reported to the listener
 * instead of propagating.
 */
package com.draranor.audio_video_manager.module.mediaApiVideoConverter;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import progress.ProgressCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoConverter {

    @SerializedName("Tag")
    static final String LOG_TAG = "VideoConverterWithMedia";

    /**
     * Defaults to AVC. setVideoCodec replaces it through substring matching in getVideoMimeType.
     */
    @SerializedName("outputVideoMimeType")
    String outputVideoMimeType = MediaFormat.MIMETYPE_VIDEO_AVC;

    /**
     * -1 means unset. createVideoFormat then writes neither the profile nor the level.
     */
    @SerializedName("outputVideoProfile")
    int outputVideoProfile = -1;

    @SerializedName("outputVideoLevel")
    int outputVideoLevel = -1;

    /**
     * 2097152 = 2048 * 1024, the same value that setVideoBitRate(2048) produces.
     */
    @SerializedName("outputVideoBitRate")
    int outputVideoBitRate = 2097152;

    @SerializedName("outputVideoColorFormat")
    int outputVideoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

    @SerializedName("outputAudioMimeType")
    String outputAudioMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * 0x00020000 = 131072 = 128 * 1024, the same value that setAudioBitRate(128) produces.
     */
    @SerializedName("outputAudioBitRate")
    int outputAudioBitRate = 0x00020000;

    @SerializedName("outputAudioAacProfile")
    int outputAudioAacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectHE;

    @SerializedName("outputAudioSampleRateHz")
    int outputAudioSampleRateHz = 44100;

    /**
     * Written as KEY_DURATION into every output format and into the track descriptor. It stays 0
     * unless setDuration is called.
     */
    @SerializedName("duration")
    long duration = 0L;

    @SerializedName("width")
    int width = 1280;

    @SerializedName("height")
    int height = 720;

    @SerializedName("listener")
    ProgressCallback listener;

    /**
     * When outputFileUri is non-null, convert writes to it and ignores outputFilePath.
     */
    @SerializedName("outputFilePath")
    String outputFilePath;

    @SerializedName("outputFileUri")
    String outputFileUri;

    @SerializedName("inputFileUri")
    String inputFileUri;

    @SerializedName("context")
    Context context;

    @SerializedName("transformer")
    ja.c_2 transformer;

    @SerializedName("outputFormat")
    String outputFormat;

    /**
     * Replaced with a new random UUID on each convert call, so cancel always targets the latest
     * request.
     */
    @SerializedName("requestId")
    String requestId;

    @SerializedName("originalFps")
    double originalFps;

    /**
     * Cast to int for KEY_FRAME_RATE, so 29.97 becomes 29. It stays 0.0 if setOutputFps is never
     * called.
     */
    @SerializedName("outputFps")
    double outputFps;

    /**
     * Private, so instances come from Builder, which subclasses this class.
     */
    private VideoConverter() {
    }

    /**
     * Channel count and sample rate come from track c and d, which extractTracks fills from the
     * input's channel-count and sample-rate keys (-1 when a key is absent). Bitrate and duration
     * come from this converter's settings.
     */
    private MediaFormat createAudioFormat(k8.a_2 track) {
        MediaFormat format = new MediaFormat();

        format.setString(MediaFormat.KEY_MIME, outputAudioMimeType);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, track.c);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, track.d);
        format.setInteger(MediaFormat.KEY_BIT_RATE, outputAudioBitRate);
        format.setLong(MediaFormat.KEY_DURATION, duration);

        return format;
    }

    /**
     * Returns null for a null entry, a null entry.d, or a d whose b starts with neither "video"
     * nor "audio". Otherwise the prefix picks the video or audio builder.
     */
    private MediaFormat createMediaFormat(k8.g_2 entry) {
        MediaFormat format = null;

        if (entry != null && entry.d != null) {
            if (entry.d.b.startsWith("video"))
                format = createVideoFormat((k8.i_2) entry.d);
            else if (entry.d.b.startsWith("audio"))
                format = createAudioFormat((k8.a_2) entry.d);
        }
        Log.d(LOG_TAG, "createMediaFormat: " + format);
        return format;
    }

    /**
     * Size, bitrate and frame rate come from the converter's settings. videoTrack itself is not
     * read.
     */
    private MediaFormat createVideoFormat(k8.i_2 videoTrack) {
        MediaFormat format = new MediaFormat();

        format.setString(MediaFormat.KEY_MIME, outputVideoMimeType);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_BIT_RATE, outputVideoBitRate);
        // A negative key-frame interval asks the encoder for key frames only at the start of the
        // stream.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, -1);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, (int) (outputFps));
        format.setLong(MediaFormat.KEY_DURATION, duration);

        // A level is written only together with a profile, so a level set without a profile is
        // dropped.
        if (outputVideoProfile != -1) {
            format.setInteger(MediaFormat.KEY_PROFILE, outputVideoProfile);
            if (outputVideoLevel != -1) {
                format.setInteger(MediaFormat.KEY_LEVEL, outputVideoLevel);
            }
        }
        return format;
    }

    @SuppressWarnings("WeakerAccess")
    private int getInteger(MediaFormat format, String name) {
        return getIntegerOrDefault(format, name, -1);
    }

    @SuppressWarnings("WeakerAccess")
    private int getIntegerOrDefault(MediaFormat format, String name, int defaultValue) {
        if (format.containsKey(name))
            return format.getInteger(name);
        return defaultValue;
    }

    @SuppressWarnings("WeakerAccess")
    private long getLong(MediaFormat format, String name) {
        if (format.containsKey(name))
            return format.getLong(name);
        else
            return -1;
    }

    /**
     * Matching is case-insensitive using Locale.US, so "WEBM" selects WebM. Every other value,
     * including "mp4", falls through to MPEG-4.
     */
    private int getContainerType(String outputType) {
        switch (outputType.toLowerCase(Locale.US)) {
            case "webm":
                return android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM;

            case "mp4":
            default:
                return android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;
        }
    }

    /**
     * Each track entry keeps the extractor's track index, but tracks without a MIME type are
     * skipped. List position and index can then differ: if track 0 has no MIME type and track 1 is
     * video, position 0 holds index 1.
     */
    private void extractTracks(k8.d_2 destination, Uri uri) {
        destination.a = uri;
        destination.b = ua.f_2.f(context, uri);
        destination.c = duration;

        MediaExtractor extractor = new MediaExtractor();
        try {

            // If setDataSource throws IOException, destination.d is never assigned and the error
            // is only logged. The finally block still releases the extractor.
            extractor.setDataSource(context, uri, null);
            destination.d = new ArrayList<k8.c_2>(extractor.getTrackCount());

            for (int index = 0; index < extractor.getTrackCount(); index++) {
                MediaFormat format = extractor.getTrackFormat(index);
                String mimeType = format.getString(MediaFormat.KEY_MIME);

                if (mimeType != null) {
                    if (mimeType.startsWith("video")) {
                        k8.i_2 track = new k8.i_2(index, mimeType);

                        track.c = getInteger(format, "width");
                        track.d = getInteger(format, "height");
                        track.h = getLong(format, "durationUs");
                        track.e = getInteger(format, "bitrate");
                        destination.d.add(track);
                    } else if (mimeType.startsWith("audio")) {
                        k8.a_2 track = new k8.a_2(index, mimeType);

                        track.c = getInteger(format, "channel-count");
                        track.d = getInteger(format, "sample-rate");
                        track.f = getLong(format, "durationUs");
                        track.e = getInteger(format, "bitrate");
                        destination.d.add(track);
                    } else
                        destination.d.add(new k8.b_2(index, mimeType));
                }
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to extract sourceMedia", e);
        } finally {
            extractor.release();
        }
    }

    /**
     * Has no effect until build has set transformer and convert has set requestId.
     */
    public void cancel() {
        if (transformer != null && requestId != null)
            transformer.a(requestId);
    }

    public void convert() {

        requestId = UUID.randomUUID().toString();

        try {
            ra.g_2 source = new ra.a_2(context, Uri.parse(inputFileUri), new ra.f_2(0L, Long.MAX_VALUE));
            ra.e_2 sink;
            // A URI-based sink takes precedence over a file-path sink. Both use the container type
            // derived from outputFormat.
            if (outputFileUri != null)
                sink = new ra.e_2(context, Uri.parse(outputFileUri), source.e(), source.c(), getContainerType(outputFormat));
            else
                sink = new ra.e_2(outputFilePath, source.e(), source.c(), getContainerType(outputFormat));
            k8.d_2 descriptor = new k8.d_2();

            // Opens the input a second time with a separate MediaExtractor to build the track
            // descriptor that feeds selection.
            extractTracks(descriptor, Uri.parse(inputFileUri));

            k8.f_2 selection = new k8.f_2();

            selection.a(descriptor.d);

            List<ja.d_2> items = new ArrayList<ja.d_2>(selection.a.size());

            // Every selected entry gets b and c set to true. Because c is then true, the ternary
            // always calls createMediaFormat. items.size() numbers the items 0, 1, 2 in iteration
            // order.
            for (k8.g_2 entry : selection.a) {
                entry.b = true;
                entry.c = true;

                ja.d_2.a_2 itemBuilder = new ja.d_2.a_2(source, entry.a, sink);

                itemBuilder.f(items.size())
                        .e(entry.c ? createMediaFormat(entry) : null)
                        .c(new la.e_2())
                        .b(new la.d_2());

                // Only entries whose track is the video type created in extractTracks get the
                // extra d(...) builder step.
                if (entry.d instanceof k8.i_2) {
                    itemBuilder.d(new sa.e_2(null));
                }
                items.add(itemBuilder.a());
            }
            transformer.c(requestId, items, listener, 100);
        } catch (Throwable t) {
            listener.onStarted(requestId);
            listener.onFailure(requestId, t, null);
        }
    }

    /**
     * Exact, case-sensitive match on four names. Anything else, such as "mp3" or "AAC", yields
     * AAC.
     */
    protected String getAudioMimeType(String type) {
        switch (type) {
            case "aac":
                return MediaFormat.MIMETYPE_AUDIO_AAC;

            case "ac3":
                return MediaFormat.MIMETYPE_AUDIO_AC3;

            case "opus":
                return MediaFormat.MIMETYPE_AUDIO_OPUS;

            case "vorbis":
                return MediaFormat.MIMETYPE_AUDIO_VORBIS;

            default:
                return MediaFormat.MIMETYPE_AUDIO_AAC;

        }
    }

    /**
     * "high" together with "4.2" gives AVCLevel42. Any other string containing baseline, main or
     * high gives AVCLevel3, and anything else gives -1. For example, "main" maps to AVCLevel3.
     */
    protected int getProfileLevel(String videoLevel) {
        if (videoLevel == null) {
            return -1;
        }

        int result = -1;
        if (videoLevel.contains("high") && videoLevel.contains("4.2")) {
            result = CodecProfileLevel.AVCLevel42;
        } else if (videoLevel.contains("baseline") || videoLevel.contains("main") || videoLevel.contains("high")) {
            result = CodecProfileLevel.AVCLevel3;
        }
        return result;
    }

    /**
     * "main" is tested first, so a string containing both main and high gets the Main profile. A
     * string with no match returns -1.
     */
    protected int getVideoProfile(String videoProfile) {
        if (videoProfile == null) {
            return -1;
        }

        if (videoProfile.contains("main")) {
            return CodecProfileLevel.AVCProfileMain;
        } else if (videoProfile.contains("baseline")) {
            return CodecProfileLevel.AVCProfileBaseline;
        } else if (videoProfile.contains("high")) {
            return CodecProfileLevel.AVCProfileHigh;
        }

        return -1;
    }

    /**
     * Substring checks run in order and the first match wins. Anything unmatched, including
     * "h264", falls back to AVC.
     */
    protected String getVideoMimeType(String type) {
        if (type.contains("h263"))
            return MediaFormat.MIMETYPE_VIDEO_H263;
        else if (type.contains("mpeg2"))
            return "video/mpeg2";
        else if (type.contains("mpeg4"))
            return MediaFormat.MIMETYPE_VIDEO_MPEG4;
        else if (type.contains("vp8"))
            return MediaFormat.MIMETYPE_VIDEO_VP8;
        else if (type.contains("vp9"))
            return MediaFormat.MIMETYPE_VIDEO_VP9;
        else if (type.contains("av1"))
            return MediaFormat.MIMETYPE_VIDEO_AV1;
        else if (type.contains("h265") || type.contains("x265") || type.contains("hevc"))
            return MediaFormat.MIMETYPE_VIDEO_HEVC;
        else // default type
            return MediaFormat.MIMETYPE_VIDEO_AVC;
    }

    /**
     * The builder is itself the converter. Setters write the inherited fields directly, and build
     * returns this same object.
     */
    public static class Builder extends VideoConverter {
        public Builder() {
            super();
        }

        public Builder setVideoBitRate(int videoBitRate) {
            // Takes the value in units of 1024, so 2048 becomes 2097152. Passing 0 keeps the
            // current value.
            if (videoBitRate != 0)
                outputVideoBitRate = videoBitRate * 1024;
            return this;
        }

        /**
         * One codec string drives MIME type, profile and level: "h264 high 4.2" gives AVC, High
         * profile and level 4.2. A later setVideoProfile or setVideoLevel call overrides the last
         * two.
         */
        public Builder setVideoCodec(String videoCodec) {
            outputVideoMimeType = getVideoMimeType(videoCodec);
            setVideoProfile(videoCodec);
            setVideoLevel(videoCodec);
            return this;
        }

        public Builder setVideoLevel(String videoLevel) {
            outputVideoLevel = getProfileLevel(videoLevel);
            return this;
        }

        public Builder setVideoProfile(String videoProfile) {
            outputVideoProfile = getVideoProfile(videoProfile);
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAudioBitRate(int audioBitRate) {
            // Like setVideoBitRate, multiplies by 1024 and ignores 0, so 128 becomes 131072.
            if (audioBitRate != 0)
                outputAudioBitRate = audioBitRate * 1024;
            return this;
        }

        public Builder setAudioCodec(String audioCodec) {
            outputAudioMimeType = getAudioMimeType(audioCodec);
            return this;
        }

        public VideoConverter build() {
            // setContext must be called first, because the transformer is created from the
            // context's application context.
            transformer = new ja.c_2(context.getApplicationContext());

            return this;
        }

        public Builder setListener(ProgressCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setInputUri(String inputUri) {
            this.inputFileUri = inputUri;
            return this;
        }

        public Builder setOriginalFps(double fps) {
            originalFps = fps;
            return this;
        }

        public Builder setOutputFilePath(String outputUrl) {
            this.outputFilePath = outputUrl;
            return this;
        }

        public Builder setOutputUri(String outputUri) {
            this.outputFileUri = outputUri;
            return this;
        }

        public Builder setOutputFormat(String outputFormat) {
            this.outputFormat = outputFormat;
            return this;
        }

        public Builder setOutputFps(double fps) {
            outputFps = fps;
            return this;
        }
    }

    @Override
    public String toString() {
        // ConverterTask adds this text to crash logs when a conversion throws.
        return "VideoConverterWithMediaApi: {" +
                "outputFormat=" + outputFormat +
                ", outputVideoMimeType=" + outputVideoMimeType +
                ", outputAudioMimeType=" + outputAudioMimeType +
                ", duration=" + duration +
                ", outputVideoBitRate=" + outputVideoBitRate +
                ", outputAudioBitRate=" + outputAudioBitRate +
                ", width=" + width +
                ", height=" + height +
                ", originalFps=" + originalFps +
                ", outputFps=" + outputFps +
                '}';
    }
}
