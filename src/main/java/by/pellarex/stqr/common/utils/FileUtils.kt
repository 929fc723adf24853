/*
 * Builds File paths and share URIs for the app. Cached images sit in a stqr folder under the
 * external cache directory. Pictures and JSON files sit under the app's external files directory.
 * Each path builder creates any missing directories first, so callers can write straight away.
 * Paths come either from the Context passed in or from the application singleton.
 */
package by.pellarex.stqr.common.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import by.pellarex.stqr.presentation.StqrApplication
import com.commonsware.cwac.provider.StreamProvider
import java.io.BufferedInputStream
import java.io.File

private const val FILE_PROVIDER = "by.pellarex.stqr.fileprovider"
private const val APP_DIRECTORY_NAME = "stqr/"

/**
 * Deletes quietly: a missing file or a failed delete raises nothing.
 */
fun Context.removeInternalFile(nameWithExtension: String) {
    val file = File(getImagePath(this, nameWithExtension))
    if (file.exists()) file.delete()
}

fun getUriFromFile(file: File): Uri = StreamProvider.getUriForFile(FILE_PROVIDER, file)

fun Context.newInternalPngFile(name: String) = File(getImagePath(this, "$name.png"))

fun createAndGetMediaDir(context: Context): File {
    val file = File(context.externalCacheDir, APP_DIRECTORY_NAME)
    if(!file.exists()) {
        file.mkdirs()
    }
    return file
}

fun newPublicPicture(nameWithExtension: String) =
        File(File(StqrApplication.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES), APP_DIRECTORY_NAME).apply {
            if(!exists())
                mkdirs()
        }, nameWithExtension)

fun newPicture(nameWithExtension: String): File {
    val parts = nameWithExtension.split(Regex("/"))
    // directory parts are concatenated without a separator
    val dirs = parts.dropLast(1).fold("") { acc, part -> acc + part }

    // For "a/b/c.png" dirs is "ab", giving <external files>/ab/c.png; with no slash dirs is empty
    // and the file sits at the top level.
    return File(File(StqrApplication.instance.getExternalFilesDir(null), dirs).apply {
        if(!exists())
            mkdirs()
    }, parts.last())
}

/**
 * use closes the raw stream even when decoding throws.
 */
fun loadPictureFromRawFolder(id: Int): Bitmap {
    StqrApplication.instance.resources.openRawResource(id).use {
        return BitmapFactory.decodeStream(BufferedInputStream(it))
    }
}

/**
 * Each uid gets its own folder holding a single contents.json.
 */
fun waJsonFile(uid: String) =
        File(File(StqrApplication.instance.getExternalFilesDir(null), uid).apply {
            if(!exists())
                mkdirs()
        }, "contents.json")

private fun getImagePath(context: Context, nameWithExtension: String) =
        createAndGetMediaDir(context).toString() + File.separator + nameWithExtension
