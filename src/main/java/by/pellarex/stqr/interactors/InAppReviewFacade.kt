/*
 * Decides whether an in-app review prompt should appear, keeping a one-time shown flag in shared
 * preferences.
 */
package by.pellarex.stqr.interactors

import android.content.Context
import android.content.SharedPreferences

internal class InAppReviewFacade(context: Context) : IInAppReviewFacade {

    /**
     * Held only in memory, so it starts as false on every new instance.
     */
    override var needToShowInAppReview = false

    companion object {

        /** Preference file name to store all preference shared to file system.  */
        private const val prefFileName = "application_settings"
    }

    private val sharedPreferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    private var inAppReviewAlreadyShowed: Boolean
        get() = InAppReviewPref.getInAppReviewShowed(sharedPreferences)
        set(value) {
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so the getter sees the new value immediately.
            val editor = sharedPreferences.edit()
            InAppReviewPref.putInAppReviewShowed(editor, value)
            editor.apply()
        }

    override fun openExternalAppForExport() {
        // Raises the flag only until the review is marked shown; after that, exports never request
        // it again.
        if (!inAppReviewAlreadyShowed) {
            needToShowInAppReview = true
        }
    }

    override fun setInAppReviewShowed() {
        inAppReviewAlreadyShowed = true
        needToShowInAppReview = false
    }
}
