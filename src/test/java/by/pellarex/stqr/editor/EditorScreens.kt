package by.pellarex.stqr.editor

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.R
import by.pellarex.stqr.common.utils.newInternalPngFile
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.presentation.main.activity.MainActivity

/**
 * The editor as the camera opens it: a white 1000 px photo (the editor's working size) with a red
 * square, saved as photo.png, handed to MainActivity with auto-crop on.
 */
internal object EditorScreens {

    fun open(): MainActivity {
        val app = AppHost.app
        ApplicationSettings(app).autoCropOn = true
        val photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
        photo.eraseColor(Color.WHITE)
        Canvas(photo).drawRect(300f, 300f, 700f, 700f, Paint().apply { color = Color.RED })
        val file = app.newInternalPngFile("photo")
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return AppHost.start(Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_FILE_PATH, file.absolutePath)) as MainActivity
    }

    fun click(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        AppHost.settle(main)
    }

    /** Picks the colour at position in the colour picker on screen. */
    fun pick(main: MainActivity, position: Int) {
        main.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppHost.settle(main)
    }

    /** A one-finger drag from (x0, y) to (x1, y), bowed down by 20 px in its middle. */
    fun stroke(v: View, x0: Float, x1: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0))
        for (i in 1..10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y + 20 - Math.abs(i - 5) * 4f, 0))
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y, 0))
    }

    fun render(v: View): Bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }
}
