/*
 * Shows the soft keyboard for a given view, or hides it for the fragment's window, through the
 * input method service.
 */
package by.pellarex.stqr.common.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Fragment.showKeyboard(view: View) {
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/**
 * Throws if called before the fragment's view exists or once the fragment is detached.
 */
fun Fragment.hideKeyboard() {
    (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(requireView().windowToken, 0)
}
