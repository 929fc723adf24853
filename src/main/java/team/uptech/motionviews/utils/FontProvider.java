package team.uptech.motionviews.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

/**
 * Gives the typeface a text layer names.
 */
public class FontProvider {

    protected final Resources resources;

    public FontProvider(Resources resources) {
        this.resources = resources;
    }

    /**
     * The system typeface of that family name, in its normal style.
     */
    public Typeface getTypeface(String typefaceName) {
        return Typeface.create(typefaceName, Typeface.NORMAL);
    }
}
