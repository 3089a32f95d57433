package subtitle;

/** A decoded subtitle with the time it starts at; onRelease hands the buffer back to its decoder. */
public abstract class DecoderOutputBuffer {
    public long timeUs;
    public Subtitle subtitle;
    public long subsampleOffsetUs;
    private int flags;

    public void setContent(long timeUs, Subtitle subtitle, long subsampleOffsetUs) {
        this.timeUs = timeUs;
        this.subtitle = subtitle;
        this.subsampleOffsetUs = subsampleOffsetUs;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public void clear() {
        flags = 0;
        timeUs = 0;
        subtitle = null;
    }

    public abstract void onRelease();
}
