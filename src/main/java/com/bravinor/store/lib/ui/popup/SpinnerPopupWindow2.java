/*
 * Builds a white drop-down popup like SpinnerPopupWindow, but for strings, with rows made by
 * PopAdapter. Taps arrive through the per-row click listeners that PopAdapter installs, not
 * through the ListView's item click listener, and the window stays open after a tap.
 */
package com.bravinor.store.lib.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** Drop-down list whose rows report taps through PopAdapter.OnItemClickListener. */
public class SpinnerPopupWindow2 extends PopupWindow {
    private final ListView listView;

    public SpinnerPopupWindow2(Context context, List<String> list, PopAdapter.OnItemClickListener itemClickListener) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new PopAdapter(context, list, itemClickListener));
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Returns the ListView set as the window's content.
     */
    public View getPopView() {
        return listView;
    }
}
