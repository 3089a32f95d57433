/*
 * Turns content URIs and file paths into the SAF parameter strings FFmpegKit accepts, for reading
 * synchronously or for writing on a background thread. Every method depends on the Application
 * stored by setAppContext, which must be called first. Any failure is logged to Crashlytics and
 * reported as the string uri_is_null instead of throwing, so callers must check for that value.
 */
package app.media;

import android.app.Application;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import app.util.AppUtils;

public class SafPaths {
    /**
     * Set through setAppContext and shared by every conversion method.
     */
    private static Application appContext;

    public interface PathCallback {
        void onResult(String result);
    }

    static Application getAppContext(){
        return SafPaths.appContext;
    }


    /**
     * Returns a read parameter; a null uri returns the sentinel without touching FFmpegKit.
     */
    public static String getSafPathForRead(String uri) {
        if( uri == null) return "uri_is_null";
        try {
            Uri uri2 = Uri.parse(uri);
            return FFmpegKitConfig.getSafParameterForRead(appContext, uri2);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("getSafPathForRead crash: " + uri);
            FirebaseCrashlytics.getInstance().recordException(e);
            return "uri_is_null";
        }
    }

    /**
     * Each call starts a new thread, and the callback runs on that thread, not the caller's, for
     * success, null input and failure alike.
     */
    public static void getSafPathFromUriAsync(String uri, PathCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                if (uri == null) {
                    callback.onResult("uri_is_null");
                    return;
                }
                try {
                    Uri parseUri = Uri.parse(uri);
                    callback.onResult(FFmpegKitConfig.getSafParameterForWrite(getAppContext(), parseUri));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log("getSafPathForRead crash: " + uri);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onResult("uri_is_null");
                }
            }
        }).start();
    }

    /**
     * A null path is reported on the calling thread before any thread starts; otherwise the work
     * and the callback happen on a new thread.
     */
    public static void getSafPathFromFileAsync(String filePath, PathCallback callback) {
        if (filePath == null) {
            callback.onResult("uri_is_null");
            return;
        }
        new Thread(() -> getSafPathFromFile(filePath, callback)).start();
    }

    private static void getSafPathFromFile(String file, PathCallback callback) {
        try {
            // The FileProvider authority is AppUtils.packageName, so a file outside the locations
            // that provider exposes makes getUriForFile throw and the sentinel is returned.
            Uri validUri = FileProvider.getUriForFile(appContext, AppUtils.packageName, new File(file));
            callback.onResult(FFmpegKitConfig.getSafParameterForWrite(appContext, validUri));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("getSafPathForRead crash: " + file);
            FirebaseCrashlytics.getInstance().recordException(e);
            callback.onResult("uri_is_null");
        }
    }

    public static void setAppContext(Application context) {
        SafPaths.appContext = context;
    }
}
