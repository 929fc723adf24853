package by.pellarex.stqr.presentation.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Lies over the editor image and outlines the square the sticker is cut from. It takes no touches,
 * so they reach the image below.
 */
class Viewport : View {

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2f
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas?.drawRect(stickerRect(width, height), framePaint)
    }

    companion object {
        /**
         * The square EditorFragment.getResultBitmap crops the sticker to: 20 px in from the left
         * and right, centred vertically. For 1080x1500 it is (20, 230) to (1060, 1270).
         */
        fun stickerRect(width: Int, height: Int): Rect {
            val size = width - 40
            val top = height / 2 - size / 2
            return Rect(20, top, 20 + size, top + size)
        }
    }
}
