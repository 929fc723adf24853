/*
 * Opens MainActivity as the camera would, with a generated photo path and a selfie flag, and
 * checks what the editor does with it. The checks cover the uploaded 512 sticker with background
 * cut and flip, delayed navigation when paused, the background toggle, the watermark and paywall
 * past the trial, and the upload error dialog. openEditor signs in through a real launch first, so
 * every test has a user; its hook runs between sign-in and the editor opening. Uploaded files land
 * under the directory in the stqr.storage.dir property, and a test may repoint that property to
 * make writes fail.
 */
package by.pellarex.stqr.sticker

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Instrumentation
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.Stqr
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.fragment.EmotionFragment
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import by.pellarex.stqr.presentation.main.view.sticker.entity.WatermarkEntity
import by.pellarex.stqr.presentation.main.view.sticker.CroppedMotionView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The editor opened as the camera screen opens it, on a selfie: 1000x1000 white with a green block
 * on the left (x 100-450, y 300-700), so after the flip the subject is on the right.
 */
class EditorTest : AppTest() {

    @Test
    fun doneUploadsA512StickerFlippedWithTheBackgroundCut() {
        val main = openEditor()
        main.findViewById<View>(R.id.editorDoneBtn).performClick()
        // Done runs the crop and upload in the background; the emotion screen opens once the
        // upload finishes.
        val emotion = shown(settleUntil(main) { shown(it) is EmotionFragment })!!
        val path = (emotion.requireArguments().getSerializable("Stqr") as Stqr).imageURL
        // The stored path is images/, the user id, a 36-character UUID and .png.
        assertTrue(path.matches(Regex("images/${UserFacade.instance.user!!.id}/[0-9a-f-]{36}\\.png")))

        val sticker = BitmapFactory.decodeFile(File(System.getProperty("stqr.storage.dir"), path).path)
        assertEquals(512 to 512, sticker.width to sticker.height)
        // The green block at x 100-450 lies at 550-900 after the flip. Read at 512/1000 scale, x
        // 424 is near 828, inside it, and x 110 is near 215, in the white background that was cut.
        assertTrue(isGreen(sticker.getPixel(424, 256)))
        assertEquals(0, Color.alpha(sticker.getPixel(110, 256)))
        assertEquals(0, Color.alpha(sticker.getPixel(5, 5)))
    }

    @Test
    fun aStickerUploadedWhilePausedOpensTheEmotionScreenOnResume() {
        val main = openEditor()
        // Paused before Done, so the upload finishes while the activity is not resumed.
        Instrumentation().callActivityOnPause(main)
        main.findViewById<View>(R.id.editorDoneBtn).performClick()
        settleUntil(main) { File(System.getProperty("stqr.storage.dir"), "images").walk().any { it.isFile } }
        AppHost.settle(main)
        // With the activity paused, the finished upload must not switch fragments yet.
        assertTrue(shown(main) !is EmotionFragment)
        Instrumentation().callActivityOnResume(main)
        // callActivityOnResume does not run the protected onPostResume, so it is called by
        // reflection to complete the resume the activity would get.
        FragmentActivity::class.java.getDeclaredMethod("onPostResume").apply { isAccessible = true }.invoke(main)
        assertTrue(shown(settleUntil(main) { shown(it) is EmotionFragment }) is EmotionFragment)
    }

    @Test
    fun magicButtonTogglesTheCutOut() {
        val main = openEditor()
        val view = main.findViewById<CroppedMotionView>(R.id.imageView)
        // At x 80 the flipped image shows background, which starts cut out because openEditor
        // turns auto crop on.
        assertEquals(0, Color.alpha(rendered(view)))
        main.findViewById<View>(R.id.bgButton).performClick()
        // One press brings the background back as white; a second press cuts it out again.
        assertEquals(Color.WHITE, rendered(view))
        main.findViewById<View>(R.id.bgButton).performClick()
        assertEquals(0, Color.alpha(rendered(view)))
    }

    @Test
    fun pastTheTrialTheWatermarkShowsAndTheInitialPaywallOpens() {
        // Two stickers made is past the trial, set before the editor opens so it reads the count
        // at start.
        val main = openEditor { UserFacade.instance.user!!.totalStickers = 2 }
        assertTrue(main.entities[1] is WatermarkEntity)
        // The paywall opens after a delay, covered by advancing the looper one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val paywall = shown(main) as SubscriptionFragment
        assertEquals(SubscriptionAction.MAGIC_INITIAL, paywall.requireArguments().getSerializable("Action"))
    }

    @Test
    fun aFailedUploadShowsItsDialog() {
        // Not flipped, so the image kept is the decoded one, already at the working size.
        val main = openEditor(selfie = false)
        // Storage can't write under a plain file.
        System.setProperty("stqr.storage.dir", File.createTempFile("storage", "").path)
        main.findViewById<View>(R.id.editorDoneBtn).performClick()
        settleUntil(main) { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Upload error", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertTrue(shown(main) !is EmotionFragment)
    }

    /**
     * Auto crop is turned on before the editor opens, so the editor starts with the background
     * cut.
     */
    private fun openEditor(selfie: Boolean = true, beforeEditor: () -> Unit = {}): MainActivity {
        shadowOf(AppHost.app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        ApplicationSettings(AppHost.app).autoCropOn = true
        // The launch signs in and creates the user that uploads are stored under.
        AppHost.launch()
        assertNotNull(UserFacade.instance.user)
        beforeEditor()
        val image = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)
        Canvas(image).apply { drawColor(Color.WHITE); clipRect(100, 300, 450, 700); drawColor(Color.GREEN) }
        val file = File.createTempFile("photo", ".png")
        file.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(AppHost.app, MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_FILE_PATH, file.path).putExtra(MainActivity.EXTRA_IS_SELFIE, selfie)
        // Settling repeats until the editor has decoded its working bitmap.
        return settleUntil(AppHost.start(intent)) { (it as MainActivity).originalBitmap != null } as MainActivity
    }

    /** The editor's image at view (80, centre): background after the flip, the subject before it. */
    private fun rendered(view: View): Int {
        // Draws the whole view at its own size, so the sampled point follows the view's layout.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(80, view.height / 2)
    }

    /**
     * The margins allow for colour drift from scaling and compression.
     */
    private fun isGreen(color: Int) =
        Color.alpha(color) > 250 && Color.green(color) > 200 && Color.red(color) < 60 && Color.blue(color) < 60
}
