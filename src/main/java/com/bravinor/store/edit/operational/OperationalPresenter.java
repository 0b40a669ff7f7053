/*
 * Presenter for the field-editing screen of a drone mission planner. It turns view actions into
 * changes on the shared EntityState singleton (work area, obstacle areas, route, rally points,
 * breakpoint, RTK base point) and into EventBus messages that the map and other fragments handle.
 * OperationalModel holds the current operational type (1 to 10) and a three-state toolbar mode,
 * and these two decide which list is shown and what the add, delete and back buttons do. Point
 * capture runs through clickDoPointRbi and addPoint, which pick a position source before posting
 * ADD_POINT. Planning validates the plan fields in flushParamter and then starts
 * AsyncRouteMission2, while uploads run on a single worker thread and end in updateComplte. One
 * main-looper Handler gathers results from timers and background work, and the battery and GPS
 * methods format telemetry for the status bar.
 */
package com.bravinor.store.edit.operational;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bravinor.store.edit.util.CalculationThread;
import com.bravinor.store.edit.util.RouteUtil;
import com.bravinor.store.edit.util.newRoute.AsyncRouteMission2;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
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
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.BatteryZF;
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

public class OperationalPresenter implements OperationalContract.Presenter {
    /**
     * Application context taken from the activity in the constructor; it is used for preferences,
     * ParamEntity and the RTK helpers.
     */
    private Context mContext;
    private Activity activity;
    private OperationalContract.View mOperationalView;
    private OperationalModel mOperationalModel;

    /**
     * Both RTK helpers start as null and are filled on first use by getTorbetraUtil and
     * getBsdRtkUtil, so code should read them through those getters rather than through the
     * fields.
     */
    private TorbetraRtkUtil torbetraRtkUtil;
    private BSDRtkUtil bsdRtkUtil;
    /**
     * One worker thread, so mission uploads started by sendMission run one after another in the
     * order they were submitted and never overlap.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Reassigned on every startRoute call to the "ns" preferences file, where the route-width mode
     * is read.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Handler updateViewHandler;
    /**
     * The current route calculation thread, if there is one. calculationReceuverMission interrupts
     * it and replaces it, so only the newest calculation is left running.
     */
    CalculationThread calculationThread;
    /**
     * Two-decimal pattern used by updateGPS for the accuracy label, for example 1.5 becomes
     * "1.50".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    /**
     * Base heights that dpToPx picks with selector 0 and 1 before scaling them by screen density.
     */
    private final int TEXTHEIGHT1 = 26;
    private final int TEXTHEIGHT2 = 13;
    /**
     * Main-looper handler built in the constructor. Every message code this class sends goes
     * through it, so handleMessage runs on the UI thread even when a Timer thread or a worker
     * thread sends the message.
     */
    private Handler handler;
    private Runnable batteryRunnable;
    /**
     * True while smart-battery data counts as live. updateBattery leaves the status bar alone
     * while it is set, and the 5000 ms watchdog in updateBatteryZF clears it through message 100.
     */
    private boolean isBatteryZF;
    /**
     * Copies of the two battery packs' readings, taken from EntityState by updateBatteryZF. Suffix
     * 1 and suffix 2 name the pack, and OnClickTvBattery and setDataDetaile read these copies
     * later.
     */
    private float totalVcc1,totalVcc2;
    private float reserved1,reserved2;
    private int life1,life2;
    private int type1,type2;
    private float temperature1,temperature2;
    private float[] vccArray1,vccArray2;
    /**
     * Zoom maps handed to AsyncRouteMission2. startRoute fills wsZoomMap with one entry per
     * work-area edge index, and osZoomMap and osRoundZoomMap are passed on as they are.
     */
    private Map<Integer, Map<Integer,Double>> osZoomMap = new HashMap<>();
    /**
     * Percentage text of the pack that is not on the status bar when both packs report a voltage.
     * It is passed to the battery dialog.
     */
    private String battery;
    private Map<Integer,Double> wsZoomMap = new HashMap<>();
    private Map<Integer,Double> osRoundZoomMap = new HashMap<>();
    /**
     * Remaining percentages of the two packs, copied from EntityState in updateBatteryZF.
     */
    private int relativeSur1=0,relativeSur2=0;
    /**
     * Pack layout chosen by updateBatteryZF: 0 when only one pack has a usable voltage, 1 when
     * both do and pack 1 has the higher percentage, 2 when both do and pack 2 is not lower.
     */
    private int num = 0;

    /**
     * Registers itself with the view through setPresenter before anything else runs, takes the
     * shared OperationalModel singleton and creates the upload executor. It also builds two
     * main-looper handlers, of which updateViewHandler only defers to the base class.
     */
    public OperationalPresenter(@NonNull OperationalContract.View operationalView, Activity activity) {
        mOperationalView = operationalView;
        mOperationalView.setPresenter(this);
        this.activity = activity;
        mContext = this.activity.getApplicationContext();
        mOperationalModel = OperationalModel.getInstance();
        fixedThreadPool = Executors.newFixedThreadPool(1);

        updateViewHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                Log.e("ida","地块操作的返回值" + msg.what);
                // Codes 0 and 1 come from the Torbetra fix check in addTorbetraPoint, 100 from the
                // battery watchdog, and 203 and 300 from createUploadBody. Codes without a case
                // are ignored.
                switch (msg.what) {
                    case 0: //超时后执行
                        mOperationalView.hideRtkStateDialog();
                        mOperationalView.showToast(31);
                        break;
                    case 1: //校验成功
                        mOperationalView.hideRtkStateDialog();
                        // A passed fix check hands EntityState.rtkPoint to the activity as its
                        // base point once the check dialog is closed.
                        DroidPlannerActivity.activity.setBasePoint(EntityState.getInstance().rtkPoint);
                        break;
                    case 5:
                        mOperationalView.showToast(44);
                        break;
                    case 100:
                        // No updateBatteryZF call arrived within 5000 ms, so smart-battery mode is
                        // turned off and its dialog is closed.
                        setBatteryZF(false);
                        mOperationalView.closeBatteryDialg();
                        break;
                    case 203: //保存地块
                        // obj is the four-string array built by createUploadBody: latitude,
                        // longitude, plot name and JSON body. When Entity.token equals "0", only
                        // toast 11 is shown. Otherwise the dialog receives the array together with
                        // this handler.
                        String ret[] = (String[]) msg.obj;
                        if (Entity.token.equals("0")) {
                            mOperationalView.showToast(mOperationalView.getStr(11));
                        } else {
                            mOperationalView.showCreateSpaceDialog(ret, handler);
                        }
                        break;

                    case 204:
                        mOperationalView.showToast(mOperationalView.getStr(13));
                        break;
                    case 300://保存地块时 解析异常
                        mOperationalView.showToast(mOperationalView.getStr(12));
                        break;
                }
            }
        };
    }

    /**
     * Creates the RTK base point lazily, so later calls such as saveAllPointFile and removeAllRTK,
     * which call methods on it, find an object.
     */
    @Override
    public void start() {
        if (EntityState.getInstance().rtkBasePoint == null) {
            EntityState.getInstance().rtkBasePoint = new RtkPoint(mContext, EntityState.getInstance().rtkFactory);
        }
    }

    /**
     * With a null state nothing is posted. An armed drone hides the EDIT upload and download
     * controls, and a disarmed one shows them.
     */
    @Override
    public void stateArming() {
        Drone drone = mOperationalView.userDrone();
        State state = drone.getState();
        if (state != null) {
            if (state.isArmed()) {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_COMPILER_UP_DOWN));
            } else {
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_COMPILER_UP_DOWN));
            }
        }
    }

    @Override
    public void connected() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_COMPILER_UP_DOWN));
    }

    @Override
    public void disconnected() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_COMPILER_UP_DOWN));
    }

    /**
     * After a mission download this reruns the route calculation in update mode and re-enables the
     * upload and download buttons that sendMission and clickCompilerDownload check.
     */
    @Override
    public void missionReceived() {
        mOperationalView.showToast(23);
        calculationReceuverMission(true);
        mOperationalModel.setClickableUpAndDownload(true);
    }

    /**
     * Both shared lists are cleared before copying, so the local work area becomes an exact copy
     * of the drone's work mission. missionWorkSpace backs display and saving, and
     * missionWorkSpaceToRouteList backs planning.
     */
    @Override
    public void missionWorkPointReceived() {
        EntityState.getInstance().missionWorkSpace.clear();
        EntityState.getInstance().missionWorkSpaceToRouteList.clear();
        Mission spaceMission = mOperationalView.userDrone().getMissionWork();
        EntityState.getInstance().missionWorkSpace.getMissionItems().addAll(spaceMission.getMissionItems());
        EntityState.getInstance().missionWorkSpaceToRouteList.addAll(spaceMission.getMissionItems());
    }

    /**
     * Clears the mission, work and obstacle marker layers, hides the capture fragments and leaves
     * add-point mode, so a resumed screen starts with no capture active.
     */
    @Override
    public void pause() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));
        hideDoPoint();
        mOperationalModel.setAddPointState(false);
    }

    /**
     * Type codes pick the panel: 1 all-point list, 2 work points, 3 obstacle list, 4 task points,
     * 5 RTK base, 6 landing points, 7 the selected obstacle's points, 8 and 10 route planning, 9
     * breakpoint. The type is stored before the switch, so the fallback calls setMainView(1) in
     * cases 8 and 10 overwrite it with 1.
     */
    @Override
    public void setMainView(int type) {
        mOperationalModel.setOperationalType(type);
        switch (type) {
            case 1:
                // Going back to the overview always resets the toolbar to idle state 0, so delete
                // mode and capture mode are left.
                mOperationalModel.setAllPointStateRight2(0);
                mOperationalView.removeAllViews();
                mOperationalView.switchAllPointListView();
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_AUXILIARY).putExtra(MessageEventBusType.EDIT_FRAGMENT_AUXILIARY, true));
                break;
            case 2:
                Log.e("lzw","选择工作区域111");
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER));
                mOperationalView.removeAllViews();
                mOperationalView.switchWorkPointRecycleView();
                break;
            case 3:
                Log.e("lzw","障碍区域111");
                mOperationalView.removeAllViews();
                mOperationalView.switchObstaclePointRecycleView();
                break;
            case 4:
                Log.e("lzw","任务航点111");
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_MISSION_MARKER));
                mOperationalView.removeAllViews();
                mOperationalView.switchTaskPointRecycleView();
                break;
            case 5:
                Log.e("lzw","RTK基站点111");
                mOperationalView.removeAllViews();
                mOperationalView.switchRtkPointRecycleView();
                break;
            case 6:
                Log.e("lzw","备降点111");
                mOperationalView.removeAllViews();
                mOperationalView.switchLandPointRecycleView();
                break;
            case 7:
                Log.e("lzw","障碍区域2");
                mOperationalView.removeAllViews();
                mOperationalView.switchObstaclePoint2RecycleView(mOperationalModel.getSelectedObstaclePosition());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_GO_TO_OBSTACLE).putExtra(MessageEventBusType.MAP_CURRENT_OBSTACLE_POSITION, mOperationalModel.getSelectedObstaclePosition()));
                break;
            case 8:
                if (EntityState.getInstance().selection_type == 2) {
                    // The planning panel needs at least two work points. With fewer, the screen
                    // falls back to type 1 and shows toast 1 before any marker or breakpoint
                    // changes. startRoute later asks for at least three.
                    if (EntityState.getInstance().missionWorkSpace.size()<2){
                        setMainView(1);
                        mOperationalView.showToast(1);
                        return;
                    }
                    // A re-planned route drops the plot's breakpoint and redraws the work markers;
                    // a loaded route that is kept (isResetWaypoint) keeps its breakpoint, which
                    // updateComplte resumes after the upload.
                    if (!EntityState.getInstance().isResetWaypoint) {
                        EntityState.breakPointFile = new msg_mission_item_breakpoint();
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER));
                    }
                    enterPlanWayPointView();
                    mOperationalView.removeAllViews();
                    updatePlanWayPointView();
                }
                break;
            case 9:
                mOperationalView.removeAllViews();
                mOperationalView.switchBreakPointRecycleView();
                break;
            case 10:
                if (EntityState.getInstance().selection_type == 2) {
                    if (EntityState.getInstance().missionWorkSpace.size()<2){
                        setMainView(1);
                        mOperationalView.showToast(1);
                        return;
                    }
                    // Unlike case 8, this case always drops the breakpoint, and it shows the work
                    // markers through MAP_SHOW_WORK_MARKER1.
                    EntityState.breakPointFile = new msg_mission_item_breakpoint();
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER1));
                    enterPlanWayPointView();
                    mOperationalView.removeAllViews();
                    updatePlanWayPointView();
                }
                break;
            default:
                break;
        }
    }

    //清除航点和障碍标记，隐藏打点界面
    private void enterPlanWayPointView() {
        // Also turns off add-point state in the model. These are the same steps pause takes,
        // except that the work markers stay on the map.
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));
        hideDoPoint();
        mOperationalModel.setAddPointState(false);
    }

    /**
     * Reads the stored spray width, speed, safety margins, start point and obstacle method,
     * corrects the start point against the current work area, recomputes the bearing, and passes
     * everything to the view as text with one decimal.
     */
    private void updatePlanWayPointView() {
        //历史记录获取喷幅
        String spray = ParamEntity.getInstance(mContext).get_SPRAY_PAINTING() + "";
        // The stored float goes to a string and back so it can be formatted to one decimal, for
        // example 3.75 becomes "3.8".
        spray = String.format(Locale.US, "%.01f", Float.valueOf(spray));
        String speed = String.format(Locale.US, "%.01f", ParamEntity.getInstance(mContext).get_SPEED_PLANNING());

        //规划航点页面 工作区安全边界控件
        double workZoom = ParamEntity.getInstance(mContext).getWorkSpaceZoom();
        String workSpaceZoom = String.format(Locale.US, "%.01f", workZoom);
        //规划航点页面 障碍区安全边界控件
        double obstacleZoom = ParamEntity.getInstance(mContext).getObstacleZoom();
        String obstacleRetract = String.format(Locale.US, "%.01f", obstacleZoom);
        //历史记录获取起点位置
        int startPoint = ParamEntity.getInstance(mContext).getStartPoint();
        // The panel shows the start point counting from 1, while ParamEntity stores it counting
        // from 0.
        int selectedStartPoint = startPoint + 1;
        //起点最大个数靠工作区域最大页数为展示最大参数
        int pageMax = EntityState.getInstance().missionWorkSpace.size();
        // A start point left over from a larger area is reset. For example, a stored 6 gives 7,
        // which is above a 5-point area, so 1 is shown and 0 is stored.
        if (selectedStartPoint > pageMax) {
            selectedStartPoint = 1;
            ParamEntity.getInstance(mContext).setStartPoint(0);
        }
        // In reverse mode, the shown value itself is stored, and the last point wraps to 0. For
        // example, with 5 points a shown 3 stores 3 and a shown 5 stores 0. Otherwise the shown
        // value minus 1 is stored.
        if(ParamEntity.getInstance(mContext).getIsReverse()){
            if(selectedStartPoint == EntityState.getInstance().worklalngList.size()) {
                ParamEntity.getInstance(mContext).setStartPoint(0);
            }else{
                ParamEntity.getInstance(mContext).setStartPoint(selectedStartPoint);
            }
        }else {
            ParamEntity.getInstance(mContext).setStartPoint(selectedStartPoint - 1);

        }
        //当前作业区域的角度
        float bearing = (float) RouteUtil.getInstance(mContext).setWorkSpaceYaw(mContext);
        EntityState.getInstance().angleHold = bearing;
        // The third argument to switchPlanWayPointView is the start point number counting from 1,
        // and the fourth is the bearing with one decimal.
        String angle = String.valueOf(selectedStartPoint);
        String degreeAngle = String.format(Locale.US, "%.01f", bearing);
        final int obstacleType = ParamEntity.getInstance(mContext).getObstacleMethod();
        mOperationalView.switchPlanWayPointView(spray, speed, angle, degreeAngle, pageMax, obstacleType, workSpaceZoom, obstacleRetract);

    }

    /**
     * bean转json
     */
    private JSONArray createSpaceJsonArray(List<MissionItem> workSpaceItems) throws JSONException {
        // Every item must be a Waypoint, otherwise the cast throws ClassCastException. Each one
        // becomes {"la":latitude,"lo":longitude,"type":locationType,"acc":dep}, in list order.
        JSONArray jsonArray = new JSONArray();
        for (MissionItem item : workSpaceItems) {
            Waypoint waypoint = (Waypoint) item;
            LatLongAlt coord = waypoint.getCoordinate();
            JSONObject obj = new JSONObject();
            obj.put("la", coord.getLatitude());
            obj.put("lo", coord.getLongitude());
            obj.put("type", waypoint.locationType);
            obj.put("acc", waypoint.dep);
            jsonArray.put(obj);
        }
        return jsonArray;
    }


    /**
     * Builds the plot upload for one file: "workspace" and "coordinate" when there are work
     * points, and "obstacle" when there are obstacles. Any JSONException sends message 300 and
     * stops, so message 203 is only sent for a complete body.
     */
    private void createUploadBody(MissionReader missionReader, int position) {
        JSONObject body = new JSONObject();
        if (missionReader.workSpaceItems.size() > 0) {
            try {
                body.put("workspace", createSpaceJsonArray(missionReader.workSpaceItems));
                body.put("coordinate", ParamEntity.getInstance(mContext).getCoordType());
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(300);
                return;
            }
        }
        if (missionReader.obSpaceMap.size() > 0) {
            JSONObject os = new JSONObject();
            // The same JSONObject is put under "obstacle" on each pass, so after the loop it holds
            // one array per obstacle, keyed by the map key as a string.
            for (Map.Entry<Integer, Mission> item : missionReader.obSpaceMap.entrySet()) {
                try {
                    JSONArray value = createSpaceJsonArray(item.getValue().getMissionItems());
                    os.put(item.getKey() + "", value);
                    body.put("obstacle", os);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(300);
                    return;
                }
            }
        }
        // The file name is split on dots and every part except the last is joined without the
        // dots, for example "field.a.waypoints" becomes "fielda".
        String[] fname = missionReader.getFileList(1)[position].split("\\.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fname.length - 1; i++) {
            sb.append(fname[i]);
        }
        // Base names shorter than three characters get a timestamp in front, for example "a.txt"
        // becomes the timestamp followed by "a".
        if (sb.length() < 3) {
            sb.insert(0, FileManager.getTimeStamp());
        }
        // The first work point supplies the plot's position. workSpaceItems must not be empty
        // here, or get(0) throws IndexOutOfBoundsException.
        LatLongAlt coord = ((Waypoint) missionReader.workSpaceItems.get(0)).getCoordinate();
        Message msg = Message.obtain();
        msg.what = 203;
        msg.obj = new String[]{coord.latitude + "", coord.longitude + "", sb.toString(), body.toString()};
        handler.sendMessage(msg);
    }

    /**
     * Applies a loaded file to the shared state in a fixed order: work area, obstacles, route,
     * rally points, breakpoint, then a zoom-to-fit. Each section either installs its data and
     * posts a show event, or posts a remove or refresh event.
     */
    private void waypointFileLoaded(MissionReader missionReader) {
        boolean waypointsReceived = false;
        if (missionReader.workSpaceItems.size() > 0) {
            // update and updateWorkSpaceToRouteList keep the display list and the planning list
            // the same. The start point goes back to 0 because an old index may not fit the new
            // area.
            EntityState.getInstance().missionWorkSpace.update(missionReader.workSpaceItems);
            EntityState.getInstance().updateWorkSpaceToRouteList();
            waypointsReceived = true;
            ParamEntity.getInstance(mContext).setStartPoint(0);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WORKSPACE));
        }
        if (missionReader.obSpaceMap.size() > 0) {
            // Loaded obstacles are appended in descending key order, because of sortMapByKey's
            // comparator, and they are added after any obstacles already in obSpaceList.
            Map<Integer, Mission> sortedObSpaceMap = sortMapByKey(missionReader.obSpaceMap);
            for (Map.Entry<Integer, Mission> item : sortedObSpaceMap.entrySet()) {
                EntityState.getInstance().obSpaceList.add(item.getValue());
            }
            waypointsReceived = true;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
        } else {
            // UPDATE_SPACE for obstacles is posted in both branches, so the map redraws obstacles
            // even when the file has none.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
        }
        if (missionReader.mission.size() > 0) {
            mOperationalView.getViewMissionProxy().readMissionFromFile(missionReader, missionReader.mission);
        } else {
            // The route is cleared only when the file has areas but no mission and the proxy still
            // holds items. A file with only rally points leaves the current route alone.
            if (waypointsReceived && !mOperationalView.getViewMissionProxy().getItems().isEmpty()) {
                mOperationalView.getViewMissionProxy().clearRouteMission();
            }
        }
        if (missionReader.rallyPointList.size() > 0) {
            EntityState.getInstance().rallyPoints = missionReader.rallyPointList;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
        }else{
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));
        }
        // A loaded breakpoint is copied into a new packet. Without one, an empty packet replaces
        // the previous breakpoint and its marker is removed.
        if (missionReader.breakpoint != null) {
            EntityState.breakPointFile = new msg_mission_item_breakpoint(missionReader.breakpoint);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
        } else {
            EntityState.breakPointFile = new msg_mission_item_breakpoint();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ZOOM_TO_FIT));
    }

    /**
     * Returns a TreeMap in reverse key order, for example keys {0,2,1} iterate as 2,1,0. A null or
     * empty map returns null, so callers must check the size first, as waypointFileLoaded does.
     */
    private TreeMap<Integer, Mission> sortMapByKey(Map<Integer, Mission> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        TreeMap<Integer, Mission> sortMap = new TreeMap<Integer, Mission>(new Comparator<Integer>() {
            @Override
            public int compare(Integer key1, Integer key2) {
                if (key2 > key1) {
                    return 1;
                } else if (key2 < key1) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        sortMap.putAll(map);
        return sortMap;
    }

    /**
     * The tapped row's meaning depends on the toolbar state set by clickImageRight2 and
     * clickImageLeft2. State 0 opens a panel (rows 0 to 4 go to types 2,3,4,6,9), state 1 deletes
     * everything in the row's category, and state 2 picks the category new points go to.
     */
    @Override
    public void itemClickAllPointState(int position) {
        switch (mOperationalModel.getAllPointStateRight2()) {
            case 0:
                switch (position) {
                    case 0:
                        Log.e("lzw", "itemClickAllPointState1");
                        setMainView(2); //选择工作区域
                        break;
                    case 1:
                        Log.e("lzw", "itemClickAllPointState2");
                        setMainView(3);
                        break;
                    case 2:
                        Log.e("lzw", "itemClickAllPointState3");
                        setMainView(4);
                        break;
                    case 3:
                        Log.e("lzw", "itemClickAllPointState4");
                        setMainView(6);
                        break;
                    case 4:
                        Log.e("lzw", "itemClickAllPointState5");
                        setMainView(9);
                        break;
                }
                break;
            case 1:
                switch (position) {
                    case 0:
                        Log.e("lzw", "itemClickAllPointState6");
                        this.removeAllWork();
                        break;
                    case 1:
                        Log.e("lzw", "itemClickAllPointState7");
                        this.removeAllObstacle();
                        break;
                    case 2:
                        Log.e("lzw", "itemClickAllPointState8");
                        this.removeAllWayPoint();
                        break;
                    case 3:
                        Log.e("lzw", "itemClickAllPointState9");
                        this.removeAllLand();
                        break;
                    case 4:
                        this.removeALLBreakPoint();
                        break;
                }
                break;
            case 2:
                switch (position) {
                    case 0:
                        Log.d("lzw", "itemClickAllPointState10");
                        // In capture state, the previous row's markers are cleared before the new
                        // point type is set and its markers shown. setSelectIndexAllPoint records
                        // the row so the next switch clears the right layer.
                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        mOperationalModel.setPointType(0);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_WORK_MARKER));
                        mOperationalView.setSelectIndexAllPoint(position);
                        break;
                    case 1:
                        Log.d("lzw", "itemClickAllPointState11");
                        // The obstacle row only opens a chooser, and the choice comes back through
                        // obstacleSelectedDoPoint.
                        mOperationalView.showObstacleSelectedDialog(getObstacleSpaceList());
                        break;
                    case 2:
                        Log.e("lzw", "itemClickAllPointState12");
                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        mOperationalModel.setPointType(2);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_MISSION_MARKER));
                        mOperationalView.setSelectIndexAllPoint(position);
                        break;
                    case 3:
                        Log.e("lzw", "itemClickAllPointState3");
                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        // removeMapShowMarker handles rows 0 to 2 only, so this row sets point
                        // type 3 with no marker layer to show or clear.
                        mOperationalModel.setPointType(3);
                        mOperationalView.setSelectIndexAllPoint(position);
                        break;
                    case 4:
                        mOperationalView.showToast(41);
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The capture fragment and a sticky OPTIMIZATION_FOLLOW event are posted only when no route
     * mission is active and selection_type is not 2. Being sticky, the second event also reaches
     * subscribers that register later.
     */
    @Override
    public void setPlanSwitch(boolean checked) {
        if (!EntityState.getInstance().isRouteMission && EntityState.getInstance().selection_type != 2) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_FRAGMENT));
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.EDIT_SHOW_OPTIMIZATION_FOLLOW));
        }
    }

    /**
     * Type 0 deletes one work point, type 1 one point of the selected obstacle, type 2 one route
     * point. Each list is refreshed only when its panel is the one showing.
     */
    @Override
    public void setDeleteMarker(int type, int position) {
        switch (type) {
            case 0:
                removeWorkPointItem(position);
                if (mOperationalModel.getOperationalType() == 2) {
                    setMainView(2);
                }
                break;
            case 1:
                removeObstaclePointItem(position, mOperationalModel.getSelectedObstaclePosition());
                if (mOperationalModel.getOperationalType() == 7) {
                    setMainView(7);
                }
                break;
            case 2:
                List<MissionItemProxy> items = mOperationalView.getViewMissionProxy().getItems();

                // position counts only WAYPOINT and CIRCLE items. For example, items [TAKEOFF,
                // WAYPOINT, other, WAYPOINT, CIRCLE] with position 1 stop the loop at i = 3.
                int value = -1;
                int i = 0;
                for (int size = items.size(); i < size; ++i) {
                    MissionItemProxy item = items.get(i);
                    MissionItemType type1 = item.getMissionItem().getType();
                    if (type1 == MissionItemType.WAYPOINT || type1 == MissionItemType.CIRCLE) {
                        ++value;
                        if (value == position) {
                            break;
                        }
                    }
                }
                // position must be below the number of waypoint and circle items. Otherwise the
                // loop ends with i equal to the list size and get(i) throws.
                mOperationalView.getViewMissionProxy().removeItem(mOperationalView.getViewMissionProxy().getItems().get(i));
                mOperationalView.getViewMissionProxy().selection.clearSelection();
                Entity.isDownloadMission = false;
                if (mOperationalModel.getOperationalType() == 4) {
                    setMainView(4);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Selects the obstacle row and point type 1 without choosing an obstacle, so new points go to
     * whatever obstacle the model already has selected.
     */
    @Override
    public void settingUpBarrierZone() {
        Log.e("lzw", "settingUpBarrierZone1111");
        mOperationalView.setSelectIndexAllPoint(1);
        mOperationalModel.setPointType(1);
    }

    /**
     * In add mode, rows 0 and 1 create a new polygon obstacle or circle obstacle, and rows from 2
     * on pick existing obstacle row minus 2. Outside add mode the row is the obstacle index. For
     * example, with 3 obstacles, row 0 selects index 3 and addObstalce then appends at index 3.
     */
    @Override
    public void obstacleSelectedDoPoint(int position, boolean isAddObstacleOrCicle) {
        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
        if (isAddObstacleOrCicle) {
            if (position == 0) {
                Log.e("lzw","新障碍区");
                mOperationalModel.setSelectedObstaclePosition(getObstacleSpaceList().size());
                EntityState.getInstance().obstacle = 0;
                addObstalce();
            }else if (position == 1) {
                Log.e("lzw","新圆形障碍区");
                mOperationalModel.setSelectedObstaclePosition(getObstacleSpaceList().size());
                EntityState.getInstance().obstacle = 1;
                addObstalce();
            } else {
                mOperationalModel.setSelectedObstaclePosition(position - 2);
            }
        } else {
            mOperationalModel.setSelectedObstaclePosition(position);
        }
        mOperationalView.setSelectIndexAllPoint(1);
        mOperationalModel.setPointType(1);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_GO_TO_OBSTACLE).putExtra(MessageEventBusType.MAP_CURRENT_OBSTACLE_POSITION, mOperationalModel.getSelectedObstaclePosition()));
    }

    /**
     * Maps an all-point row index (0 work, 1 obstacle, 2 mission) to the event that clears that
     * marker layer. Other values post nothing.
     */
    private void removeMapShowMarker(int type) {
        switch (type) {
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

    /**
     * The breakpoint is replaced with an empty packet instead of null, so later readers such as
     * checkBreakPoint can read x and y without a null check.
     */
    private void removeALLBreakPoint() {
        if (EntityState.breakPointFile != null) {
            EntityState.breakPointFile = new msg_mission_item_breakpoint();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_BREAK_FILE_POINT));
        }
    }
    /**
     * dp is a selector, not a size: 0 picks 26, 1 picks 13, and any other value gives 0. For
     * example, at density 2.0, selector 0 gives (int)(26 × 2 + 0.5) = 52 px.
     */
    @Override
    public int dpToPx(Context context, int dp) {
        int dps = 0;
        switch (dp) {
            case 0:
                dps = TEXTHEIGHT1;
                break;
            case 1:
                dps = TEXTHEIGHT2;
                break;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);

    }

    /**
     * The public entry saves and checks the plan fields first through beginRoute. rotate skips
     * that and calls the private startRoute directly.
     */
    @Override
    public void startRoute() {
        beginRoute(false);
    }

    /**
     * 添加障碍区域
     */
    private void addObstalce() {
        // A new Mission becomes obSpaceTemp and is appended to obSpaceList, and an empty list is
        // appended to obLalngList, so both lists keep the same indices. removeObstaclePointItem
        // removes from both by the same index.
        EntityState.getInstance().obSpaceTemp = new Mission();
        if (EntityState.getInstance().obstacle == 0) {
            EntityState.getInstance().obSpaceTemp.setIsCircle(0);
        } else if (EntityState.getInstance().obstacle == 1) { //圆形障碍
            EntityState.getInstance().obSpaceTemp.setIsCircle(1);
            // New circle obstacles start with radius 5.0. Any obstacle value other than 0 or 1
            // leaves the circle settings at the Mission defaults.
            EntityState.getInstance().obSpaceTemp.setRadius(5.0f);
        }
        EntityState.getInstance().obSpaceList.add(EntityState.getInstance().obSpaceTemp);
        EntityState.getInstance().obLalngList.add(new ArrayList<>());
    }

    /**
     * Runs the checks in order, and any failure returns with a toast before the planner starts.
     * The reverse flag is passed straight to AsyncRouteMission2.
     */
    private void startRoute(boolean reverse) {
        Log.e("ida","开始规划"+ EntityState.getInstance().isFreeWayPoint +"是否扫边"+EntityState.getInstance().isSweep);
        //打点状态下面不能规划
        if(EntityState.getInstance().isFreeWayPoint && EntityState.getInstance().isSweep==0) {
            // During free waypoint capture with isSweep at 0, planning is skipped and only the
            // work markers are cleared.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
            return;
        }
        // An empty planning list is rebuilt from the work area before the size check, and a route
        // needs at least three points.
        if(EntityState.getInstance().missionWorkSpaceToRouteList.isEmpty()){
            EntityState.getInstance().updateWorkSpaceToRouteList();
        }
        if (EntityState.getInstance().missionWorkSpaceToRouteList == null || EntityState.getInstance().missionWorkSpaceToRouteList.size() < 3) {
            mOperationalView.showToast(1);
            return;
        }
        // A plot whose fileAcre is 3000 or more is refused with toast 43.
        if(EntityState.getInstance().fileAcre >= 3000.0F)
        {
            mOperationalView.showToast(43);
            return;
        }
        float f = ParamEntity.getInstance(mContext).get_SPRAY_PAINTING();
        if (f <= 0) {
            mOperationalView.showToast(7);
            return;
        }
        int workNumber = 0;

        // 获取SharedPreferences对象
        preferences = mContext.getSharedPreferences("ns", Context.MODE_PRIVATE);
        // "num" in the "ns" preferences picks the work-area margins: 0 uses a distance per edge
        // from EntityState, 1 uses one shared margin from ParamEntity. For any other value no
        // planner starts.
        workNumber = preferences.getInt("num",0);
        preferences.getInt("distance",0);
        if(workNumber == 0) {
            // Edge distances are keyed by index, for example distance [2,3,1.5] gives {0:2.0,
            // 1:3.0, 2:1.5}.
            for (int i = 0; i < EntityState.getInstance().distance.size(); i++) {
                wsZoomMap.put(i,(double)EntityState.getInstance().distance.get(i));
            }
            AsyncRouteMission2 async = new AsyncRouteMission2(mContext, EntityState.getInstance().missionWorkSpaceToRouteList,
                    EntityState.getInstance().obSpaceList, ParamEntity.getInstance(mContext).getObstacleMethod(),
                    EntityState.getInstance().obSpaceRoundList, wsZoomMap,
                    osZoomMap,osRoundZoomMap,ParamEntity.getInstance(mContext).get_SPRAY_PAINTING(),reverse,EntityState.getInstance().yaw);
            async.execute();
        }else if(workNumber == 1) {
            // Each planning point gets the same margin, for example 4 points with a 1.5 margin
            // give {0:1.5, 1:1.5, 2:1.5, 3:1.5}.
            for (int i = 0; i < EntityState.getInstance().missionWorkSpaceToRouteList.size(); i++) {
                wsZoomMap.put(i,ParamEntity.getInstance(activity).getWorkSpaceZoom());
            }
            AsyncRouteMission2 async = new AsyncRouteMission2(mContext, EntityState.getInstance().missionWorkSpaceToRouteList,
                    EntityState.getInstance().obSpaceList, ParamEntity.getInstance(mContext).getObstacleMethod(),
                    EntityState.getInstance().obSpaceRoundList,wsZoomMap,
                    osZoomMap,osRoundZoomMap,ParamEntity.getInstance(mContext).get_SPRAY_PAINTING(),reverse,EntityState.getInstance().yaw);
            async.execute();
        }
    }

    /**
     * Keys a list by position, for example [A,B] gives {0:A, 1:B}. A null list gives an empty map,
     * not null.
     */
    public static Map<Integer, Mission> traditionalWay(List<Mission> map) {
        Map<Integer, Mission> traditionalMap = new HashMap<>();
        if (map != null) {
            for (int i = 0; i < map.size(); i++) {
                traditionalMap.put(i, map.get(i));
            }
            return traditionalMap;
        }else{
            return traditionalMap;
        }
    }

    /**
     * Planning starts only when flushParamter accepted and stored every field.
     */
    private void beginRoute(boolean reverse) {

        if (flushParamter()) {
            startRoute(reverse);
        }

    }

    /**
     * Reads the four plan fields in getParameter order (spray, speed, start, angle), checks them
     * and stores them. The spray width is written to the drone and saved before speed is checked,
     * so a rejected speed still leaves the new spray in place.
     */
    private boolean flushParamter() {
        String[] strValue = getParameter();
        //刷新障碍区域的方案型号
        int method = mOperationalView.getPlanWayPointObstacleType();
        // -1 from the view leaves the stored obstacle method as it was.
        if (method != -1) {
            ParamEntity.getInstance(mContext).setObstacleMethod(method);
        }

        //刷新喷幅（相当于PX4的ab距离）
        float spray = Float.valueOf(strValue[0]);
        // The fields must parse as numbers. Float.valueOf and Integer.valueOf throw
        // NumberFormatException on text that does not.
        if (spray <= 0) {
            mOperationalView.showToast(4);
            return false;
        }
        // The spray width goes to the flight controller as SPRAY_PAINTING with parameter type 9.
        Parameter sprayParameter = new Parameter("SPRAY_PAINTING", spray, 9);
        List<Parameter> list = new ArrayList<Parameter>();
        list.add(sprayParameter);
        mOperationalView.userDrone().writeParameters(new Parameters(list));
        ParamEntity.getInstance(mContext).set_SPRAY_PAINTING(spray);
        //刷新速度
        float speed = Float.valueOf(strValue[1]);
        // Accepted speeds run from 1 to 10 inclusive. For example, 0 shows toast 5, while 0.5 and
        // 10.5 show toast 6.
        if (speed <= 0) {
            mOperationalView.showToast(5);
            return false;
        }
        if (speed > 10) {
            mOperationalView.showToast(6);
            return false;
        }
        if (speed < 1) {
            mOperationalView.showToast(6);
            return false;
        }
        ParamEntity.getInstance(mContext).set_SPEED_PLANNING(speed);
        //刷新起点
        String start = strValue[2];
        float angle = 0f;
        // The start point is typed counting from 1 and stored counting from 0, for example "3"
        // stores 2.
        int s = Integer.valueOf(start);
        int startPoint = s - 1;
        ParamEntity.getInstance(mContext).setStartPoint(startPoint);
        //刷新航线偏航角
        angle = Float.valueOf(strValue[3]);
        EntityState.getInstance().yaw = angle;

        return true;
    }

    /**
     * The order of the returned array is fixed, because flushParamter reads it by index.
     */
    private String[] getParameter() {
        //喷幅
        String spray = mOperationalView.getPlanWayPointSpray();
        //速度
        String speed = mOperationalView.getPlanWayPointSpeed();
        //起点
        String start = mOperationalView.getPlanWayPointStart();
        //偏航角
        String angle = mOperationalView.getPlanWayPointAngle();


        return new String[]{spray, speed, start, angle};
    }

    /**
     * Opens the plan settings only from the all-point overview, type 1.
     */
    @Override
    public void clickImageRight1() {
        if (mOperationalModel.getOperationalType() == 1) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_SET_PLAN).putExtra(MessageEventBusType.EDIT_FRAGMENT_SET, true));
        }
    }

    /**
     * Cycles the toolbar in the overview. Idle (0) and delete (1) switch back and forth, and
     * capture (2) goes to delete mode after its markers and capture fragments are cleared.
     */
    @Override
    public void clickImageRight2() {
        if (mOperationalModel.getOperationalType() == 1) {
            switch (mOperationalModel.getAllPointStateRight2()) {
                case 0://还未启动临时操作，即显示两个图标：加号和删除
                    mOperationalModel.setAllPointStateRight2(1);
                    mOperationalView.setRemoveAllPointImageView(true);
                    break;
                case 1://删除状态，点击退出删除状态
                    mOperationalModel.setAllPointStateRight2(0);
                    mOperationalView.setRemoveAllPointImageView(false);
                    break;
                case 2://已启动临时操作，点击变为非临时操作状态
                    hideDoPoint();
                    removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                    mOperationalView.setDoPointAllPointImageView(false);
                    mOperationalModel.setAllPointStateRight2(1);
                    mOperationalView.setRemoveAllPointImageView(true);
                    break;
            }
        }
    }

    /**
     * Back arrow. The type and toolbar state are reset to 1 and 0 before the switch, so it takes
     * the branch that posts GO_TO_FLIGHT_FRAGMENT and the hide-RTK event. The route calculation
     * then runs again in update mode.
     */
    @Override
    public void clickImageLeft1() {
        //返回箭头
        Log.e("type",mOperationalModel.getOperationalType() + "======");
        mOperationalModel.setOperationalType(1);
        mOperationalModel.setAllPointStateRight2(0);
        switch (mOperationalModel.getOperationalType()) {
            case 1:
                switch (mOperationalModel.getAllPointStateRight2()) {
                    case 0:
                        Log.e("lzw", "返回键状态a:" + mOperationalModel.getOperationalType());
                        MessageEventBus msg = new MessageEventBus(MessageEventBusType.GO_TO_FLIGHT_FRAGMENT);
                        msg.putExtra(MessageEventBusType.FLIGHT_FROM_FRAGMENT, 1);
                        EventBus.getDefault().post(msg);
                        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_CLICK_OPTIMIZATION_HIDERTK));
                        break;
                    case 1:
                        Log.e("lzw", "返回键状态b:" + mOperationalModel.getOperationalType());
                        mOperationalModel.setAllPointStateRight2(0);
                        mOperationalView.setRemoveAllPointImageView(false);
                        break;
                    case 2:
                        Log.e("lzw", "返回键状态c:" + mOperationalModel.getOperationalType());
                        removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                        mOperationalModel.setAllPointStateRight2(0);
                        mOperationalView.setDoPointAllPointImageView(false);
                        mOperationalModel.setAddPointState(false);
                        hideDoPoint();
                        break;
                }
                break;
            case 2:
                Log.e("lzw", "返回键状态2:" + mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
                setMainView(1);
                break;
            case 3:
                Log.e("lzw", "返回键状态3:" + mOperationalModel.getOperationalType());
                setMainView(1);
                break;
            case 4:
                Log.e("lzw", "返回键状态4:" + mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_MISSION_MARKER));
                setMainView(1);
                break;
            case 6:
                Log.e("lzw", "返回键状态6:" + mOperationalModel.getOperationalType());
                setMainView(1);
                break;
            case 7:
                Log.e("lzw", "返回键状态7:" + mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER));
                setMainView(3);
                break;
            case 8:
                Log.e("lzw", "返回键状态8:" + mOperationalModel.getOperationalType());
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_MARKER));
                setMainView(1);
                break;
            case 9:
                Log.e("lzw", "返回键状态9:" + mOperationalModel.getOperationalType());
                setMainView(1);
                break;
            default:
                break;
        }
        calculationReceuverMission(true);
    }

    /**
     * Point type becomes -1 on entering capture, so clickDoPointRbi shows toast 42 until a row
     * picks a category. Pressing again in state 2 goes back to idle.
     */
    @Override
    public void clickImageLeft2() {
        if (mOperationalModel.getOperationalType() == 1) {
            switch (mOperationalModel.getAllPointStateRight2()) {
                case 1:
                    Log.e("lzw", "进入打点状态1");
                    mOperationalModel.setPointType(-1);
                    mOperationalModel.setAllPointStateRight2(2);
                    mOperationalView.setRemoveAllPointImageView(false);
                    // 继续执行状态0的处理
                case 0:
                    Log.e("lzw", "进入打点状态0");
                    mOperationalModel.setPointType(-1);
                    mOperationalModel.setAllPointStateRight2(2);
                    mOperationalView.setDoPointAllPointImageView(true);
                    break;
                case 2:
                    Log.e("lzw", "进入打点状态2");
                    removeMapShowMarker(mOperationalView.getSelectIndexAllPoint());
                    mOperationalModel.setAllPointStateRight2(0);
                    mOperationalView.setDoPointAllPointImageView(false);
                    break;
            }
            // The state after the switch decides whether add-point mode and the capture fragments
            // are turned on or off.
            if (mOperationalModel.getAllPointStateRight2() == 2) {
                Log.e("lzw", "进入打点状态");
                mOperationalModel.setAddPointState(true);
                initDoPoint();
            } else {
                mOperationalModel.setAddPointState(false);
                hideDoPoint();
            }
        }
    }

    /**
     * The same index is removed from both the display list and the planning list. yaw is set to
     * -1, the value calculationReceuverMission checks before choosing its delay.
     */
    @Override
    public void removeWorkPointItem(int position) {
        EntityState.getInstance().missionWorkSpace.removeMissionItem(position);
        EntityState.getInstance().missionWorkSpaceToRouteList.remove(position);
        EntityState.getInstance().yaw = -1f;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_SPACE_POINT).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WORKSPACE).putExtra(MessageEventBusType.REMOVE_SPACE_POINT_POSITION, position));
    }

    /**
     * Both lists are moved the same way, for example [A,B,C,D] from 0 to 2 becomes [B,C,A,D]. The
     * route is cleared and yaw set to -1, since the point order has changed.
     */
    @Override
    public void moveWorkPointItem(int fromPosition, int toPosition) {
        MissionItem mission = EntityState.getInstance().missionWorkSpace.removeMissionItem(fromPosition);
        MissionItem routeListItem = EntityState.getInstance().missionWorkSpaceToRouteList.remove(fromPosition);
        EntityState.getInstance().missionWorkSpace.addMissionItem(toPosition, mission);
        EntityState.getInstance().missionWorkSpaceToRouteList.add(toPosition, routeListItem);
        EntityState.getInstance().yaw = -1f;
        mOperationalView.getViewMissionProxy().clearRouteMission();
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPACE_POINT_CHANGED).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WORKSPACE));
    }

    /**
     * An index outside obSpaceList is ignored. When the removed obstacle is the current one
     * (obstacleIndex), obSpaceTemp is also emptied, and its coordinate entry is dropped when that
     * list is not empty.
     */
    @Override
    public void removeObstaclePointItem(int position) {
        if (EntityState.getInstance().obSpaceList.size() > position) {
            EntityState.getInstance().obSpaceList.remove(position);
            if (EntityState.getInstance().obstacleIndex == position) {
                EntityState.getInstance().obSpaceTemp.clear();
            }
            if (EntityState.getInstance().obLalngList.size() != 0) {
                EntityState.getInstance().obLalngList.remove(position);
            }
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CLEAR_OBSTACLE_SPACE).putExtra(MessageEventBusType.CLEAR_OBSTACLE_SPACE_POSITION, position));
        }
    }

    /**
     * Removes one vertex of the obstacle at index obstacle. A bad obstacle index is ignored, but
     * the vertex position is not checked here.
     */
    @Override
    public void removeObstaclePointItem(int position, int obstacle) {
        if (EntityState.getInstance().obSpaceList.size() > obstacle) {
            EntityState.getInstance().obSpaceList.get(obstacle).removeMissionItem(position);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPACE_POINT_CHANGED).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
        }
    }

    /**
     * Moves a vertex inside one obstacle by removing it and inserting it at toPosition. A bad
     * obstacle index is ignored.
     */
    @Override
    public void moveObstaclePointItem(int fromPosition, int toPosition, int obstacle) {
        if (EntityState.getInstance().obSpaceList.size() > obstacle) {
            Mission listFrom = EntityState.getInstance().obSpaceList.get(obstacle);
            listFrom.addMissionItem(toPosition, listFrom.removeMissionItem(fromPosition));
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SPACE_POINT_CHANGED).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
        }
    }

    /**
     * Remembers the tapped obstacle and opens its point list, type 7.
     */
    @Override
    public void clickObestaclePointItem(int position) {
        mOperationalModel.setSelectedObstaclePosition(position);
        setMainView(7);
    }

    /**
     * Makes sure the base point exists and clears an existing one with setNull instead of
     * replacing it, so holders of the same object see it cleared.
     */
    @Override
    public void removeRtkPoint(int positon) {
        if (EntityState.getInstance().rtkBasePoint == null) {
            EntityState.getInstance().rtkBasePoint = new RtkPoint(mContext, EntityState.getInstance().rtkFactory);
        } else {
            EntityState.getInstance().rtkBasePoint.setNull();
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_RTK_BASE));
    }

    /**
     * Points after the removed one get their idx shifted down. For example, removing 1 from idx
     * [0,1,2,3] leaves idx [0,1,2].
     */
    @Override
    public void removeLandPoint(int position) {
        EntityState.getInstance().rallyPoints.remove(position);
        for (int i = position; i < EntityState.getInstance().rallyPoints.size(); i++) {
            EntityState.getInstance().rallyPoints.get(i).setIdx(i);
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
    }

    /**
     * Labels counting from 1, one per work point, for example 3 points give ["1","2","3"]. The two
     * obstacle methods below build the same kind of labels per obstacle and per obstacle vertex.
     */
    @Override
    public List<String> getMissionWorkSpaceList() {
        List<String> selections = new ArrayList<>();
        for (int i = 0; i < EntityState.getInstance().missionWorkSpace.getMissionItems().size(); i++) {
            selections.add(String.valueOf(i + 1));
        }
        return selections;
    }

    @Override
    public List<String> getObstacleSpaceList() {
        List<String> selections = new ArrayList<>();
        for (int i = 0; i < EntityState.getInstance().obSpaceList.size(); i++) {
            selections.add(String.valueOf(i + 1));
        }
        return selections;
    }

    @Override
    public List<List<String>> getObstacleSpaceAllList() {
        List<List<String>> selection2 = new ArrayList<>();
        for (int i = 0; i < EntityState.getInstance().obSpaceList.size(); i++) {
            Mission mission = EntityState.getInstance().obSpaceList.get(i);
            List<String> selections = new ArrayList<>();
            for (int j = 0; j < mission.getMissionItems().size(); j++) {
                selections.add(String.valueOf(j + 1));
            }
            selection2.add(selections);
        }
        return selection2;
    }

    /**
     * Formats the current work-area bearing to one decimal without storing it in angleHold, unlike
     * updateAngleWork.
     */
    @Override
    public String getWorkAngle() {
        return String.format(Locale.US, "%.1f", RouteUtil.getInstance(mContext).setWorkSpaceYaw(mContext));
    }

    /**
     * Adds the planned items to the mission proxy at EntityState.waypointAltitude.
     * setPlanSpeedText also calls this after saving a new speed.
     */
    @Override
    public void updatePlanningComplte() {
        mOperationalView.getViewMissionProxy().addMissionItems(EntityState.getInstance().waypointAltitude);
    }

    /**
     * Runs after an upload: a toast, deviceType set to 1, the buttons enabled again, then
     * checkBreakPoint with type 0, which either sends the stored breakpoint or finishes the work
     * state directly.
     */
    @Override
    public void updateComplte() {
        mOperationalView.showToast(22);
        EntityState.getInstance().deviceType = 1;
        mOperationalModel.setClickableUpAndDownload(true);
        checkBreakPoint(EntityState.getInstance().breakPointFile, 0);
    }

    /**
     * A breakpoint counts only when both x and y are non-zero, so x = 0 with y = 5 is treated as
     * no breakpoint. With a breakpoint and a type other than 0, nothing happens.
     */
    private void checkBreakPoint(msg_mission_item_breakpoint breakPoint, int type) {
        if (breakPoint.x != 0 && breakPoint.y != 0) {
            if (type == 0) {
                writeBreakPoint(breakPoint);
            }
        } else {
            // The same finishing steps as the end of writeBreakPoint: startWork, route flags
            // reset, selection_type set to -1, and a sticky deleteRouteCircle.
            EventBus.getDefault().post(new MessageEventBus("startWork"));
            EntityState.getInstance().isRouteMission = false;
            EntityState.getInstance().isShowMission = true;
            EntityState.getInstance().selection_type = -1;
            EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteCircle"));
        }
    }


    /**
     * Capture tap. It is refused while either the capture mode or the point type is unset (-1).
     * Modes 0 and 1 add at once, and so do flight-controller connections and the RTK combinations
     * in the second test. The remaining cases depend on gpsTypeZHD.
     */
    @Override
    public void clickDoPointRbi() {
        if (EntityState.getInstance().doPointMode == -1 || mOperationalModel.getPointType() == -1) {
            mOperationalView.showToast(42);
            return;
        }
        if (EntityState.getInstance().doPointMode == 0 || EntityState.getInstance().doPointMode == 1) {
            addPoint();
            return;
        }
        //ptc 模式 rtk
        if (EntityState.getInstance().connect_Mode == 1 ||  (EntityState.getInstance().connect_Mode == 2 && EntityState.getInstance().rtkType == 1) || ( EntityState.getInstance().connect_Mode == 2 && EntityState.getInstance().rtkType == 0 && EntityState.getInstance().isMapBox)
            ) {
            addPoint();
            return;
        }

        // gpsTypeZHD "-1" does nothing, "0" to "2" show message dialog 1, "4" adds the point, and
        // any other value adds only after the user has accepted the GPS dialog.
        switch (EntityState.getInstance().gpsTypeZHD){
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
                // clickGpsPositive sets isAddPoint and adds the point. Later taps in this branch
                // then add without asking, until clickGpsNegative clears the flag.
                if (mOperationalModel.isAddPoint()) {
                    addPoint();
                } else {
                    mOperationalView.showGpsDialog(1);
                }
                break;

        }
    }


    /**
     * Chooses the position source. Modes 0 and 1 use the phone, connect_Mode 1 the flight
     * controller, and connect_Mode 2 the rtkFactory 0 to 3 paths. Any other mode or factory adds
     * nothing.
     */
    private void addPoint() {
        if (EntityState.getInstance().doPointMode == 1 || EntityState.getInstance().doPointMode == 0) {//手动模式，手机添加
            getWaypointFromphone();
            return;
        }

        switch (EntityState.getInstance().connect_Mode) {
            case 1://PTC模式
                getWaypointFromFlightControl();
                break;
            case 2:
                if (EntityState.getInstance().rtkFactory == 0) {
                    getWaypointFromRTK();
                } else if (EntityState.getInstance().rtkFactory == 1) {
                    addSpacePoint();
                } else if (EntityState.getInstance().rtkFactory == 2) {
                    getWaypointFramBSD();
                } else if (EntityState.getInstance().rtkFactory == 3) {
                    getWaypointFramQx();
                }
                break;
        }
    }

    private void getWaypointFromphone() {
        sendBroadcast_AddPoint();
    }

    /**
     * A Torbetra point is only taken while the Torbetra link reports connected, otherwise toast
     * 24.
     */
    private void addSpacePoint() {
        if (isTorbetraConnect()) {
            // 进行校验
            addTorbetraPoint();
        } else {
            mOperationalView.showToast(24);
        }
    }

    private boolean isTorbetraConnect() {
        return getTorbetraUtil().getIsConnected();
    }

    /**
     * Created on first use, and given the context then only.
     */
    private TorbetraRtkUtil getTorbetraUtil() {
        if (torbetraRtkUtil == null) {
            torbetraRtkUtil = TorbetraRtkUtil.getInstance();
            torbetraRtkUtil.setContext(mContext);
        }
        return torbetraRtkUtil;
    }

    /**
     * Without an RTK point, message dialog 2 is shown. rtkType 1 starts the fix check below, and
     * other types add the point directly.
     */
    private void addTorbetraPoint() {
        if (EntityState.getInstance().rtkPoint.isNull()) {
            mOperationalView.showMsgDialog(2);
        } else {
            mOperationalView.getViewMissionProxy().selection.clearSelection();
            if (EntityState.getInstance().rtkType == 1) {
                // A Timer polls every second, starting 1 s after scheduling. It signals success
                // (message 1) once the Torbetra counter exceeds 9, meaning at least 10 counted
                // updates, while isCheckGpsType is still set. The main-thread timeout posts
                // message 0 after getRtkTimeout() ms and cancels the timer. Whichever fires first
                // removes or cancels the other.
                final Timer timer = new Timer();
                //超时处理
                Runnable timerout = new Runnable() {
                    @Override
                    public void run() {
                        timer.cancel();
                        handler.sendEmptyMessage(0);
                    }
                };
                // The counter is reset before the dialog and the timer start, so counts from
                // before this request cannot pass the check at once.
                getTorbetraUtil().fixedCount = 0;
                getTorbetraUtil().isCheckGpsType = true;
                mOperationalView.showRtkStateDialog();
                handler.postDelayed(timerout, ParamEntity.getInstance(mContext).getRtkTimeout());

                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (getTorbetraUtil().isCheckGpsType && getTorbetraUtil().fixedCount > 9) {
                            getTorbetraUtil().isCheckGpsType = false;
                            getTorbetraUtil().fixedCount = 0;
                            handler.removeCallbacks(timerout);
                            handler.sendEmptyMessage(1);
                            timer.cancel();
                        }
                    }
                }, 1000L, 1000L);
            } else {
                sendBroadcast_AddPoint();
            }
        }
    }

    /**
     * Needs a Bluetooth or Siyi USB link and a stored RTK point. With rtkType 1, a save dialog
     * named "BY-RB" in mode 2 opens instead of adding a point.
     */
    private void getWaypointFromRTK() {

        if (!mOperationalView.getDroidPlannerActivity().isBtConnect() && !mOperationalView.getDroidPlannerActivity().isSiyiUsbConnect()) {
            mOperationalView.showToast(30);
        } else {
            if (EntityState.getInstance().rtkPoint.isNull()) {
                mOperationalView.showMsgDialog(2);
            } else {
                // The selection cannot be cleared without a mission proxy, so the method stops
                // there.
                if (mOperationalView.getViewMissionProxy() == null) return;
                mOperationalView.getViewMissionProxy().selection.clearSelection();
                if (EntityState.getInstance().rtkType == 1) {
                    mOperationalView.showSaveFileDialog("BY-RB", 2);

                } else {
                    sendBroadcast_AddPoint();
                }
            }
        }
    }

    /**
     * Setting yaw to -1 goes with clearing the route, as in the work-point edits.
     */
    private void clearMarker() {
        // 清除航线
        EntityState.getInstance().yaw = -1;
        mOperationalView.getViewMissionProxy().clearRouteMission();
    }

    /**
     * BSD and this next path both end in addBSDpoint; they differ only in which link must be up.
     */
    private void getWaypointFramBSD() {
        if (!getBsdRtkUtil().isConnected() && !mOperationalView.getDroidPlannerActivity().isBtConnect()) {
            // 未连接
            mOperationalView.showToast(24);
        } else {
            // 进行WP记录
            addBSDpoint();
        }
    }

    /**
     * Lazily keeps the BSD singleton.
     */
    private BSDRtkUtil getBsdRtkUtil() {
        if (bsdRtkUtil == null) {
            bsdRtkUtil = BSDRtkUtil.getInstance();
        }
        return bsdRtkUtil;
    }

    /**
     * Needs an MF USB link or Bluetooth before the point is recorded.
     */
    private void getWaypointFramQx() {
        if (!mOperationalView.getDroidPlannerActivity().isMFUsbConnect() && !mOperationalView.getDroidPlannerActivity().isBtConnect()) {
            // 未连接
            mOperationalView.showToast(24);
        } else {
            // 进行WP记录
            addBSDpoint();
        }
    }

    /**
     * Without a stored RTK point, dialog 2 is shown; otherwise the selection is cleared before the
     * point is posted.
     */
    private void addBSDpoint() {
        if (EntityState.getInstance().rtkPoint.isNull()) {
            mOperationalView.showMsgDialog(2);
        } else {
            mOperationalView.getViewMissionProxy().selection.clearSelection();
            sendBroadcast_AddPoint();
        }
    }

    /**
     * A drone position with latitude or longitude exactly 0 is treated the same as no position
     * (toast 25).
     */
    private void getWaypointFromFlightControl() {

        Drone drone = mOperationalView.userDrone();
        if (drone.isConnected()) {
            Gps position = mOperationalView.userDrone().getGps();
            if (position.getPosition() == null || position.getPosition().getLongitude() == 0 || position.getPosition().getLatitude() == 0) {
                mOperationalView.showToast(25);
            } else {
                sendBroadcast_AddPoint();
            }
        } else {
            // 请连接无人机
            mOperationalView.showToast(27);
        }
    }

    /**
     * Point limits: at most 32 work points (refused above 31), at most 10 points per obstacle, and
     * one point for a circle obstacle. ADD_POINT carries the current point type.
     */
    private void sendBroadcast_AddPoint() {
        int pointType = mOperationalModel.getPointType();
        if (pointType == 0 && EntityState.getInstance().missionWorkSpace.size() > 31) {
            mOperationalView.showToast(28);
        } else if (pointType == 1 && EntityState.getInstance().obSpaceTemp.size() > 9) {
            mOperationalView.showToast(29);
        } else if(EntityState.getInstance().obstacle == 1 && pointType == 1 && EntityState.getInstance().obSpaceTemp.size()>0){
            mOperationalView.showToast(45);
        }
        else {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_POINT).putExtra(MessageEventBusType.ADD_POINT_TYPE, mOperationalModel.getPointType()));
        }
    }

    /**
     * initDoPoint and hideDoPoint post matching show and hide events for the capture fragment and
     * the follow panel.
     */
    private void initDoPoint() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_DO_POINT_FRAGMENT));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_SHOW_OPTIMIZATION_FOLLOW));
    }

    private void hideDoPoint() {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_DO_POINT_FRAGMENT));
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.EDIT_HIDE_OPTIMIZATION_FOLLOW));
    }

    /**
     * A stored break index of -1 sends no packet (toast 20). Otherwise a breakpoint packet for
     * myDrone's system and component carries the index in param1 and x and y copied from the
     * argument. Either way, the route work state is then finished.
     */
    @Override
    public void writeBreakPoint(msg_mission_item_breakpoint breakPoint) {
        float index = ParamEntity.getInstance(mContext).getBreakIndex();
        if (index != -1) {
            msg_mission_item_breakpoint packet = new msg_mission_item_breakpoint();
            packet.target_system = EntityState.getInstance().myDrone.getSysid();
            packet.target_component = EntityState.getInstance().myDrone.getCompid();
            packet.command = 16;
            packet.param1 = index;
            packet.x = breakPoint.x;
            packet.y = breakPoint.y;
            EntityState.getInstance().myDrone.getMavClient().sendMavPacket(packet.pack());
            mOperationalView.showToast(21);
        } else {
            mOperationalView.showToast(20);
        }
        EventBus.getDefault().post(new MessageEventBus("startWork"));
        EntityState.getInstance().isRouteMission = false;
        EntityState.getInstance().isShowMission = true;
        EntityState.getInstance().selection_type = -1;
        EventBus.getDefault().postSticky(new MessageEventBus("deleteRouteCircle"));
    }

    /**
     * Builds the same packet from raw x and y but leaves the route state alone, unlike
     * writeBreakPoint.
     */
    public void writeBreakPoint1(int x,int y){
        float index = ParamEntity.getInstance(mContext).getBreakIndex();
        if (index != -1) {
            msg_mission_item_breakpoint packet = new msg_mission_item_breakpoint();
            packet.target_system = EntityState.getInstance().myDrone.getSysid();
            packet.target_component = EntityState.getInstance().myDrone.getCompid();
            packet.command = 16;
            packet.param1 = index;
            packet.x = x;
            packet.y = y;
            EntityState.getInstance().myDrone.getMavClient().sendMavPacket(packet.pack());
            mOperationalView.showToast(21);
        } else {
            mOperationalView.showToast(20);
        }
    }

    @Override
    public void updateMissionProxy() {
        calculationReceuverMission(true);
    }

    /**
     * Correction always uses the first route waypoint as its reference.
     */
    @Override
    public void clickOptimizationCorrection() {
        checkRouteAmendment(0);
    }

    @Override
    public void showSetRTKView() {
        mOperationalView.showRTKViews();
    }

    /**
     * 对航线进行修正
     *
     * @param type 0-第一个点
     */
    private void checkRouteAmendment(int type) {
        // Shifts the whole plan so the first route waypoint lands on the drone's current position.
        // Fix type 0 or 1 refuses, fix type 2 warns and goes on, a distance over 10 refuses and a
        // distance over 5 warns.
        Drone drone = mOperationalView.userDrone();
        if (drone.isConnected()) {
            Gps gps = drone.getGps();
            if (gps != null) {
                int fixType = gps.getFixType();
                if (fixType == 0) {
                    mOperationalView.showToast(32);
                    return;
                } else if (fixType == 1) {
                    mOperationalView.showToast(33);
                    return;
                } else if (fixType == 2) {
                    mOperationalView.showToast(34);
                }
            }
            LatLong position = gps.getPosition();
            if (position == null) {
                mOperationalView.showToast(35);
                return;
            }
            Iterable<MissionItemProxy> items = mOperationalView.getViewMissionProxy().getItems();
            LatLongAlt routePosition = null;
            if (type == 0) {
                for (MissionItemProxy item : items) {
                    MissionItem missionItem = item.getMissionItem();
                    if (missionItem instanceof Waypoint) {
                        Waypoint waypoint = (Waypoint) missionItem;
                        routePosition = waypoint.getCoordinate();
                        break;
                    }
                }
            }

            // No waypoint, or one at exactly (0,0), means there is no reference point.
            if (routePosition == null || (routePosition.getLatitude() == 0 && routePosition.getLongitude() == 0)) {
                if (type == 0) {
                    mOperationalView.showToast(36);
                } else {
                    mOperationalView.showToast(37);
                }
                return;
            }
            LatLongAlt gpsPosition = new LatLongAlt(position.getLatitude(), position.getLongitude(), 0);
            double distance = MathUtils.getDistance(gpsPosition, routePosition);
            if (distance > 10) {
                mOperationalView.showToast(38);
                return;
            } else if (distance > 5) {
                mOperationalView.showToast(39);
            }
            // The offset is drone minus waypoint, so adding it moves the waypoint onto the drone.
            // For example, drone latitude 30.00001 and waypoint 30.00000 give +0.00001.
            double latitude = position.getLatitude() - routePosition.getLatitude();
            double longitude = position.getLongitude() - routePosition.getLongitude();
            doRouteAmendment(latitude, longitude, items);
        } else {
            mOperationalView.showToast(2);
        }
    }

    /**
     * 对每个点进行修正
     */
    private void doRouteAmendment(double latitude, double longitude, Iterable<MissionItemProxy> items) {
        // The same offset goes to route waypoints, work points, obstacle vertices and rally
        // points, and to the breakpoint when there is one. The map is refreshed after each group.
        for (MissionItemProxy item : items) {
            MissionItem missionItem = item.getMissionItem();
            if (missionItem instanceof Waypoint) {
                Waypoint waypoint = (Waypoint) missionItem;
                LatLongAlt coordinate = waypoint.getCoordinate();
                coordinate.amendment(latitude, longitude);
            }
        }
        mOperationalView.getViewMissionProxy().notifyMissionUpdate();
        Mission mission = EntityState.getInstance().missionWorkSpace;
        amendmentMissionItem(mission, latitude, longitude);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WORKSPACE));
        for (Mission obSpace : EntityState.getInstance().obSpaceList) {
            amendmentMissionItem(obSpace, latitude, longitude);
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE).putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.OBSTACLESPACE));
        for (RallyPoint rallyPoint : EntityState.getInstance().rallyPoints) {
            rallyPoint.amendment(latitude, longitude);
        }
        // Breakpoint coordinates are degrees times 1E7, so an offset of 0.00001° adds 100. The
        // shifted copy goes into breakPointFile, and EntityState.breakPoint itself is unchanged.
        if (EntityState.breakPoint.x != 0 || EntityState.breakPoint.y != 0) {
            double breakPointLatitude = EntityState.breakPoint.x + latitude * 1E7;
            double breakPointLongitude = EntityState.breakPoint.y + longitude * 1E7;
            // 更新文件断点
            EntityState.breakPointFile = new msg_mission_item_breakpoint(EntityState.breakPoint);
            EntityState.breakPointFile.x = (int) breakPointLatitude;
            EntityState.breakPointFile.y = (int) breakPointLongitude;
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ADD_BREAK_FILE_POINT));
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_RALLY_POINT));
        mOperationalView.showAmendmentDialog();
    }

    /**
     * Every item must be a Waypoint, otherwise the cast throws.
     */
    private void amendmentMissionItem(Mission mission, double latitude, double longitude) {
        for (MissionItem item : mission.getMissionItems()) {
            Waypoint waypoint = (Waypoint) item;
            LatLongAlt coor = waypoint.getCoordinate();
            coor.amendment(latitude, longitude);
        }
    }

    /**
     * Opens the save dialog with the default name "BY-WP" in mode 0.
     */
    @Override
    public void clickCompilerSave() {
        mOperationalView.showSaveFileDialog("BY-WP", 0);
    }

    /**
     * More than 32 planning points are refused. The dialog receives the indices of the waypoint
     * and circle items as strings, for example [TAKEOFF, WP, WP] gives ["1","2"].
     */
    @Override
    public void clickCompilerUp() {
        Log.d("lzw","上传坐标");
        if (EntityState.getInstance().missionWorkSpaceToRouteList.size() > 32) {
            mOperationalView.showToast(14);
            return;
        }
        List<MissionItemProxy> missionItemProxys = mOperationalView.getViewMissionProxy().getItems();
        int itemCount = missionItemProxys.size();
        if (itemCount == 0) {
            mOperationalView.showToast(15);
            return;
        }
        List<String> selects = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            MissionItem missionItem = missionItemProxys.get(i).getMissionItem();
            if (missionItem instanceof Waypoint || missionItem instanceof Circle) {
                selects.add(i + "");
            }
        }
        int size = selects.size();
        if (size > 0) {
            mOperationalView.showChooseMissionToSendDialog(size, selects);
        }
    }

    /**
     * Runs only while uploads are enabled and the work area is not empty. With sweeping on, or
     * with added waypoints, CIRCLE_CORNER is set to 0 first, on the calling thread.
     */
    @Override
    public void sendMission(List<String> selectPointList, int subWaypointPosition, int subWaypointTotal) {
        if (mOperationalModel.isClickableUpAndDownload()) {
            if (EntityState.getInstance().missionWorkSpace.size() > 0) {
                if (EntityState.getInstance().isSweep == 1){
                    setParameters1(0);
                } else if (EntityState.getInstance().isAddWayPoint){
                    setParameters1(0);
                }
                // The parameter write and the mission send both run on the single worker thread,
                // in that order.
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendParames();
                        mOperationalView.getViewMissionProxy().sendMissionToAPM(mOperationalView.userDrone(), selectPointList, subWaypointPosition, subWaypointTotal);
                    }
                });
            } else {
                mOperationalView.showToast(16);
            }
        } else {
            mOperationalView.showToast(17);
        }
    }

    /**
     * Writes CIRCLE_CORNER as parameter type 9 and also stores it in ParamEntity as text, for
     * example 0 is stored as "0.0".
     */
    public void setParameters1(float value){
        List<Parameter> parameters = new ArrayList<Parameter>(1);
        Parameter parameter = new Parameter("CIRCLE_CORNER",value, 9);
        parameters.add(parameter);
        ParamEntity.getInstance(mContext).set_CIRCLE_CORNER(String.valueOf(value));
        mOperationalView.userDrone().writeParameters(new Parameters(parameters));
    }

    /**
     * Both values go out on the bus under SET_MIN_NUM and SET_MAX_NUM. sendMaxData does the same
     * under UPDATA_MAX_NUM.
     */
    @Override
    public void sendMinData(int currentAngel, int turnRadius) {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATA_MIN_NUM).putExtra(MessageEventBusType.SET_MIN_NUM, currentAngel).putExtra(MessageEventBusType.SET_MAX_NUM, turnRadius));

    }

    @Override
    public void sendMaxData(int axmAngel, int maxtrunRadius) {
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATA_MAX_NUM).putExtra(MessageEventBusType.SET_MIN_NUM, axmAngel).putExtra(MessageEventBusType.SET_MAX_NUM, maxtrunRadius));

    }

    /**
     * 发送变量，规划航线之后，无人机上传航线之前执行
     */
    private void sendParames() {
        // Runs on the worker thread before the mission upload and sends AB_LINE_FD_DIST only for a
        // positive spray width. A failed write shows toast 18.
        List<Parameter> parameters = new ArrayList<Parameter>();
        float spray = ParamEntity.getInstance(mContext).get_SPRAY_PAINTING();
        if (spray > 0) {
            parameters.add(new Parameter("AB_LINE_FD_DIST", spray, 9));
        }
        if (!parameters.isEmpty()) {
            if (!mOperationalView.userDrone().writeParameters(new Parameters(parameters))) {
                mOperationalView.showToast(18);
            }
        }
    }

    /**
     * isWaypointZero is set before loadWaypoints on a new thread. While uploads or downloads are
     * blocked, only toast 13 is shown.
     */
    @Override
    public void clickCompilerDownload() {//点击获取飞控端的航点
        Log.e("lzw","下载航点");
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

    /**
     * The GPS dialog's accept button allows adding without a fix from now on and adds the pending
     * point. The reject button below only clears that permission.
     */
    @Override
    public void clickGpsPositive() {
        mOperationalModel.setAddPoint(true);
        addPoint();
    }

    @Override
    public void clickGpsNegative() {
        mOperationalModel.setAddPoint(false);
    }

    /**
     * Gathers every non-empty section into one MissionWriter. isSucceed records whether any
     * section other than cut points was written, and nothing is saved without one (toast 8).
     * Nothing happens when external storage is unavailable.
     */
    @Override
    public void saveAllPointFile(String name, boolean isFullBack, boolean isRepeat, boolean isSave) {
        if (FileManager.isExternalStorageAvailable()) {
            MissionWriter mission = new MissionWriter();
            boolean isSucceed = false;
            //保存作业区域
            if (!EntityState.getInstance().missionWorkSpace.getMissionItems().isEmpty()) {
                isSucceed = true;
                mOperationalView.getViewMissionProxy().writeSpaceToFile(mission, EntityState.getInstance().missionWorkSpace, 0);
                // The breakpoint is written only together with a non-empty work area, and only
                // when both its coordinates are non-zero.
                if (EntityState.breakPoint != null && EntityState.breakPoint.x != 0 && EntityState.breakPoint.y != 0) {
                    mOperationalView.getViewMissionProxy().writeBreakpointToFile(mission, EntityState.breakPoint);
                }
            }
            // Cut points are written when present but do not set isSucceed, so a file with only
            // cut points is not saved.
            if (!EntityState.getInstance().missionCutPoint.getMissionItems().isEmpty()) {
                mOperationalView.getViewMissionProxy().writeSpaceToFile(mission, EntityState.getInstance().missionCutPoint, 2);
            }
            //保存障碍区域
            if (!EntityState.getInstance().obSpaceList.isEmpty()) {

                Log.e("zjh","保存文件list:"+ EntityState.getInstance().obSpaceList.size());
                for (int i = 0; i < EntityState.getInstance().obSpaceList.size(); i++) {
                    Mission obSpace = EntityState.getInstance().obSpaceList.get(i);

                    if (!obSpace.getMissionItems().isEmpty()) {
                        isSucceed = true;
                        // Each obstacle is stamped with its list index before writing, so the file
                        // keeps its position. Empty obstacles are skipped.
                        obSpace.setIndex(i);
                        mOperationalView.getViewMissionProxy().writeSpaceToFile(mission,obSpace , 1);
                    }
                }

            }

            //保存航线
            if (!mOperationalView.getViewMissionProxy().getItems().isEmpty()) {
                isSucceed = true;
                mOperationalView.getViewMissionProxy().writeRoutePlainToFile(mission,mOperationalView.getViewMissionProxy() );
            }
            //保存基站文件
            if (!EntityState.getInstance().rtkBasePoint.isNull()) {
                // rtkBasePoint must already exist here; start and removeRtkPoint create it.
                isSucceed = true;
                mOperationalView.getViewMissionProxy().writeRtkBasePoint(mission, EntityState.getInstance().rtkBasePoint);
            }
            //保存备降点
            if (!EntityState.getInstance().rallyPoints.isEmpty()) {
                isSucceed = true;
                mOperationalView.getViewMissionProxy().writeRallyPoint(mission, EntityState.getInstance().rallyPoints);
            }

            if (isSucceed) {
                ParamEntity.getInstance(mContext).set_CRASH_FILE_STATE(isFullBack);
                String result = mOperationalView.getViewMissionProxy().writeDataToFile(name, mission, isSave);
                // With selection_type 4 and no repeat, a save_success event is posted instead of
                // showing the write result.
                if ((EntityState.getInstance().selection_type == 4) && !isRepeat) {
                    EventBus.getDefault().post(new MessageEventBus("save_success"));
                } else {
                    mOperationalView.showToast(result);
                }
            } else {
                mOperationalView.showToast(8);
            }
        }
    }

    /**
     * The save result code is shifted by 9 to choose the toast, for example a result of 0 shows
     * toast 9. The RTK base panel is then reopened.
     */
    @Override
    public void saveRtkBasePointFile(RtkPoint rtkBasePoint, String name) {
        int msg = mOperationalView.getViewMissionProxy().saveRtkBasePoint(rtkBasePoint, name);
        msg += 9;
        mOperationalView.showToast(msg);
        setMainView(5);
    }

    /**
     * The area is computed on a copy of the planning list and formatted with two decimals plus a
     * trailing "#", for example 3.5 becomes "3.50#".
     */
    @Override
    public String getMuString() {
        List listBounds = new ArrayList<>(EntityState.getInstance().missionWorkSpaceToRouteList);
        double acceage = EntityState.getInstance().calculationAcreage(listBounds);
        DecimalFormat df = new DecimalFormat("#0.00");//设置保留位数
        return df.format(acceage) + "#";
    }

    /**
     * Uses the same index mapping and position precondition as setDeleteMarker type 2, but always
     * redraws the mission markers afterwards.
     */
    @Override
    public void removeTaskPointItem(int position) {
        List<MissionItemProxy> items = mOperationalView.getViewMissionProxy().getItems();

        int value = -1;
        int i = 0;
        for (int size = items.size(); i < size; ++i) {
            MissionItemProxy item = items.get(i);
            MissionItemType type = item.getMissionItem().getType();
            if (type == MissionItemType.WAYPOINT || type == MissionItemType.CIRCLE) {
                ++value;
                if (value == position) {
                    break;
                }
            }
        }
        mOperationalView.getViewMissionProxy().removeItem(mOperationalView.getViewMissionProxy().getItems().get(i));
        mOperationalView.getViewMissionProxy().selection.clearSelection();
        Entity.isDownloadMission = false;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_SHOW_MISSION_MARKER));
    }

    /**
     * Clears the display list, the planning list and the coordinate list together, so they stay
     * the same length.
     */
    @Override
    public void removeAllWork() {
        if (EntityState.getInstance().missionWorkSpace != null) {
            EntityState.getInstance().missionWorkSpace.clear();
            EntityState.getInstance().missionWorkSpaceToRouteList.clear();
            EntityState.getInstance().worklalngList.clear();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.MAP_CLEAR_WORK_SPACE));
        }
    }

    /**
     * obstacleIndex -1 leaves no current obstacle before the temporary obstacle, the coordinate
     * lists and all obstacles are cleared.
     */
    @Override
    public void removeAllObstacle() {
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
        if (EntityState.getInstance().rtkBasePoint != null) {
            EntityState.getInstance().rtkBasePoint.setNull();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_RTK_BASE));
        }

    }

    /**
     * The map event is posted only when there were landing points to remove.
     */
    @Override
    public void removeAllLand() {
        if (EntityState.getInstance().rallyPoints.size() > 0) {
            EntityState.getInstance().rallyPoints.clear();
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REMOVE_ALL_RALLY_POINT));
        }
    }

    /**
     * apiConnected and apiDisconnected add and remove the same listener, so the two calls must be
     * paired. A null mission proxy skips both.
     */
    @Override
    public void apiConnected() {
        MissionProxy mMissionProxy = mOperationalView.getViewMissionProxy();
        if (mMissionProxy != null) {
            mMissionProxy.selection.addSelectionUpdateListener(onSelectionUpdateListener);
        }
    }

    @Override
    public void apiDisconnected() {
        MissionProxy mMissionProxy = mOperationalView.getViewMissionProxy();
        if (mMissionProxy != null) {
            mMissionProxy.selection.removeSelectionUpdateListener(onSelectionUpdateListener);
        }
    }

    /**
     * A non-empty selection shows the detail panel for the selection's type, and an empty
     * selection removes it.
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

    /**
     * Detail info is passed on only when the operational type is not 0.
     */
    @Override
    public void displayDetailInfo(Boolean isPlannedMission, ArrayList<String> info) {
        if (mOperationalModel.getOperationalType() != 0) {
            mOperationalView.disPlayDetailInfo(isPlannedMission, info);
        }
    }

    @Override
    public void setMuArea(double mu) {
        mOperationalModel.setMu(mu);
    }

    /**
     * Only formats the text; spray is stored later by flushParamter, while setPlanSpeedText stores
     * speed at once.
     */
    @Override
    public void setPlanSprayText(float value) {
        String sprayValue = String.format(Locale.US, "%.01f", value);
        mOperationalView.setPlanWayPointSpray(sprayValue);
    }

    @Override
    public void setPlanSpeedText(float value) {
        mOperationalView.setPlanWayPointSpeed(String.format(Locale.US, "%.01f", value));
        ParamEntity.getInstance(mContext).set_SPEED_PLANNING(value);
        updatePlanningComplte();
    }

    /**
     * Shows the sweep count stored in ParamEntity.
     */
    @Override
    public void setPlanSweepText(int value) {
        int swTime = ParamEntity.getInstance(mContext).get_SWEEP_TIMES();
        mOperationalView.setPlanWayPointSweep(swTime + "");
    }

    /**
     * Shows the start point and then stores it and recomputes the bearing through updateAngleWork.
     */
    @Override
    public void setPlanStartText(int value) {
        String startValue = String.format(Locale.US, "%d", value);
        mOperationalView.setPlanWayPointStart(startValue);
        updateAngleWork(value);
    }

    /**
     * Stores the start point by the same rule as updatePlanWayPointView, for example with 5 points
     * in reverse mode 5 stores 0, and 3 stores 2 otherwise. The new bearing is then saved in
     * angleHold, a REFRESHVIEW is posted and the angle field is updated.
     */
    private void updateAngleWork(int value){
        if(ParamEntity.getInstance(mContext).getIsReverse()) {
            if(value == EntityState.getInstance().worklalngList.size()) {
                ParamEntity.getInstance(mContext).setStartPoint(0);
            }else{
                ParamEntity.getInstance(mContext).setStartPoint(value);
            }
        }else{
            ParamEntity.getInstance(mContext).setStartPoint(value-1);
        }
        float bearing = (float) RouteUtil.getInstance(mContext).setWorkSpaceYaw(mContext);
        EntityState.getInstance().angleHold = bearing;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHVIEW));
        setPlanAngleText(bearing);
    }

    /**
     * Same as updateAngleWork, except that the angle text field is not updated.
     */
    private void updateAngleWork2(int value){
        if(ParamEntity.getInstance(mContext).getIsReverse()) {
            if(value == EntityState.getInstance().worklalngList.size()) {
                ParamEntity.getInstance(mContext).setStartPoint(0);
            }else{
                ParamEntity.getInstance(mContext).setStartPoint(value);
            }
        }else{
            ParamEntity.getInstance(mContext).setStartPoint(value-1);
        }
        float bearing = (float) RouteUtil.getInstance(mContext).setWorkSpaceYaw(mContext);
        EntityState.getInstance().angleHold = bearing;
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.REFRESHVIEW));
    }
    @Override
    public void setPlanAngleText(float value) {
        mOperationalView.setPlanWayPointAngle(String.format(Locale.US, "%.01f", value));
    }

    @Override
    public void setPlanRetractionText(float value) {
        mOperationalView.setPlanWayPointRetraction(String.format(Locale.US, "%.01f", value));
    }

    @Override
    public void setPlanExpansionText(float value) {
        mOperationalView.setPlanWayPointExpansion(String.format(Locale.US, "%.01f", value));
    }

    @Override
    public void connectQX() {
    }


    /**
     * Delegates to the Torbetra helper, which is created on first use.
     */
    @Override
    public void setBaseUHF() {
        getTorbetraUtil().setBaseUHF();
    }

    @Override
    public void setCorsUHF() {
    }

    @Override
    public void setRoverUHF(String s) {
    }


    /**
     * Method 0 sends the work area through the mission proxy. Otherwise, a non-empty work area is
     * sent directly over MAVLink as the count followed by the items.
     */
    @Override
    public void startSendWorkspace() {
        if (Entity.UPDATE_MISSION_METHOD == 0) {
            sendWorkSpace();
        } else {
            if (EntityState.getInstance().missionWorkSpace != null && EntityState.getInstance().missionWorkSpace.size() > 0) {
                List<MissionItem> missionWorkSpaceToRouteList = EntityState.getInstance().missionWorkSpace.getMissionItems();
                int size = missionWorkSpaceToRouteList.size();
                MavLinkWaypoint.sendWorkSpaceCount(EntityState.getInstance().myDrone, size);
                MavLinkWaypoint.sendWorkSpaceItems(EntityState.getInstance().myDrone, missionWorkSpaceToRouteList, size);
            }
        }
    }

    /**
     * updateComplte runs even when there are no rally points to send.
     */
    @Override
    public void startSendLandPoint() {
        sendRallyPoint();
        updateComplte();
    }


    private void sendWorkSpace() {
        mOperationalView.getViewMissionProxy().sendMissionWorkToAPM(mOperationalView.userDrone(), EntityState.getInstance().missionWorkSpace);
    }

    /**
     * RALLY_TOTAL is written first (parameter type 2), and the points are sent only when that
     * write succeeded. With no rally points nothing is sent.
     */
    private void sendRallyPoint() {
        int count = EntityState.getInstance().rallyPoints.size();
        if (count > 0) {
            List<Parameter> parameters = new ArrayList<Parameter>();
            Parameter parameter = new Parameter("RALLY_TOTAL", count, 2);
            parameters.add(parameter);
            if (mOperationalView.userDrone().writeParameters(new Parameters(parameters))) {
                MavLinkWaypoint.sendRallyPoint(EntityState.getInstance().myDrone, EntityState.getInstance().rallyPoints, count);
            } else {
                mOperationalView.showToast(1);
            }
        }
    }

    /**
     * Enables uploads and downloads again after a waypoint transfer times out.
     */
    @Override
    public void wpTimedOut() {
        mOperationalModel.setClickableUpAndDownload(true);
    }

    /**
     * Builds two popup lines: the GPS satellite count with its fix status, and the RTK count, fix
     * status and dgpsage. The popup colour follows GPS.gpsType.
     */
    @Override
    public void OnClickImagGPS() {
        Drone drone = mOperationalView.userDrone();
        if (drone != null && !drone.isConnected()) {
            mOperationalView.showConnectToast();
        } else {
            Gps gps = mOperationalView.userDrone().getGps();
            List<String> strs = new ArrayList<>();
            String gpsMsg = String.format(Locale.CHINESE, mOperationalView.getStrValue(0) + "\n%d, %s",
                    GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0]));
            String rtkMsg = String.format(Locale.CHINESE, mOperationalView.getStrValue(1) + "\n%d, %s, %s",
                    GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]), GPS.dgpsage);
            strs.add(gpsMsg);
            strs.add(rtkMsg);
            mOperationalView.showGPSPopWindow(strs, GPS.gpsType);
        }
    }

    /**
     * Works only with a connected drone in smart-battery mode. With BATTERY_NUMBER "1", pack 1 is
     * used with a type check below 0x21, otherwise pack 2 with types 33 to 64. Readings fill the
     * dialog only in those type ranges.
     */
    @Override
    public void OnClickTvBattery() {
        if (mOperationalView.userDrone() != null && mOperationalView.userDrone().isConnected()) {
            if (isBatteryZF) {
                BatteryZF batteryZF = mOperationalView.userDrone().getBatteryZF();
                if (ParamEntity.getInstance(activity).get_BATTERY_NUMBER().equals("1")) {
                    // Outside the range, the type is shown shifted by 32, for example type 40
                    // shows 8.
                    if (type1 < 0x21) {
                        mOperationalView.showBatteryDialog(type1, battery, num);
                        if (reserved1 == 0) {
                            mOperationalView.updateBatteyDialog(totalVcc1, life1, temperature1, vccArray1, battery, num);
                        } else {
                            mOperationalView.updateBatteyDialog(reserved1 / 100, life1, temperature1, vccArray1, battery, num);
                        }
                    } else {
                        mOperationalView.showBatteryDialog(type1 - 32, battery, num);
                    }
                } else {
                    // Pack 2 is shifted the other way: types 33 to 64 are shown minus 32 together
                    // with readings, and other types are shown as they are without readings.
                    if (type2 >= 33 && type2 <= 64) {
                        mOperationalView.showBatteryDialog(type2 - 32, battery, num);
                        if (batteryZF.getReserved() == 0) {
                            mOperationalView.updateBatteyDialog(totalVcc2, life2, temperature2, vccArray2, battery, num);
                        } else {
                            mOperationalView.updateBatteyDialog(reserved2 / 100, life2, temperature2, vccArray2, battery, num);
                        }
                    } else {
                        mOperationalView.showBatteryDialog(type2, battery, num);
                    }
                }
            }
        }


    }

    /**
     * handler is already set in the constructor, so this returns that handler, whose case 100 does
     * the same work.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            setBatteryZF(false);
                            mOperationalView.closeBatteryDialg();
                            break;
                    }
                }
            };
        }
        return handler;
    }

    /**
     * The same Runnable instance is returned every time, so removeCallbacks in updateBatteryZF
     * finds the one still pending.
     */
    private Runnable getBatteryRunnable() {
        if (batteryRunnable == null) {
            batteryRunnable = new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(100);
                }
            };
        }
        return batteryRunnable;
    }

    /**
     * Copies both packs' readings from EntityState, restarts the 5 s watchdog and picks the pack
     * to show. A pack with totalVcc 0 counts as absent. reserved, when non-zero, replaces totalVcc
     * as the voltage after dividing by 100.
     */
    @Override
    public void updateBatteryZF() {
        mOperationalView.userDrone().getBatteryZF();
        EntityState.getInstance().isSmartBattery = true;
        relativeSur1 = EntityState.getInstance().relativeSur1;
        totalVcc1 = EntityState.getInstance().totalVcc1;
        reserved1 =  EntityState.getInstance().reserved1;
        life1 = EntityState.getInstance().life1;
        type1 = EntityState.getInstance().type1;
        temperature1 = EntityState.getInstance().temperature1;
        vccArray1 = EntityState.getInstance().vccArray1;

        relativeSur2 = EntityState.getInstance().relativeSur2;
        totalVcc2 =  EntityState.getInstance().totalVcc2;
        reserved2 =  EntityState.getInstance().reserved2;
        life2 =  EntityState.getInstance().life2;
        type2 =  EntityState.getInstance().type2;
        temperature2 =  EntityState.getInstance().temperature2;
        vccArray2 =  EntityState.getInstance().vccArray2;

        if (relativeSur1 < 0){
            relativeSur1 = 0;
        } else if (relativeSur2 < 0){
            relativeSur2 = 0;
        }
        // Each update pushes the 5000 ms timeout back, so message 100 fires only after five
        // seconds without an update.
        getHandler().removeCallbacks(getBatteryRunnable());
        getHandler().postDelayed(getBatteryRunnable(), 5000);

        // One pack present: its percentage and voltage are shown with flag 0 and num 0. For
        // example, reserved2 4820 shows "48.2".
        if (totalVcc1 == 0 && totalVcc2 != 0){
            num = 0;
            if (reserved2 == 0){
                mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f", totalVcc2));
            }else{
                mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f", reserved2/100));
            }
            setDataDetaile(2);
        } else if (totalVcc1 != 0 && totalVcc2 == 0){
            num = 0;
            if (reserved1 == 0){
                mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f", totalVcc1));
            }else{
                mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f", reserved1/100));
            }
            setDataDetaile(1);
        } else if (totalVcc1 != 0 && totalVcc2 != 0){
            // Both packs present: the status bar shows the pack with the lower percentage and
            // battery keeps the other pack's percentage. For example, 80% and 60% with pack 1 at
            // 48.2 V show "60%" with flag 2 and num 1.
            if (relativeSur1 > relativeSur2){
                float first;
                if(reserved1 == 0){
                    first = Float.parseFloat(String.format(Locale.US, "%.02f", totalVcc1));
                }else {
                    first = Float.parseFloat(String.format(Locale.US, "%.02f", reserved1/100));
                }
                // A pack whose voltage rounds to 0.1 or less is treated as absent, so the other
                // pack is shown alone with flag 0.
                if (first <= 0.1){
                    num = 0;
                    if (reserved2 == 0){
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f", totalVcc2));
                    }else {
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 0, String.format("%.1f", reserved2/100));
                    }
                    setDataDetaile(2);
                }else{
                    num = 1;
                    if (reserved2 == 0){
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 2, String.format("%.1f", totalVcc2));
                    }else {
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur2), 2, String.format("%.1f", reserved2/100));
                    }
                    setDataDetaile(0);
                }
                battery = String.format(Locale.US, "%d%%", relativeSur1);
            } else {

                float second;
                if(reserved2 == 0){
                    second = Float.parseFloat(String.format(Locale.US, "%.02f", totalVcc2));
                }else{
                    second = Float.parseFloat(String.format(Locale.US, "%.02f", reserved2/100));
                }
                if (second <=0.1) {
                    num = 0;
                    if (reserved1 == 0){
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f", totalVcc1));
                    }else {
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 0, String.format("%.1f", reserved1/100));
                    }
                    setDataDetaile(1);
                }else{
                    num = 2;
                    if (reserved1 == 0){
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 1, String.format("%.1f", totalVcc1));
                    }else {
                        mOperationalView.setTvBattery(String.format(Locale.US, "%d%%", relativeSur1), 1, String.format("%.1f", reserved1/100));
                    }
                    setDataDetaile(0);
                }
                battery = String.format(Locale.US, "%d%%", relativeSur2);
            }
        }
    }

    /**
     * 0 picks the pack by the BATTERY_NUMBER setting ("1" is pack 1, anything else pack 2), and 1
     * and 2 pick that pack directly. The voltage is reserved/100 when reserved is non-zero. The
     * field num, not this parameter, goes to the dialog.
     */
    public void setDataDetaile(int num){
        if (num == 0){
            if (ParamEntity.getInstance(activity).get_BATTERY_NUMBER().equals("1")){
                if (reserved1 == 0){
                    mOperationalView.updateBatteyDialog(totalVcc1, life1, temperature1, vccArray1, battery, this.num);
                }else {
                    mOperationalView.updateBatteyDialog(reserved1/100, life1, temperature1, vccArray1, battery, this.num);
                }
            }else{
                if (reserved2 == 0){
                    mOperationalView.updateBatteyDialog(totalVcc2, life2, temperature2, vccArray2, battery, this.num);
                }else {
                    mOperationalView.updateBatteyDialog(reserved2/100, life2, temperature2, vccArray2, battery, this.num);
                }
            }
        }else if (num == 1){
            if (reserved1 == 0){
                mOperationalView.updateBatteyDialog(totalVcc1, life1, temperature1, vccArray1, battery, this.num);
            }else {
                mOperationalView.updateBatteyDialog(reserved1/100, life1, temperature1, vccArray1, battery, this.num);
            }
        }else if (num == 2){
            if (reserved2 == 0){
                mOperationalView.updateBatteyDialog(totalVcc2, life2, temperature2, vccArray2, battery, this.num);
            }else {
                mOperationalView.updateBatteyDialog(reserved2/100, life2, temperature2, vccArray2, battery, this.num);
            }
        }
    }

    /**
     * Plain battery display. It does nothing while smart-battery mode is on, and shows "0.0v"
     * twice when the drone or its battery is missing.
     */
    @Override
    public void updateBattery() {
        Drone drone = mOperationalView.userDrone();
        if (drone != null && drone.isConnected()) {
            Battery battery = drone.getBattery();
            if (battery != null ) {
                if (isBatteryZF) return;
                EntityState.getInstance().isSmartBattery = false;
                int select_device = ParamEntity.getInstance(mContext).get_select_device();
                // Device 9 shows the remaining percentage and the voltage, each clamped at 0, for
                // example 22.84 V becomes "22.8v". Other devices show the voltage in both places.
                if (select_device == 9){
                    double batteryRemain = battery.getBatteryRemain();
                    double batteryVoltage = battery.getBatteryVoltage();
                    if (batteryRemain < 0) {
                        batteryRemain = 0;
                    }
                    if (batteryVoltage < 0) {
                        batteryVoltage = 0;
                    }
                    mOperationalView.setTvBattery((int)batteryRemain + "%", 0, String.format(Locale.CHINESE, "%2.1fv", batteryVoltage));
                    return;
                }
                double v = battery.getBatteryVoltage();
                if (v < 0) {
                    v = 0;
                }
                mOperationalView.setTvBattery(String.format(Locale.CHINESE, "%2.1fv", v), 0, String.format(Locale.CHINESE, "%2.1fv", v));
                return;
            }
        }
        mOperationalView.setTvBattery("0.0v",  0, "0.0v");
    }

    @Override
    public void setBatteryZF(boolean batteryZF) {
        isBatteryZF = batteryZF;
    }

    @Override
    public boolean getBatteryZF() {
        return isBatteryZF;
    }

    /**
     * Source 0 uses GGA status text on device 9 and MAVLink status otherwise, and source 1 uses
     * MAVLink status. A zero satellite count shows the count alone, and any other gpsType leaves
     * the text null.
     */
    @Override
    public void updateGPS() {
        Drone drone = mOperationalView.userDrone();
        if (drone != null && drone.isConnected() && GPS.count != null) {
            Gps gps = mOperationalView.userDrone().getGps();
            int gpsType = GPS.gpsType;
            String gpsString = null;
            switch (gpsType) {
                case 0:
                    if(ParamEntity.getInstance(DroidPlannerActivity.activity).get_select_device() == 9){
                        if (GPS.count[0] == 0) {
                            gpsString = String.format(Locale.CHINESE, "%d", GPS.count[0]);
                        } else {
                            gpsString = String.format(Locale.CHINESE, "%d,%s", GPS.count[0], gps.getGgaFixStatus(GPS.type[0]));
                        }
                        break;
                    }
                    if (GPS.count[0] == 0) {
                        gpsString = String.format(Locale.CHINESE, "%d", GPS.count[0]);
                    } else {
                        gpsString = String.format(Locale.CHINESE, "%d,%s", GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0]));
                    }
                    break;
                case 1:
                    if (GPS.count[1] == 0) {
                        gpsString = String.format(Locale.CHINESE, "%d", GPS.count[1]);
                    } else {
                        gpsString = String.format(Locale.CHINESE, "%d,%s", GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]));
                    }
                    break;
            }
            // eph is divided by 10 before formatting, for example 150 becomes "15.00".
            double gpsEph = gps.getGpsEph();
            String accuracyText = df.format(gpsEph / 10);
            mOperationalView.showAccuracy(accuracyText);
            // The popup is refreshed only while it is open, and it uses the same two lines as
            // OnClickImagGPS.
            if (mOperationalView.isGPSPopWindowShow()) {
                mOperationalView.updateGPSPopWindowColor(GPS.gpsType);
                List<String> strs = new ArrayList<>();
                String gpsMsg = String.format(Locale.CHINESE, mOperationalView.getStrValue(0) + "\n%d, %s",
                        GPS.count[0], gps.getMavlinkFixStatus(GPS.type[0]));
                String rtkMsg = String.format(Locale.CHINESE, mOperationalView.getStrValue(1) + "\n%d, %s, %s",
                        GPS.count[1], gps.getMavlinkFixStatus(GPS.type[1]), GPS.dgpsage);
                strs.add(gpsMsg);
                strs.add(rtkMsg);
                mOperationalView.updateGPSPopWindow(strs);
            }
            mOperationalView.setImgGPS(gpsString);
        }
    }

    /**
     * 旋转规划
     */
    private void rotate(boolean direction) {
        // Moves yaw by EntityState.rotate and plans again without the field checks. Turning back
        // wraps below 0, for example 10 − 15 gives 355. Nothing happens when the work area is
        // empty.
        if (!EntityState.getInstance().missionWorkSpace.isEmpty()) {
            float yaw = EntityState.getInstance().yaw;
            if (direction) {
                yaw += EntityState.getInstance().rotate;
            } else {
                yaw -= EntityState.getInstance().rotate;
                if (yaw < 0) {
                    yaw += 360;
                }
            }
            EntityState.getInstance().yaw = yaw;
            startRoute(true);
        }
    }


    /**
     * Runs on a new Timer thread and starts a fresh CalculationThread over the current mission
     * items, after interrupting the previous one. Exceptions in that task are ignored.
     */
    private void calculationReceuverMission(final Boolean isUpdate) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (calculationThread != null) {
                        calculationThread.interrupt();
                        calculationThread = null;
                    }
                    calculationThread = new CalculationThread(mContext, mOperationalView.getViewMissionProxy().getItems(), isUpdate);
                    calculationThread.start();
                } catch (Exception ex) {

                }
            }
        };
        // A yaw of -1, the value set by point edits, delays the calculation by 300 ms; otherwise
        // it is scheduled without delay.
        if (EntityState.getInstance().yaw == -1) {
            new Timer().schedule(task, 300);
        } else {
            new Timer().schedule(task, 0);
        }
    }

    @Override
    public void itemLongClickFileState(int position) {

    }
}
