/*
 * Adapts a list of strings to plain TextView rows with 10 dp padding and black text. Each row gets
 * a click listener that reports its position.
 */
package com.bravinor.store.lib.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** Text rows for the popup lists; a tap on a row reports its position. */
public class PopAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private final Context context;
    private final List<String> list;
    private final OnItemClickListener onItemClickListener;

    public PopAdapter(Context context, List<String> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows; the list then asks getItem and getView for no position at
        // all.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the position, not the item, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView; every property is set again below so nothing from the row it
        // showed before remains.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextColor(Color.BLACK);
        tv.setText(list.get(position));
        // A fresh listener per call captures this position; keeping the old one on a recycled view
        // would report the wrong row.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position);
                }
            }
        });
        return tv;
    }
}
