package ui;

import android.content.Context;
import android.net.Uri;


import java.io.File;

import app.util.AppUtils;

/** Opens a file of the given MIME type in an app that views it. */
public class FileOpener {

    private final String mimeType;

    public FileOpener(String mimeType) {
        this.mimeType = mimeType;
    }

    public void open(Context context, String path) {
        Uri uri = AppUtils.getUriForFile(context, new File(path));
        new FileViewer().open(context, uri, mimeType);
    }
}
