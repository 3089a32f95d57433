/*
 * Hands out unused file paths inside named subdirectories of the app cache and can wipe such a
 * subdirectory. Both public methods resolve the subdirectory through getCacheSubdirectory, which
 * creates it when missing and yields an empty string when AppUtils.canShowDialog returns false or
 * a step throws. Failures come back as an empty string or false, not as exceptions.
 */
package app.util

import android.content.Context
import java.io.File

object TempFileManager {

    private fun buildFilePath(tempDir: String, fileName: String, fileFormat: String): String {
        return "${tempDir}${File.separator}${fileName}.$fileFormat"
    }

    /**
     * Probes names in order without creating the file: if clip.mp4 exists it tries clip_1.mp4,
     * then clip_2.mp4, always suffixing the original name.
     */
    private fun findAvailablePath(tempDir: String, fileName: String, fileFormat: String): String {
        if (tempDir.isEmpty()) return ""

        var path = buildFilePath(tempDir, fileName, fileFormat)
        var index = 1

        while (File(path).exists()) {
            val nameWithIndex = "${fileName}_$index"
            path = buildFilePath(tempDir, nameWithIndex, fileFormat)
            index++
        }

        return path
    }

    private fun deleteRecursively(file: File): Boolean {
        return try {
            // Children go first because File.delete fails on a non-empty directory; a failed child
            // is ignored, so the parent's delete then returns false.
            if (file.isDirectory) {
                file.listFiles()?.forEach { child ->
                    try { deleteRecursively(child) } catch (_: Exception) {}
                }
            }
            file.delete()
        } catch (_: Exception) {
            false
        }
    }

    private fun getCacheSubdirectory(context: Context, directory: String): String {
        return try {
            val cachePath = getCacheRootPath(context)
            if (cachePath.isEmpty()) return ""

            val dir = File(cachePath, directory)
            if (!dir.exists()) dir.mkdirs()
            dir.absolutePath
        } catch (_: Exception) {
            ""
        }
    }

    private fun getCacheRootPath(context: Context): String {
        return try {
            if (!AppUtils.canShowDialog(context, null)) {
                return ""
            }
            context.cacheDir.absolutePath
        } catch (_: Exception) {
            ""
        }
    }


    fun clearCacheDirectory(context: Context, directory: String): Boolean {
        return try {
            deleteRecursively(File(getCacheSubdirectory(context, directory)))
        } catch (_: Exception) {
            false
        }
    }


    fun getAvailableFilePath(
        context: Context,
        fileName: String,
        fileFormat: String,
        directory: String
    ): String {
        return try {
            val tempDir = getCacheSubdirectory(context, directory)
            findAvailablePath(tempDir, fileName, fileFormat)
        } catch (_: Exception) {
            ""
        }
    }
}
