/*
 * Text layer settings: colors, stroke width, text and typeface; Serializable, so it fits a Bundle.
 */
package by.pellarex.stqr.presentation.main.fragment.editor

import java.io.Serializable

data class StqrTextParams(
        var strokeColor: Int,
        var fillColor: Int,
        var strokeWidth: Float,
        var textString: String,
        var typefaceValue: Int
) : Serializable
