package ui;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a finished output of the given MIME type to the media scanner, so that the media store,
 * and with it the gallery and the app's own lists, know the file (callers then report it saved).
 */
public class FileOpener {

    private final String mimeType;

    public FileOpener(String mimeType) {
        this.mimeType = mimeType;
    }

    public void open(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }
}
