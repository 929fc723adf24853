package by.pellarex.stqr.presentation.base.common

import android.graphics.Path
import java.io.IOException
import java.io.ObjectInputStream
import java.io.Serializable

/**
 * Path is not Serializable itself, so the calls made on it are recorded and, when it is read back,
 * made again on the new path.
 */
class SerializablePath : Path(), Serializable {

    private val actions = ArrayList<PathAction>()

    override fun moveTo(x: Float, y: Float) {
        actions.add(MoveTo(x, y))
        super.moveTo(x, y)
    }

    override fun rLineTo(dx: Float, dy: Float) {
        actions.add(RLineTo(dx, dy))
        super.rLineTo(dx, dy)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        // Replayed on Path itself, so the calls are not recorded a second time.
        for (action in actions) {
            when (action) {
                is MoveTo -> super.moveTo(action.x, action.y)
                is RLineTo -> super.rLineTo(action.dx, action.dy)
            }
        }
    }

    private sealed class PathAction : Serializable

    private class MoveTo(val x: Float, val y: Float) : PathAction()

    private class RLineTo(val dx: Float, val dy: Float) : PathAction()
}
