package extractor;

import com.google.android.exoplayer2.extractor.Extractor;

/**
 * The extractors for every container format that the served ExoPlayer reads.
 */
final class DefaultExtractors {
    private DefaultExtractors() {
    }

    static Extractor[] createExtractors() {
        return new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory().createExtractors();
    }
}
