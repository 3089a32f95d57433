// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served here).
// A small store on the device: the whole tree is one JSON document in the app's files folder
// (firebase_database.json), so what BugReporter, FileExtractionReporter and BugReportManager write
// can be read back. Like the real one it needs an initialized FirebaseApp for its context.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final File file;
    private JsonObject root;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            File dir = FirebaseApp.getInstance().getApplicationContext().getFilesDir();
            instance = new FirebaseDatabase(new File(dir, "firebase_database.json"));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized JsonObject root() throws IOException {
        if (root == null) {
            root = file.exists()
                    ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
        }
        return root;
    }

    synchronized void write(String[] path, JsonElement value) throws IOException {
        JsonObject node = root();
        for (int i = 0; i < path.length - 1; i++) {
            JsonElement child = node.get(path[i]);
            if (child == null || !child.isJsonObject()) {
                child = new JsonObject();
                node.add(path[i], child);
            }
            node = child.getAsJsonObject();
        }
        node.add(path[path.length - 1], value);
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }

    synchronized JsonElement read(String[] path) throws IOException {
        JsonElement node = root();
        for (String key : path) {
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(key);
        }
        return node;
    }
}
