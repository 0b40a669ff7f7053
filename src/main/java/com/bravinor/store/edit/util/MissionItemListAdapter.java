/*
 * Adapts a mission's items to a RecyclerView. It hides items of type yaw condition, takeoff,
 * change speed, return to launch and land, and numbers waypoint and circle items in the order they
 * appear among themselves. Each getItemCount call rebuilds the filtered list and the index of
 * numbered rows from the mission, and onBindViewHolder reads whatever list the latest count built.
 * The touch callback reorders that list through getDataList and removes rows through
 * onItemDissmiss, which then notifies the registered listener. Clicks and long clicks on rows go
 * to the OnEditorInteraction.
 */
package com.bravinor.store.edit.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;

import java.util.ArrayList;
import java.util.List;

public class MissionItemListAdapter extends RecyclerView.Adapter<MissionItemListAdapter.ViewHolder> {

  /**
   * Holds a row's child views, looked up once at creation so that binding does not repeat the
   * lookups.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {
    final View viewContainer;
    final TextView nameView;
    final TextView altitudeView;
    final ImageView image;

    public ViewHolder(View viewContainer, TextView nameView, TextView altitudeView, ImageView image) {
      super(viewContainer);
      this.viewContainer = viewContainer;
      this.nameView = nameView;
      this.altitudeView = altitudeView;
      this.image = image;
    }
  }

  private final OnEditorInteraction editorListener;
  private final MissionProxy missionProxy;
  /**
   * Filtered copy of the mission's items, rebuilt by searchWaption; it stays null until the first
   * getItemCount.
   */
  private List<MissionItemProxy> missionItemProxyList;

  /**
   * Positions of waypoint and circle rows in missionItemProxyList, in ascending order; a row's
   * number is its index here plus one.
   */
  private List<Integer> listWaypoint = new ArrayList<Integer>();

  public MissionItemListAdapter(MissionProxy missionProxy, OnEditorInteraction editorListener) {
    this.missionProxy = missionProxy;
    this.editorListener = editorListener;
  }

  private int searchWaption(){
    // Working on a copy lets rows be removed without touching the mission's own list.
    missionItemProxyList = new ArrayList<>(missionProxy.getItems());
    for (int i=0;i<missionItemProxyList.size();i++){
      MissionItemType type = missionItemProxyList.get(i).getMissionItem().getType();
      switch (type){
        case YAW_CONDITION:
        case TAKEOFF:
        case CHANGE_SPEED:
        case RETURN_TO_LAUNCH:
        case LAND:
          missionItemProxyList.remove(i);
          // Stepping back re-checks index i, because the removal shifted the next item into it.
          // Without this, adjacent hidden items such as TAKEOFF followed by LAND would keep the
          // second.
          i--;
          break;
        default:
          break;
      }
    }
    listWaypoint.clear();
    // For remaining rows of types waypoint, circle, some other type, waypoint, this records 0, 1,
    // 3, so those rows are labelled 1, 2, blank, 3.
    for (int i=0;i<missionItemProxyList.size();i++){
      MissionItemType type = missionItemProxyList.get(i).getMissionItem().getType();
      switch (type){
        case WAYPOINT:
        case CIRCLE:
          listWaypoint.add(i);
          break;
      }
    }
    return missionItemProxyList.size();
  }

  @Override
  public int getItemCount() {
    // Because counting rebuilds the list, notifyDataSetChanged both refreshes the rows and
    // re-reads the mission.
    return searchWaption();
  }

  @Override
  public MissionItemListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
    final View itemView = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_dragrecycler_way_point_layout, viewGroup, false);
    final TextView nameView = (TextView) itemView.findViewById(R.id.tv_rowNameView);
    final TextView altitudeView = (TextView) itemView.findViewById(R.id.tv_rowAltitudeView);
    final ImageView image = (ImageView) itemView.findViewById(R.id.imge_rowAltitudeView);
    return new ViewHolder(itemView, nameView, altitudeView, image);
  }

  @Override
  public void onBindViewHolder(MissionItemListAdapter.ViewHolder holder, int position) {
    final MissionItemProxy proxy = missionItemProxyList.get(position);
    final View viewContainer = holder.viewContainer;
    // The row is shown as activated when the mission's selection holds its item.
    viewContainer.setActivated(missionProxy.selection.selectionContains(proxy));

    // The listeners are set again on every bind, so a recycled view always reports the proxy it
    // currently shows.
    viewContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (editorListener != null) {
          editorListener.onItemClick(proxy, true);
        }
      }
    });

    viewContainer.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // Returns false when there is no listener, so the long press is not consumed.
        return editorListener != null && editorListener.onItemLongClick(proxy);
      }
    });

    final TextView nameView = holder.nameView;
    final TextView altitudeView = holder.altitudeView;
    final ImageView image = holder.image;
    final MissionItem missionItem = proxy.getMissionItem();
    switch (missionItem.getType()) {
      case WAYPOINT:
        image.setImageResource(R.drawable.ic_mission_wp);
        // Linear search for this position in listWaypoint; the matching index plus one becomes the
        // label.
        for (int i=0;i<listWaypoint.size();i++){
          if (listWaypoint.get(i) == position){
            nameView.setText((i+1) + "");
            break;
          }
        }
        break;
      case CIRCLE:
        image.setImageResource(R.drawable.ic_mission_tree);
        for (int i=0;i<listWaypoint.size();i++){
          if (listWaypoint.get(i) == position){
            nameView.setText((i+1) + "");
            break;
          }
        }
        break;
      default:
        // Other types get no icon and a blank label, which also clears whatever a recycled row
        // showed before.
        image.setImageDrawable(null);
        nameView.setText("");
        break;
    }

  }

  /**
   * Drops the row's entry from listWaypoint if it is a waypoint or circle, then removes the row,
   * animates it out and passes the same position on. The position must be valid in the current
   * filtered list.
   */
  void onItemDissmiss(int position){
    MissionItem missionItem = missionItemProxyList.get(position).getMissionItem();
    switch (missionItem.getType()){
      case WAYPOINT:
        for (int i=0;i<listWaypoint.size();i++){
          if (listWaypoint.get(i) == position) {
            listWaypoint.remove(i);
            break;
          }
        }
        break;
      case CIRCLE:
        for (int i=0;i<listWaypoint.size();i++){
          if (listWaypoint.get(i) == position) {
            listWaypoint.remove(i);
            break;
          }
        }
        break;
    }
    missionItemProxyList.remove(position);
    notifyItemRemoved(position);
    if (recycleViewAdapterListenerImp != null){
      recycleViewAdapterListenerImp.onItemDissmiss(position);
    }
  }

  /**
   * Returns the live list rather than a copy, so swaps made by onMove change what binding reads.
   */
  List<MissionItemProxy> getDataList(){
    return missionItemProxyList;
  }

  private RecycleViewAdapterListenerImp recycleViewAdapterListenerImp;

  public void setRecycleViewAdapterListenerImp(RecycleViewAdapterListenerImp recycleViewAdapterListenerImp) {
    this.recycleViewAdapterListenerImp = recycleViewAdapterListenerImp;
  }

  interface RecycleViewAdapterListenerImp{
    void onItemDissmiss(int position);
  }
}
