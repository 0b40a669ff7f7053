/*
 * Adapter that shows a fixed list of names as numbered rows, with at most one row highlighted by a
 * selected index. Each getView call reuses or inflates a row through a view holder, then picks the
 * number badge from two mode flags: remove mode shows a red dash, do-point mode a green number,
 * and otherwise a black number. The setters only change fields, so the owning list must be
 * refreshed before rows show a change.
 */
package com.bravinor.store.lib.ui.horizontalListView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AllPointListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mTitlesListName;
    private LayoutInflater mInflater;
    /**
     * -1 means no row is highlighted, because no position equals it.
     */
    private int selectIndex = -1;
    private boolean isRemoveState = false;
    private boolean isDoPointState = false;

    public AllPointListViewAdapter(Context context, List<String> list) {
        mContext = context;
        // The names are copied, so later changes to the caller's list do not reach this adapter,
        // and no method replaces them.
        this.mTitlesListName = new ArrayList<String>(list);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mTitlesListName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the name at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A new row is inflated and its views are looked up once; a recycled row gets them back
        // from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_listview_all_point_layout, null);
            viewHolder.llMain = (LinearLayout) view.findViewById(R.id.linearLayout_listview_info);
            viewHolder.tvNO = (TextView) view.findViewById(R.id.tv_listview_no);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_listview_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        if (position == selectIndex) {
            viewHolder.llMain.setBackground(mContext.getDrawable(R.drawable.bg_ui_listview_item_files_press));
        } else viewHolder.llMain.setBackground(mContext.getDrawable(R.color.Transparent));
        String name = mTitlesListName.get(position);

        // Remove mode is checked first, so it overrides do-point mode when both flags are set.
        if (isRemoveState) {
            viewHolder.tvNO.setText("一");
            viewHolder.tvNO.setTextColor(Color.WHITE);
            viewHolder.tvNO.setBackgroundResource(R.drawable.bg_ui_listview_item_num_red);
        } else if (isDoPointState) {
            // Numbers are one-based: position 0 shows "1".
            viewHolder.tvNO.setText(String.valueOf(position + 1));
            viewHolder.tvNO.setTextColor(Color.WHITE);
            viewHolder.tvNO.setBackgroundResource(R.drawable.bg_ui_listview_item_num_green);
        } else {
            viewHolder.tvNO.setText(String.valueOf(position + 1));
            viewHolder.tvNO.setTextColor(Color.BLACK);
            viewHolder.tvNO.setBackgroundResource(R.drawable.bg_ui_listview_item_num);
        }
        viewHolder.tvName.setText(name);
        return view;
    }

    public void setRemoveState(boolean removeState) {
        // Entering remove mode drops the selection, while leaving it keeps the current index.
        if (removeState) {
            selectIndex = -1;
        }
        isRemoveState = removeState;
    }

    public void setDoPointState(boolean doPointState) {
        // The selection is cleared whether do-point mode is turned on or off.
        selectIndex = -1;
        isDoPointState = doPointState;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    private class ViewHolder {
        private TextView tvNO;
        private TextView tvName;
        private LinearLayout llMain;
    }
}
