package com.draranor.audio_video_manager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.TempDirectory;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The host's storage, as a device has it: one external storage root, ".../storage/emulated/0",
 * for Environment's external storage directory and its public folders (Music, Movies...), which
 * Robolectric keeps apart. Robolectric runs this before it creates the application of each test
 * and of the start (META-INF/services). The root stays one folder for the JVM, since the app keeps
 * the paths it reads from Environment in static fields (AppConfig), and is emptied for each test.
 */
public class DeviceStorage implements TestEnvironmentLifecyclePlugin {

    private static final Path ROOT = new TempDirectory("device").getBasePath().resolve("storage/emulated/0");

    @Override
    public void onSetupApplicationState() {
        empty(ROOT.toFile());
        try {
            Files.createDirectories(ROOT);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(ROOT);
        ShadowEnvironment.setExternalStoragePublicDirectory(ROOT);
    }

    private static void empty(File folder) {
        File[] children = folder.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            empty(children[i]);
            children[i].delete();
        }
    }
}
