/*
 * A FrameLayout container whose whole content comes from the control_text_settings layout,
 * inflated once in each constructor.
 */
package by.pellarex.stqr.presentation.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import by.pellarex.stqr.R

class TextControlsView : FrameLayout {

    constructor(context: Context) : super(context) {
        // Passing true attaches the inflated views directly as children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.control_text_settings, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.control_text_settings, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.control_text_settings, this, true)
    }


}
