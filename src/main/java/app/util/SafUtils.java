/*
 * Turns content URIs or file paths into FFmpegKit SAF parameters. Each lookup is tried twice; if
 * both tries fail, the last exception goes to Crashlytics and the sentinel "failed_to_get_saf" is
 * returned. The path variant falls back to the raw path.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public class SafUtils {


  public static String getSafReadParameter(Context context, Uri uri) {
    Exception lastException = null;
    // Up to two attempts; the first success returns at once, and lastException keeps only the
    // second failure.
    for (int i = 0; i < 2; i++) {
      try {
        return FFmpegKitConfig.getSafParameterForRead(context, uri);
      } catch (Exception e) {
        lastException = e;
      }
    }
    FirebaseCrashlytics.getInstance().recordException(lastException);
    return "failed_to_get_saf";
  }


  public static String getSafReadParameterFromString(Context context, String uriStr) {
    Uri uri = Uri.parse(uriStr);
    return getSafReadParameter(context, uri);
  }


  public static String getSafWriteParameter(Context context, Uri uri) {
    Exception lastException = null;
    for (int i = 0; i < 2; i++) {
      try {
        return FFmpegKitConfig.getSafParameterForWrite(context, uri);
      } catch (Exception e) {
        lastException = e;
      }
    }
    FirebaseCrashlytics.getInstance().recordException(lastException);
    return "failed_to_get_saf";
  }


  public static String getSafWriteParameterFromPath(Context context, String path) {
    String out = "failed_to_get_saf";

    try {
      File file = new File(path);
      Uri uri = AppUtils.getUriForFile(context, file);
      out = getSafWriteParameter(context, uri);
    } catch (Exception e) {
      // falls back to the plain path below
    }

    // This covers both a thrown exception and the sentinel from getSafWriteParameter, so the
    // caller never receives the sentinel.
    if("failed_to_get_saf".equals(out)) {
      out = path;
    }

    return out;
  }
}
