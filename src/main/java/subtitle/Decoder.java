package subtitle;

/** Decodes subtitle samples: input buffers are filled and queued, output buffers carry the subtitles. */
public interface Decoder {
    void setPositionUs(long positionUs);

    DecoderInputBuffer dequeueInputBuffer();

    void queueInputBuffer(DecoderInputBuffer inputBuffer);

    DecoderOutputBuffer dequeueOutputBuffer();

    void flush();

    void release();
}
