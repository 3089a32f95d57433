/*
 * Base holder for media cells that adds a themed popup menu. Item clicks in that menu go back to
 * the adapter callback along with the model the menu was opened for.
 */
package mediapicker.ui

import android.view.ContextThemeWrapper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.res.MenuIds
import app.res.StyleIds
import files.MediaModel

abstract class BaseMediaViewHolder(
    view: View
): RecyclerView.ViewHolder(view) {

    private fun handleMenuItem(
        callback: MediaAdapter.Callback,
        model: MediaModel,
        item: MenuItem
    ): Boolean {
        return callback.onMenuItemClick(model, item)
    }

    fun showPopupMenu(
        view: View,
        model: MediaModel,
        callback: MediaAdapter.Callback
    ) {
        // Wrapping the context in the main style makes the popup use that theme rather than the
        // view's own.
        val context = ContextThemeWrapper(view.context, StyleIds.styleMain)
        val popup = PopupMenu(context, view)
        popup.menuInflater.inflate(MenuIds.menuMain, popup.menu)
        popup.setOnMenuItemClickListener { item -> handleMenuItem(callback, model, item) }
        popup.show()
    }

}
