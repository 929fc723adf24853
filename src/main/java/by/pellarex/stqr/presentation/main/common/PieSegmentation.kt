/*
 * Resizes the input so its larger side is 1000. It then fills a same-size ARGB_8888 bitmap with
 * brandGrey and passes it to maskInvertBitmap, together with either a segmentation mask or the
 * resized image itself. With segmentation enabled, a model read from the assets runs once through
 * PIEProcessor, and both are released before the result is built. The call returns that overlay
 * paired with the resized image, or null for a null bitmap.
 */
package by.pellarex.stqr.presentation.main.common

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.scaleDown
import com.seltatia.ai.PIEProcessor
import java.io.ByteArrayOutputStream
import java.io.InputStream

class PieSegmentation {

    fun process(
        context: Context,
        bitmap: Bitmap?,
        pieEnabled: Boolean
    ): Pair<Bitmap, Bitmap>? {
        if (bitmap == null) {
            return null
        }
        val timeStart = System.currentTimeMillis()

        // Scales the working image, up or down, so its larger side is maxImgSize (1000).
        val image = bitmap.scaleDown(maxImgSize, false)

        if (pieEnabled) {
            val model = context.assets.open("prsm_sgm_exp28.pie")
            // use closes the asset stream even if reading fails; the whole model is held in memory
            // as bytes.
            val buffer = model.use { it.readBytesWithEstimatedSize(16384) }

            val pieProcessor = PIEProcessor()
            val pieModel = pieProcessor.loadModel(buffer, false)

            val mask = pieProcessor.segmentation(image, pieModel)
            // The mask is taken before release, and later steps touch only the mask and image.
            pieModel.release()
            pieProcessor.release()

            val invertMask = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)

            invertMask.eraseColor(ContextCompat.getColor(context, R.color.brandGrey))
            invertMask.maskInvertBitmap(mask)

            // Timing is printed only on the segmentation path.
            val duration = System.currentTimeMillis() - timeStart
            "img process time: ${duration.toFloat() / 1000}".also { println(it) }

            return Pair(invertMask, image)
        } else {
            val invertMask = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)

            invertMask.eraseColor(ContextCompat.getColor(context, R.color.brandGrey))
            invertMask.maskInvertBitmap(image)

            return Pair(invertMask, image)
        }
    }

    private fun InputStream.readBytesWithEstimatedSize(estimatedSize: Int = DEFAULT_BUFFER_SIZE): ByteArray {
        // If available() reports 0, the buffer starts at 16384 bytes and grows as copyTo writes
        // more.
        val buffer = ByteArrayOutputStream(maxOf(estimatedSize, this.available()))
        copyTo(buffer)
        return buffer.toByteArray()
    }

    companion object {
        val instance = PieSegmentation()

        val maxImgSize = 1000f
    }
}
