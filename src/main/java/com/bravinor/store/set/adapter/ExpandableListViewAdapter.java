/*
 * Expandable list adapter whose groups are string resource ids, with exactly one child per group
 * that holds a RecyclerView. Each child bind builds a fresh RecycleViewAdapter from that group's
 * entries in childViewDataList and childDataList. It then wires in any callbacks registered
 * through the setters, so events from the inner list bubble up with the group position attached.
 * Callbacks must be set before children are bound, because a view bound earlier keeps its old
 * wiring until it is bound again.
 */
package com.bravinor.store.set.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;

import java.util.List;
import java.util.Map;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Each entry is a string resource id passed to context.getText for the group title. Both child
     * lists must have an entry at every group index.
     */
    private int[] group;
    private List<List<Map<String,Object>>> childViewDataList;
    private List<List<Object>> childDataList;
    private Context context;
    private LayoutInflater mInflater;
    private LoadChileViewDataImp loadChileViewDataImp;
    private OnChileDataChangedImp onChileDataChangedImp;
    private OnChileMapDataChangedImp onChileMapDataChangedImp;
    private ModifyVoltageImp modifyVoltageImp;
    private OnChileStringDataChangedImp onChileStringDataChangedImp;
    public ExpandableListViewAdapter(Context context, int[] group, List<List<Map<String,Object>>> childViewDataList, List<List<Object>> childDataList ){
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.group = group;
        this.childViewDataList = childViewDataList;
        this.childDataList = childDataList;
    }

    @Override
    public int getGroupCount() {
        return group.length;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Called each time the list asks for the count, not once per group, so the loader hook
        // must tolerate repeated calls.
        if (loadChileViewDataImp!=null){
            loadChileViewDataImp.loadChileViewData(groupPosition);
        }
        // Always one child, because the whole group's content lives in a single RecyclerView row.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child data goes to the inner adapter instead, so there is no child object to return.
        return null;
    }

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
        // Ids equal positions, which stay stable only as long as the group array is not reordered.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewChild groupViewHolder;
        if(convertView == null){
            groupViewHolder = new ViewChild();
            // Only a group view is passed back here as convertView, so the tag cast below always
            // finds a ViewChild with imageView and textView set.
            convertView = mInflater.inflate(R.layout.item_group_layout, null);
            groupViewHolder.textView = convertView.findViewById(R.id.tv_group_name);
            groupViewHolder.imageView = convertView.findViewById(R.id.imag_group_end);
            convertView.setTag(groupViewHolder);
        }else{
            groupViewHolder = (ViewChild) convertView.getTag();
        }
        // The arrow is set on every bind because convertViews are recycled across groups.
        if (isExpanded) {
            groupViewHolder.imageView.setImageResource(R.drawable.ic_ui_up);
        } else {
            groupViewHolder.imageView.setImageResource(R.drawable.ic_ui_down);
        }
        // getGroup returns a boxed int, which is unboxed here as the resource id.
        groupViewHolder.textView.setText(context.getText((int)getGroup(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewChild viewChild;
        if(convertView == null){
            viewChild = new ViewChild();
            convertView = mInflater.inflate(R.layout.item_child_layout, null);
            viewChild.recyclerView =  convertView.findViewById(R.id.recycler_all);
            convertView.setTag(viewChild);
        }else{
            viewChild = (ViewChild) convertView.getTag();
        }
        // A new layout manager and adapter are created on every bind, so the child list starts
        // fresh each time it is rebound.
        viewChild.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        RecycleViewAdapter adapter = new RecycleViewAdapter(childViewDataList.get(groupPosition), childDataList.get(groupPosition));
        adapter.setContext(context);
        if (onChileDataChangedImp!=null){
            adapter.setOnDataChangedImp(new RecycleViewAdapter.OnDataChangedImp() {
                @Override
                public void onDataChanged(int groupPosition1) {
                    // groupPosition is the outer group, captured as final. groupPosition1 is the
                    // index reported by the inner adapter and is passed as the second argument.
                    onChileDataChangedImp.onChileDataChanged(groupPosition,groupPosition1);
                }
            });
        }
        if (onChileMapDataChangedImp!=null){
            adapter.setOnMapTypeChanged(new RecycleViewAdapter.OnMapTypeChanged() {
                @Override
                public void onMaptypeChanged(int position) {
                    // Only the inner position is passed on here; the group index is dropped.
                    onChileMapDataChangedImp.onChileMapDataChanged(position);
                }
            });
        }
        if (modifyVoltageImp != null){
            adapter.setOnModifyVoltage(new RecycleViewAdapter.OnModifyVoltage() {
                @Override
                public void modifyVoltageValue(float value) {
                    modifyVoltageImp.modifyVoltageData(value);
                }
            });
        }
        if (onChileStringDataChangedImp != null){
            adapter.setOnStringDataChangedImp(new RecycleViewAdapter.OnStringDataChanged() {
                @Override
                public void stringDataChanged(String value) {
                    onChileStringDataChangedImp.onChileDataChanged(value);
                }
            });
        }
        viewChild.recyclerView.setAdapter(adapter);
        return convertView;
    }

    /**
     * Each setter only stores its callback. The callback takes effect at the next child bind, or
     * for the loader, at the next count query.
     */
    public void setLoadChileViewDataImp(LoadChileViewDataImp loadChileViewDataImp) {
        this.loadChileViewDataImp = loadChileViewDataImp;
    }

    public void setOnChileDataChangedImp(OnChileDataChangedImp onChileDataChangedImp) {
        this.onChileDataChangedImp = onChileDataChangedImp;
    }

    public void setOnChileMapDataChangedImp(OnChileMapDataChangedImp onChileMapDataChangedImp) {
        this.onChileMapDataChangedImp = onChileMapDataChangedImp;
    }

    public void setModifyVoltageImp(ModifyVoltageImp modifyVoltageImp) {
        this.modifyVoltageImp = modifyVoltageImp;
    }

    public void setOnChildStringDataChangedImp(OnChileStringDataChangedImp onChileStringDataChangedImp){
        this.onChileStringDataChangedImp = onChileStringDataChangedImp;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //控制各个组
    public static class ViewChild {
        /**
         * Group rows fill imageView and textView, while child rows fill only recyclerView.
         */
        ImageView imageView;
        TextView textView;
        RecyclerView recyclerView;
    }


    /**
     * 加载item中的recycleView数据
     */
    public interface  LoadChileViewDataImp{
        void loadChileViewData(int groupPosition);
    }
    /**
     * recycleview中的数据改变后，返回的方法
     */
    public interface OnChileDataChangedImp{
        void onChileDataChanged(int groupPosition,int childPosition);
    }

    /**
     * recycleview 中的地图类型改变后，的返回的方法
     */
    public interface OnChileMapDataChangedImp{
        void onChileMapDataChanged(int position);
    }

    /**
     * Receives the float value from the inner adapter's OnModifyVoltage callback.
     */
    public interface ModifyVoltageImp{
        void modifyVoltageData(float value);
    }

    /**
     * Receives the string from the inner adapter's OnStringDataChanged callback.
     */
    public interface  OnChileStringDataChangedImp{
        void onChileDataChanged(String result);
    }
}
