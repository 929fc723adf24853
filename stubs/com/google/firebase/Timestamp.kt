// Stand-in for Firebase's Timestamp: a point in time as seconds and nanoseconds since the epoch.
// The Firestore stand-in puts one into a null @ServerTimestamp property when it writes.
package com.google.firebase

class Timestamp(val seconds: Long, val nanoseconds: Int) {

    companion object {
        @JvmStatic
        fun now(): Timestamp {
            val millis = System.currentTimeMillis()
            return Timestamp(millis / 1000, (millis % 1000).toInt() * 1_000_000)
        }
    }
}
