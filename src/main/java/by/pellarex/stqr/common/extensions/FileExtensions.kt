package by.pellarex.stqr.common.extensions

import java.io.File
import java.io.InputStream

/**
 * Replaces the file's content with the stream's and closes the stream.
 */
fun File.copyInputStreamToFile(inputStream: InputStream) {
    inputStream.use { input ->
        outputStream().use { input.copyTo(it) }
    }
}
