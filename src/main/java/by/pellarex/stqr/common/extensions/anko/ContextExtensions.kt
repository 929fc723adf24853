package by.pellarex.stqr.common.extensions.anko

import android.content.Context
import android.view.WindowManager

object ContextExtensions {
    /**
     * dp to whole pixels, truncated: 10 at density 1.5 gives 15, 3 gives 4.
     */
    fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

    fun Context.getWindowManager(): WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
