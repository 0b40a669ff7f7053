/*
 * Wraps one string in a padded white TextView on a dark, slightly transparent background and shows
 * it as a popup. Being focusable and outside-touchable, it closes on a tap outside it or on the
 * back key; no callback reports this.
 */
package com.bravinor.store.lib.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/** A bubble showing one text (e.g. a help note); a tap outside closes it. */
public class TextPopupWindow extends PopupWindow {

    public TextPopupWindow(Context context, String text) {
        super(context);
        TextView tv = new TextView(context);
        // 12 dp of padding, truncated to whole pixels.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        setContentView(tv);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.argb(220, 40, 40, 40)));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
