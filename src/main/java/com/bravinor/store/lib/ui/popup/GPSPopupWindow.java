/*
 * Shows a list of text lines in a popup over a translucent black background. The window keeps its
 * own copy of the lines in items, which the ArrayAdapter uses as its data. updateList therefore
 * replaces the contents in place and notifies the adapter to redraw. Rows 0 and 1 take firstColor
 * and secondColor, all others white. Closing the window is passed on to the DismissImp if one is
 * set.
 */
package com.bravinor.store.lib.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Shows the positioning lines (GPS / RTK state); the first two rows take the colours given. */
public class GPSPopupWindow extends PopupWindow {

    public interface DismissImp {
        void onDismiss();
    }

    /**
     * Backing list shared with the adapter; each change to it must be followed by
     * notifyDataSetChanged.
     */
    private final List<String> items = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private int firstColor = Color.WHITE;
    private int secondColor = Color.WHITE;
    private DismissImp dismissImp;

    public GPSPopupWindow(Context context, List<String> list) {
        super(context);
        if (list != null) {
            items.addAll(list);
        }
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // The colour is set on every call, white included, because a recycled row view
                // keeps the colour of the row it showed before.
                tv.setTextColor(position == 0 ? firstColor : position == 1 ? secondColor : Color.WHITE);
                return tv;
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));
        setOutsideTouchable(true);
        setFocusable(true);
        // Reads dismissImp when the window closes, so setDismissImp may be called after
        // construction.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissImp != null) {
                    dismissImp.onDismiss();
                }
            }
        });
    }

    public void setDismissImp(DismissImp dismissImp) {
        this.dismissImp = dismissImp;
    }

    public void updateList(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Refreshes the visible rows; a null list leaves the window empty.
        adapter.notifyDataSetChanged();
    }

    public void setItemColor(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
        adapter.notifyDataSetChanged();
    }
}
