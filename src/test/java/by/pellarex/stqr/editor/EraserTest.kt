/*
 * Tests the eraser in four places: the mask flow in MainActivity, the access rule on the mask
 * toggle, EraserPanel's hand, undo and redo, and Image's scaling bounds and border. The first two
 * start from EditorScreens.open, whose photo is 1000 px with a red square from 300 to 700.
 */
package by.pellarex.stqr.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.SeekBar
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.editor.EditorScreens.click
import by.pellarex.stqr.editor.EditorScreens.open
import by.pellarex.stqr.editor.EditorScreens.render
import by.pellarex.stqr.editor.EditorScreens.stroke
import by.pellarex.stqr.interactors.UserFacade
import by.pellarex.stqr.model.User
import by.pellarex.stqr.presentation.main.fragment.SubscriptionAction
import by.pellarex.stqr.presentation.main.fragment.SubscriptionFragment
import by.pellarex.stqr.presentation.main.view.eraser.EraserPanel
import by.pellarex.stqr.presentation.main.view.eraser.Image
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import team.uptech.motionviews.widget.MotionView
import team.uptech.motionviews.widget.entity.ImageEntity

class EraserTest : AppTest() {

    @Test
    fun eraserStrokeClearsTheMaskAndTheEditorShowsIt() {
        val main = open()
        // The mask starts opaque at this point, so the editor shows the image cut away there.
        assertEquals(0xFF8A8A8A.toInt(), main.maskLayerBitmap!!.getPixel(500, 200))
        click(main, R.id.eraseBtn)
        click(main, R.id.eraserBtn)
        main.findViewById<SeekBar>(R.id.eraseSeekBar).progress = 100
        stroke(main.findViewById(R.id.eraseView), 60f, 260f, 240f)
        click(main, R.id.eraseDoneBtn)

        // At the widest size the stroke reaches (500, 900), far below its middle, but not the corner.
        val mask = main.maskLayerBitmap!!
        assertEquals(0, Color.alpha(mask.getPixel(500, 200)))
        assertEquals(0, Color.alpha(mask.getPixel(500, 900)))
        assertEquals(0xFF8A8A8A.toInt(), mask.getPixel(20, 980))
        // Back in the editor the image shows where the mask was cleared, and stays cut elsewhere.
        val view = main.findViewById<MotionView>(R.id.imageView)
        // The photo is the first entity, and its offsets below are photo pixels times image.scale.
        val image = view.entities[0] as ImageEntity
        val shown = render(view)
        val c = image.absoluteCenter()
        // With the entity unrotated, c.y - 300 * scale is photo point (500, 200). The mask was
        // cleared there and the square does not reach it, so the photo's white shows.
        assertEquals(Color.WHITE, shown.getPixel(c.x.toInt(), (c.y - 300 * image.scale).toInt()))
        // The point (500 - 470, 500 + 470) = (30, 970) lies near the mask corner that stayed
        // opaque, so the image is cut there.
        assertEquals(0, Color.alpha(shown.getPixel((c.x - 470 * image.scale).toInt(), (c.y + 470 * image.scale).toInt())))
    }

    @Test
    fun maskToggleNeedsAccess() {
        // On trial (no stickers yet) the toggle turns the cut-out off: the mask goes blank.
        var main = open()
        click(main, R.id.eraseBtn)
        click(main, R.id.maskBtn)
        assertEquals(0, Color.alpha(main.maskLayerBitmap!!.getPixel(500, 100)))

        // Past the trial it opens the paywall for the magic eraser instead.
        main = open()
        // A user with 5 stickers is past the trial.
        UserFacade.instance.user = User(id = "u1", totalStickers = 5)
        click(main, R.id.eraseBtn)
        click(main, R.id.maskBtn)
        // single() expects the paywall to be the only fragment shown.
        val shown = main.supportFragmentManager.fragments.single()
        assertTrue(shown is SubscriptionFragment)
        assertEquals(SubscriptionAction.MAGIC_ERASER, (shown as SubscriptionFragment).subscribeAction)
    }

    @Test
    fun panelUndoRedoAndHand() {
        val panel = EraserPanel(AppHost.app)
        panel.layout(0, 0, 320, 470)
        val mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        panel.loadBitmap(mask)
        // Counts fully transparent pixels of the result, sampled every 10th pixel in each
        // direction.
        fun cleared() = panel.getResultBitmap()!!.let { r -> (0 until r.width step 10).sumOf { x -> (0 until r.height step 10).count { y -> Color.alpha(r.getPixel(x, y)) == 0 } } }

        // The hand drags the image and draws nothing.
        panel.state = EraserPanel.STATE_HAND
        val before = render(panel)
        stroke(panel, 100f, 200f, 200f)
        val after = render(panel)
        assertEquals(0, panel.undoSize())
        assertEquals(0, Color.alpha(before.getPixel(300, 200)))
        // Dragging 100 px to the right moves the grey image under (300, 200), which was empty
        // before the drag. The undo size of 0 shows that the hand recorded no step.
        assertEquals(Color.GRAY, after.getPixel(300, 200))

        panel.state = EraserPanel.STATE_ERASER
        stroke(panel, 80f, 240f, 300f)
        val once = cleared()
        assertTrue(once > 100)
        panel.undo()
        assertEquals(0, cleared())
        // A second undo with nothing left to undo changes nothing: one step stays waiting for
        // redo.
        panel.undo()
        assertEquals(listOf(0, 1), listOf(panel.undoSize(), panel.redoSize()))
        panel.redo()
        // Redo brings back exactly the pixels the stroke had cleared.
        assertEquals(once, cleared())
        panel.undo()
        stroke(panel, 80f, 240f, 300f)
        // A new stroke after an undo drops the waiting redo step.
        assertEquals(listOf(1, 0), listOf(panel.undoSize(), panel.redoSize()))
    }

    @Test
    fun imageScalingStaysWithinBoundsAndABorderColourOutlinesIt() {
        val image = Image()
        image.handleScaling(2f)
        assertEquals(1.6f, image.scaleFactor, 1e-4f)
        // The asserts after each call pin the bounds: 3 from above and 0.02 from below, with a
        // delta of 0.
        image.handleScaling(10f)
        assertEquals(3f, image.scaleFactor, 0f)
        image.handleScaling(1e-4f)
        assertEquals(0.02f, image.scaleFactor, 0f)

        val canvas = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        Image(scaleFactor = 1f).drawOnCanvas(Canvas(canvas), Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), Color.RED)
        // The 50 px bitmap is blank, so its inside stays transparent while the red border shows on
        // the top row.
        assertEquals(listOf(Color.RED, 0), listOf(canvas.getPixel(3, 0), canvas.getPixel(25, 25)))
    }
}
