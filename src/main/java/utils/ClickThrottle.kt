package utils

import android.os.SystemClock

/** Drops a second tap that comes within THROTTLE_MS of the previous accepted one. */
object ClickThrottle {
    private const val THROTTLE_MS = 600L
    private var lastClick = 0L

    fun isThrottled(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick < THROTTLE_MS) return true
        lastClick = now
        return false
    }
}
