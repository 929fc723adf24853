/*
 * Base dialog fragment that holds its host's navigation contract only while attached. It also
 * keeps a saved flag that becomes true after recreation from saved state or after the dialog has
 * been stopped once.
 */
package by.pellarex.stqr.presentation.base.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import by.pellarex.stqr.presentation.base.activity.NavigationActivity
import com.tinsuke.icekick.extension.serialState

abstract class BaseDialogFragment : DialogFragment() {

    protected var navigation: NavigationActivity? = null

    /**
     * The serialState delegate keeps this value across instance state saves, which lets subclasses
     * tell a first start from a later one.
     */
    protected var isRestoreState: Boolean by serialState(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRestoreState = savedInstanceState != null
    }

    override fun onStop() {
        super.onStop()
        isRestoreState = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host does not implement NavigationActivity, so navigation calls are
        // then silently skipped.
        if (context is NavigationActivity) {
            navigation = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        navigation = null
    }
}
