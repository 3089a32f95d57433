/*
 * Holds one decoded sample's cues as a subtitle with a single event at time 0; getCues returns the
 * same list for any time, and getNextEventTimeIndex always reports -1.
 */
package subtitle.pgs;

import java.util.List;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;

final class StaticSubtitle implements Subtitle {
    private final List<Cue> cues;

    public StaticSubtitle(List<Cue> cues) {
        this.cues = cues;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }

    @Override
    public long getEventTime(int i) {
        return 0L;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        return this.cues;
    }
}
