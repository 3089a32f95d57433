/*
 * Stores a lifecycle owner on a view under the view_tree_owner tag id.
 */
package app.lifecycle

import android.view.View
import androidx.lifecycle.LifecycleOwner as ViewTreeOwner

fun View.setOwner(owner: ViewTreeOwner) =
    setTag(R.id.view_tree_owner, owner)
