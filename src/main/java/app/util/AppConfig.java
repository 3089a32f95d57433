/*
 * Holds app-wide settings as static fields: shared public folders resolved when the class loads,
 * per-tool output folder suffixes, cache and temp paths built from the external storage root,
 * timing constants, and mutable flags that other classes read and write directly. Static fields
 * initialize in textual order, so each path derived from storageRoot or cacheDir only works
 * because it is declared after that field. Job counters are written through the report and update
 * methods and read through getters that clamp them at zero.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.draranor.audio_video_manager._enum.FileFormat;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppConfig {
    /**
     * Absolute paths of the shared Music, Movies and Download folders, captured once at class
     * load; FileUtils picks one of them as the base and appends a tool folder below to it.
     */
    public static final String musicDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    public static final String moviesDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
    public static final String downloadsDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    /**
     * Each tool folder is a suffix that starts and ends with a separator, e.g.
     * "/VideoConverter/AudioCutter/" on Android, so it can be appended straight to a public folder
     * path and then followed by a bare file name.
     */
    public static final String videoConverterDir = "/VideoConverter" + File.separator + "VideoConverter/";
    public static final String audioConverterDir = "/VideoConverter" + File.separator + "AudioConverter" + "/";
    public static final String audioCutterDir = "/VideoConverter" + File.separator + "AudioCutter" + "/";
    public static final String videoCutterDir = "/VideoConverter" + File.separator + "VideoCutter" + "/";
    public static final String audioTrimmerDir = "/VideoConverter" + File.separator + "AudioTrimmer" + "/";
    public static final String videoToAudioDir = "/VideoConverter" + File.separator + "VideoToAudio" + "/";
    public static final String mergedAudioDir = "/VideoConverter" + File.separator + "MergedAudio" + "/";
    public static final String mergedVideoDir = "/VideoConverter" + File.separator + "MergedVideo" + "/";
    /**
     * Not final, but read by the initializers that follow when the class loads; assigning it later
     * does not update storageRootUri, tempDir, cacheDir or the prefixes already built from it.
     */
    public static String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
    public static Uri storageRootUri = Uri.fromFile(new File(storageRoot));
    /**
     * tempDir and cacheDir end with a separator, so names are appended without one, e.g. cacheDir
     * + "media_info.json".
     */
    public static String tempDir = storageRoot + File.separator + "temp" + "/";
    public static String cacheDir = storageRoot + File.separator + "cache" + "/";
    public static String cacheTempDir = cacheDir + "temp/";
    public static String processingInfoFile = cacheDir + "processingInfoTracker.json";
    public static String mediaInfoFile = cacheDir + "media_info.json";
    public static String mergeProcessFile = cacheDir + "merge_process.json";
    public static String batchProcessorFile = cacheDir + "batch_processor.json";
    public static int pendingCount;
    // Cache folder path (full path)
    private static String cacheFolderPath = cacheDir + "/" + "cache";
    public static String selectedFilesFile = cacheDir + "/" + "selectedFiles.json";
    // storage root path prefix
    public static String storageRootPrefix = AppConfig.storageRoot + File.separator;
    // log file name
    public static String logFileName = "." + "VCON".toLowerCase(Locale.US) + "_logs.log";

    // storage root path prefix
    public static String storageRootPrefixAlt = AppConfig.storageRoot + File.separator;
    // memory usage info trace file name
    public static String memoryTraceFileName = "." + "VCON".toLowerCase(Locale.US) + "_memory_trace.trace";

    /**
     * Concatenating the File uses its path string, giving <external root>/VideoConverter/.mo; the
     * leading dot makes it a hidden name, as with the log and trace file names above.
     */
    public static final String moFilePath = Environment.getExternalStorageDirectory() +
            "/VideoConverter" + File.separator + ".mo";

    /**
     * Both format-name constants hold the same FileFormat.UNKNOWN name.
     */
    public static final String unknownFormatName = FileFormat.UNKNOWN.name();

    public static final String defaultFormatName = FileFormat.UNKNOWN.name();

    public static final long cacheTtlMillis = TimeUnit.HOURS.toMillis(168);  // 7 days
    public static final long refreshIntervalMillis = TimeUnit.MINUTES.toMillis(5); // 5 min

    /**
     * The report methods store whatever value they are given, negatives included; the getters
     * clamp to zero, so reporting -3 reads back as 0.
     */
    private static int activeAudioJobs = 0;
    private static int activeVideoJobs = 0;
    private static int activeMergeJobs = 0;

    /**
     * Plain static flags, not persisted by this class, so each starts from these defaults every
     * time the process starts.
     */
    public static boolean premiumMode = false;
    public static boolean isDarkTheme = false;
    public static boolean initDone = false;
    public static boolean showRating = false;
    public static boolean hasFreeTrial = false;
    public static long lastCheckTime = -1L;
    public static long lastSyncTime = -1L;
    public static long lastPurgeTime = -1L;
    public static boolean isLoaded = false;
    public static String subscriptionStatusKey = "subscription_status";
    public static String adFreeStatusKey = "ad_free_status";
    public static String lifetimeStatusKey = "lifetime_status";
    public static String lifetimeAdFreeStatusKey = "lifetime_status_ad_free";
    public static String trialStatusKey = "trial_status";
    public static int retryLimit = 1010;
    public static long pollIntervalMs = 1000L;
    public static long throttleIntervalMs = 250L;
    public static int maxVideoHeight = 1080;
    public static boolean showAds = false;
    public static boolean isProUser = false;
    public static boolean isFirstLaunch = false;
    public static boolean hasShownIntro = false;
    public static boolean isLoggedIn = false;
    public static boolean autoDeleteTemp = true;
    public static boolean adFree = false;
    public static final String PROMPT_TEXT = "";
    /**
     * A build without processing limits; this build has them.
     */
    public static final boolean unlimitedProcessing = false;
    /**
     * How long the loading dialog shows before the interstitial is tried.
     */
    public static long adShowDelay = 1000L;
    /**
     * How long a rewarded "no ads" period lasts.
     */
    public static final long rewardedAdFreeDuration = TimeUnit.HOURS.toMillis(1);
    /**
     * Output folders of earlier releases; outputs found there are kept where they are.
     */
    public static final String EXISTING_OUTPUT_DIR = "/VideoConverter/Output/";
    public static final String EXISTING_AUDIO_DIR = "/VideoConverter/Audio/";
    public static final String EXISTING_VIDEO_DIR = "/VideoConverter/Video/";

    /**
     * The default is the four-letter text "null", not a null reference, so a == null check on it
     * is false.
     */
    public static String lastSelectedFormat = "null";

    public static String defaultResolution = "Original";

    public static String defaultVideoCodec = "mjpeg";

    public static String getCacheDir() {
        return cacheDir;
    }

    public static String getCacheFolderPath() {
        return cacheFolderPath;
    }

    public static String getMergeListPath() {
        return tempDir + "/merge.txt";
    }

    public static int getActiveAudioJobs() {
        return Math.max(0, activeAudioJobs);
    }

    /**
     * Overwrites the counter with the given value rather than adding to it.
     */
    public static void reportAudioProgress(int progress) {
        activeAudioJobs = progress;
    }

    public static int getActiveVideoJobs() {
        return Math.max(0, activeVideoJobs);
    }
    public static int getActiveMergeJobs() {
        return Math.max(0, activeMergeJobs);
    }

    public static void reportVideoProgress(int progress) {
        activeVideoJobs = progress;
    }

    public static String getTempDir() {
        return tempDir;
    }

    /**
     * Unlike the other setters this one clamps on write, e.g. count -2 stores 0; when progress is
     * true and a context is given, the clamped value is also passed to
     * AppPreferences.setRewardProcessCount.
     */
    public static void updateActiveMergeJobs(int count, boolean progress, Context context) {
        activeMergeJobs = Math.max(0, count);
        if(progress && context != null) {
            AppPreferences.setRewardProcessCount(context, getActiveMergeJobs());
        }
    }
}
