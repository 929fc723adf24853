/*
 * Base activity with a lazily created progress dialog and a content root view. The root is the
 * subclass's coordinator layout when it implements CoordinatorLayoutContaining, otherwise the
 * window's android.R.id.content view. showProgress shows the dialog with a custom layout and
 * message, or hides it.
 */
package by.pellarex.stqr.presentation.base.activity

import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.createProgressDialog
import by.pellarex.stqr.presentation.base.common.CoordinatorLayoutContaining

abstract class BaseActivity : AppCompatActivity() {

    protected val progress: ProgressDialog by lazy { createProgressDialog(this) }

    protected val activityContentView: View
        get() {
            return if (this is CoordinatorLayoutContaining) {
                coordinatorLayout
            } else {
                findViewById<View>(android.R.id.content)
            }
        }

    protected fun showProgress(visible: Boolean, msg: String? = null) {

        if (visible) {

            // A fresh layout is inflated on every show call and replaces the dialog content, so
            // calling again while the dialog is visible just updates the message.
            val progressView: View = LayoutInflater.from(this).inflate(R.layout.layout_progress, null)
            progressView.findViewById<TextView>(R.id.progressMsgView).text = msg

            progress.setContentView(progressView)

            if (!progress.isShowing) {
                progress.show()
            }
        } else {

            // Hiding is skipped once the activity is destroyed, so the dialog's window is not
            // touched after teardown.
            if (!isDestroyed) {
                if (progress.isShowing) {
                    progress.dismiss()
                }
            }
        }
    }

}
