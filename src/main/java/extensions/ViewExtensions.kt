/*
 * View visibility helpers; a hidden view is GONE and takes no layout space.
 */
package extensions

import android.view.View

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.showIf(condition: Boolean) = setVisible(condition)
