/*
 * ScrollView that catches exceptions thrown while handling a size change, so they are logged
 * instead of crashing.
 */
package com.draranor.rating_module

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ScrollView

class CustomScrollView :
    ScrollView {
    constructor(context: Context, attrs: AttributeSet) : super(
        context, attrs
    )


    private val TAG = "CustomScrollView"

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        try {
            super.onSizeChanged(w, h, oldw, oldh)
        } catch (e: Exception) {
            // Second attempt clears the Activity's focused view first; the cast needs the view's
            // context to be an Activity, and any failure here is only logged.
            try {
                (context as Activity).currentFocus?.clearFocus()
                super.onSizeChanged(w, h, oldw, oldh)
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "onSizeChanged: ", e)
            }
        }
    }
}
