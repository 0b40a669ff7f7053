/*
 * Drives the point-editing and upload screen. It turns view clicks into changes on the shared
 * EntityState singleton (work area, obstacle areas, route items, rally points, RTK base point,
 * breakpoint) and posts each change on EventBus so subscribers can redraw. Screen mode is kept in
 * MainUploadModel as an operational type chosen by setMainView, plus a sub-state of the point menu
 * (0 browse, 1 delete, 2 point capture), and the click handlers branch on both. Route planning
 * validates and stores the plan fields, then hands the work-area and obstacle lists to
 * AsyncRouteMission2; updatePlanningComplte adds the planned items and starts CalculationThread.
 * Uploads reach the drone through the view's MissionProxy, MavLinkWaypoint and parameter writes,
 * gated by the model's up/download flag, while a main-looper Handler turns numbered messages from
 * background work into dialogs and toasts.
 */
package com.bravinor.store.edit.upload;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.R;
import com.bravinor.store.edit.util.CalculationThread;
import com.bravinor.store.edit.util.RouteUtil;
import com.bravinor.store.edit.util.newRoute.AsyncRouteMission2;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkWaypoint;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.WaypointManager;
import com.bravinor.store.lib.com.droidplanner.core.drone.variables.GPS;
import com.bravinor.store.lib.com.mission.MissionProxy;
import com.bravinor.store.lib.com.mission.MissionReader;
import com.bravinor.store.lib.com.mission.MissionSelection;
import com.bravinor.store.lib.com.mission.MissionWriter;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Circle;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Battery;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Gps;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameter;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.Parameters;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.State;
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;
import com.bravinor.store.lib.com.rtk.BSDRtkUtil;
import com.bravinor.store.lib.com.rtk.TorbetraRtkUtil;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.FileManager;
import com.bravinor.store.lib.util.prefs.ParamEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bravinor.store.map.providers.MapUtil;

public class MainUploadPresenter implements MainUploadContract.Presenter{

    private MainUploadContract.View mOperationalView;
    private MainUploadModel mOperationalModel;
    private Context mContext;
    private Activity activity;
    /**
     * A pool with one worker thread, so mission sends queued by sendMission run one after another
     * and never overlap.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Both RTK helpers are created lazily by getTorbetraUtil and getBsdRtkUtil; read them through
     * those getters, because the fields stay null until first use.
     */
    private TorbetraRtkUtil torbetraRtkUtil;
    private BSDRtkUtil bsdRtkUtil;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Base text sizes in dp chosen by dpToPx: selector 0 gives TEXTHEIGHT1 and selector 1 gives
     * TEXTHEIGHT2.
     */
    private final int TEXTHEIGHT1 = 26;
    private final int TEXTHEIGHT2 = 13;//下拉框文字大小

    private Map<Integer,Map<Integer,Double>> osZoomMap = new HashMap<>();//正常障碍区的zoomMap
    /**
     * Maps a work-area edge index to the zoom value. startRoute fills it and passes it, along with
     * the two obstacle maps, to AsyncRouteMission2. Because it is a field, entries from earlier
     * planning runs stay in it.
     */
    private Map<Integer,Double> wsZoomMap = new HashMap<>();//工作区的zoomMap
    private Map<Integer,Double> osRoundZoomMap = new HashMap<>();//圆形障碍区的zoomMap

    private Handler updateViewHandler;

    public MainUploadPresenter(@NonNull MainUploadContract.View operationalView, Activity activity) {
        mOperationalView = operationalView;
        mOperationalView.setPresenter(this);
        this.activity = activity;
        mContext = activity.getApplicationContext();
        mOperationalModel = MainUploadModel.getInstance();
        fixedThreadPool = Executors.newFixedThreadPool(1);

        updateViewHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        // Runs on the main looper so that background code (the RTK poll timer, createUploadBody)
        // can reach the view. Code 0 is the RTK fix timeout, 1 is a confirmed fix that opens the
        // base-point save dialog, 203 carries the String[] built by createUploadBody, and 300
        // reports a JSON build failure.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        mOperationalView.hideRtkStateDialog();
                        mOperationalView.showToast(31);
                        break;
                    case 5:
                        mOperationalView.showToast(44);
                        break;
                    case 204:
                        mOperationalView.showToast(mOperationalView.getStr(13));
                        break;

                    case 300:
                        mOperationalView.showToast(mOperationalView.getStr(12));
                        break;
                    case 203:
                        String[] params = (String[]) msg.obj;
                        // When Entity.token equals "0", a toast replaces the create dialog;
                        // otherwise the dialog receives this handler together with the params.
                        if (Entity.token.equals("0"))
                            mOperationalView.showToast(mOperationalView.getStr(11));
                        else
                            mOperationalView.showCreateSpaceDialog(params,handler);

                        break;
                    case 1:
                        mOperationalView.hideRtkStateDialog();
                        mOperationalView.showSaveFileDialog("EXAMPLE-RtkBase",2);
                        break;
                }
            }
        };
    }

    private Handler handler;




    @Override
    public void start() {

        // Makes sure rtkBasePoint is non-null; saveAllPointFile calls isNull on it without
        // checking for null first.
        if (EntityState.getInstance().rtkBasePoint == null){
            EntityState.getInstance().rtkBasePoint = new RtkPoint(mContext,EntityState.getInstance().rtkFactory);
        }
    }

    /**
     * Registered by apiConnected and removed by apiDisconnected. A non-empty selection shows the
     * detail panel for the chosen items; an empty selection removes the panel.
     */
    MissionSelection.OnSelectionUpdateListener onSelectionUpdateListener = new MissionSelection.OnSelectionUpdateListener() {
        @Override
        public void onSelectionUpdate(List<MissionItemProxy> selected) {
            if (!selected.isEmpty()) {
                mOperationalView.showItemDetail(mOperationalView.selectMissionDetailType(selected));
            } else {
                mOperationalView.removeItemDetail();
            }
        }
    };

    @Override
    public void apiConnected() {
        // If the view has no MissionProxy yet, no listener is added and selection changes do not
        // reach the detail panel.
        MissionProxy missionProxy = mOperationalView.getViewMissionProxy();
        if (missionProxy != null) {
            missionProxy.selection.addSelectionUpdateListener(onSelectionUpdateListener);
        }
    }

    @Override
    public void apiDisconnected() {
        MissionProxy missionProxy = mOperationalView.getViewMissionProxy();
        if (missionProxy != null) {
            missionProxy.selection.removeSelectionUpdateListener(onSelectionUpdateListener);
        }
    }

    @Override
    public void stateArming() {
        // When armed, the upload/download controls are hidden; when disarmed, they are shown. A
        // null state leaves them as they are.
        State vehicleState = mOperationalView.userDrone().getState();
        if (vehicleState != null){
            if (vehicleState.isArmed()){//解锁
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_COMPILER_UP_DOWN));
            }else{//上锁
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_COMPILER_UP_DOWN));
            }
        }
    }

    @Override
    public void pause() {
        // Leaving the screen clears all three marker sets and ends point capture, so capture is
        // off when the screen returns.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));

        hideDoPoint();
        mOperationalModel.setAddPointState(false);
    }

    @Override
    public void connected() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_COMPILER_UP_DOWN));
    }

    @Override
    public void disconnected() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_COMPILER_UP_DOWN));
    }

    @Override
    public void missionReceived() {
        mOperationalView.showToast(23);
        // Route statistics are recomputed 300 ms later by calculationReceuverMission, and the
        // up/download buttons are enabled again.
        calculationReceuverMission(true);
        mOperationalModel.setClickableUpAndDownload(true);
    }

    @Override
    public void missionWorkPointReceived() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.IS_CLICK).putExtra("isclick",true));


        // The drone's work area replaces both local copies. These must hold the same points in the
        // same order, because removeWorkPointItem and moveWorkPointItem index them together.
        EntityState.getInstance().missionWorkSpace.clear();
        EntityState.getInstance().missionWorkSpaceToRouteList.clear();
        Mission mission = mOperationalView.userDrone().getMissionWork();

        EntityState.getInstance().missionWorkSpace.getMissionItems().addAll(mission.getMissionItems());
        EntityState.getInstance().missionWorkSpaceToRouteList.addAll(mission.getMissionItems());

        Log.d("EditUpload","非后台进程退出或者闪退，连接蓝牙后不能下载地块");
        EntityState.getInstance().is_download=0;
    }

    @Override
    public void setMainView(int typed) {
        // The type is stored before the switch, so readers such as setDeleteMarker and
        // clickImageLeft1 see the new mode even when a case redirects. Each case clears the view's
        // panels and opens the list named by the switch call, posting map-marker events where
        // needed.
        mOperationalModel.setOperationalType(typed);
        switch (typed) {
            case 1:
                // Going back to the menu resets its sub-state to browse (0), so the rows open
                // views again.
                mOperationalModel.setAllPointStateRight2(0);
                mOperationalView.removeAllViews();
                mOperationalView.switchAllPointListView();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_AUXILIARY).putExtra(MessageEventBusType.EDIT_FRAGMENT_AUXILIARY,true));
                break;
            case 2:
                Log.e("EditUpload", "选择工作区域111");
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER));

                mOperationalView.removeAllViews();
                mOperationalView.switchWorkPointRecycleView();

                break;
            case 3:
                Log.e("EditUpload", "障碍区域111");
                mOperationalView.removeAllViews();
                mOperationalView.switchObstaclePointRecycleView();
                break;
            case 4:
                Log.e("EditUpload", "任务航点111");
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_MISSION_MARKER));

                mOperationalView.removeAllViews();
                mOperationalView.switchTaskPointRecycleView();
                break;
            case 5:
                Log.e("EditUpload", "RTK基站点111");
                mOperationalView.removeAllViews();
                mOperationalView.switchRtkPointRecycleView();
                break;
            case 6:
                Log.e("EditUpload", "备降点111");
                mOperationalView.removeAllViews();
                mOperationalView.switchLandPointRecycleView();
                break;
            case 7:
                Log.e("EditUpload", "障碍区域2");
                mOperationalView.removeAllViews();
                // The list and the map event both read the selected obstacle index, so
                // setSelectedObstaclePosition must run before type 7 is set, as
                // clickObestaclePointItem does.
                mOperationalView.switchObstaclePoint2RecycleView(mOperationalModel.getSelectedObstaclePosition());

                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_GO_TO_OBSTACLE).putExtra(MessageEventBusType.MAP_CURRENT_OBSTACLE_POSITION, mOperationalModel.getSelectedObstaclePosition()));

                break;
            case 8:
                // Planning opens only when selection_type is 2 and the work area holds at least 2
                // points; with fewer points it redirects to the menu (type 1). Any other
                // selection_type leaves type 8 recorded but changes nothing in the view.
                if (EntityState.getInstance().selection_type == 2) {
                    if (EntityState.getInstance().missionWorkSpace.size() < 2) {
                        setMainView(1);
                        mOperationalView.showToast(1);
                    } else {
                        // Entering planning replaces breakPointFile with an empty message and
                        // tells the map to drop the breakpoint marker.
                        EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint();
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
                        EventBus.getDefault().post( new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER));

                        enterPlanWayPointView();
                        mOperationalView.removeAllViews();
                        updatePlanWayPointView();
                    }
                }
                break;
            case 9:
                mOperationalView.removeAllViews();
                mOperationalView.switchBreakPointRecycleView();
                break;
        }
    }

    /**
     * Leaves only the work-area markers on the map, since setMainView shows them just before, and
     * ends point capture.
     */
    private void enterPlanWayPointView(){
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));

        hideDoPoint();
        mOperationalModel.setAddPointState(false);
    }

    private void updatePlanWayPointView(){
        // The fields are filled with one decimal using Locale.US, so the decimal separator is '.'
        // and flushParamter can parse them back with Float.valueOf.
        String spray = String.format(Locale.US, "%.01f", ParamEntity.getInstance(mContext).get_SPRAY_PAINTING());
        String speed = String.format(Locale.US, "%.01f", ParamEntity.getInstance(mContext).get_SPEED_PLANNING());

        double get_WORK_ZOOM = ParamEntity.getInstance(mContext).getWorkSpaceZoom();
        String workZoom = String.format(Locale.US, "%.01f", get_WORK_ZOOM);

        double get_OBSTACLE_ZOOM = ParamEntity.getInstance(mContext).getObstacleZoom();
        String obstacleZoom = String.format(Locale.US, "%.01f", get_OBSTACLE_ZOOM);


        // The start point is stored zero-based and shown one-based. If the stored index is past
        // the end, both are reset. Example: stored 5 with 4 work points gives 6 > 4, so the field
        // shows 1 and 0 is stored.
        int start = ParamEntity.getInstance(mContext).getStartPoint() + 1;//起始点

        int workSpaceSie = EntityState.getInstance().missionWorkSpace.size();//地块点个数
        if (start > workSpaceSie){
            start = 1;
            ParamEntity.getInstance(mContext).setStartPoint(0);
        }
        String startStr = String.valueOf(start);

        String angle;
        // A negative yaw means unset (removeWorkPointItem, moveWorkPointItem and clearMarker store
        // -1). In that case the angle is recomputed from the work area by getWorkAngle.
        if (EntityState.getInstance().yaw >= 0){
            angle = String.format(Locale.US, "%.01f", EntityState.getInstance().yaw);
        }else{
            angle = getWorkAngle();
        }

        int obstacleMethod = ParamEntity.getInstance(mContext).getObstacleMethod();

        mOperationalView.switchPlanWayPointView(spray,speed,startStr,angle,workSpaceSie,obstacleMethod,workZoom,obstacleZoom);
    }

    /**
     * Every item must be a Waypoint. Each one becomes an object whose la and lo come from its
     * coordinate, type from locationType and acc from dep.
     */
    private JSONArray createSpaceJsonArray(List<MissionItem> workSpace) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (MissionItem missionItem : workSpace) {
            Waypoint waypoint = (Waypoint) missionItem;
            LatLongAlt coordinate = waypoint.getCoordinate();

            JSONObject point = new JSONObject();
            point.put("la",coordinate.getLatitude());
            point.put("lo",coordinate.getLongitude());
            point.put("type",waypoint.locationType);
            point.put("acc",waypoint.dep);
            jsonArray.put(point);
        }

        return jsonArray;
    }


    /**
     * Builds a JSON body of the form {"workspace":[...], "obstacle":{"key":[...]}} from a loaded
     * file and posts it as message 203. At least one work-area point is required, because the
     * first one supplies the location sent with the body. A JSONException posts message 300 and
     * returns before message 203 is sent.
     */
    private void createUploadBody( MissionReader reader,int position) {
        JSONObject missionBodyJson = new JSONObject();

        if (reader.workSpaceItems.size()>0){//工作区域点
            try {
                JSONArray workSpaceJson =  createSpaceJsonArray(reader.workSpaceItems);
                missionBodyJson.put("workspace",workSpaceJson);
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(300);//生成body错误
                return;
            }
        }

        // The same item object is put under "obstacle" again after each area is added, so the
        // final body holds every area under its map key written as a string.
        if (reader.obSpaceMap.size() > 0){//障碍物区域
            JSONObject item = new JSONObject();
            for (Map.Entry<Integer, Mission> integerMissionEntry : reader.obSpaceMap.entrySet()) {
                JSONArray obSapceJson;
                try {
                    obSapceJson = createSpaceJsonArray(integerMissionEntry.getValue().getMissionItems());
                    item.put(integerMissionEntry.getKey() + "",obSapceJson);
                    missionBodyJson.put("obstacle",item);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(300);//生成body错误
                    return;
                }
            }
        }

        // The file name is picked from getFileList(1) by position. Its last extension is dropped
        // and the remaining dot-separated parts are joined without dots, so "field.a.wp" gives
        // "fielda". A name with no dot becomes empty. Any result shorter than 3 characters gets a
        // timestamp prefix.
        String fileName = reader.getFileList(1)[position];
        String[] split = fileName.split("\\.");
        StringBuilder bodyFileName = new StringBuilder();
        for (int i = 0; i < split.length - 1; i++) {
            bodyFileName.append(split[i]);
        }
        if (bodyFileName.length() < 3){
            bodyFileName.insert(0, FileManager.getTimeStamp());
        }

        LatLongAlt expectedPosition = ((Waypoint) (reader.workSpaceItems.get(0))).getCoordinate();
        Message message = Message.obtain();
        message.what = 203;
        // The array order is latitude, longitude, name, body; the 203 case passes it unchanged to
        // showCreateSpaceDialog.
        message.obj = new String[]{expectedPosition.latitude+"",expectedPosition.longitude+"",bodyFileName.toString(),missionBodyJson.toString()};
        handler.sendMessage(message);
    }

    /**
     * Applies a file read by MissionReader to shared state. The work area is replaced and the
     * start point reset. Obstacle areas are appended to obSpaceList without clearing it first.
     * Rally points and the breakpoint are replaced, or removed when the file has none. The route
     * is read from the file, or the old route is cleared when the file had areas but no route.
     * ZOOM_TO_FIT is posted last, so the map frames everything that was loaded.
     */
    private void waypointFileLoaded(MissionReader reader) {
        boolean isDebugFileExists = false;
        if (reader.workSpaceItems.size() > 0) {//工作区域点
            isDebugFileExists = true;
            EntityState.getInstance().missionWorkSpace.update(reader.workSpaceItems);
            EntityState.getInstance().updateWorkSpaceToRouteList();

            ParamEntity.getInstance(mContext).setStartPoint(0);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,MapUtil.WORKSPACE));
        }

        if (reader.obSpaceMap.size() > 0) {//障碍物区域点

            // sortMapByKey orders keys from high to low, so keys 0, 1, 2 are appended in the order
            // 2, 1, 0. It returns null for an empty map, which the size check above rules out.
            Map<Integer, Mission> item = sortMapByKey(reader.obSpaceMap);
            for (Map.Entry<Integer, Mission> integerMissionEntry : item.entrySet()) {
                EntityState.getInstance().obSpaceList.add(integerMissionEntry.getValue());
            }
            isDebugFileExists = true;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,MapUtil.OBSTACLESPACE));
        }else{
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,MapUtil.OBSTACLESPACE));
        }

        if (reader.mission.size() > 0){//航线规划点
            mOperationalView.getViewMissionProxy().readMissionFromFile(reader, reader.mission);
        }else {
            // The old route is cleared only when the file brought work-area or obstacle points and
            // a route exists. A file with neither leaves the current route in place.
            if (isDebugFileExists && !mOperationalView.getViewMissionProxy().getItems().isEmpty()){
                mOperationalView.getViewMissionProxy().clearRouteMission();
            }
        }

        if (reader.rallyPointList.size() > 0) {
            EntityState.getInstance().rallyPoints = reader.rallyPointList;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
        }else{
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));
        }

        if (reader.breakpoint != null) {
            EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint(reader.breakpoint);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
        } else {
            EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
        }

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ZOOM_TO_FIT));
    }

    private TreeMap<Integer, Mission> sortMapByKey(Map<Integer, Mission> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // MapKeyComparator returns 1 when the second key is larger, which puts larger keys first.
        // Equal keys compare as 0, so the TreeMap keeps one entry per key.
        TreeMap<Integer, Mission> sortMap = new TreeMap<Integer ,Mission>(new MapKeyComparator());
        sortMap.putAll(map);
        return sortMap;
    }

    // 按键值降序排列
    class MapKeyComparator implements Comparator<Integer> {
        @Override
        public int compare(Integer key1, Integer key2) {
            if (key2 > key1) {
                return 1;
            } else if (key2 < key1) {
                return -1;
            }
            return 0;

        }
    }


    @Override
    public void itemLongClickFileState(int position) {

    }

    @Override
    public void itemClickAllPointState(int position) {

        // A row's meaning depends on the menu sub-state. In state 0 it opens a list, in state 1 it
        // deletes everything of that kind, and in state 2 it chooses what point capture adds. The
        // rows are the same in each state: 0 work area, 1 obstacles, 2 route items, 3 rally
        // points, 4 breakpoint.
        switch (mOperationalModel.getAllPointStateRight2()) {
            case 0:
                switch (position) {
                    case 0:
                        Log.e("EditUpload", "itemClickAllPointState1");
                        setMainView(2);
                        break;
                    case 1:
                        Log.e("EditUpload", "itemClickAllPointState2");
                        setMainView(3);
                        break;
                    case 2:
                        Log.e("EditUpload", "itemClickAllPointState3");
                        setMainView(4);
                        break;
                    case 3:
                        Log.e("EditUpload", "itemClickAllPointState4");
                        setMainView(6);
                        break;
                    case 4:
                        Log.e("EditUpload", "itemClickAllPointState5");
                        setMainView(9);
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 0:
                        Log.e("EditUpload", "itemClickAllPointState6");
                        removeAllWork();
                        break;
                    case 1:
                        Log.e("EditUpload", "itemClickAllPointState7");
                        removeAllObstacle();
                        break;
                    case 2:
                        Log.e("EditUpload", "itemClickAllPointState8");
                        removeAllWayPoint();
                        break;
                    case 3:
                        Log.e("EditUpload", "itemClickAllPointState9");
                        removeAllLand();
                        break;
                    case 4:
                        removeALLBreakPoint();
                        break;
                }
                break;

            case 2:
                switch (position) {
                    case 0:
                        Log.e("EditUpload", "mainitemClickAllPointState10");
                        // Clears the markers of the row selected before, then shows this kind, so
                        // only one kind of marker is drawn during capture.
                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        mOperationalModel.setPointType(0);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER));
                        mOperationalView.setSelectIndexAllPoint(position);
                        break;
                    case 1:
                        Log.e("EditUpload", "itemClickAllPointState11");
                        // Obstacles first open a dialog listing the existing areas; no point type
                        // is set here.
                        mOperationalView.showObstacleSelectedDialog(getObstacleSpaceList());
                        break;
                    case 2:
                        Log.e("EditUpload", "itemClickAllPointState12");

                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        mOperationalModel.setPointType(2);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_MISSION_MARKER));

                        mOperationalView.setSelectIndexAllPoint(position);
                        break;
                    case 3:
                        Log.e("EditUpload", "itemClickAllPointState3");
                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        mOperationalModel.setPointType(3);
                        mOperationalView.setSelectIndexAllPoint(position);
                        break;
                    case 4:
                        mOperationalView.showToast(41);
                        break;
                }
                break;
        }
    }


    @Override
    public void obstacleSelectedDoPoint(int position, boolean dingshifx) {
        //进入编辑障碍物区域

        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());

        // When dingshifx is true, dialog rows 0 and 1 create a new area and set
        // EntityState.obstacle to 0 or 1, and later rows select existing areas shifted by two.
        // Example: with 3 areas, row 0 selects index 3 and addObstalce then makes the list 4 long;
        // row 4 selects index 2. When dingshifx is false, the row number is the area index itself.
        if (dingshifx){
            if (position == 0){
                mOperationalModel.setSelectedObstaclePosition(getObstacleSpaceList().size());
                addObstalce();//添加一个新的障碍区域

                EntityState.getInstance().obstacle = 0;

            }else if (position == 1){
                mOperationalModel.setSelectedObstaclePosition(getObstacleSpaceList().size());
                addObstalce();
                EntityState.getInstance().obstacle = 1;
            }else {
                mOperationalModel.setSelectedObstaclePosition(position - 2);
            }

        }else {
            mOperationalModel.setSelectedObstaclePosition(position);
        }

        // Marks the obstacle row (1) as selected and sets point type 1, so the next captured point
        // goes to an obstacle area.
        mOperationalView.setSelectIndexAllPoint(1);
        mOperationalModel.setPointType(1);

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_GO_TO_OBSTACLE).putExtra(MessageEventBusType.MAP_CURRENT_OBSTACLE_POSITION,mOperationalModel.getSelectedObstaclePosition()));

    }


    /**
     * obSpaceList and obLalngList grow together, so an index refers to the same area in both.
     * obSpaceTemp is the Mission object just added, and sendBroadcast_AddPoint checks its size.
     */
    private void addObstalce(){
        Log.e("EditSpace","MainUploadPresenter");
        EntityState.getInstance().obSpaceTemp = new Mission();//添加障碍区域
        EntityState.getInstance().obSpaceList.add(EntityState.getInstance().obSpaceTemp);
        EntityState.getInstance().obLalngList.add(new ArrayList<>());//添加障碍区域

    }


    private void removeALLBreakPoint() {
        // Clears the breakpoint by replacing it with an empty message rather than null, because
        // readers such as checkBreakPoint access its x and y directly.
        if (EntityState.getInstance().breakPointFile != null) {
            EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
        }
    }


    @Override
    public void setDeleteMarker(int pointType, int position) {

        // pointType follows the model's point types: 0 is the work area, 1 is the points of the
        // selected obstacle, and 2 is route items. After a removal, the matching list is rebuilt
        // only if it is the view currently shown.
        switch (pointType) {
            case 0:
                removeWorkPointItem(position);
                if (mOperationalModel.getOperationalType() == 2)
                    setMainView(2);
                break;

            case 1:
                removeObstaclePointItem(position,mOperationalModel.getSelectedObstaclePosition());
                if (mOperationalModel.getOperationalType() == 7)
                    setMainView(7);
                break;

            case 2:
                List<MissionItemProxy> itemList = mOperationalView.getViewMissionProxy().getItems();
                // position counts only WAYPOINT and CIRCLE items. wpId starts at -1 and increases
                // on each such item, and the loop stops when it equals position. Example: items
                // [other, waypoint, circle, waypoint] with position 1 stop at itemId 2. position
                // must be less than the number of such items.
                int itemId = 0;

                final int size = itemList.size();
                for(int wpId = -1; itemId < size; itemId++) {
                    MissionItemType missionItemType = itemList.get(itemId).getMissionItem().getType();
                    if ((missionItemType == MissionItemType.WAYPOINT || missionItemType == MissionItemType.CIRCLE) && ++wpId == position) {
                        break;
                    }
                }
                mOperationalView.getViewMissionProxy().removeItem(mOperationalView.getViewMissionProxy().getItems().get(itemId));
                mOperationalView.getViewMissionProxy().selection.clearSelection();

                // Clears Entity.isDownloadMission after the route edit, as removeTaskPointItem
                // also does.
                Entity.isDownloadMission = false;

                if (mOperationalModel.getOperationalType() == 4)
                    setMainView(4);
                break;
        }
    }

    /**
     * The selector is the index of the selected row: 0 clears work markers, 1 obstacle markers and
     * 2 mission markers. Other values, such as 3, clear nothing.
     */
    private void removeMapShowMarker(int selectPointType){
        switch (selectPointType){
            case 0:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
                break;
            case 1:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));
                break;
            case 2:
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
                break;
        }
    }

    @Override
    public List<String> getMissionWorkSpaceList() {
        // The labels are one-based, so 3 work points give "1", "2", "3".
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < EntityState.getInstance().missionWorkSpace.getMissionItems().size(); i++) {
            strings.add(String.valueOf(i + 1));
        }
        return strings;
    }

    @Override
    public List<String> getObstacleSpaceList() {
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < EntityState.getInstance().obSpaceList.size(); i++) {
            strings.add(String.valueOf(i + 1));
        }
        return strings;
    }

    @Override
    public List<List<String>> getObstacleSpaceAllList() {
        // Builds one inner list of one-based labels per obstacle area, in obSpaceList order; an
        // empty area gives an empty inner list.
        List<List<String>> strings = new ArrayList<>();
        for (int j = 0; j < EntityState.getInstance().obSpaceList.size(); j++) {
            Mission mission = EntityState.getInstance().obSpaceList.get(j);

            List<String> data = new ArrayList<>();
            for (int i = 0; i < mission.getMissionItems().size(); i++) {
                data.add(String.valueOf(i + 1));
            }


            strings.add(data);
        }
        return strings;
    }

    @Override
    public int dpToPx(Context mContext, int dp) {
        // The dp argument selects a size rather than giving one: 0 means TEXTHEIGHT1, 1 means
        // TEXTHEIGHT2, and any other value gives 0. The size is scaled by screen density and
        // rounded by adding 0.5 before truncating, so 26 at density 2.0 gives 52.5, returned as
        // 52.
        int size = 0;
        switch (dp) {
            case 0:
                size = TEXTHEIGHT1;
                break;
            case 1:
                size = TEXTHEIGHT2;
                break;
        }
        float f = mContext.getResources().getDisplayMetrics().density;
        return (int) (size * f + 0.5f);
    }


    @Override
    public String getWorkAngle(){
        // The angle comes from RouteUtil.setWorkSpaceYaw and is formatted with one decimal in
        // Locale.US, so 37.26 becomes "37.3".
        return String.format(Locale.US, "%.1f", RouteUtil.getInstance(mContext).setWorkSpaceYaw(mContext));
    }

    @Override
    public void removeWorkPointItem(int position) {
        // Removes the same index from both work-area lists to keep them aligned, marks yaw as
        // unset with -1, and drops the planned route.
        EntityState.getInstance().missionWorkSpace.removeMissionItem(position);
        EntityState.getInstance().missionWorkSpaceToRouteList.remove(position);
        EntityState.getInstance().yaw = -1;
        //移除航线
        mOperationalView.getViewMissionProxy().clearRouteMission();
        //更新Marker
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_SPACE_POINT).putExtra(MessageEventBusType.ADD_POINT_TYPE,MapUtil.WORKSPACE)
                .putExtra(MessageEventBusType.REMOVE_SPACE_POINT_POSITION,position));
    }

    @Override
    public void moveWorkPointItem(int fromPosition, int toPosition) {
        // Each list is edited by removing and then inserting, so toPosition is an index into the
        // list after the removal. Example: [A,B,C,D] moved from 0 to 2 gives [B,C,A,D].
        MissionItem missionItem = EntityState.getInstance().missionWorkSpace.removeMissionItem(fromPosition);
        MissionItem routeListItem = EntityState.getInstance().missionWorkSpaceToRouteList.remove(fromPosition);

        EntityState.getInstance().missionWorkSpace.addMissionItem(toPosition, missionItem);
        EntityState.getInstance().missionWorkSpaceToRouteList.add(toPosition, routeListItem);

        EntityState.getInstance().yaw = -1;

        mOperationalView.getViewMissionProxy().clearRouteMission();//移除航线
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPACE_POINT_CHANGED).putExtra(MessageEventBusType.ADD_POINT_TYPE,MapUtil.WORKSPACE));
    }

    @Override
    public void removeObstaclePointItem(int position) {
        // Positions out of range are ignored. If the removed area is the one at obstacleIndex,
        // obSpaceTemp is emptied as well. obLalngList is trimmed only when it is non-empty, so it
        // is expected to be either empty or parallel to obSpaceList.
        if (EntityState.getInstance().obSpaceList.size() > position) {
            EntityState.getInstance().obSpaceList.remove(position);
            if (EntityState.getInstance().obstacleIndex == position){
                EntityState.getInstance().obSpaceTemp.clear();
            }
            if (EntityState.getInstance().obLalngList.size()!= 0){
                EntityState.getInstance().obLalngList.remove(position);
            }

            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_OBSTACLE_SPACE).putExtra(MessageEventBusType.CLEAR_OBSTACLE_SPACE_POSITION, position));
        }
    }

    @Override
    public void removeObstaclePointItem(int position, int obstacePosition) {
        //障碍区点修改
        if (EntityState.getInstance().obSpaceList.size() > obstacePosition) {
            // An area index past the list is ignored, but position must be a valid index inside
            // the chosen area.
            EntityState.getInstance().obSpaceList.get(obstacePosition).removeMissionItem(position);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPACE_POINT_CHANGED).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));

        }
    }

    @Override
    public void moveObstaclePointItem(int fromPosition, int toPosition, int obstaclePosition) {
        if (EntityState.getInstance().obSpaceList.size() > obstaclePosition) {

            Mission missionItem = EntityState.getInstance().obSpaceList.get(obstaclePosition);
            // Moves a point with the same remove-then-insert rule as moveWorkPointItem, but inside
            // one obstacle area, and the route is not cleared.
            missionItem.addMissionItem(toPosition, missionItem.removeMissionItem(fromPosition));

            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPACE_POINT_CHANGED).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
        }
    }

    @Override
    public void clickObestaclePointItem(int position) {
        // The selection must be stored before setMainView(7), which reads it to build the list and
        // to centre the map.
        mOperationalModel.setSelectedObstaclePosition(position);
        setMainView(7);
    }

    @Override
    public void removeTaskPointItem(int position) {

        // Maps position to an item with the same waypoint/circle counting as case 2 of
        // setDeleteMarker; afterwards the mission markers are redrawn instead of the list being
        // rebuilt.
        List<MissionItemProxy> itemList = mOperationalView.getViewMissionProxy().getItems();
        int itemId = 0;

        final int size = itemList.size();
        for(int wpId = -1; itemId < size; itemId++) {
            MissionItemType missionItemType = itemList.get(itemId).getMissionItem().getType();
            if ((missionItemType == MissionItemType.WAYPOINT || missionItemType == MissionItemType.CIRCLE) && ++wpId == position) {
                break;
            }
        }
        mOperationalView.getViewMissionProxy().removeItem(mOperationalView.getViewMissionProxy().getItems().get(itemId));
        mOperationalView.getViewMissionProxy().selection.clearSelection();
        Entity.isDownloadMission = false;

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_MISSION_MARKER));
    }

    @Override
    public void removeLandPoint(int position) {
        // Points after the removed one are renumbered so that each idx equals its list index.
        // Example: idx 0,1,2,3 with position 1 removed leaves three points numbered 0,1,2.
        EntityState.getInstance().rallyPoints.remove(position);
        for (int i = position; i < EntityState.getInstance().rallyPoints.size(); i++) {
            EntityState.getInstance().rallyPoints.get(i).setIdx(i);
        }

        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
    }

    @Override
    public void removeRtkPoint(int position) {
        //移除RTK点
        if (EntityState.getInstance().rtkBasePoint == null){
            // The single base point is created empty when it is null, and emptied with setNull
            // otherwise; the map is told to remove it in both cases.
            EntityState.getInstance().rtkBasePoint = new RtkPoint(mContext,EntityState.getInstance().rtkFactory);
        }else {
            RtkPoint rtkPoint = EntityState.getInstance().rtkBasePoint;
            rtkPoint.setNull();
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_RTK_BASE));
    }

    @Override
    public void removeAllWork() {
        // Clears the work area, its route copy and worklalngList together; updateAngleWork
        // compares the start index against worklalngList.
        if (EntityState.getInstance().missionWorkSpace != null) {//地块全部移除
            EntityState.getInstance().missionWorkSpace.clear();
            EntityState.getInstance().missionWorkSpaceToRouteList.clear();
            EntityState.getInstance().worklalngList.clear();

            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_SPACE));
        }
    }

    @Override
    public void removeAllObstacle() {
        // An obstacleIndex of -1 means no area is being edited. obSpaceTemp is cleared too,
        // because addObstalce makes it the same object as an entry in obSpaceList.
        EntityState.getInstance().obstacleIndex = -1;
        EntityState.getInstance().obSpaceTemp.clear();
        EntityState.getInstance().obLalngList.clear();
        EntityState.getInstance().obSpaceList.clear();


        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE));
    }

    @Override
    public void removeAllWayPoint() {
        if (mOperationalView.getViewMissionProxy().getItems().size() > 0) {
            mOperationalView.getViewMissionProxy().clearRouteMission();
        }
    }

    @Override
    public void removeAllRTK() {
        if (EntityState.getInstance().rtkBasePoint != null){
            EntityState.getInstance().rtkBasePoint.setNull();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_RTK_BASE));
        }
    }

    @Override
    public void removeAllLand() {
        if (EntityState.getInstance().rallyPoints.size() > 0) {
            EntityState.getInstance().rallyPoints.clear();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));
        }
    }


    @Override
    public void sendMaxData(int min, int max) {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATA_MAX_NUM).putExtra(MessageEventBusType.SET_MIN_NUM,min).putExtra(MessageEventBusType.SET_MAX_NUM,max));
    }

    @Override
    public void sendMinData(int min,int max) {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATA_MIN_NUM).putExtra(MessageEventBusType.SET_MIN_NUM,min).putExtra(MessageEventBusType.SET_MAX_NUM,max));
    }

    @Override
    public void setPlanSwitch(boolean status) {
        // Acts only in point-capture sub-state 2. postSticky keeps the optimisation-follow event
        // for subscribers that register later, unlike the plain post before it.
        if (mOperationalModel.getAllPointStateRight2() == 2){
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_FRAGMENT));
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_OPTIMIZATION_FOLLOW));
        }
    }

    @Override
    public void startSendWorkspace() {
        // Method 0 sends the work area through the view's MissionProxy. Any other value sends the
        // count first and then the items through MavLinkWaypoint, and sends nothing when the work
        // area is null or empty.
        if (Entity.UPDATE_MISSION_METHOD == 0){
            sendWorkSpace();
        }else{
            if (EntityState.getInstance().missionWorkSpace != null && EntityState.getInstance().missionWorkSpace.size() > 0) {

                final List<MissionItem> items = EntityState.getInstance().missionWorkSpace.getMissionItems();//全部地块点

                int size = items.size();
                //发送工作区域的数量
                MavLinkWaypoint.sendWorkSpaceCount(EntityState.getInstance().myDrone, size);

                //发送地块数据
                MavLinkWaypoint.sendWorkSpaceItems(EntityState.getInstance().myDrone, items, size);
            }
        }
    }

    @Override
    public void startSendLandPoint() {
        // Rally points are sent first, and updateComplte then runs whether or not any points
        // existed or the parameter write succeeded.
        sendRallyPoint();
        updateComplte();
    }

    @Override
    public void updateComplte() {

        // Ends an upload: sets deviceType to 1, re-enables up/download, and passes the loaded
        // breakpoint to checkBreakPoint with type 0, which writes it to the drone when one exists.
        mOperationalView.showToast(22);
        EntityState.getInstance().deviceType = 1;

        //地块信息已上传 设置可上传下载都是可用的
        mOperationalModel.setClickableUpAndDownload(true);
        checkBreakPoint(EntityState.getInstance().breakPointFile, 0);

    }

    /**
     * A breakpoint exists only when both x and y are non-zero. If one exists, type 0 writes it,
     * and writeBreakPoint posts the start events; other types do nothing. If none exists, the
     * start events are posted here and isShowMission is also set.
     */
    private void checkBreakPoint(msg_mission_item_breakpoint item, int type) {
        if (item.x != 0 && item.y != 0) {//存在断点
            if (type == 0) {
                writeBreakPoint(item);
            }
        } else {
            EventBus.getDefault().post(new MessageEventBus("startWork"));
            EntityState.getInstance().isRouteMission = false;
            EntityState.getInstance().isShowMission = true;
            EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteCircle"));
        }
    }

    @Override
    public void writeBreakPoint(msg_mission_item_breakpoint item) {
        // A stored break index of -1 means none is set; nothing is sent and only toast 20 appears.
        // Otherwise a breakpoint message addressed to the drone's system and component ids carries
        // the index in param1 and the coordinates from item. The start events after the if are
        // posted in both cases.
        float breakIndex = ParamEntity.getInstance(mContext).getBreakIndex();
        if (breakIndex == -1) {
            mOperationalView.showToast(20);
        } else {
            msg_mission_item_breakpoint breakpoint = new msg_mission_item_breakpoint();
            breakpoint.target_system = EntityState.getInstance().myDrone.getSysid();
            breakpoint.target_component = EntityState.getInstance().myDrone.getCompid();
            breakpoint.command = 16;
            breakpoint.param1 = breakIndex;
            breakpoint.x = item.x;
            breakpoint.y = item.y;
            EntityState.getInstance().myDrone.getMavClient().sendMavPacket(breakpoint.pack());
            mOperationalView.showToast(21);
        }
        EventBus.getDefault().post(new MessageEventBus("startWork"));
        EntityState.getInstance().isRouteMission = false;
        EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteCircle"));
    }

    /**
     * Sends the same packet as writeBreakPoint with explicit coordinates, but posts no start
     * events and leaves isRouteMission unchanged.
     */
    public void writeBreakPoint1(int x, int y) {
        float breakIndex = ParamEntity.getInstance(mContext).getBreakIndex();
        if (breakIndex == -1) {
            mOperationalView.showToast(20);
        } else {
            msg_mission_item_breakpoint breakpoint = new msg_mission_item_breakpoint();
            breakpoint.target_system = EntityState.getInstance().myDrone.getSysid();
            breakpoint.target_component = EntityState.getInstance().myDrone.getCompid();
            breakpoint.command = 16;
            breakpoint.param1 = breakIndex;
            breakpoint.x = x;
            breakpoint.y = y;
            EntityState.getInstance().myDrone.getMavClient().sendMavPacket(breakpoint.pack());
            mOperationalView.showToast(21);
        }
    }


    private void sendWorkSpace() {

        mOperationalView.getViewMissionProxy().sendMissionWorkToAPM(mOperationalView.userDrone(), EntityState.getInstance().missionWorkSpace);

    }

    private void sendRallyPoint() {
        // RALLY_TOTAL is written first, and the points are sent only if that write returns true. A
        // failed write shows toast 1 and sends no points. With no rally points, nothing is sent at
        // all.
        int count = EntityState.getInstance().rallyPoints.size();
        if (count > 0) {
            List<Parameter> list = new ArrayList<>();
            Parameter parameter = new Parameter("RALLY_TOTAL", count, 2);
            list.add(parameter);
            boolean result = mOperationalView.userDrone().writeParameters(new Parameters(list));
            if (result) {
                //发送备降点
                MavLinkWaypoint.sendRallyPoint(EntityState.getInstance().myDrone, EntityState.getInstance().rallyPoints, count);

            } else {
                mOperationalView.showToast(1);
            }

        }
    }

    @Override
    public void wpTimedOut() {
        mOperationalModel.setClickableUpAndDownload(true);
    }

    @Override
    public void updateBattery() {
        Drone drone = mOperationalView.userDrone();
        if (drone != null && drone.isConnected()) {
            Battery battery = drone.getBattery();

            if (battery != null) {
                // While isBatteryZF is true, the label is left unchanged. A negative voltage shows
                // as 0.0, and the format gives one decimal, so 12.34 shows "12.3v". A null or
                // disconnected drone, or a null battery, shows "0.0v".
                if (isBatteryZF){
                    return;
                }
                double volt = battery.getBatteryVoltage();
                if (volt < 0)   // 避免出现负电压
                    volt = 0.0;
                mOperationalView.setTvBattery(String.format(Locale.CHINESE,"%2.1fv", volt));
                return;
            }
        }
        mOperationalView.setTvBattery("0.0v");
    }

    /**
     * Set through setBatteryZF; while it is true, updateBattery stops writing the voltage label.
     */
    private boolean isBatteryZF;

    @Override
    public void setBatteryZF(boolean batteryZF) {
        isBatteryZF = batteryZF;
    }

    @Override
    public boolean getBatteryZF(){
        return isBatteryZF;
    }

    @Override
    public void updateGPS() {

        Drone drone = mOperationalView.userDrone();
        if (drone != null && drone.isConnected()) {
            // GPS.count is indexed by receiver, 0 or 1. While it is null, the method returns
            // without touching the view.
            if (GPS.count == null) {
                return;
            }

            String imgStr = null;

            Gps gps = mOperationalView.userDrone().getGps();

            // gpsType picks which receiver the icon shows. A count of 0 shows only the number;
            // otherwise the number and fix status are shown, as in "12,<status>". A gpsType other
            // than 0 or 1 leaves imgStr null, and that null is passed to setImgGPS.
            switch(GPS.gpsType) {
                case 0:
                    if (GPS.count[0] == 0) {
                        imgStr = String.format(Locale.CHINESE, "%d", GPS.count[0]);
                    } else {
                        imgStr = String.format(Locale.CHINESE, "%d,%s", GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0]));
                    }

                    break;
                case 1:
                    if (GPS.count[1] == 0) {
                        imgStr = String.format(Locale.CHINESE, "%d", GPS.count[1]);
                    } else {
                        imgStr = String.format(Locale.CHINESE, "%d,%s", GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]));
                    }

                    break;
            }

            // When the pop-up is open, it lists both receivers, and the second line also carries
            // GPS.dgpsage.
            if (mOperationalView.isGPSPopWindowShow()) {
                mOperationalView.updateGPSPopWindowColor(GPS.gpsType);

                List<String> gpsData = new ArrayList<>();

                gpsData.add(String.format(Locale.CHINESE, mOperationalView.getStrValue(0) + "\n%d, %s",  GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0])));
                gpsData.add(String.format(Locale.CHINESE, mOperationalView.getStrValue(1) + "\n%d, %s, %s", GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]), GPS.dgpsage));

                mOperationalView.updateGPSPopWindow(gpsData);
            }

            mOperationalView.setImgGPS(imgStr);
        }
    }

    @Override
    public void updateBatteryZF() {
    }

    private void checkRouteAmendment(final int type) {
        // Shifts every stored point by the offset between the drone's GPS position and a reference
        // point. Type 0 uses the first Waypoint of the route as the reference; other types find no
        // reference and stop at toast 37. Fix types 0 and 1 stop the check, while type 2 only
        // warns.
        Drone vehicle = mOperationalView.userDrone();
        if (vehicle.isConnected()) {
            final Gps gps = vehicle.getGps();
            if (gps != null) {
                int fixType = gps.getFixType();
                if (fixType == 0) {
                    mOperationalView.showToast(32);
                    return;
                }
                if (fixType == 1) {
                    mOperationalView.showToast(33);
                    return;
                }
                if (fixType == 2) {
                    mOperationalView.showToast(34);
                }
            }
            // A null GPS gives no position, which is handled below.
            LatLong position = gps == null ? null : gps.getPosition();
            // A null Gps object also ends here, because position is then null.
            if (position == null) {
                mOperationalView.showToast(35);
                return;
            }
            LatLongAlt homePoint = null;
            final Iterable<MissionItemProxy> items = mOperationalView.getViewMissionProxy().getItems();

            if (type == 0) {
                for (MissionItemProxy item : items) {
                    MissionItem missionItem = item.getMissionItem();
                    if (missionItem instanceof Waypoint) {
                        homePoint = ((Waypoint) missionItem).getCoordinate();
                        break;
                    }
                }
            }

            // A reference point at 0,0 is treated as missing.
            if (homePoint == null || (homePoint.getLatitude() == 0d && homePoint.getLongitude() == 0d)) {
                if (type == 0) {
                    mOperationalView.showToast(36);
                } else {
                    mOperationalView.showToast(37);
                }
                return;
            }
            LatLongAlt gpsLatLog = new LatLongAlt(position.getLatitude(), position.getLongitude(), 0d);
            double distance = MathUtils.getDistance(gpsLatLog, homePoint);
            // The reference must lie within 10 of the drone according to MathUtils.getDistance;
            // between 5 and 10 the shift goes ahead after a warning. The offsets are drone minus
            // reference, so adding them moves the reference onto the drone's position.
            if (distance > 10) {
                mOperationalView.showToast(38);
                return;
            }
            if (distance > 5) {
                mOperationalView.showToast(39);
            }

            double latOffset = position.getLatitude() - homePoint.getLatitude();
            double lngOffset = position.getLongitude() - homePoint.getLongitude();
            doRouteAmendment(latOffset, lngOffset, items);
        } else {
            mOperationalView.showToast(2);
        }
    }

    /**
     * 执行航线校正
     * @param latOffset
     * @param lngOffset
     * @param items
     */
    private void doRouteAmendment(double latOffset, double lngOffset, Iterable<MissionItemProxy> items) {
        // Applies the same latitude/longitude offset to route waypoints, the work area, every
        // obstacle area and the rally points, posting a redraw for each group. The breakpoint
        // stores coordinates times 1E7 as integers, so the offset is scaled: a latitude offset of
        // 0.00001 adds 100 to x. The shifted copy goes into breakPointFile, and breakPoint itself
        // keeps its old values.
        for (MissionItemProxy proxy : items) {
            MissionItem missionItem = proxy.getMissionItem();
            if (missionItem instanceof Waypoint) {
                Waypoint point = (Waypoint) missionItem;
                LatLongAlt coordinate = point.getCoordinate();
                coordinate.amendment(latOffset, lngOffset);
            }
        }
        mOperationalView.getViewMissionProxy().notifyMissionUpdate();

        amendmentMissionItem(EntityState.getInstance().missionWorkSpace, latOffset, lngOffset);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,MapUtil.WORKSPACE));

        for (Mission spaceList : EntityState.getInstance().obSpaceList) {
            amendmentMissionItem(spaceList, latOffset, lngOffset);
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE,MapUtil.OBSTACLESPACE));

        for (RallyPoint rallyPoint : EntityState.getInstance().rallyPoints) {
            rallyPoint.amendment(latOffset, lngOffset);
        }
        if (EntityState.getInstance().breakPoint.x != 0 || EntityState.getInstance().breakPoint.y != 0){

            double x = EntityState.getInstance().breakPoint.x + (latOffset * 1E7);
            double y = EntityState.getInstance().breakPoint.y + (lngOffset * 1E7);

            EntityState.getInstance().breakPointFile = new msg_mission_item_breakpoint(EntityState.getInstance().breakPoint);

            EntityState.getInstance().breakPointFile.x = (int)x;
            EntityState.getInstance().breakPointFile.y = (int)y;

            EventBus.getDefault().post( new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
        }
        EventBus.getDefault().post( new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
        mOperationalView.showAmendmentDialog();
    }

    private void amendmentMissionItem(Mission spaceList, double latOffset, double lngOffset) {
        // Every item must be a Waypoint; each coordinate is changed in place.
        for (MissionItem missionItem : spaceList.getMissionItems()) {
            Waypoint waypoint = (Waypoint) missionItem;
            LatLongAlt coordinate = waypoint.getCoordinate();
            coordinate.amendment(latOffset, lngOffset);
        }
    }

    @Override
    public void clickImageLeft1() {
        // This is the back action. The type and sub-state are reset to 1 and 0 before the switch,
        // so the path taken is case 1 with sub-state 0, which posts the events for the flight
        // fragment and for hiding the RTK panel. A recalculation is scheduled after the switch.
        Log.e("type",mOperationalModel.getOperationalType()+"======");
        mOperationalModel.setOperationalType(1);
        mOperationalModel.setAllPointStateRight2(0);
        switch (mOperationalModel.getOperationalType()) {
            case 1:

                switch (mOperationalModel.getAllPointStateRight2()) {
                    case 0:
                        Log.e("EditUpload","返回键状态a:"+mOperationalModel.getOperationalType());

                        MessageEventBus messageEventBus = new MessageEventBus(MessageEventBusType.GO_TO_FLIGHT_FRAGMENT);
                        messageEventBus.putExtra(MessageEventBusType.FLIGHT_FROM_FRAGMENT,1);
                        EventBus.getDefault().post(messageEventBus);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_HIDERTK));
                        break;
                    case 1:
                        Log.e("EditUpload","返回键状态b:"+mOperationalModel.getOperationalType());
                        mOperationalModel.setAllPointStateRight2(0);
                        mOperationalView.setRemoveAllPointImageView(false);
                        break;
                    case 2:
                        Log.e("EditUpload","返回键状态c:"+mOperationalModel.getOperationalType());
                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        mOperationalModel.setAllPointStateRight2(0);
                        mOperationalView.setDoPointAllPointImageView(false);
                        mOperationalModel.setAddPointState(false);
                        hideDoPoint();
                        break;
                }
                break;

            case 2:
                Log.e("EditUpload","返回键状态2:"+mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
                setMainView(1);
                break;
            case 3:
                Log.e("EditUpload","返回键状态3:"+mOperationalModel.getOperationalType());
                setMainView(1);
                break;
            case 4:
                Log.e("EditUpload","返回键状态4:"+mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
                setMainView(1);
                break;
            case 6:
                Log.e("EditUpload","返回键状态6:"+mOperationalModel.getOperationalType());
                setMainView(1);
                break;
            case 7:
                Log.e("EditUpload","返回键状态7:"+mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));
                setMainView(3);
                break;
            case 8:
                Log.e("EditUpload","返回键状态8:"+mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
                setMainView(1);
                break;
            case 9:
                Log.e("EditUpload","返回键状态9:"+mOperationalModel.getOperationalType());
                setMainView(1);
                break;
        }
        calculationReceuverMission(true);
    }

    @Override
    public void clickImageRight1() {
        // Opens plan settings only from the menu (type 1).
        if (mOperationalModel.getOperationalType() == 1){
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_SET_PLAN).putExtra(MessageEventBusType.EDIT_FRAGMENT_SET,true));
        }
    }

    @Override
    public void clickImageRight2() {
        // Toggles delete mode in the menu. Sub-state 1 returns to 0, and 0 goes to 1. Sub-state 2
        // first ends capture and clears its markers, then goes to 1. Any other sub-state changes
        // nothing.
        if (mOperationalModel.getOperationalType() == 1) {
            switch (mOperationalModel.getAllPointStateRight2()) {
                case 0:
                    break;
                case 1:
                    mOperationalModel.setAllPointStateRight2(0);
                    mOperationalView.setRemoveAllPointImageView(false);
                    return;
                case 2:
                    hideDoPoint();
                    removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                    mOperationalView.setDoPointAllPointImageView(false);
                    break;
                default:
                    return;
            }
            mOperationalModel.setAllPointStateRight2(1);
            mOperationalView.setRemoveAllPointImageView(true);

        }
    }

    @Override
    public void clickImageLeft2() {
        if (mOperationalModel.getOperationalType() == 1) {
            // Toggles point capture. Sub-states 0 and 1 enter 2 with no point type (-1), which
            // clickDoPointRbi refuses until a row is picked; sub-state 2 returns to 0. Case 1 also
            // hides the delete icon before the steps it shares with case 0.
            switch (mOperationalModel.getAllPointStateRight2()) {
                case 1:
                    Log.e("EditUpload", "进入打点状态1");
                    mOperationalModel.setPointType(-1);
                    mOperationalModel.setAllPointStateRight2(2);
                    mOperationalView.setRemoveAllPointImageView(false);
                    //继续执行状态0的处理
                case 0:
                    Log.e("EditUpload", "进入打点状态0");
                    mOperationalModel.setPointType(-1);
                    mOperationalModel.setAllPointStateRight2(2);
                    mOperationalView.setDoPointAllPointImageView(true);

                    break;
                case 2:
                    Log.e("EditUpload", "进入打点状态2");
                    removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());

                    mOperationalModel.setAllPointStateRight2(0);
                    mOperationalView.setDoPointAllPointImageView(false);
                    break;
            }
            // The sub-state after the switch decides the result: 2 turns adding on and shows the
            // capture panels; any other value turns adding off and hides them.
            if (mOperationalModel.getAllPointStateRight2() == 2) {
                Log.e("EditUpload", "进入打点状态");
                mOperationalModel.setAddPointState(true);
                //进入打点状态
                initDoPoint();
                return;
            }
            mOperationalModel.setAddPointState(false);
            hideDoPoint();
        }
    }
    private void initDoPoint(){
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_FRAGMENT));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_OPTIMIZATION_FOLLOW));
    }
    private void hideDoPoint(){
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_DO_POINT_FRAGMENT));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_OPTIMIZATION_FOLLOW));
    }

    @Override
    public void clickDoPointRbi() {

        // Capture needs a mode (doPointMode not -1) and a chosen point type. Phone modes 0 and 1,
        // a flight-control connection, RTK with rtkType 1, or RTK with rtkType 0 and isMapBox all
        // add at once; every other case is decided by gpsTypeZHD below.
        if (EntityState.getInstance().doPointMode != -1 && mOperationalModel.getPointType() != -1){
            if (EntityState.getInstance().doPointMode == 0 || EntityState.getInstance().doPointMode == 1) {
                addPoint();//本地添加打点
                return;
            }else if (EntityState.getInstance().connect_Mode == 1){
                addPoint();//航控打点
                return;
            }else if (EntityState.getInstance().connect_Mode == 2 && EntityState.getInstance().rtkType == 1){
                addPoint();
                return;

            }else if (EntityState.getInstance().connect_Mode == 2 && EntityState.getInstance().rtkType == 0 && EntityState.getInstance().isMapBox){
                addPoint();
                return;

            }
            // gpsTypeZHD is compared as a string. "-1" does nothing, "0" to "2" show a message
            // dialog, and "4" adds. Any other value adds only if the user already confirmed
            // through the GPS dialog, which clickGpsPositive records; otherwise the dialog asks.
            switch (EntityState.getInstance().gpsTypeZHD) {
                case "-1":
                    break;
                case "0":
                case "1":
                case "2":
                    mOperationalView.showMsgDialog(1);
                    break;
                case "4":
                    addPoint();
                    break;
                default:
                    if (mOperationalModel.isAddPoint()) {
                        addPoint();
                    }else{
                        mOperationalView.showGpsDialog(1);
                    }
                    break;
            }
        }else{
            mOperationalView.showToast(42);
        }


    }

    private void addPoint(){
        // For point types other than 2 and 3, yaw is reset and the route cleared before the point
        // is added.
        if (mOperationalModel.getPointType() != 2
                && mOperationalModel.getPointType() != 3) {
            clearMarker();
        }

        // Picks the coordinate source. Phone modes go straight to sendBroadcast_AddPoint;
        // otherwise connect_Mode 1 uses the flight controller and 2 uses the RTK device chosen by
        // rtkFactory. Other values add nothing.
        if (EntityState.getInstance().doPointMode == 1 || EntityState.getInstance().doPointMode == 0){
            getWaypointFromphone();
        }else {
            switch (EntityState.getInstance().connect_Mode) {
                case 1://航控发来的坐标
                    getWaypointFromFlightControl();
                    break;
                case 2://RTK基站发来的坐标
                    switch (EntityState.getInstance().rtkFactory) {
                        case 0:
                            getWaypointFromRTK();//原厂RTK
                            break;
                        case 1:
                            addSpacePoint();//Torbetra RTK
                            break;
                        case 2:
                            getWaypointFramBSD();//BSD RTK
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public void clickGpsPositive() {
        // Records the confirmation, so later captures that reach the default branch of
        // clickDoPointRbi skip the GPS dialog.
        mOperationalModel.setAddPoint(true);
        addPoint();
    }

    @Override
    public void clickGpsNegative() {
        mOperationalModel.setAddPoint(false);
    }

    /**
     * 重置角度并清除航线
     */
    private void clearMarker(){
        EntityState.getInstance().yaw = -1;
        mOperationalView.getViewMissionProxy().clearRouteMission();
    }

    private void getWaypointFromRTK() {
        // Requires a Bluetooth or USB link and a located base, meaning rtkPoint is not
        // null-valued. With rtkType 1, the save dialog opens instead of a point being added.
        if (!mOperationalView.getDroidPlannerActivity().isBtConnect() && !mOperationalView.getDroidPlannerActivity().isSiyiUsbConnect()) {
            mOperationalView.showToast(30);
            return;
        }

        //基站还没定位
        if (EntityState.getInstance().rtkPoint.isNull()) {
            mOperationalView.showMsgDialog(2);
            return;
        }
        if (mOperationalView.getViewMissionProxy() == null) {
            return;
        }
        mOperationalView.getViewMissionProxy().selection.clearSelection();

        if (EntityState.getInstance().rtkType == 1) {
            mOperationalView.showSaveFileDialog("EX-RB",2);
        }else {
            sendBroadcast_AddPoint();
        }

    }

    private void getWaypointFramBSD(){
        // The connection is checked here; addBSDpoint then also requires a located base before
        // adding.
        if (getBsdRtkUtil().isConnected()) {
            addBSDpoint();
        }else {
            mOperationalView.showToast(24);
        }
    }

    private void addBSDpoint() {
        //基站还没定位
        if (EntityState.getInstance().rtkPoint.isNull()) {
            mOperationalView.showMsgDialog(R.string.not_positioned_move_equipment_to_open);
            return;
        }
        mOperationalView.getViewMissionProxy().selection.clearSelection();
        sendBroadcast_AddPoint();
    }

    private void getWaypointFromphone(){
        sendBroadcast_AddPoint();
    }

    private BSDRtkUtil getBsdRtkUtil() {
        if (bsdRtkUtil == null){
            bsdRtkUtil = BSDRtkUtil.getInstance();
        }
        return bsdRtkUtil;
    }

    private void addSpacePoint(){
        if (isTorbetraConnect()) {
            addTorbetraPoint();
        }else {
            mOperationalView.showToast(24);
        }
    }

    private boolean isTorbetraConnect() {
        return getTorbetraUtil().getIsConnected();
    }

    /**
     * setContext runs only once, when the instance is first fetched here.
     */
    private TorbetraRtkUtil getTorbetraUtil(){
        if (torbetraRtkUtil == null) {
            torbetraRtkUtil = TorbetraRtkUtil.getInstance();
            torbetraRtkUtil.setContext(mContext);
        }
        return torbetraRtkUtil;
    }

    private void addTorbetraPoint() {
        //基站还没定位
        if (EntityState.getInstance().rtkPoint.isNull()) {
            mOperationalView.showMsgDialog(R.string.not_positioned_move_equipment_to_open);
            return;
        }

        mOperationalView.getViewMissionProxy().selection.clearSelection();

        // Waits for a stable fix. fixedCount is reset here and read every second, starting after
        // one second, by the timer task. Once it exceeds 9, the timeout is cancelled and message 1
        // opens the base-point save dialog. If getRtkTimeout milliseconds pass first, message 0
        // hides the dialog and the timer is cancelled. isCheckGpsType is cleared so the condition
        // cannot hold again on a later tick.
        if (EntityState.getInstance().rtkType == 1) {

            getTorbetraUtil().fixedCount = 0;
            getTorbetraUtil().isCheckGpsType = true;
            mOperationalView.showRtkStateDialog();
            final Timer timer = new Timer();

            // 超时时停止获取基站状态，并提示用户
            final  Runnable onTimeout = new Runnable() {

                @Override
                public void run() {
                    timer.cancel();
                    handler.sendEmptyMessage(0);
                }

            };
            handler.postDelayed(onTimeout, ParamEntity.getInstance(mContext).getRtkTimeout());

            timer.schedule(new TimerTask(){

                @Override
                public void run() {

                    if (getTorbetraUtil().isCheckGpsType && getTorbetraUtil().fixedCount > 9) {
                        getTorbetraUtil().isCheckGpsType = false;
                        getTorbetraUtil().fixedCount = 0;
                        handler.removeCallbacks(onTimeout);
                        handler.sendEmptyMessage(1);
                        timer.cancel();
                    }
                }


            }, 1000, 1000);
        }else {
            sendBroadcast_AddPoint();
        }

    }

    /**
     * 根据当前飞机位置添加航点
     */
    private void getWaypointFromFlightControl() {
        // Requires a connected drone, the live-link flag, and a GPS position with non-zero
        // latitude and longitude; each failure shows its own toast and adds nothing.
        if (!mOperationalView.userDrone().isConnected()) {
            //飞控未连接
            mOperationalView.showToast(27);
            return;
        }

        if (!EntityState.getInstance().isConnectAlive) {
            //心跳包丢失
            mOperationalView.showToast(26);
            return;
        }
        if (mOperationalView.userDrone().getGps().getPosition() == null || mOperationalView.userDrone().getGps().getPosition().getLongitude() == 0 || mOperationalView.userDrone().getGps().getPosition().getLatitude() == 0) {
            //No GPS,缺少经纬度数据!
            mOperationalView.showToast(25);
            return;
        }

        sendBroadcast_AddPoint();
    }

    private void sendBroadcast_AddPoint(){
        // Limits checked before the add event: a work area already holding 32 points (size > 31)
        // takes no more, an obstacle area holding 10 points takes no more, and in obstacle mode 1
        // an area takes only a single point. For obstacles, only obSpaceTemp is counted.
        if (mOperationalModel.getPointType() == 0 && EntityState.getInstance().missionWorkSpace.size() > 31) {
            mOperationalView.showToast(28);
            return;
        }
        if (mOperationalModel.getPointType() == 1 && EntityState.getInstance().obSpaceTemp.size() > 9) {
            mOperationalView.showToast(29);

            return;
        }

        if (EntityState.getInstance().obstacle == 1 && mOperationalModel.getPointType() == 1 && EntityState.getInstance().obSpaceTemp.size() > 0) {
            mOperationalView.showToast(45);
            return;
        }
        // The event carries the point type so its subscriber can choose the list that receives the
        // point.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_POINT).putExtra(MessageEventBusType.ADD_POINT_TYPE,mOperationalModel.getPointType()));
    }

    @Override
    public void startRoute() {
        beginRoute(false);
    }

    private void rotate(boolean isRight) {
        // Turns the planned direction by EntityState.rotate and replans with isRotate true,
        // without calling flushParamter. Left turns wrap below 0: yaw 10 with rotate 30 gives -20,
        // stored as 340. Nothing happens when the work area is empty.
        if (!EntityState.getInstance().missionWorkSpace.isEmpty()) {

            float yaw = EntityState.getInstance().yaw;

            if (isRight) {
                yaw += EntityState.getInstance().rotate;
            } else {
                yaw -= EntityState.getInstance().rotate;
                if (yaw < 0)
                    yaw += 360;
            }

            EntityState.getInstance().yaw = yaw;
            startRoute(true);
        }

    }


    @Override
    public void updateMissionProxy() {
        calculationReceuverMission(true);
    }

    /**
     * 开始航线规划
     */
    private void beginRoute(boolean isRotate) {

        // The plan fields must parse and pass validation first; flushParamter also stores them, so
        // planning uses the new values.
        if (!flushParamter())
            return;
        startRoute(isRotate);
    }

    private void startRoute(boolean isRotate){

        // The route list is rebuilt from the work area when it is empty, and planning needs at
        // least 3 points. Planning is also refused when getMu is 3000 or more, or when the spray
        // value is 0 or less.
        if (EntityState.getInstance().missionWorkSpaceToRouteList.isEmpty()){
            EntityState.getInstance().updateWorkSpaceToRouteList();
        }

        if (EntityState.getInstance().missionWorkSpaceToRouteList == null || EntityState.getInstance().missionWorkSpaceToRouteList.size() < 3) {
            mOperationalView.showToast(1);
            return;
        }

        if (mOperationalModel.getMu() >= 3000){
            mOperationalView.showToast(43);
            return;
        }

        if (ParamEntity.getInstance(mContext).get_SPRAY_PAINTING() <= 0) {
            mOperationalView.showToast(7);
            return;
        }
        // Reads the prefs file "ns": the int under num picks the zoom layout, and the int under
        // distance is used as a single edge key. With num 0 only that key gets the work-area zoom.
        // With num 1 every index from 0 to size-1 gets it, so 4 points give keys 0 to 3. Other num
        // values start no planning.
        preferences = mContext.getSharedPreferences("ns", Context.MODE_PRIVATE);
        int status = preferences.getInt("num", 0);
        int ways = preferences.getInt("distance", 0);
        Log.e("RoutePlan","总障碍区:"+EntityState.getInstance().obSpaceList.size());
        Log.e("RoutePlan","圆障碍区:"+EntityState.getInstance().obSpaceRoundList.size());

        if(status == 0){
            wsZoomMap.put(ways, ParamEntity.getInstance(activity).getWorkSpaceZoom());
            //正常障碍物
            new AsyncRouteMission2(mContext,
                    EntityState.getInstance().missionWorkSpaceToRouteList,
                    EntityState.getInstance().obSpaceList,
                    ParamEntity.getInstance(mContext).getObstacleMethod(),
                    EntityState.getInstance().obSpaceRoundList,
                    wsZoomMap, osZoomMap, osRoundZoomMap,
                    ParamEntity.getInstance(mContext).get_SPRAY_PAINTING(), isRotate, EntityState.getInstance().yaw).execute();
        }else if(status == 1){
            for(int i=0;i<EntityState.getInstance().missionWorkSpaceToRouteList.size();i++){
                wsZoomMap.put(i, ParamEntity.getInstance(activity).getWorkSpaceZoom());
            }
            //正常障碍物
            new AsyncRouteMission2(mContext,
                    EntityState.getInstance().missionWorkSpaceToRouteList,
                    EntityState.getInstance().obSpaceList,
                    ParamEntity.getInstance(mContext).getObstacleMethod(),
                    EntityState.getInstance().obSpaceRoundList,
                    wsZoomMap, osZoomMap, osRoundZoomMap,
                    ParamEntity.getInstance(mContext).get_SPRAY_PAINTING(), isRotate, EntityState.getInstance().yaw).execute();
        }
    }

    /**
     *   障碍物分组
     */
    public static Map<Integer, Mission> traditionalWay(List<Mission> mList){
        // Keys are list positions, so [a, b] gives {0=a, 1=b}; a null list gives an empty map.
        Map<Integer, Mission> map = new HashMap<>();
        if(mList!=null){
            for(int i=0; i < mList.size();i++){
                Mission mission = mList.get(i);
                map.put(i, mission);
            }
        }
        return map;
    }

    /**
     * 更新航规划参数
     */
    private boolean flushParamter() {
        // Returns true only after all four fields parse and pass their checks. A valid obstacle
        // choice (not -1) is saved even if a later field fails.
        String[] parameterValues = getParameter();
        int obstacleMethod = mOperationalView.getPlanWayPointObstacleType();
        if (obstacleMethod != -1){
            ParamEntity.getInstance(mContext).setObstacleMethod(obstacleMethod);
        }

        // Float.valueOf throws NumberFormatException on an empty or non-numeric field. It is
        // caught below and planning does not start.
        try {
        // Spray is written to the drone as SPRAY_PAINTING and to ParamEntity before speed is
        // checked, so a rejected speed still leaves the new spray stored.
        float spray = Float.valueOf(parameterValues[0]);

        if (spray <= 0) {
            mOperationalView.showToast(4);
            return false;
        }
        Parameter sprayParameter = new Parameter("SPRAY_PAINTING", spray, 9);
        List<Parameter> list = new ArrayList<>();
        list.add(sprayParameter);
        mOperationalView.userDrone().writeParameters(new Parameters(list));
        ParamEntity.getInstance(mContext).set_SPRAY_PAINTING(spray);


        float speed = Float.valueOf(parameterValues[1]);

        if (speed <= 0) {
            mOperationalView.showToast(5);
            return false;
        }
        // Speed must lie between 1 and 10 inclusive; a value of 0 or less is caught first and
        // shows its own toast.
        if (speed > 10 || speed < 1) {
            mOperationalView.showToast(6);
            return false;
        }
        ParamEntity.getInstance(mContext).set_SPEED_PLANNING(speed);
        // Start is entered one-based and stored zero-based, so "3" is stored as 2. The angle
        // becomes yaw directly, so a negative entry leaves yaw marked unset, and
        // updatePlanWayPointView later recomputes it.
        int start = Integer.valueOf(parameterValues[2]) - 1;
        ParamEntity.getInstance(mContext).setStartPoint(start);
        float yaw = Float.valueOf(parameterValues[3]);
        EntityState.getInstance().yaw = yaw;

        return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 获取参数值
     * @return
     */
    private String[] getParameter() {
        // The order is spray, speed, start, angle; flushParamter reads the array by these indexes.
        String[] values = new String[4];

        values[0] = mOperationalView.getPlanWayPointSpray();
        values[1] = mOperationalView.getPlanWayPointSpeed();
        values[2] = mOperationalView.getPlanWayPointStart();
        values[3] = mOperationalView.getPlanWayPointAngle();

        return values;
    }

    //延时300ms后重新计算航线
    private void calculationReceuverMission(final Boolean show) {
        // Each call creates a Timer whose thread runs the task once after 300 ms;
        // CalculationThread is then started with the proxy's items read at that time.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                new CalculationThread(mContext, mOperationalView.getViewMissionProxy().getItems(), show).start();
            }
        };
        timer.schedule(task, 300);
    }

    @Override
    public void clickCompilerSave() {
        mOperationalView.showSaveFileDialog("EX-WP", 0);
    }

    @Override
    public void clickCompilerUp() {
        Log.d("EditUpload", "上传坐标");
        // More than 32 route points are refused, and so is an empty route. The dialog receives, as
        // strings, the positions in the full item list of waypoints and circles: items [other,
        // waypoint, circle] give ["1", "2"]. If there are none, no dialog opens.
        if (EntityState.getInstance().missionWorkSpaceToRouteList.size() > 32) {
            mOperationalView.showToast(14);
            return;
        }
        List<MissionItemProxy> items = mOperationalView.getViewMissionProxy().getItems();
        int size = items.size();
        if (size == 0) {
            mOperationalView.showToast(15);
            return;
        }
        //可发送的航点序号
        List<String> missionList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MissionItem missionItem = items.get(i).getMissionItem();
            if (missionItem instanceof Waypoint || missionItem instanceof Circle) {
                missionList.add("" + i);
            }
        }
        int count = missionList.size();
        if (count > 0) {
            mOperationalView.showChooseMissionToSendDialog(count, missionList);
        }
    }


    @Override
    public void sendMission(final List<String> missionList, final int adMethod, final int num) {

        // Requires the up/download flag to be set and a non-empty work area. The work runs on the
        // single pool thread: AB_LINE_FD_DIST is written first, then the chosen items are sent. A
        // failed parameter write shows a toast, but the mission is still sent.
        if (mOperationalModel.isClickableUpAndDownload()) {//现在可以上传

            if (EntityState.getInstance().missionWorkSpace.size() > 0) {//地块大于0
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendParames();
                        mOperationalView.getViewMissionProxy().sendMissionToAPM(mOperationalView.userDrone(),missionList,adMethod,num);
                    }
                });
                return;
            }
            mOperationalView.showToast(16);
            return;
        }
        mOperationalView.showToast(17);

    }

    private void sendParames() {
        List<Parameter> list = new ArrayList<>();
        //AB线距离
        float bl = ParamEntity.getInstance(mContext).get_SPRAY_PAINTING();
        // A spray value of 0 or less leaves the list empty, so no parameter is written.
        if (bl > 0) {
            list.add(new Parameter("AB_LINE_FD_DIST", bl, 9));
        }

        //上传参数
        if (!list.isEmpty()) {
            boolean isSuccess = mOperationalView.userDrone().writeParameters(new Parameters(list));
            if (!isSuccess){
                mOperationalView.showToast(18);
            }
        }
    }

    @Override
    public void clickCompilerDownload() {
        // The download runs on a new thread, with WaypointManager.isWaypointZero set before
        // loadWaypoints is called.
        if (mOperationalModel.isClickableUpAndDownload()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WaypointManager.isWaypointZero = true;
                    mOperationalView.userDrone().loadWaypoints();
                }
            }).start();
        } else {
            mOperationalView.showToast(13);
        }
    }

    @Override
    public void clickOptimizationCorrection() {
        checkRouteAmendment(0);
    }

    @Override
    public void showSetRTKView() {
        mOperationalView.showRTKViews();
    }

    @Override
    public void connectQX() {
    }


    @Override
    public void setBaseUHF() {
        getTorbetraUtil().setBaseUHF();
    }

    @Override
    public void setRoverUHF(String info) {
    }


    @Override
    public void setCorsUHF() {
    }

    @Override
    public void OnClickTvBattery() {

    }

    @Override
    public void OnClickImagGPS() {
        // A null or disconnected drone shows the connect toast.
        if (mOperationalView.userDrone() == null || !mOperationalView.userDrone().isConnected()) {
            mOperationalView.showConnectToast();
        } else {
            // Builds the same two receiver lines as the pop-up refresh in updateGPS.
            Gps droneGps = mOperationalView.userDrone().getGps();

            List<String> gpsData = new ArrayList<>();

            gpsData.add(String.format(Locale.CHINESE, mOperationalView.getStrValue(0) + "\n%d, %s",  GPS.count[0], droneGps.getMavlinkFixStatus(GPS.type[0])));
            gpsData.add(String.format(Locale.CHINESE, mOperationalView.getStrValue(1) + "\n%d, %s, %s", GPS.count[1], droneGps.getMavlinkFixStatus(GPS.type[1]), GPS.dgpsage));

            mOperationalView.showGPSPopWindow(gpsData, GPS.gpsType);
        }
    }

    @Override
    public void saveAllPointFile(String fileName,boolean applyFileState) {

        // Without external storage, nothing is written and no toast is shown. Each kind of data is
        // added to one MissionWriter, and isSaveState records whether anything was added.
        if (!FileManager.isExternalStorageAvailable()) {//外部存储不可用
            return;
        }
        boolean isSaveState = false;
        MissionWriter writer = new MissionWriter();
        //工作区域点
        if (!EntityState.getInstance().missionWorkSpace.getMissionItems().isEmpty()) {
            Log.d("EditSpace","ddd"+EntityState.getInstance().missionWorkSpace.size());
            isSaveState = true;
            mOperationalView.getViewMissionProxy().writeSpaceToFile(writer, EntityState.getInstance().missionWorkSpace, 0);

            // The breakpoint is written to the file only when the work area is non-empty and both
            // coordinates are non-zero.
            if (EntityState.getInstance().breakPoint != null){
                if (EntityState.getInstance().breakPoint.x != 0 && EntityState.getInstance().breakPoint.y != 0){
                    mOperationalView.getViewMissionProxy().writeBreakpointToFile(writer, EntityState.getInstance().breakPoint);
                }
            }
        }
        //障碍区域点
        if (!EntityState.getInstance().obSpaceList.isEmpty()) {
            for (int i = 0; i < EntityState.getInstance().obSpaceList.size(); i++) {
                Mission item = EntityState.getInstance().obSpaceList.get(i);
                if (!item.getMissionItems().isEmpty()) {

                    // Each non-empty area gets its list position as its index before writing, so
                    // empty areas leave gaps in the saved numbering: areas [A, empty, B] are saved
                    // as 0 and 2.
                    item.setIndex(i);
                    mOperationalView.getViewMissionProxy().writeSpaceToFile(writer, item, 1);
                    isSaveState = true;
                }
            }
        }
        //航线规划点
        if (!mOperationalView.getViewMissionProxy().getItems().isEmpty()) {
            mOperationalView.getViewMissionProxy().writeRoutePlainToFile(writer, mOperationalView.getViewMissionProxy());
            isSaveState = true;
        }
        //基站点
        if (!EntityState.getInstance().rtkBasePoint.isNull()) {
            isSaveState = true;
            mOperationalView.getViewMissionProxy().writeRtkBasePoint(writer, EntityState.getInstance().rtkBasePoint);
        }
        //备降点
        if (!EntityState.getInstance().rallyPoints.isEmpty()) {
            isSaveState = true;
            mOperationalView.getViewMissionProxy().writeRallyPoint(writer, EntityState.getInstance().rallyPoints);
        }

        if (isSaveState) {
            // The crash-file flag is stored before writing, and the toast shows the text returned
            // by writeDataToFile.
            ParamEntity.getInstance(mContext).set_CRASH_FILE_STATE(applyFileState);
            String tip = mOperationalView.getViewMissionProxy().writeDataToFile(fileName, writer, false);
            mOperationalView.showToast(tip);
        } else {
            mOperationalView.showToast(8);
        }
    }

    @Override
    public void saveRtkBasePointFile(RtkPoint point, String saveFileName) {
        // The result of saveRtkBasePoint is added to 9 to choose the toast, so a result of 1 shows
        // toast 10. The RTK point view (type 5) is then reopened.
        int messageId = 9 + mOperationalView.getViewMissionProxy().saveRtkBasePoint(point, saveFileName);
        mOperationalView.showToast(messageId);
        setMainView(5);
    }

    @Override
    public String getMuString() {
        // Computes the area of the route copy of the work area and formats it with two decimals
        // and a trailing "#", so 3.456 gives "3.46#".
        ArrayList list = new ArrayList<>(EntityState.getInstance().missionWorkSpaceToRouteList);
        double acreage = EntityState.getInstance().calculationAcreage(list);
        return new DecimalFormat("#0.00").format(acreage) + "#";
    }


    /**
     * Adds the planned items at EntityState.waypointAltitude and starts CalculationThread
     * immediately, without the 300 ms delay used by calculationReceuverMission.
     */
    @Override
    /**
     * 创建任务航线
     */
    public void updatePlanningComplte() {
        //添加航线
        mOperationalView.getViewMissionProxy().addMissionItems(EntityState.getInstance().waypointAltitude);
        // 计算
        final CalculationThread calculationThread = new CalculationThread(mContext, mOperationalView.getViewMissionProxy().getItems(),true);
        calculationThread.start();
    }
    @Override
    public void setMuArea(double area) {
        mOperationalModel.setMu(area);
    }

    @Override
    public void setPlanSprayText(float spray) {
        mOperationalView.setPlanWayPointSpray(String.format(Locale.US, "%.01f", spray));
    }

    @Override
    public void setPlanSpeedText(float speed) {
        // The speed is shown and stored, and then updatePlanningComplte adds the route items and
        // recalculates.
        mOperationalView.setPlanWayPointSpeed(String.format(Locale.US, "%.01f", speed));
        ParamEntity.getInstance(mContext).set_SPEED_PLANNING(speed);
        updatePlanningComplte();
    }



    @Override
    public void setPlanStartText(int start) {
        mOperationalView.setPlanWayPointStart(String.format(Locale.US, "%d", start));
        updateAngleWork(start);
    }

    /**
     * With reverse set, a start equal to the work-point count is stored as 0 and any other start
     * is stored as given; without reverse, start is one-based and stored minus 1. Example with 4
     * points: reversed, 4 stores 0 and 2 stores 2; not reversed, 2 stores 1. The angle is then
     * recomputed and written to the field.
     */
    private void updateAngleWork(int start){
        //更新保存起始点
        if (ParamEntity.getInstance(mContext).getIsReverse()) {
            if (start == EntityState.getInstance().worklalngList.size()) {
                ParamEntity.getInstance(mContext).setStartPoint(0);
            } else {
                ParamEntity.getInstance(mContext).setStartPoint(start);
            }
        } else {
            ParamEntity.getInstance(mContext).setStartPoint(start - 1);
        }

        double workAngle = RouteUtil.getInstance(mContext).setWorkSpaceYaw(mContext);
        setPlanAngleText((float)workAngle);//获取计算的角度 写入输入框

    }

    @Override
    public void setPlanAngleText(float angle) {
        mOperationalView.setPlanWayPointAngle(String.format(Locale.US, "%.01f", angle));
    }

    @Override
    public void setPlanRetractionText(float retraction) {
        mOperationalView.setPlanWayPointRetraction(String.format(Locale.US, "%.01f", retraction));
    }

    @Override
    public void setPlanExpansionText(float expansion) {
        mOperationalView.setPlanWayPointExpansion(String.format(Locale.US, "%.01f", expansion));
    }

    @Override
    public void displayDetailInfo(Boolean showTtitudeToggle,ArrayList<String> missionAltitude) {
        // Operational type 0 shows no detail; otherwise the view shows the toggle and the altitude
        // list.
        if (mOperationalModel.getOperationalType() != 0){
            mOperationalView.disPlayDetailInfo(showTtitudeToggle,missionAltitude); //单独处理添加检测到的数据信息

        }
    }
}
