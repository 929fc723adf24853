/*
 * Returns the same medium sans-serif family for every requested font name, varying only its style
 * through typefaceValue.
 */
package by.pellarex.stqr.presentation.main.view.sticker

import android.content.res.Resources
import android.graphics.Typeface

import java.io.Serializable

import team.uptech.motionviews.utils.FontProvider

class SimpleFontProvider : FontProvider, Serializable {
    var typefaceValue: Int = Typeface.NORMAL

    constructor(resources: Resources?) : super(resources)

    /**
     * The no-argument constructor passes null resources to the base provider.
     */
    constructor() : super(null)

    override fun getTypeface(typefaceName: String?): Typeface {
        return Typeface.create("sans-serif-medium", typefaceValue)
    }
}
