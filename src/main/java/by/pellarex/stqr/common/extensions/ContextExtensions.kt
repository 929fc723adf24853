package by.pellarex.stqr.common.extensions

import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

/**
 * The dialog is created at once, so a content view set before the first show() is kept rather
 * than replaced by the dialog's own layout.
 */
fun createProgressDialog(context: Context): ProgressDialog = ProgressDialog(context).apply { create() }

fun Context.getDrawableRes(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

fun Context.getVectorDrawable(@DrawableRes id: Int): Drawable? = AppCompatResources.getDrawable(this, id)

fun Context.hasSystemFeature(feature: String): Boolean = packageManager.hasSystemFeature(feature)

/**
 * Opens the app's launcher screen; nothing happens when the app is not installed.
 */
fun Context.launchApp(packageName: String) {
    packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
}
