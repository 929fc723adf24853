/*
 * A custom view shows a bitmap that the user can pan, rotate and scale with gestures, and then
 * erase or paint over with strokes. Which gesture detectors receive touches depends on `state`.
 * Each stroke is stored as a PathConfig holding the color, radius, scale and path matrix in effect
 * when it began. These entries sit in undo and redo lists that are saved with the instance state.
 * Whenever the list changes, it is replayed onto a copy of the scaled bitmap (bitmapCache). onDraw
 * layers the background, the mask, that cache and any live stroke, and nothing but the eraser is
 * drawn until onSizeChanged has created drawingBitmap.
 */
package by.pellarex.stqr.presentation.main.view.eraser

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Region
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.scaleDown
import by.pellarex.stqr.presentation.base.common.SerializableMatrix
import by.pellarex.stqr.presentation.base.common.SerializablePath
import by.pellarex.stqr.presentation.main.common.PieSegmentation

import com.almeros.android.multitouch.MoveGestureDetector
import com.almeros.android.multitouch.RotateGestureDetector
import com.tinsuke.icekick.extension.freezeInstanceState
import com.tinsuke.icekick.extension.serialState
import com.tinsuke.icekick.extension.unfreezeInstanceState

import java.util.concurrent.CopyOnWriteArrayList

class EraserPanel : View {

    /**
     * STATE_STROKE_ENABLED replaces the whole surface with strokeBitmap, and onTouchEvent throws
     * on any value outside these four.
     */
    companion object {
        val STATE_ERASER = 0
        val STATE_HAND = 1
        val STATE_STROKE_ENABLED = 2
        val STATE_STROKE_DISABLED = 3
    }

    private val mMoveDetector = MoveGestureDetector(context, ImageMoveListener())
    private val mRotationDetector = RotateGestureDetector(context, ImageRotateListener())
    private val mScaleDetector = ScaleGestureDetector(context, ImageScaleListener())
    private val mEraserDetector = MoveGestureDetector(context, EraserMoveListener())
    private val eraser = Eraser(context)

    /**
     * Each of these three is restored through freezeInstanceState and unfreezeInstanceState.
     * Copy-on-write lists let the drawing loops iterate while touch callbacks add or remove
     * entries.
     */
    private val paths: MutableList<PathConfig> by serialState(CopyOnWriteArrayList<PathConfig>())
    private val pathsRedo: MutableList<PathConfig> by serialState(CopyOnWriteArrayList<PathConfig>())
    private val image: Image by serialState(Image())

    /**
     * bitmap is the input scaled by initialScale, bitmapCache is bitmap with every finished path
     * baked in, and drawingBitmap is a view-sized offscreen buffer.
     */
    private var bitmap: Bitmap? = null
    private var bitmapCache: Bitmap? = null
    private var drawingBitmap: Bitmap? = null
    private var initialScale = 0f
    var brushColor: Int? = null
    private val erasePaint = Paint()
    private val brushPaint = Paint()
    private var pathInProgress = false

    private var brushMode = false
    private val transformedPath = Path()

    /**
     * When false, only bitmapCache is drawn, so a stroke is not visible until it ends and the
     * cache is rebuilt.
     */
    private var redrawOnChange = true
    var state = STATE_HAND
    var strokeBitmap: Bitmap? = null
        set(value) {
            field = value
            invalidateView()
        }

    private var imageInitialized = false

    var onNewPathListener: OnNewPathListener? = null
    private var borderColor = ContextCompat.getColor(context, R.color.colorAccent)

    private var maskBitmap: Bitmap? = null
    private var bgBitmap: Bitmap? = null

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    init {
        initErasePaint()
    }

    /**
     * Clearing brushColor makes strokes begun afterwards record a null color, and null-color paths
     * are drawn with erasePaint.
     */
    fun setBrushMode(brushMode: Boolean) {
        this.brushMode = brushMode
        if (!brushMode) {
            brushColor = null
        }
    }

    fun setRedrawOnChange(redrawOnChange: Boolean) { this.redrawOnChange = redrawOnChange }

    /**
     * onMoveBegin records brushColor whether or not brush mode is on. The paint color only matters
     * per path, because drawPath assigns it.
     */
    fun setBrushColor(color: Int) {
        brushColor = color
        if (brushMode) {
            brushPaint.color = brushColor ?: Color.BLUE
        }
    }

    /**
     * A null bitmap is ignored and leaves the current image in place.
     */
    fun loadBitmap(bitmap: Bitmap?, bgBitmap: Bitmap? = null, maskBitmap: Bitmap? = null) {
        if (bitmap != null) {
            initImage(bitmap, bgBitmap, maskBitmap)
            invalidateCacheBitmap()
            invalidateView()
        }
    }

    /**
     * The output has the scaled bitmap's size, so a bitmap must be loaded first, because
     * createBitmap rejects a 0 size. scaleFactor is forced to 1 so that each path's width becomes
     * 2 * radius / recordedScale.
     */
    fun getResultBitmap(): Bitmap? {
        val result = Bitmap.createBitmap(
            bitmap?.width ?: 0,
            bitmap?.height ?: 0,
            Bitmap.Config.ARGB_8888
        )
        image.scaleFactor = 1F
        applyChanges(Canvas(result), false, true)
        return result.scaleDown(PieSegmentation.maxImgSize, false)
    }

    /**
     * Stroke width is the diameter, twice the radius that Eraser derives from the percentage.
     */
    fun setEraserRadius(percent: Int) {
        eraser.setRadius(percent)
        erasePaint.strokeWidth = 2 * eraser.getEraserRadius()
        brushPaint.strokeWidth = 2 * eraser.getEraserRadius()
        invalidateView()
    }

    /**
     * Strokes are baked into bitmapCache, so undo and redo must rebuild it from the remaining
     * list.
     */
    fun undo() {
        if (!paths.isEmpty()) {
            pathsRedo.add(paths[paths.lastIndex])
            paths.removeAt(paths.lastIndex)
            invalidateCacheBitmap()
            invalidateView()
        }
    }

    fun redo() {
        if (!pathsRedo.isEmpty()) {
            paths.add(pathsRedo[pathsRedo.lastIndex])
            pathsRedo.removeAt(pathsRedo.lastIndex)
            invalidateCacheBitmap()
            invalidateView()
        }
    }

    fun clearUndoRedoHistory() {
        paths.clear()
        pathsRedo.clear()
        invalidateCacheBitmap()
        invalidateView()
    }

    /**
     * The buffer is cleared first because applyCachedChanges draws over whatever it already holds.
     */
    fun invalidateView() {
        drawingBitmap?.eraseColor(Color.TRANSPARENT)
        postInvalidate()
    }

    fun invalidateCache() {
        invalidateCacheBitmap()
    }

    fun undoSize(): Int {
        return paths.size
    }

    fun redoSize(): Int {
        return pathsRedo.size
    }

    override fun onSaveInstanceState(): Parcelable? {
        return freezeInstanceState(super.onSaveInstanceState())
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        super.onRestoreInstanceState(unfreezeInstanceState(state))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!imageInitialized && bitmap != null && width != 0 && height != 0) {
            initImage(bitmap!!, bgBitmap, maskBitmap)
            invalidateCacheBitmap()
        }
        // The buffer is recreated at the new view size on every size change.
        drawingBitmap = Bitmap
            .createBitmap(width, height, Bitmap.Config.ARGB_8888)
            .copy(Bitmap.Config.ARGB_8888, true)
        invalidateView()
    }

    /**
     * Every event is consumed, even in the two stroke states, where touches do nothing.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (state) {
                STATE_ERASER -> {
                    mEraserDetector.onTouchEvent(event)
                    invalidateView()
                }
                STATE_HAND -> {
                    mMoveDetector.onTouchEvent(event)
                    mRotationDetector.onTouchEvent(event)
                    mScaleDetector.onTouchEvent(event)
                    invalidateView()
                }
                STATE_STROKE_ENABLED, STATE_STROKE_DISABLED -> { /* Nothing to do here */
                }

                else -> throw IllegalStateException("Unknown state $state")
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawSurface(canvas)
    }

    private fun drawSurface(canvas: Canvas?) {
        if (canvas == null) return

        if (state == STATE_STROKE_ENABLED && strokeBitmap != null) {
            canvas.drawBitmap(strokeBitmap!!, 0F, 0F, null)
            return
        }

        // The background and mask are drawn straight to the canvas, beneath the buffered image.
        drawingBitmap?.let {
            if (bgBitmap != null) {
                image.drawOnCanvas(canvas, bgBitmap, null)
            }
            if (maskBitmap != null) {
                image.drawOnCanvas(canvas, maskBitmap, null)
            }
            if (redrawOnChange) {
                applyCachedChanges(Canvas(it))
                canvas.drawBitmap(it, 0F, 0F, null)
            } else {
                image.drawOnCanvas(canvas, bitmapCache, borderColor)
            }
        }

        if (state == STATE_ERASER) {
            eraser.drawOnCanvas(canvas)
        }
    }

    private fun applyChanges(canvas: Canvas, needBorder: Boolean, useDefaultMatrix: Boolean = false) {
        image.drawOnCanvas(canvas, bitmap, if (needBorder) borderColor else null, useDefaultMatrix)
        drawPaths(canvas)
    }

    private fun applyCachedChanges(canvas: Canvas) {
        image.drawOnCanvas(canvas, bitmapCache, borderColor)
        if (pathInProgress) {
            drawLastPath(canvas)
        }
    }

    /**
     * The cache is drawn in bitmap coordinates, using only each path's stored matrix. Width is 2 *
     * radius / scale, so radius 20 recorded at scale 2 gives a width of 20 bitmap pixels.
     */
    private fun invalidateCacheBitmap() {
        bitmapCache = bitmap?.copy(Bitmap.Config.ARGB_8888, true)
        bitmapCache?.let { cache ->
            val tempCanvas = Canvas(cache)
            val transformedPath = Path()

            // Later paths are drawn over earlier ones, so order matters: an eraser stroke after a
            // brush stroke clears the paint.
            for (pathConfig in paths) {
                val paint = if (pathConfig.color != null) brushPaint else erasePaint
                paint.strokeWidth = 2 * pathConfig.eraserRadius / pathConfig.scale
                pathConfig.path.transform(pathConfig.matrix, transformedPath)
                drawPath(tempCanvas, transformedPath, paint, pathConfig.color)
            }
        }
    }

    /**
     * This on-screen replay adds the current image matrix and rescales the width. For example,
     * radius 20 recorded at scale 2 and viewed at scale 4 gives 2 * 20 * (4 / 2) = 80.
     */
    private fun drawPaths(canvas: Canvas?) {
        for (pathConfig in paths) {
            val paint = if (pathConfig.color != null) brushPaint else erasePaint
            paint.strokeWidth = 2 * pathConfig.eraserRadius * (image.scaleFactor / pathConfig.scale)
            pathConfig.path.transform(pathConfig.matrix, transformedPath)
            transformedPath.transform(image.transformMatrix)
            drawPath(canvas, transformedPath, paint, pathConfig.color)
        }
    }

    /**
     * This draws the stroke currently being traced, which onMoveBegin has already appended to
     * paths. It reuses the shared transformedPath and falls back to radius and scale 1 when the
     * list is empty.
     */
    private fun drawLastPath(canvas: Canvas?) {
        val lastPathConfig = paths.lastOrNull()
        lastPathConfig?.path?.transform(lastPathConfig.matrix, transformedPath)
        transformedPath.transform(image.transformMatrix)

        val paint = if (lastPathConfig?.color != null) brushPaint else erasePaint
        paint.strokeWidth = 2 * (lastPathConfig?.eraserRadius ?: 1f) * (image.scaleFactor / (lastPathConfig?.scale ?: 1f))

        drawPath(canvas, transformedPath, paint, lastPathConfig?.color)
    }

    /**
     * Only brush paths carry a color. The shared paint keeps the last color set until another
     * brush path replaces it.
     */
    private fun drawPath(canvas: Canvas?, path: Path, paint: Paint, color: Int?) {
        color?.let {
            paint.color = it
        }
        canvas?.drawPath(path, paint)
    }

    /**
     * This fits the image to the display, so 2000×1000 on a 1080×1920 display gives min(0.54,
     * 1.92) = 0.54 and a size of 1080×540. The background and mask are scaled to the same size,
     * and a null argument keeps the previous one.
     */
    private fun initImage(bitmap: Bitmap, bgBitmap: Bitmap?, maskBitmap: Bitmap?) {
        initialScale = calculateInitialScaling(bitmap)
        val firstBitmap = this.bitmap == null
        val newWidth = (bitmap.width * initialScale).toInt()
        val newHeight = (bitmap.height * initialScale).toInt()
        this.bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
        image.calculateCenter(this.bitmap)
        // The focus is centred on the display only for the first image, so later loads keep the
        // user's position.
        if (firstBitmap) {
            image.focusX = resources.displayMetrics.widthPixels / 2f
            image.focusY = resources.displayMetrics.heightPixels / 2f
        }
        if (bgBitmap != null) {
            this.bgBitmap = Bitmap.createScaledBitmap(bgBitmap, newWidth, newHeight, false)
        }
        if (maskBitmap != null) {
            this.maskBitmap = Bitmap.createScaledBitmap(maskBitmap, newWidth, newHeight, false)
        }
        // The eraser starts horizontally centred, 20 pixels plus its radius below the top.
        eraser.mEraserFocusX = newWidth / 2f
        eraser.mEraserFocusY = eraser.getEraserRadius() + 20
        imageInitialized = true
    }

    private fun calculateInitialScaling(image: Bitmap?): Float {
        if (image == null) return 0.5f
        return Math.min(
            resources.displayMetrics.widthPixels.toFloat() / image.width,
            resources.displayMetrics.heightPixels.toFloat() / image.height
        )
    }

    private fun initErasePaint() {
        erasePaint.strokeWidth = 2 * eraser.getEraserRadius()
        // CLEAR makes erase strokes set pixels to transparent. Round joins and caps give the
        // strokes smooth ends.
        erasePaint.style = Paint.Style.STROKE
        erasePaint.strokeJoin = Paint.Join.ROUND
        erasePaint.strokeCap = Paint.Cap.ROUND
        erasePaint.alpha = 0
        erasePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        brushPaint.strokeWidth = 2 * eraser.getEraserRadius()
        brushPaint.style = Paint.Style.STROKE
        brushPaint.strokeJoin = Paint.Join.ROUND
        brushPaint.strokeCap = Paint.Cap.ROUND
        // Assigning color afterwards replaces this alpha with the color's own alpha.
        brushPaint.alpha = 1
        brushPaint.color = brushColor ?: Color.BLUE
        // SRC replaces pixels under the brush with the brush color instead of blending.
        brushPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    }

    interface OnNewPathListener {
        fun onNewPath()
    }

    /**
     * This turns single-finger moves in eraser mode into a recorded path that follows the eraser's
     * focus point.
     */
    private inner class EraserMoveListener : MoveGestureDetector.SimpleOnMoveGestureListener() {

        var path = SerializablePath()

        /**
         * The entry is appended at once, so drawLastPath shows the stroke while pathInProgress is
         * true.
         */
        override fun onMoveBegin(detector: MoveGestureDetector): Boolean {
            detector.currentEvent?.let { eraser.handleMoveBeginEvent(it) }
            pathInProgress = true
            path = SerializablePath()
            paths.add(
                PathConfig(
                    path = path,
                    color = brushColor,
                    eraserRadius = eraser.getEraserRadius(),
                    scale = image.scaleFactor,
                    matrix = SerializableMatrix(image.getMatrixForPath())
                )
            )
            path.moveTo(eraser.mEraserFocusX, eraser.mEraserFocusY)
            return true
        }

        /**
         * A kept stroke clears redo history, is baked into the cache and is reported to the
         * listener. A rejected one is removed from paths.
         */
        override fun onMoveEnd(detector: MoveGestureDetector) {
            super.onMoveEnd(detector)
            if (isValidPath(paths.lastOrNull())) {
                pathsRedo.clear()
                invalidateCacheBitmap()
                onNewPathListener?.onNewPath()
            } else {
                paths.removeAt(paths.lastIndex)
            }
            pathInProgress = false
        }

        /**
         * Relative segments make the path follow the same delta the eraser moves by.
         */
        override fun onMove(detector: MoveGestureDetector): Boolean {
            val focusDelta = detector.focusDelta
            eraser.handleMoving(focusDelta)
            path.rLineTo(focusDelta.x, focusDelta.y)
            return true
        }

        /**
         * A path is valid only if it reaches the bitmap area widened by the radius on every side.
         * A bare tap holds only moveTo, so its region is empty and it is dropped.
         */
        private fun isValidPath(pathConfig: PathConfig?): Boolean {
            if (pathConfig == null) return false
            val region = Region()
            val pathCopy = Path()
            pathConfig.path.transform(pathConfig.matrix, pathCopy)
            region.setPath(
                pathCopy, Region(
                    -eraser.getEraserRadius().toInt(),
                    -eraser.getEraserRadius().toInt(),
                    eraser.getEraserRadius().toInt() + (bitmap?.width ?: width),
                    eraser.getEraserRadius().toInt() + (bitmap?.height ?: height)
                )
            )
            return !region.isEmpty
        }
    }

    private inner class ImageMoveListener : MoveGestureDetector.SimpleOnMoveGestureListener() {
        override fun onMove(detector: MoveGestureDetector): Boolean {
            val focusDelta = detector.focusDelta
            image.handleMoving(focusDelta)
            return true
        }
    }

    private inner class ImageRotateListener : RotateGestureDetector.SimpleOnRotateGestureListener() {
        override fun onRotate(detector: RotateGestureDetector): Boolean {
            image.handleRotation(detector.rotationDegreesDelta)
            return true
        }
    }

    /**
     * The center is recomputed after each scale step using the scaled bitmap.
     */
    private inner class ImageScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            image.handleScaling(detector.scaleFactor)
            image.calculateCenter(bitmap)
            return true
        }
    }
}
