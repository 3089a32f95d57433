// Stand-in for LiTr's TranscoderUtils under its renamed name ua.f_2: f is getSize, the byte size
// of the media at uri, or -1 when it can't be told.
package ua;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.File;

public final class f_2 {
    public static long f(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return descriptor == null ? -1 : descriptor.getLength();
        } catch (Exception e) {
            return -1;
        }
    }
}
