package by.pellarex.stqr.common.extensions

import android.view.View

/**
 * Hidden views are GONE, so they take no space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
