/*
 * Shows short toasts from text or a string resource; the fragment variant goes through its host
 * activity.
 */
package by.pellarex.stqr.common.extensions.anko

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

object ToastExtensions {
    fun Context.toast(message: CharSequence) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun Context.toast(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun Fragment.toast(@StringRes message: Int) {
        // Throws if the fragment is not attached.
        requireActivity().toast(message)
    }
}
