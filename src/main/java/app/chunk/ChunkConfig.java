package app.chunk;

import app.util.AppConfig;

/**
 * How a long input is split into chunks that are converted one by one and concatenated again, and
 * the concat list file that the merge reads.
 */
public class ChunkConfig {
    /** Inputs up to this length are converted in one piece. */
    public static final int singleChunkMaxSeconds = 600;
    public static final int shortChunkCount = 1;
    public static final int longChunkCount = 4;
    /** The count of the job being run; set by MediaProcessor before any chunk path is built. */
    public static int chunkCount = shortChunkCount;

    /** Name of the concat list written in AppConfig.tempDir. */
    public static final String concatListName = "merge.txt";
    /** The same list file, as ffmpeg reads it. */
    public static String concatInputPath = AppConfig.getMergeListPath();
    /** Deleted when a job finishes. */
    public static String tempFilePath = concatInputPath;
}
