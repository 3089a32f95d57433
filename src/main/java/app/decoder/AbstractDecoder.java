/*
 * Decodes subtitle input in timestamp order using fixed pools of ten input buffers and two output
 * buffers. A caller takes one input buffer, fills it and queues it. Buffers that are not
 * decode-only go into a priority queue that puts end of stream last, then orders by time, then by
 * arrival. dequeueOutputBuffer drains queued buffers whose time has been reached by the position
 * from setPositionUs, decodes each and returns an output buffer once the subclass reports one
 * ready. Released output buffers return to the pool through a callback.
 */
package app.decoder;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import buffer.BaseOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import subtitle.Decoder;
import subtitle.DecoderInputBuffer;
import subtitle.DecoderOutputBuffer;
import subtitle.Subtitle;

/** Base class for subtitle decoders that queue input buffers and decode them in time order. */
abstract class AbstractDecoder implements Decoder {

  private final ArrayDeque<InputBuffer> availableInputBuffers;
  private final ArrayDeque<DecoderOutputBuffer> availableOutputBuffers;
  private final PriorityQueue<InputBuffer> queuedInputBuffers;

  /**
   * The one input buffer handed out and not yet queued; only one can be out at a time.
   */
  private InputBuffer inputBuffer;
  /**
   * Counts queued buffers so that equal timestamps keep arrival order; flush resets it to 0.
   */
  private long sequenceCounter;
  private long positionUs;


  public AbstractDecoder() {
    availableInputBuffers = new ArrayDeque<>();
    // When all ten buffers are queued or handed out, dequeueInputBuffer returns null.
    for (int i = 0; i < 10; i++) {
      availableInputBuffers.add(new InputBuffer());
    }
    availableOutputBuffers = new ArrayDeque<>();
    for (int i = 0; i < 2; i++) {
      // Each output buffer's release callback puts it back into this pool.
      availableOutputBuffers.add(new OutputBuffer(this::releaseOutputBuffer));
    }
    queuedInputBuffers = new PriorityQueue<>();
  }

  /**
   * Creates the subtitle.
   *
   * @return The subtitle.
   */
  protected abstract Subtitle createOutput();

  /**
   * Decodes the subtitle data.
   *
   * @param inputBuffer The input buffer to decode.
   */
  protected abstract void decodeInputBuffer(DecoderInputBuffer inputBuffer);

 
  /**
   * Asked after each decoded buffer whether a subtitle should be returned now.
   */
  protected abstract boolean canCreateOutput();

  /**
   * Sets the current position; queued input buffers up to this time are decoded.
   */
  @Override
  public void setPositionUs(long us) {
    this.positionUs = us;
  }

  @Override
  public void flush() {
    // Recycles queued and outstanding input buffers; output buffers held by the caller are not
    // reclaimed here.
    sequenceCounter = 0;
    this.positionUs = 0;
    while (!queuedInputBuffers.isEmpty()) {
      recycleInputBuffer(Util.castNonNull(queuedInputBuffers.poll()));
    }
    if (inputBuffer != null) {
      recycleInputBuffer(inputBuffer);
      inputBuffer = null;
    }
  }

  @Override
  public void release() {
    // Do nothing.
  }

  @Override
  public DecoderInputBuffer dequeueInputBuffer() {
    // Precondition: the previously dequeued buffer must have been queued first.
    Assertions.checkState(inputBuffer == null);
    if (availableInputBuffers.isEmpty()) {
      return null;
    }
    inputBuffer = availableInputBuffers.pollFirst();
    return inputBuffer;
  }

  @SuppressWarnings("ReferenceEquality")
  @Override
  public void queueInputBuffer(DecoderInputBuffer inputBuffer) {
    // Only the exact instance handed out by dequeueInputBuffer may be queued.
    Assertions.checkArgument(inputBuffer == this.inputBuffer);
    InputBuffer buffer = (InputBuffer) inputBuffer;
    if (buffer.isDecodeOnly()) {
      // Such buffers are not decoded, so the input is recycled right away.
      recycleInputBuffer(buffer);
    } else {
      // For example two buffers both at 1000 µs get numbers 5 and 6 and are decoded in that order.
      buffer.sequenceNumber = sequenceCounter++;
      queuedInputBuffers.add(buffer);
    }
    this.inputBuffer = null;
  }

  @Override
  public DecoderOutputBuffer dequeueOutputBuffer() {
    // With no free output buffer nothing is decoded, so queued input waits for a later call.
    if (availableOutputBuffers.isEmpty()) {
      return null;
    }
    // Only buffers at or before the position are taken; with the position at 2,000,000 µs a buffer
    // at 1.5 s is decoded and one at 2.5 s stays queued.
    while (!queuedInputBuffers.isEmpty() && Util.castNonNull(queuedInputBuffers.peek()).timeUs <= positionUs) {
      InputBuffer inputBuffer = Util.castNonNull(queuedInputBuffers.poll());
      // End of stream: hand out an output buffer that carries the end-of-stream flag (4).
      if (inputBuffer.isEndOfStream()) {
        DecoderOutputBuffer outputBuffer = Util.castNonNull(availableOutputBuffers.pollFirst());
        outputBuffer.addFlag(4);
        recycleInputBuffer(inputBuffer);
        return outputBuffer;
      }
      decodeInputBuffer(inputBuffer);
      if (canCreateOutput()) {
        Subtitle subtitle = createOutput();
        DecoderOutputBuffer outputBuffer = Util.castNonNull(availableOutputBuffers
          .pollFirst());
        // The output takes the timestamp of the input buffer it was decoded from.
        outputBuffer.setContent(inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
        recycleInputBuffer(inputBuffer);
        return outputBuffer;
      }
      // No output is ready yet, so the buffer is recycled and the loop moves on to the next due
      // buffer.
      recycleInputBuffer(inputBuffer);
    }
    return null;
  }


  protected final DecoderOutputBuffer pollAvailableOutputBuffer() {
    return availableOutputBuffers.pollFirst();
  }

  protected final long getPositionUs() {
    return positionUs;
  }


  private void recycleInputBuffer(InputBuffer inputBuffer) {
    // Cleared before reuse so no data from the previous use stays in the buffer.
    inputBuffer.clear();
    availableInputBuffers.add(inputBuffer);
  }


  protected void releaseOutputBuffer(DecoderOutputBuffer outputBuffer) {
    outputBuffer.clear();
    availableOutputBuffers.add(outputBuffer);
  }

  private static final class InputBuffer extends DecoderInputBuffer
    implements Comparable<InputBuffer> {

    private long sequenceNumber;


    @SuppressWarnings("ComparableType")
    @Override
    public int compareTo(InputBuffer other) {
      // End-of-stream buffers sort after all others whatever their time.
      if (isEndOfStream() != other.isEndOfStream()) {
        return isEndOfStream() ? 1 : -1;
      }
      long delta = this.timeUs - other.timeUs;
      if (delta == 0) {
        delta = this.sequenceNumber - other.sequenceNumber;
        if (delta == 0) {
          return 0;
        }
      }
      // Only the sign of the difference is used.
      return delta > 0 ? 1 : -1;
    }
  }

  private static final class OutputBuffer extends DecoderOutputBuffer {

    private BaseOutputBuffer.Releaser<OutputBuffer> releaseCallback;


    public OutputBuffer(BaseOutputBuffer.Releaser<OutputBuffer> releaseCallback) {
      this.releaseCallback = releaseCallback;
    }

    @Override
    public final void onRelease() {
      releaseCallback.release(this);
    }
  }
}
