package by.pellarex.stqr.common.extensions.anko

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

object FragmentExtensions {
    /**
     * Runs f on the UI thread of the host activity; dropped while the fragment is detached.
     */
    fun Fragment.onUiThread(f: () -> Unit) {
        activity?.runOnUiThread(f)
    }

    /**
     * Sets the pairs as the fragment's arguments and returns the fragment.
     */
    fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T = apply {
        arguments = bundleOf(*params)
    }
}
