package extractor;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.SeekPoint;

import com.google.android.exoplayer2.util.Util;

/**
 * A seek map for a stream made of fixed-size blocks starting at a known position, so the position
 * and time of a block follow linearly from its index.
 */
/* package */ final class BitrateSeekMap implements SeekMap {

  private final Header header;
  private final int bitrate;
  private final long dataStart;
  private final long blockCount;
  private final long durationUs;

  /**
   * Creates the seek map.
   *
   * @param header       Header describing the stream.
   * @param bitrate      Multiplier from a block index to the time scale of {@code header}.
   * @param inputLength  The length of the stream in bytes.
   * @param firstFramePosition The position of the first block in the stream.
   */
  public BitrateSeekMap(
      Header header, int bitrate, long inputLength, long firstFramePosition) {
    this.header = header;
    this.bitrate = bitrate;
    this.dataStart = firstFramePosition;
    // Integer division drops a trailing partial block, e.g. length 1000, first block at 100, block
    // size 256 gives 900 / 256 = 3 blocks.
    blockCount = (inputLength - firstFramePosition) / header.blockSize;
    durationUs = blockIndexToUs(blockCount);
  }

  private long blockIndexToUs(long blockIndex) {
    // Time is blockIndex * bitrate / frameRateHz seconds, e.g. index 4, bitrate 1000, 8000 Hz
    // gives 500000 us.
    return Util.scaleLargeTimestamp(blockIndex * (long) bitrate, 1000000L, header.frameRateHz);
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }

  @Override
  public SeekMap.SeekPoints getSeekPoints(long timeUs) {
    // First find which block might be due at timeUs
    long blockIdx = (timeUs * header.frameRateHz) / (bitrate * 1000000L);
    // Ensure our block is within the stream
    blockIdx = Util.constrainValue(blockIdx, 0L, blockCount - 1);

    long seekPosition = dataStart + (blockIdx * header.blockSize);
    long seekTimeUs = blockIndexToUs(blockIdx);
    SeekPoint seekPoint = new SeekPoint(seekTimeUs, seekPosition);

    // Also offer the next block when the first one starts before timeUs, so the caller can pick a
    // point on either side; the last block has no successor.
    if (seekTimeUs < timeUs && blockIdx != blockCount - 1) {
      blockIdx++;
      long secondSeekPosition = dataStart + (blockIdx * header.blockSize);
      long secondSeekTimeUs = blockIndexToUs(blockIdx);
      SeekPoint secondSeekPoint = new SeekPoint(secondSeekTimeUs, secondSeekPosition);
      return new SeekMap.SeekPoints(seekPoint, secondSeekPoint);
    } else {
      return new SeekMap.SeekPoints(seekPoint);
    }
  }
}
