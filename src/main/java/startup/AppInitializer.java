package startup;

import android.content.Context;

import com.draranor.audio_video_manager.common.CustomApplication;

/**
 * Start-up work that a screen needs before it runs: the shared main-thread handler is made on the
 * main thread, since later callers may run on worker threads.
 */
public class AppInitializer {

    public static void init(Context context) {
        CustomApplication.getMainHandler();
    }
}
