/*
 * Builds FFmpeg argument arrays for each stage of a clip merge and passes each one to a Callback,
 * so setCallback must be called before any build or run method. All inputs, the current clip
 * index, codecs and output locations come from the MergeTask held by the MergeCommandFactory given
 * to the constructor. The per-clip video commands write AppConfig.tempDir + "/temp_<index>.mkv".
 * buildAudioCommand writes cacheTempDir/audio.aac, and buildNoAudioCommand maps that file onto
 * cacheTempDir/no_audio.<ext> when it exists. buildConcatCommand joins files listed at the merge
 * list path, and runPrimaryCommand hands its work to CommandBuilder and executeSilently.
 */
package app.merge.command;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory.CommandBuilder;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory.MergeCommandFactory;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FFmpegCommand;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeInput;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;

import app.media.SafPaths;
import app.util.AppConfig;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MergeCommandRunner {

    /**
     * Joined with tempDir, the current index and MKV_EXTENSION; for clip 3 the output is tempDir +
     * "/temp_3.mkv".
     */
    private static final String TEMP_DIR_PREFIX = "/temp_";
    private static final String MKV_EXTENSION = ".mkv";

    /**
     * Passed to FFmpeg as the input path when isValidClip rejects the current index.
     */
    private static final String NULL_INPUT = "null";
    private static final String INPUT_FLAG = "-i";
    private static final String LAVFI_FORMAT = "lavfi";

    /**
     * A lavfi source of stereo 48 kHz silence, added as an extra input when a clip has no audio
     * stream of its own.
     */
    private static final String SILENT_AUDIO_FILTER =
            "anullsrc=channel_layout=stereo:sample_rate=48000";

    /**
     * The %s takes the clip duration text; "5.0000" gives volume=0 from 0 to 5 seconds, silencing
     * the whole clip.
     */
    private static final String MUTE_AUDIO_FILTER_TEMPLATE =
            "-af volume=enable='between(t,0.000,%s)':volume=0";

    private static final String TWO_CHANNELS = "2";

    private static final String COPY_CODEC = "copy";
    /**
     * In each map pair the first number is the input index: this takes audio and video from input
     * 0.
     */
    private static final String AV_DIRECT_MAP = "-map 0:a:0 -map 0:v:0";
    /**
     * Audio comes from input 1, the lavfi silence added after the clip, and video from input 0.
     */
    private static final String RAW_AUDIO_MAP = "-map 1:a -map 0:v:0";
    /**
     * Used when the clip has audio but no video: input 0 is a nullsrc blank picture and input 1 is
     * the clip.
     */
    private static final String AV_MAP = "-map 1:a -map 0:v";
    /**
     * Used when the clip has neither stream: inputs are nullsrc (0), the clip (1) and anullsrc
     * silence (2).
     */
    private static final String LAVFI_AV_MAP = "-map 2:a -map 0:v";

    private static final String MAX_LEVEL = "3.0";

    private static final String CRF_OPTION = "-crf";
    private static final String PRESET_OPTION = "-preset";

    private static final String CONCAT_FORMAT = "concat";
    private MergeCommandFactory command;

    private static final String FILTER_COMPLEX_OPTION = "-filter_complex";
    /**
     * Mixes audio of input 0, the concat list, with input 1, the external audio, into the
     * [mixAudio] label.
     */
    private static final String AMIX_FILTER =
            "[0:a][1:a]amix=inputs=2[mixAudio]";
    /**
     * The "?" lets FFmpeg continue when the concatenated input has no video stream.
     */
    private static final String MAP_MIXED_AUDIO = "-map 0:v:0? -map [mixAudio]";

    /**
     * Null until setCallback; every build method calls it without a check.
     */
    Callback callback;

    public MergeCommandRunner(MergeCommandFactory command) {
        this.command = command;
    }

    /**
     * Unlike the other commands, arguments come from CommandBuilder over the same factory and run
     * through executeSilently.
     */
    public void runPrimaryCommand() {
        String[] commandArguments = new CommandBuilder(command).buildArguments();
        callback.executeSilently(commandArguments);
    }

    // ===================== AUDIO COMMAND =====================

    public void buildAudioCommand() {
        // Builds one audio-only command that trims each clip's audio, joins them in order and
        // optionally mixes in external audio.
        FFmpegCommand.Builder builder =
                new FFmpegCommand.Builder()
                        .overwrite()
                        .hideBanner();

        List<MergeInput> inputs =
                command.getMergeInfo().getInputPaths();

        // Total output length in milliseconds, used only to trim the external audio track.
        long outputDuration = command.computeTotalDuration(command.getMergeType());

        StringBuilder filters = new StringBuilder();
        StringBuilder audioLabels = new StringBuilder();

        int audioCount = 0;
        int silentInputOffset = 0;

        // The silence source is added before any clip, so it becomes input 0 and every clip's
        // input index moves up by silentInputOffset.
        if (needsSilentInput()) {
            builder.appendRawArguments(
                    String.format(Locale.US, "-f lavfi -i anullsrc=r=48000:cl=stereo")
            );
            silentInputOffset = 1;
        }

        for (int i = 0; i < inputs.size(); i++) {

            // The seek is placed before that clip's -i, so it applies to that input only.
            if (command.hasStartOffset(i)) {
                builder.seek(command.getStartTime(i));
            }

            builder.input(
                    command.getMergeInfo().getInput(i).getMediaPath()
            );

            int hasAudio = inputs.get(i).hasAudio() ? 1 : 0;

            if (hasAudio == 1) {
                // The atrim prefix cuts the clip's audio to its duration; it is dropped when the
                // duration text is not a positive number.
                String trim = String.format(Locale.US,
                        "atrim=duration=%s,",
                        command.getClipDurationText(i));

                if (!builder.isPositiveNumber(command.getClipDurationText(i))) {
                    trim = "";
                }

                // With offset 1, clip 2 of length "4.5000" keeping audio gives
                // "[3:a]atrim=duration=4.5000,volume=1,aformat=channel_layouts=stereo[a_2];".
                filters.append(String.format(Locale.US,
                        "[%d:a]%svolume=%d,aformat=channel_layouts=stereo[a_%d];",
                        i + silentInputOffset,
                        trim,
                        inputs.get(i).isDeleteAudio() ? 0 : 1,
                        i));

                audioLabels.append("[a_" + i + "]");
            } else {

                // use the silent input at index 0
                String trim = String.format(Locale.US,
                        "atrim=duration=%s,",
                        command.getClipDurationText(i));

                if (!builder.isPositiveNumber(command.getClipDurationText(i))) {
                    trim = "";
                }

                // A clip without audio takes its track from [0:a], the silence source; this branch
                // only runs when needsSilentInput added that source.
                filters.append(String.format(Locale.US,
                        "[0:a]%svolume=%d,aformat=channel_layouts=stereo[a_%d];",
                        trim,
                        inputs.get(i).isDeleteAudio() ? 0 : 1,
                        i));

                audioLabels.append("[a_" + i + "]");
            }

            // Both branches increment this, so it ends equal to inputs.size() and is zero only for
            // an empty list.
            audioCount++;
        }

// concat only if there are audio clips
        filters.append(audioLabels);

        StringBuilder filterGraph = new StringBuilder();
        String finalAudioLabel = "audio";

        // For two clips this yields "...[a_0][a_1]concat=n=2:v=0:a=1[audio]", one stereo stream in
        // clip order.
        if (audioCount > 0) {
            filterGraph.append(
                    String.format(
                            Locale.US,
                            "%sconcat=n=%d:v=0:a=1[audio]",
                            filters.toString(),
                            audioCount
                    )
            );
        }

// ===================== EXTERNAL AUDIO =====================

        if (command.getMergeInfo().getExternalAudioPath() != null) {

            // External audio is added after every clip input, so its index is inputs.size() +
            // silentInputOffset; for 3 clips plus silence it is [4:a].
            builder.input(
                    command.getMergeInfo().getExternalAudioPath()
            );

            // Trims the external track to the computed total duration so it ends with the merged
            // clips.
            filterGraph.append(
                    String.format(
                            Locale.US,
                            ";[%d:a]atrim=duration=%s[ex_a]",
                            inputs.size() + silentInputOffset,
                            command.formatSeconds(outputDuration)
                    )
            );

            // When clip audio exists, the two tracks are mixed so both are heard.
            if (audioCount > 0) {
                filterGraph.append(
                        String.format(
                                Locale.US,
                                ";[audio][ex_a]amix=inputs=2[mixAudio]"
                        )
                );
                finalAudioLabel = "mixAudio";
            } else {
                // ONLY external audio exists
                finalAudioLabel = "ex_a";
            }
        }

// normalize graph
        String complexFilter = filterGraph.toString();
        // A graph with no clip audio starts with the external section's ";", which would leave an
        // empty first filter chain.
        if (!complexFilter.isEmpty() && complexFilter.startsWith(";")) {
            complexFilter = complexFilter.substring(1);
        }
        if (!complexFilter.isEmpty() && complexFilter.endsWith(";")) {
            complexFilter = complexFilter.substring(0, complexFilter.length() - 1);
        }

        // With nothing to encode, the callback still gets a call, with an empty array instead of a
        // command.
        if (audioCount == 0 && command.getMergeInfo().getExternalAudioPath() == null) {
            String[] emptyCmd = new String[]{};
            callback.executeFfmpeg(emptyCmd);
            return;
        }
        // Maps the single final label, encodes AAC and drops video, giving cacheTempDir/audio.aac.
        builder.addOptionPair(FILTER_COMPLEX_OPTION, complexFilter);
        builder.map(finalAudioLabel);
        builder.audioCodec("aac");
        builder.appendRawArguments("-vn");
        builder.setTrailingArgument(
                AppConfig.cacheTempDir + "/audio.aac"
        );

        callback.executeFfmpeg(builder.build().toArray());


    }


    // ===================== CONCAT COMMAND =====================

    public void buildConcatCommand() {

        final FFmpegCommand.Builder commandBuilder = new FFmpegCommand.Builder();

        // The concat demuxer reads this list file; safe(false) lets it accept entries outside the
        // safe path rules.
        final String mergeList = AppConfig.getMergeListPath();
        // Holds an audio codec name, used only when external audio is mixed in.
        final String outputCodec = resolveOutputPath();

        commandBuilder.overwrite()
                .hideBanner()
                .format(CONCAT_FORMAT)
                .safe(false)
                .input(mergeList);

        // With external audio the video is copied while the mixed audio is encoded; shortest ends
        // output at the shorter of the two.
        if (command.getMergeInfo().getExternalAudioPath() != null) {

            commandBuilder.input(command.getMergeInfo().getExternalAudioPath())
                    .addOptionPair(FILTER_COMPLEX_OPTION, AMIX_FILTER)
                    .appendRawArguments(MAP_MIXED_AUDIO)
                    .videoCodec(COPY_CODEC)
                    .audioCodec(outputCodec)
                    .shortest();

        } else {
            // Without external audio every stream is copied, so the concat does no encoding.
            commandBuilder.copyStreams();
        }

    /*
        Determine final output path
     */

        final String finalOutput =
                command.getMergeInfo().getOutputUri() != null
                        ? command.getMergeInfo().getSavedSafPath()
                        : command.getOutputFileName() != null
                        ? command.getOutputFileName()
                        : command.getOutputPath();

        // Output is the saved SAF path when an output URI is set, else the output file name when
        // not null, else getOutputPath.
        commandBuilder.setTrailingArgument(finalOutput);

        final String[] commandArguments = commandBuilder.build().toArray();

        callback.executeFfmpeg(commandArguments);
    }

    // ===================== NO-AUDIO COMMAND =====================

    public void buildNoAudioCommand() {
        FFmpegCommand.Builder builder =
                new FFmpegCommand.Builder()
                        .overwrite()
                        .hideBanner();
        // The joined video without audio is input 0.
        builder.input(String.format(Locale.US, "%s/no_audio.%s", AppConfig.cacheTempDir,
                command.getMergeInfo().getOutputFormat().getExtension())); // video

        // The audio track is used only if the file from buildAudioCommand exists; an exception
        // while checking counts as absent.
        boolean hasAudio = true;
        try {
            File file = new File(String.format(Locale.US, "%s/audio.aac",
                    AppConfig.cacheTempDir));
            if (file.exists()) {
                hasAudio = true;
            } else {
                hasAudio = false;
            }
        } catch (Exception e) {
            hasAudio = false;
        }
        if (hasAudio) {
            try {
                builder.input(String.format(Locale.US, "%s/audio.aac",
                        AppConfig.cacheTempDir));
            } catch (Exception e) {
            }
        }
        // Audio is mapped from input 1 only when that input was added; the "?" marks keep FFmpeg
        // from failing on a missing stream.
        builder.appendRawArguments("-map 0:v:0?" + (!hasAudio ? "" : " -map 1:a?"));
        // Streams are copied, so this step only remuxes.
        builder.copyStreams();
        // Unlike the concat step, there is no output file name fallback here.
        builder.setTrailingArgument(command.getMergeInfo().getOutputUri() != null ? command.getMergeInfo().getSavedSafPath() : command.getOutputPath());

        callback.executeFfmpeg(builder.build().toArray());
    }

    // ===================== MAIN VIDEO COMMAND =====================

    public void buildVideoCommand() {
        // Re-encodes the current clip to the task's codecs, size and frame rate so all temp clips
        // match for concatenation.
        MergeTask task = command.getMergeInfo();
        int current = command.getMergeInfo().getCurrentIndex();
        String tempOutput = AppConfig.tempDir + TEMP_DIR_PREFIX + task.getCurrentIndex() + MKV_EXTENSION;

        FFmpegCommand.Builder builder =
                new FFmpegCommand.Builder()
                        .overwrite()
                        .hideBanner();

        String mainSource;

        // An out-of-range index still builds a command, with "null" as the input path.
        if (!isValidClip(task)) {
            mainSource = NULL_INPUT;
        } else {

            // A clip without video gets a blank nullsrc picture at output size for the clip's
            // length as input 0; 2500 ms gives duration=2.5000.
            if (!task.hasVideo()) {
                builder.appendRawArguments(
                        String.format(Locale.US,
                                "-f lavfi -i nullsrc=size=%dx%d:duration=%s",
                                command.getOutputWidth(),
                                command.getOutputHeight(),
                                formatSeconds(task.getCurrentDuration())
                        )
                );
            }

            mainSource = SafPaths.getSafPathForRead(task.getInputPaths().get(task.getCurrentIndex()).getMediaUri());
        }

        // Must run before input(mainSource) so the seek and -t attach to the clip input.
        limitToClipRange(builder, current);
        builder.input(mainSource);

        String audioMapping;

        // With video the clip is input 0 for both streams; without it, nullsrc takes index 0 and
        // the clip's audio is input 1.
        if (task.hasAudio()) {
            audioMapping =
                    task.hasVideo()
                            ? AV_DIRECT_MAP
                            : AV_MAP;
        } else {
            // Adds lavfi silence as the next input, whose index the chosen map then names.
            builder.format(LAVFI_FORMAT);
            builder.addOptionPair(INPUT_FLAG, SILENT_AUDIO_FILTER);

            audioMapping =
                    task.hasVideo()
                            ? RAW_AUDIO_MAP
                            : LAVFI_AV_MAP;
        }


        builder.appendRawArguments(audioMapping);

        // The muted clip keeps an audio track, silenced for its full duration.
        if (command.getMergeInfo().getCurrentInput().isDeleteAudio()) {
            builder.appendRawArguments(String.format(Locale.US, MUTE_AUDIO_FILTER_TEMPLATE, command.getClipDurationText(current)));
        }

        builder
                .frameRate(task.getFrameRate())
                // Matroska keeps the source's timing unless frames are duplicated to the rate.
                .appendRawArguments("-vsync cfr")
                .audioCodec(task.getAudioCodec().toString())
                .audioBitrate(task.getAudioBitrate())
                .sampleRate(task.getSampleRate())
                .audioChannels(TWO_CHANNELS)
                .scaleAndPad(command.getClipDurationText(current), command.getOutputHeight(), command.getOutputWidth())
                .videoCodec(task.getVideoCodec().toString())
                .profile(task.getConversionProfile())
                .level(MAX_LEVEL)
                .pixelFormat(null)
                .addOptionPair(CRF_OPTION,
                        String.valueOf(task.getCrfRate()))
                .fflags(null)
                .addOptionPair(PRESET_OPTION, task.getPreset())
                .videoTimeScale(task.getVideoTimeScale())
                .setTrailingArgument(tempOutput);


        // If no audio stream → align to image/video end
        if (!task.hasAudio()) {
            // The lavfi silence never ends on its own, so output length follows the clip.
            builder.shortest();
        }


        // The task's retry flags, when set, are appended raw after every other option.
        if (task.getRetryFlags() != null) {
            builder.appendRawArguments(task.getRetryFlags());
        }

        String[] commandArguments = builder.build().toArray();
        callback.executeFfmpeg(commandArguments);
    }

    // ===================== TRIMMED VIDEO COMMAND =====================

    public void buildTrimmedVideoCommand() {
        // Cuts the current clip to its range while copying video, so only audio may be encoded.
        MergeTask task = command.getMergeInfo();
        int current = command.getMergeInfo().getCurrentIndex();
        String tempOutput = AppConfig.tempDir + TEMP_DIR_PREFIX + task.getCurrentIndex() + MKV_EXTENSION;

        FFmpegCommand.Builder builder =
                new FFmpegCommand.Builder()
                        .overwrite()
                        .hideBanner();

        // Called before the input so the seek and duration limit apply to the clip.
        limitToClipRange(builder, current);

        builder.input(isValidClip(task) ?
                SafPaths.getSafPathForRead(task.getInputPaths().get(task.getCurrentIndex()).getMediaUri())
                : NULL_INPUT);


        if (task.hasAudio()) {
            builder.appendRawArguments(AV_DIRECT_MAP);
        } else {
            // Without audio, silence is added as input 1 and encoded to the task's codec in stereo
            // while video is copied.
            builder.format(LAVFI_FORMAT)
                    .addOptionPair(INPUT_FLAG, SILENT_AUDIO_FILTER)
                    .appendRawArguments(RAW_AUDIO_MAP)
                    .copyVideo()
                    .audioCodec(task.getAudioCodec().toString())
                    .audioChannels(TWO_CHANNELS);
        }

        // To mute, audio is re-encoded with the selected file's own codec, sample rate and channel
        // count so it matches the source.
        if (command.getMergeInfo().getCurrentInput().isDeleteAudio() && task.hasAudio()) {
            builder.copyVideo()
                    .appendRawArguments(String.format(Locale.US, MUTE_AUDIO_FILTER_TEMPLATE, command.getClipDurationText(current)))
                    .audioCodec(task.getCurrentSelectedFile().getAudioCodec())
                    .sampleRate(task.getCurrentSelectedFile().getSampleRate())
                    .audioChannels(String.valueOf(task.getCurrentSelectedFile().getAudioChannel()));
        } else if(task.hasAudio()) {
            // Clips with audio that are not muted are copied without encoding.
            builder.copyStreams();
        }
        builder.setTrailingArgument(tempOutput);


        if (!task.hasAudio()) {
            builder.shortest();
        }

        if (task.getRetryFlags() != null) {
            builder.appendRawArguments(task.getRetryFlags());
        }

        String[] commandArguments = builder.build().toArray();
        callback.executeFfmpeg(commandArguments);
    }

    /* ---------- HELPERS ---------- */
    private void limitToClipRange(FFmpegCommand.Builder builder, int current) {
        // A start offset seeks into the clip; an end offset adds -t with the clip duration so
        // output stops at the clip's end.
        if (command.hasStartOffset(current)) {
            builder.seek(command.getStartTime(current));
        }
        if (command.hasEndOffset(current)) {
            builder.appendRawArguments(
                    String.format(Locale.US, "-t %S",
                            command.getClipDurationText(current)));
        }
    }

    /**
     * True only when the input list exists and the current index is inside it; index 3 of 3 inputs
     * fails.
     */
    private boolean isValidClip(MergeTask task) {
        return task.getInputPaths() != null && task.getCurrentIndex() >= 0 && task.getCurrentIndex() < task.getInputPaths().size();
    }

    /**
     * Keeps the first file's audio codec when video can be copied and that codec differs from
     * AppConfig.lastSelectedFormat; otherwise uses the task's codec.
     */
    private String resolveOutputPath() {
        return (command.getMergeInfo().canCopyVideo()
                && !command.getMergeInfo().getFirstSelectedFile().getAudioCodec()
                .equals(AppConfig.lastSelectedFormat)) ? command.getMergeInfo().getFirstSelectedFile().getAudioCodec() : command.getMergeInfo().getAudioCodec().toString();
    }

    /**
     * Milliseconds to seconds with four decimals in US format; 1234 gives "1.2340".
     */
    private String formatSeconds(long millis) {
        return String.format(Locale.US, "%.4f", millis / 1000.0);
    }

    /**
     * True if any input lacks audio; an empty list gives false.
     */
    public boolean needsSilentInput() {
        for (MergeInput input : command.getMergeInfo().getInputPaths()) {
            if (!input.hasAudio()) return true;
        }
        return false;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    /**
     * executeFfmpeg runs every build step; executeSilently is used only by runPrimaryCommand.
     */
    public interface Callback {
        void executeFfmpeg(String[] command);
        void executeSilently(String[] command);
    }
}
