package extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

/**
 * Picks the extractors for a uri and its response headers: all of the factory's, each of which
 * sniffs the stream itself.
 */
final class ExtractorsUtil {
    private ExtractorsUtil() {
    }

    static Extractor[] createExtractors(ExtractorsFactory factory, Uri uri, Map responseHeaders) {
        return factory.createExtractors();
    }
}
