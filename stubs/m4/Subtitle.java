// Stand-in for ExoPlayer's Subtitle in its renamed package m4: the cues of a subtitle over time.
package m4;

import java.util.List;

public interface Subtitle {
    int getNextEventTimeIndex(long timeUs);

    int getEventCount();

    long getEventTime(int index);

    List<Cue> getCues(long timeUs);
}
