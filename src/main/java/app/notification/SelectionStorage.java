/*
 * Saves and restores a list of MediaModel selections as JSON in selectedFiles.json under the app's
 * files directory. Each load or save runs on a new thread named FileSelectionUC and uses Gson with
 * SelectedFileTypeAdapter and UriTypeAdapter registered. Results go to the LoadCallback or
 * SaveCallback, posted to the main thread after a 500 ms delay. A callback that is null when the
 * work ends gets no result, so set it before calling load or save.
 */
package app.notification;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import adapter.SelectedFileTypeAdapter;
import adapter.UriTypeAdapter;

import files.MediaModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;

public class SelectionStorage {
    /**
     * Created lazily by getHandler, the first time a result is posted.
     */
    private Handler handler;
    private LoadCallback loadCallback;
    private SaveCallback saveCallback;

    public interface LoadCallback {
        void onError(Throwable th);

        void onLoaded(ArrayList<MediaModel> arrayList);
    }

    public interface SaveCallback {
        void onError(Throwable th);

        void onSaved();
    }

    /**
     * Binding to the main Looper makes every posted callback run on the UI thread, whichever
     * thread creates the Handler.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        return this.handler;
    }

    /**
     * Each call starts a new thread, so separate loads and saves can run at the same time; only
     * the write in saveSelection takes a lock.
     */
    private void runInBackground(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName("FileSelectionUC");
        thread.start();
    }

    public File getSelectionFile(Context context) {
        return new File(context.getFilesDir().getAbsolutePath(), "selectedFiles.json");
    }

    /**
     * Returns at once. The worker reads the whole file, parses it as ArrayList<MediaModel> and
     * posts the list to onLoaded. A missing file posts a FileNotFoundException, and any read or
     * parse failure posts that exception to onError.
     */
    public void loadSelection(final Context context) {
        runInBackground(new Runnable() {
            public void run() {
                File selectionFile = getSelectionFile(context);
                if (selectionFile.exists()) {
                    try {
                        FileReader fileReader = new FileReader(selectionFile.getAbsoluteFile());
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
                        GsonBuilder instance = new GsonBuilder();
                        instance.registerTypeAdapter(MediaModel.class, new SelectedFileTypeAdapter());
                        instance.registerTypeAdapter(Uri.class, new UriTypeAdapter());
                        final ArrayList arrayList = (ArrayList) instance.create().fromJson(stringBuffer2, new TypeToken<ArrayList<MediaModel>>() {}.getType());
                        // An empty list is turned into an exception so that it reaches onError
                        // rather than onLoaded; a file holding [] reports Empty selection list.
                        if (arrayList.isEmpty()) {
                            throw new Exception("Empty selection list");
                        } else if (loadCallback != null) {
                            getHandler().postDelayed(new Runnable() {
                                public void run() {
                                    // Re-read on the main thread, so a callback cleared during the
                                    // 500 ms delay is skipped.
                                    LoadCallback callback = loadCallback;
                                    if (callback != null) {
                                        callback.onLoaded(arrayList);
                                    }
                                }
                            }, 500);
                        }
                    } catch (final Exception e) {
                        if (loadCallback != null) {
                            getHandler().postDelayed(new Runnable() {
                                public void run() {
                                    loadCallback.onError(e);
                                }
                            }, 500);
                        }
                    }
                } else if (loadCallback != null) {
                    getHandler().postDelayed(new Runnable() {
                        public void run() {
                            loadCallback.onError(new FileNotFoundException("selectedFiles.json, File does not exist"));
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Returns at once; the list is serialized and written on the worker thread, and the outcome is
     * posted to the SaveCallback.
     */
    public void saveSelection(final Context context, final ArrayList<MediaModel> arrayList) {
        runInBackground(new Runnable() {
            public void run() {
                GsonBuilder instance = new GsonBuilder();
                instance.registerTypeAdapter(MediaModel.class, new SelectedFileTypeAdapter());
                instance.registerTypeAdapter(Uri.class, new UriTypeAdapter());
                // Only transient fields are excluded by modifier (Modifier.TRANSIENT is 128).
                String json = instance.excludeFieldsWithModifiers(128).create().toJson(arrayList);
                File selectionFile = getSelectionFile(context);
                try {
                    // The class-wide lock keeps writes from different instances or threads from
                    // interleaving in the file; reads in loadSelection do not take it.
                    synchronized (SelectionStorage.class) {
                        if (!selectionFile.exists()) {
                            selectionFile.createNewFile();
                        }
                        // FileWriter truncates, so the file ends up holding only the new JSON.
                        FileWriter fileWriter = new FileWriter(selectionFile.getAbsoluteFile());
                        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                        bufferedWriter.write(json);
                        bufferedWriter.close();
                        fileWriter.close();
                    }
                    // onSaved is posted only after both writers close, so the text has reached the
                    // file before the callback runs.
                    if (saveCallback != null) {
                        getHandler().postDelayed(new Runnable() {
                            public void run() {
                                saveCallback.onSaved();
                            }
                        }, 500);
                    }
                } catch (final Exception e) {
                    if (saveCallback != null) {
                        getHandler().postDelayed(new Runnable() {
                            public void run() {
                                saveCallback.onError(e);
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * Read later by the worker and main threads when a load finishes, not when it starts.
     */
    public void setLoadCallback(LoadCallback loadCallback2) {
        this.loadCallback = loadCallback2;
    }

    public void setSaveCallback(SaveCallback saveCallback2) {
        this.saveCallback = saveCallback2;
    }
}
