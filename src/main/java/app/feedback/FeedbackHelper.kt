/*
 * Supplies the default feedback reasons and the image shown for each rating. Each default pairs a
 * fixed key with a label read from the context's strings, so the keys stay the same across
 * languages.
 */
package app.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import app.resources.DrawableIds
import app.resources.LayoutResIds
import app.resources.StringIds
import app.resources.ViewIds

internal object FeedbackHelper {
    fun getDefaultOptions(context: Context): Array<OptionsModel> =
        arrayOf<OptionsModel>(
            OptionsModel("process_fail", context.getString(StringIds.processFail)),
            OptionsModel("low_quality", context.getString(StringIds.lowQuality)),
            OptionsModel(
                "slow_compression",
                context.getString(StringIds.slowCompression)
            ),
            OptionsModel(
                "poor_translation",
                context.getString(StringIds.poorTranslation)
            ),
        )

    @SuppressLint("InflateParams")
    fun createRatingView(context: Context, star: Int): View {
        val view: View = LayoutInflater.from(context).inflate(LayoutResIds.ratingView, null)
        val ratingMode: ImageView = view.findViewById<View?>(ViewIds.ratingMode) as ImageView
        // Star 4 gets the good icon, 0 and 5 the excellent icon, and 1 to 3 or any other value the
        // poor icon. The view is inflated with no parent, so the caller must add it.
        val imageResId: Int = when (star) {
            4 -> DrawableIds.ratingGoodIcon
            0, 5 -> DrawableIds.ratingExcellentIcon
            else -> DrawableIds.ratingPoorIcon
        }
        ratingMode.setImageResource(imageResId)
        return view
    }
}
