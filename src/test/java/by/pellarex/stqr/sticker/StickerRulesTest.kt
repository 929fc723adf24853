/*
 * Checks the image helpers stickers are built from, on small bitmaps where each expected pixel can
 * be worked out by hand. It covers border finding on the transparent side, masking and inverse
 * masking, scaling the larger side to a limit, cropping by margins, and the auto crop setting's
 * three states. Each test builds its own bitmaps; only the settings test touches app storage.
 */
package by.pellarex.stqr.sticker

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.common.extensions.applyCrop
import by.pellarex.stqr.common.extensions.scaleDown
import by.pellarex.stqr.interactors.ApplicationSettings
import by.pellarex.stqr.presentation.main.common.maskBitmap
import by.pellarex.stqr.presentation.main.common.maskInvertBitmap
import by.pellarex.stqr.presentation.main.view.eraser.findBorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StickerRulesTest : AppTest() {

    @Test
    fun findBorderGivesTheTransparentPixelsBesideOpaqueOnesWithinTheImage() {
        val image = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888)
        // A fully transparent image has no border.
        assertTrue(findBorder(image).isEmpty())
        image.setPixel(0, 0, Color.RED)
        for (x in 6..8) for (y in 6..8) image.setPixel(x, y, Color.RED)
        // Neighbours count only horizontally and vertically, and only inside the image. The corner
        // pixel (0,0) therefore gives just (1,0) and (0,1).
        val expected = mutableSetOf(Point(1, 0), Point(0, 1))
        // The 3x3 block at 6-8 gives three points on each side, 12 in all; diagonal corners are
        // not included.
        for (i in 6..8) expected += listOf(Point(i, 5), Point(i, 9), Point(5, i), Point(9, i))
        val border = findBorder(image)
        assertEquals(expected, border.toSet())
        // Equal sizes show the list holds no point twice.
        assertEquals(expected.size, border.size)
    }

    @Test
    fun masksKeepOrClearWhereTheMaskIsOpaque() {
        val mask = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        // Pixel 0 of the mask is opaque and pixel 1 transparent.
        mask.setPixel(0, 0, Color.BLACK)

        val kept = red()
        kept.maskBitmap(mask)
        // maskBitmap keeps pixels where the mask is opaque and clears the rest.
        assertEquals(listOf(Color.RED, 0), pixels(kept))

        val inverted = red()
        inverted.maskInvertBitmap(mask)
        // maskInvertBitmap does the opposite, clearing where the mask is opaque.
        assertEquals(listOf(0, Color.RED), pixels(inverted))

        // A transparent receiver becomes the mask's inverse in opaque black.
        val empty = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888)
        empty.maskInvertBitmap(mask)
        assertEquals(listOf(0, Color.BLACK), pixels(empty))
    }

    @Test
    fun scaleDownMakesTheLargerSideTheMaximumAndApplyCropCutsMargins() {
        // 2000x1500 halves to 1000x750.
        val large = Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).scaleDown(1000f, false)
        assertEquals(1000 to 750, large.width to large.height)
        val small = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).scaleDown(512f, false)
        // 300x400 is enlarged by 1.28 to 384x512, so the larger side always ends at the limit,
        // even upward.
        assertEquals(384 to 512, small.width to small.height)

        val image = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)
        image.setPixel(20, 10, Color.RED)
        image.setPixel(69, 74, Color.BLUE)
        // Margins are left 20, top 10, right 30, bottom 5: width 100 - 20 - 30 = 50, height 80 -
        // 10 - 5 = 65. Pixel (20,10) becomes (0,0) and (69,74) becomes (49,64).
        val cropped = image.applyCrop(20, 10, 30, 5)
        assertEquals(50 to 65, cropped.width to cropped.height)
        assertEquals(Color.RED, cropped.getPixel(0, 0))
        assertEquals(Color.BLUE, cropped.getPixel(49, 64))
    }

    @Test
    fun autoCropIsNotAskedThenOnOrOff() {
        val settings = ApplicationSettings(AppHost.app)
        assertTrue(settings.autoCropNotAsked)
        assertFalse(settings.autoCropOn)
        // Setting either value marks the question as asked. New instances read the same values, so
        // the setting is stored, not held in one object.
        settings.autoCropOn = false
        assertFalse(ApplicationSettings(AppHost.app).autoCropNotAsked)
        assertFalse(ApplicationSettings(AppHost.app).autoCropOn)
        settings.autoCropOn = true
        assertFalse(ApplicationSettings(AppHost.app).autoCropNotAsked)
        assertTrue(ApplicationSettings(AppHost.app).autoCropOn)
    }

    private fun red() = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    private fun pixels(bitmap: Bitmap) = listOf(bitmap.getPixel(0, 0), bitmap.getPixel(1, 0))
}
