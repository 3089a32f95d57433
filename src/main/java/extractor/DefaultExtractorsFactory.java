/*
 * Supplies the extractor set: the no-argument form hands off to DefaultExtractors, and the
 * URI-and-headers form passes this factory, the URI and the response headers to ExtractorsUtil.
 */
package extractor;

import android.net.Uri;

import java.util.Map;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import extractor.ExtractorsUtil;

/** Default {@link ExtractorsFactory} implementation. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

  @Override
  public final Extractor[] createExtractors() {
    return DefaultExtractors.createExtractors();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
    return ExtractorsUtil.createExtractors(this, uri, responseHeaders);
  }
}
