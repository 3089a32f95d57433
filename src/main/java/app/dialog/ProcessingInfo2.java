/*
 * Carries the details of one processing operation as read-only values: each of the four
 * constructors fills a different subset of the fields, and the getters return them. Fields a
 * constructor does not set keep Java defaults: null for strings, 0 for progress and false for
 * cancellable.
 */
package app.dialog;

public class ProcessingInfo2 {
    private float progress;
    private String message;
    private String inputPath;
    private String outputPath;
    private boolean cancellable;

    private String title;
    private String name;

    public ProcessingInfo2(String operationName) {
        this.name = operationName;
    }

    public ProcessingInfo2(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Differs from the (title, message) constructor only by the boolean, which picks this
     * overload; title stays null here.
     */
    public ProcessingInfo2(String message, boolean cancellable) {
        this.message = message;
        this.cancellable = cancellable;
    }

    public ProcessingInfo2(String inputPath, String outputPath, float progress) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.progress = progress;
    }

    public String getName() {
        return name;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getMessage() {
        return message;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public float getProgress() {
        return progress;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancellable() {
        return cancellable;
    }

}
