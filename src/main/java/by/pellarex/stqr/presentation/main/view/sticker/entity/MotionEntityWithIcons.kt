/*
 * Base for motion entities that draw a close icon on the top-right corner while selected, and that
 * widen hit testing by the icon width. pointInLayerRect records in tapOnIcon whether the hit
 * landed on the icon, so callers read that flag after the hit test.
 */
package by.pellarex.stqr.presentation.main.view.sticker.entity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF

import java.io.Serializable

import team.uptech.motionviews.utils.MathUtils
import team.uptech.motionviews.viewmodel.Layer
import team.uptech.motionviews.widget.entity.MotionEntity

abstract class MotionEntityWithIcons(layer: Layer, canvasWidth: Int, canvasHeight: Int) : MotionEntity(layer, canvasWidth, canvasHeight), Serializable {
    var tapOnIcon: Boolean = false

    var closeIcon: Bitmap? = null

    override fun drawSelectedBg(canvas: Canvas) {
        super.drawSelectedBg(canvas)

        closeIcon?.let {
            val matrixValues = FloatArray(9)
            matrix.getValues(matrixValues)

            // Rotation in degrees, read from the entity matrix's skew and scale terms.
            val angle = Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X].toDouble(),
                    matrixValues[Matrix.MSCALE_X].toDouble()) * (180 / Math.PI)).toFloat()
            val matrix = Matrix()
            // The icon is centered on destPoints[2] and destPoints[3], the mapped top-right
            // corner.
            val x = destPoints[2] - it.width / 2f
            val y = destPoints[3] - it.height / 2f
            matrix.setTranslate(x, y)
            matrix.postRotate(-angle, x, y)

            canvas.drawBitmap(it, x, y, null)
        }
    }

    override fun pointInLayerRect(point: PointF): Boolean {
        // The matrix and destPoints are refreshed here, so the test does not depend on an earlier
        // draw.
        updateMatrix()
        matrix.mapPoints(destPoints, srcPoints)

        val iconWidth = closeIcon?.width ?: 0
        // Each corner is pushed outward by the icon width, which is 0 when there is no icon, so
        // the icon's area counts as inside.
        pA.x = destPoints[0] - iconWidth
        pA.y = destPoints[1] - iconWidth
        pB.x = destPoints[2] + iconWidth
        pB.y = destPoints[3] - iconWidth
        pC.x = destPoints[4] + iconWidth
        pC.y = destPoints[5] + iconWidth
        pD.x = destPoints[6] - iconWidth
        pD.y = destPoints[7] + iconWidth

        // The widened quad is tested as two triangles split along the A–C diagonal.
        val isInside = MathUtils.pointInTriangle(point, pA, pB, pC) || MathUtils.pointInTriangle(point, pA, pD, pC)
        // Both axes must lie within iconWidth of pB. With pB (500,100) and width 48, a tap at
        // (470,130) hits the icon.
        tapOnIcon = isInside && (Math.abs(point.x - pB.x) <= iconWidth && Math.abs(point.y - pB.y) <= iconWidth)
        return isInside
    }
}
