/*
 * Adapts a list of strings to item_obs rows, each a single TextView, with at most one row
 * highlighted: the one whose index equals selectedPosition.
 */
package com.bravinor.store.edit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinor.store.R;

import java.util.ArrayList;

public class obsAdapter  extends BaseAdapter {

    private ArrayList<String> list;
    private Context mContext;
    /**
     * -1 matches no index, so no row starts highlighted.
     */
    private int selectedPosition = -1;// 选中的位置
    public obsAdapter(Context mContext,ArrayList list) {
        this.mContext = mContext;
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
        return position;
    }

    /**
     * Only stores the index; rows already on screen keep their look until notifyDataSetChanged or
     * scrolling rebinds them.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Recycled row views carry their ViewHolder in the tag, so findViewById runs once per
        // created view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_obs, null, true);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_recyOrText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(list.get(position));
        // Both branches set selected, pressed and background, because a recycled view may still
        // carry the previous row's highlight.
        if (selectedPosition == position) {
            holder.textView.setSelected(true);
            holder.textView.setPressed(true);
            holder.textView.setBackgroundColor(Color.parseColor("#FF0765C0"));
        } else {
            holder.textView.setSelected(false);
            holder.textView.setPressed(false);
            holder.textView.setBackgroundColor(Color.parseColor("#d80d161e"));
        }

        return convertView;
    }
    public class ViewHolder {
        TextView textView;
    }
}
