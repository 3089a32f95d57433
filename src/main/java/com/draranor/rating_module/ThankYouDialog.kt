/*
 * Dialog themed with R.style.StringId that shows thank_you_layout as its content when created.
 */
package com.draranor.rating_module

import android.app.Dialog
import android.content.Context
import android.os.Bundle

class ThankYouDialog(
    context: Context
) : Dialog(
    context, R.style.StringId
) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.thank_you_layout)
    }
}
