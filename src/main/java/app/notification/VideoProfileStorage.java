/*
 * Loads and saves a list of EncodingProfile objects as JSON in video_conversion_profiles.json
 * under the app's files directory, using a plain Gson with no custom adapters. loadProfiles and
 * saveProfiles each start a new thread named CProfileUC, which runs readProfilesFile or
 * writeProfilesFile. Results go to the ProfileListener or ProfileSaveListener set beforehand,
 * posted to the main thread after 500 ms.
 */
package app.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.draranor.audio_video_manager.model.EncodingProfile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

public class VideoProfileStorage {
    private Handler handler;
    private ProfileListener listener;
    private ProfileSaveListener saveListener;

    public interface ProfileSaveListener {
        void onError(Throwable th);

        void onSaved();
    }

    public interface ProfileListener {
        void onError(Throwable th);

        void onLoaded(ArrayList<EncodingProfile> arrayList);
    }

    /**
     * Bound to the main Looper, so every posted listener call runs on the UI thread even though
     * the work runs on a worker thread.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return this.handler;
    }

    /**
     * Runs on the worker thread, and every branch ends after posting at most one listener call. A
     * file holding [] is delivered to onLoaded as an empty list.
     */
    private void readProfilesFile(Context context) {
        File profileFile = getProfileFile(context);
        if (profileFile.exists()) {
            try {
                FileReader fileReader = new FileReader(profileFile.getAbsoluteFile());
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(String.format(Locale.US, "%s\n", readLine));
                }
                bufferedReader.close();
                fileReader.close();
                String stringBuffer2 = stringBuffer.toString();
                // Parsed by default Gson reflection into ArrayList<EncodingProfile>; a read or
                // parse failure jumps to the catch and is posted to onError.
                final ArrayList list = (ArrayList) new GsonBuilder().create().fromJson(stringBuffer2, new TypeToken<ArrayList<EncodingProfile>>() {}.getType());
                if (this.listener != null) {
                    getHandler().postDelayed(new Runnable() {
                        public void run() {
                            // Re-read on the main thread, so a listener cleared during the 500 ms
                            // delay is skipped.
                            ProfileListener currentListener = VideoProfileStorage.this.listener;
                            if (currentListener != null) {
                                currentListener.onLoaded(list);
                            }
                        }
                    }, 500);
                    return;
                }
                return;
            } catch (final Exception e2) {
                if (this.listener != null) {
                    getHandler().postDelayed(new Runnable() {
                        public void run() {
                            VideoProfileStorage.this.listener.onError(e2);
                        }
                    }, 500);
                    return;
                }
                return;
            }
        } else if (this.listener != null) {
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    // A missing file is reported as a FileNotFoundException naming the file.
                    VideoProfileStorage.this.listener.onError(new FileNotFoundException("video_conversion_profiles.json, File does not exist"));
                }
            }, 500);
        }
    }

    private void writeProfilesFile(ArrayList<EncodingProfile> arrayList, Context context) {
        // Only transient fields are excluded by modifier (Modifier.TRANSIENT is 128).
        String json = new GsonBuilder().excludeFieldsWithModifiers(128).create().toJson(arrayList);
        File profileFile = getProfileFile(context);
        try {
            if (!profileFile.exists()) {
                profileFile.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(profileFile.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            // Closing the BufferedWriter in finally flushes its buffered text and closes the
            // underlying FileWriter, so the file is released even when write throws.
            try {
                bufferedWriter.write(json);
            } finally {
                bufferedWriter.close();
            }
            fileWriter.close();
            // onSaved is posted only when creation, write and close all succeed; any Exception is
            // posted to onError instead.
            if (this.saveListener != null) {
                getHandler().postDelayed(new Runnable() {
                    public void run() {
                        VideoProfileStorage.this.saveListener.onSaved();
                    }
                }, 500);
            }
        } catch (final Exception e) {
            if (this.saveListener != null) {
                getHandler().postDelayed(new Runnable() {
                    public void run() {
                        VideoProfileStorage.this.saveListener.onError(e);
                    }
                }, 500);
            }
        }
    }

    /**
     * Each call gets a new thread, so overlapping loads and saves run in no fixed order, and
     * writes here take no lock.
     */
    private void runInBackground(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("CProfileUC");
        thread.start();
    }

    public File getProfileFile(Context context) {
        return new File(context.getFilesDir().getAbsolutePath(), "video_conversion_profiles.json");
    }

    /**
     * Returns at once; the profiles arrive later through the ProfileListener.
     */
    public void loadProfiles(final Context context) {
        runInBackground(new Runnable() {
            public void run() {
                VideoProfileStorage.this.readProfilesFile(context);
            }
        });
    }

    /**
     * Returns at once; the outcome arrives later through the ProfileSaveListener.
     */
    public void saveProfiles(final Context context, final ArrayList<EncodingProfile> arrayList) {
        runInBackground(new Runnable() {
            public void run() {
                VideoProfileStorage.this.writeProfilesFile(arrayList, context);
            }
        });
    }

    public void setListener(ProfileListener profileListener) {
        this.listener = profileListener;
    }

    public void setSaveListener(ProfileSaveListener profileSaveListener) {
        this.saveListener = profileSaveListener;
    }
}
