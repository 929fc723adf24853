/*
 * Persists the auto-crop choice in private shared preferences as a three-state int, so the app can
 * tell whether the user was ever asked. Each getter reads the stored int afresh through the
 * AutoCropPref extension helpers.
 */
package by.pellarex.stqr.interactors

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class ApplicationSettings(context: Context) :
        IApplicationSettings {

    private val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE)

    /**
     * True only while the key holds 0 or is absent; any write through autoCropOn stores 1 or -1,
     * so after the first set this reads false.
     */
    override val autoCropNotAsked: Boolean
        get() = with(AutoCropPref) {
            sharedPreferences.getAutoCropNotAsked()
        }

    /**
     * Reads true only for 1; both -1 and an unset key read false.
     */
    override var autoCropOn: Boolean
        get() = with(AutoCropPref) {
            sharedPreferences.getAutoCrop()
        }
        set(value) = with(AutoCropPref) {
            sharedPreferences.edit { putAutoCrop(value) }
        }

    companion object {
        private const val prefFileName = "application_settings"
    }

}

private object AutoCropPref {

    const val KEY_NAME = "auto_crop_on"

    const val NEGATIVE_VALUE = -1

    const val DEFAULT_VALUE = 0

    const val POSITIVE_VALUE = 1

    fun SharedPreferences.Editor.putAutoCrop(value: Boolean) {
        putInt(KEY_NAME, value.toAutoCropPref())
    }

    fun SharedPreferences.getAutoCrop(): Boolean {
        return toAutoCropState(getInt(KEY_NAME, DEFAULT_VALUE))
    }

    fun SharedPreferences.getAutoCropNotAsked(): Boolean {
        return getInt(KEY_NAME, DEFAULT_VALUE) == DEFAULT_VALUE
    }

    private fun toAutoCropState(state: Int) = state == AutoCropPref.POSITIVE_VALUE

    private fun Boolean.toAutoCropPref() = if (this) AutoCropPref.POSITIVE_VALUE else AutoCropPref.NEGATIVE_VALUE

}
