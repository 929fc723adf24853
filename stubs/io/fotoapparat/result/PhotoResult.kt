// Stand-in for Fotoapparat's PhotoResult (io.fotoapparat.result): the photo taken by the camera
// stand-in. Written from the project's callers.
package io.fotoapparat.result

import android.graphics.Bitmap
import java.io.File

class PhotoResult(private val bitmap: Bitmap) {

    /**
     * Writes the photo as PNG; the result is available once the file is written.
     */
    fun saveToFile(file: File): PendingResult<Unit> {
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return PendingResult(Unit)
    }
}
