/*
 * Animates a two-digit countdown in a TextSwitcher on the main looper. start clears pending steps
 * and queues the first; each step reschedules itself until the target shows; stop cancels.
 */
package app.promo.banner

import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView

class CounterTicker(
    private val switcher: TextSwitcher,
    private val switchInterval: Long = 1000L,
    private val onTick: ((Int) -> Unit)? = null,
    switchDuration: Long = 300L,
    val onComplete: (() -> Unit)? = null
) {
    var tickCount: Int = 0
    var totalTicks: Int = 0
        private set

    init {
        // The switcher asks this factory for its two alternating views, each styled as counter
        // text.
        switcher.setFactory {
            TextView(ContextThemeWrapper(switcher.context, StyleRes.counterText), null, 0)
        }

        val inAnim = AnimationUtils.loadAnimation(
            switcher.context, AnimRes.inAnim
        ).apply { duration = switchDuration }
        val outAnim =
            AnimationUtils.loadAnimation(switcher.context, AnimRes.outAnim)
                .apply { duration = switchDuration }

        switcher.inAnimation = inAnim
        switcher.outAnimation = outAnim
    }

    // Shows the current count, then counts down once per interval until totalTicks is reached.
    private val handler: Handler by lazy {
        Handler(Looper.getMainLooper()) {
            switcher.setText(String.format("%02d", tickCount))
            if (tickCount == totalTicks) {
                onComplete?.invoke()
            } else {
                handler.sendEmptyMessageDelayed(0, switchInterval)
            }
            // The decrement follows the check, so start(3, 0) shows 03, 02, 01, 00, calls
            // onComplete after 00, and passes onTick 2, 1, 0, -1.
            tickCount--
            onTick?.invoke(tickCount)
            true
        }
    }

    fun start(
        startValue: Int,
        endValue: Int
    ) {
        // Clearing queued messages first keeps a restart from running two countdown chains at
        // once.
        handler.removeCallbacksAndMessages(null)
        tickCount = startValue
        totalTicks = endValue
        handler.sendEmptyMessage(0)
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }
}
