// Stand-in for Firebase Storage: a replacement of the file server that keeps the files under a
// local folder, named by the system property "stqr.storage.dir" (by default stqr-storage under
// java.io.tmpdir). A reference's path is the file's path under that folder.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FirebaseStorage private constructor() {

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }

    /**
     * The root of the folder.
     */
    val reference = StorageReference("")
}

class StorageReference internal constructor(private val path: String) {

    private val file: File
        get() = File(System.getProperty("stqr.storage.dir")
            ?: File(System.getProperty("java.io.tmpdir"), "stqr-storage").path, path)

    fun child(pathString: String) = StorageReference(if (path.isEmpty()) pathString else "$path/$pathString")

    /**
     * Copies the file behind a file: Uri in; fails when it can't be read. The metadata is not kept.
     */
    fun putFile(uri: Uri, metadata: StorageMetadata): Task<Void> = task {
        File(uri.path!!).copyTo(file, overwrite = true)
        null
    }

    /**
     * Fails when there is no file or it is larger than maxDownloadSizeBytes.
     */
    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> = task {
        if (file.length() > maxDownloadSizeBytes) {
            throw IOException("$path is larger than $maxDownloadSizeBytes bytes")
        }
        file.readBytes()
    }

    /**
     * A file: Uri of the stored copy; fails when there is none.
     */
    val downloadUrl: Task<Uri>
        get() = task {
            if (!file.isFile) throw FileNotFoundException("$path does not exist")
            Uri.fromFile(file)
        }

    private fun <T> task(block: () -> T?): Task<T> = try {
        Tasks.forResult(block())
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}
