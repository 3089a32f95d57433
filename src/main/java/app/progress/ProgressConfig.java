package app.progress;

/**
 * Scale of the progress notification's bar; the processing service reports percentages.
 */
public class ProgressConfig {
    public static final int maxProgress = 100;
}
