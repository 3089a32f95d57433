/*
 * Derives trim times, clip lengths and output frame values for a merge from a MergeTask whose
 * inputs carry start and end offsets as percentages of their duration. scaleTime turns a
 * percentage into milliseconds, and each clip length is the scaled end minus the scaled start.
 * computeTotalDuration sums those lengths for SEQUENTIAL merges and takes the longest for every
 * other merge type. The other getters forward task fields or pick them by merge type.
 */
package com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.mergerCommandFactory;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeInput;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MergeCommandFactory {
    private MergeTask mergeInfo;

    public MergeCommandFactory(MergeTask mergeInfo) {
        this.mergeInfo = mergeInfo;
    }

    //00:00:10.000
    private String formatTime(long timeInMils) {
        // A millisecond count shown as a UTC time of day reads as elapsed time, so 10000 gives
        // 00:00:10.000. HH wraps after 24 hours.
        Date date = new Date(timeInMils);
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    private long clipDuration(long durationMils, float startOffset, float endOffset) {
        // For example, 60000 ms with offsets 10 and 50 gives 30000 minus 6000, which is 24000.
        long startTime = scaleTime(durationMils, startOffset);
        long endTime = scaleTime(durationMils, endOffset);
        return endTime - startTime;
    }

    private long maxClipDuration() {
        // Returns 0 when the task has no inputs.
        long max = 0;
        for (MergeInput mergeInput : getMergeInfo().getInputPaths()) {
            long clipDuration = clipDuration(mergeInput.getDuration(), mergeInput.getStartOffset(), mergeInput.getEndOffset());
            max = Math.max(max, clipDuration);
        }
        return max;
    }

    private long scaleTime(long timeInMils, float percentage) {
        // The division is in float, so 25 means a quarter, and the product truncates toward zero:
        // 1001 ms at 50 gives 500.
        double time = 1.0 * timeInMils * (percentage / 100);
        return (long) time;
    }

    private long sumClipDurations() {
        long sum = 0;
        for (MergeInput mergeInput : getMergeInfo().getInputPaths()) {
            long clipDuration = clipDuration(mergeInput.getDuration(), mergeInput.getStartOffset(), mergeInput.getEndOffset());
            sum = sum + clipDuration;
        }
        return sum;
    }

    public boolean hasStartOffset(int index) {
        // Offset 0 means the clip starts at its beginning; the float is compared exactly.
        return mergeInfo.getInput(index).getStartOffset() != 0;
    }

    public long computeTotalDuration(MergeType mergeType) {
        // SEQUENTIAL adds the clip lengths; any other type, including the default branch, uses the
        // longest clip.
        switch (mergeType) {
            case SEQUENTIAL:
                return sumClipDurations();

            default:
                return maxClipDuration();
        }
    }

    public boolean hasEndOffset(int index) {
        // An end offset of exactly 100 percent means no end trim.
        return mergeInfo.getInput(index).getEndOffset() != 100;
    }

    public String formatSeconds(long timeInMils) {
        // For example, 24000 gives "24.000"; Locale.US keeps the dot as the decimal separator.
        return String.format(Locale.US, "%.3f", timeInMils / 1000.0);
    }

    public String getStartTime(int index) {
        MergeInput input = mergeInfo.getInput(index);
        long startTimeMils = scaleTime(input.getDuration(), input.getStartOffset());
        return formatTime(startTimeMils);
    }

    public Long getTrimmedDuration(int index) {
        // Returns null whenever there is no end trim, even with a start offset, so offsets 10 and
        // 100 give null.
        if (!hasEndOffset(index)) {
            return null;
        }
        MergeInput input = mergeInfo.getInput(index);
        long startTimeMils = scaleTime(input.getDuration(), input.getStartOffset());
        long endTimeMils = scaleTime(input.getDuration(), input.getEndOffset());
        return endTimeMils - startTimeMils;
    }

    public String getClipDurationText(int index) {
        MergeInput mergeInput = mergeInfo.getInput(index);
        long startTimeMils = scaleTime(mergeInput.getDuration(), mergeInput.getStartOffset());
        long endTimeMils = scaleTime(mergeInput.getDuration(), mergeInput.getEndOffset());
        long timeDuration = endTimeMils - startTimeMils;
        return formatSeconds(timeDuration);
    }

    public long getOutputDuration2() {
        return mergeInfo.getHeightOrDefault();
    }

    public int getMaximumHeight() {
        return mergeInfo.getMaximumHeightOrDefault();
    }

    public Integer getSideBySideHeight() {
        // Null outside SIDE_BY_SIDE; TOP_BOTTOM gets its width through getTopBottomWidth instead.
        if (getMergeType() == MergeType.SIDE_BY_SIDE) {
            return getMaximumHeight();
        }
        return null;
    }

    public int getMaximumWidth() {
        return mergeInfo.getMaximumWidthOrDefault();
    }

    public Integer getTopBottomWidth() {
        if (getMergeType() == MergeType.TOP_BOTTOM) {
            return getMaximumWidth();
        }
        return null;
    }

    public MergeType getMergeType() {
        return mergeInfo.getMergeType();
    }

    public Long getClipDuration(int index) {
        MergeInput mergeInput = mergeInfo.getInput(index);
        long startTimeMils = scaleTime(mergeInput.getDuration(), mergeInput.getStartOffset());
        long endTimeMils = scaleTime(mergeInput.getDuration(), mergeInput.getEndOffset());
        return endTimeMils - startTimeMils;
    }

    public String getOutputPath() {
        return mergeInfo.getOutputPath();
    }

    public String getOutputFileName() {
        return mergeInfo.getOutputSafPath();
    }

    public String getOutputDirectory() {
        return mergeInfo.getOutputUri();
    }

    public MergeTask getMergeInfo() {
        return mergeInfo;
    }

    public String getOutputFormat() {
        return mergeInfo.getSavedSafPath();
    }

    public FilterComplex.VideoStackType getVideoStackType() {
        // Every type other than SIDE_BY_SIDE, SEQUENTIAL included, maps to TOP_DOWN.
        return mergeInfo.getMergeType() == MergeType.SIDE_BY_SIDE ? FilterComplex.VideoStackType.SIDE_BY_SIDE : FilterComplex.VideoStackType.TOP_DOWN;
    }

    public Long getAudioOffset(MergeInput input) {
        // A start delay counts only for non-sequential merges; null means no audio offset.
        if (input.getStartDelay() != 0 && getMergeType() != MergeType.SEQUENTIAL) {
            return input.getStartDelay();
        }
        return null;
    }

    public long getTotalPadding() {
        return mergeInfo.getWidthOrDefault();
    }

    /** The output frame, as the single-command merge (CommandBuilder) uses it. */
    public long getOutputWidth() {
        return mergeInfo.getWidthOrDefault();
    }

    public long getOutputHeight() {
        return mergeInfo.getHeightOrDefault();
    }
}
