/*
 * Adapter that lists file names as numbered rows and splits each name on "#" into time, area and
 * display name. getView reuses rows through a view holder, sets the row's selected state from the
 * selected index, and picks a red dash badge in remove mode or a black number otherwise. In RTK
 * mode the middle column shows "RTK" instead of the area. A name that does not split into exactly
 * three parts is shown whole, with an empty time. The setters and updateList only change fields,
 * so the owning list must be refreshed before the rows change.
 */
package com.bravinor.store.lib.ui.horizontalListView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinor.store.lib.ui.R;

import java.util.ArrayList;
import java.util.List;

public class FilesListViewAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mTitlesListName;
    private LayoutInflater mInflater;
    private int selectIndex = -1;     //没有被点击
    private boolean isRemoveState = false;     //移除图标是否显示"一"
    private boolean isRtkFile = false;

    public FilesListViewAdapter(Context context, List<String> list) {
        mContext = context;
        // The names are copied, so the caller's list can change without affecting the rows until
        // updateList is called.
        this.mTitlesListName = new ArrayList<>(list);
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mTitlesListName.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the file name.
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_listview_files_layout, null);
            viewHolder.tvNO = (TextView) view.findViewById(R.id.tv_listview_no);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_listview_time);
            viewHolder.tvMu = (TextView) view.findViewById(R.id.tv_listview_mu);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_listview_name);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // The selected state lets the row's state-based background show the highlight, and it also
        // clears the highlight on a recycled row.
        view.setSelected(position == selectIndex);       //判断是否点击 设置list选中样式

        //解析文件名称
        String name = mTitlesListName.get(position);
        // For example, "t#12#field" gives {"t", "12", "field"}, while "a#b#" gives only two parts
        // because split drops trailing empty strings.
        String[] names = getValueStrings(name);

        if (isRemoveState) {
            //设置图标
            viewHolder.tvNO.setText("一");
            // The number color and badge are set in both branches, so a recycled row never keeps
            // the style of the other mode.
            viewHolder.tvNO.setTextColor(Color.WHITE);
            viewHolder.tvNO.setBackgroundResource(R.drawable.bg_ui_listview_item_num_red);
        } else {
            //设置图标 设置默认显示图标
            viewHolder.tvNO.setText(String.valueOf(position + 1));
            viewHolder.tvNO.setTextColor(Color.BLACK);
            viewHolder.tvNO.setBackgroundResource(R.drawable.bg_ui_listview_item_num);
        }

        //设置文件时间、名称、类型
        if (!isRtkFile) {   //非RTK文件
            // Only exactly three parts count as a structured name; one, two or four or more parts
            // fall through to the plain display.
            if (names.length == 3) {
                //设置时间
                viewHolder.tvTime.setText(names[0]);
                //设置亩数
                viewHolder.tvMu.setText(String.format("%s%s", names[1], mContext.getString(R.string.mu)));
                //设置名称
                viewHolder.tvName.setText(names[2]);
            } else {
                // tvTime is cleared in this branch, so a recycled row does not show the time of
                // an earlier item.
                viewHolder.tvTime.setText("");
                // Shows the digit 0 followed by the area unit string.
                viewHolder.tvMu.setText(String.format("%s%s", 0, mContext.getString(R.string.mu)));
                viewHolder.tvName.setText(name);
            }
        } else {        //RTK文件
            // In RTK mode the second field is not used, and the fixed label takes its place.
            if (names.length == 3) {
                //设置时间
                viewHolder.tvTime.setText(names[0]);
                //设置类型
                viewHolder.tvMu.setText("RTK");
                //设置名称
                viewHolder.tvName.setText(names[2]);
            } else {
                viewHolder.tvTime.setText("");
                viewHolder.tvMu.setText("RTK");
                viewHolder.tvName.setText(name);
            }
        }

        return view;
    }

    /**
     * 切割文件名称  提取相关信息
     *
     * @param text 初始文件名称
     */
    private String[] getValueStrings(String text) {
        String decollator = "#";
        // The separator is passed to split as a regular expression; "#" has no special meaning
        // there, so it matches literally.
        return text.split(decollator);
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public void setRemoveState(boolean removeState) {
        // Unlike the point adapter, this does not reset the selected index.
        isRemoveState = removeState;
    }

    public void setRtkFile(boolean rtkFile) {
        isRtkFile = rtkFile;
    }

    /**
     * 更新list数据
     *
     * @param fileNames 新的文件列表
     */
    public void updateList(List<String> fileNames) {
        // The selected index is left unchanged, so after an update it may point at a different
        // file or past the end of the list.
        mTitlesListName = new ArrayList<>(fileNames);
    }

    private class ViewHolder {
        private TextView tvTime;        //时间
        private TextView tvNO;        //序号
        private TextView tvMu;        //亩数或类型
        private TextView tvName;            //名称
    }

}
