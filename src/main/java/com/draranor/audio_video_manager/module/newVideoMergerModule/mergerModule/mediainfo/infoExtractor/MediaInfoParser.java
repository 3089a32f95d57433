/*
 * Turns a block of media-probe text into a MediaFileInfo. parse() runs the regex and substring
 * extractors in a fixed order, each writing one or more private fields, and build() copies those
 * fields into a MediaFileInfoBuilder. Call parse() before build(); otherwise the stream lists are
 * still null and the other fields hold only their initial values. Most extractors catch their own
 * exceptions and keep a default or fallback, so partly unreadable text still yields an object.
 * updateBitrateFromProgress and parseProgressTime read progress log text later and overwrite
 * videoBitrate and durationMs.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mediainfo.infoExtractor;

import android.util.Log;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.TrackInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppUtils;
import app.util.AppConfig;
import format.FileFormatMapper;

/**
 * Protected package class to parse raw String and return MediaFileInfo object
 */
class MediaInfoParser {
    private final String sourceName;
    String rawInfo;
    private long durationMs;
    /**
     * Defaults that stay when the text has no usable value: audioBitrate and videoBitrate hold the
     * numbers read before "kb/s", and sampleRate holds the number read before "Hz".
     */
    private int audioBitrate = 192;
    private int videoBitrate = 5000;
    private int channelCount = 0;
    private long sampleRate = 48000;
    private ArrayList<TrackInfo> audioStreams;
    private ArrayList<TrackInfo> subtitleStreams;
    private ArrayList<TrackInfo> videoStreams;
    private String channelLayout;
    private String fps;
    private int videoWidth;
    private int videoHeight;
    private String extension = null;
    private long fileSize;
    private String filePath;
    /**
     * Stays -1 until parse() runs; after that it holds the unsigned degrees found, or 0, because
     * both rotation patterns capture digits only.
     */
    private int rotation = -1;
    private String frameRate;
    private String resolution;
    private String videoCodec;
    private String audioCodec;
    private String pixelFormat;

    /**
     * Only stores the inputs; no parsing happens until parse() is called.
     */
    protected MediaInfoParser(String rawMediaInfo, String filePath, String sourceName) {
        this.rawInfo = rawMediaInfo;
        this.filePath = filePath;
        this.sourceName = sourceName;
    }

    private void parsePixelFormat() {
        // Group 4 is the token after the parenthesised profile and any further parenthesised
        // tags, so "Video: h264 (High), yuv420p" gives "yuv420p". Without a parenthesised profile
        // there is no match and the fallback applies.
        Pattern durationPattern = Pattern.compile("(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video: ([a-zA-Z0-9]+)(?: \\([^)]+\\))+, ([a-zA-Z0-9]+)");
        Matcher matcher = durationPattern.matcher(rawInfo);
        try {
            if (matcher.find()) {
                pixelFormat = matcher.group(4);
            } else {
                // Same fallback that parseAudioCodec uses when its pattern finds nothing.
                pixelFormat = AppConfig.lastSelectedFormat;
            }
        } catch (Exception e) {
            pixelFormat = AppConfig.lastSelectedFormat;
        }
    }

    private void parseVideoBitrate() {
        try {
            if (rawInfo.contains("bitrate:")) {
                // Takes the text between the first "bitrate:" and the first "kb/s", so "Duration:
                // 00:00:10.00, start: 0.000000, bitrate: 1205 kb/s" gives 1205; any failure leaves
                // the 5000 default.
                String bitrate = rawInfo.substring(rawInfo.indexOf("bitrate:") + 8, rawInfo.indexOf("kb/s")).trim();
                videoBitrate = Integer.parseInt(bitrate);
            }
        } catch (Exception ignored) {
        }
    }

    private void parseFrameRate() {
        // The greedy prefix makes group 2 the last comma-preceded number before "fps" on the first
        // matching stream line. The number needs at least two digits, so "29.97 fps" and "25 fps"
        // match. Otherwise the string "29" is used.
        Pattern durationPattern = Pattern.compile("(?<=Stream #)(.*,|.*, |.*,)(\\d+\\.?\\d+)\\s*fps");
        Matcher matcher = durationPattern.matcher(rawInfo);
        try {
            if (matcher.find()) {
                frameRate = matcher.group(2);
            } else {
                frameRate = "29";
            }
        } catch (Exception e) {
            frameRate = "29";
            e.printStackTrace();
        }
    }

    private void parseResolution() {
        // Group 3 is the codec word after "Video:" and group 5 the WxH token after a comma. For
        // example, "Stream #0:0(und): Video: h264 (High), yuv420p, 1920x1080 [SAR 1:1]" gives
        // codec "h264" and "1920x1080".
        Pattern resolutionPattern = Pattern.compile("(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)(.*,|.*, |.*,)(\\d+x\\d+)(.*)");
        Matcher matcher = resolutionPattern.matcher(rawInfo);
        try {
            if (matcher.find()) {
                resolution = matcher.group(5);
                videoCodec = matcher.group(3);
                videoWidth = Integer.parseInt(resolution.split("x")[0]);
                videoHeight = Integer.parseInt(resolution.split("x")[1]);
                // Quarter turns of either sign swap the stored sides, so 1920x1080 with rotation
                // 90 becomes width 1080 and height 1920. This relies on parse() setting rotation
                // first. No match leaves both sides at 0; only an exception while parsing sets
                // 640x480.
                if (rotation == 90 || rotation == -90 || rotation == 270 || rotation == -270) {
                    int swapTemp = videoWidth;
                    videoWidth = videoHeight;
                    videoHeight = swapTemp;
                }
            }
        } catch (Exception msg) {
            msg.printStackTrace();
            videoWidth = 640;
            videoHeight = 480;
        }
    }

    private int getRotationFromMessage() {
        int rotationFromMessage = 0;
        try {
            // The first pattern reads a "rotate : 90" tag and the second a "rotation of -90.00
            // degrees" phrase. Group 2 of the second stops at the first non-digit, so "-90.00"
            // gives 90. Both drop the minus sign.
            Pattern pattern = Pattern.compile("rotate\\s*:\\s*-*\\s*(\\d+)");
            Pattern pattern2 = Pattern.compile(".*rotation of -?((\\d+).*) degrees");
            Matcher matcher = pattern.matcher(rawInfo);
            if (matcher.find()) {
                String rotation = matcher.group(1);
                rotationFromMessage = Integer.parseInt(rotation);
            } else {
                Matcher matcher1 = pattern2.matcher(rawInfo);

                if (matcher1.find()) {
                    String rotation = matcher1.group(2);
                    rotationFromMessage = Integer.parseInt(rotation);
                }
            }
        } catch (Exception msg) {
            String err = msg.toString();
            Log.d("RotateExcept", "getRotationFromMessage: " + err);
        }
        return rotationFromMessage;
    }

    /**
     * parses the string info and returns a list of streams of the given type found, if any
     *
     * @param streamType can be Audio, Subtitle or Video
     * @param info       used to parse and search for stream metadata
     * @return Array list of Media information
     */
    public static ArrayList<TrackInfo> findStreams
    (String streamType, String info) {
        // Group 1 is the stream index such as "0:1", group 2 the last parenthesised tag, kept with
        // its parentheses as the language, and group 3 the codec word. For example, "Stream
        // #0:1(eng): Audio: aac" yields index "0:1", type "Audio", codec "aac" and language
        // "(eng)". streamType goes into the pattern as regex text.
        String PATTERN = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*"
                + streamType + ":\\s*([a-zA-Z_0-9]+)";

        ArrayList<TrackInfo> audioStreams = new ArrayList<>();

        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(info);

        // An exception ends the scan but keeps the tracks already collected.
        try {
            while (matcher.find()) {

                TrackInfo trackInfo = new TrackInfo(matcher.group(1)
                        , streamType, matcher.group(3));
                if (matcher.group(2) != null) {
                    trackInfo.setLanguage(matcher.group(2));
                }
                audioStreams.add(trackInfo);
            }
        } catch (Exception ignored) {
        }

        return audioStreams;
    }

    private long parseVideoOverhead(String info) {
        long bitrate = 0;
        try {
            // Keeps the last "video:NNNkB" token in the text, e.g. "video:2048kB" gives "2048kB",
            // for AppUtils.parseSizeString. Returns 0 when there is none or parsing fails.
            String PATTERN = "(?<=video:)(\\d+[kmgKMG]B)";
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(info);
            String bitrateString = "";

            while (matcher.find()) {
                if (matcher.group(1) != null) {
                    bitrateString = matcher.group(1);
                }
            }
            if (!bitrateString.isEmpty()) {
                bitrate = AppUtils.parseSizeString(bitrateString);
            }
        } catch (Exception e) {
            bitrate = 0;
        }
        return bitrate;
    }

    private void parseAudioCodec() {
        // Only the first "Audio:" occurrence decides the codec.
        Pattern audioCodecPattern = Pattern.compile("Audio:\\s*(\\w+)");
        Matcher matcher = audioCodecPattern.matcher(rawInfo);
        try {
            if (matcher.find()) {
                audioCodec = matcher.group(1);
            } else {
                audioCodec = AppConfig.lastSelectedFormat;
            }
        } catch (Exception e) {
            audioCodec = AppConfig.lastSelectedFormat;
        }
    }

    private void parseDuration(String information) {
        try {
            // Cuts from the first "Duration: " to the comma after the last one, so "Duration:
            // 00:01:05.20, start" gives "00:01:05.20". A failure leaves durationMs at 0, which
            // later stops updateBitrateFromProgress from estimating from size.
            String durationStringMessage = information.substring(information.indexOf("Duration: ") + 10, information.indexOf(",", information.lastIndexOf("Duration: ") + 1));
            durationMs = AppUtils.parseDurationMillis(durationStringMessage);
        } catch (Exception e) {
            e.printStackTrace();
            durationMs = 0;
        }
    }

    private void parseFileExtension() {
        if (filePath.contains(".")) {
            // Text after the last dot, e.g. "clip.final.mp4" gives "mp4". Without a dot, extension
            // stays null and build() passes that null to FileFormatMapper.
            extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        }
    }

    private void parseFileSize() {
        // fileSize stays 0 for a null or missing path.
        if (fileExists(this.filePath)) {
            fileSize = new File(filePath).length();
        }
    }

    public void parseFps(String rawInfo) {
        // Each match overwrites fps, so the last video stream wins. Group 8 is the raw number
        // before "fps", e.g. "29.97". Because the fps part is optional, fps becomes null when that
        // last stream shows none.
        String PATTERN = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)((.*)((\\s+|,)(\\d+(.\\d+)*)\\s*fps\\s*))*";

        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(rawInfo);

        while (matcher.find()) {
            fps = matcher.group(8);
        }
    }

    public void parseAudioSampleRate() {
        try {
            if (rawInfo.contains("Audio:")) {
                // Slices from the last "Audio:" to the last "Hz" and keeps the text after the
                // final comma, so "Audio: aac (LC), 44100 Hz" gives 44100. Out-of-order bounds or
                // an unreadable number keep the 48000 default.
                String audioInfo =
                        rawInfo.substring(rawInfo.lastIndexOf("Audio:"),
                                rawInfo.lastIndexOf("Hz"));

                String sampleRateStr = audioInfo.substring(audioInfo.lastIndexOf(',') + 1).trim();
                sampleRate = Long.parseLong(sampleRateStr);
            }
        } catch (Exception ignored) {
        }
    }

    public void updateBitrateFromProgress(String progressLog) {
        int bitRate = -1;
        try {
            // Uses the last "bitrate=" in the text and reads digits only, so "bitrate=
            // 1534.2kbits/s" gives 1534.
            String PATTERN = "(?<=bitrate=)\\s*(\\d+)";
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(progressLog);
            String bitrateString = "";
            while (matcher.find()) {
                if (matcher.group(1) != null) {
                    bitrateString = matcher.group(1);
                }
            }
            // With no bitrate figure, the rate is estimated from the video size. For example, an
            // overhead of 2048 times 8 times 1024 is 16777216, and divided by a durationMs of
            // 10000 that gives 1677.
            if (bitrateString.isEmpty() && durationMs > 0) {
                long totalOverheadBit = parseVideoOverhead(progressLog) * 8 * 1024;
                long overheadBitate = totalOverheadBit / durationMs;
                bitRate = (int) overheadBitate;
            } else {
                bitRate = Integer.parseInt(bitrateString);
            }
        } catch (Exception ignored) {
        }

        // Written even on failure: with no figure and durationMs 0, parseInt("") throws and
        // videoBitrate becomes -1.
        videoBitrate = bitRate;
    }


    public MediaFileInfo build() {
        // Reads the fields as parse() and any later progress updates left them.
        MediaFileInfoBuilder mediaFileBuilder = new MediaFileInfoBuilder(filePath);

        mediaFileBuilder.audioBitrate(getAudioBitrate())
                .fileName(sourceName)
                .videoBitrate(getVideoBitrate())
                .sampleRate(getSampleRate())
                .audioChannel(channelCount)
                .audioStreams(getAudioStreams())
                .subtitleStreams(getSubtitleStreams())
                .fileFormat(FileFormatMapper.parseFileFormat(getExtension()))
                .videoHeight(getVideoHeight())
                .videoWidth(getVideoWidth())
                .videoRotation(rotation)
                .durationMs(durationMs)
                .originalFps(getFps())
                .infoMessage(rawInfo)
                // video codec parse
                .videoCodec(videoCodec)
                // audio codec parse
                .audioCodec(audioCodec)
                // Frame rate parse
                .frameRate(frameRate)
                // Pixel Format parse
                .pixelFormat(pixelFormat)
                // add video stream
                .videoStreams(getVideoStreams());


        return mediaFileBuilder.build();
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public ArrayList<TrackInfo> getAudioStreams() {
        return audioStreams;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public String getExtension() {
        return extension;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getRawInfo() {
        return rawInfo;
    }

    protected int parseChannelCount(String information) {
        if (information != null) {
            try {
                // Checks in priority order: any "mono" gives 1, else any "stereo" gives 2, else
                // the number before the first "channel", e.g. "aac, 6 channels" gives 6. index
                // starts two characters back to skip the separating space. A scan that runs out of
                // bounds returns 1.
                String information1 = information.toLowerCase();
                if (information1.contains("mono")) {
                    return 1;
                } else if (information1.contains("stereo")) {
                    return 2;
                } else if (information1.contains("channel")) {
                    int indexWord = information1.indexOf("channel");
                    int index = indexWord - 2;
                    String prevWord = "";
                    // collects the preceding word in reverse order
                    while (information1.charAt(index) != ' ' && index >= 0) {
                        prevWord += information1.charAt(index);
                        index--;
                    }
                    if (prevWord.matches("[0-9]+")) {
                        // The digits were gathered backwards, so they are reversed here: "12
                        // channels" collects "21" and rebuilds "012", which parses to 12. The
                        // leading "0" leaves the value unchanged.
                        StringBuilder count = new StringBuilder("0");
                        for (int i = prevWord.length() - 1; i >= 0; i--) {
                            count.append(prevWord.charAt(i));
                        }
                        return Integer.parseInt(count.toString());
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } catch (IndexOutOfBoundsException e) {
                return 1;
            }
        }
        return 0;
    }

    public String getFps() {
        return fps;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    public ArrayList<TrackInfo> getSubtitleStreams() {
        return subtitleStreams;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public ArrayList<TrackInfo> getVideoStreams() {
        return videoStreams;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public boolean fileExists(
            String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    public void parse() {
        audioStreams = findStreams("Audio", getRawInfo());
        subtitleStreams = findStreams("Subtitle", getRawInfo());
        videoStreams = findStreams("Video", getRawInfo());

        channelCount = parseChannelCount(rawInfo);
        // Rotation must be known before parseResolution, which swaps width and height for quarter
        // turns.
        rotation = getRotationFromMessage();
        parseAudioBitrate();
        parseAudioSampleRate();
        parseChannelLayout();
        parseVideoBitrate();
        parseFps(rawInfo);
        parseResolution();
        parseFrameRate();
        parseFileExtension();
        parseDuration(rawInfo);
        parseFileSize();
        parseAudioCodec();
        parsePixelFormat();
    }

    public void parseAudioBitrate() {
        // The greedy ".* " makes group 2 the last "N kb/s" on the first matching Audio line, e.g.
        // "Audio: aac, 44100 Hz, stereo, fltp, 128 kb/s" gives 128.
        Pattern durationPattern = Pattern.compile("Audio:(.* )(\\d+)(\\s*kb\\/s)");
        Matcher matcher = durationPattern.matcher(rawInfo);
        try {
            if (matcher.find()) {
                audioBitrate = Integer.parseInt(matcher.group(2));
            } else {
                audioBitrate = 192;
            }
        } catch (Exception msg) {
            audioBitrate = 192;
        }
    }

    public void parseChannelLayout() {
        try {
            // Looks only at the first "Audio:" line up to its newline. Anything other than mono or
            // stereo leaves channelLayout null, and a missing newline throws and is ignored.
            String audioInfo = rawInfo.substring(rawInfo.indexOf("Audio:") + 6,
                    rawInfo.indexOf("\n", rawInfo.indexOf("Audio:"))).toLowerCase();
            if (audioInfo.contains("mono")) {
                channelLayout = "mono";
            } else if (audioInfo.contains("stereo")) {
                channelLayout = "stereo";
            }
        } catch (Exception ignored) {
        }
    }

    public void parseProgressTime(String progressLog) {
        long duration = 0;
        try {
            // The greedy ".*" makes group 1 the last h:m:s time on its line, and the loop keeps
            // the last match overall. On failure, durationMs becomes 0, replacing what
            // parseDuration found.
            String PATTERN = "(?<=time=).*(\\d+:\\d+:\\d+.\\d*)";
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(progressLog);
            String durationString = "";
            while (matcher.find()) {
                if (matcher.group(1) != null) {
                    durationString = matcher.group(1);
                }
            }
            duration = AppUtils.parseDurationMillis(durationString);
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
        }
        this.durationMs = duration;
    }
}
