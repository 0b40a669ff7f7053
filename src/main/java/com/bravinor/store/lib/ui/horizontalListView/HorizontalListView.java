/*
 * Adds nothing to HorizontalScrollView but its two constructors, so it scrolls a single child
 * sideways and can be named in layout XML.
 */
package com.bravinor.store.lib.ui.horizontalListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A list laid out left to right (the file strip of the edit screen). */
public class HorizontalListView extends HorizontalScrollView {

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
