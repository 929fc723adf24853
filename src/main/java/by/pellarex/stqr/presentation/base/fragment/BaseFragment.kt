/*
 * Base fragment that implements NavigationFragment by forwarding push, pop, dialog and back
 * requests to the host NavigationActivity on the UI thread. The host is bound in onAttach and
 * released in onDetach. The class also provides toasts, a progress dialog, the host's action bar,
 * and a flag saying whether it was recreated from saved state.
 */
package by.pellarex.stqr.presentation.base.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.createProgressDialog
import by.pellarex.stqr.common.extensions.anko.ToastExtensions
import by.pellarex.stqr.presentation.base.activity.NavigationActivity
import by.pellarex.stqr.presentation.base.common.CoordinatorLayoutContaining
import com.tinsuke.icekick.extension.serialState

abstract class BaseFragment : Fragment(), NavigationFragment {

    /**
     * Set in onViewCreated, so it is null before the view exists and whenever the host has no
     * support action bar.
     */
    protected var actionBar: ActionBar? = null

    protected var navigation: NavigationActivity? = null

    /**
     * Created on first use against the current activity; requireActivity throws
     * IllegalStateException if the fragment is not attached then.
     */
    protected val progress: ProgressDialog by lazy { createProgressDialog(requireActivity()) }

    /**
     * Same choice as in BaseActivity: the coordinator layout when the host provides one, otherwise
     * the window content view.
     */
    protected val activityContentView: View
        get() {
            return if (activity is CoordinatorLayoutContaining) {
                (activity as CoordinatorLayoutContaining).coordinatorLayout
            } else {
                requireActivity().findViewById<View>(android.R.id.content)
            }
        }

    /**
     * Saved with the instance state and set true only when onCreate receives a saved bundle.
     * Unlike the dialog base class, onStop does not set it.
     */
    protected var isRestoreState: Boolean by serialState(false)

    override fun pushFragment(fragment: Fragment) {
        // runOnUiThread runs the block immediately on the main thread and posts it otherwise.
        // requireActivity throws if the fragment is detached.
        requireActivity().runOnUiThread {
            navigation?.pushFragment(fragment)
        }
    }

    override fun popFragment(depth: Int) {
        requireActivity().runOnUiThread {
            navigation?.popFragment(depth)
        }
    }

    override fun showDialogFragment(dialog: DialogFragment) {
        requireActivity().runOnUiThread {
            navigation?.showDialogFragment(dialog)
        }
    }

    /**
     * By default the fragment does not consume a back press, so the host handles it; subclasses
     * return true to keep it.
     */
    override fun back(): Boolean {
        return false
    }

    /**
     * Calls the host's back() directly, so this fragment's own back() is not consulted again.
     */
    override fun onBackPressed() {
        requireActivity().runOnUiThread {
            navigation?.back()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isRestoreState = savedInstanceState != null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NavigationActivity) {
            navigation = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        actionBar = (activity as AppCompatActivity).supportActionBar
    }

    override fun onDetach() {
        super.onDetach()
        navigation = null
    }

    protected fun showMessage(message: String?) {
        // Null or empty messages show no toast.
        if (!message.isNullOrEmpty()) {
            requireActivity().runOnUiThread {
                with(ToastExtensions) { requireActivity().toast(message) }
            }
        }
    }

    protected fun showMessage(@StringRes stringRes: Int) {
        requireActivity().runOnUiThread {
            with(ToastExtensions) { requireActivity().toast(stringRes) }
        }
    }

    protected fun showProgress(visible: Boolean, msg: String? = null) {

        if (visible) {
            // A new layout is inflated on each show call, so a visible dialog just gets its
            // message replaced.
            val progressView: View = LayoutInflater.from(context).inflate(R.layout.layout_progress, null)
            progressView.findViewById<TextView>(R.id.progressMsgView).text = msg
            
            progress.setContentView(progressView)

            if (!progress.isShowing) {
                progress.show()
            }
        } else {
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
    }

}
