/*
 * Keeps where a bitmap sits on screen (focus point, scale, rotation) and draws it through a matrix
 * rebuilt on every draw, optionally with a dashed border that follows the same transform. Gesture
 * handlers change the fields, and getMatrixForPath gives the reverse mapping from screen space to
 * bitmap space. calculateCenter sets the rotation pivot and should run before drawing. The paint
 * and path objects are transient, so they are left out of Java serialization.
 */
package by.pellarex.stqr.presentation.main.view.eraser

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF

import by.pellarex.stqr.presentation.base.common.SerializableMatrix

import java.io.Serializable

import kotlin.math.max
import kotlin.math.min

internal data class Image(
    val transformMatrix: SerializableMatrix = SerializableMatrix(),
    var focusX: Float = 0f,
    var focusY: Float = 0f,
    var centerX: Float = 0f,
    var centerY: Float = 0f,
    var scaleFactor: Float = 0.8f,
    var rotationDegree: Float = 0f
) : Serializable {

    @Transient
    private val bitmapPaint = Paint()

    @Transient
    private val borderPaint = Paint()

    @Transient
    private val borderPath = Path()

    /**
     * The center is half the scaled size. For example, a 200x100 bitmap at scale 0.8 gives (80,
     * 40). A null bitmap leaves the old center in place.
     */
    fun calculateCenter(scaledBitmap: Bitmap?) {
        if (scaledBitmap != null) {
            centerX = scaledBitmap.width * scaleFactor / 2f
            centerY = scaledBitmap.height * scaleFactor / 2f
        }
    }

    fun drawOnCanvas(canvas: Canvas,
                     bitmap: Bitmap?,
                     border: Int?,
                     skipTransform: Boolean = false) {
        // The matrix is reset so transforms don't build up across frames. With skipTransform the
        // bitmap is drawn untransformed. Otherwise it is scaled, rotated around the scaled center,
        // then shifted so that center lands on the focus point.
        transformMatrix.reset()
        if (!skipTransform) {
            transformMatrix.postScale(scaleFactor, scaleFactor)
            transformMatrix.postRotate(rotationDegree, centerX, centerY)
            transformMatrix.postTranslate(focusX - centerX, focusY - centerY)
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, transformMatrix, bitmapPaint)
            // The border is built from the unscaled bitmap size because drawBorder applies the
            // same matrix to it.
            border?.let { drawBorder(bitmap.width.toFloat(), bitmap.height.toFloat(), canvas, it) }
        }
    }

    private fun drawBorder(width: Float, height: Float, canvas: Canvas, color: Int) {
        borderPath.reset()
        val rect = RectF(0f, 0f, width, height)
        borderPath.addRect(rect, Path.Direction.CW)
        borderPath.transform(transformMatrix) // применяем трансформации к borderPath
        with(borderPaint) {
            isAntiAlias = true
            isDither = true
            this.color = color
            style = Paint.Style.STROKE
            pathEffect = DashPathEffect(floatArrayOf(PATH_EFFECT_FIRST, PATH_EFFECT_SECOND), 0f)
            strokeWidth = PATH_STROKE_WIDTH
        }
        canvas.drawPath(borderPath, borderPaint)
    }

    /**
     * Undoes drawOnCanvas's transform by running its steps in reverse order with opposite values.
     * This maps screen points back to bitmap pixels.
     */
    fun getMatrixForPath(): Matrix {
        val matrix = Matrix()
        matrix.postTranslate(centerX - focusX, centerY - focusY)
        matrix.postRotate(-rotationDegree, centerX, centerY)
        matrix.postScale(1 / scaleFactor, 1 / scaleFactor)

        return matrix
    }

    fun handleMoving(delta: PointF) {
        focusX += delta.x
        focusY += delta.y
    }

    fun handleRotation(degreesDelta: Float) {
        // The delta is subtracted, so the stored rotation turns the opposite way to the incoming
        // value.
        rotationDegree -= degreesDelta
    }

    fun handleScaling(scaleFactor: Float) {
        // The result is clamped to the range 0.02 to 3. For example, 2.5 × 1.5 = 3.75 becomes 3.
        this.scaleFactor = max(MIN_SCALE_FACTOR, min(this.scaleFactor * scaleFactor, MAX_SCALE_FACTOR))
    }

    companion object {
        private const val MAX_SCALE_FACTOR = 3f
        private const val MIN_SCALE_FACTOR = 0.02f

        private const val PATH_STROKE_WIDTH = 2f
        private const val PATH_EFFECT_FIRST = 8f
        private const val PATH_EFFECT_SECOND = 5f
    }
}
