/*
 * Moves media data between content URIs, app folders and a storage-access tree, and picks output
 * names that do not clash. Long tasks each run on a new background thread and report through small
 * callback interfaces posted to the main looper. Naming and existence checks take one of two
 * paths: when hasTreeAccess finds a persisted read-write grant on AppConfig.storageRootUri, they
 * walk DocumentNode children from that tree root; otherwise they test plain files under the public
 * Music, Movies or Download folder, with buildOutputPath adding the per-tool subfolder.
 */
package app.util;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.draranor.audio_video_manager._enum.FileFormat;
import com.draranor.audio_video_manager.processorFactory.ProcessorsFactory;

import document.DocumentNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {
    /**
     * Folder of the video converter's batch outputs, under the default output directory.
     */
    public static final String OUTPUT_PREFIX = "/VideoConverter/VideoConverter";


    private static Thread copyThread;

    public static Boolean checkPermission(boolean isPremium, String processorName) {
        Boolean permitted = true;
        return permitted;
    }

    public static void cancelCopy() {
        if (copyThread != null && copyThread.isAlive())
            copyThread.interrupt();
    }

    /**
     * Only one copy is tracked at a time: starting another interrupts the previous thread, which
     * stops without a result, and replaces the shared reference. Any failure, including a null
     * stream from the resolver, reaches the callback as false with the exception.
     */
    public static void copyUriToFile(Context context, Uri uri, String path, TransferCallback callback) {
        // Built from the context's main looper so the result callback runs on the UI thread, not
        // on the copy thread.
        Handler mainHandler = new Handler(context.getMainLooper());

        cancelCopy();
        copyThread = new Thread(() -> {
            try (InputStream stream = context.getContentResolver().openInputStream(uri);
                 OutputStream fos = new FileOutputStream(path)) {
                // Copies 1 KB at a time; read returns -1 at end of stream, which ends the loop.
                byte[] buffer = new byte[1024];
                int size;

                while ((size = stream.read(buffer)) > 0) {
                    // A cancel, or a newer copy, interrupts this thread: it stops and reports nothing.
                    if (Thread.currentThread().isInterrupted()) return;
                    fos.write(buffer, 0, size);
                }

                mainHandler.post(() -> callback.onResult(true, null));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onResult(false, e));
            }
        });
        copyThread.setName("CopyUriToFile");
        copyThread.start();
    }

    /**
     * mkdirs also creates parents; results are not checked and any exception is ignored, so
     * callers can't tell whether the folders exist.
     */
    public static void createAppDirs() {
        try {
            new File(AppConfig.tempDir).mkdirs();
            new File(AppConfig.cacheDir).mkdirs();
            new File(AppConfig.cacheTempDir).mkdirs();
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes the file on disk and, if AppUtils.getMediaUri returns a URI, that content-provider
     * row; the second step runs even when the file was already absent, and errors are only
     * printed.
     */
    public static void deleteFileAndMedia(Context context, String path, boolean isAudio) {
        try {
            File inputFile = new File(path);
            if (inputFile.exists()) {
                inputFile.delete();
            }
            Uri mediaUri = AppUtils.getMediaUri(context, path, isAudio);
            if (mediaUri != null) {
                context.getContentResolver()
                        .delete(mediaUri, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface TransferCallback {
        void onResult(boolean success, Throwable error);
    }

    public interface NameCallback {
        void onResult(boolean success, String filename, Throwable error);
    }

    public interface ExistCallback {
        void onResult(boolean exists);
    }

    public interface StatusCallback {
        void onResult(boolean success, Throwable error);
    }

    /**
     * Deletes entries directly in tempDir whose absolute path contains a dot anywhere, parent
     * folders included; listFiles gives null when the folder is missing, which leaves nothing to
     * do.
     */
    public static void clearTempFiles() {
        File tempDi = new File(AppConfig.tempDir);
        File[] files = tempDi.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String abPath = files[i].getAbsolutePath();
                if (abPath.contains(".")) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Returns the tree root's name when the storage-root tree opens and is accessible, else null,
     * with exceptions also giving null; hasTreeAccess uses this to confirm that a grant still
     * works.
     */
    public static String getTreeUriPath(Context context) {
        try {
            DocumentNode node = DocumentNode.fromTreeUri(context, AppConfig.storageRootUri);
            if (node != null && node.isAccessible()) {
                return node.getName();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public static void resolveOutputName(
            Context context,
            String initName,
            String fileExtension,
            ProcessorsFactory.ProcessorType pType,
            NameCallback callback
    ) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // findAvailableDocumentName returns null on its own errors, which reaches the
                    // callback with success true and a null name; only exceptions thrown here take
                    // the false path.
                    String filepath = !hasTreeAccess(context)
                            ? findAvailableFileName(initName, fileExtension, pType)
                            : findAvailableDocumentName(context, initName, fileExtension);
                    // A null callback is allowed; the name is then computed and dropped.
                    if (callback != null) {
                        String finalFilepath = filepath;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(true, finalFilepath, null);
                            }
                        });
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false, null, e);
                            }
                        });
                    }
                }
            }
        });
        thread.setName("AvlblFileName");
        // Receives Throwables that the run body's catch of Exception does not handle, such as
        // Errors, and sends the thread name and the error to Crashlytics.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                FirebaseCrashlytics.getInstance().log("Thread: " + thread.getName());
                FirebaseCrashlytics.getInstance().recordException(throwable);
            }
        });
        thread.start();
    }

    /**
     * Walks initName one '/' segment at a time from the tree root, skipping empty segments such as
     * a leading slash, so "/Music/VideoConverter/song" descends Music, then VideoConverter, and
     * leaves "song"; if a folder is missing, the last segment is returned unchecked.
     */
    public static String findAvailableDocumentName(Context context, String initName, String fileExtension) {
        try {
            String filepath = initName;
            DocumentNode rootNode = DocumentNode.fromTreeUri(context, AppConfig.storageRootUri);
            int index = filepath.indexOf('/');
            int suffix = 1;
            while (index != -1) {
                if (!filepath.substring(0, index).isEmpty()) {
                    rootNode = rootNode.findFile(filepath.substring(0, index));
                    if (rootNode == null) {
                        return initName.substring(initName.lastIndexOf('/') + 1);
                    }
                }
                filepath = filepath.substring(index + 1);
                index = filepath.indexOf('/');
            }
            String filename = filepath;
            // Tries the bare name first, then name_1, name_2 and so on; e.g. with song.mp3 and
            // song_1.mp3 present it returns song_2, without the extension.
            while (rootNode.findFile(filename + fileExtension) != null) {
                filename = filepath + "_" + suffix;
                suffix++;
            }
            filepath = filename;
            return filepath;
        } catch (Exception e) {
            return null;
        }
    }

    public static String findAvailableFileName(String initName, String fileExtension, ProcessorsFactory.ProcessorType pType) {
        int index = initName.lastIndexOf("/");
        String filepath = initName.substring(index + 1);
        int suffix = 1;

        // Base folder: Music when AppUtils.isAudioProcessor accepts pType and the extension is not
        // .mp4, Download for .vob on Android 11 (API 30) or newer, Movies otherwise.
        String fileName = AppUtils.isAudioProcessor(pType)
                && !fileExtension.equalsIgnoreCase("." + FileFormat.MP4.name()) ? AppConfig.musicDirPath :
                (fileExtension.equalsIgnoreCase("." + FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                        AppConfig.downloadsDirPath : AppConfig.moviesDirPath;
        // The first candidate is name_1 and suffix never drops below 1, so the result always
        // carries a suffix; e.g. "song", ".mp3", AUDIO_CUTTER with
        // <Music>/VideoConverter/AudioCutter/song_1.mp3 present returns song_2.
        while (new File(fileName + buildOutputPath(pType, filepath + "_" + suffix, fileExtension)).exists()) {
            suffix++;
        }

        filepath = suffix == 0 ? filepath : (filepath + "_" + suffix);

        return filepath;
    }

    /**
     * Joins the tool folder suffix, the name and the lowercased extension, e.g. AUDIO_CUTTER,
     * "song_1", ".MP3" gives "/VideoConverter/AudioCutter/song_1.mp3". AUDIO_CONVERTER with .mp4
     * uses the video converter folder, TEMP gives a path under the absolute tempDir, and an
     * unlisted type leaves the prefix empty.
     */
    public static String buildOutputPath(ProcessorsFactory.ProcessorType processorType, String fileName, String extensionWithDot) {
        String initName = "";
        switch (processorType) {
            case AUDIO_CUTTER:
                initName = AppConfig.audioCutterDir;
                break;
            case AUDIO_CONVERTER:
                initName = AppConfig.audioConverterDir;
                if (extensionWithDot.equalsIgnoreCase(".mp4"))
                    initName = AppConfig.videoConverterDir;
                break;
            case VIDEO_CONVERTER:
                initName = AppConfig.videoConverterDir;
                break;
            case AUDIO_TRIMMER:
                initName = AppConfig.audioTrimmerDir;
                break;
            case VIDEO_CUTTER:
                initName = AppConfig.videoCutterDir;
                break;
            case VIDEO_TO_AUDIO:
                initName = AppConfig.videoToAudioDir;
                break;
            case TEMP:
                initName = AppConfig.tempDir;
                break;
            case AUDIO_MERGER:
                initName = AppConfig.mergedAudioDir;
                break;
            case VIDEO_MERGER:
                initName = AppConfig.mergedVideoDir;
                break;
        }

        // ensure directory exists
        File dirFile = new File(initName);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        return initName + fileName + extensionWithDot.toLowerCase(Locale.US);
    }

    /**
     * Looks for a persisted grant whose URI string equals storageRootUri; it must allow both read
     * and write, and the tree must then open through getTreeUriPath. A matching grant without both
     * flags does not end the scan, and no match returns false.
     */
    public static Boolean hasTreeAccess(Context context) {
        boolean permission = false;
        for (UriPermission persistedPermission : context.getContentResolver().getPersistedUriPermissions()) {
            if (AppConfig.storageRootUri.toString().equals(persistedPermission.getUri().toString())) {
                permission = persistedPermission.isReadPermission() && persistedPermission.isWritePermission();
                if (permission) {
                    return getTreeUriPath(context) != null;
                }
            }
        }
        return permission;
    }

    /**
     * Resolves on a background thread and posts the answer to the main looper; callback is called
     * without a null check, so it must be non-null.
     */
    public static void checkFileExists(Context context, String path, boolean isAudio, ExistCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (hasTreeAccess(context)) {
                    try {
                        DocumentNode rootNode = DocumentNode.fromTreeUri(context, AppConfig.storageRootUri);
                        String filepath = path;
                        int index = filepath.indexOf('/');
                        // Same segment walk as findAvailableDocumentName; a missing folder reports
                        // false at once.
                        while (index != -1) {
                            if (!filepath.substring(0, index).isEmpty()) {
                                rootNode = rootNode.findFile(filepath.substring(0, index));
                                if (rootNode == null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onResult(false);
                                        }
                                    });
                                    return;
                                }
                            }
                            filepath = filepath.substring(index + 1);
                            index = filepath.indexOf('/');
                        }
                        String fileName = path;
                        index = fileName.lastIndexOf('/');
                        if (index != -1) {
                            fileName = fileName.substring(index + 1);
                        }
                        DocumentNode foundNode = rootNode.findFile(fileName);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(foundNode != null);
                            }
                        });
                    } catch (Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    }
                } else {
                    // The text after the last '.', or the whole path if there is none, chooses the
                    // base folder by the same rules as findAvailableFileName; path is appended as
                    // is, so it should start with a separator, e.g.
                    // "/VideoConverter/AudioCutter/x.mp3".
                    String extension = path.substring(path.lastIndexOf(".") + 1);
                    File file = isAudio && !extension.equalsIgnoreCase(FileFormat.MP4.name()) ? new File(AppConfig.musicDirPath + path) :
                            (extension.equalsIgnoreCase(FileFormat.VOB.name()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ?
                                    new File(AppConfig.downloadsDirPath + path) : new File(AppConfig.moviesDirPath + path);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(file.exists());
                        }
                    });
                }
            }
        });
        thread.setName("FileExistCheck");
        thread.start();
    }

    private static Thread saveThread;

    public static void cancelSave() {
        if (saveThread != null && saveThread.isAlive())
            saveThread.interrupt();
    }

    /**
     * Streams processedFile into the URI on a new thread, after cancelSave interrupts any earlier
     * save thread still alive; the result is posted to the main looper as in copyUriToFile.
     */
    public static void saveFileToDocument(Context context, File processedFile, Uri uri, TransferCallback callback) {
        Handler mainHandler = new Handler(context.getMainLooper());

        cancelSave();
        saveThread = new Thread(() -> {
            try (InputStream fls = new FileInputStream(processedFile);
                 OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                byte[] buffer = new byte[1024];
                int size;

                while ((size = fls.read(buffer)) > 0) {
                    os.write(buffer, 0, size);
                }

                mainHandler.post(() -> callback.onResult(true, null));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onResult(false, e));
            }

        });
        saveThread.setName("SaveInDocument");
        saveThread.start();
    }
}
