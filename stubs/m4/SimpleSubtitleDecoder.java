// Stand-in for ExoPlayer's SimpleSubtitleDecoder in its renamed package m4: a named decoder that
// turns one sample's bytes into a Subtitle.
package m4;

public abstract class SimpleSubtitleDecoder {
    protected SimpleSubtitleDecoder(String name) {
    }

    protected abstract Subtitle decode(byte[] data, int size, boolean reset);
}
