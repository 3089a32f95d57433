/*
 * Finds a merged-video file name not yet taken by appending _1, _2 and so on, e.g. merge, then
 * merge_1, until the built path is free.
 */
package app.media;

import app.util.AppConfig;

import java.io.File;

public class OutputFileNames {
    public static String findAvailableName(String defaultFileName, String extension) {

        int count = 1;
        File file = new File(buildFilePath(defaultFileName, extension));

        String availableName = defaultFileName;

        while (file.exists()) {
            availableName = defaultFileName + "_" + count++;
            file = new File(buildFilePath(availableName, extension));
        }

        return availableName;
    }

    public static String buildFilePath(String availableFileName, String extension) {
        // The directory values, name and extension are concatenated with no separator inserted
        // between them.
        return AppConfig.moviesDirPath + AppConfig.mergedVideoDir + availableFileName + "." + extension;
    }
}
