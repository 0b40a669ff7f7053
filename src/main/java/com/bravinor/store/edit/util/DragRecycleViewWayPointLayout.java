/*
 * A LinearLayout that inflates a header with two labels above a horizontal RecyclerView of mission
 * items, and wires up that list's drag, swipe and selection behaviour. initRecyclerView must run
 * after construction and before any selection update arrives, because it creates the adapter that
 * onSelectionUpdate uses; removeRecycleView undoes its selection registration. A swipe dismissal
 * travels from the touch callback to the adapter, then to this layout, then to whatever
 * DragRemoveListenerImp the host has set. Each selection change on the mission rebinds every row
 * so the highlighting follows it.
 */
package com.bravinor.store.edit.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionSelection;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;

import java.util.List;

public class DragRecycleViewWayPointLayout extends LinearLayout implements MissionSelection.OnSelectionUpdateListener{

    RecyclerView recyclerView;
    TextView tvNo;
    TextView tvName;
    MissionItemListAdapter recyclerAdapter;
    Context mContext;
    MissionProxy missionProxy;
    OnEditorInteraction editorListener;

    /**
     * Receives dismissed positions. It may be null, in which case a swipe changes only the
     * displayed list.
     */
    DragRemoveListenerImp removeListenerImp;

    public DragRecycleViewWayPointLayout(Context context) {
        this(context,null);
    }

    public DragRecycleViewWayPointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the parent and attach set to true makes the labels and the list
        // children of this layout.
        View view = inflater.inflate(R.layout.linear_drag_recycle_way_point_layout, this, true);
        recyclerView = view.findViewById(R.id.rv_recycleview_item);
        tvNo = view.findViewById(R.id.tv_recycleview_no);
        tvName = view.findViewById(R.id.tv_recycleview_name);

    }

    public void initRecyclerView(MissionProxy missionProxy, OnEditorInteraction editorListener){
        this.missionProxy = missionProxy;
        this.editorListener = editorListener;
        recyclerAdapter = new MissionItemListAdapter(this.missionProxy,this.editorListener);
        // The listener is read when a swipe happens, so setRemoveListenerImp works whether it is
        // called before or after this method.
        recyclerAdapter.setRecycleViewAdapterListenerImp(new MissionItemListAdapter.RecycleViewAdapterListenerImp() {
            @Override
            public void onItemDissmiss(int position) {
                if (removeListenerImp != null){
                    removeListenerImp.removeItem(position);
                }
            }
        });
        // A horizontal LinearLayoutManager sends the touch callback down its non-grid branch: drag
        // left or right, swipe up to remove.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext.getApplicationContext(),
                LinearLayoutManager.HORIZONTAL,false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragMissionItemTouchHelperCallback(recyclerAdapter));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Every call adds another registration, and each must be matched by a call to
        // removeRecycleView.
        this.missionProxy.selection.addSelectionUpdateListener(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void initTextView(String no, String name){
        tvNo.setText(no);
        tvName.setText(name);
    }

    /**
     * Until this runs, the mission's selection holds a reference to this view and keeps sending it
     * updates.
     */
    public void removeRecycleView(){
        this.missionProxy.selection.removeSelectionUpdateListener(this);
    }

    @Override
    public void onSelectionUpdate(List<MissionItemProxy> selected) {
        // Rebinding all rows lets each row set its activated flag from the new selection.
        recyclerAdapter.notifyDataSetChanged();
    }

    public void setRemoveListenerImp(DragRemoveListenerImp removeListenerImp) {
        this.removeListenerImp = removeListenerImp;
    }

    /**
     * Positions index the filtered list the adapter shows, not the mission's full item list.
     */
    public interface DragRemoveListenerImp{
        void removeItem(int position);
    }
}
