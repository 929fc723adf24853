/*
 * Routes fragment navigation through a FragNavController that the subclass builds in onCreate, and
 * saves its stack with the instance state. A back press goes first to the current fragment when it
 * is a NavigationFragment. If the fragment does not consume it, back() closes an open dialog
 * fragment or pops one fragment. At the root fragment it falls through to the default activity
 * behaviour instead. The toolbar home item takes the same back() path.
 */
package by.pellarex.stqr.presentation.base.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import by.pellarex.stqr.presentation.base.fragment.NavigationFragment
import com.ncapdevi.fragnav.FragNavController
import kotlin.properties.Delegates

abstract class BaseNavigationActivity : BaseActivity(), NavigationActivity {

    /**
     * The notNull delegate throws IllegalStateException if this is read before onCreate assigns
     * it.
     */
    protected var navigationController: FragNavController by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built after super.onCreate and given the saved bundle, so a recreated activity can
        // restore its fragment stack.
        navigationController = provideNavigationController(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        navigationController.onSaveInstanceState(outState)
    }

    override fun pushFragment(fragment: Fragment) {
        navigationController.pushFragment(fragment)
    }

    /**
     * An open dialog takes precedence: only the dialog is cleared and depth is ignored.
     */
    override fun popFragment(depth: Int) {
        if (navigationController.currentDialogFrag != null) {
            navigationController.clearDialogFragment()
        } else {
            navigationController.popFragments(depth)
        }
    }

    override fun showDialogFragment(dialog: DialogFragment) {
        navigationController.showDialogFragment(dialog)
    }

    override fun back(): Boolean {
        // The root check comes before the dialog check, so at the root the default back behaviour
        // runs even if a dialog fragment is showing.
        if (navigationController.isRootFragment) {
            super.onBackPressed()
        } else {
            if (navigationController.currentDialogFrag != null) {
                navigationController.clearDialogFragment()
            } else {
                navigationController.popFragment()
            }
        }

        // Always true, so the home item is always reported as handled.
        return true
    }

    override fun onBackPressed() {
        val currentFragment: Fragment? = navigationController.currentFrag
        // A true result from the fragment's back() consumes the press and the activity does
        // nothing.
        if (currentFragment is NavigationFragment && currentFragment.back()) {
            return
        }

        back()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> back()
            else -> super.onOptionsItemSelected(item)
        }
    }

    protected abstract fun provideNavigationController(savedInstanceState: Bundle?): FragNavController
}
