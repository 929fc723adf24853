/*
 * Exercises the camera screen from a real start: launch, dismiss the paywall, then act on the
 * camera. It covers the preview and camera switch, capture with the one-time Auto crop question,
 * the gallery pick path with EXIF rotation, a missing gallery app, refused permissions and the
 * buttons leading to settings and packs. Results are read from the shown fragment, its arguments,
 * the bitmaps MainActivity holds, the latest dialog or toast, and the intents AppHost records as
 * leaving the app. The shared helpers shown and settleUntil, at the end of the file, are also used
 * by the editor tests.
 */
package by.pellarex.stqr.sticker

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.presentation.main.activity.CameraActivity
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.fragment.PackListFragment
import by.pellarex.stqr.presentation.main.fragment.editor.EditorFragment
import by.pellarex.stqr.presentation.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Every test reaches the camera through toCamera, so it starts from a new user's launch.
 */
class CameraTest : AppTest() {

    @Test
    fun flippedCaptureAsksAutoCropOnceAndOpensEditorOnPhoto() {
        // The front-camera feature is declared before the camera opens, which lets the switch
        // button change camera.
        shadowOf(AppHost.app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        shadowOf(AppHost.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true)
        val camera = toCamera()
        // The preview's centre colour shows which camera feeds it; the switch must change it.
        assertEquals(Color.rgb(220, 40, 40), previewCentre(camera))
        camera.findViewById<View>(R.id.switchCamera).performClick()
        assertEquals(Color.rgb(30, 80, 200), previewCentre(camera))

        // Auto crop has not been asked yet on a fresh install, so the first capture raises the
        // question before going on.
        camera.findViewById<View>(R.id.recordButton).performClick()
        AppHost.settle(camera)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Auto crop", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Accepting the question both turns auto crop on and marks it as asked, so later captures
        // go straight to the editor.
        val editor = shown(AppHost.settle(camera)) as EditorFragment
        val settings = ApplicationSettings(AppHost.app)
        assertTrue(settings.autoCropOn)
        assertFalse(settings.autoCropNotAsked)
        val path = editor.requireArguments().getString(EditorFragment.ARG_FILE_PATH)!!
        assertEquals("photo.png", File(path).name)
        assertFalse(editor.requireArguments().getBoolean(EditorFragment.ARG_IS_SELFIE))
        val photo = BitmapFactory.decodeFile(path)
        // The saved photo's centre matches the preview after the switch, so the capture came from
        // the camera now in use.
        assertEquals(Color.rgb(30, 80, 200), photo.getPixel(photo.width / 2, photo.height / 2))
    }

    @Test
    fun galleryPickIsCopiedToPhotoAndOpensEditorTurnedByExif() {
        shadowOf(AppHost.app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        // Auto crop off means no question on the pick and no cut, so the whole image reaches the
        // editor.
        ApplicationSettings(AppHost.app).autoCropOn = false
        val camera = toCamera()
        camera.findViewById<View>(R.id.galleryButton).performClick()
        AppHost.settle(camera)
        // AppHost.external holds intents sent out of the app; exactly one gallery pick must be
        // among them.
        val pick = AppHost.external.single { it.action == Intent.ACTION_PICK }

        // 200x100, left half red, right half blue, stored turned: EXIF says rotate 90 clockwise.
        val image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // The clip limits the second fill to the left 100 x 100, so the left half is red and the
        // right half is blue.
        Canvas(image).apply { drawColor(Color.BLUE); clipRect(0, 0, 100, 100); drawColor(Color.RED) }
        val file = File.createTempFile("pick", ".jpg")
        file.outputStream().use { image.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // EXIF orientation 6 is the rotate-90-clockwise value, as the comment above says.
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        // The file's URI is returned as the gallery result, as a picker app would return it.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        // Decoding and rotating finish over several rounds, so settling repeats until the editor
        // holds its bitmap.
        val main = settleUntil(camera) { (it as? MainActivity)?.originalBitmap != null } as MainActivity
        val path = (shown(main) as EditorFragment).requireArguments().getString(EditorFragment.ARG_FILE_PATH)!!
        assertEquals("photo.png", File(path).name)
        // The copy in photo.png is byte for byte the picked file, so the rotation is applied only
        // when decoding, never written back.
        assertTrue(File(path).readBytes().contentEquals(file.readBytes()))
        // Turned upright: 500x1000 (scaled to 1000), red on top; the whole image, nothing cut.
        val shown = main.originalBitmap!!
        // Rotating 200x100 by 90 degrees gives 100x200 with the red left half on top. Scaling the
        // larger side to 1000 gives 500x1000.
        assertEquals(500 to 1000, shown.width to shown.height)
        assertTrue(Color.red(shown.getPixel(250, 200)) > 200 && Color.blue(shown.getPixel(250, 200)) < 60)
        assertTrue(Color.blue(shown.getPixel(250, 800)) > 200)
        // Sampled along the middle row every 50 pixels, the mask is fully transparent, so no part
        // of the image was cut.
        assertTrue(main.maskLayerBitmap!!.let { m -> (0 until m.width step 50).all { Color.alpha(m.getPixel(it, 500)) == 0 } })
    }

    @Test
    fun withoutGalleryAppAToastShows() {
        shadowOf(AppHost.app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        val camera = toCamera()
        // With activity checks on, starting an intent that no installed activity handles throws,
        // so the gallery pick fails and the toast must show.
        shadowOf(AppHost.app).checkActivities(true)
        camera.findViewById<View>(R.id.galleryButton).performClick()
        AppHost.settle(camera)
        assertEquals("No gallery app found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedPermissionsShowAllowAccessAndSettingsDialog() {
        val camera = toCamera()
        // No permissions are granted in this test, so the camera has requested them; every one is
        // answered as denied.
        val request = shadowOf(camera).lastRequestedPermission
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        AppHost.settle(camera)
        assertEquals(View.VISIBLE, camera.findViewById<View>(R.id.allowAccessView).visibility)
        assertEquals(View.INVISIBLE, camera.findViewById<View>(R.id.recordButton).visibility)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Permission error", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(camera)
        val settings = AppHost.external.last()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent targets this app's own details page.
        assertEquals("package:by.pellarex.stqr", settings.dataString)
    }

    @Test
    fun settingsAndPacksButtonsOpenTheirScreens() {
        shadowOf(AppHost.app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE)
        val camera = toCamera()
        camera.findViewById<View>(R.id.ivSettingsButton).performClick()
        // Settings opens above the camera; the camera stays, so its packs button is still
        // clickable next.
        assertTrue(AppHost.settle(camera) is SettingsActivity)
        camera.findViewById<View>(R.id.packsButton).performClick()
        assertTrue(shown(AppHost.settle(camera)) is PackListFragment)
        // Opening packs finishes the camera, unlike settings.
        assertTrue(camera.isFinishing)
    }

    /** From the app's start: a new user lands on the paywall, whose No thanks leads to the camera. */
    private fun toCamera(): CameraActivity {
        // No permissions are granted here, so a test wanting the working camera grants them before
        // calling.
        val paywall = AppHost.launch()
        paywall.findViewById<View>(R.id.escButton).performClick()
        return AppHost.settle(paywall) as CameraActivity
    }

    /**
     * Draws the camera view into a bitmap of its own size and returns the centre pixel.
     */
    private fun previewCentre(camera: Activity): Int {
        val view = camera.findViewById<View>(R.id.cameraView)
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }
}

/**
 * Returns the fragment in the main fragment container, or null when none is there.
 */
internal fun shown(activity: Activity): Fragment? =
    (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragmentContainer)

/**
 * Settles up to 40 times, following whichever activity each round ends on. It returns as soon as
 * done holds; otherwise it returns the last one, and the caller's assertion fails.
 */
internal fun settleUntil(activity: Activity, done: (Activity) -> Boolean): Activity {
    var current = activity
    repeat(40) {
        current = AppHost.settle(current)
        if (done(current)) return current
    }
    return current
}
