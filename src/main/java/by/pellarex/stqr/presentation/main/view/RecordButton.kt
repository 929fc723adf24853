/*
 * An image button with a circular frame background and a photo-taking image. setRecordListener
 * wraps the caller's action in a click throttle so that taps arriving within five seconds of the
 * last accepted tap are dropped.
 */
package by.pellarex.stqr.presentation.main.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat

import by.pellarex.stqr.R

class RecordButton : AppCompatImageButton {

    constructor(context: Context) : super(context) {
        background = ContextCompat.getDrawable(context, R.drawable.circle_frame_background)
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.take_photo_button))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        background = ContextCompat.getDrawable(context, R.drawable.circle_frame_background)
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.take_photo_button))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        background = ContextCompat.getDrawable(context, R.drawable.circle_frame_background)
        setImageDrawable(ContextCompat.getDrawable(context, R.drawable.take_photo_button))
    }


    /**
     * lastClickTime starts at 0, so the first tap always passes the check, since the current epoch
     * time is far above 5000.
     */
    private val CLICK_DELAY = 5000 //milliseconds
    private var lastClickTime = 0L
    fun setRecordListener(body: () -> Unit) {
        // This replaces any click listener set earlier on the button.
        setOnClickListener {
            // For example, with a tap accepted at t, a tap at t+3000 is ignored and one at t+5001
            // runs body. Ignored taps do not move lastClickTime.
            if (System.currentTimeMillis() - lastClickTime > CLICK_DELAY) {
                lastClickTime = System.currentTimeMillis()
                body()
            }
        }
    }
}
