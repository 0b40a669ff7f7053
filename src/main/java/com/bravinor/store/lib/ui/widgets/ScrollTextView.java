/*
 * Appends lines to a scrollable TextView and scrolls so the newest line sits at the bottom of the
 * view.
 */
package com.bravinor.store.lib.ui.widgets;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A message log: each added text becomes a new line, and the view keeps the last line in sight. */
public class ScrollTextView extends AppCompatTextView {

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void addText(String text) {
        // Skipping the separator on empty text keeps the log from starting with a blank line.
        if (getText().length() > 0) {
            append("\n");
        }
        append(text);
        if (getLayout() != null) {
            // The bottom of the last line minus the view height is the offset that puts that line
            // at the bottom; text shorter than the view gives a negative value, clamped to 0.
            // Before the first layout getLayout is null and no scroll happens.
            int scroll = getLayout().getLineTop(getLineCount()) - getHeight();
            scrollTo(0, Math.max(0, scroll));
        }
    }
}
