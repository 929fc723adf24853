/*
 * Navigation contract for fragments: the same calls the host activity offers, plus back() to claim
 * a back press (true consumes it) and onBackPressed to ask the host to navigate back.
 */
package by.pellarex.stqr.presentation.base.fragment

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

interface NavigationFragment {

    fun pushFragment(fragment: Fragment)

    fun popFragment(depth: Int)

    fun showDialogFragment(dialog: DialogFragment)

    fun back(): Boolean

    fun onBackPressed()
}
