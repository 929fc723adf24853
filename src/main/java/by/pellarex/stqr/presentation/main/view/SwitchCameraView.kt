/*
 * A white-tinted image view used as a camera toggle. Clicks are throttled to one per second, and
 * the tint darkens while the view is pressed.
 */
package by.pellarex.stqr.presentation.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import by.pellarex.stqr.R

class SwitchCameraView : AppCompatImageView {

    constructor(context: Context) : super(context) {
        setColorFilter(ContextCompat.getColor(context, R.color.white))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setColorFilter(ContextCompat.getColor(context, R.color.white))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setColorFilter(ContextCompat.getColor(context, R.color.white))
    }

    private val CLICK_DELAY = 1000 //milliseconds
    private var lastClickTime = 0L
    fun setToggleListener(body: () -> Unit) {
        setOnClickListener {
            // Only accepted taps update lastClickTime. A tap 800 ms after an accepted one is
            // dropped, and one at 1001 ms runs body.
            if (System.currentTimeMillis() - lastClickTime > CLICK_DELAY) {
                lastClickTime = System.currentTimeMillis()
                body()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN darkens the view. Every other action restores white, including MOVE,
        // UP, CANCEL and a null event, so any movement while the finger is held also turns the
        // tint back to white.
        when (event?.action) {
            MotionEvent.ACTION_DOWN ->
                setColorFilter(ContextCompat.getColor(context, R.color.black_overlay))
            else ->
                setColorFilter(ContextCompat.getColor(context, R.color.white))
        }
        // Delegating to super keeps the normal click handling, so the listener installed by
        // setToggleListener still fires.
        return super.onTouchEvent(event)
    }
}
