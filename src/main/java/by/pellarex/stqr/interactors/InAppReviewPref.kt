package by.pellarex.stqr.interactors

import android.content.SharedPreferences

internal object InAppReviewPref {
    const val KEY_NAME = "in_app_review_showed"
    /**
     * A missing key reads as false, so a fresh install counts as not yet shown.
     */
    const val DEFAULT_VALUE = false

    /**
     * Put boolean into Editor.
     *
     * @param editor the Editor object.
     * @param value store boolean.
     */
    fun putInAppReviewShowed(editor: SharedPreferences.Editor, value: Boolean) {
        // Nothing is saved until the caller applies or commits the editor.
        editor.putBoolean(KEY_NAME, value)
    }

    /**
     * Get boolean from SharedPreferences.
     *
     * @param sharedPreferences the SharedPreferences object.
     * @return stored boolean.
     */
    fun getInAppReviewShowed(sharedPreferences: SharedPreferences): Boolean {
        return sharedPreferences.getBoolean(KEY_NAME, DEFAULT_VALUE)
    }
}
