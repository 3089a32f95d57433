/*
 * Builds the argument array for one FFmpeg merge run. Each clip is registered as an input, with a
 * seek first when it has a start offset, followed by an optional external audio file, so that
 * input indexes match the "N:v" and "N:a" references used later. A FilterComplex then assembles
 * the graph, with each step reading the labels left by earlier steps. Sequential merges scale, pad
 * and concatenate the clips; any other merge type scales the clips, stacks them, then fits and
 * pads the result. Clip audio is delayed and then concatenated or mixed, the external track is
 * added, and the final labels and encoding options are appended before the output target.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.FFmpegCommand
import app.media.SafPaths

class CommandBuilder(cmdHelper: MergeCommandFactory) {
    private val helper = cmdHelper;
    private val commandPrefix = " 2021-11-02 12:40:49.138 7533-8248/com.video_joiner.video_merger D/COMMAND_DEBUG: -y -hide_banner -i /storage/emulated/0/VideoConverter/VideoCutter/testing_2.mp4 -i /storage/emulated/0/VideoConverter/VideoCutter/cutvidshort_1.mp4 -i /storage/emulated/0/snaptube/download/SnapTube Audio/Harrdy Sandhu - Kya Baat Ay _ Jaani _ B Praak _  Arvindr Khaira _ Official Music Video(MP3_160K)_1.mp3 -filter_complex [0:v]scale=iw:ih:force_original_aspect_ratio=decrease,setsar=1[v_1];[1:v]scale=iw:ih:force_original_aspect_ratio=decrease,setsar=1[v_2];[v_1][v_2]concat=n=2:v=1:a=0[concat_3];[concat_3]scale=iw*min(1280/iw\\,720/ih):ih*min(1280/iw\\,720/ih):force_original_aspect_ratio=decrease,setsar=1[scaled_4];[scaled_4]pad=1280:720:-1:-1:color=black[fit_out5];[0:a]volume=1[a_6];[2:a]atrim=duration=8.091,volume=1[a_7];[a_6][a_7]amix=inputs=2[audio8] -map [fit_out5] -map [audio8] -r 29.0 -acodec aac -ar 48000 -ac 2 -vcodec libx264 -profile:v high -level 3.0 -pix_fmt yuv420p -crf 26 -fflags +genpts -preset veryfast -video_track_timescale 30k /storage/emulated/0/VideoMerger/merged_video_1.mp4 \n";

    /**
     * Milliseconds to seconds, e.g. 8091 gives 8.091; used for the duration of the null video
     * source.
     */
    private fun toSeconds(outputDuration: Long) = outputDuration / 1000.0;

    fun buildArguments() : Array<String> {
        val cmd = FFmpegCommand.Builder()
            .overwrite()
            .hideBanner()

        val filter = FilterComplex.create();
        val videosList = helper.mergeInfo.inputPaths!!;
        val maxWidth = helper.outputWidth.toInt();
        val maxHeight = helper.outputHeight.toInt();

        // A seek option comes before the input it applies to, and clips are added in list order so
        // that clip i becomes FFmpeg input i.
        videosList.forEachIndexed { index, media ->
            if (helper.hasStartOffset(index)) {
                cmd.seek(helper.getStartTime(index));
            }

            cmd.input(SafPaths.getSafPathForRead(media.mediaUri));
        }

        val audioPath = helper.mergeInfo.externalAudioPath
        audioPath?.let { cmd.input(it) }

        // Counts every clip, including clips without video, because each clip adds exactly one
        // scaler label to outputLabels below.
        var videoCount = 0;

        //initialize video source
        //scale the videos according to merge type
        videosList.forEachIndexed { index, media ->
            videoCount++;
            var videoInput: String = "$index:v";

            // A clip without video gets a blank frame source that lasts as long as the clip, so
            // stacking and concatenation still receive one video stream per clip. The null
            // source's label is not added to outputLabels, so takeLast(videoCount) only sees
            // scaler outputs.
            if (!media.hasVideo()) {
                val srcLabel = "v_null_${index}";
                videoInput = srcLabel;
                filter.addNullSource(
                    srcLabel,
                    helper.maximumWidth,
                    helper.maximumHeight,
                    toSeconds(media.getDuration().toLong())
                )
            }

            // In stacked layouts, the start delay from the clip's audio offset pads the front of
            // the video by cloning its first frame.
            if (helper.mergeType != MergeType.SEQUENTIAL) {
                filter.scaleInput(
                    inputLocation =  videoInput,
                    width = helper.topBottomWidth,
                    height = helper.sideBySideHeight,
                    duration = helper.getTrimmedDuration(index),
                    startDelay = helper.getAudioOffset(media)
                )
            } else {
                filter.scaleSequential(
                    inputLocation = videoInput,
                    outputWidth = maxWidth,
                    outputHeight = maxHeight,
                    duration = helper.getTrimmedDuration(index)
                )
            }
        }

        if(helper.mergeType == MergeType.SEQUENTIAL) {
            // Nothing else was appended after the scalers, so the last videoCount labels are
            // exactly the per-clip scaler outputs, in clip order.
            val videoBuffers = filter.outputLabels.takeLast(videoCount);

            // pad each sequential input to the output frame
            videoBuffers.forEach { label ->
                filter.padInput(label, maxWidth, maxHeight);
            }
        }

        // For sequential merges, padInput appended one label per clip, so takeLast again yields
        // the padded clips in order for concatenation.
        if (helper.mergeType == MergeType.SEQUENTIAL) {
            // concat output from sequential scaler
            filter.concatVideo(filter.outputLabels.takeLast(videoCount));
        } else {
            // stack output of parallel scalers into grid/list
            filter.stackVideos(filter.outputLabels.takeLast(videoCount), helper.videoStackType);
        }

        // scale the stacked (or concat) video to fit the output frame
        filter.scaleToFit(
            inputLocation = filter.outputLabels.last(),
            width = maxWidth,
            height = maxHeight
        );

        // pad the final stacked video to match the output frame
        var videoLabel = filter.outputLabels.last()
        // Sequential clips were already padded one by one, so only the stacked result needs
        // padding here.
        if (helper.mergeType != MergeType.SEQUENTIAL) {
            filter.padInput(videoLabel, maxWidth, maxHeight);
        }
        // Re-read, so the label is the pad output for stacked layouts and the scaleToFit output
        // for sequential merges.
        videoLabel = filter.outputLabels.last();

        // add audios
        var audioCount = 0;
        var audioLabel = "";
        // Sums the durations of consecutive clips without audio. In a sequential merge the next
        // clip with audio is delayed by that amount, e.g. a 3000 ms silent clip gives adelay=3000
        // on the following clip's sound.
        var silence: Long = 0;
        videosList.forEachIndexed { index, media ->
            if (media.hasAudio()) {
                var audioOffset: Long? = helper.getAudioOffset(media);

                // Sequential merges override the audio offset with the accumulated silence,
                // including 0 right after another clip with audio.
                if (helper.mergeType == MergeType.SEQUENTIAL) {
                    audioOffset = silence;
                }

                // A clip with deleted audio is still added, at volume 0, so the number of audio
                // labels stays equal to audioCount.
                filter.addAudioInput(
                    inputLocation = "$index:a",
                    duration = helper.getTrimmedDuration(index),
                    volume = if(media.isDeleteAudio) 0f else 1f,
                    startDelay = audioOffset
                )

                audioCount++;
                audioLabel = filter.outputLabels.last();
                // Silence restarts after each clip with audio; silent clips at the end of the list
                // add no delay.
                silence = 0;
            } else {
                silence += helper.getClipDuration(index);
            }
        }

        // Several sequential audio streams are joined end to end; a single stream is used
        // directly.
        if (helper.mergeType == MergeType.SEQUENTIAL && audioCount > 0) {
            if (audioCount > 1) {
                filter.concatAudio(filter.outputLabels.takeLast(audioCount));
            }
            audioLabel = filter.outputLabels.last();
        }


        //check if the external audio is selected
        if (helper.mergeInfo.externalAudioPath != null) {
            val position = helper.mergeInfo.inputPaths.size;
            val duration = helper.computeTotalDuration(helper.mergeType);
            filter.addAudioInput("$position:a", duration, 1f)
            audioCount++;
            // When the external track is the only audio, its label is mapped directly.
            if (audioCount == 1) {
                audioLabel = filter.outputLabels.last();
            }
        }

        // mix if n of audio sources > 1
        if (helper.mergeType != MergeType.SEQUENTIAL && audioCount > 1) {
            // In stacked layouts, all clip audio labels and the external one are the last
            // audioCount labels, e.g. two clips plus external give amix=inputs=3.
            filter.mixAudio(
                filter.outputLabels.takeLast(audioCount)
            )
            audioLabel = if (audioCount > 0) filter.outputLabels.last() else "";
        } else if (audioCount > 1 && helper.mergeInfo.externalAudioPath != null) {
            // add external audio on top of merged audio
            filter.mixAudio(
                filter.outputLabels.takeLast(2)
            )
            // Sequential case: the last two labels are the concatenated (or single) clip audio and
            // the external track, which are mixed together.
            audioLabel = filter.outputLabels.last()
        }

        // The video label is mapped before the audio label; the channel count and the level are
        // fixed, and the remaining options come from the merge info.
        cmd.addOption("-filter_complex", filter.build())
            .map(videoLabel)
            .map(audioLabel)
            .frameRate(helper.mergeInfo.frameRate)
            .audioCodec(helper.mergeInfo.audioCodec.toString())
            .audioBitrate(helper.mergeInfo.audioBitrate)
            .sampleRate(helper.mergeInfo.sampleRate)
            .audioChannels("2")
            .videoCodec(helper.mergeInfo.videoCodec.toString())
            .profile(helper.mergeInfo.conversionProfile)
            .level("3.0")
            .pixelFormat(null)
            .addOptionPair("-crf", helper.mergeInfo.crfRate.toString())
            .fflags(null)
            .addOptionPair("-preset", helper.mergeInfo.preset)
            .videoTimeScale(helper.mergeInfo.videoTimeScale)


        // The output target is chosen in order: outputFormat when an output directory is set,
        // otherwise the file name, otherwise the full path.
        cmd.setTrailingArgument(
            if (helper.outputDirectory != null) helper.outputFormat
            else if (helper.outputFileName != null) helper.outputFileName
            else helper.outputPath
        );

        return cmd.build().toArray();
    }
}
