/*
 * Saves bitmaps as WEBP files on the device, mirrors them to Firebase Storage under the same path,
 * and reads them back preferring the local copy. upload first calls compressAndSave, then uploads
 * the saved file only when uploadAllowed is true. getImage looks the path up locally before
 * downloading, and reuploadImage chains getImage and upload to copy an image to a new path. All
 * state lives in the companion object, so uploadAllowed is shared by every caller.
 */
package by.pellarex.stqr.interactors

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import by.pellarex.stqr.common.utils.newPicture
import by.pellarex.stqr.presentation.main.common.BitmapFileManager

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal class ImageUploader {

    enum class Error {
        IMAGE_TOO_BIG,
        NO_CONNECTION,
        CANT_SAVE_FILE
    }

    companion object {
        /**
         * When false, upload keeps only the local file and still reports success with no error.
         */
        var uploadAllowed = true

        fun upload(bitmap: Bitmap, path: String, completion: (Boolean, Error?) -> Unit) {
            val file = compressAndSave(bitmap, path)

            if (file != null && uploadAllowed) {
                val imgUri = Uri.fromFile(file)
                val storage = FirebaseStorage.getInstance()
                val storageRef = storage.reference
                val imgRef = storageRef.child(path)
                val metadata = StorageMetadata.Builder().setContentType("image/png").build()

                imgRef.putFile(imgUri, metadata)
                    .addOnSuccessListener {
                        completion(true, null)
                    }
                    .addOnFailureListener {
                        println(it.localizedMessage)
                        // Size uses integer division into kilobytes: a 150 KB file reports
                        // IMAGE_TOO_BIG, while 102500 bytes gives 100 and reports NO_CONNECTION.
                        // The actual failure cause is only logged.
                        val sizeInKb = file.length()/1024
                        if (sizeInKb > 100) {
                            completion(false, Error.IMAGE_TOO_BIG)
                        } else {
                            completion(false, Error.NO_CONNECTION)
                        }
                    }
            } else if (file != null) {
                completion(true, null)
            } else {
                completion(false, Error.CANT_SAVE_FILE)
            }
        }

        fun compressAndSave(bitmap: Bitmap, path: String): File? {
            try {
                val file = newPicture(path)

                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 80, out)
                    out.flush()
                }
                println("img saved with size: ${file.length()/1024} kb")

                return file
            } catch (e: IOException) {
                println(e.localizedMessage)
                return null
            }
        }

        fun getImage(context: Context, imgUrl: String, completion: (Bitmap?) -> Unit) {
            val path = newPicture(imgUrl).path
            BitmapFileManager(context).readBitmapByPath(path)?.let {
                completion(it)
            } ?: run {
                val storage = FirebaseStorage.getInstance()
                val storageRef = storage.reference
                val imgRef = storageRef.child(imgUrl)

                // The download fails if the stored object exceeds 120 KB, and that failure reaches
                // the completion as null.
                imgRef.getBytes(120*1024)
                    .addOnSuccessListener {
                        // decodeByteArray returns null for bytes it cannot decode, so completion
                        // can get null even after a successful download.
                        completion(BitmapFactory.decodeByteArray(it, 0, it.size))
                    }
                    .addOnFailureListener {
                        println(it.localizedMessage)
                        completion(null)
                    }
            }
        }

        fun reuploadImage(context: Context, imgUrl: String, newImgUrl: String, completion: (Boolean) -> Unit) {
            getImage(context, imgUrl) { bitmap ->
                bitmap?.let {
                    // The error kind from upload is dropped, so callers only see success or
                    // failure.
                    upload(it, newImgUrl) { success, _ ->
                        completion(success)
                    }
                } ?: run {
                    completion(false)
                }
            }
        }
    }

}
