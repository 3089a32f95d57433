/*
 * Computes the length of a merged output from a list of clips, each trimmed by start and end
 * offsets given as percentages of its duration. Audio merges and sequential video merges add clip
 * spans together; every other merge type takes the longest span instead. Passing -1 as the end
 * index covers the whole list, while a non-negative index stops after that clip, inclusive.
 */
package app.media;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule._enum.MergeType;
import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeInput;

import java.util.List;

public class MergeDurationCalculator {
    final List<MergeInput> clips;


    public MergeDurationCalculator(List<MergeInput> clips) {
        this.clips = clips;
    }

    /**
     * Example: a 10000 ms clip with offsets 10 and 60 spans 6000 - 1000 = 5000 ms.
     */
    private long getSpanForClip(long duration, float startOffset, float endOffset) {
        return scaleByPercent(duration, endOffset) - scaleByPercent(duration, startOffset);
    }

    private long scaleByPercent(long value, float percent) {
        double scaled = value * 1.0 * (percent / 100.0F);
        return (long) scaled;
    }

    /**
     * The sum includes the clip at endIndex; an index that never matches, such as -1 or one past
     * the end, sums every clip, and an empty list gives 0.
     */
    private long getTotalSpanUpTo(int endIndex) {
        long sum = 0;
        int index = 0;
        for (MergeInput clip : clips) {
            sum += getSpanForClip(clip.getDuration(), clip.getStartOffset(), clip.getEndOffset());
            if (index == endIndex) {
                break;
            }
            index++;
        }
        return sum;
    }

    private long getMaxSpanUpTo(int endIndex) {
        long max = 0;
        int index = 0;
        for (MergeInput clip : clips) {
            max = Math.max(max, getSpanForClip(clip.getDuration(), clip.getStartOffset(), clip.getEndOffset()));
            if (index == endIndex) {
                break;
            }
            index++;
        }
        return max;
    }

    public long getTotalDuration(boolean areAudioFilesSelected, MergeType mergeType) {
        if (areAudioFilesSelected) return getTotalSpanUpTo(-1);
        switch (mergeType) {
            case SEQUENTIAL:
                return getTotalSpanUpTo(-1);
            default:
                return getMaxSpanUpTo(-1);

        }
    }

    public long getDurationUpTo(boolean areAudioFilesSelected, MergeType mergeType, int endIndex) {
        if (areAudioFilesSelected) return getTotalSpanUpTo(endIndex);
        switch (mergeType) {
            case SEQUENTIAL:
                return getTotalSpanUpTo(endIndex);
            default:
                return getMaxSpanUpTo(endIndex);
        }
    }
}
