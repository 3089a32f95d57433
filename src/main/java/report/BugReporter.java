/*
 * Collects details of one media-processing run in mutable fields (process id and type, file size,
 * and appended file info, commands and error messages), then turns them into either a BugReport
 * queued with BugReportManager or a MediaApiReport uploaded to Firebase Realtime Database on a
 * background thread. Callers set and append state during a run and then call submitBugReport,
 * which queues a report only when both a command and an error message were appended, and then
 * clears the state. One shared instance from getInstance holds this state. The send methods push
 * queued reports under the production bug report path, the app name and a fixed version key.
 */
package report;

import android.content.Context;
import android.os.Build;

import com.arthenica.ffmpegkit.R;
import com.google.firebase.database.FirebaseDatabase;
import com.draranor.audio_video_manager.bugHandling.MediaApiReport;
import com.draranor.audio_video_manager.feedback.FirebaseDatabaseKey;
import com.draranor.audio_video_manager.module.mediaApiVideoConverter.VideoConverter;
import com.draranor.bugreport.model.BugReport;
import com.linkedin.android.litr.exception.MediaSourceException;
import com.linkedin.android.litr.exception.MediaTargetException;

import app.bugreport.BugReportManager;

import text.StringJoiner;

import app.util.DeviceCapabilities;
import app.util.AppUtils;

public class BugReporter {

    /**
     * Created on the first getInstance call; later calls return the same object, so all callers
     * share one set of run state.
     */
    private static BugReporter instance;

    private String processId;
    private String processType;
    private String fileSize;
    private String fileInfo;
    private String command;
    private String errorMessage;
    private String email;
    private String userMessage;

    /**
     * Database paths are built by concatenating a root key and a report key.
     */
    private final String bugReportPath = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue()
            + FirebaseDatabaseKey.BUG_REPORT.getValue();
    private final String debugBugReportPath = FirebaseDatabaseKey.DEBUG_ROOT.getValue()
            + FirebaseDatabaseKey.BUG_REPORT.getValue();
    /**
     * Aliases the production path, so sendAllReports and sendReport always write under the
     * production root.
     */
    private final String releaseBugReportPath = bugReportPath;

    private final String mediaApiPath = FirebaseDatabaseKey.PRODUCTION_ROOT.getValue()
            + FirebaseDatabaseKey.MEDIA_API_REPORT.getValue();
    private final String debugMediaApiPath = FirebaseDatabaseKey.DEBUG_ROOT.getValue()
            + FirebaseDatabaseKey.MEDIA_API_REPORT.getValue();
    /**
     * Aliases the production media API path used by uploadMediaApiReport.
     */
    private final String mediaApiRootPath = mediaApiPath;

    /**
     * These three start as empty strings rather than null, because += on a null String would
     * prefix the text with "null".
     */
    public BugReporter() {
        fileInfo = "";
        command = "";
        errorMessage = "";
    }

    private String readApiVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Removes all whitespace so the name forms one database key segment, e.g. "Video Tool" becomes
     * "VideoTool".
     */
    private String readAppName(Context context) {
        return context
                .getString(R.string.app_name)
                .replaceAll("\\s+", "");
    }

    private String readDeviceBrand() {
        return Build.BRAND;
    }

    private String readDeviceModel() {
        return Build.MODEL;
    }

    public static BugReporter getInstance() {
        if (instance == null)
            instance = new BugReporter();

        return instance;
    }


    /**
     * Constant version key used as a path segment by the media API upload and by both send
     * methods.
     */
    private String getDatabaseVersion() {
        return "v2000253";
    }

    /**
     * Each append adds a blank-line separator: appendCommand("a") then appendCommand("b") gives
     * "a\n\nb\n\n".
     */
    public void appendCommand(String info) {
        command += info + "\n\n";
    }

    public void appendErrorMessage(String message) {
        errorMessage += message + "\n\n";
    }

    public void appendFileInfo(String info) {
        fileInfo += info + "\n\n";
    }

    public void submitBugReport() {
        BugReport bugReport = new BugReport();
        bugReport.setProcessId(processId);
        bugReport.setDeviceModel(readDeviceModel());
        bugReport.setApiVersion(readApiVersion());
        bugReport.setTimeStamp(AppUtils.getTimestamp());
        bugReport.setProcessType(processType);
        bugReport.setFileSize(fileSize);
        bugReport.setFileInfo(fileInfo);
        bugReport.setCommand(command);
        bugReport.setErrorMessage(errorMessage);
        bugReport.setEmail(email);
        bugReport.setUserMessage(userMessage);

        // Both strings start as "" after construction or resetState, so a run with no appended
        // command or no appended error message produces nothing in the manager.
        if (command != null
                && !command.isEmpty()
                && errorMessage != null
                && !errorMessage.isEmpty()) {
            BugReportManager.Companion.getInstance().addReport(bugReport);
        }

        // State is cleared whether or not the report was queued, so the next run starts with empty
        // logs and null ids.
        resetState();
    }

    public String getCommand() {
        return "" + command;
    }

    public String getFileInfo() {
        return "" + fileInfo;
    }

    /**
     * Path is media API root, app name, version, current date, then a push-generated unique key;
     * any exception is swallowed so a failed upload ends quietly inside the background thread.
     */
    private void uploadMediaApiReport(String appName, MediaApiReport bugReport) {
        try {
            FirebaseDatabase.getInstance().getReference()
                    .child(mediaApiRootPath)
                    .child(appName)
                    .child(getDatabaseVersion())
                    .child(AppUtils.getCurrentDate())
                    .push()
                    .setValue(bugReport);
        } catch (Exception e) {
        }
    }

    /**
     * Adds device brand and codec capability data to the run fields, and prefixes processType with
     * osVersion, e.g. "13_convert". Unlike submitBugReport, it does not reset state.
     * mediaAPIVideoConverterType must be non-null because toString is called on it.
     */
    public void sendMediaApiReport(Context context, String osVersion, VideoConverter mediaAPIVideoConverterType, Throwable exception) {
        MediaApiReport bugReport = new MediaApiReport();
        bugReport.setProcessId(processId);
        bugReport.setApiVersion(readApiVersion());
        bugReport.setDeviceModel(readDeviceModel());
        bugReport.setDeviceBrand(readDeviceBrand());
        bugReport.setDeviceInfo(DeviceCapabilities.getDeviceInfo());
        bugReport.setAvcDecoderCapabilities(DeviceCapabilities.getAvcDecoderCapabilities());
        bugReport.setAvcEncoderCapabilities(DeviceCapabilities.getAvcEncoderCapabilities());
        bugReport.setCodecList(DeviceCapabilities.getCodecList());
        bugReport.setTimeStamp(AppUtils.getTimestamp());
        bugReport.setProcessType(osVersion + "_" + processType);
        bugReport.setFileSize(fileSize);
        bugReport.setFileInfo(fileInfo);
        bugReport.setMediaApiConverter(mediaAPIVideoConverterType.toString());
        // MediaTargetException is recorded with toString, which includes the class name, while the
        // other exceptions use only getMessage; in each case the stack frames follow, one per
        // line. A null exception leaves the field unset.
        if (exception instanceof MediaSourceException) {
            bugReport.setException(exception.getMessage() + "\n" + StringJoiner.withSeparator("\n").join(exception.getStackTrace()));
        } else if (exception instanceof MediaTargetException) {
            bugReport.setException(exception.toString() + "\n" + StringJoiner.withSeparator("\n").join(exception.getStackTrace()));
        } else if (exception != null) {
            bugReport.setException(exception.getMessage() + "\n" + StringJoiner.withSeparator("\n").join(exception.getStackTrace()));
        }
        bugReport.setEmail(email);
        bugReport.setUserMessage(userMessage);

        // The app name is read on the calling thread, so the background thread needs only the
        // finished string and report.
        String appName = readAppName(context);
        // Runs the upload on a new named thread so the caller does not wait for Firebase.
        Thread thread = new Thread(() -> uploadMediaApiReport(appName, bugReport));
        thread.setName("MASReport");
        thread.start();
    }

    /**
     * Sends every report the manager currently holds, under the production path.
     */
    public void sendAllReports(Context context) {

        BugReportManager.Companion.getInstance().sendReports(context, releaseBugReportPath,
                readAppName(context), getDatabaseVersion(),
                BugReportManager.Companion.getInstance().getAllReports());
    }

    public void sendReport(Context context, String processId) {
        // Looks the report up by the id that was set with setProcessId; if none matches, nothing
        // is sent.
        BugReport bugReport = BugReportManager.Companion.getInstance().findReportByProcessId(processId);
        if (bugReport != null) {
            BugReportManager.Companion.getInstance().sendReport(context, releaseBugReportPath,
                    readAppName(context), getDatabaseVersion(), bugReport);
        }
    }

    public void sendPendingReports(Context context) {
        // Loads the persisted reports first, and sends them only in the completion callback, so
        // the send sees the loaded list.
        BugReportManager.Companion.getInstance().loadReports(context, () -> sendAllReports(context));
    }

    public void discardReport(String processId) {
        BugReportManager.Companion.getInstance().removeReportByProcessId(processId);
    }

    /**
     * Strings go back to "" as in the constructor so later appends stay clean; the other fields
     * become null.
     */
    public void resetState() {
        processId = null;
        processType = null;
        fileSize = null;
        fileInfo = "";
        command = "";
        errorMessage = "";
        email = null;
        userMessage = null;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Stores the given value as processId, which tags both report kinds and is the key used by
     * sendReport and discardReport.
     */
    public void setProcessId(String timeStamp) {
        this.processId = timeStamp;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    /**
     * Persists the manager's current report list through saveReports.
     */
    public void cleanPendingReports(Context context) {
        BugReportManager.Companion.getInstance().saveReports(context);
    }


}
