/*
 * Shows one plan-setting panel at a time (spray, speed, retraction, expansion, start, angle, move
 * point or circle radius) inside a single container, and works as the view half of a presenter
 * contract. The presenter calls the switch methods to build a panel, and each panel's listeners
 * pass user changes back to the presenter or out as EventBus messages. Shared edit state lives in
 * the EntityState singleton and its static distance counters, which the back button, the delete
 * icon and coordinate events read and reset. Incoming EventBus messages are received only between
 * onStart and onStop, and mPresenter must be set before onStart calls start().
 */
package com.bravinor.store.edit;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bravinor.store.R;
import com.bravinor.store.edit.set.SetPlanParaContract;
import com.bravinor.store.edit.set.SetPlanParaPresenter;
import com.bravinor.store.edit.set.widgets.AngleLayoutView;
import com.bravinor.store.edit.set.widgets.CircularObstacleLayoutView;
import com.bravinor.store.edit.set.widgets.ExpansionLayoutView;
import com.bravinor.store.edit.set.widgets.FileLayoutView;
import com.bravinor.store.edit.set.widgets.MovePointLayoutView;
import com.bravinor.store.edit.set.widgets.RetractionLayoutView;
import com.bravinor.store.edit.set.widgets.SpeedLayoutView;
import com.bravinor.store.edit.set.widgets.SprayLayoutView;
import com.bravinor.store.edit.set.widgets.StartLayoutView;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view for SetPlanParaContract and also listens to the select-all checkbox, so that
 * checkbox's changes arrive in onCheckedChanged below.
 */
public class SetPlanParaFragment extends ApiListenerFragment implements SetPlanParaContract.View,CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned only through setPresenter, yet every click handler and event branch dereferences it
     * without a check.
     */
    SetPlanParaContract.Presenter mPresenter;
    /**
     * Holds at most one panel: every switch method calls removeAllViews before adding its new
     * panel.
     */
    LinearLayout linearLayoutMain;

    /**
     * Each panel field keeps the most recently built panel of its kind, even after another panel
     * has replaced it in the container.
     */
    StartLayoutView startLayoutView;
    SpeedLayoutView speedLayoutView;
    SprayLayoutView sprayLayoutView;
    ExpansionLayoutView expansionLayoutView;
    AngleLayoutView angleLayoutView;
    FileLayoutView fileLayoutView;
    /**
     * Stays null until the retraction panel is first shown, which is why the back button and
     * onCheckedChanged check it before use.
     */
    RetractionLayoutView retractionLayoutView;
    /**
     * Read by the SEND_COORD branch of onEvent, which does nothing while no move panel has been
     * built.
     */
    MovePointLayoutView movePointLayoutView;
    FragmentManager fragmentManager;

    ImageView imageViewBack;

    /**
     * hideFileLayout acts only while this is false, and resets it to true when it does.
     */
    private boolean display = true;

    /**
     * Private preferences file "ns"; onCheckedChanged writes the select-all state into it under
     * "num".
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Select-all checkbox; its state chooses between the all-select and single-select look of the
     * retraction panel.
     */
    public CheckBox cb_select;
    /**
     * Sent as the NUM extra by onCheckedChanged; this class never assigns it after its initial 0.
     */
    public int num = 0;

    private TextView tv_right_select;
    ImageView iv_delete;
    TextView tv_route_top;

    /**
     * Set from the NUM extra of NOT_REFRESH and cleared back to 0 by SINGLE_AND_ALL.
     */
    private int isChange=0;
    /**
     * True only while the retraction panel is active; backSet posts UNILATERAL_OR_ALL on exit only
     * in that case.
     */
    private boolean isCheckPage=false;

    @Override
    public void setPresenter(SetPlanParaContract.Presenter presenter) {
        // The presenter is handed in from outside rather than kept from the constructor call in
        // onCreateView.
        mPresenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_set_plan_para, container,
                false);

        imageViewBack = (ImageView) view.findViewById(R.id.image_set_back);
        // The order matters: clearNumber resets indices and distance counters first, then the
        // presenter backs out, then backSet posts the map-restore events, and only then are the
        // detail indices cleared.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                clearNumber();
                mPresenter.backSetPlanPara();
                backSet();
                // With currenteditors 1 only detail_info is reset, otherwise only detail_info_obs;
                // the waypoint detail index is reset in both cases.
                if(EntityState.getInstance().currenteditors==1){
                    EntityState.getInstance().detail_info=-1;
                }else{
                    EntityState.getInstance().detail_info_obs=-1;
                }
                EntityState.getInstance().detail_info_wayPoint=-1;
                Log.e("ida","setPlan"+EntityState.getInstance().selection_type+"***current***"+EntityState.getInstance().currenteditors);

               // Any exception in this block, for example from reading obSpaceTemp, is swallowed,
               // and the listener continues on to the retraction cleanup below.
               try {
                    if (EntityState.getInstance().selection_type == 0 || EntityState.getInstance().selection_type == 1) {
                        if (EntityState.getInstance().currenteditors == 2) {
                            // For selection_type 0 or 1 with currenteditors 2, the circle flag
                            // picks the marker event: flag 1 posts type 1 and also clears all
                            // boundary points, flag 0 posts type 2.
                            if (EntityState.getInstance().obSpaceTemp.getIsCircle() == 1) {
                                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 1));
                                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
                                // This early return skips the cancelBroadcast call below, so in
                                // this case a retraction panel is left untouched.
                                return;
                            } else if (EntityState.getInstance().obSpaceTemp.getIsCircle() == 0) {
                                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 2));
                            }
                        } else {
                            // When currenteditors is anything other than 2, the work area is
                            // reloaded instead of a marker event being posted.
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.RELOAD_WORK_AREA));
                        }
                    }
                }catch (Exception e){}

                // cancelBroadcast is reached only if a retraction panel was built during this
                // fragment's life.
                if (retractionLayoutView != null){
                    retractionLayoutView.cancelBroadcast();
                }
            }
        });

        // Reset on every view creation so hideFileLayout starts from its idle state.
        display = true;
        fragmentManager = getFragmentManager();
        linearLayoutMain = (LinearLayout) view.findViewById(R.id.line_set_main);
        // An empty click listener makes the container clickable, so taps on a panel's blank area
        // are consumed here instead of falling through to views underneath.
        linearLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_route_top = view.findViewById(R.id.tv_route_top);
        iv_delete = view.findViewById(R.id.iv_delete);

        //添加全选按钮
        cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        //点击文件全选
        tv_right_select = (TextView)view.findViewById(R.id.tv_right_select);
        // The label mirrors a tap on the checkbox itself: toggling the checked state fires
        // onCheckedChanged as if the box were tapped.
        tv_right_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cb_select.isChecked()){
                    cb_select.setChecked(false);
                }else{
                    cb_select.setChecked(true);
                }
            }
        });
        // The presenter instance is not stored here; mPresenter is set only when setPresenter is
        // called.
        new SetPlanParaPresenter(this, getActivity());
        // Registered after the presenter is constructed, so the checkbox only reports changes that
        // happen from this point on.
        cb_select.setOnCheckedChangeListener(this);

        // The editor is created once and reused by every onCheckedChanged call.
        preferences = getActivity().getSharedPreferences("ns", Activity.MODE_PRIVATE);
        editor = preferences.edit();

        return view;
    }

    /**
     * Posts the events that return the map to its edit state after leaving a panel. The first
     * block depends on selection_type and the second on currenteditors; both run. Example:
     * selection_type 1, currenteditors 1, isSure true in phone mode posts showRoute1,
     * ENTER_THE_WORKING_AREA, EDIT_SHOW_DO_POINT_VIEW and then SHOW_DOT_MARKE1 with type 1.
     */
    private void backSet(){
        if(EntityState.getInstance().selection_type==1){
            // The DockingMode preference defaults to "", so an unset value never matches "phone"
            // and this branch is skipped.
            if(getActivity().getSharedPreferences("DockingMode",getActivity().MODE_PRIVATE).getString("type","").equals("phone")){
                EventBus.getDefault().postSticky(new MessageEventBus("showRoute1"));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ENTER_THE_WORKING_AREA));
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));
            }

        }else if(EntityState.getInstance().selection_type==2){
            // For selection_type 2 the all-select flag is restored to true before the route is
            // shown again.
            EntityState.getInstance().isAllSelect=true;
            if(isCheckPage){
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL));
            }
            EventBus.getDefault().postSticky(new MessageEventBus("showRoute"));
        }

       // currenteditors 1 takes the marker type from EntityState.isSure (true gives 1, false gives
       // 2), while currenteditors 2 always posts type 2.
       if(EntityState.getInstance().currenteditors==1) {
           if(EntityState.getInstance().selection_type==0||EntityState.getInstance().selection_type==1) {
               //退出设置页面重新进入编辑模式
               if (EntityState.isSure) {
                   EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 1));
               } else {
                   EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 2));
               }
           }
       }else if(EntityState.getInstance().currenteditors==2){
           if(EntityState.getInstance().selection_type==0||EntityState.getInstance().selection_type==1) {
               EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 2));
           }
       }
    }

    @Override
    public void onStart(){
        super.onStart();
        // Registration comes before mPresenter.start(), so messages posted during start reach this
        // class. Because onEvent is sticky, registering also delivers the last sticky
        // MessageEventBus at once.
        EventBus.getDefault().register(this);
        mPresenter.start();
    }

    @Override
    public void onStop(){
        super.onStop();
        // Unregistering here pairs with register in onStart; EventBus throws if the same
        // subscriber is registered twice, so the two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 处理EventBus订阅消息
     * @param messageEvent
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEventBus messageEvent) {//在ui线程执行

        // All message types share the MessageEventBus class, so the sticky event delivered on
        // registration can be any of them. This includes the SHOW_DOT_MARKE1 events this class
        // posts itself, which match no branch and are ignored.
        String messageType = messageEvent.getMessage();

        if (messageType.equals(MessageEventBusType.SHOW_EDIT_SET_PLAN)) {
            // Missing extras default to 0, and the presenter chooses the panel from type.
            int type = messageEvent.getIntExtra(MessageEventBusType.TYPE_EDIT_SET_PLAN,0);
            double progress = messageEvent.getDoubleExtra(MessageEventBusType.NUM_EDIT_SET_PLAN,0);
            double min = messageEvent.getDoubleExtra(MessageEventBusType.MIN_EDIT_SET_PLAN,0);
            double max = messageEvent.getDoubleExtra(MessageEventBusType.MAX_EDIT_SET_PLAN,0);
            mPresenter.switchLinearView(type,progress,min,max);

        } else if (messageType.equals(MessageEventBusType.MOVE_POINT)) {
            // -1 is the value used when the position or type extra is absent, and it is passed on
            // to the presenter as is.
            int move_position = messageEvent.getIntExtra(MessageEventBusType.MOVE_POINT_POSITON,-1);
            int move_type = messageEvent.getIntExtra(MessageEventBusType.ADD_POINT_TYPE,-1);
            mPresenter.movePoint(move_type,move_position);

        }else if(messageType.equals(MessageEventBusType.SWITCH_PLAN_VIEW)){
            mPresenter.hideFileView();

        } else if (messageType.equals(MessageEventBusType.BACK_SET_PARA)) {
            // Resets the guard before the presenter backs out, matching the state onCreateView
            // sets.
            display = true;
            mPresenter.backSetPlanPara();

        }else if(messageType.equals(MessageEventBusType.NOT_REFRESH)){
            isChange = messageEvent.getIntExtra(MessageEventBusType.NUM,0);
        }else if(messageType.equals(MessageEventBusType.SINGLE_AND_ALL)){
            isChange=0;
        }else if(messageType.equals(MessageEventBusType.SEND_COORD)){
            // Coordinates are shown with six decimals; "#.000000" prints 30.1234567 as 30.123457
            // and 0.5 as .500000, with no leading zero.
            double latitude =  messageEvent.getDoubleExtra(MessageEventBusType.LATITUDE,-1);
            double longitude =  messageEvent.getDoubleExtra(MessageEventBusType.LONGITUDE,-1);
            int orientation = messageEvent.getIntExtra(MessageEventBusType.DIRECTION,-1);
            if(movePointLayoutView!=null){
                movePointLayoutView.tv_lo.setText(getActivity().getText(R.string.longitude) +"   "+ new DecimalFormat("#.000000").format(longitude));
                movePointLayoutView.tv_la.setText(getActivity().getText(R.string.latitude) +"   "+ new DecimalFormat("#.000000").format(latitude));
                // Converted through its text form, so any move_interval whose string is a number
                // gives the step as a double.
                double num = Double.valueOf(String.valueOf(EntityState.getInstance().move_interval));
                //0上 1下  2 右 3 左
                if(orientation==0){
                    if(EntityState.distance_dowm_num>0){
                        EntityState.distance_dowm_num-=num;
                        movePointLayoutView.tv_left_distance.setText(getActivity().getText(R.string.move_down));
                        // %.1f rounds the counter to one decimal using the default locale, so the
                        // decimal separator can vary.
                        movePointLayoutView.tv_left_distance_num.setText( String.format("%.1f", EntityState.distance_dowm_num));
                    }else{
                        EntityState.distance_up_num+=num;
                        movePointLayoutView.tv_left_distance.setText(getActivity().getText(R.string.move_up));
                        movePointLayoutView.tv_left_distance_num.setText( String.format("%.1f", EntityState.distance_up_num));
                    }
                }else if(orientation==1){
                    if(EntityState.distance_up_num>0){
                        EntityState.distance_up_num-=num;
                        movePointLayoutView.tv_left_distance.setText(getActivity().getText(R.string.move_up));
                        movePointLayoutView.tv_left_distance_num.setText( String.format("%.1f", EntityState.distance_up_num));
                    }else{
                        EntityState.distance_dowm_num+=num;
                        movePointLayoutView.tv_left_distance.setText(getActivity().getText(R.string.move_down));
                        movePointLayoutView.tv_left_distance_num.setText( String.format("%.1f", EntityState.distance_dowm_num));
                    }
                }else if(orientation==2){
                    // Horizontal moves use the same pay-down rule as vertical ones but write to
                    // the right-hand label pair.
                    if(EntityState.distance_right_num>0){
                        EntityState.distance_right_num-=num;
                        movePointLayoutView.tv_right_distance.setText(getActivity().getText(R.string.move_right));
                        movePointLayoutView.tv_right_distance_num.setText( String.format("%.1f", EntityState.distance_right_num));
                    }else{
                        EntityState.distance_left_num+=num;
                        movePointLayoutView.tv_right_distance.setText(getActivity().getText(R.string.move_left));
                        movePointLayoutView.tv_right_distance_num.setText( String.format("%.1f", EntityState.distance_left_num));
                    }
                }else if(orientation==3){
                    if(EntityState.distance_left_num>0){
                        EntityState.distance_left_num-=num;
                        movePointLayoutView.tv_right_distance.setText(getActivity().getText(R.string.move_left));
                        movePointLayoutView.tv_right_distance_num.setText( String.format("%.1f", EntityState.distance_left_num));
                    }else{
                        EntityState.distance_right_num+=num;
                        movePointLayoutView.tv_right_distance.setText(getActivity().getText(R.string.move_right));
                        movePointLayoutView.tv_right_distance_num.setText( String.format("%.1f", EntityState.distance_right_num));
                    }
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Both posts are plain rather than sticky, so only subscribers already registered at
        // resume receive them.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick",false));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_MISSION_PROXY_UPDATE));
    }

    /****
     * 清除记录
     */
    public void clearNumber(){
        // -1 marks that no work, obstacle or waypoint index is selected. The distance counters are
        // static, so clearing them affects every reader of EntityState.
        EntityState.getInstance().workIndex=-1;
        EntityState.getInstance().obsIndex=-1;
        EntityState.getInstance().wayIndex=-1;
        EntityState.distance_up_num=0;
        EntityState.distance_dowm_num=0;
        EntityState.distance_left_num=0;
        EntityState.distance_right_num=0;
    }

    @Override
    public void onApiConnected() {
    }

    @Override
    public void onApiDisconnected() {
    }

    @Override
    public void hideFileLayout() {
        // Hiding also sets the container to GONE after emptying it, not just removing the panel.
        if (!display) {

            display = true;
            mPresenter.backSetPlanPara();
            linearLayoutMain.removeAllViews();
            linearLayoutMain.setVisibility(View.GONE);

        }
    }

    @Override
    public void switchFileLayout(List<String> stringList) {
    }

    @Override
    public void updateFileLayout(List<String> stringList) {
        // Passes the list to the file panel held in fileLayoutView.
        fileLayoutView.updateDate(stringList);
    }

    @Override
    public void switchPlanSprayLayout(double progress) {
        Log.e("ns","switchPlanSprayLayout");
        // Leaving the retraction panel: the check flag is cleared, all-select is forced on and
        // UNILATERAL_OR_ALL is posted before the panel is replaced. The speed, expansion, start
        // and angle panels repeat this same sequence.
        isCheckPage = false;
        EntityState.getInstance().isAllSelect=true;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL));
        linearLayoutMain.removeAllViews();
        sprayLayoutView = new SprayLayoutView(getActivity());
        sprayLayoutView.setProgress((float) progress);
        sprayLayoutView.setOnProgressChangeListener(new SprayLayoutView.OnProgressChangeListener() {
            @Override
            public void onChange(float minProgress, float maxProgress, float currentProgress) {
                // The spray listener has no separate end callback, so every change goes straight
                // to sprayChangeEnd.
                mPresenter.sprayChangeEnd(currentProgress);
            }
        });
        linearLayoutMain.addView(sprayLayoutView);
    }

    @Override
    public void switchPlanSpeedLayout(double progress) {
        isCheckPage = false;
        EntityState.getInstance().isAllSelect=true;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL));
        linearLayoutMain.removeAllViews();
        speedLayoutView = new SpeedLayoutView(getActivity());
        speedLayoutView.setProgress((float) progress);
        speedLayoutView.setOnProgressChangeListener(new SpeedLayoutView.OnProgressChangeListener() {
            @Override
            public void onChange(float minProgress, float maxProgress, float currentProgress) {

            }

            @Override
            public void onChangeEnd(float minProgress, float maxProgress, float currentProgress) {

                mPresenter.speedChangeEnd(currentProgress);
            }
        });
        linearLayoutMain.addView(speedLayoutView);
    }

    @Override
    public void switchPlanRetractionLayout(double progress) {
        // Only this panel and the move panel make the header visible, and only this panel shows
        // the select-all controls.
        tv_route_top.setVisibility(View.VISIBLE);
        tv_route_top.setText( getResources().getText(R.string.routes_inside_shrink));
        cb_select.setVisibility(View.VISIBLE);
        tv_right_select.setVisibility(View.VISIBLE);

        isCheckPage = true;
        // The mode follows the checkbox's current state. When checked, the NUM extra carries the
        // panel progress, while onCheckedChanged sends the num field under the same key.
        if(cb_select.isChecked()){
            EntityState.getInstance().isAllSelect=true;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_CONTRACTION_OR_ALL).putExtra(MessageEventBusType.NUM,progress));
        }else{
            EntityState.getInstance().isAllSelect=false;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL));
        }
        linearLayoutMain.removeAllViews();
        retractionLayoutView = new RetractionLayoutView(getActivity());
        retractionLayoutView.setProgress((float) progress);
        // The icon and the top-bottom row mirror the checkbox in the same way onCheckedChanged
        // does, so the panel matches the mode from the moment it is built.
        if(cb_select.isChecked()){
            if(retractionLayoutView!=null){
                retractionLayoutView.iv_top.setBackgroundResource(R.drawable.all_select);
                retractionLayoutView.ll_top_bottom.setVisibility(View.GONE);
            }
        }else{
            if(retractionLayoutView!=null){
                retractionLayoutView.iv_top.setBackgroundResource(R.drawable.single_select);
                retractionLayoutView.ll_top_bottom.setVisibility(View.VISIBLE);
            }
        }

        retractionLayoutView.setOnProgressChangeListener(new RetractionLayoutView.OnProgressChangeListener() {
            @Override
            public void onChange(float currentProgress) {
                // Every change reaches the presenter at once; this listener has no separate end
                // callback.
                mPresenter.retractionChangeEnd(currentProgress);
            }

            @Override
            public void onBack(){
                // Same exit as the back button, but without clearNumber, the detail-index resets
                // or cancelBroadcast.
                mPresenter.backSetPlanPara();
                backSet();
            }

            @Override
            public void onNext() {
                //进入上边界
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPANDDOWNBORDER).putExtra("sum",0));

            }

            @Override
            public void onLast() {
                //进入下边界
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPANDDOWNBORDER).putExtra("sum",1));


            }
        });

        linearLayoutMain.addView(retractionLayoutView);
    }

    @Override
    public void switchPlanExpansionLayout(double progress) {
        isCheckPage = false;
        EntityState.getInstance().isAllSelect=true;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL));
        linearLayoutMain.removeAllViews();
        expansionLayoutView = new ExpansionLayoutView(getActivity());
        expansionLayoutView.setProgress((float) progress);
        expansionLayoutView.setOnProgressChangeListener(new ExpansionLayoutView.OnProgressChangeListener() {
            @Override
            public void onChange(float minProgress, float maxProgress, float currentProgress) {
                // Every change is forwarded right away, as with the spray panel.
                mPresenter.expansionChangeEnd(currentProgress);
            }
        });
        linearLayoutMain.addView(expansionLayoutView);
    }

    @Override
    public void switchPlanStartLayout(double progress, double min, double max) {
        isCheckPage = false;
        EntityState.getInstance().isAllSelect=true;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL));
        linearLayoutMain.removeAllViews();
        startLayoutView = new StartLayoutView(getActivity());
        // Values are truncated by the int casts, so a min of 3.9 becomes 3.
        startLayoutView.setStartMaxAndMin((int) min, (int) max, (int) progress);
        startLayoutView.setOnStartChangeListener(new StartLayoutView.OnStartChangeListener() {
            @Override
            public void onChangeEnd(int currentStart) {
                mPresenter.startChangeEnd(currentStart);
            }
        });
        linearLayoutMain.addView(startLayoutView);

    }

    @Override
    public void switchPlanAngleLayout(double progress) {
        isCheckPage = false;
        EntityState.getInstance().isAllSelect=true;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL));
        linearLayoutMain.removeAllViews();
        angleLayoutView = new AngleLayoutView(getActivity());
        angleLayoutView.setProgress((float) progress);
        angleLayoutView.setOnProgressChangeListener(new AngleLayoutView.OnProgressChangeListener() {
            @Override
            public void onChange(float minProgress, float maxProgress, float currentProgress) {
                mPresenter.angleChangleEnd(currentProgress);
            }

            @Override
            public void onClickWork() {
                // The work click is handed to the presenter without any value.
                mPresenter.clickAngleWork();
            }
        });
        linearLayoutMain.addView(angleLayoutView);
    }

    @Override
    public void switchPlanMoveLayout(double progress, int type, int position) {
        tv_route_top.setVisibility(View.VISIBLE);
        iv_delete.setVisibility(View.VISIBLE);
        // The move panel hides the select-all controls and shows the delete icon. These
        // visibilities are restored only by the retraction panel switch.
        cb_select.setVisibility(View.GONE);
        tv_right_select.setVisibility(View.GONE);

        isCheckPage = false;
        EntityState.getInstance().isAllSelect=true;
        linearLayoutMain.removeAllViews();
        movePointLayoutView = new MovePointLayoutView(getActivity());
        // The header view is passed in so the panel can write its own title into it.
        movePointLayoutView.setText(progress, type,tv_route_top);
        movePointLayoutView.setType(type);
        movePointLayoutView.setOnClickMoveSpace(new MovePointLayoutView.OnClickMoveSpace() {
            @Override
            public void moveSpaceMarker(int move_type) {
                mPresenter.moveSpaceMarker(move_type);
            }

            @Override
            public void centerSpaceMarker(float progress) {
          // The centre-marker progress goes to the presenter as the move spacing.
          mPresenter.setMoveSpace(progress);
            }

            @Override
            public void showSetRadius(float progress) {
                // The radius is posted for the map to redraw the obstacle, with EXTERN_SHOW_POINT
                // set to true.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_OBSTACLE).putExtra("circleProgress",progress).putExtra(MessageEventBusType.EXTERN_SHOW_POINT,true));

            }

            @Override
            public void backDialog(){
                mPresenter.backSetPlanPara();
            }
        });
        //清除编辑点
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EntityState.getInstance().workIndex=-1;
                EntityState.getInstance().obsIndex=-1;
                EntityState.getInstance().wayIndex=-1;
                EntityState.getInstance().detail_info_obs=-1;
                EntityState.getInstance().detail_info=-1;
                EntityState.getInstance().detail_info_wayPoint=-1;
                //清除打开的编辑点
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1));
                //重置距离
                clearNumber();
                // For a circle obstacle with type 1, the centre is read from mission item 0, which
                // must be a Waypoint or the cast fails. An empty mission posts nothing and does
                // not back out here.
                if(EntityState.getInstance().obSpaceTemp.getIsCircle() == 1 && type == 1) {
                    Mission mission=  EntityState.getInstance().obSpaceTemp;
                    if(mission.size()>0){
                        Waypoint I = (Waypoint)mission.getMissionItem(0);
                        double latitude= I.getCoordinate().latitude;
                        double longitude= I.getCoordinate().longitude;
                        EventBus.getDefault().post(new MessageEventBus("removeRound").putExtra("latitude",latitude).putExtra("longitude",longitude));
                        mPresenter.backSetPlanPara();
                    }
                } else {
                    //清除指定编辑点
                    mPresenter.moveDeleteMarker(type, position);
                }
                // Phone docking mode re-enters the working area, just as backSet does for
                // selection_type 1.
                if(getActivity().getSharedPreferences("DockingMode",getActivity().MODE_PRIVATE).getString("type","").equals("phone")){
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ENTER_THE_WORKING_AREA));
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW));
                }
                // With obstacle editing (currenteditors 2), a non-empty obSpaceTemp keeps editing
                // and increments num5. An empty one removes the obstacle, by position when isBack
                // is set or by dropping the last list entry otherwise, and then resets num5,
                // isSure and isBack.
                if(EntityState.getInstance().currenteditors==2){
                    try {
                        if(EntityState.getInstance().obSpaceTemp.size()>=1){
                            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 2));
                            EntityState.getInstance().num5=EntityState.getInstance().num5+1;
                        }else{
                            if(EntityState.getInstance().isBack){
                                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.REMOVE_OBSTACLES).putExtra("position",EntityState.getInstance().select_obs));
                            }else{
                                // This removes the last entry of obSpaceList; if the list is empty
                                // the call throws, and the catch below prints the stack trace.
                                EntityState.getInstance().obSpaceList.remove(EntityState.getInstance().obSpaceList.size()-1);
                            }
                            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 1));
                            EntityState.getInstance().num5=0;
                            EntityState.isSure=true;
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK_OBS).putExtra("isclick",true));
                            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHING_OBSTACLES));
                            EntityState.getInstance().isBack=false;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                //重置接口
                if(EntityState.isSure){
                    // Sticky posts keep only the latest MessageEventBus, so this final post
                    // replaces whatever SHOW_DOT_MARKE1 was stored above. In the empty-obstacle
                    // case isSure was just set to true, which makes it type 1.
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 1));
                }else {
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SHOW_DOT_MARKE1).putExtra("type", 2));
                }
            }
        });

        linearLayoutMain.addView(movePointLayoutView);
    }

    @Override
    public void setCircleRadius(double radius) {

        isCheckPage = false;
        EntityState.getInstance().isAllSelect=true;
        linearLayoutMain.removeAllViews();
        CircularObstacleLayoutView circularObstacleLayoutView = new CircularObstacleLayoutView(getActivity());
        circularObstacleLayoutView.setProgress((float) radius);
        circularObstacleLayoutView.setOnProgressChangeListener(new CircularObstacleLayoutView.OnProgressChangeListener() {
            @Override
            public void onChange(float minProgress, float maxProgress, float currentProgress) {
                // Both live changes and the final value post the same update, so the obstacle
                // redraws while the user drags.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_OBSTACLE).putExtra("circleProgress",currentProgress).putExtra(MessageEventBusType.EXTERN_SHOW_POINT,true));
            }

            @Override
            public void onChangeEnd(float minProgress, float maxProgress, float currentProgress) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_OBSTACLE).putExtra("circleProgress",currentProgress).putExtra(MessageEventBusType.EXTERN_SHOW_POINT,true));
            }

            @Override
            public void onDeleteMarker() {
                // Unlike the delete icon's removeRound, this post carries no latitude or longitude
                // extras.
                EventBus.getDefault().post(new MessageEventBus("removeRound"));
            }
        });
        linearLayoutMain.addView(circularObstacleLayoutView);
    }

    @Override
    public void setAngleProgress(float progress) {
        // Updates the panel from the latest switchPlanAngleLayout call, so that call must come
        // first.
        angleLayoutView.setProgress(progress);
    }

    @Override
    public Drone userDrone() {
        return getDrone();
    }

    @Override
    public void clearRouteMission() {
        // Clears only when the mission proxy already holds items.
        if (getMissionProxy().getItems().size() > 0) {
            getMissionProxy().clearRouteMission();
        }
    }

    @Override
    public void showToast(int code) {

        String msg = null;

        // Code 1 is the only code mapped to a message string.
        if (code == 1) {
            msg = getString(R.string.msg_connect_first);
        }

        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            if(retractionLayoutView!=null){
                retractionLayoutView.iv_top.setBackgroundResource(R.drawable.all_select);
                retractionLayoutView.ll_top_bottom.setVisibility(View.GONE);
            }
                editor.putInt("num", 1);
                editor.commit();
            EntityState.getInstance().isAllSelect=true;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_CONTRACTION_OR_ALL).putExtra(MessageEventBusType.NUM,num));
           }else{
            if(retractionLayoutView!=null){
                retractionLayoutView.iv_top.setBackgroundResource(R.drawable.single_select);
                retractionLayoutView.ll_top_bottom.setVisibility(View.VISIBLE);
            }
                editor.putInt("num", 0);
                editor.commit();
            EntityState.getInstance().isAllSelect=false;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UNILATERAL_OR_ALL).putExtra(MessageEventBusType.NUM,num));
        }
    }


}
