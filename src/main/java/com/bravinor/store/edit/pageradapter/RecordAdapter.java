/*
 * Shows a list of strings in a ListView, one built-in single-text row per entry, and reuses
 * recycled rows.
 */
package com.bravinor.store.edit.pageradapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the plot search history, one name a row.
 */
public class RecordAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> records;

    public RecordAdapter(Context context, List<String> records) {
        this.context = context;
        // Only the reference is stored, so later changes to the caller's list show up after
        // notifyDataSetChanged.
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id follows the row's place and not its text when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when none is recycled, but the text is set on every call
            // because a recycled row still shows its old record.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(records.get(position));
        return convertView;
    }
}
