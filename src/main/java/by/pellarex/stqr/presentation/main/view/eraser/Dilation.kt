/*
 * Helpers for outlining the opaque part of a bitmap. findBorder collects the transparent pixels
 * that touch an opaque one, and drawBorder paints white circles at those points beneath the
 * original image. The result is a white outline whose thickness is the given radius.
 */
package by.pellarex.stqr.presentation.main.view.eraser

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point

import by.pellarex.stqr.common.extensions.findCropTransparencyParams

import java.util.LinkedList

/**
 * Returns each transparent pixel that has at least one non-transparent neighbour above, below,
 * left or right. The scan covers only the rectangle returned by findCropTransparencyParams.
 */
fun findBorder(image: Bitmap): List<Point> {
    val borderPoints = LinkedList<Point>()
    val width = image.width
    val height = image.height
    val cropParams = findCropTransparencyParams(image, 2)
    // The rectangle is clamped to the bitmap, so getPixel is never called outside its bounds. When
    // the width or height is zero or negative, the loops run zero times and the list is empty.
    val xFrom = Math.max(cropParams.x, 0)
    val xTo = Math.min(xFrom + cropParams.width, image.width)
    val yFrom = Math.max(cropParams.y, 0)
    val yTo = Math.min(yFrom + cropParams.height, image.height)
    for (y in yFrom..(yTo - 1)) {
        for (x in xFrom..(xTo - 1)) {
            if (getAlpha(image.getPixel(x, y)) == 0) { // Transparent point
                // Neighbour bounds are checked against the whole image, not the crop rectangle.
                // The else-if chain adds a pixel at most once even when several neighbours are
                // opaque.
                if ((y - 1) >= 0 && getAlpha(image.getPixel(x, y - 1)) != 0) {
                    borderPoints.add(Point(x, y))
                } else if ((y + 1) < height && getAlpha(image.getPixel(x, y + 1)) != 0) {
                    borderPoints.add(Point(x, y))
                } else if ((x - 1) >= 0 && getAlpha(image.getPixel(x - 1, y)) != 0) {
                    borderPoints.add(Point(x, y))
                } else if ((x + 1) < width && getAlpha(image.getPixel(x + 1, y)) != 0) {
                    borderPoints.add(Point(x, y))
                }
            }
        }
    }
    return borderPoints
}

// Paints white circles at the border points and the original bitmap on top of them
fun drawBorder(bitmap: Bitmap, radius: Float, border: List<Point>): Bitmap {
    // The circles are drawn first and the bitmap is drawn over them. White therefore shows only
    // where the source is transparent, producing an outline and not covering the image.
    val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)
    val paint = Paint()
    paint.color = Color.WHITE
    for (point in border) {
        canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
    }
    canvas.drawBitmap(bitmap, 0f, 0f, null)
    return result
}

/**
 * Extracts the top byte of an ARGB int. For example, 0x80FF0000 gives 0x80, which is 128. The mask
 * removes the sign bits that the arithmetic shift copies in for alpha values of 128 and above.
 */
fun getAlpha(color: Int): Int = color shr 24 and 0xff
