/*
 * Turns a list of strings into grid cells, each string shown unchanged in one cell's text view;
 * getItem hands back that same string, and the count is always the list size.
 */
package com.bravinor.store.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinor.store.R;

import java.util.List;

/**
 * 描述：充值金额网格，每格一个金额（元）
 */
public class MyGridViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, not copied, so changes to it appear in the grid after
     * notifyDataSetChanged.
     */
    private List<String> list;

    public MyGridViewAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order doesn't
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the grid offers no recycled cell; a recycled cell just gets its text
        // replaced, so any other state set on it carries over. Passing parent with false applies
        // its layout params without attaching the view twice.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_money, parent, false);
        }
        TextView tvMoney = convertView.findViewById(R.id.tv_grid_money);
        tvMoney.setText(list.get(position));
        return convertView;
    }
}
