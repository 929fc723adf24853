/*
 * Shades the parts of a motion view above and below a centered square whose side equals the view
 * width. onSizeChanged computes the band edges, and onDraw paints the bands over the parent's
 * drawing.
 */
package by.pellarex.stqr.presentation.main.view.sticker

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet

import team.uptech.motionviews.widget.MotionView

class CroppedMotionView : MotionView {

    private val overlayPaint = Paint().apply {
        style = Paint.Style.FILL
        color = Color.BLACK
        // 85 of 255 alpha gives a black overlay at about one third opacity.
        alpha = 85
    }
    var topBorder = 0
    var bottomBorder = 0

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For an example view of 1080 by 1920, topBorder is (1920 - 1080) / 2 = 420 and
        // bottomBorder is 1500.
        topBorder = (h - w) / 2
        bottomBorder = topBorder + w
    }

    override fun onDraw(canvas: Canvas?) {
        // The bands are painted after super, so they sit over the drawn entities.
        super.onDraw(canvas)

        canvas?.drawRect(0.0f, 0.0f, width.toFloat(), topBorder.toFloat(), overlayPaint)
        canvas?.drawRect(0.0f, bottomBorder.toFloat(), width.toFloat(), height.toFloat(), overlayPaint)
    }
}
