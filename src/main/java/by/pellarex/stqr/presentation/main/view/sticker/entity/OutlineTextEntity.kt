/*
 * Renders a text layer into an offscreen bitmap, with a stroked outline layout under a filled one.
 * The base entity then places that bitmap through its matrix. The color and width setters, and
 * params, rebuild the bitmap in place. The public updateEntity() rebuilds it and keeps the
 * entity's center. The bitmap is transient, so after deserialization nothing is drawn until a
 * rebuild runs.
 */
package by.pellarex.stqr.presentation.main.view.sticker.entity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import by.pellarex.stqr.presentation.main.fragment.editor.StqrTextParams

import java.io.Serializable

import team.uptech.motionviews.utils.FontProvider
import team.uptech.motionviews.viewmodel.TextLayer

/**
 * [MotionEntity] implementation that renders text
 */
class OutlineTextEntity(val textLayer: TextLayer, canvasWidth: Int, canvasHeight: Int, val fontProvider: FontProvider) : MotionEntityWithIcons(textLayer, canvasWidth, canvasHeight), Serializable {

    /* Bitmap used to draw the text into */
    @Transient
    private var bitmap: Bitmap? = null
    /**
     * The two paints get the same size and typeface in createBitmap, so their layouts line up.
     */
    private val outlinePaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    var outlineColor: Int = Color.BLACK
        set(value) {
            field = value
            // Re-renders without moving back to the previous center.
            updateEntity(false)
        }
    /**
     * Stored in the outline paint itself. A width of 0 skips drawing the outline.
     */
    var outlineWidth: Float
        get() = outlinePaint.strokeWidth
        set(value) {
            outlinePaint.strokeWidth = value
            updateEntity(false)
        }

    var textColor: Int = Color.WHITE
        set(value) {
            field = value
            updateEntity(false)
        }

    /**
     * @param textLayer [TextLayer] instance to render
     *
     * Create a [MotionEntity] that renders text
     *
     * @see [MotionEntity]
     */
    init {
        // outlineColor and textColor are initialized above this block, so the first render in init
        // already sees them.
        textPaint.style = Paint.Style.FILL
        outlinePaint.style = Paint.Style.STROKE
        outlinePaint.strokeJoin = Paint.Join.ROUND
        outlinePaint.strokeCap = Paint.Cap.ROUND
        outlinePaint.strokeWidth = 10f
        updateEntity(false)
    }

    var params: StqrTextParams? = null
        set(params) {
            field = params
            // Each of the last three assignments triggers its own re-render, and only the final
            // one reflects every value.
            params?.let {
                textLayer.text = it.textString
                outlineWidth = it.strokeWidth
                outlineColor = it.strokeColor
                textColor = it.fillColor
            }
        }

    private fun updateEntity(moveToPreviousCenter: Boolean) {
        // The center is captured before the bitmap size can change.
        val absoluteCenter = absoluteCenter()

        val reUseBmp = bitmap
        val oldBmp = bitmap
        bitmap = createBitmap(getLayer(), reUseBmp)

        // The old bitmap is recycled only when createBitmap replaced it rather than reusing it.
        if (oldBmp != null && oldBmp != bitmap && !oldBmp.isRecycled) {
            oldBmp.recycle()
        }

        //calculate source points
        val w = bitmap!!.width.toFloat()
        val h = bitmap!!.height.toFloat()
        // The ratio is capped at 3. With canvasWidth 1080, a 600-wide bitmap gives 1.8, and a
        // 200-wide one gives 3 rather than 5.4.
        holyScale = minOf(canvasWidth * 1f / w, 3.0f)

        //top-left
        srcPoints[0] = 0f
        srcPoints[1] = 0f
        //top-right
        srcPoints[2] = w
        srcPoints[3] = 0f
        //bottom-right
        srcPoints[4] = w
        srcPoints[5] = h
        //bottom-left
        srcPoints[6] = 0f
        srcPoints[7] = h
        //center
        srcPoints[8] = 0f
        srcPoints[8] = 0f
        // Only the public updateEntity() passes true.
        if (moveToPreviousCenter) {
            moveCenterTo(absoluteCenter)
        }
    }

    /**
     * @param textLayer [TextLayer] instance that has the textual settings
     * @param reUseBmp  Optional preexisting bitmap that can be reused
     *
     * Create a bitmap with the given text set of parameters
     *
     */
    private fun createBitmap(textLayer: TextLayer, reUseBmp: Bitmap?): Bitmap {
        // Font size is a fraction of the canvas width. For example, 0.05 × 1080 gives 54 px.
        textPaint.textSize = textLayer.font.size * canvasWidth
        textPaint.color = textColor
        textPaint.typeface = fontProvider.getTypeface(textLayer.font.typeface)
        outlinePaint.textSize = textLayer.font.size * canvasWidth
        outlinePaint.color = outlineColor
        outlinePaint.typeface = fontProvider.getTypeface(textLayer.font.typeface)

        val textRect = Rect()
        textPaint.getTextBounds(textLayer.text, 0, textLayer.text.length, textRect)

        // The unwrapped text bounds plus 50 px form the width both layouts wrap within.
        val textWidth = (textRect.width() + 50)
        val staticLayout = StaticLayout(textLayer.text, textPaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true)
        val staticLayoutOutline = StaticLayout(textLayer.text, outlinePaint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, true)

        val naturalHeight = staticLayoutOutline.height
        // Height is at least 13% of the canvas height. With 1920, a natural height of 120 becomes
        // 249.
        val textHeight = (canvasHeight * Math.max(0.13f, naturalHeight.toFloat() / canvasHeight.toFloat())).toInt()

        val bmp: Bitmap
        // The bitmap is reused only on an exact size match, and it is cleared first so old text
        // does not remain.
        if (reUseBmp != null && reUseBmp.width == textWidth && reUseBmp.height == textHeight) {
            bmp = reUseBmp
            bmp.eraseColor(Color.TRANSPARENT)
        } else {
            bmp = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bmp)
        canvas.save()
        // This centers the text vertically. With the numbers above, dY = (249 - 120) / 2 = 64.
        if (naturalHeight < textHeight) {
            val dY = (textHeight - naturalHeight) / 2
            canvas.translate(0f, dY.toFloat())
        }
        // The outline is drawn first so the fill covers its inner half.
        if (outlinePaint.strokeWidth > 0f) {
            staticLayoutOutline.draw(canvas)
        }
        staticLayout.draw(canvas)
        canvas.restore()
        return bmp
    }

    override fun getLayer(): TextLayer {
        return layer as TextLayer
    }

    /**
     * Renders the supplied text
     *
     * @param canvas
     * @param drawingPaint
     *
     * @see MotionEntity.drawContent
     */
    override fun drawContent(canvas: Canvas, drawingPaint: Paint?) {
        // The bitmap is null after deserialization until a rebuild runs.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap!!, matrix, drawingPaint)
        }
    }

    /**
     * Width and height come from the rendered bitmap, and are 0 while there is none.
     */
    override fun getWidth(): Int {
        return bitmap?.width ?: 0
    }

    override fun getHeight(): Int {
        return bitmap?.height ?: 0
    }

    fun updateEntity() {
        updateEntity(true)
    }

    override fun release() {
        bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }
}
