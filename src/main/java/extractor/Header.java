package extractor;

/**
 * The block layout of a constant-bitrate stream: bytes per block and blocks per second.
 */
final class Header {
    final int blockSize;
    final int frameRateHz;

    Header(int blockSize, int frameRateHz) {
        this.blockSize = blockSize;
        this.frameRateHz = frameRateHz;
    }
}
