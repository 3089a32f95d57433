/*
 * Turns the text ffmpeg prints about an input into media properties. A parser is built with the
 * log and the file path. parseOutput runs each extractor over the log with regexes and index
 * searches and stores the results in fields. toMediaItem then copies those fields into a MediaItem
 * through MediaItemBuilder. Each extractor catches its own exceptions and leaves a default (0,
 * null, 128 or 640x480), so one bad line does not stop the rest. parseTime and
 * parseProgressBitrate are not part of parseOutput; they are called separately on another run's
 * output and overwrite duration and totalBitrate.
 */
package media.probe;

import android.util.Log;

import com.draranor.audio_video_manager.module.audioMergerModule.model.MergeSource;

import format.FormatResolver;

import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * extract media properties
 * from Log thrown by FFMPEG
 * for MediaItem Object
 */
class FfmpegOutputParser {

    /**
     * Width-by-height text such as "1280x720" from the first video stream line; width and height
     * hold its two parsed halves.
     */
    private String resolution;
    private String channelLayout;
    private ArrayList<MergeSource> videoStreams;
    private ArrayList<MergeSource> subtitleStreams;
    private ArrayList<MergeSource> audioStreams;
    /**
     * Bitrates are the whole numbers ffmpeg prints next to kb/s or bitrate=; totalBitrate can end
     * up -1 after parseProgressBitrate.
     */
    private int audioBitrate, totalBitrate, height, width, sampleRate;
    int rotation;
    private int channels = 0;
    /**
     * duration is whatever AppUtils.parseDurationMillis returns; fileSize is File.length in bytes
     * and stays 0 when the file is absent.
     */
    private long duration, fileSize;
    private String extension = null;
    private String frameRate;
    String log;
    private String filePath;

    /**
     * Only stores the inputs; nothing is parsed until parseOutput runs, so getters return 0 or
     * null before that.
     */
    protected FfmpegOutputParser(String log, String filePath) {
        this.log = log;
        this.filePath = filePath;
    }

    private void parseTotalBitrate() {
        try {
            if (log.contains("bitrate:")) {
                // Reads from the first "bitrate:" up to the first "kb/s": for "bitrate: 1234 kb/s"
                // the +8 skips the label and the trimmed " 1234 " gives 1234. The end > start
                // check leaves totalBitrate unchanged when "kb/s" comes before the label, and a
                // non-numeric slice throws and is ignored.
                int start = log.indexOf("bitrate:") + 8;
                int end = log.indexOf("kb/s");

                if (end > start) {
                    this.totalBitrate = Integer.parseInt(log.substring(start, end).trim());
                }
            }
        } catch (Exception e) {
        }
    }


    private void parseVideoSize() {
        // Group 1 is the stream index, group 2 an optional parenthesised tag, group 3 the codec,
        // and group 5 a WxH that follows a comma on the same line, since . does not cross
        // newlines. "Stream #0:0(und): Video: h264 (High), yuv420p, 1280x720 [SAR 1:1 DAR 16:9]"
        // gives group 5 "1280x720".
        String regex = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)(.*,|.*, |.*,)(\\d+x\\d+)";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(log);
        try {
            /*dimension may be of format such as 640x480, 640x360[SAR 1:1 DAR 4:3] */
            if (matcher.find()) {
                resolution = matcher.group(5);
                width = Integer.parseInt(resolution.split("x")[0]);
                height = Integer.parseInt(resolution.split("x")[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The 640x480 fallback applies only when a matched size fails to parse, not when no
            // size is found.
            width = 640;
            height = 480;
        }
    }

    /**
     * take stream type and log as input
     * then search through log to get all stream of the type passed as parameter.
     *
     * @param streamType such as Audio, Video or Subtitle
     * @param log        ffmpeg log
     * @return streams of the given type
     */
    public static ArrayList<MergeSource> parseStreams(String streamType, String log) {
        // With streamType "Audio", "Stream #0:1(eng): Audio: aac (LC), ..." gives id "0:1", tag
        // "(eng)" and codec "aac". The bracket class also allows an id such as "[0x2]" before the
        // tag.
        String regex = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*" + streamType + ":\\s*([a-zA-Z_0-9]+)";
        ArrayList<MergeSource> streams = new ArrayList<>();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(log);
        try {
            // Matches are added in log order; an exception ends the scan and returns what was
            // collected so far.
            while (m.find()) {
                MergeSource stream = new MergeSource(m.group(1), streamType, m.group(3));
                if (m.group(2) != null)
                    stream.setOutputPath(m.group(2));
                streams.add(stream);
            }
        } catch (Exception e) {
        }

        return streams;
    }


    private int parseRotation(String log) {
        int rotationDegree = 0;
        try {
            // First form is a metadata line like "rotate : 90". The optional "-" and spaces are
            // skipped, so "-90" reads as 90, and both branches return only non-negative digits.
            Pattern pattern = Pattern.compile("rotate\\s*:\\s*-*\\s*(\\d+)");
            Matcher matcher = pattern.matcher(log);
            String rStr;
            if (matcher.find()) {
                rStr = matcher.group(1);
                rotationDegree = Integer.parseInt(rStr);
            } else {
                // Fallback form such as "rotation of -90.00 degrees": group 2 is the leading
                // digits, giving 90. If neither form appears, the result is 0.
                pattern = Pattern.compile(".*rotation of -?((\\d+).*) degrees");
                matcher = pattern.matcher(log);
                if (matcher.find()) {
                    rStr = matcher.group(2);
                    rotationDegree = Integer.parseInt(rStr);
                }
            }
            return rotationDegree;
        } catch (Exception e) {
            Log.d("RotateExcept", "getRotationFromMessage: " + e);
        }
        return rotationDegree;
    }

    private long parseVideoBytes(String log) {
        long bytes = 0;
        try {
            String size = "";
            // Matches text like "2048kB" after "video:" in ffmpeg's end-of-run size summary. The
            // loop keeps the last match, and AppUtils.parseSizeString does the unit conversion.
            // The result is 0 when nothing matches or the conversion throws.
            String regex = "(?<=video:)(\\d+[kmgKMG]B)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(log);
            while (m.find()) {
                if (m.group(1) != null)
                    size = m.group(1);

            }

            if (!size.isEmpty()) {
                bytes = AppUtils.parseSizeString(size);
            }

        } catch (Exception e) {
        }
        return bytes;
    }

    /**
     * parse duration of a media item from its ffmpeg log message
     *
     * @param message log message
     */
    private void parseDuration(String message) {
        long durationCopy = 0;
        try {
            // start follows the first "Duration: " and end is the first comma after the last one.
            // With a single header, "Duration: 00:01:30.50, start: 0.000000" slices to
            // "00:01:30.50". Any exception leaves duration at 0, because durationCopy starts at 0
            // and is always assigned.
            int start = message.indexOf("Duration: ") + "Duration: ".length();
            int end = message.indexOf(',', message.lastIndexOf("Duration: ") + 1);
            String sDuration = message.substring(start, end);
            durationCopy = AppUtils.parseDurationMillis(sDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        duration = durationCopy;
    }

    /**
     * extract format/extension of the media item which
     * is always presented by text between
     * last dot and end of absolute path of the media item
     */
    private void parseExtension() {
        // Takes the text after the last dot anywhere in the path, so "/storage/clips/video.mp4"
        // gives "mp4". With no dot, extension stays null, and that is what FormatResolver.resolve
        // receives.
        if (filePath.contains(".")) {
            extension = filePath.substring(filePath.lastIndexOf(".") + 1);
        }
    }

    /**
     * get file size in byte unit from storage
     */
    private void parseFileSize() {
        // A null or missing path leaves fileSize at 0.
        if (fileExists(filePath)) {
            File f = new File(filePath);
            fileSize = f.length();
        }
    }

    public void parseSampleRate() {
        try {
            int start, end;
            if (log.contains("Audio:")) {
                start = log.lastIndexOf("Audio:");
                end = log.lastIndexOf("Hz");
                if (end > start) {
                    // Uses the last "Audio:" and the last "Hz" and keeps the number after the
                    // final comma. "Audio: aac (LC), 44100 Hz, stereo" slices to "Audio: aac (LC),
                    // 44100 " and yields 44100. If "Hz" is not after the last "Audio:", or the
                    // slice is not a number, sampleRate keeps its value.
                    String line = log.substring(start, end);
                    start = line.lastIndexOf(',') + 1;
                    sampleRate = Integer.parseInt(line.substring(start).trim());
                }
            }
        } catch (Exception e) {
        }

    }

    public void parseProgressBitrate(String message) {
        int rawBitrate = -1;
        try {
            String time = "";
            // Reads the integer part of the last "bitrate=" value on progress lines, so "bitrate=
            // 1234.5kbits/s" gives 1234.
            String regex = "(?<=bitrate=)\\s*(\\d+)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(message);
            while (m.find()) {
                if (m.group(1) != null)
                    time = m.group(1);
            }

            if (!time.isEmpty()) {
                rawBitrate = Integer.parseInt(time);
            } else {
                // With no progress bitrate, one is derived from the summary video size and the
                // current duration, so duration must already be set. For example, 1,000,000 bytes
                // over a duration of 8,192,000 gives 1,000,000 × 8192 / 8,192,000 = 1000. With
                // duration 0, or on any exception, the result is -1.
                if (duration > 0) {
                    long bytes = parseVideoBytes(message);
                    rawBitrate = (int) (bytes * 8192 / duration);
                }

            }

        } catch (Exception e) {
        }

        totalBitrate = rawBitrate;
    }


    public MediaItem toMediaItem() {
        // Call this after parseOutput. The builder gets the current field values, including
        // defaults for anything the log lacked, and the same list objects this parser holds.
        MediaItemBuilder builder = new MediaItemBuilder(filePath);

        builder.withAudioBitrate(getAudioBitrate())
                .withTotalBitrate(getTotalBitrate())
                .withSampleRate(getSampleRate())
                .withChannels(channels)
                .withAudioStreams(getAudioStreams())
                .withSubtitleStreams(getSubtitleStreams())
                .withFormat(FormatResolver.resolve(getExtension()))
                .withHeight(getHeight())
                .withWidth(getWidth())
                .withRotation(rotation)
                .withDuration(getDuration())
                .withFrameRate(getFrameRate())
                .withFfmpegLog(log)
                .withVideoStreams(getVideoStreams());
        return builder.build();
    }

    /**
     * getter methods
     */

    public ArrayList<MergeSource> getAudioStreams() {
        return audioStreams;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtension() {
        return extension;
    }

    public int getHeight() {
        return height;
    }

    public String getLog() {
        return log;
    }

    protected int parseChannels(String message) {

        try {
            if (message != null) {
                message = message.toLowerCase(Locale.US);
                if (message.contains("mono")) {
                    return 1;
                } else if (message.contains("stereo")) {
                    return 2;
                } else if (message.contains("channel")) {
                    // The message is lowercased, then checked in order: "mono" gives 1, else
                    // "stereo" gives 2, else it reads the count just before the first "channel".
                    // Starting two characters back, past the expected space, characters are
                    // collected in reverse until a space, then reversed onto "0". "16 channels"
                    // collects "61", which becomes "016", or 16. A non-digit token returns 0, and
                    // running off the string start returns 1.
                    int start = message.indexOf("channel") - 2;
                    int i = start;
                    String channelStr = "";
                    String channel = "0";
                    while (message.charAt(i) != ' ') {
                        if (i < 0)
                            break;
                        channelStr += message.charAt(i);
                        i--;
                    }
                    if (channelStr.matches("[0-9]+")) {
                        for (i = channelStr.length() - 1; i >= 0; i--) {
                            channel += channelStr.charAt(i);
                        }
                        return Integer.parseInt(channel);
                    }
                }

            }
        } catch (IndexOutOfBoundsException e) {
            return 1;
        }

        // No recognisable layout, or a null message, gives 0.
        return 0;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public ArrayList<MergeSource> getSubtitleStreams() {
        return subtitleStreams;
    }

    public int getTotalBitrate() {
        return totalBitrate;
    }

    public ArrayList<MergeSource> getVideoStreams() {
        return videoStreams;
    }

    public int getWidth() {
        return width;
    }

    /**
     * return if a file exists with given path
     *
     * @param filePath absolute path to the file
     * @return true if file exists else false
     */

    public boolean fileExists(String filePath) {
        // A null path is reported as missing instead of throwing.
        return filePath != null && new File(filePath).exists();
    }

    /**
     * execute all methods to get each property
     * from ffmpeg log
     */
    public void parseOutput() {
        // Every step reads only log or filePath, so their relative order does not change the
        // results. The stream lists, channels and rotation take return values here; the other
        // steps write their own fields.
        audioStreams = parseStreams("Audio", getLog());
        subtitleStreams = parseStreams("Subtitle", getLog());
        videoStreams = parseStreams("Video", getLog());
        channels = parseChannels(log);
        parseAudioBitrate();
        parseSampleRate();
        parseChannelLayout();
        parseTotalBitrate();
        parseFrameRate(log);
        parseVideoSize();
        parseExtension();
        parseDuration(log);
        parseFileSize();
        rotation = parseRotation(log);
    }

    //<editor-fold desc="MediaInfo">
    public void parseAudioBitrate() {
        // The greedy ".* " picks the last number before "kb/s" on the first Audio line that has
        // one. "Audio: aac (LC), 44100 Hz, stereo, fltp, 128 kb/s" gives 128. No match or a parse
        // failure sets 128.
        String regex = "Audio:(.* )(\\d+)(\\s*kb\\/s)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(log);
        try {
            if (m.find()) {
                audioBitrate = Integer.parseInt(m.group(2));
            } else {
                audioBitrate = 128;
            }
        } catch (Exception e) {
            audioBitrate = 128;
        }

    }

    public void parseChannelLayout() {
        try {
            int start = log.indexOf("Audio:");
            // Slices the first Audio line from just after "Audio:" to its newline. If no newline
            // follows, the exception leaves channelLayout unchanged, as does a line containing
            // neither word.
            String audioLine = log.substring(start + 6, log.indexOf('\n', log.indexOf("Audio:"))).toLowerCase(Locale.US);
            if (audioLine.contains("mono")) {
                channelLayout = "mono";
            } else if (audioLine.contains("stereo")) {
                channelLayout = "stereo";
            }
        } catch (Exception e) {
        }
    }

    public void parseTime(String message) {
        long durationCopy = 0;
        try {
            String time = "";
            // Keeps the last "time=" timestamp found and converts it with
            // AppUtils.parseDurationMillis. On any exception duration becomes 0, replacing any
            // earlier value.
            String regex = "(?<=time=).*(\\d+:\\d+:\\d+.\\d*)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(message);
            while (m.find()) {
                if (m.group(1) != null)
                    time = m.group(1);
            }

            durationCopy = AppUtils.parseDurationMillis(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        duration = durationCopy;
    }

    public void parseFrameRate(String log) {
        // Group 8 is the number before "fps" on a video stream line, e.g. ", 29.97 fps," gives
        // "29.97". The fps part is optional, so a line without it sets group 8 to null. The loop
        // keeps the value from the last video stream line.
        String regex = "(?<=Stream #)(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*:\\s*Video:\\s*([a-zA-Z_0-9]+)((.*)((\\s+|,)(\\d+(.\\d+)*)\\s*fps\\s*))*";
        Pattern pattern = Pattern.compile(regex);
        Matcher m = pattern.matcher(log);
        while (m.find()) {
            frameRate = m.group(8);
        }
    }
    //</editor-fold>

}
