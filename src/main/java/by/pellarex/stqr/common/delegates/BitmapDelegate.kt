/*
 * Delegates a Bitmap property to an in-memory cache backed by a file named by name. A read loads
 * the file only while the cache is empty. A write updates the cache at once and saves the file on
 * a background thread through doAsync. The file path is resolved once, on first use.
 */
package by.pellarex.stqr.common.delegates

import android.content.Context
import android.graphics.Bitmap
import by.pellarex.stqr.common.extensions.anko.AsyncExtension.doAsync
import by.pellarex.stqr.presentation.main.common.BitmapFileProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class BitmapDelegate(context: Context,
                     val fileProvider:BitmapFileProvider,
                     val name:String) : ReadWriteProperty<Any?, Bitmap?> {

    private var value: Bitmap? = null
    /**
     * Lazy caches a null result as well, so if path lookup fails once, reads never touch the file
     * again.
     */
    private val path:String? by lazy {
        getPath(context)
    }

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): Bitmap? {
        // A failed or missing read leaves value null, so each later get tries the file again.
        if ((value == null) && (path != null)) {
            try {
                value = fileProvider.readBitmapByPath(path!!)
            } catch (ex:Exception) {
                ex.printStackTrace()
            }
        }

        return value
    }

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: Bitmap?)  {
        // Updating the cache before the async write lets this getter return the new bitmap at
        // once.
        this.value = value
        doAsync {
            fileProvider.writeBitmap(value, name)
        }
    }

    private fun getPath(context: Context) : String? {
        try {
            return fileProvider.newMediaFile(context, name).toString()
        } catch (ex:Exception) {
            return null
        }
    }


}
