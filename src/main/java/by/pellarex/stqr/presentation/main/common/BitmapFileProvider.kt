/*
 * Declares the bitmap read, write and file-creation contract that BitmapFileManager fulfils: reads
 * take nullable locations and may return null, and writes may throw I/O or security exceptions.
 */
package by.pellarex.stqr.presentation.main.common

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URI

interface BitmapFileProvider {

    fun readBitmapByPath(path: String?): Bitmap?

    fun readBitmapByUri(uri: URI?): Bitmap?

    @Throws(IOException::class, SecurityException::class, FileNotFoundException::class)
    fun writeBitmap(bitmap: Bitmap?, name: String): File?

    fun newMediaFile(context: Context, name: String): File?

}
