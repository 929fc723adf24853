// Stand-in for Firebase Remote Config: fetch reads the values from a local properties file (key=value
// lines) named by the system property "stqr.remoteconfig.file", and activate makes them the ones
// read. It has no values of its own: with no file every key is absent, so getString gives "" and
// getBoolean false, as the real one does for absent keys. Free mode would pass the subscription
// check, so the local file can't turn it on: its androidFreeMode is dropped.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }

    private var fetched = Properties()
    private var active = Properties()

    /**
     * Reads the file on every call; fails when the file named can't be read.
     */
    fun fetch(minimumFetchIntervalInSeconds: Long): Task<Void> = try {
        val values = Properties()
        System.getProperty("stqr.remoteconfig.file")?.let { name -> File(name).reader().use { values.load(it) } }
        values.remove("androidFreeMode")
        fetched = values
        Tasks.forResult(null)
    } catch (e: IOException) {
        Tasks.forException(e)
    }

    /**
     * The result tells whether the fetched values differ from those read before.
     */
    fun activate(): Task<Boolean> {
        val changed = active != fetched
        active = fetched
        return Tasks.forResult(changed)
    }

    fun getString(key: String): String = active.getProperty(key, "")

    /**
     * True for the texts the real one takes as true: 1, true, t, yes, y, on (any case).
     */
    fun getBoolean(key: String): Boolean = getString(key).lowercase() in setOf("1", "true", "t", "yes", "y", "on")
}
