package com.draranor.bugreport

import android.app.Activity
import android.content.Context
import java.util.UUID

/** The app session (one id per process start) and the activity a report dialog can use. */
object ActivityTracker {
    private val sessionId = UUID.randomUUID().toString()

    fun currentSessionId(): String = sessionId

    fun isActive(context: Context, activity: Activity?): Boolean {
        val current = activity ?: currentActivity(context)
        return current != null && !current.isFinishing && !current.isDestroyed
    }

    fun currentActivity(context: Context): Activity? = context as? Activity
}
