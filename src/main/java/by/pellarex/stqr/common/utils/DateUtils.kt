/*
 * Turns epoch milliseconds into a yyyyMMdd_HHmmss timestamp in the device's locale and time zone.
 */
package by.pellarex.stqr.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun formatToSimpleDate(date: Long): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        .format(Date(date))
