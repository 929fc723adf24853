/*
 * Marks screens that expose a CoordinatorLayout. The base activity and base fragment use it as
 * their content root instead of the window content view.
 */
package by.pellarex.stqr.presentation.base.common

import androidx.coordinatorlayout.widget.CoordinatorLayout

interface CoordinatorLayoutContaining {

    val coordinatorLayout: CoordinatorLayout
}
