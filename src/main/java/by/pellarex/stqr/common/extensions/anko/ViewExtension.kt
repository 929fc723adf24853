package by.pellarex.stqr.common.extensions.anko

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

object ViewExtension {
    /**
     * Reads back the colour only when the background is a plain colour; otherwise transparent.
     */
    var View.backgroundColor: Int
        get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
        set(value) = setBackgroundColor(value)

    fun setImageDrawable(imageView: ImageView, drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }
}
