package app.store

import com.draranor.bugreport.model.BugReport

/** The bug reports kept in memory until they are sent. */
class ReportStore {
    private val reports = ArrayList<BugReport>()

    fun items(): ArrayList<BugReport> = reports
}
