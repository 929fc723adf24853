// Stand-in for Fotoapparat's PendingResult (io.fotoapparat.result): a result handed to its
// callback on the main thread. Written from the project's callers.
package io.fotoapparat.result

import android.os.Handler
import android.os.Looper

class PendingResult<T>(private val value: T) {

    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(value) }
    }
}
