/*
 * Keeps an in-memory list of bug reports behind a lock, saves it to a JSON file and uploads
 * reports to Firebase Realtime Database. Reports are added or loaded from disk, then sent one at a
 * time or as a batch. Sending runs on a new thread. Only after a successful write does the main
 * thread open a mail app with the report key, drop the sent reports and rewrite the file. The list
 * itself lives in reportStore and is reached through getReports, and all list changes and lookups
 * go through one shared ReentrantLock.
 */
package app.bugreport

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatActivity
import app.dialog.ConfirmDialog
import app.dialog.DialogHost
import callback.Callback
import app.store.ReportStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import com.draranor.bugreport.ActivityTracker
import com.draranor.bugreport.R
import com.draranor.bugreport.model.BugReport
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock

class BugReportManager private constructor() {
    private val storage = JsonFileStore()
    private var reportStore = ReportStore()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lock = ReentrantLock() // For thread safety in synchronized access

    companion object {
        // Created eagerly when the companion is initialised, so every caller of getInstance shares
        // the same list, lock and handler.
        private val instance = BugReportManager()

        fun getInstance(): BugReportManager {
            return instance
        }
    }

    // Persistence
    fun saveReports(context: Context) {
        // The listener passed here ignores both outcomes, so the caller is never told about a
        // failed write.
        storage.writeJson(context, getReports(), "bug_reports.json", ReportLoadListener())
    }

    /**
     * On failure the list is emptied rather than kept, so a missing or unreadable file leaves zero
     * reports; onLoaded runs in both cases.
     */
    fun loadReports(context: Context, onLoaded: Runnable) {
        storage.readJsonList(context, "bug_reports.json", BugReport::class, object : Callback<ArrayList<BugReport>> {
            override fun onFailure(throwable: Throwable, reason: String?) {
                clearReports()
                onLoaded.run()
            }

            override fun onSuccess(data: ArrayList<BugReport>) {
                // clearReports takes this same lock again, which works because a ReentrantLock
                // lets the owning thread re-acquire it. Holding the lock across clear and addAll
                // keeps other threads from seeing a half-replaced list.
                lock.lock()
                try {
                    clearReports()
                    getReports().addAll(data)
                } finally {
                    lock.unlock()
                }
                onLoaded.run()
            }
        })
    }

    private class ReportLoadListener : Callback<ArrayList<BugReport>> {
        override fun onSuccess(data: ArrayList<BugReport>) {
            // No-op during save
        }

        override fun onFailure(throwable: Throwable, reason: String?) {
        }
    }

    // CRUD Operations
    fun addReport(bugReport: BugReport) {
        lock.lock()
        try {
            getReports().add(bugReport)
        } finally {
            lock.unlock()
        }
    }

    /**
     * Does nothing when no report has this id; if several match, find returns the first and at
     * most one element is removed per call.
     */
    fun removeReport(id: String) {
        findReportById(id)?.let {
            lock.lock()
            try {
                getReports().remove(it)
            } finally {
                lock.unlock()
            }
        }
    }

    /**
     * Same shape as removeReport but matches on processId, so at most one matching report is
     * removed per call.
     */
    fun removeReportByProcessId(processId: String) {
        findReportByProcessId(processId)?.let {
            lock.lock()
            try {
                getReports().remove(it)
            } finally {
                lock.unlock()
            }
        }
    }

    fun clearReports() {
        lock.lock()
        try {
            getReports().clear()
        } finally {
            lock.unlock()
        }
    }

    fun getAllReports(): ArrayList<BugReport> {
        lock.lock()
        try {
            return getReports()
        } finally {
            lock.unlock()
        }
    }

    fun findReportById(id: String): BugReport? {
        lock.lock()
        try {
            return getReports().find { it.id == id }
        } finally {
            lock.unlock()
        }
    }

    fun findReportByProcessId(processId: String): BugReport? {
        lock.lock()
        try {
            return getReports().find { it.processId == processId }
        } finally {
            lock.unlock()
        }
    }

    // Sending Operations
    fun sendReport(
        context: Context,
        dbProjectReference: String,
        appName: String,
        appVersion: String,
        bugReport: BugReport
    ) {
        if (shouldShowDialog(context)) {
            showConfirmDialog(context)
        } else {

            // The thread holds only a weak reference. If the context has been collected before the
            // thread runs, the upload is skipped with no callback.
            val weakContext = WeakReference(context)

            Thread {
                run {
                    weakContext.get()?.let {
                        uploadReport(
                            it, dbProjectReference, appName, appVersion, bugReport
                        )
                    }
                }
            }.start()

        }
    }

    fun sendReports(
        context: Context,
        dbProjectReference: String,
        appName: String,
        appVersion: String,
        bugReports: ArrayList<BugReport>
    ) {
        // An empty batch returns before any thread or database write is started.
        if (bugReports.isEmpty()) {
            return
        }
        if (shouldShowDialog(context)) {
            showConfirmDialog(context)
        } else {
            val weakContext = WeakReference(context)

            Thread {
                run {
                    weakContext.get()?.let {
                        uploadReports(
                            it, dbProjectReference, appName, appVersion, bugReports
                        )
                    }
                }
            }.start()
        }
    }

    // Firebase Upload
    private fun uploadReport(
        context: Context,
        dbProjectReference: String,
        appName: String,
        appVersion: String,
        bugReport: BugReport
    ) {
        try {
            val dbRef = FirebaseDatabase.getInstance().reference
            // Builds the path project/app/session/version. Dots in the version become underscores
            // because Realtime Database keys may not contain '.', so "2.1.0" becomes "2_1_0".
            // push() then adds a child with a generated key, so each send lands in its own node.
            val reportRef = dbRef
                .child(dbProjectReference)
                .child(appName)
                .child(ActivityTracker.currentSessionId())
                .child(appVersion.replace('.', '_'))
                .push()

            // Failures are only recorded to Crashlytics; the report stays in the list, so a later
            // send can include it again.
            reportRef.setValue(bugReport).addOnSuccessListener {
                // Switch to main thread for UI updates
                mainHandler.post {
                    sendReportEmail(
                        context,
                        appName,
                        appVersion,
                        "\n\n\nReport Id: ${reportRef.key}"
                    )
                    // Removal and saving happen only after the write succeeded, so saveReports
                    // writes a list without the sent report.
                    removeReport(bugReport.id)
                    saveReports(context)
                }
            }.addOnFailureListener { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun uploadReports(
        context: Context,
        dbProjectReference: String,
        appName: String,
        appVersion: String,
        bugReports: ArrayList<BugReport>
    ) {
        try {
            val dbRef = FirebaseDatabase.getInstance().reference
            val reportRef = dbRef
                .child(dbProjectReference)
                .child(appName)
                .child(ActivityTracker.currentSessionId())
                .child(appVersion.replace('.', '_'))
                .push()

            // Keyed by report id, so reports sharing an id collapse to one entry, with the last
            // one in the list winning, and only that entry is uploaded.
            val reportMap = HashMap<String, BugReport>()
            for (report in bugReports) {
                reportMap[report.id] = report
            }

            reportRef.setValue(reportMap).addOnSuccessListener {
                // Switch to main thread for UI updates
                mainHandler.post {
                    sendReportEmail(
                        context,
                        appName,
                        appVersion,
                        "\n\n\nReport Id: ${reportRef.key}"
                    )
                    // On success the reports in this batch are dropped and the remaining list is
                    // then written to disk.
                    for (report in reportMap.values) {
                        // Iterating the map gives one removal per distinct id, so a second report
                        // with a duplicated id stays in the list and is saved again.
                        removeReport(report.id)
                    }
                    saveReports(context)
                }
            }.addOnFailureListener { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun showConfirmDialog(context: Context) {
        if (context is DialogHost) {
            val dialog = ConfirmDialog.newInstance(
                context.resources.getString(R.string.confirm_title),
                context.resources.getString(R.string.confirm_message),
                positiveButtonText = context.resources.getString(R.string.confirm_button)
            )

            // The dialog is shown only when the context implements DialogHost and the tracker
            // reports it active. The current activity is then cast to AppCompatActivity to reach
            // its fragment manager.
            if (ActivityTracker.isActive(context, null)) {
                dialog.show(
                    (ActivityTracker.currentActivity(context) as AppCompatActivity).supportFragmentManager,
                    "confirm_dialog"
                )
            }
        }
    }

    private fun shouldShowDialog(context: Context): Boolean {
        // The preference is read, but the confirmation dialog is currently never shown
        PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("show_report_dialog", true)
        // With this constant result, sendReport and sendReports always take the upload path.
        return false
    }

    /**
     * Every list operation in this class reads and writes the list returned here by reportStore.
     */
    private fun getReports(): ArrayList<BugReport> = reportStore.items()

    private fun sendReportEmail(
        context: Context,
        appName: String,
        appVersion: String,
        reportDetails: String
    ) {
        try {
            val recipient = context.getString(R.string.email_address)
            val subject = context.getString(R.string.email_subject, appName, appVersion)
            val body = reportDetails
            val intent = Intent(Intent.ACTION_SENDTO)
            // The mailto URI carries the address from resources, the formatted subject and the
            // body. For example, the body is three newlines followed by "Report Id: " and the
            // pushed key.
            intent.data = Uri.parse("mailto:$recipient?subject=$subject&body=$body")
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure to resolve resources or start the mail activity is printed and
            // swallowed, so the caller's removal and save still run afterwards.
            e.printStackTrace()
        }
    }
}
