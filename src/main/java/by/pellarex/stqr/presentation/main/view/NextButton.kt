/*
 * A round, accent-coloured image button that shows a white forward arrow. All three view
 * constructors apply the same styling after the superclass has been built, so the button looks the
 * same whether it is created in code or inflated from XML. The background drawable depends on
 * isLollipop(): when it returns true the ripple variant is used, and otherwise the plain circle is
 * used.
 */
package by.pellarex.stqr.presentation.main.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat

import by.pellarex.stqr.R
import by.pellarex.stqr.common.extensions.getVectorDrawable
import by.pellarex.stqr.common.extensions.isLollipop

class NextButton : AppCompatImageButton {

    constructor(context: Context) : super(context) {
        setImageDrawable(context.getVectorDrawable(R.drawable.ic_arrow_forward_24dp))
        // The white colour filter tints every non-transparent pixel of the arrow drawable,
        // whatever colour the vector asset defines.
        setColorFilter(ContextCompat.getColor(context, R.color.white))
        if (isLollipop()) {
            // Assigning background replaces any background set through XML attributes, because it
            // runs after super() has applied them.
            background = ContextCompat.getDrawable(context, R.drawable.btn_circle_accent_ripple)
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.btn_circle_accent)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setImageDrawable(context.getVectorDrawable(R.drawable.ic_arrow_forward_24dp))

        setColorFilter(ContextCompat.getColor(context, R.color.white))
        if (isLollipop()) {
            background = ContextCompat.getDrawable(context, R.drawable.btn_circle_accent_ripple)
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.btn_circle_accent)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setImageDrawable(context.getVectorDrawable(R.drawable.ic_arrow_forward_24dp))
        setColorFilter(ContextCompat.getColor(context, R.color.white))
        if (isLollipop()) {
            background = ContextCompat.getDrawable(context, R.drawable.btn_circle_accent_ripple)
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.btn_circle_accent)
        }
    }
}
