package com.bravinor.store.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.lib.cloud.CloudSQLiteServices;
import com.bravinor.store.lib.cloud.JobFileServices;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.ui.dialog.LinProgressDialog2;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.ui.verticaltablayout.VerticalTabLayout;
import com.bravinor.store.lib.util.api.ApiListener;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.main.kml.KmlFileDialog;
import com.bravinor.store.main.main.MainContract;
import com.bravinor.store.main.services.GPSService;
import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen that reacts to app-wide EventBus messages by showing, hiding and resizing its
 * fragment containers and dialogs, and by passing most state changes on to the presenter
 * (mPressenter).
 */
public class MainActivity extends DroidPlannerActivity implements MainContract.View, ApiListener, View.OnClickListener, Serializable {

    /**
     * Layout containers that switch places; the SLIDEHIDDEN and SLIDESHOW branches change their
     * sizes and z-order.
     */
    private FrameLayout fragmentStart,fragmentEnd,fragmentAll,fragmentTop,fragmentLeftBottom,map;
    private VerticalTabLayout verticalTabLayout;
    private LinearLayout setLinearLayout;
    /**
     * Last "type" extra from a LAND_NAME message, defaulting to 1; the value 2 also posts a sticky
     * SAVE_LAND_FILE request.
     */
    private int type1;
    /**
     * Planning error type from PLANNING_ERROR_TIPS, defaulting to 0 when the extra is missing; it
     * is stored before resetTime() is called.
     */
    private int err_msg;
    private SharedPreferences.Editor loginEditor;
    /**
     * Last NUM string from INTERNAL_AND_USER, passed to both updateSetData and
     * isShowContralReaction.
     */
    String index;
    private MyProgressDialog custom1;
    MainContract.Presenter mPressenter;
    /**
     * Delays follow-up posts by 50 or 100 ms so newly shown fragments can get their messages; it
     * must be set up before any branch that uses it runs.
     */
    private Handler handler1;
    /**
     * Created on first use in "update_showProgress" and reused afterwards; every other branch
     * checks it for null first.
     */
    LinProgressDialog2 linDialog;
    /**
     * 事件bus接受反馈信息
     **/
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("CommitPrefEdits")
    public void onMoonEvent(MessageEventBus eventBus) {
        // The parent class handles the message first, then the branches below run; each message
        // matches only the first equal branch.
        super.onMoonEvent(eventBus);
        if (eventBus.getMessage().equals(MessageEventBusType.START_BLUETOOTH_ACTIVITY)) {
            mPressenter.openBluetoothFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.FINISH_BLUETOOTH_ACTIVITY)) {
            mPressenter.hideBluetoothFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.DRONE_CONNECT_FAILED)) {
            mPressenter.connectStateChanged(false, false);
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_SETRTK)) {
            mPressenter.switchRTKFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_HIDERTK)) {
            mPressenter.hideRTKFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_DATA_FRAGMENT) ||
                eventBus.getMessage().equals(MessageEventBusType.RETURN_FROM_DATA_FRAGMENT)) {
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_EDIT_FRAGMENT)) {
            Log.e("lzw", "打点界面");
            EntityState.getInstance().isPointPage = true;
            showOptimizationEditFragment();
            showOperationalEditFragment();
            showCompilerEditFragment();
            slideHidden();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type",1));
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_EDIT_AREA)) {
            mPressenter.openAreaFragment();
            showSystemFlightFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.HIDE_AREA)) {
            mPressenter.closeAreaFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_FLIGHT_FRAGMENT)) {
            if (eventBus.getIntExtra(MessageEventBusType.FLIGHT_FROM_FRAGMENT, 0) == 1) {
                mPressenter.closeEditFragment();
                slideshow();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.SWITCH_EDIT_AUXILIARY)){
            mPressenter.switchAuxiliaryEdit(eventBus.getBooleanExtra(MessageEventBusType.EDIT_FRAGMENT_AUXILIARY,false));
        } else if (eventBus.getMessage().equals(MessageEventBusType.WRITE_WAYPOINT_ITEM)){
            int position = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION,-1);
            int count = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_COUNT,-1);
            // -1 means the extra was missing; the progress update is skipped unless both position
            // and count are present.
            if(position != -1 && count != -1){
                // The last argument 1 marks a write; the READ_WAYPOINT_ITEM branch passes 2 for a
                // read.
                mPressenter.updateProgress(position,count,1);
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.READ_WAYPOINT_ITEM)){
            // The system flight fragment stays shown only in full-screen video mode.
            if(EntityState.isFullScreen){
                showSystemFlightFragment();
            }else{
                hideSystemFlightFragment();
            }
            showControlFlightFragment();
            int position = eventBus.getIntExtra(MessageEventBusType.READ_WAYPOINT_ITEM_POSITION,-1);
            int count = eventBus.getIntExtra(MessageEventBusType.READ_WAYPOINT_ITEM_COUNT,-1);
            if(position != -1 && count != -1){
                mPressenter.updateProgress(position,count,2);
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_SHOW_DO_POINT_FRAGMENT)) {
            mPressenter.showDoPointEditFragment();
            Log.e("ida","EDIT_SHOW_DO_POINT_FRAGMENT");
        } else if (eventBus.getMessage().equals(MessageEventBusType.EDIT_HIDE_DO_POINT_FRAGMENT)) {
            mPressenter.hideDoPointEditFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.FLIGHT_SET_SWITCH)) {
            mPressenter.switchSetFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.OPEN_DRAWER_LAYOUT)) {
        } else if (eventBus.getMessage().equals(MessageEventBusType.GET_FLIGHT_VALUE_STATE)) {
            eventBus.getIntExtra(MessageEventBusType.GET_FLIGHT_STATE_VALUE_EXTRA, -1);
        } else if (eventBus.getMessage().equals(MessageEventBusType.NOTIFY_UPLOAD_FLIGHT_TRACK)) {
            Intent mIntent = new Intent(this, GPSService.class);
            startService(mIntent);
        } else if (eventBus.getMessage().equals(MessageEventBusType.NOTIFY_FINISH_JOB)) {
            finishJob();
        } else if (eventBus.getMessage().equals(MessageEventBusType.START_SQLITE_SERVICE)) {
            Intent intent = new Intent(this, CloudSQLiteServices.class);
        } else if (eventBus.getMessage().equals(MessageEventBusType.GET_VALUE_NOFLY_ZONE_ACK)) {
            int countackno = eventBus.getIntExtra(MessageEventBusType.EXTRA_NOFLY_ZONE_ACK, -1);
            mPressenter.updateNoFlyZoneProgress(countackno);
        } else if (eventBus.getMessage().equals(MessageEventBusType.REMOVE_ONE_FRAGMENT)) {
        } else if (eventBus.getMessage().equals(MessageEventBusType.SWITCH_EDIT_SET_PLAN)){
            mPressenter.switchSetPlanParaEdit(eventBus.getBooleanExtra(MessageEventBusType.EDIT_FRAGMENT_SET,false));
        } else if (eventBus.getMessage().equals(MessageEventBusType.WP_TIMED_OUT)) {
            // The waypoint timeout is handled only while the drone is still connected.
            if (getDrone().isConnected()) {
                mPressenter.wpTimedOut();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.GO_TO_PARAMS_FRAGMENT)) {
            mPressenter.openParamsFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.RETURN_FROM_PARAMS_FRAGMENT)) {
            mPressenter.closeParamsFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.MAIN_UPDATE_APP)) {
            mPressenter.updateApp();
        } else if (eventBus.getMessage().equals(MessageEventBusType.VIDEO_VIEW_SWITCH)) {
            // When entering full screen, four messages are posted in order: swap the map and video
            // sizes (SLIDESHOW), show the buttons, show the route, then resize the video window.
            // After that, the video view switches no matter which mode was active.
            if(!EntityState.isFullScreen){
                EntityState.isFullScreen = true;
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SLIDESHOW));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SHOW_BUTTON_OR_NOT).putExtra("isShow",true));
                EventBus.getDefault().post(new MessageEventBus("showRoute2").putExtra("isShow",true));
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_WINDOW_SET_SIZE));
            }
            mPressenter.switchVideoViewFragment();
        } else if (eventBus.getMessage().equals(MessageEventBusType.VIDEO_VIEW_SWITCH_1)) {
            int type = ParamEntity.getInstance(this).get_VideoViewValue();
            String value = ParamEntity.getInstance(this).get_CONNECTTYPE();
            // isShowFragment toggles the video settings panel: it is hidden when set and shown
            // when clear. The flag is cleared on hide, but on show it is set only for type 1 or 2.
            if (EntityState.getInstance().isShowFragment) {
                // Type 0 means no video source, so there is nothing to hide, but the panel still
                // collapses and the flag is cleared.
                if(type != 0){
                    mPressenter.setTextViewSize(11);
                    if(!EntityState.isFullScreen){
                        //发送粘性消息通知缩小视频窗口
                        EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.ZOOM_OUT_THE_VIDEO_WINDOW));
                    }
                    if (type == 1) {
                        // The connect type string picks which settings fragment to use: "2" and
                        // "4" each have their own, and any other value uses the default one.
                        switch (value) {
                            case "2":
                                hideGalbedexH16ViewSetFragment();
                                break;
                            case "4":
                                hideH12SetFragment();
                                break;
                            default:
                                hideGalbedexViewSetFragment();
                                break;
                        }
                    } else if (type == 2) {
                        hideSiyiVideoFragment();
                    }
                }

                lineargone();
                EntityState.getInstance().isShowFragment = false;
            } else {
                // Text size 10 while the panel is shown and 11 once it is hidden.
                mPressenter.setTextViewSize(10);
                if (type == 1) {
                    switch (value) {
                        case "2":
                            showGalbedexH16ViewSetFragment();
                            break;
                        case "4":
                            showH12ViewSetFragment();
                            break;
                        default:
                            showGalbedexViewSetFragment();
                            break;
                    }
                    linearVisible();
                    EntityState.getInstance().isShowFragment = true;
                } else if (type == 2) {
                    showSiyiVideoFragment();
                    linearVisible();
                    EntityState.getInstance().isShowFragment = true;
                }
                // The video window is resized even when type is 0 and nothing was shown.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.VIDEO_WINDOW_SET_SIZE));
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.FLIGHT_LENGHT)) {
            mPressenter.onDistanceUpdate();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SLIDEHIDDEN)) {
            hideSystemFlightFragment();
            // Swaps the two containers: the left-bottom container fills the screen, and the map
            // shrinks to a 200×120 inset scaled by getDensity.
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) fragmentLeftBottom.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            fragmentLeftBottom.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 =(RelativeLayout.LayoutParams) map.getLayoutParams();
            layoutParams1.width = getDensity(200);
            layoutParams1.height = getDensity(120);
            map.setLayoutParams(layoutParams1);
            // The map is raised first and the controls after it, so the controls end up drawn
            // above the inset.
            map.bringToFront();
            setLinearLayout.bringToFront();
            fragmentStart.bringToFront();
            fragmentEnd.bringToFront();
            fragmentAll.bringToFront();
            fragmentTop.bringToFront();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SLIDESHOW)) {
            // The reverse swap: the map fills the screen and the left-bottom container becomes the
            // 200×120 inset.
            RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) map.getLayoutParams();
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            map.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 =(RelativeLayout.LayoutParams) fragmentLeftBottom.getLayoutParams();
            layoutParams1.width = getDensity(200);
            layoutParams1.height = getDensity(120);
            fragmentLeftBottom.setLayoutParams(layoutParams1);
            fragmentLeftBottom.bringToFront();
            fragmentStart.bringToFront();
            fragmentAll.bringToFront();
            fragmentTop.bringToFront();
            fragmentEnd.bringToFront();
            setLinearLayout.bringToFront();
            // Selection types 0 and 1 go to the work area; type 2 goes to route planning only when
            // isRouteMission is set; any other case shows the system flight fragment.
            if (EntityState.getInstance().selection_type == 1 || EntityState.getInstance().selection_type ==0 ){
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ENTER_THE_WORKING_AREA));
            }else if(EntityState.getInstance().selection_type == 2 && EntityState.getInstance().isRouteMission){
                EventBus.getDefault().post(new MessageEventBus("RoutePlanning"));
            }else{
                showSystemFlightFragment();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.INTERNAL_AND_USER)) {
            index = eventBus.getStringExtra(MessageEventBusType.NUM);
            mPressenter.updateSetData(index);
            mPressenter.isShowContralReaction(verticalTabLayout, index);
        } else if (eventBus.getMessage().equals(MessageEventBusType.BREAKPOINT_AND_PROJECTION_POINT)){
            Log.e("lzw", "亩用量调整");
            AmountOfMuDialog amountOfMuDialog = AmountOfMuDialog.newInstance();
            amountOfMuDialog.show(getSupportFragmentManager(), amountOfMuDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.JOB_ACCOUNTING)){
            JobAccountingDialog jobAccountingDialog = JobAccountingDialog.newInstance();
            jobAccountingDialog.show(getSupportFragmentManager(), jobAccountingDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.OPERATIONAL_STATISTICS)){
        } else if (eventBus.getMessage().equals(MessageEventBusType.LAND_NAME)){
            type1 = eventBus.getIntExtra("type",1);
            Log.d("lzw","主界面下type:"+type1);
            LandNameDialog landNameDialog = LandNameDialog.newInstance();
            landNameDialog.setCancelable(false);
            landNameDialog.show(getSupportFragmentManager(), landNameDialog.getTag());
            if(type1 == 2){
                EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.SAVE_LAND_FILE).putExtra("type",2));
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.ADDING_OBSTACLES)) {
            AddingObstaclesDialog addingObstaclesDialog = AddingObstaclesDialog.newInstance();
            addingObstaclesDialog.setCancelable(false);
            addingObstaclesDialog.show(getSupportFragmentManager(), addingObstaclesDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.OPEN_CLEAR_INTERFACE)){
            SelectClearanceTypeDialog selectClearanceTypeDialog = SelectClearanceTypeDialog.newInstance();
            selectClearanceTypeDialog.setCancelable(false);
            selectClearanceTypeDialog.show(getSupportFragmentManager(), selectClearanceTypeDialog.getTag());
        } else if(eventBus.getMessage().equals("RoutePlanning")){
            hideSystemFlightFragment();
            showOperationalEditFragment();
            showCompilerEditFragment();
            showOptimizationEditFragment();
            // The sticky posts are delayed 100 ms so the edit fragments shown just above can
            // receive them; being sticky, they still reach late subscribers.
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus("showRoute"));
                    EventBus.getDefault().postSticky(new MessageEventBus("showTitle"));
                }
            },100);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SET_YUNZHUO_LIGHT_SITE).putExtra("type",1));
        }else if(eventBus.getMessage().equals(MessageEventBusType.ROUTE_BACK)){
            showNavigationFlightFragment();
            showControlFlightFragment();
            showSystemFlightFragment();
            // GO_TO_EDIT_AREA and the map clean-up messages are delayed 100 ms until the flight
            // fragments are shown.
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.GO_TO_EDIT_AREA));
                    EventBus.getDefault().postSticky(new MessageEventBus("showLocalFile"));
                    EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteLine"));
                    EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteCircle"));
                }
            },100);
        }else if(eventBus.getMessage().equals("clickCancel")){
            hideAreaFragment();
            showControlFlightFragment();
            slideshow();
        }else if(eventBus.getMessage().equals("startWork")){
            showNavigationFlightFragment();
            showControlFlightFragment();
            showSystemFlightFragment();
            slideshow();
            // This delay is 50 ms; "showOneMission" is a normal post, so it reaches only
            // subscribers already registered.
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new MessageEventBus("showOneMission"));
                    EventBus.getDefault().postSticky(new MessageEventBus("mainPageTwo"));
                }
            },50);
        }else if(eventBus.getMessage().equals(MessageEventBusType.EDIT_SHOW_DO_POINT_VIEW)) {
            showDoPointEditFragment();
        } else if(eventBus.getMessage().equals(MessageEventBusType.BARRIER_AREA_EDITOR)) {
            Log.e("lzw","jinrulezhujiemian1");
        } else if(eventBus.getMessage().equals("mainClickUpload")){
            showMainUploadEditFragment();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus("mainUpload"));
                }
            },100);
        } else if (eventBus.getMessage().equals("connnection_download1")) {
            showMainUploadEditFragment();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.DOWNLOAD_AREA));
                }
            },100);
        } else if(eventBus.getMessage().equals(MessageEventBusType.EXPORT_DATA)){
            exportExcel(getApplicationContext());
        } else if(eventBus.getMessage().equals(MessageEventBusType.IMPORT_DATA)){
            importExcel(getApplicationContext());
        } else if (eventBus.getMessage().equals(MessageEventBusType.EXIT_CLOSE_QX)){
            mPressenter.exitActivity(this);
        } else if (eventBus.getMessage().equals(MessageEventBusType.LANGUAGE_CHOOSE)) {
            Log.e("lzw", "语言选择");
        } else if (eventBus.getMessage().equals(MessageEventBusType.START_JOBFILE_SERVICE)) {
            Intent intent = new Intent(this, JobFileServices.class);
            Log.d("ida","JobFileServices");
            startService(intent);
        } else if(eventBus.getMessage().equals(MessageEventBusType.CHECK_JOB_FILE)){
            CheckFileDialog dialog = CheckFileDialog.newInstance(getSupportFragmentManager());
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.CONNECT_FLIGHT)){
            Log.d("lzw", "下載地塊彈窗");
            downloadArea();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SHOW_BUTTON_OR_NOT)){
            Log.e("lzw", "是否显示视频窗");
            boolean isShow = eventBus.getBooleanExtra("isShow",true);
            // Show or hide takes effect only when selection_type is -1.
            if( isShow && EntityState.getInstance().selection_type == -1) {
                showSystemFlightFragment();
            } else if (!isShow && EntityState.getInstance().selection_type == -1) {
                hideSystemFlightFragment();
            }
        } else if(eventBus.getMessage().equals("exit")){
            // Disconnects before clearing the session: it empties the cache, sets the token to
            // "0", clears the login flag, and resets the saved scroll positions in "cloud" and
            // "Scroll" to 0. After that it opens LoginActivity.
            if (getDrone().isConnected()) {
                getDrone().disconnect();
            }
            EntityState.getInstance().cacheList.clear();
            Entity.token = "0";
            Entity.isLogin = false;
            mPressenter.switchSetFragment();
            // commit() writes synchronously, so the cleared login flag is stored before
            // LoginActivity starts.
            loginEditor.putBoolean("login", false).commit();
            SharedPreferences settings_cloud = getSharedPreferences("cloud", 0);
            SharedPreferences.Editor editors = settings_cloud.edit();
            editors.putInt("cloudPosition", 0);
            editors.putInt("pos", 0);
            editors.putInt("top", 0);
            editors.commit();
            SharedPreferences settings = getSharedPreferences("Scroll", 0);
            SharedPreferences.Editor editor1 = settings.edit();
            editor1.putInt("position", 0);
            editor1.putInt("pos", 0);
            editor1.putInt("top", 0);
            editor1.commit();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        } else if(eventBus.getMessage().equals("exit1")){
            // Same as "exit", except it records "isConnect" true only when a connection was
            // active, and it does not call switchSetFragment.
            if (getDrone().isConnected()) {
                getDrone().disconnect();
                loginEditor.putBoolean("isConnect", true).commit();
            }
            EntityState.getInstance().cacheList.clear();
            Entity.token = "0";
            Entity.isLogin = false;
            loginEditor.putBoolean("login", false).commit();
            SharedPreferences settings_cloud = getSharedPreferences("cloud", 0);
            SharedPreferences.Editor editors = settings_cloud.edit();
            editors.putInt("cloudPosition", 0);
            editors.putInt("pos", 0);
            editors.putInt("top", 0);
            editors.commit();
            SharedPreferences settings = getSharedPreferences("Scroll", 0);
            SharedPreferences.Editor editor1 = settings.edit();
            editor1.putInt("position", 0);
            editor1.putInt("pos", 0);
            editor1.putInt("top", 0);
            editor1.commit();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivity(intent);
        } else if(eventBus.getMessage().equals(MessageEventBusType.DELETE_JOB_FILE)){
            DeleteJobFileDialog dialog = DeleteJobFileDialog.newInstance(getSupportFragmentManager());
            dialog.setCancelable(true);
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        } else if(eventBus.getMessage().equals(MessageEventBusType.MAP_CLEAR_CUT)){
            Log.e("ida","MAINActivty__map_clear");
            EventBus.getDefault().post(new MessageEventBus("map_clear"));
        } else if (eventBus.getMessage().equals("save_cut_file")){
            Log.e("ida","保存切割点到文件");
        } else if (eventBus.getMessage().equals(MessageEventBusType.SLIDE_VIEW)){
            slideHidden();
        } else if(eventBus.getMessage().equals(MessageEventBusType.FLIGHT_SET_SWITCH_FIRST)) {
            mPressenter.showSetFirstFragment();
        } else if(eventBus.getMessage().equals("RoutePlanning2")) {
            hideSystemFlightFragment();
            showOperationalEditFragment();
            showCompilerEditFragment();
            showOptimizationEditFragment();
            handler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new MessageEventBus("showRoute"));
                    EventBus.getDefault().postSticky(new MessageEventBus("showTitle"));
                }
            },100);
            hideDoPointEditFragment();
        } else if(eventBus.getMessage().equals("check_token")){
            getTokenStatus();
        } else if (eventBus.getMessage().equals(MessageEventBusType.PARAMETER_EXPORT_COMPLETED)) {
            custom1.hide();
        } else if (eventBus.getMessage().equals(MessageEventBusType.WRITE_4G_ITEM)){
            int position = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION, -1);
            int count = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_COUNT, -1);
            if (linDialog != null && position != -1 && count != -1) {
                // Integer percentage; for example, position 3 of count 4 gives 75. A count of 0 is
                // not guarded.
                int progress = position * 100/ count;
                linDialog.setProgress(progress);
                // When the dialog reaches 100% it closes and its progress is reset, so the next
                // update starts from 0.
                if (progress >= 100 ) {
                    linDialog.dismiss();
                    linDialog.setProgress(0);
                }
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.WRITE_4G_ITEM2)) {
            // In this message the position extra already carries a percentage, from 0 to 100.
            int progress = eventBus.getIntExtra(MessageEventBusType.WRITE_WAYPOINT_ITEM_POSITION,-1);
            if ( linDialog != null && progress != -1){
                linDialog.setProgress(progress);
                if (progress >= 100) {

                    linDialog.dismiss();
                    linDialog.setProgress(0);
                    XToast.create(this)
                            .setText(getString(R.string.update_4G_success))
                            .setAnimation(1)
                            .setType(1).setHide(true)
                            .setDuration(2000)
                            .show();
                }
            }
        } else if(eventBus.getMessage().equals("update_showProgress")){
            int type = eventBus.getIntExtra("type", -1);
            if (linDialog == null) {
                linDialog = new LinProgressDialog2(this,R.style.myupgrade);
            }
            // Type 1 also calls switchSetFragment and labels the dialog as writing; every other
            // type labels it as updating.
            if (type == 1) {
                mPressenter.switchSetFragment();
                linDialog.setTv_title("写入4G固件中...");
            } else {
                linDialog.setTv_title("更新4G固件中...");
            }
            linDialog.show();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SEND_TIMEOUT)) {
            // The dialog is closed only if it exists, but the timeout toast is shown in either
            // case.
            if (linDialog != null) {
                linDialog.dismiss();
                linDialog.setProgress(0);
                }
            XToast.create(this)
                    .setText(getString(R.string.flight_work_time_out))
                    .setAnimation(1)
                    .setType(1).setHide(true)
                    .setDuration(2000)
                    .show();
        } else if (eventBus.getMessage().equals(MessageEventBusType.SHOW_DOT)) {
            slideshow();
        } else if(eventBus.getMessage().equals(MessageEventBusType.HIDE_SET_FRAGMENT)) {
            // Toggles the settings fragment only while it is showing, so it acts purely as a hide.
            if (Entity.isSetShow) {
                mPressenter.switchSetFragment();
            }
        } else if (eventBus.getMessage().equals(MessageEventBusType.UPDATE_STATUS_4G)) {
            int status = eventBus.getIntExtra("status",-1);
            // Status 1 means success; any other value, including a missing one, shows the restart
            // message.
            if (status == 1){
                XToast.create(this)
                        .setText(getString(R.string.update_4G_success))
                        .setAnimation(1)
                        .setType(1).setHide(true)
                        .setDuration(2000)
                        .show();
            }else{
                XToast.create(this)
                        .setText(getString(R.string.firmware_update_restart))
                        .setAnimation(1)
                        .setType(1).setHide(true)
                        .setDuration(2000)
                        .show();
            }
        }else if (eventBus.getMessage().equals(MessageEventBusType.PARSE_KML)){
            KmlFileDialog kmlFileDialog = KmlFileDialog.newInstance(getSupportFragmentManager(), getMissionProxy());
            kmlFileDialog.setCancelable(true);
            kmlFileDialog.show(getSupportFragmentManager(), kmlFileDialog.getTag());
        } else if (eventBus.getMessage().equals(MessageEventBusType.LINKAGE_CONTROL)){
            linkageControl();
        } else if(eventBus.getMessage().equals(MessageEventBusType.RTK_WRITE_TOAST)){
            int status = eventBus.getIntExtra("status", -1);
            // Status 1 to 4 each map to a toast; any other value shows nothing.
            if(status == 1){
                Toast.makeText(MainActivity.this, "账号写入成功", Toast.LENGTH_SHORT).show();
            }else if(status == 2){
                Toast.makeText(MainActivity.this, "账号写入错误", Toast.LENGTH_SHORT).show();
            }else if(status == 3){
                Toast.makeText(MainActivity.this, "账号写入失败", Toast.LENGTH_SHORT).show();
            }else if(status == 4){
                Toast.makeText(MainActivity.this, "4G网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        } else if(eventBus.getMessage().equals(MessageEventBusType.CLOSE_PROGRESS_DIALOG)) {
            mPressenter.closeProgressDialog(0);
        } else if(eventBus.getMessage().equals(MessageEventBusType.PLANNING_ERROR_TIPS)) {
            err_msg = eventBus.getIntExtra("type",0);
            resetTime();
        }
    }
}
