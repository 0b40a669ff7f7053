/*
 * Builds a white drop-down popup around a ListView whose rows show each element's toString()
 * through a plain ArrayAdapter. Taps go to the caller's AdapterView.OnItemClickListener. The
 * window does not close on a tap; the listener decides.
 */
package com.bravinor.store.lib.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/** Drop-down list of a spinner field; a tap on an item goes to the given item listener. */
public class SpinnerPopupWindow<T> extends PopupWindow {
    private final ListView listView;

    public SpinnerPopupWindow(Context context, List<T> list, AdapterView.OnItemClickListener itemClickListener) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(itemClickListener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Returns the same ListView that is the window's content view.
     */
    public View getPopView() {
        return listView;
    }
}
