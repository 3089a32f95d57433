/*
 * Exposes a fixed cue list as a subtitle with a single event at time 0. getCues returns the whole
 * list for non-negative times and an empty list otherwise, and the next event index is 0 only for
 * negative times.
 */
package app.decoder;

import java.util.Collections;
import java.util.List;

import com.google.android.exoplayer2.util.Assertions;
import subtitle.Cue;
import subtitle.Subtitle;

/** Subtitle whose cues are all shown from time zero onwards. */
final class SingleCueSubtitle implements Subtitle {

  private final List<Cue> cues;

  public SingleCueSubtitle(List<Cue> cues) {
    this.cues = cues;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int index) {
    Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }
}
