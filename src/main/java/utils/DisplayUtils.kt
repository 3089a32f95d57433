package utils

import android.content.Context
import android.util.TypedValue

object DisplayUtils {
    /** [dp] density-independent pixels in pixels on this screen. */
    fun dpToPx(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
}
