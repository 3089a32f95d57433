// Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path into the
// on-device store of FirebaseDatabase. setValue writes the value as JSON (through Gson), get reads it.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;

public final class DatabaseReference {
    private static final Gson gson = new Gson();
    private static long lastPushTime;
    private static int pushCounter;
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A new child with a unique key that sorts by creation time. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        synchronized (DatabaseReference.class) {
            pushCounter = now == lastPushTime ? pushCounter + 1 : 0;
            lastPushTime = now;
            return child(String.format("-%013d%04d", now, pushCounter));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        try {
            database.write(path.split("/"), gson.toJsonTree(value));
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<DataSnapshot> get() {
        try {
            return Tasks.forResult(new DataSnapshot(getKey(), path.isEmpty() ? database.root() : database.read(path.split("/"))));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
