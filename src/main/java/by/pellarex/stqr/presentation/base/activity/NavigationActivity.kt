/*
 * Navigation contract a host activity offers its fragments: push, pop by depth, show a dialog
 * fragment, and back, which reports whether the event was handled.
 */
package by.pellarex.stqr.presentation.base.activity

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

interface NavigationActivity {

    fun pushFragment(fragment: Fragment)

    fun popFragment(depth: Int)

    fun showDialogFragment(dialog: DialogFragment)

    fun back(): Boolean
}
