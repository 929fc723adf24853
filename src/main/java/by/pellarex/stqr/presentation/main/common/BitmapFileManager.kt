/*
 * Decodes image files into ARGB_8888 bitmaps and writes bitmaps as PNG files created by
 * newInternalPngFile, implementing BitmapFileProvider. Sticker writes add a size check. A PNG over
 * 350 KiB is written again under the same name from a 256x256 downscale stretched back to 512x512,
 * which loses fine detail. Reads return null for a null argument instead of calling the decoder.
 */
package by.pellarex.stqr.presentation.main.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import by.pellarex.stqr.common.utils.newInternalPngFile
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI

class BitmapFileManager(val context: Context) : BitmapFileProvider {

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
     * callers get null in those cases too; ARGB_8888 keeps alpha at four bytes per pixel.
     */
    override fun readBitmapByPath(path: String?): Bitmap? {
        if (path == null) return null

        return BitmapFactory.Options()
            .apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            .let {
                BitmapFactory.decodeFile(path, it)
            }
    }

    /**
     * Decodes the file named by the URI's string form, with the same options and null results as
     * readBitmapByPath.
     */
    override fun readBitmapByUri(uri: URI?): Bitmap? {
        if (uri == null) return null

        return BitmapFactory.Options()
            .apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            .let {
                BitmapFactory.decodeFile(uri.toString(), it)
            }
    }

    @Throws(IOException::class, SecurityException::class, FileNotFoundException::class)
    override fun writeBitmap(bitmap: Bitmap?, name: String): File {
        val file = context.newInternalPngFile(name)
        val outputStream = FileOutputStream(file)
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()

        return file
    }

    /**
     * write bitmap as png; if the file exceeds MAX_STICKER_SIZE,
     * it is rewritten with writeCompressedStickerBitmap
     */
    @Throws(IOException::class, SecurityException::class, FileNotFoundException::class)
    fun writeStickerBitmap(bitmap: Bitmap?, name: String): File {
        val file = context.newInternalPngFile(name)
        val outputStream = FileOutputStream(file)
        bitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()

        // The length is read after close, so the byte count is final. For example, a 409600-byte
        // PNG exceeds 358400 and is rewritten, while a null bitmap leaves a 0-byte file that is
        // returned as is.
        if (file.length() > MAX_STICKER_SIZE) {
            return writeCompressedStickerBitmap(bitmap, name)
        }
        return file
    }

    /**
     * write sticker as png after scaling it down to 256x256 and back up to 512x512
     */
    @Throws(IOException::class)
    fun writeCompressedStickerBitmap(bitmap: Bitmap?, name: String): File {
        val file = context.newInternalPngFile(name)
        val outputStream = FileOutputStream(file)

        // A null bitmap yields an empty file, and the stream is closed before returning.
        if (bitmap == null) {
            outputStream.close()
            return file
        }

        // The fixed 512x512 output ignores the source aspect ratio, so non-square images end up
        // stretched.
        val temp = Bitmap.createScaledBitmap(bitmap, 256, 256, true)
        val scaleBitmap = Bitmap.createScaledBitmap(temp, 512, 512, true)

        scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()

        // The intermediate bitmaps are recycled only after compress has finished reading them.
        temp.recycle()
        scaleBitmap.recycle()

        return file
    }

    override fun newMediaFile(context: Context, name: String) = context.newInternalPngFile(name)


    companion object {
        // 350 * 1024 = 358400 bytes, compared with the written file's length.
        private const val MAX_STICKER_SIZE = 350 * 1024L //350 KByte
    }

}
