/*
 * Tests text stickers in the editor. It covers TextEditorFragment's controls, the
 * OutlineTextEntity objects that done adds to the MotionView, and taps that reopen or delete them.
 * The helpers settle the main looper after each action, so fragment changes are visible to the
 * next assert.
 */
package by.pellarex.stqr.editor

import android.graphics.Color
import android.graphics.PointF
import android.graphics.Typeface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.EditText
import android.widget.SeekBar
import by.pellarex.stqr.AppHost
import by.pellarex.stqr.AppTest
import by.pellarex.stqr.R
import by.pellarex.stqr.editor.EditorScreens.click
import by.pellarex.stqr.editor.EditorScreens.open
import by.pellarex.stqr.editor.EditorScreens.pick
import by.pellarex.stqr.presentation.main.activity.MainActivity
import by.pellarex.stqr.presentation.main.fragment.editor.EditorFragment
import by.pellarex.stqr.presentation.main.fragment.editor.StqrTextParams
import by.pellarex.stqr.presentation.main.fragment.editor.TextEditorFragment
import by.pellarex.stqr.presentation.main.view.sticker.entity.OutlineTextEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import team.uptech.motionviews.widget.MotionView

class TextEditorTest : AppTest() {

    /**
     * single() fails unless exactly one fragment is shown.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.fragments.single()

    private fun texts(main: MainActivity) = main.findViewById<MotionView>(R.id.imageView).entities.filterIsInstance<OutlineTextEntity>()

    /**
     * A down and up at the same point, 50 ms apart, reads as a tap rather than a drag.
     */
    private fun tap(main: MainActivity, p: PointF) {
        val t = SystemClock.uptimeMillis()
        val view = main.findViewById<View>(R.id.imageView)
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0))
        AppHost.settle(main)
    }

    /**
     * The seek bar value 5 and the picked colour show up in the params checked in
     * textDoneAddsTheEntity. last() returns the newest entity.
     */
    private fun addText(main: MainActivity): OutlineTextEntity {
        click(main, R.id.textBtn)
        main.findViewById<EditText>(R.id.stqrText).setText("Hi")
        main.findViewById<SeekBar>(R.id.seekBar).progress = 5
        click(main, R.id.strokeButton)
        // Without transparent the grid starts with white, so position 10 is #F44336.
        pick(main, 10)
        click(main, R.id.textDoneBtn)
        return texts(main).last()
    }

    @Test
    fun textDoneAddsTheEntity() {
        val main = open()
        click(main, R.id.textBtn)
        // The style button cycles from the default bold on, wrapping round.
        val styles = (1..4).map {
            main.findViewById<TextView>(R.id.textBoldBtn).also { it.performClick() }.typeface.style
        }
        assertEquals(listOf(Typeface.BOLD_ITALIC, Typeface.NORMAL, Typeface.ITALIC, Typeface.BOLD), styles)
        click(main, R.id.textDoneBtn)
        // Empty text adds nothing.
        assertTrue(texts(main).isEmpty())

        val entity = addText(main)
        assertEquals(StqrTextParams(Color.parseColor("#F44336"), Color.WHITE, 5f, "Hi", Typeface.BOLD), entity.params)
        assertTrue(entity.isSelected)
        // A second text comes back to a rebuilt editor view; only the new one is selected.
        addText(main)
        // The first text is deselected once the second one is added.
        assertEquals(listOf(false, true), texts(main).map { it.isSelected })
    }

    @Test
    fun tapOnSelectedTextEditsItAndItsIconDeletesIt() {
        val main = open()
        val entity = addText(main)
        // A tap at the centre of the selected text reopens it with the cursor at the end, so
        // selectionEnd is 2 for "Hi".
        tap(main, entity.absoluteCenter())
        assertTrue(shown(main) is TextEditorFragment)
        val field = main.findViewById<EditText>(R.id.stqrText)
        assertEquals("Hi" to 2, field.text.toString() to field.selectionEnd)
        // Typing in the middle keeps the cursor there.
        field.setSelection(1)
        field.text.insert(1, "e")
        // Inserting "e" at 1 moves the cursor past it, from 1 to 2.
        assertEquals("Hei" to 2, field.text.toString() to field.selectionEnd)
        main.findViewById<EditText>(R.id.stqrText).setText("Yo")
        click(main, R.id.textDoneBtn)
        // The same entity object is edited in place, not replaced.
        assertEquals(listOf(entity), texts(main))
        assertEquals("Yo", entity.textLayer.text)

        // Just above the top edge, far from the close icon, is still a tap on the text.
        val c = entity.absoluteCenter()
        // The point is 5 px right of the left edge and 2 px above the top edge, since c minus half
        // the scaled size gives the top-left corner.
        tap(main, PointF(c.x - entity.width * entity.scale / 2 + 5, c.y - entity.height * entity.scale / 2 - 2))
        assertTrue(shown(main) is TextEditorFragment)
        click(main, R.id.textDoneBtn)
        assertEquals(listOf(entity), texts(main))

        // The close icon sits on the top-right corner.
        tap(main, PointF(c.x + entity.width * entity.scale / 2, c.y - entity.height * entity.scale / 2))
        assertTrue(shown(main) is EditorFragment)
        // Deleting the text closes the text editor and leaves no text entity.
        assertTrue(texts(main).isEmpty())
    }
}
