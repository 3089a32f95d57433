package executor;

import android.util.Log;

/** Writes an ffmpeg command to the debug log as one line. */
public class CommandLogger {

    public static void log(String tag, String[] command) {
        Log.d(tag, String.join(" ", command));
    }
}
