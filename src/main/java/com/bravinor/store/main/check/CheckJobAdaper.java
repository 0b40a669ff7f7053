/*
 * Shows job files grouped under text headings in an expandable list, with a checkbox per file and
 * per-group buttons that select or clear every file in that group. The adapter keeps the caller's
 * two lists as given. A tick or button press writes straight into the JobFile objects, so the
 * caller reads the chosen files back from its own lists. Each bind reads the check flag from the
 * model, so redrawing after a bulk change keeps every checkbox in step.
 */
package com.bravinor.store.main.check;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinor.store.R;

import java.util.ArrayList;

public class CheckJobAdaper extends BaseExpandableListAdapter{

    /**
     * Heading text for each group, and index i here pairs with index i of mItemList.
     */
    private ArrayList<String> mGroup ;
    /**
     * Files for each group, parallel to mGroup. It needs at least as many entries as mGroup, or
     * getChildrenCount throws for the missing groups.
     */
    private ArrayList <ArrayList<JobFile>> mItemList ;
    private final LayoutInflater mInflater;
    private Context mContext;

    public CheckJobAdaper(Context context, ArrayList<String> mGroup, ArrayList<ArrayList<JobFile>> mItemList){
        this.mContext = context;
        this.mGroup = mGroup;
        this.mItemList = mItemList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mItemList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mItemList.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions and child ids repeat across groups (each group's first child is 0),
     * which is why hasStableIds reports false.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition , boolean isExpanded, View convertView, ViewGroup parent) {
        // Reuses a recycled header when one is given. The listeners below are set on every bind,
        // so a reused header acts on its current group and not the one it last showed.
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.item_group,parent,false);
        }
        final String groupName = mGroup.get(groupPosition);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_file_date);
        Button btAllSelect = (Button) convertView.findViewById(R.id.bt_all_select);
        Button btNoSelect = (Button) convertView.findViewById(R.id.bt_no_select);

        // Marks every file in this group as checked, then notifyDataSetChanged redraws the visible
        // children, whose checkboxes are refilled from the flags in getChildView.
        btAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList <JobFile> jobFiles = mItemList.get(groupPosition);
                for (int i=0;i<jobFiles.size();i++){
                    jobFiles.get(i).setCheck(true);
                }
                notifyDataSetChanged();
            }
        });
        btNoSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList <JobFile> jobFiles = mItemList.get(groupPosition);
                for (int i=0;i<jobFiles.size();i++){
                    jobFiles.get(i).setCheck(false);
                }
                notifyDataSetChanged();
            }
        });
        ImageView ivArrow = (ImageView) convertView.findViewById(R.id.iv_id);
        // The arrow follows the expanded state the list passes in, up when open and down when
        // closed.
        if(isExpanded){
            ivArrow.setImageResource(R.drawable.ic_ui_up);
        }else{
            ivArrow.setImageResource(R.drawable.ic_ui_down);
        }

        tvDate.setText(groupName);


        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final JobFile jobFile = mItemList.get(groupPosition).get(childPosition);
        final String name = jobFile.getFile().getName();
        if (convertView == null){
            convertView = mInflater.inflate(R.layout.item_item,parent,false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_file_name);
        LinearLayout llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);

        final CheckBox cbFile = (CheckBox) convertView.findViewById(R.id.cb_file);
        // The checkbox is set from the model on every bind, because a recycled row may still show
        // another file's tick.
        cbFile.setChecked(jobFile.isCheck());

        // A tap anywhere on the row flips the model flag and the checkbox together. Only this row
        // changes, so no redraw of the list is needed.
        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean check = jobFile.isCheck();
                cbFile.setChecked(!check);
                jobFile.setCheck(!check);
                Log.e("ida","cb"+check+"自己存储的"+jobFile.isCheck());

            }
        });

        tvName.setText(name);


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable so the list still delivers taps on them.
        return true;
    }
}
