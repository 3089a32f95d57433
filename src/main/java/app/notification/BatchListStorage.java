/*
 * Stores one JSON string in batch_list.json under the app's files directory and reports results
 * through ReadCallback and WriteCallback. load checks that the file exists, then reads it whole;
 * save overwrites it. All work runs on the caller's thread, and each callback fires before the
 * method returns.
 */
package app.notification;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

public class BatchListStorage {
    private final String fileName = "batch_list.json";

    private File getFile(Context context) {
        return new File(context.getFilesDir().getAbsolutePath(), fileName);
    }

    /**
     * Each line is appended with a trailing newline, so the text passed to onLoaded always ends in
     * \n even when the file's last line has none. On an IOException or other exception, onError
     * receives that exception. If the file is absent at this point, onError receives null.
     */
    private void readFromFile(Context context, ReadCallback callback) {
        Log.d("BATCH_PROCESSING_FILE", "readFromFile: called");
        File file = getFile(context);
        Throwable error;
        if (file.exists()) {
            try {
                try {
                    FileReader fileReader = new FileReader(file.getAbsoluteFile());
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    StringBuffer stringBuffer = new StringBuffer();
                    while (true) {
                        String line = bufferedReader.readLine();
                        if (line == null) {
                            break;
                        }
                        stringBuffer.append(String.format(Locale.US, "%s\n", line));
                    }
                    String jsonString = stringBuffer.toString();
                    bufferedReader.close();
                    fileReader.close();
                    callback.onLoaded(jsonString);
                    // Returning here is what keeps onError from also running after a successful
                    // read.
                    return;
                } catch (IOException ex) {
                    error = ex;
                    ex.printStackTrace();
                }
            } catch (Exception ex3) {
                error = ex3;
                Log.d("BATCH_PROCESSING_FILE", "error: " + ex3.getMessage());
                ex3.printStackTrace();
            }
        } else {
            error = null;
        }
        callback.onError(error);
    }

    /**
     * FileWriter truncates existing content, so after success the file holds only json. onSuccess
     * runs after both writers close. An IOException from creating, writing or closing goes to
     * onError instead.
     */
    private void writeToFile(Context context, String json, WriteCallback callback) {
        File file = getFile(context);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            try {
                bufferedWriter.write(json);
                bufferedWriter.close();
            } finally {
                fileWriter.close();
            }
            callback.onSuccess();
        } catch (IOException ex) {
            ex.printStackTrace();
            callback.onError(ex);
        }
    }

    /**
     * Failures, including delete returning false, are silently ignored.
     */
    public void deleteFile(Context context) {
        try {
            getFile(context).delete();
        }
        catch (Exception e) {}
    }

    /**
     * A missing file is reported as onError with a FileNotFoundException, and readFromFile is not
     * called.
     */
    public void load(Context context, ReadCallback callback) {
        if (exists(context)) {
            readFromFile(context, callback);
        } else {
            callback.onError(new FileNotFoundException());
        }
    }

    public boolean exists(Context context) {
        return getFile(context).exists();
    }

    public void save(Context context, String json, WriteCallback callback) {
        writeToFile(context, json, callback);
    }
}
