/*
 * A touch tool for erasing, consisting of a focus circle joined by a line to a lower handle
 * circle. handleMoveBeginEvent places the tool at the start of a gesture, handleMoving shifts it
 * by drag deltas, and drawOnCanvas renders it at the current focus. The finger rests on the
 * handle, so the focus circle stays visible above it.
 */
package by.pellarex.stqr.presentation.main.view.eraser

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.anko.ContextExtensions

class Eraser(context: Context) {

    var mEraserFocusX = 0f
    var mEraserFocusY = 0f
    /**
     * Both handle sizes are converted from dip, so they scale with screen density.
     */
    val ERASER_BOTTOM_RADIUS = with(ContextExtensions) { context.dip(10) }.toFloat()
    val ERASER_BOTTOM_LENGTH = with(ContextExtensions) { context.dip(60) }.toFloat()
    private var eraserRadius = 10f
    private val eraserToolPaint = Paint()

    init {
        initEraserToolPaint(context)
    }

    fun getEraserRadius() = eraserRadius

    fun setRadius(percent: Int) {
        // The radius grows linearly with the percentage. For example, 0 gives 10 and 100 gives
        // 160.
        eraserRadius = 10 + percent * 1.5f
    }

    // Moves the tool under the touch only when the touch is far from the current focus
    fun handleMoveBeginEvent(event: MotionEvent) {
        // A jump happens only when the focus is more than 100 px away from its target on either
        // axis. The target is offset upward so that the handle circle's centre, at focus +
        // ERASER_BOTTOM_LENGTH + ERASER_BOTTOM_RADIUS, lands exactly on the touch.
        if (Math.abs(mEraserFocusX - event.x) > 100f
            || Math.abs(mEraserFocusY - (event.y - ERASER_BOTTOM_LENGTH - ERASER_BOTTOM_RADIUS)) > 100f
        ) {
            mEraserFocusX = event.x
            mEraserFocusY = event.y - ERASER_BOTTOM_LENGTH - ERASER_BOTTOM_RADIUS
        }
    }

    fun handleMoving(delta: PointF) {
        // Deltas accumulate with no bounds, so the focus can move off the canvas.
        mEraserFocusX += delta.x
        mEraserFocusY += delta.y
    }

    private fun initEraserToolPaint(context: Context) {
        eraserToolPaint.style = Paint.Style.FILL_AND_STROKE
        eraserToolPaint.strokeWidth = 10f
        eraserToolPaint.color = ContextCompat.getColor(context, R.color.colorEraserTool)
        // The alpha is set after the colour because assigning color also overwrites the paint's
        // alpha.
        eraserToolPaint.alpha = 100
    }

    fun drawOnCanvas(canvas: Canvas) {
        canvas.drawCircle(mEraserFocusX, mEraserFocusY, eraserRadius, eraserToolPaint)
        // The line runs from the bottom edge of the focus circle to the top edge of the handle
        // circle, which sits at focus + ERASER_BOTTOM_LENGTH.
        canvas.drawLine(
            mEraserFocusX,
            mEraserFocusY + eraserRadius,
            mEraserFocusX,
            mEraserFocusY + ERASER_BOTTOM_LENGTH,
            eraserToolPaint
        )
        canvas.drawCircle(
            mEraserFocusX,
            mEraserFocusY + ERASER_BOTTOM_LENGTH + ERASER_BOTTOM_RADIUS,
            ERASER_BOTTOM_RADIUS,
            eraserToolPaint
        )
    }
}
