// Stand-in for PageIndicatorView (com.rd): only a layout holds it, so it is a plain view. Written
// from the project's callers.
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
