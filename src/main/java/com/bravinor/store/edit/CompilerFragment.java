/*
 * Shows the computed field area and time for the current plan and the list of obstacle areas that
 * can be picked for editing. Data arrives through bus events: calculation results fill the two
 * text views and are stored as plot and obstacle area, and a refresh event rebuilds the list.
 * Obstacle rows come from the shared EntityState singleton and are numbered from 1. A row tap
 * resets the shared edit indexes and posts the events that open the chosen obstacle for editing.
 * Bus delivery is limited to the span between onStart and onStop.
 */
package com.bravinor.store.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.edit.compiler.CompilerContract;
import com.bravinor.store.edit.compiler.CompilerPresenter;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CompilerFragment extends ApiListenerFragment implements CompilerContract.View {
  TextView tv_number_mu,tv_number_time;
  CompilerContract.Presenter mPresenter;
  public ListView recy;
  boolean isNewObstacle;
  public ArrayList<String> list;
  public obsAdapter adapter;
  int type = 0;
  ArrayList<String> obstacleName;
  LinearLayout ll_list;
  /**
   * Gates row taps; an IS_CLICK_OBS event can turn it off, and taps then only show a toast.
   */
  boolean isclick=true;

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMoonEvent(MessageEventBus event) {
    String state = event.getMessage();
    if (state.equals(MessageEventBusType.CALCULATION_THREAD)) {
      ArrayList<String> strings = event.getStringArrayList(MessageEventBusType.CALCULATION_THREAD_LIST);
      if (strings != null) {
          // With more than two entries, element 0 is the area text and element 2 the time text;
          // element 1 is not shown here.
          if (strings.size()>2){
              if (EntityState.getInstance().selection_type==2){
                  tv_number_time.setVisibility(View.VISIBLE);
              }
              tv_number_mu.setText(strings.get(0));
              tv_number_time.setText(strings.get(2));
              // Takes the text after the first colon and cuts it at the localized unit, so an
              // entry like "Area:3.456" followed by the hectare string gives "3.456", stored below
              // as "3.46".
              String num=strings.get(0).split(":")[1];
              String plot=null;
              if (num.contains(getActivity().getString(R.string.hectare))){
                   plot=num.split(getActivity().getString(R.string.hectare))[0];
              }else if (num.contains(getActivity().getString(R.string.acres))){
                  plot=num.split(getActivity().getString(R.string.acres))[0];
              }
              //地块面积
              ParamEntity.getInstance(getActivity()).setPLOT_AREA(new DecimalFormat("#0.00").format(Float.parseFloat(plot)));
              //障碍物面积
              ParamEntity.getInstance(getActivity()).set_OBS_AREA((float) event.getDoubleExtra(MessageEventBusType.OBSTACLE_AREA,0.0));
          }else {
              // With two or fewer entries only the area line is shown and the time line is hidden.
              tv_number_time.setVisibility(View.GONE);
              tv_number_mu.setText(strings.get(0));
          }

      }
    }else if (state.equals(MessageEventBusType.REFRESHING_OBSTACLES)){

        // Rebuilds the list and adapter from the current obstacle state.
        type = 1;
        initData();
    }else if (state.equals(MessageEventBusType.IS_CLICK_OBS)){
        isclick = event.getBooleanExtra("isclick",true);
    }else if (state.equals(MessageEventBusType.REMOVE_MU_NUMBER)){
        if (tv_number_mu!=null)
            tv_number_mu.setText("");


    }


  }
  /**
   * mPresenter is set only through this callback; onResume calls it, so it must be set before the
   * fragment resumes.
   */
  @Override
  public void setPresenter(CompilerContract.Presenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_compiler, container, false);
      tv_number_mu = rootView.findViewById(R.id.tv_number_mu);
      tv_number_time = rootView.findViewById(R.id.tv_number_time);
      ll_list = rootView.findViewById(R.id.ll_list);
      recy = rootView.findViewById(R.id.lv_obs);

    new CompilerPresenter(this);

    return rootView;
  }



private void getData(){

    // Plain assignment, so both fields refer to the same list object afterwards.
    EntityState.getInstance().temporaryObLalngList=EntityState.getInstance().obLalngList;
    int size = EntityState.getInstance().temporaryObLalngList.size();
    obstacleName = new ArrayList<>();

    // Below 20 obstacle spaces, the row count follows the size of the obstacle point list and the
    // list is marked as new; otherwise one row per obstacle space. The flag travels with the edit
    // event as "boo".
    if (getObstacleSpaceList().size()<20){
        for(int i=0;i<size;i++){
            obstacleName.add(getString(R.string.obstacle_area)+getObstacleSpaceList().get(i));
        }
        isNewObstacle=true;
    }else {
        for (int x=0;x<getObstacleSpaceList().size();x++){

            obstacleName.add(getString(R.string.obstacle_area)+getObstacleSpaceList().get(x));
        }
        isNewObstacle=false;
    }
}

    /**
     * 获取障碍物区域编号列表（从1开始）
     */
    public List<String> getObstacleSpaceList(){
        // Rebuilt on every call, and getData calls it on each loop pass; with 3 spaces it returns
        // "1", "2", "3".
        List<String> list=new ArrayList<>();
        for (int x=0;x<EntityState.getInstance().obSpaceList.size();x++){
            list.add(String.valueOf(x+1));
        }
        return list;
    }

private void initData(){

        // In selection type 2 the list is left as it is.
        if (EntityState.getInstance().selection_type == 2)
        return;
    getData();

    if (obstacleName.size()==0){
        ll_list.setVisibility(View.GONE);
    }else {
        ll_list.setVisibility(View.VISIBLE);
    }
    // A new adapter on every call, so the previous selection highlight is dropped.
    adapter =  new obsAdapter(getActivity(),obstacleName);

    recy.setAdapter(adapter);
    recy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int select_obs, long l) {
        // These shared indexes are cleared on every tap, including when taps are disabled.
        EntityState.getInstance().detail_info_obs = -1;
        EntityState.getInstance().detail_info = -1;
        EntityState.getInstance().detail_info_wayPoint = -1;
        EntityState.getInstance().workIndex = -1;
        EntityState.getInstance().obsIndex = -1;
        EntityState.getInstance().wayIndex = -1;
        Entity.isPoint = false;
          if (isclick) {
            adapter.setSelectedPosition(select_obs);
            // num5 goes back to 0 only when a different obstacle is picked; tapping the same row
            // keeps it.
            if (select_obs != EntityState.getInstance().select_obs) {
              EntityState.getInstance().select_obs=select_obs;
              EntityState.getInstance().num5=0;
            }
            EntityState.getInstance().isBack=true;
              //地图标点时清空多边形点
              EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS2));
              // Posted sticky so a subscriber that registers later still gets the selected
              // obstacle index.
              EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.BARRIER_AREA_EDITOR1).putExtra("num", select_obs).putExtra("boo", isNewObstacle));

              EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.BACK_SET_PARA));
              if (EntityState.getInstance().isFullScreen) {//横屏执行

                  // A non-circle obstacle asks for marker type 2 and clears isSure; a circle asks
                  // for type 1 and sets it.
                  if (EntityState.getInstance().obSpaceTemp.getIsCircle() == 0) {
                      EntityState.getInstance().isSure = false;
                      EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 2));
                  } else {
                      EntityState.getInstance().isSure = true;
                      EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 1));
                  }
              }

          }else {

        Toast.makeText(getActivity(),getActivity().getString(R.string.confirm_obstacle),Toast.LENGTH_SHORT).show();
          }
          // Runs in both branches so the adapter redraws after each tap.
          adapter.notifyDataSetChanged();

      }
    });

}
  @Override
  public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop; events are delivered on the main thread only while
    // started.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    mPresenter.resume();
    initData();
    // Selection types -1 and 2 hide the list view.
    if (EntityState.getInstance().selection_type==-1||EntityState.getInstance().selection_type==2){
      recy.setVisibility(View.GONE);
    }

  }
  @Override
  public void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onApiConnected() {
  }

  @Override
  public void onApiDisconnected() {
  }


  @Override
  public Drone userDrone() {
    // Hands the presenter the drone held by the base fragment.
    return getDrone();
  }

}
