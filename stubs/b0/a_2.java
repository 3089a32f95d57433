// Stand-in for androidx DocumentFile under its renamed name b0.a_2: hands each call on to the served
// androidx.documentfile.provider.DocumentFile it wraps.
package b0;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

public class a_2 {
    private final DocumentFile file;

    private a_2(DocumentFile file) {
        this.file = file;
    }

    private static a_2 wrap(DocumentFile file) {
        return file == null ? null : new a_2(file);
    }

    /** fromSingleUri */
    public static a_2 f(Context context, Uri uri) {
        return wrap(DocumentFile.fromSingleUri(context, uri));
    }

    /** fromTreeUri */
    public static a_2 g(Context context, Uri uri) {
        return wrap(DocumentFile.fromTreeUri(context, uri));
    }

    /** createDirectory */
    public a_2 a(String displayName) {
        return wrap(file.createDirectory(displayName));
    }

    /** createFile */
    public a_2 b(String mimeType, String displayName) {
        return wrap(file.createFile(mimeType, displayName));
    }

    /** delete */
    public boolean c() {
        return file.delete();
    }

    /** exists */
    public boolean d() {
        return file.exists();
    }

    /** findFile */
    public a_2 e(String displayName) {
        return wrap(file.findFile(displayName));
    }

    /** getName */
    public String h() {
        return file.getName();
    }

    /** getUri */
    public Uri i() {
        return file.getUri();
    }
}
