package by.pellarex.stqr.common.extensions

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

/**
 * Scales the bitmap so that its larger side becomes maxImageSize, keeping the aspect ratio. For
 * example, 2000x1500 with 1000 gives 1000x750.
 */
fun Bitmap.scaleDown(maxImageSize: Float, filter: Boolean): Bitmap {
    val ratio = Math.min(maxImageSize / width, maxImageSize / height)
    return Bitmap.createScaledBitmap(this, Math.round(ratio * width), Math.round(ratio * height), filter)
}

/**
 * Cuts the given margins off the left, top, right and bottom sides.
 */
fun Bitmap.applyCrop(left: Int, top: Int, right: Int, bottom: Int): Bitmap =
        Bitmap.createBitmap(this, left, top, width - left - right, height - top - bottom)

/**
 * Mirrors the bitmap left to right.
 */
fun Bitmap.flipHorizontally(): Bitmap =
        Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { preScale(-1f, 1f) }, true)

/**
 * Turns the bitmap by the EXIF orientation of the file at path. A null bitmap gives null, and an
 * upright one is returned as it is.
 */
fun Bitmap?.modifyOrientation(path: String): Bitmap? {
    if (this == null) return null
    val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> return this
    }
    return Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { postRotate(degrees) }, true)
}

class CropParams(val x: Int, val y: Int, val width: Int, val height: Int)

/**
 * The bounds of the bitmap's non-transparent pixels, widened by padding on every side, so x and y
 * can be negative. A fully transparent bitmap gives all zeros.
 */
fun findCropTransparencyParams(bitmap: Bitmap, padding: Int): CropParams {
    val width = bitmap.width
    val height = bitmap.height
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    var left = width
    var top = height
    var right = -1
    var bottom = -1
    for (y in 0 until height) {
        for (x in 0 until width) {
            if (pixels[y * width + x] ushr 24 != 0) {
                left = Math.min(left, x)
                top = Math.min(top, y)
                right = Math.max(right, x)
                bottom = Math.max(bottom, y)
            }
        }
    }
    if (right < 0) return CropParams(0, 0, 0, 0)
    return CropParams(left - padding, top - padding, right - left + 1 + 2 * padding, bottom - top + 1 + 2 * padding)
}
