/*
 * A Robolectric test of FinishFragment. It writes a solid red PNG into the app's files directory,
 * opens the fragment with that path and waits for the image to appear. It then checks that back
 * keeps the screen, that the share button launches nothing until a matching launcher activity is
 * registered, and that done moves to the camera.
 */
package by.pellarex.stqr.settings

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.presentation.main.activity.CameraActivity
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.fragment.FinishFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

class FinishFragmentTest : AppTest() {

    @Test
    fun showsStickerFileAndItsButtonsWork() {
        val main = AppHost.launch() as MainActivity
        val file = File(main.filesDir, "done.png")
        val sticker = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { sticker.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The fragment receives only the file's path, under ARG_FILE_PATH.
        main.pushFragment(FinishFragment().apply { arguments = Bundle().apply { putString(FinishFragment.ARG_FILE_PATH, file.path) } })
        AppHost.settle(main)
        // Picasso hands the decoded file back after a delay on its own thread's clock.
        val image = main.findViewById<ImageView>(R.id.sticker)
        // The loop polls for up to ten seconds of real time. It alternates main-looper idling with
        // short sleeps because the image is delivered across threads.
        val end = System.currentTimeMillis() + 10_000
        while (image.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }
        val shown = image.drawable as BitmapDrawable
        assertEquals(Color.RED, shown.bitmap.getPixel(shown.bitmap.width / 2, shown.bitmap.height / 2))

        main.onBackPressed()
        // Back neither finishes the activity nor leaves this screen, since the done button is
        // still shown.
        assertFalse(main.isFinishing)
        assertTrue(main.findViewById<View>(R.id.btn_done).isShown)

        main.findViewById<View>(R.id.btn_telegram).performClick()
        AppHost.settle(main, 2)
        // No activity matches the share target yet, so nothing is launched.
        assertTrue(AppHost.external.isEmpty())
        val telegram = ComponentName("org.telegram.messenger", "org.telegram.ui.LaunchActivity")
        // Registering the launcher component makes the second click start exactly that component.
        shadowOf(main.packageManager).addActivityIfNotPresent(telegram)
        shadowOf(main.packageManager).addIntentFilterForActivity(telegram, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        main.findViewById<View>(R.id.btn_telegram).performClick()
        AppHost.settle(main, 2)
        assertEquals(telegram, AppHost.external.single().component)

        main.findViewById<View>(R.id.btn_done).performClick()
        assertTrue(AppHost.settle(main) is CameraActivity)
        assertTrue(main.isFinishing)
    }
}
