// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): runtime permissions as an
// Observable, over the platform's permission request. Written from the project's callers.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

/**
 * The activity must be a ComponentActivity: its result registry asks the system
 * (ActivityCompat.requestPermissions) and hands back the answer.
 */
class RxPermissions(private val activity: Activity) {

    /**
     * Emits once, true when every permission is granted. Permissions already granted are not
     * asked again; when all are, no request is made. Disposing drops a pending request.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(true)
            emitter.onComplete()
            return@create
        }
        val launcher: ActivityResultLauncher<Array<String>> = (activity as ComponentActivity).activityResultRegistry
                .register("rxpermissions_" + nextKey.getAndIncrement(),
                        ActivityResultContracts.RequestMultiplePermissions()) { result ->
                    // A cancelled request gives an empty result, so it counts as refused.
                    emitter.onNext(missing.all { result[it] == true })
                    emitter.onComplete()
                }
        emitter.setCancellable { launcher.unregister() }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        private val nextKey = AtomicInteger()
    }
}
