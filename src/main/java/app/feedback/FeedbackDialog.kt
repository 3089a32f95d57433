/*
 * Shows a five-star rating dialog. A high enough rating is reported to the callbacks and the
 * dialog closes. Lower ratings reveal a form with up to four reason checkboxes and a comment box.
 * onCreate binds the views, wires the star and button listeners, labels the checkboxes from the
 * callbacks' options or the defaults, then starts at rating 0. Each star tap goes through
 * setRating, which redraws the stars and rating image and decides whether to close or show the
 * form. The submit button gathers the checked options and text and passes them to
 * FeedbackCallbacks.submit.
 */
package app.feedback

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.TextUtilsCompat

import app.resources.DrawableIds
import app.resources.LayoutResIds
import app.resources.StringIds
import app.resources.StringResIds
import app.resources.ViewIds

import com.draranor.rating_module.ThankYouDialog

import java.util.Locale

class FeedbackDialog(context: Context) : Dialog(context, StringResIds.stringId) {
    /**
     * Indexed by star number 1 to 5; slot 0 is never filled.
     */
    private var ratingButtons = arrayOfNulls<ImageButton>(6)
    private var currentRating = 0
    /**
     * Reaching this rating or a higher one reports it and closes the dialog. A rating of 0, such
     * as the setRating(0) call in onCreate, never triggers this.
     */
    private var minRatingForPlay = 0
    private var feedbackContainer: FrameLayout? = null
    private var commentEditText: EditText? = null

    private var ratingModeContainer: FrameLayout? = null
    /**
     * Checkbox i shows and submits options[i], so these four boxes pair with the first four
     * options.
     */
    private var checkBoxes = arrayOfNulls<CheckBox>(4)

    private var submitButton: LinearLayout? = null
    private var titleText: TextView? = null
    private var arrowIcon: ImageView? = null

    private var closeButton: ImageView? = null

    private var callbacks: FeedbackCallbacks? = null

    /**
     * Starts as the four default options; populateOptions overwrites entries by position with any
     * list from the callbacks and leaves later defaults in place.
     */
    private var options: Array<OptionsModel> =
        FeedbackHelper.getDefaultOptions(context)

    /**
     * Set this before show(): onCreate reads getOptions and createStarView from the callbacks
     * once, and without callbacks the defaults are used.
     */
    fun setCallbacks(callbacks: FeedbackCallbacks): FeedbackDialog {
        this.callbacks = callbacks
        return this
    }

    /**
     * With the default of 0, any tap from 1 to 5 reports and closes at once, so the form is never
     * reached.
     */
    fun setMinRatingForPlay(minRatingForEnablePlay: Int): FeedbackDialog {
        this.minRatingForPlay = minRatingForEnablePlay
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutResIds.ratingDialog)

        // bindViews has to run first because every later step dereferences the views it looks up;
        // setRating(0) then draws empty stars and hides the form.
        bindViews()
        setRatingClickListeners()
        populateOptions()
        setRating(0)
        submitButton!!.setOnClickListener { view: View? -> this.submitFeedback() }
        closeButton!!.setOnClickListener { view: View? -> dismiss() }

        // Arrow points the other way for right-to-left locales
        try {
            arrowIcon!!.setRotation(if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 0) 105f else -105f)
        } catch (e: Exception) {
        }
    }

    private fun bindViews() {
        ratingButtons[1] = findViewById<ImageButton?>(ViewIds.ratingButton1)
        ratingButtons[2] = findViewById<ImageButton?>(ViewIds.ratingButton2)
        ratingButtons[3] = findViewById<ImageButton?>(ViewIds.ratingButton3)
        ratingButtons[4] = findViewById<ImageButton?>(ViewIds.ratingButton4)
        ratingButtons[5] = findViewById<ImageButton?>(ViewIds.ratingButton5)

        titleText = findViewById<TextView?>(ViewIds.titleText)
        closeButton = findViewById<ImageView?>(ViewIds.closeButton)
        // Raises the close button above overlapping siblings so it stays tappable.
        closeButton!!.bringToFront()

        ratingModeContainer = findViewById<FrameLayout?>(ViewIds.ratingModeContainer)

        feedbackContainer = findViewById<FrameLayout?>(ViewIds.feedbackContainer)
        val feedbackView: View = inflateFeedbackView(LayoutInflater.from(context))

        if (feedbackContainer != null) {
            feedbackContainer!!.addView(feedbackView)
        }

        // These views are looked up on the inflated view itself, so they are found even when no
        // feedbackContainer exists.
        checkBoxes[0] = feedbackView.findViewById<CheckBox?>(ViewIds.checkBox1)
        checkBoxes[1] = feedbackView.findViewById<CheckBox?>(ViewIds.checkBox2)
        checkBoxes[2] = feedbackView.findViewById<CheckBox?>(ViewIds.checkBox3)
        checkBoxes[3] = feedbackView.findViewById<CheckBox?>(ViewIds.checkBox4)
        commentEditText = feedbackView.findViewById<EditText?>(ViewIds.commentEditText)

        submitButton = feedbackView.findViewById<LinearLayout?>(ViewIds.submitButton)
    }

    private fun setRatingClickListeners() {
        for (i in 1..5) {
            // Each listener captures its own star. For example, at rating 3, tapping star 3 gives
            // 2 and tapping star 5 gives 5; tapping star 1 at rating 1 returns to 0.
            val star = i
            // Tapping the currently selected star steps the rating down by one
            ratingButtons[star]!!.setOnClickListener { view: View? ->
                setRating(star - if (currentRating == star) 1 else 0)
            }
        }
    }

    private fun setRating(rating: Int) {
        currentRating = rating

        for (i in 1..5) {
            ratingButtons[i]!!.setImageResource(if (i <= rating) DrawableIds.starFilled else DrawableIds.starEmpty)
        }

        ratingModeContainer!!.removeAllViews()
        addRatingContent(ratingModeContainer, rating)

        // With minRatingForPlay 4, a rating of 3 keeps the dialog open and shows the form, while 4
        // or 5 is reported and closes it.
        if (rating > 0 && rating >= minRatingForPlay) {
            callbacks!!.onRatingSelected(rating)
            dismiss()
        }

        // Runs even after dismiss(); the form shows only for ratings 1 to 4, so it is hidden at 0
        // and at 5.
        feedbackContainer!!.visibility = if (rating in 1..4) View.VISIBLE else View.GONE
    }

    private fun addRatingContent(
        container: FrameLayout?,
        rating: Int
    ) {
        // createStarView is called twice: once to test for null and again for the view that is
        // actually added; a null result falls back to the helper's image.
        if (callbacks?.createStarView(rating) != null) {
            container!!.addView(callbacks?.createStarView(rating))
        } else {
            container!!.addView(FeedbackHelper.createRatingView(context, rating))
        }
    }

    @SuppressLint("InflateParams")
    private fun inflateFeedbackView(inflater: LayoutInflater): View {
        // Inflated with no parent, so the layout root's layout_ attributes are not applied;
        // bindViews attaches it to feedbackContainer.
        return inflater.inflate(LayoutResIds.feedbackDialog, null)
    }

    private fun submitFeedback() {
        val selectedOptions: MutableList<OptionsModel> = ArrayList<OptionsModel>()
        for (i in 0..3) {
            if (checkBoxes[i]!!.isChecked) {
                selectedOptions.add(options[i])
            }
        }
        val feedbackText: String = commentEditText!!.getText().toString()

        // Needs at least one checked reason or some text; otherwise a toast asks for a reason and
        // the dialog stays open.
        if (selectedOptions.isEmpty() && feedbackText.length == 0) {
            Toast.makeText(
                context,
                context.getString(StringIds.selectReasonPrompt),
                Toast.LENGTH_SHORT
            ).show()

            return
        }

        // The current rating is sent along with the choices; the thank-you dialog appears only
        // when no text was typed.
        callbacks!!.submit(selectedOptions, feedbackText, currentRating)
        if (feedbackText.length == 0) {
            ThankYouDialog(context).show()
        }

        dismiss()
    }

    private fun populateOptions() {
        // getOptions is called up to three times, so its result should not change between calls.
        if (callbacks != null && callbacks!!.getOptions() != null) {
            for ((index, model) in callbacks!!.getOptions()!!.withIndex()) {
                options[index] = model
            }
        }

        // Labels at most four boxes; with fewer options, the remaining boxes keep the text from
        // the layout.
        for (i in 0..Math.min(4, options.size) - 1) {
            checkBoxes[i]!!.setText(options[i].value)
        }
    }
}
