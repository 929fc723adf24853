package by.pellarex.stqr.common.extensions.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

object ActivityExtensions {
    /**
     * Starts activity T with the pairs as intent extras.
     */
    inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
        startActivity(Intent(this, T::class.java).putExtras(bundleOf(*params)))
    }
}
