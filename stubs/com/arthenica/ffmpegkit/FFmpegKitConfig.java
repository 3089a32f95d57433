// Stand-in for FFmpegKit's FFmpegKitConfig (the library can't be had): turns a content or file Uri
// into an argument that Debian's ffmpeg can open. A Uri that resolves to a file gives its path; else
// reading gets a temporary copy, and writing a temporary file that is written back to the Uri when
// the command that named it succeeds (FFmpegKitUseCase calls onCommandEnded); a command that failed
// or was cancelled writes nothing back.
package com.arthenica.ffmpegkit;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FFmpegKitConfig {
    private static final Map<String, PendingWrite> pendingWrites = new ConcurrentHashMap<>();
    private static final AtomicInteger counter = new AtomicInteger();

    private static class PendingWrite {
        final ContentResolver resolver;
        final Uri uri;

        PendingWrite(ContentResolver resolver, Uri uri) {
            this.resolver = resolver;
            this.uri = uri;
        }
    }

    public static String getSafParameterForRead(Context context, Uri uri) {
        String path = resolvePath(context, uri);
        if (path != null) {
            return path;
        }
        File copy = newTempFile(context, uri);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IllegalArgumentException("cannot open " + uri);
            }
            copy(in, out);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + uri, e);
        }
        copy.deleteOnExit();
        return copy.getAbsolutePath();
    }

    public static String getSafParameterForWrite(Context context, Uri uri) {
        String path = resolvePath(context, uri);
        if (path != null) {
            return path;
        }
        File temp = newTempFile(context, uri);
        temp.deleteOnExit();
        pendingWrites.put(temp.getAbsolutePath(), new PendingWrite(context.getContentResolver(), uri));
        return temp.getAbsolutePath();
    }

    /** Writes each temporary output that the arguments name back to its Uri, if the command succeeded. */
    public static void onCommandEnded(String[] arguments, boolean succeeded) {
        for (String argument : arguments) {
            PendingWrite pending = pendingWrites.get(argument);
            File temp = new File(argument);
            if (pending == null || !temp.isFile() || !succeeded) {
                continue;
            }
            try (InputStream in = new FileInputStream(temp);
                 OutputStream out = pending.resolver.openOutputStream(pending.uri, "wt")) {
                if (out != null) {
                    copy(in, out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The file behind a Uri: a file Uri or plain path (ffmpeg then reports a missing file itself),
     * or a provider's _data column that names an existing file.
     */
    private static String resolvePath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String data = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
        return data != null && new File(data).exists() ? data : null;
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // the provider has no such column
        }
        return null;
    }

    /** A new, not yet created file in the cache folder, with the Uri's extension (ffmpeg picks the format by it). */
    private static File newTempFile(Context context, Uri uri) {
        String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        String extension = null;
        if (name != null && name.lastIndexOf('.') >= 0) {
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        if (extension == null || extension.isEmpty()) {
            String type = context.getContentResolver().getType(uri);
            extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        File folder = new File(context.getCacheDir(), "ffmpegkit");
        folder.mkdirs();
        String fileName = "saf_" + System.currentTimeMillis() + "_" + counter.incrementAndGet();
        return new File(folder, extension == null ? fileName : fileName + "." + extension);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
