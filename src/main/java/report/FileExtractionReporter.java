/*
 * Gathers file-extraction diagnostics (retry counters, appended process log lines and FFmpeg queue
 * states) and uploads them to Firebase Realtime Database as FileExtractionReport objects on
 * background threads. sendErrorReport builds a one-off report from its arguments and leaves the
 * accumulated state alone. sendRetryReport packages the accumulated log, FFmpeg state and
 * counters, then resets them. Both uploads write under a root path, the app name without
 * whitespace, the current date and a fixed version key, then a push-generated key.
 */
package report;

import android.content.Context;
import android.os.Build;

import com.arthenica.ffmpegkit.R;
import com.google.firebase.database.FirebaseDatabase;
import com.draranor.audio_video_manager.bugHandling.FileExtractionReport;
import com.draranor.audio_video_manager.feedback.FirebaseDatabaseKey;

import app.util.AppUtils;

public class FileExtractionReporter {

    private static FileExtractionReporter instance;

    /**
     * Both counters are set by callers and returned to zero by resetState.
     */
    private int retryCount;
    private int manualRetryCount;
    private String processLog;

    private String ffmpegLog;
    private final String releaseTimeoutPath = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue() +
            FirebaseDatabaseKey.FILE_EXTRACTION_TIMEOUT_REPORT.getValue();
    private final String debugTimeoutPath = FirebaseDatabaseKey.DEBUG_ROOT.getValue() +
            FirebaseDatabaseKey.FILE_EXTRACTION_TIMEOUT_REPORT.getValue();
    /**
     * Aliases the production timeout path, which is the path uploadNoStreamReport writes to.
     */
    private final String timeoutPath =  releaseTimeoutPath;

    // for no stream issue
    private final String releaseNoStreamPath = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue()
            + FirebaseDatabaseKey.FILE_EXTRACTION_NO_STREAM_REPORT.getValue();
    private final String debugNoStreamPath = FirebaseDatabaseKey.DEBUG_ROOT.getValue()
            + FirebaseDatabaseKey.FILE_EXTRACTION_NO_STREAM_REPORT.getValue();
    /**
     * Aliases the production no-stream path, which is the path uploadTimeoutReport writes to.
     */
    private final String noStreamPath = releaseNoStreamPath;

    /**
     * Logs start empty rather than null so appends do not begin with "null".
     */
    public FileExtractionReporter() {
        processLog = "";
        ffmpegLog = "";
    }

    private String readApiVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    private String readAppName(Context context) {
        return context
                .getString(R.string.app_name)
                .replaceAll("\\s+", "");
    }

    private String readDeviceModel() {
        return Build.MODEL;
    }

    public static FileExtractionReporter getInstance() {
        if (instance == null)
            instance = new FileExtractionReporter();

        return instance;
    }

    private String getDatabaseVersion() {
        return "v2000253";
    }

    /**
     * Writes under noStreamPath, then app name, current date, version key and a push key. The date
     * comes before the version here, unlike BugReporter's media API path. Exceptions are
     * swallowed.
     */
    private void uploadTimeoutReport(String appName, FileExtractionReport fileExtractionReport) {
        try {
            FirebaseDatabase.getInstance().getReference()
                    .child(noStreamPath)
                    .child(appName)
                    .child(AppUtils.getCurrentDate())
                    .child(getDatabaseVersion())
                    .push()
                    .setValue(fileExtractionReport);
        } catch (Exception e) {
        }
    }

    /**
     * Writes under timeoutPath with the same segment order; exceptions are swallowed.
     */
    private void uploadNoStreamReport(String appName, FileExtractionReport fileExtractionReport) {
        try {
            FirebaseDatabase.getInstance().getReference()
                    .child(timeoutPath)
                    .child(appName)
                    .child(AppUtils.getCurrentDate())
                    .child(getDatabaseVersion())
                    .push()
                    .setValue(fileExtractionReport);
        } catch (Exception e) {
        }
    }

    public void appendLog(String log) {
        processLog += log + "\n\n";
    }

    /**
     * appendFFmpegState(true, 2) adds "isFFmpegRunning: true | FFmpegQueueSize: 2\n\n".
     */
    public void appendFFmpegState(boolean isRunning, int FFmpegQueueSize) {
        ffmpegLog += "isFFmpegRunning: " + isRunning + " | FFmpegQueueSize: " + FFmpegQueueSize + "\n\n";
    }

    /**
     * Uses only device data and the given arguments; the upload goes through uploadTimeoutReport
     * and so lands under the no-stream path.
     */
    public void sendErrorReport(Context context, String processType, String errorMessage) {
        FileExtractionReport fileExtractionReport = new FileExtractionReport();
        fileExtractionReport.setDeviceModel(readDeviceModel());
        fileExtractionReport.setApiVersion(readApiVersion());
        fileExtractionReport.setTimeStamp(AppUtils.getTimestamp());
        fileExtractionReport.setProcessType(processType);
        fileExtractionReport.setErrorMessage(errorMessage);

        String appName = readAppName(context);
        Thread thread = new Thread(() -> uploadTimeoutReport(appName, fileExtractionReport));
        thread.setName("FENSReport");
        thread.start();
    }

    public void sendRetryReport(Context context) {
        FileExtractionReport fileExtractionReport = new FileExtractionReport();
        fileExtractionReport.setDeviceModel(readDeviceModel());
        fileExtractionReport.setApiVersion(readApiVersion());
        fileExtractionReport.setTimeStamp(AppUtils.getTimestamp());
        fileExtractionReport.setRetryCount(retryCount);
        fileExtractionReport.setManualRetryCount(manualRetryCount);
        // The accumulated process log travels in the report's errorMessage field.
        fileExtractionReport.setErrorMessage(processLog);
        fileExtractionReport.setFFmpegInformation(ffmpegLog);
        String appName = readAppName(context);
        Thread thread = new Thread(() -> uploadNoStreamReport(appName, fileExtractionReport));
        thread.setName("FETReport");
        thread.start();

        // Resetting right after start does not affect the upload, because the report already holds
        // the old string and int values and resetState only reassigns the fields.
        resetState();
    }

    public void resetState(){
        processLog = "";
        retryCount = 0;
        manualRetryCount = 0;

        ffmpegLog = "";
    }

    public void setManualRetryCount(int manualRetryCount) {
        this.manualRetryCount = manualRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


}
