/*
 * A ParserException with a null cause that also exposes the given Uri as a public field.
 */
package media.source;

import android.net.Uri;

import com.google.android.exoplayer2.ParserException;

public class UriDataSpec extends ParserException {
    public final Uri uri;

    public UriDataSpec(String str, Uri uri) {
        super(str, null, false, 1);
        this.uri = uri;
    }
}
