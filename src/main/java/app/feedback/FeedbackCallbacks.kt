/*
 * Lets the host react to a rating, receive submitted feedback, and supply options and star views.
 */
package app.feedback

import android.view.View

interface FeedbackCallbacks {
    fun onRatingSelected(rating: Int)
    fun submit(options: List<OptionsModel>, feedback: String?, star: Int)

    fun getOptions(): List<OptionsModel>?
    fun createStarView(star: Int): View?
}
