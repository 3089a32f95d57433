package app.merger.util;

import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import app.util.AppPreferences;
import document.DocumentNode;

/**
 * Helpers of the video merger: time and size texts, and the output in the folder the user picked
 * through the storage access framework (AppPreferences.getCustomOutputDir).
 */
public class MergerUtils {
    /** Request code of the folder picker that requestFolderAccess opens. */
    public static final int REQUEST_FOLDER_ACCESS = 4201;

    /** 83000 ms gives "01:23"; an hour or more gives "1:01:23". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 1536 gives "1.5 KB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /** "00:01:23.456" gives "01:23.4": no zero hours, tenths of a second. */
    public static String trimTimeString(String time) {
        if (time == null) {
            return "";
        }
        String trimmed = time.startsWith("00:") && time.length() > 5 ? time.substring(3) : time;
        int dot = trimmed.indexOf('.');
        return dot >= 0 && trimmed.length() > dot + 2 ? trimmed.substring(0, dot + 2) : trimmed;
    }

    /** Opens the system folder picker; the activity's onActivityResult gets REQUEST_FOLDER_ACCESS. */
    public static void requestFolderAccess(FragmentActivity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_FOLDER_ACCESS);
    }

    public static String getMergerFolderPath(FragmentActivity activity) {
        return AppPreferences.getCustomOutputDir(activity);
    }

    /** Creates the output file in the picked folder; null when the folder can't be written. */
    public static Uri getMergerFileUri(FragmentActivity activity, String fileName) {
        DocumentFile tree = DocumentFile.fromTreeUri(activity, Uri.parse(getMergerFolderPath(activity)));
        if (tree == null) {
            return null;
        }
        DocumentFile existing = tree.findFile(fileName);
        DocumentFile file = existing != null ? existing : tree.createFile("video/*", fileName);
        return file == null ? null : file.getUri();
    }

    /** The output file in the picked folder. */
    public static DocumentNode findMergerFile(FragmentActivity activity, String fileName) {
        DocumentNode tree = DocumentNode.fromTreeUri(activity, Uri.parse(getMergerFolderPath(activity)));
        return tree == null ? null : tree.findFile(fileName);
    }

    public static void shareMedia(FragmentActivity activity, Uri uri, boolean isAudio) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isAudio ? "audio/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
