/*
 * An Android Matrix that supports Java serialization. It writes its values as a float array and
 * restores them with setValues.
 */
package by.pellarex.stqr.presentation.base.common

import android.graphics.Matrix
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class SerializableMatrix : Matrix, Serializable {

    constructor() : super()

    constructor(src: Matrix) : super(src)

    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // A 3x3 matrix has nine values, and getValues fills them in row-major order.
        val fs = FloatArray(9)
        getValues(fs)
        out.writeObject(fs)
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        // Expects exactly the array writeObject wrote; any other object type throws
        // ClassCastException.
        setValues(input.readObject() as FloatArray)
    }
}
