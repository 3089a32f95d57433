/*
 * Holds one MergeTask in memory and mirrors it as JSON in AppConfig.mergeProcessFile. saveTask
 * sets both; load returns the cached task or reads the file once. retrieve and restoreTask each
 * load on a new background thread and answer through a handler on the main looper.
 */
package queue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.draranor.audio_video_manager.module.newVideoMergerModule.mergerModule.model.MergeTask;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.AppConfig;
import com.google.gson.Gson;

/**
 * Keeps the one pending video merge task as JSON in AppConfig.mergeProcessFile, so the processing
 * screen and a restarted MergerService can pick it up again. Reads run off the main thread and
 * answer on it.
 */
public class MergeQueue {

    /** Answers retrieve. */
    public interface ProgressListener {
        void onInfoRetrieved(MergeTask info);

        void onInfoFailed();
    }

    /** Answers restoreTask. */
    public interface MergeListener {
        void onTaskAvailable(MergeTask task);

        void onNoTask();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MergeTask task;

    public synchronized void saveTask(MergeTask task, Context context) {
        // Cached before the write, so later loads return this task even when writing the file
        // fails.
        this.task = task;
        File file = new File(AppConfig.mergeProcessFile);
        // Creates the parent folders, since FileWriter cannot create them itself.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(new Gson().toJson(task));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with saveTask, so a read never sees a half-written task. A missing or
     * unreadable file leaves task null, so the next call tries the file again.
     */
    private synchronized MergeTask load() {
        if (task != null) {
            return task;
        }
        try {
            File file = new File(AppConfig.mergeProcessFile);
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            task = new Gson().fromJson(json, MergeTask.class);
        } catch (Exception e) {
            task = null;
        }
        return task;
    }

    public void retrieve(ProgressListener listener) {
        new Thread(() -> {
            MergeTask loaded = load();
            // Listeners are always called on the main thread, whichever thread loaded.
            mainHandler.post(() -> {
                if (loaded == null) {
                    listener.onInfoFailed();
                } else {
                    listener.onInfoRetrieved(loaded);
                }
            });
        }).start();
    }

    public void restoreTask(MergeListener listener) {
        new Thread(() -> {
            MergeTask loaded = load();
            mainHandler.post(() -> {
                if (loaded == null) {
                    listener.onNoTask();
                } else {
                    listener.onTaskAvailable(loaded);
                }
            });
        }).start();
    }
}
