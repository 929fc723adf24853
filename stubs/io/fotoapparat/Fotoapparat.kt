// Stand-in for Fotoapparat (io.fotoapparat.Fotoapparat), the camera. There is no camera device:
// each lens "sees" one plain frame, a solid shape centred on a light plain background (a red
// circle for the front lens, a blue square for the back one), shown as the preview and saved by
// takePicture. Written from the project's callers.
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraRenderer

private const val PHOTO_WIDTH = 720
private const val PHOTO_HEIGHT = 960

/**
 * The lenses the device offers to the lens position selectors.
 */
private val deviceLenses = listOf(LensPosition.Back, LensPosition.Front)

class Fotoapparat(
        context: Context,
        private val view: CameraRenderer,
        scaleType: ScaleType,
        lensPosition: Collection<LensPosition>.() -> LensPosition?,
        cameraConfiguration: CameraConfiguration
) {

    private var lens: LensPosition? = deviceLenses.lensPosition()

    fun start() {
        view.showPreview(lens)
    }

    fun stop() {
        view.showPreview(null)
    }

    fun switchTo(lensPosition: Collection<LensPosition>.() -> LensPosition?, cameraConfiguration: CameraConfiguration) {
        lens = deviceLenses.lensPosition()
        view.showPreview(lens)
    }

    /**
     * A photo of what the selected lens sees.
     */
    fun takePicture(): PhotoResult {
        val bitmap = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888)
        drawFrame(Canvas(bitmap), PHOTO_WIDTH, PHOTO_HEIGHT, lens)
        return PhotoResult(bitmap)
    }
}

/**
 * The frame a lens sees, drawn over width x height: a dark grey background and, centred, a shape
 * 0.6 of the shorter side across.
 */
internal fun drawFrame(canvas: Canvas, width: Int, height: Int, lens: LensPosition?) {
    canvas.drawColor(Color.rgb(48, 48, 48))
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val cx = width / 2f
    val cy = height / 2f
    val r = minOf(width, height) * 0.3f
    if (lens == LensPosition.Front) {
        paint.color = Color.rgb(220, 40, 40)
        canvas.drawCircle(cx, cy, r, paint)
    } else {
        paint.color = Color.rgb(30, 80, 200)
        canvas.drawRect(cx - r, cy - r, cx + r, cy + r, paint)
    }
}
