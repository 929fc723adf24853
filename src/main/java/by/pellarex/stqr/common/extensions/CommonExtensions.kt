package by.pellarex.stqr.common.extensions

import android.os.Build

/**
 * Seconds since the epoch, with the milliseconds as the fraction.
 */
fun currentTimestump(): Double = System.currentTimeMillis() / 1000.0

fun isLollipop(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
