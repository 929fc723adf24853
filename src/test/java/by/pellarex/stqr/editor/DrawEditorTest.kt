/*
 * Checks the brush on the editor that EditorScreens.open builds. drawBand walks the draw screen,
 * picking a colour and dragging one band across imgView, and the tests read MainActivity's draw
 * layer bitmap and the sticker file that the editor's done button stores.
 */
package by.pellarex.stqr.editor

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.editor.EditorScreens.click
import by.pellarex.stqr.editor.EditorScreens.open
import by.pellarex.stqr.editor.EditorScreens.pick
import by.pellarex.stqr.editor.EditorScreens.stroke
import by.pellarex.stqr.presentation.main.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class DrawEditorTest : AppTest() {

    private val blue = Color.parseColor("#2196F3")

    /**
     * Each click and the pick settle the main looper, so the steps run in this order: brush mode,
     * colour picker, colour, stroke, and then done.
     */
    private fun drawBand(main: MainActivity, colourPosition: Int) {
        click(main, R.id.brushBtn)
        click(main, R.id.colorBtn)
        pick(main, colourPosition)
        stroke(main.findViewById(R.id.imgView), 60f, 260f, 240f)
        click(main, R.id.drawDoneBtn)
    }

    @Test
    fun brushStrokeInPickedColourShowsOnTheSticker() {
        val main = open()
        // Transparent comes first, so position 16 is the 16th colour, #2196F3.
        drawBand(main, 16)
        assertEquals(blue, main.drawLayerBitmap!!.getPixel(500, 300))

        // The done button stores the sticker, so write access is granted first. AppTest gives each
        // test a fresh storage dir, so single() fails if no file, or more than one, was written.
        shadowOf(AppHost.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(main, R.id.editorDoneBtn)
        val stored = File(System.getProperty("stqr.storage.dir")).walk().single { it.isFile }
        val sticker = BitmapFactory.decodeFile(stored.path)
        val near = { p: Int -> Math.abs(Color.red(p) - 0x21) + Math.abs(Color.green(p) - 0x96) + Math.abs(Color.blue(p) - 0xF3) < 40 }
        // A pixel is near when its channel differences from 0x21, 0x96 and 0xF3 sum to under 40.
        // The 512 x 512 grid is sampled every 4th pixel, which gives 16384 points, so over 2000
        // hits means about an eighth of the sticker is blue.
        val bluePixels = (0 until 512 step 4).sumOf { x -> (0 until 512 step 4).count { y -> near(sticker.getPixel(x, y)) } }
        assertTrue("$bluePixels", bluePixels > 2000)
    }

    @Test
    fun transparentPickTurnsTheBrushOff() {
        val main = open()
        drawBand(main, 16)
        // The same stroke with transparent picked takes the paint off again.
        drawBand(main, 0)
        assertEquals(0, Color.alpha(main.drawLayerBitmap!!.getPixel(500, 300)))
    }
}
