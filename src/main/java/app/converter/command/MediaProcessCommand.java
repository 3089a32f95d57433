/*
 * Probes a media input with ffmpeg and turns the console log into stream, codec, duration, bitrate
 * and video properties that callers read through the getters. execute2 stores the ProcessingInfo
 * and runs an input-only command on a worker thread. The handler set in initCallback parses the
 * log in onFailure, because ffmpeg exits with an error when no output is given. If duration or
 * bitrate is still unknown, a second full pass to a null output runs, and ProcessCallback fills
 * those values from its progress text. The caller's handler gets the log through onFailure, either
 * from the probe or joined with the probe log from the fallback pass.
 */
package app.converter.command;

import android.content.Context;
import android.util.Log;

import com.arthenica.ffmpegkit.usecase.ExecuteBinaryResponseHandler;
import app.util.AppUtils;
import app.util.SafUtils;
import com.draranor.audio_video_manager.model.MediaMetadata;
import com.draranor.audio_video_manager.model.ProcessingInfo;
import com.draranor.audio_video_manager.model.StreamInfo;
import report.BugReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaProcessCommand extends BaseCommandGenerator implements ProcessingCommand {
    /**
     * The caller's handler. super gets null, and the internal handler from initCallback forwards
     * results here after parsing.
     */
    private ExecuteBinaryResponseHandler callback;
    /**
     * The duration from the ProcessingInfo, returned by parseDuration and parseTimeProgress when
     * the log can't be parsed.
     */
    private long inputDuration;
    private ArrayList<StreamInfo> audioStreams, videoStreams, subtitleStreams;
    private int bitrate, audioBitrate, sampleRate;
    private String outputLog;
    private String channelLayout;
    private MediaMetadata inputInfo;
    private String frameRate;
    /**
     * Static, so every instance shares it; the static parseStreams writes it, and onFailure clears
     * it before each Video parse.
     */
    private static String videoStreamIndex;
    private String videoSize;
    private ProcessingInfo info;
    private long totalDuration;
    private String audioCodec = null;
    private HashMap<String, String> codecMap;
    private int rotation = 0;
    private boolean hasAudioStream, hasVideoStream;
    /**
     * True while a probe or fallback pass is in flight and cleared when a result is passed on. It
     * is volatile because the worker and the callbacks write it while cancel reads it.
     */
    private volatile boolean running = false;

    public MediaProcessCommand(Context context, ExecuteBinaryResponseHandler callback) {
        super(context, null);
        this.callback = callback;
        initCodecMap();
        initCallback();
    }

    private void parseAudioLine(String rawLog) {
        if (rawLog.contains("Audio:"))
            hasAudioStream = true;
    }

    private void parseVideoLine(String rawLog){
        if (rawLog.contains("Video:"))
            hasVideoStream=true;
    }

    /**
     * Maps an ffmpeg audio codec name to a format name; findUniformCodec returns null for any
     * codec not listed here.
     */
    private void initCodecMap() {
        codecMap = new HashMap<>();
        codecMap.put("aac", "aac");
        codecMap.put("mp3", "mp3");
        codecMap.put("mp2", "mp2");
        codecMap.put("vorbis", "ogg");
        codecMap.put("opus", "ogg");
        codecMap.put("wmav2", "wma");
        codecMap.put("wmav1", "wma"); //WMA v1 file format
        codecMap.put("amr_nb", "amr");
        codecMap.put("amr_wb", "amr");
        codecMap.put("pcm_s16le", "wav");
        codecMap.put("alac", "alac");
        codecMap.put("flac", "flac");
        codecMap.put("ac3", "ac3");
        codecMap.put("m4b", "m4b");
    }

    /**
     * Replaces the null handler given to super, so the probe started by execute2 reports here.
     */
    private void initCallback() {
        setHandler(new ExecuteBinaryResponseHandler() {
            // Set when the fallback pass starts so the probe's own onFinish is not forwarded; the
            // caller then gets onFinish from ProcessCallback instead.
            private boolean fallbackRunning;

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                BugReporter.getInstance().appendFileInfo(s);
                outputLog = s;
                totalDuration = parseDuration(s);
                // Order matters: audioStreams must be filled before findUniformCodec, which reads
                // it through getCodecNames, and bitrate must be parsed before the check below.
                audioStreams = parseStreams("Audio", s);
                subtitleStreams = parseStreams("Subtitle", s);
                // Cleared first so a main-video index left by an earlier probe, in any instance,
                // does not survive when this input has none.
                videoStreamIndex = null;
                videoStreams = parseStreams("Video", s);
                audioCodec = findUniformCodec(s);
                inputInfo = parseInputStreams(s);
                frameRate = parseFrameRate(s);
                parseVideoSize(s);
                parseAudioBitrate(s);
                parseBitrateFromLine(s);
                parseAudioLine(s);
                parseVideoLine(s);
                parseSampleRate(s);
                parseChannelLayout(s);
                parseRotation(s);
                // A missing duration or bitrate starts the decode pass; running stays true, and
                // the caller hears back only from ProcessCallback.
                if (totalDuration <= 0 || bitrate <= 0) {
                    fallbackRunning = true;
                    runWithFallback(s);
                } else {
                    if (callback != null) {
                        running = false;
                        callback.onFailure(s);
                    } else
                        running = false;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (fallbackRunning)
                    fallbackRunning = false;
                else if (callback != null)
                    callback.onFinish();
            }
        });
    }

    /**
     * Handler for the fallback pass. It carries the probe log so the caller gets both logs joined
     * by a newline.
     */
    private class ProcessCallback extends ExecuteBinaryResponseHandler{
        final String firstLog;
        public ProcessCallback(String firstLog) {
            this.firstLog = firstLog;
        }

        @Override
        public void onFailure(String s) {
            super.onFailure(s);
            // Fills only values the probe could not read; a duration already parsed from the
            // header is kept.
            if (totalDuration <= 0.0)
                totalDuration = parseTimeProgress(s);
            if (bitrate <= 0) {
                bitrate = parseBitrateProgress(s);
            }
            running = false;
            if (callback != null)
                callback.onFailure(this.firstLog + "\n" + s);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if (callback != null)
                callback.onFinish();
        }

        @Override
        public void onSuccess(String s) {
            super.onSuccess(s);
            if (totalDuration <= 0.0)
                totalDuration = parseTimeProgress(s);
            if (bitrate <= 0) {
                bitrate = parseBitrateProgress(s);
            }
            running = false;
            // A successful pass is also reported through callback.onFailure with the joined log,
            // the same route the probe result takes.
            if (callback != null)
                callback.onFailure(this.firstLog + "\n" + s);
        }
    }

    /**
     * pathName holds the probe log passed from onFailure and is handed to ProcessCallback as
     * firstLog.
     */
    private void runWithFallback(final String pathName) {
        startThread(() -> runConversionCommand(pathName));
    }

    private void runConversionCommand(String pathName){
        // decode the whole input to obtain duration and bitrate from the progress output
        String command1 = "-hide_banner -y -i INPUT_FILE_PATH -c copy -f null /dev/null";
        String[] command = command1.split(" ");

        // Uses the SAF read parameter when an input URI is set, else the plain file path, as
        // buildProbeCommand does.
        replaceArgument(command, "INPUT_FILE_PATH", info.getInputFileUri()!=null ?
                SafUtils.getSafReadParameter(appContext,info.getInputFileUri()) : info.getInputFilePath());

        this.executeWithHandler(command, new ProcessCallback(pathName));
    }

    /**
     * Returns the mapped name only when every audio stream has the same codec, compared
     * case-insensitively. Two aac streams give "aac", vorbis gives "ogg", and aac plus mp3 gives
     * null. With no streams, first stays null and toLowerCase throws, which the catch turns into
     * null; the same happens if audioStreams was never parsed.
     */
    private String findUniformCodec(String s) {
        try{
            String[] codecStrings = getCodecNames(s);
            String first = null;
            if (codecStrings.length > 0)
                first = codecStrings[0];
            for (int i = 0; i < codecStrings.length; i++) {
                if (!codecStrings[i].equalsIgnoreCase(first))
                    return null;
            }
            return codecMap.get(first.toLowerCase(Locale.US));
        }catch (Exception e){
            return null;
        }

    }

    private int defaultBitrate() {
        return 128;
    }

    private long parseDuration(String s) {
        try {
            // The lookbehind keeps "Duration:" out of the match, so "Duration: 00:01:23.45, start:
            // 0.0" yields " 00:01:23.45", which is trimmed before AppUtils.parseDurationMillis
            // reads it.
            Pattern durationPattern = Pattern.compile("(?<=Duration:).* (\\d+:\\d+:\\d+.\\d*)");
            Matcher matcher = durationPattern.matcher(s);
            String durationString;
            if (matcher.find()) {
                durationString = s.substring(matcher.start(), matcher.end()).trim();
            } else {
                // With no regex match, the text after the first "Duration: " up to the comma
                // following the last one is tried; any exception returns inputDuration.
                int startIndex = s.indexOf("Duration: ") + 10;
                int endIndex = s.indexOf(',', s.lastIndexOf("Duration: ") + 1);
                durationString = s.substring(startIndex, endIndex);
            }

            return AppUtils.parseDurationMillis(durationString);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return inputDuration;
    }

    private long parseTimeProgress(String s) {

        try {
            Pattern timePattern = Pattern.compile("(?<=time=).*(\\d+:\\d+:\\d+.\\d*)");
            String durationString = "";
            Matcher matcher;
            matcher = timePattern.matcher(s);
            // Keeps the timestamp from the last time= match, the latest position in the progress
            // output.
            while (matcher.find()) {
                if (matcher.group(1) != null)
                    durationString = matcher.group(1);
            }
            return AppUtils.parseDurationMillis(durationString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputDuration;


    }

    /**
     * For each MediaMetadata key, scans every "Input #" section up to the next "Stream" or the end
     * of the log for "key : value" lines, ignoring case; a later match overwrites an earlier one.
     */
    private MediaMetadata parseInputStreams(String s) {
        MediaMetadata metadata = new MediaMetadata();
        for (String key : metadata.getKeys()) {
            Pattern sectionPattern = Pattern.compile("(?<=Input #).*([\\s\\S]*?)(?=Stream|\\z)");
            Pattern metadataPattern = Pattern.compile("(?i)" + key + "\\s*:\\s*([^\\n]+)");
            Matcher section = sectionPattern.matcher(s);
            while (section.find()) {
                Matcher matcher = metadataPattern.matcher(section.group(1));
                while (matcher.find())
                    metadata.setValue(key, matcher.group(1));
            }
        }
        return metadata;
    }

    public static String parseFrameRate(String s) {
        String frameRate = null;
        Pattern framePattern =
                Pattern.compile("(\\d+:\\d+)[\\[0-9A-Za-z\\]]{0,15}(\\([a-zA-z]*\\))*\\s*" +
                        ":\\s*Video:\\s*([a-zA-Z_0-9]+)((.*)((\\s+|,)(\\d+(.\\d+|k)*)\\s*fps\\s*))*");
        Matcher matcher = framePattern.matcher(s);
        String fps = null;
        // Group 8 is the number before fps on the last Video stream line: "1920x1080, 29.97 fps"
        // gives "29.97". A k suffix multiplies by 1000, so "1k" gives "1000.0". With no match, fps
        // stays null, the exception is caught, and null is returned.
        while (matcher.find()) {
            fps = matcher.group(8);
        }

        try {
            if (fps.charAt(fps.length() - 1) == 'k')
                frameRate = String.valueOf(Double.parseDouble(fps.substring(0, fps.length() - 1)) * 1000);
            else
                frameRate = String.valueOf(Double.parseDouble(fps));
        } catch (Exception e) {
        }

        return frameRate;
    }

    public static ArrayList<StreamInfo> parseStreams(String type, String s) {
        // Each match starts at the index after "Stream #" and runs through any text up to just
        // before the next "Stream", so it covers one stream's whole block. Group 1 is the index
        // (e.g. 0:1), group 2 an optional (lang), group 3 the codec, and group 6 a "title: value"
        // line inside the block.
        String regexp =
                "(?<=" +
                        "Stream #" +
                        ")" +
                        "(\\d+:\\d+)" +
                        "[\\[0-9A-Za-z\\]]" +
                        "{0,15}" +
                        "(\\([a-zA-z]*\\))*\\s*" +
                        ":\\s*" +
                        type +
                        ":\\s*([a-zA-Z_0-9]+)" +
                        "((title\\s*:\\s*([^\\n]+)\\s*|.|\\n)" +
                        "(?!Stream))*";
        ArrayList<StreamInfo> streams = new ArrayList<>();
        StreamInfo streamInfo;
        Pattern streamPattern = Pattern.compile(regexp);
        Matcher matcher = streamPattern.matcher(s);
        try {

            while (matcher.find()) {
                streamInfo = new StreamInfo(matcher.group(1), type, true);
                streamInfo.setCodec(matcher.group(3));
                if (matcher.group(2) != null)
                    streamInfo.setAppendText(matcher.group(2));
                try {
                    if (matcher.group(2) != null) {
                        String language = matcher.group(2);
                        // "(eng)" becomes "eng".
                        language = language.replaceAll("[()]", "");
                        streamInfo.setLanguage(language);
                    }
                    if (matcher.groupCount() >= 6 && matcher.group(6) != null)
                        streamInfo.setTitle(matcher.group(6));
                } catch (Exception e) {

                }
                // video streams with a frame rate are treated as the main video, not listed
                String frameRate = parseFrameRate(matcher.group());
                // && binds before ||, so this reads: any non-video stream, or a video stream with
                // no frame rate.
                if (type.equalsIgnoreCase("Video") && frameRate == null || !type.equalsIgnoreCase("Video"))
                    streams.add(streamInfo);
                // When several video streams have a frame rate, the last one's index is kept.
                if (type.equalsIgnoreCase("Video") && frameRate != null)
                    videoStreamIndex = matcher.group(1);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streams;
    }

    /**
     * True only when the log mentions "Video:" and parseStreams found a video stream with a frame
     * rate.
     */
    public boolean hasVideoStream() {
        return hasVideoStream && videoStreamIndex != null;
    }

    /**
     * Input only, no output: ffmpeg prints the input description and exits with an error, which is
     * why the handler parses the log in onFailure.
     */
    public String[] buildProbeCommand(ProcessingInfo info) {

        String FFMPEG_PROBE_COMMAND = "-hide_banner -y -i INPUT_FILE_PATH";
        String[] command = FFMPEG_PROBE_COMMAND.split(" ");

        replaceArgument(command, "INPUT_FILE_PATH",info.getInputFileUri() != null ?
                SafUtils.getSafReadParameter(appContext, info.getInputFileUri()) : info.getInputFilePath());

        return command;
    }

    private void parseBitrateFromLine(String bitrateLine) {
        try {
            if (bitrateLine.contains("bitrate:")) {

                // Reads the first "bitrate: N kb/s" and stores it 15% lower, so 320 becomes 272.
                // Non-numeric text between the markers throws and leaves bitrate as it was.
                int startIndex = bitrateLine.indexOf("bitrate:") + 8;
                int endIndex = bitrateLine.indexOf("kb/s");
                if (endIndex > startIndex) {

                    bitrateLine = bitrateLine.substring(startIndex, endIndex);
                    int bitrate = Integer.parseInt(bitrateLine.trim());
                    bitrate = (int) (bitrate - bitrate * 0.15);
                    this.bitrate = bitrate;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private int parseBitrateProgress(String s) {

        try {
            Pattern timePattern = Pattern.compile("(?<=bitrate=).*(\\d+:\\d+:\\d+.\\d*)");
            String bitrateString = "";
            Matcher matcher;
            matcher = timePattern.matcher(s);
            while (matcher.find()) {
                if (matcher.group(1) != null)
                    bitrateString = matcher.group(1);
            }
            double bitrateValue;
            // With no bitrate text but a known duration, the bitrate is estimated from the last
            // video:NNNkB size as 8*1024*size/totalDuration. Size 1000 over 8192 gives 1000, then
            // 850 after the 15% cut. With neither, parseInt("") throws and -1 is returned, so
            // bitrate stays at or below zero.
            if (bitrateString.isEmpty() && this.totalDuration > 0) {
                // estimate the bitrate from the video stream size
                long overhead = 0;
                overhead = parseVideoOverhead(s);
                bitrateValue = (int) (8 * 1024 * overhead / totalDuration);
            } else {
                bitrateValue = Integer.parseInt(bitrateString);
            }
            double reduced = bitrateValue - 0.15 * bitrateValue;

            return (int)reduced;
        } catch (Exception e) {
        }
        return -1;
    }

    public int getAudioBitrate() {
        return audioBitrate == 0 ? defaultBitrate() : audioBitrate;
    }

    public void parseAudioBitrate(String audioLine) {
        if (audioLine.contains("Audio:")) {
            int startIndex = audioLine.lastIndexOf("Audio:");
            // Cuts from the last "Audio:" to the end of the last "kb/s"; if that "kb/s" lies
            // before the last "Audio:", audioBitrate is left unchanged.
            int endIndex = audioLine.lastIndexOf("kb/s") + 4;
            if (endIndex > startIndex) {
                audioLine = audioLine.substring(startIndex, endIndex);
                this.audioBitrate = parseAudioKbps(audioLine);
            }
        }
    }

    public String getAudioBitrateText() {
        return audioBitrate != 0 ? audioBitrate + "" : "Original";
    }

    public String getAudioChannels() {
        return channelLayout == null ? "Original" : channelLayout;
    }

    public void parseChannelLayout(String fullStream) {
        try {
            // Reads from the first "Audio:" to the next newline (char 10). With no newline after
            // it, substring throws and channelLayout stays as it was. Any layout other than mono
            // or stereo also leaves it unchanged, so getAudioChannels reports "Original".
            String audioStream = fullStream.substring(fullStream.indexOf("Audio:") + 6, fullStream.indexOf(10, fullStream.indexOf("Audio:")));
            audioStream = audioStream.toLowerCase(Locale.US);

            if (audioStream.contains("mono")) {
                channelLayout = "mono";
            } else if (audioStream.contains("stereo")) {
                channelLayout = "stereo";
            }
        } catch (Exception e) {
        }

    }

    /**
     * Commas and newlines become spaces, then the token before the first "kb/s" seen after an
     * "Audio:" token, and before any "Video:" token, is read. "Audio: aac (LC), 44100 Hz, stereo,
     * fltp, 128 kb/s" gives 128. A non-numeric token there, or no such "kb/s", gives the default
     * 128.
     */
    private int parseAudioKbps(String audioLine) {

        audioLine = audioLine.replaceAll(",", " ");
        audioLine = audioLine.replaceAll("\n", " ");

        String[] values = audioLine.split(" ");
        boolean isAudioStream = false;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals("Audio:"))
                isAudioStream = true;
            if (values[i].equals("Video:"))
                isAudioStream = false;
            if (values[i].equalsIgnoreCase("kb/s") && isAudioStream)
                try {
                    return Integer.parseInt(values[i - 1]);
                } catch (NumberFormatException e) {
                    return defaultBitrate();
                }
        }

        return defaultBitrate();
    }

    /**
     * Ignores s and reads audioStreams, so the Audio parse must run first; a null list throws.
     */
    public String[] getCodecNames(String s) {
        String[] codecNames = new String[audioStreams.size()];
        for (int i = 0; i < audioStreams.size(); i++) {
            codecNames[i] = audioStreams.get(i).getCodec();
        }
        return codecNames;
    }

    @Override
    public void cancel() {
        // running is set in execute2 before the worker thread starts, so a cancel right after
        // execute2 is passed on.
        if(running)
            super.cancel();
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    @Override
    public void execute2(ProcessingInfo info) {
        this.info = info;
        // running is set before the thread starts, and again inside it. inputDuration is read
        // before the probe so parse failures fall back to the caller's duration.
        running = true;
        startThread(new Runnable() {
            @Override
            public void run() {
                running = true;
                // get command
                String[] command = buildProbeCommand(MediaProcessCommand.this.info);
                inputDuration = MediaProcessCommand.this.info.getDuration();
                // execute command
                execute(command);
            }
        });
    }

    public ArrayList<StreamInfo> getAudioStreams() {
        // Creates an empty list on first use so callers get a list even before a probe has
        // finished.
        if (this.audioStreams == null)
            this.audioStreams = new ArrayList<>();
        return audioStreams;
    }


    public long getDuration() {
        return totalDuration;
    }

    public String getOutputLog() {
        return outputLog;
    }

    public MediaMetadata getInputInfo() {
        return this.inputInfo == null ? new MediaMetadata() : this.inputInfo;
    }

    public String getFrameRate() {
        return frameRate == null ? "23.98" : frameRate;
    }

    public String getSampleRateText() {
        return sampleRate == 0 ? "Original" : String.valueOf(sampleRate);
    }

    public void parseSampleRate(String allLog) {
        try {
            // Takes the text between the last "Audio:" and the last "Hz", then the part after its
            // last comma: "Audio: aac (LC), 44100 Hz" gives 44100. Parse failures keep the
            // previous value.
            int start = allLog.lastIndexOf("Audio:");
            int end = allLog.lastIndexOf("Hz");
            if (end > start) {
                allLog = allLog.substring(start, end);
                allLog = allLog.substring(allLog.lastIndexOf(',') + 1).trim();
                sampleRate = Integer.parseInt(allLog);
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<StreamInfo> getSubtitleStreams() {
        if (this.subtitleStreams == null)
            this.subtitleStreams = new ArrayList<>();
        return subtitleStreams;
    }

    public int getBitrate() {
        // 0 maps to -1; negative values left by the fallback pass are returned unchanged.
        return bitrate == 0 ? -1 : bitrate;
    }

    public String[] getVideoSize() {
        // Returns 640x480 when no size was parsed; otherwise "1920x1080" splits into {"1920",
        // "1080"}.
        if (videoSize == null)
            return new String[]{"640", "480"};
        else
            return videoSize.split("x");
    }

    private void parseVideoSize(String logFromCommandLine) {
        if (logFromCommandLine.contains("Video:")) {
            // Uses the first WxH token after the first "Video: ", e.g. 1920x1080 from "h264
            // (High), yuv420p, 1920x1080, 25 fps". Commas become spaces, so "1920x1080," still
            // matches.
            logFromCommandLine = logFromCommandLine.substring(logFromCommandLine.indexOf("Video: ") + 7);
            logFromCommandLine = logFromCommandLine.replaceAll(",", " ");
            String[] values = logFromCommandLine.split(" ");
            for (int i = 0; i < values.length; i++) {
                if (values[i].matches("\\d+x\\d+")) {
                    videoSize = values[i];
                    return;
                }
            }
        }
    }

    public int getRotation() {
        return rotation;
    }

    private void parseRotation(String ffmpegLog) {
        // Both patterns skip minus signs, so "rotate : -90" and "rotation of -90.00 degrees" both
        // give 90. The local starts at 0 and is always stored, so a log with neither pattern
        // resets rotation to 0.
        int rotation = 0;
        try {
            String rotationRegex1 = "rotate\\s*:\\s*-*\\s*(\\d+)";
            String rotationRegex2 = ".*rotation of -?((\\d+).*) degrees";
            Pattern rotationPattern1 = Pattern.compile(rotationRegex1);
            Matcher matcher1 = rotationPattern1.matcher(ffmpegLog);
            // try first pattern
            if (matcher1.find()) {
                String mightRotationString = matcher1.group(1);
                rotation = Integer.parseInt(mightRotationString);
                // if first pattern does not match, try the second one
            } else {
                Pattern rotationPattern2 = Pattern.compile(rotationRegex2);
                Matcher matcher2 = rotationPattern2.matcher(ffmpegLog);
                // if second pattern matched, get the value
                if (matcher2.find()) {
                    String mightRotationString = matcher2.group(2);
                    rotation = Integer.parseInt(mightRotationString);
                }
            }
        } catch (Exception e) {
            Log.d("RotateExcept", "getRotationFromMessage: " + e);
        }

        this.rotation = rotation;
    }

    private long parseVideoOverhead(String log) {
        try {
            String durationString = "";
            // Reads the last "video:NNNkB" figure, as in a summary like "video:1234kB audio:56kB",
            // through AppUtils.parseSizeString; no match or an error returns 0.
            Pattern timePattern = Pattern.compile("(?<=video:)(\\d+[kmgKMG]B)");
            Matcher matcher;
            matcher = timePattern.matcher(log);
            while (matcher.find()) {
                if (matcher.group(1) != null)
                    durationString = matcher.group(1);
            }

            if (durationString.isEmpty())
                return 0;
            return AppUtils.parseSizeString(durationString);
        } catch (Exception e) {
            return 0;
        }

    }

    public String getVideoStreamIndex() {
        return videoStreamIndex;
    }

    public boolean hasAudioStream() {
        return hasAudioStream;
    }
}
