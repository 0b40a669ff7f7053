/*
 * Holds app-wide state shared between screens. Many fields are static and live on the class
 * itself; the rest belong to one lazily built instance reached through getInstance(), and callers
 * read and write both kinds directly. Only the parameter-name set is wrapped for synchronized
 * access. A few helpers work on that state or on data passed in: hiding the soft keyboard, taking
 * a snapshot of the work-area mission items into the route list, measuring great-circle distance
 * between two coordinates, and estimating a polygon's area from waypoints with the shoelace
 * formula.
 */
package com.bravinor.store.lib.com.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravinor.store.lib.com.droidplanner.core.model.Drone;
import com.bravinor.store.lib.com.droidplanner.core.model.Track;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.mavlink.common.msg_rc_channels;
import com.bravinor.store.lib.mavlink.common.msg_scaled_imu2;
import com.bravinor.store.lib.ui.toast.XToast;
import com.bravinor.store.lib.util.ABLinePoint;
import com.bravinor.store.lib.util.CutPoint;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;

/**
 * Fields have two scopes: static ones are read as EntityState.name, and instance ones as
 * getInstance().name. The constructor is private and only the holder calls it, so one instance
 * exists, and both kinds act as single process-wide values.
 */
public class EntityState {
    public static int obsIndex = -1;
    public static boolean isFullScreen = true;
    public static boolean isFreeWayPoint = true;
    public static boolean isHasSetts;
    public static int isShareSpace;
    public Drone myDrone;
    /**
     * Instance fields with initialisers are created once, when the holder builds the instance, so
     * this Mission and the lists below exist from the first getInstance() call on.
     */
    public Mission missionWayPoint = new Mission();
    public static int wayIndex = -1; //选中的航线
    public LatLong dronePosition;
    public static int workIndex = -1; //选中的航线
    public List<String> list = new ArrayList<>();
    public static List<String> listJob = new ArrayList<>();
    public static String driver = "全部";
    public static String device = "全部";
    public static String address = "全国";
    public long elapsedFlightTime = 0;
    public static String rtkFixStatus = "";
    public static short ERROR_STATUS_1 = 0;
    public static short ERROR_STATUS_2 = 0;
    public static int isSweep = 0;  // 0是喷洒  1 是播撒
    public static boolean isBack = false;
    public static List<String> localSpace = new ArrayList<>();
    public static List<String> localSpacePng = new ArrayList<>();
    public static boolean selectExport = false;
    public static boolean isLocalArea = true;
    /**
     * The holder idiom: the JVM initialises EntityStateHolder, and so builds sInstance, only when
     * getInstance() first touches it. Class initialisation runs once even if several threads call
     * getInstance() at the same moment.
     */
    private static class EntityStateHolder {
        private final static EntityState sInstance = new EntityState();
    }
    public static int cloudEditType = -1;
    public static boolean isBreakPointShowing = false;
    /**
     * breakPoint and breakPointFile start as two distinct message objects, so writing fields on
     * one does not change the other.
     */
    public static msg_mission_item_breakpoint breakPoint = new msg_mission_item_breakpoint();

    public static msg_mission_item_breakpoint breakPointFile = new msg_mission_item_breakpoint();
    public static int detail_info = -1;
    public static int detail_info_obs = -1;
    public static int detail_info_wayPoint = -1;
    public static boolean isTemp =false;
    public static boolean isAddWayPoint = false; //是否新增航点
    public static boolean isShowAllMarker = false;
    public static int rtk_detail_info = 0;
    public static ArrayList<String> detailinfos = new ArrayList<String>();
    public static ArrayList<String> RtkDetailinfos = new ArrayList<String>();
    public static String editId = "";
    public static Boolean changeLanguage = false; //是否修改语言
    public static Boolean isSure = true;
    public static Boolean obsLessThan = false;
    public static Boolean IsLoadParams = false;

    public static int isSelectAreaType = -1; // 用于判断是是 local 0  飞控航线 1


    /**
     * Private, so code outside this class cannot create a second instance with new.
     */
    private EntityState() {}

    /**
     * Returns the same object on every call; the first call triggers the holder's one-time
     * initialisation.
     */
    public static EntityState getInstance() {
        return EntityStateHolder.sInstance;
    }



    /**
     * 收起键盘
     * @param activity activity
     */
    public void keyBoard_Hide(Activity activity){
        // hideSoftInputFromWindow needs the token of the window that has focus. With no focused
        // view there is nothing to pass, so the method returns without hiding anything.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (focusView == null) {
            return;
        }
        // Flag 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so the keyboard is hidden
        // however it was opened.
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    /**
     * Replaces the field with a new ArrayList filled from missionWorkSpace's current items. Adding
     * or removing on one list later does not change the other. Both lists still point to the same
     * MissionItem objects, so editing an item shows in both.
     */
    public void updateWorkSpaceToRouteList() {
        missionWorkSpaceToRouteList = new ArrayList<>(missionWorkSpace.getMissionItems());
    }

    public Activity getControAvtivity;
    public Activity getFragmentActivity;

    public final String FILE_TAG_WP = "@Saved by BOYING,WP";

    public int nofly_ack_id;
    public short nofly_ack_version;
    public int nofly_data_id;
    public short nofly_data_version;

    /**
     * Fields from here to totalVcc2 have no initialiser: object fields start as null, numeric ones
     * as 0 and isConnect as false.
     */
    public ABLinePoint AB_Point;
    public Bitmap bitmap1;
    public Bitmap bitmap2;
    public Bitmap bitmap3;
    public int gpsHeight;
    public OkHttpClient httpLauncher;
    public boolean isConnect;
    public int life1;
    public int life2;
    public msg_rc_channels rcChannels;
    public float reserved1;
    public float reserved2;
    public RtkPoint rtkBasePoint;
    public RtkPoint rtkPoint;
    public float temperature1;
    public float temperature2;
    public float totalVcc1;
    public float totalVcc2;

    public float fly_dis = 0;
    public double ABT_A_lan = 0;
    public double ABT_A_lon = 0;
    public double ABT_B_lan = 0;
    public double ABT_B_lon = 0;
    public int Aircraft_mode = 0;


    public List<Mission> obSpaceList = new ArrayList<>();
    public List<LatLng> worklalngList = new ArrayList<>();
    public List<LatLng> cutlalngList = new ArrayList<>();
    public List<List<LatLng>> obLalngList = new ArrayList<>();
    public List<List<LatLng>> temporaryObLalngList = new ArrayList<>();
    public int temporaryObstacleIndex=0;
    public List<LatLng> obLalng = new ArrayList<>();
    public Mission missionWorkSpace = new Mission();
    public Mission missionWorkSpaceOriginal = new Mission();
    public Mission missionCutPoint = new Mission();

    public List<RallyPoint> rallyPoints = new ArrayList<>();

    public List<CutPoint> cutPointList = new ArrayList<>();

    public boolean isResetWaypoint = false;

    public boolean isBaiDuTTS = false;

    public boolean isFirstInfor = true;

    /**
     * obstaclePointList, wsPointList and transitionsPointList have no initialiser, unlike the list
     * fields around them. They stay null until assigned, so they must be set before any point is
     * put into them.
     */
    public Map<NodePoint, Integer> obstaclePointList; //多边形障碍物


    public Map<NodePoint, Integer> wsPointList; //工作区域点


    public List<NodePoint> transitionsPointList; //工作区域点



    public int rackType = 0;

    public boolean isSmartBattery = false;

    public double SmartBatteryVoltage = 0;
    public int obstacle = 0;  //0为禁飞区 1位返航点
    public int selectObstacle = 2;  //禁飞区  1 区域(返航点) 0点 2线  选择
    public float circleProgress = 10; //填充百分比
    public List<RoundObstacleSpaceInfo> obSpaceRoundList =new ArrayList<>();
    public List<Double> obCircleList = new ArrayList<>();
    public List<Float> distance = new ArrayList<>();
    public int currenteditors = 1;  //1 航线编辑  0 禁飞区编辑
    public Mission obSpaceTemp = new Mission();
    /**
     * Starts empty and is swapped for a whole new list by updateWorkSpaceToRouteList() rather than
     * filled in place. A reference taken before that call keeps the old snapshot.
     */
    public List<MissionItem> missionWorkSpaceToRouteList = new ArrayList<>(); //保存航线数据 在进行航线规划
    public List<MissionItem> missionWorkSpaceCache=new ArrayList<>();
    public List<Map<String,String>> workDep =new ArrayList<>();

    public List<Map<String,String>> obDep =new ArrayList<>();
    public List<Map<String,String>> rullDep =new ArrayList<>();
    public List<Integer> obstacleIndexList = new ArrayList<>();
    public List<Integer> obstacleIndexs = new ArrayList<>(); //选择的障碍物状态
    public List<XToast> list_xtoast = new ArrayList<>();

    public int rtkFactory = 0; //0为自动 1为华测品牌
    public int rtkFactory1 = 0; //0为自动 1为华测品牌

    public boolean isSiYiPoint = false;
    public int showSpaceLineType=0; // 0全部 1只显示工作区域 2只显示限飞区 3只显示禁飞区

    public boolean isConnectAlive=false;

    public int remoteControl = 0;  //0自动  1机型A
    public double rotate = 1; // 航线T 应该旋转角度
    public float move_interval = -1;
    public float yaw = -1;
    public float angleHold = -1; //阈值
    public int obstacleIndex=-1; //选择的障碍物
    public double takeoffAltitude = 3 ;
    public double rtlAltitude = 3 ;
    public double delay = 1;
    public Float waypointAltitude=1.5f;
    public boolean isRouteMission = false;
    public boolean isShowMission = false;
    public Float fileAcre = 0f;
    public Boolean isFirstConnect = false;
    public Boolean isComplete = false;
    public  String LandName = "";
    public int preservation_method = 0; //0 保存到私有空间列表 1 保存本地

    public double[] moveMarker;
    public int obstacle_area = -1;
    public int select_obs = 0;  //选择 0 点 1 区域

    public boolean isClick = false;  //是否有退出操作
    public int PointTakingMethod = 0; //0为停留  1 为动态 2为停留拍照  3 为航线点
    public int MAXSpeed = 0;
    public int MINSpeed = 0;
    public int type = 0;   //0  择优 1 为最大  2为最小
    public int connect_Mode = 0; //0位本地连接 1 为华测

    public int doPointMode  = -1; //0点 1为面 航点作业规划模式
    public boolean isMapBox = true;

    public String gpsTypeZHD = "-1";

    public Map<Integer, Mission> noflyZoneMapToShow = new HashMap<>();
    public Map<Integer, int[]> noflyZoneMap = new HashMap<>();

    public boolean isPointPage = false;
    public int connectType = 0; //0  为自己解析视频  1为于其他 解析视频
    public boolean isReceiver =false; //是否注册KEY

    public List<Integer> lngList = new ArrayList<>();
    public List<List<LatLng>> lngList1 = new ArrayList<>();

    public Map<Integer, Mission> nearAreaMapToShow = new HashMap<>();
    public Map<Integer, Mission> nearAreaObsMapToShow = new HashMap<>();

    public int dotType = 0;  //0 电子围栏 1 航迹
    public int deviceType = 1; //0 16路  1为17路
    public int rtkType = 0; //0为本地 1为华测
    public boolean isFlight = false;

    public Map<Integer, LatLng> mapPoint = new HashMap<>();
    public boolean islocked = true ;
    public boolean MOTDE_TYPE = true;  //true为中文 false 为英文

    public boolean isShowFragment = true;
    public int selection_type = -1; //local 0  drone 1

    public int operation_type = -1; //0位选择地图标点区域 1为从列表中获取

    public int is_download = 0; //是否下载中 0 为非下载 1为下载中
    public boolean selection_area = false;
    public String fileNames="";
    public String fName = "" ; //区域名称
    public String fDate= "" ;
    public String cloudFileId = "";
    public String nearFileId = "";
    public boolean editArea = false;
    public int num1 = 0 ;
    public int num2 = 0 ;
    public int num3 = 0 ;
    public int num4 = 0 ;
    public int num5 = 0 ;
    public int num6 = 0 ;
    public int num7 = 0 ;
    public boolean isDotSuc = true;
    public String areaName ="";
    public String saveAreaName ="";

    public int obstacle_avoidance_direction = 1; //绕行方向 0为左 1为右

    public static double distance_up_num =0; //上
    public static double distance_left_num =0; //左
    public static double distance_right_num =0; //右
    public static double distance_dowm_num =0; //下
    public String speed = "";

    public double getLatitude = 0;  //获取到的飞控纬度
    public double getLongitude = 0;  //获取到的飞控经度

    public double Lantitude = 0;  //无人机纬度
    public double Longtitude = 0 ; //无人机经度

    /**
     * Starts as a zero-length array, so reading any element throws until a longer array is
     * assigned.
     */
    public double myPosition[] = {};

    /**
     * Allocated with 28 slots at construction, like vccArray2, so valid indexes run from 0 to 27.
     */
    public float[] vccArray1 = new float[28];

    public float[] vccArray2 = new float[28];

    public double MyLocationLantitude =0 ; //蓝牙手柄控制无人机定位

    public double MyLocationLongtitude=0; //蓝牙手柄控制无人机定位


    public double AircraftCoordinatesLatitude =0 ; //蓝牙手柄控制无人机时 用来填充距离过近信息

    public double AircraftCoordinatesLongtitude=0; //蓝牙手柄控制无人机时 用来填充距离过近信息

    public double droneYaw = 0 ;//无人机姿态角

    public boolean IsFirstRoutePlanning = false;

    public msg_scaled_imu2 imu2;  //判断设备 是否 在改机

    public long start_time= 0 ;


    public float work_dis = 0;  //工作区域   距离
    public float work_area = 0;   //工作区域   面积


    public boolean finshJob = false;

    /**
     * 计算两点之间的距离
     */
    public double getDistance(LatLongAlt loc1,LatLongAlt loc2){

        // Uses the spherical law of cosines. Both points are turned from degrees into radians, f
        // is the cosine of the central angle between them, and acos gives that angle in radians;
        // times the radius this is the arc length in metres. Altitude is ignored. Example: (0,0)
        // and (0,1) give f = cos(1°), c ≈ 0.017453 and s ≈ 111195 m.
        double EARTH_RADIUS = 6371000;//地球半径(单位m)

        double d2r = Math.PI/180.0;

        double latitude1 = loc1.getLatitude()*d2r;
        double latitude2 =loc2.getLatitude()*d2r;
        double longitude1 =loc1.getLongitude()*d2r;
        double longitude2 =loc2.getLongitude()*d2r;

        double f = Math.sin(latitude1)*Math.sin(latitude2)+Math.cos(latitude1)*Math.cos(latitude2)*Math.cos(longitude2-longitude1);

        // Rounding can push f just above 1 for identical or very close points, so it is clamped to
        // [-1, 1] before acos, which would otherwise return NaN.
        double c = Math.acos(Math.max(-1.0, Math.min(1.0, f)));

        double s = EARTH_RADIUS * c;

        return s;

    }

    /***
     * 计算两个经纬度之间的直线距离
     * @return 距离（单位：米）
     */
    public double getDistance(LatLng loc1, LatLng loc2){
        // Same law-of-cosines arc length as the LatLongAlt overload, reading the latitude and
        // longitude fields directly. 6371000 is exactly representable as a float, so both
        // overloads use the same radius.
        double EARTH_RADIUS =6371000.0f;//地球半径(单位m)

        double latitude1 = loc1.latitude;
        double longitude1 =loc1.longitude;
        double latitude2 = loc2.latitude;
        double longitude2 =loc2.longitude;

        double d2r = Math.PI/180.0;
        latitude1*=d2r;
        latitude2*=d2r;
        longitude1*=d2r;
        longitude2*=d2r;

        double f = Math.sin(latitude1)*Math.sin(latitude2)+Math.cos(latitude1)*Math.cos(latitude2)*Math.cos(longitude2-longitude1);
        double c = Math.acos(Math.max(-1.0, Math.min(1.0, f)));
        return EARTH_RADIUS * c;
    }


    /**
     * 计算面积
     * @param lwaypoint
     */
    public double calculationAcreage(List<MissionItem> lwaypoint) {
        // FACTOR is applied only at the end, to the absolute area from the shoelace sum.
        final double FACTOR = 0.0015;
        double acreage = 0;
        double aLatitude[] = new double[lwaypoint.size()];
        double aLongitude[] = new double[lwaypoint.size()];

        for (int i = 0; i < lwaypoint.size(); i++) {

            // Every item must be a Waypoint, because any other MissionItem fails this cast with a
            // ClassCastException.
            LatLongAlt latLongAlt = ((Waypoint) lwaypoint.get(i)).getCoordinate();
            double curLatitude = latLongAlt.getLatitude();
            aLatitude[i] = curLatitude;
            double curLongitude = latLongAlt.getLongitude();
            aLongitude[i] = curLongitude;

        }
        int nCount = aLatitude.length;
        double dSum = 0;
        for (int i = 0; i < nCount; i++) {
            // The modulo wraps the last vertex back to the first, which closes the polygon. An
            // empty list skips the loop and returns 0. One or two points also give 0, because
            // their cross terms cancel.
            int j = (i + 1) % nCount;
            dSum += Mj(aLatitude[i], aLongitude[i], aLatitude[j], aLongitude[j]);
        }
        double dArea = dSum / 2.0;
        // The sign of dArea depends on whether the vertices run clockwise, so abs gives the same
        // result for both orders. Example: lat/lon (0,0), (0,0.001), (0.001,0) give dSum ≈
        // 12364.3, an area of about 6182.2 and a return of about 9.27.
        acreage = Math.abs(dArea);
        return acreage * FACTOR;
    }

    // 两点投影到平面后的叉积项（鞋带公式）
    private double Mj(double lat1, double lon1, double lat2, double lon2) {
        // Each point is projected on its own. Longitude is shrunk by the cosine of that point's
        // latitude, converted from degrees to radians by the π/180 constant, and latitude is
        // scaled by the same factor as longitude. The cross term summed over all edges gives twice
        // the signed area.
        double x1 = lon1 * 111194.92664455873 * Math.cos(lat1 * 0.017453292519943295);
        double y1 = lat1 * 111194.92664455873;
        double x2 = lon2 * 111194.92664455873 * Math.cos(lat2 * 0.017453292519943295);
        double y2 = lat2 * 111194.92664455873;
        return x1 * y2 - x2 * y1;
    }


    public int type1;
    public int type2;
    public int relativeSur1; //第一路信号
    public int relativeSur2; //第二路信号
    public int minData;
    public int maxData;
    public int num;
    public boolean isShowArea = false;



    public String nrtipGGAString="";
    /**
     * Collections.synchronizedSet makes each single add, remove or contains call lock the set.
     * Iterating over it is not covered and must hold the set's own lock.
     */
    public Set<String> parametersNameSet = Collections.synchronizedSet(new HashSet<String>());
    public List<String> list_parameter = new ArrayList<>();
    public boolean isFirstLoad = false;

    public boolean first ;


    public boolean NetWorkStatues = false;

    public boolean isConnectGPRS = false;

    public boolean isCheckGPRS = true;

    public boolean isLogin=true;

    public boolean isRefresh = false ;

    public boolean isConnect4G = false;

    public boolean isAllSelect = true;

    public boolean isSinglePlan = false;

    public boolean isSelectObstacle = false;

    public boolean isHide = false;

    public boolean isMove = true;

    public String dvType=""; //无人机型号

    public boolean isInWorkArea = true; //判断无人机是否在半径作业区域内 false为不在 true为在

    public boolean WayPointisInWorkArea = true; //判断无人机是否在半径作业区域内 false为不在 true为在

    public String mu = "";

    public float lastMu; //亩

    public float flow; //流量

    public int time = 0 ;

    public String dvId = "";

    public List<Track> cacheList = new ArrayList<>(); //当前 吊挂起点
    public List<List<Track>> cacheList_point =new ArrayList<>(); //两个飞机吊挂起点


    public int startWaypoint = 1; //吊挂起点
    public int endWaypoint = 2;  // 终点

    public boolean isFirstCheckQxTime =true;

    public List<LatLong> missionList = new ArrayList<>();

    public String firmwareVersion="";

    public boolean isBackShowDialog = false; //是否点击了返回 按钮


    public float autonomous_operation_distance = 0 ; //自主作业飞行里程
    public float autonomous_operation_area = 0 ;   //自主作业规划面积


    public List<Float> jobDataCache = new ArrayList<>();  //自主作业 临时保存总结数据

    public int writeAccountType = 0; //0为写入 1为重置
    public String writeAccountInfo ="";

}
