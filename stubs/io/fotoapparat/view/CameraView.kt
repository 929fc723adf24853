// Stand-in for Fotoapparat's CameraView (io.fotoapparat.view): a view showing the preview of the
// camera stand-in, the same plain frame that takePicture saves. Written from the project's callers.
package io.fotoapparat.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.drawFrame

class CameraView(context: Context, attrs: AttributeSet?) : View(context, attrs), CameraRenderer {

    private var lensPosition: LensPosition? = null

    override fun showPreview(lensPosition: LensPosition?) {
        this.lensPosition = lensPosition
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lens = lensPosition
        if (lens != null) {
            drawFrame(canvas, width, height, lens)
        } else {
            canvas.drawColor(Color.BLACK)
        }
    }
}
