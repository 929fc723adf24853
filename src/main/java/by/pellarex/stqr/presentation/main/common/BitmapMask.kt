package by.pellarex.stqr.presentation.main.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

/**
 * Keeps the receiver's pixels where the mask is opaque and clears them where it is transparent,
 * in place. The receiver must be mutable.
 */
fun Bitmap.maskBitmap(mask: Bitmap) {
    Canvas(this).drawBitmap(mask, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) })
}

/**
 * Keeps the receiver's pixels where the mask is transparent and clears them where it is opaque,
 * in place. Transparent receiver pixels are first filled with opaque black, so a fully
 * transparent receiver ends up as the mask's inverse. The receiver must be mutable.
 */
fun Bitmap.maskInvertBitmap(mask: Bitmap) {
    val canvas = Canvas(this)
    canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER)
    canvas.drawBitmap(mask, 0f, 0f, Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) })
}
