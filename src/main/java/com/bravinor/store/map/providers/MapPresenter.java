package com.bravinor.store.map.providers;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.bravinor.store.R;
import com.bravinor.store.edit.util.newRoute.MissionLine;
import com.bravinor.store.lib.com.NoFlyZone;
import com.bravinor.store.lib.com.api.DroidPlannerActivity;
import com.bravinor.store.lib.com.api.DroidPlannerApp;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.api.Line;
import com.bravinor.store.lib.com.api.NodePoint;
import com.bravinor.store.lib.com.api.Point2D;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.coordinate.DroneHelper;
import com.bravinor.store.lib.com.droidplanner.core.MAVLink.MavLinkWaypoint;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.client.Drone;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.MissionItemType;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.BaseSpatialItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Circle;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.HomePoint;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.State;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.VehicleMode;
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;
import com.bravinor.store.lib.mavlink.common.msg_mission_item_breakpoint;
import com.bravinor.store.lib.ui.dialog.TextMessageNormalDialog;
import com.bravinor.store.lib.util.ABLinePoint;
import com.bravinor.store.lib.util.RallyPoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.map.providers.amap.JsMarker;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides the presenter contract, the class is the AMap LocationSource and location listener:
 * activate and deactivate hold the map's OnLocationChangedListener, and initLoc registers this
 * object for AMap fixes.
 */
public class MapPresenter implements MapContract.Presenter,LocationSource,AMapLocationListener {

    /**
     * Used as the context for toasts and string lookups when addSpaceData rejects an obstacle
     * point.
     */
    Activity activity;
    private MapModel mMapModel;
    private MapContract.View mMapContractView;
    private ParamEntity paramPre;
    private DroidPlannerActivity dpApp;
    /**
     * Static, yet reassigned by every constructor call, so all instances share the converter
     * created most recently.
     */
    private static CoordinateUtil coordinateUtil;
    private EntityState entityState;
    private Mission mission;
    /**
     * Built by addSpaceData for each work-area or obstacle point. isInRoute appends it to the
     * obstacle before rolling that obstacle back, so it must be set before isInRoute runs.
     */
    private Waypoint pendingWaypoint;
    /**
     * Refilled by each getDistanceInWorkSpace call and sorted there, so index 0 holds the smallest
     * distance from the tested point to any work-area edge.
     */
    private List<Double> distanceList = new ArrayList<>();
    /**
     * Same values as distanceList but kept in edge order, so the position of the smallest value
     * names the nearest edge.
     */
    private List<Double> unsortedDistanceList = new ArrayList<>();
    /**
     * Work-area vertices in stored coordinates, refilled by getDistanceInWorkSpace and read by
     * getIntersection. It is a different list from entityState.worklalngList, which holds display
     * coordinates.
     */
    private List<com.amap.api.maps.model.LatLng> worklalngList = new ArrayList<>();
    /**
     * Display points of the obstacle being edited, rebuilt from scratch by each
     * updateCurrentObstacle call.
     */
    private List<LatLng> lineList;
    private List<LatLng> breakMarkerList;
    /**
     * Last AB breakpoint drawn, in degrees. showABpoint redraws the breakpoint only when the new
     * one differs, and sets both fields to 0.0 when the breakpoint is cleared.
     */
    private double breakABLat;
    private double breakABLng;
    /**
     * Created on the first flight point. Its single thread runs the distance calculations one at a
     * time, in the order they were queued.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * 记录当前的GPS位置
     */
    private Location location;
    /**
     * Counts how many times showRegionView has re-posted itself while waiting for a home point. It
     * is reset to 0 on success or after the fifth retry.
     */
    private int tryTime;

    /**
     * Registers itself on the view before anything else uses it. The activity must be a
     * DroidPlannerActivity, because the cast below throws a ClassCastException for any other type.
     */
    public MapPresenter(@NonNull MapContract.View mapContractView, Activity activity) {
        this.mMapContractView = mapContractView;
        mMapModel = MapModel.getInstance();
        paramPre = ParamEntity.getInstance(activity);
        coordinateUtil = new CoordinateUtil();

        this.mMapContractView.setPresenter(this);
        dpApp = (DroidPlannerActivity) activity;
        entityState = EntityState.getInstance();
        this.activity = activity;
    }

    @Override
    public void start() {

    }

    @Override
    public int getPhoneType() {
        return mMapModel.getPhoneType();
    }

    @Override
    public void setPhoneType(int phoneType) {
        mMapModel.setPhoneType(phoneType);
    }

    @Override
    public void longClickMap(double lat, double lon) {

    }

    @Override
    public void clearAllObstacleSpace() {
        mMapContractView.clearAllObstacleSpace();
    }

    /**
     * 坐标系转换
     */
    @Override
    public LatLng transPosition(double lat, double lon) {

        // Coord type 0 converts with WGS84ToGcj02, 1 keeps the point as it is, and any other value
        // converts with Gcj02ToWGS84. reTransLocal applies the opposite conversion for each type,
        // so a point tapped on the map maps back to the form that was stored.
        switch (getCoordType()) {
            case 0:
                double[] doubles1 = coordinateUtil.WGS84ToGcj02(lat, lon);
                return new LatLng(doubles1[0], doubles1[1]);
            case 1:
                return new LatLng(lat, lon);
            default:
                double[] doubles = coordinateUtil.Gcj02ToWGS84(lat, lon);
                return new LatLng(doubles[0], doubles[1]);
        }
    }

    /**
     * 判断点是否在工作区内且不与障碍区冲突
     */
    @Override
    public boolean isObsPointInPolygon(List<MissionItem> polygonPoints, LatLng latLng) {
        // Starts with a ray-cast test of latLng against the given polygon. Only a point that lies
        // inside goes on to the obstacle checks, and the first failing check returns false at
        // once.
        boolean inner;
        inner = isPointInPolygon(polygonPoints, latLng);
        if (inner) {
            List<Mission> obSpaceList = EntityState.getInstance().obSpaceList;
            if (obSpaceList != null) {
                for (int i = 0; i < obSpaceList.size(); i++) {
                    Mission obstaclePolygon = obSpaceList.get(i);
                    // A circular obstacle (radius above zero) is checked through each of its own
                    // stored points, not through latLng. The octagon around each point must stay
                    // clear of the work-area edges with its center inside the work area, and the
                    // point must then pass the distance test using the obstacle's radius.
                    if (obstaclePolygon.getRadius() > 0) {
                        ArrayList<LatLng> latLngs = new ArrayList<>();
                        for (int j = 0; j < obstaclePolygon.getMissionItems().size(); j++) {
                            // Every item of a circular obstacle must be a Waypoint; any other item
                            // type throws a ClassCastException here.
                            Waypoint waypoint = (Waypoint) obstaclePolygon.getMissionItems().get(j);
                            double lat = waypoint.getCoordinate().latitude;
                            double lon = waypoint.getCoordinate().longitude;
                            // The list is reused for each point, so it is cleared before
                            // isInRoute1 fills it with the eight new octagon vertices.
                            latLngs.clear();
                            // isInRoute1 also stores obstaclePolygon in the mission field.
                            // getIntersection, reached through getDistanceInWorkSpace in the next
                            // branch, reads its radius from that field, so this call has to come
                            // first.
                            inner = isInRoute1(latLngs, new LatLng(lat, lon), obstaclePolygon);
                            if (!inner) {
                                return inner;
                            } else {
                                inner = getDistanceInWorkSpace(new com.amap.api.maps.model.LatLng(lat, lon), obstaclePolygon.getRadius());

                                if (!inner) {
                                    return inner;
                                }
                            }
                        }
                    } else {
                        // A polygon obstacle tests latLng itself with a limit of 0. No edge
                        // distance is below 0, so this call returns true and inner stays true.
                        inner = getDistanceInWorkSpace(new com.amap.api.maps.model.LatLng(latLng.latitude, latLng.longitude), 0);

                        if (!inner) {
                            return inner;
                        }
                    }
                }
            }
        }
        return inner;
    }

    /**
     * Returns true only when no edge of the octagon built around lating crosses a work-area edge
     * and the center lies inside the work area. It also stores obstaclePolygon in the shared
     * mission field for getIntersection.
     */
    private boolean isInRoute1(List<LatLng> latLngs, LatLng lating, Mission obstaclePolygon) {
        mission = obstaclePolygon;
        NodePoint nodePoint = new NodePoint(lating.latitude, lating.longitude);
        // The circumradius is the radius divided by cos 22.5°, which puts each octagon edge
        // exactly at the radius from the center; for example, 10 m gives about 10.82 m, so the
        // whole circle fits inside the octagon.
        double radius = mission.getRadius() / Math.cos(Math.toRadians(22.5));
        Mission bordarLine = new Mission();
        for (int i = 0; i < 8; i++) {
            // Bearings 22.5, 67.5, …, 337.5 place a vertex every 45°, so the octagon's edges face
            // north, northeast and the other six main directions.
            NodePoint borderPoint = newCoordFromBearingAndDistance(nodePoint, (i * 45) + 22.5, radius);
            bordarLine.addMissionItem(borderPoint.toWaypoint());
        }
        for (MissionItem missionItem : bordarLine.getMissionItems()) {
            latLngs.add(new LatLng(new NodePoint(missionItem).getLat(), new NodePoint(missionItem).getLon()));
        }
        // When it finds a crossing and obstacle_area is 0, getPoint also drops the last vertex
        // from latLngs; that list is not read again here.
        boolean crosses = getPoint(latLngs);
        boolean accepted = false;
        if (!crosses) {
            // The center is tested in stored coordinates against the route list of the work area.
            boolean inner = isPointInPolygon(entityState.missionWorkSpaceToRouteList, lating);
            if (inner) {
                accepted = true;
            } else {
                accepted = false;
            }
        } else {
            accepted = false;
        }
        return accepted;
    }

    @Override
    public void resume() {
        // The coordinate type is checked first, so existing drawings are redrawn in the current
        // system before new location fixes arrive.
        checkCoordType();
        getGPSOrNetWorkLocation(DroidPlannerApp.context);
    }

    @Override
    public void pause() {
        // the updates that resume asked for stop until the next resume
        ((LocationManager) DroidPlannerApp.context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
    }

    @Override
    public void initData() {

        //初始化之前的电子围栏
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passing true animates the lines and zooms the camera to fit the work area.
                updateWorkSpace(entityState.missionWorkSpace, true);
                updateObstacleSpace(entityState.obSpaceList);
                // Asks the event subscribers to rebuild the route markers from the mission proxy.
                EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_MISSION_PROXY_UPDATE));
                // 断点
                if (EntityState.getInstance().breakPoint.x != 0.0 && EntityState.getInstance().breakPoint.y != 0.0) {
                    // The breakpoint is stored as integers of degrees × 1e7; it is drawn only when
                    // both parts are nonzero, and otherwise any old breakpoint marker is removed.
                    showBreakPoint(EntityState.getInstance().breakPoint);
                } else {
                    removeBreakPoint();
                }
                // 默认模式问题
                changeVehicleMode();
                // Draws the region limit around the home point, if the drone reports one.
                checkRegion();
                showRallyPoint();
                // 显示之前的ab点Marker
                showABpoint(entityState.AB_Point);
                showHomePoint();
                // Centers on the phone's display location kept in the model, which can still be
                // null before the first fix, as goToMyLocation also checks.
                updataCamera();
            }
        }, 500);
    }

    private void updataCamera() {
        mMapContractView.updataCamera(mMapModel.getMyLocation());
    }

    /**
     * 更新添加点的类型
     */
    @Override
    public void updateCenterLaln(int addPointType) {
        // The type is stored in the model first, because addPoint reads it from there and not from
        // its own arguments.
        mMapModel.setAddPointType(addPointType);
        mMapContractView.updateCenterLaln(addPointType);
    }

    /**
     * 添加点
     */
    @Override
    public void addPoint(int pointType, double lat, double lon) {
        // Any point added through this path clears the route-mission flag in the shared state.
        entityState.isRouteMission = false;
        int addPointType = mMapModel.getAddPointType();
        // Cut points (type 4) keep the tapped coordinates as they are; every other type converts
        // back with reTransLocal, so for those types phonell holds stored coordinates.
        if (addPointType == 4) {
            mMapModel.setPhonell(new double[]{lat, lon});
            mMapModel.setPhoneLatLng(new LatLng(mMapModel.getPhonell()[0], mMapModel.getPhonell()[1]));
        } else {
            mMapModel.setPhonell(reTransLocal(lat, lon));
            mMapModel.setPhoneLatLng(new LatLng(mMapModel.getPhonell()[0], mMapModel.getPhonell()[1]));
        }

        // Maps the model's point type to the handler type: 0 to 3 stay the same, 4 becomes 6, and
        // any other value returns without adding anything. For example, a cut-point tap with type
        // 4 reaches addPointByPhone as 6.
        switch (addPointType) {
            case 0://添加作业区点
                addPointType = 0;
                break;
            case 1://添加障碍区点
                addPointType = 1;
                break;
            case 2://添加航线点
                addPointType = 2;
                break;
            case 3://添加集合点
                addPointType = 3;
                break;
            case 4://添加切点
                addPointType = 6;
                break;
            default:
                return;
        }
        // A doPointMode of 0 or 1 always uses phone coordinates (the else branch). Any other value
        // picks the source from connect_Mode, and dotType records the source that was used: 2 for
        // RTK, 1 for the flight controller, 0 for the phone.
        if (EntityState.getInstance().doPointMode != 1&&EntityState.getInstance().doPointMode != 0) {
            switch (EntityState.getInstance().connect_Mode) {
                case 2://RTK 模式
                    addPointByRTK(entityState.rtkPoint, addPointType);
                    // Cleared once used. addPointByRTK returns early for a point that isNull, so a
                    // repeated tap without a new RTK point adds nothing.
                    entityState.rtkPoint.setNull();
                    EntityState.getInstance().dotType = 2;
                    break;
                case 1://飞控模式
                    // The flight-controller position can be null; addPointByFC then shows a toast
                    // instead of adding a point.
                    addPointByFC(addPointType, getDroneApi().getGps().getPosition());
                    EntityState.getInstance().dotType = 1;
                    break;
                case 0://手机模式
                        // pointType 0 is a map tap and uses phonell; -1 adds nothing; any other
                        // value adds at the phone's own position, locationll. dotType is set to 0
                        // in all three cases.
                        switch (pointType) {
                            case 0://地图点击
                                // A tapped point equal to the phone's position produces the error
                                // toast instead of a point.
                                if (MapUtil.equesDouble(mMapModel.getPhonell(), mMapModel.getLocationll())) {
                                    Toast.makeText(DroidPlannerApp.context, R.string.get_position_erro, Toast.LENGTH_SHORT).show();
                                } else {
                                    addPointByPhone(addPointType, mMapModel.getPhonell());
                                }
                                break;
                            case -1:
                                break;
                            default://中心点加点
                                addPointByPhone(addPointType, mMapModel.getLocationll());
                                break;
                        }
                        EntityState.getInstance().dotType = 0;
                    break;
            }
        } else {
            switch (pointType) {
                case 0://地图点击
                    if (MapUtil.equesDouble(mMapModel.getPhonell(), mMapModel.getLocationll())) {
                        Toast.makeText(DroidPlannerApp.context, R.string.get_position_erro, Toast.LENGTH_SHORT).show();
                    } else {
                        addPointByPhone(addPointType, mMapModel.getPhonell());
                    }
                    break;
                case -1:
                    break;
                default://中心点加点
                    addPointByPhone(addPointType, mMapModel.getLocationll());
                    break;
            }
            EntityState.getInstance().dotType = 0;
        }
    }

    /**
     * 手机模式加点
     */
    private void addPointByPhone(int pointType, double[] latlng) {
        // latlng holds latitude at index 0 and longitude at index 1.
        if (latlng == null) {
            Toast.makeText(DroidPlannerApp.context, R.string.get_position_erro, Toast.LENGTH_SHORT).show();
        } else {
            // The default branch covers the work-area and obstacle types. addSpaceData validates
            // and stores the point, and only when it succeeds does addSpacePoint redraw the whole
            // area before the markers are refreshed.
            switch (pointType) {
                case MapUtil.RALLYPOINT://添加集合点
                    addRallyPointData(latlng[0], latlng[1]);
                    break;
                case MapUtil.FRUIT://添加果实点
                    addFruitPoint(latlng[0], latlng[1]);
                    break;
                case MapUtil.WAYPOINT://添加航线点
                    addWaypoint(latlng[0], latlng[1]);
                    break;
                case MapUtil.CUTPOINT://添加切点
                    addCutPoint(latlng[0], latlng[1]);
                    break;
                default://添加作业区点或障碍区点
                    if (addSpaceData(new LatLong(latlng[0], latlng[1]), pointType)) {
                        addSpacePoint(pointType);
                        if (pointType == MapUtil.WORKSPACE) {
                            showWorkMarker();
                        } else if (pointType == MapUtil.OBSTACLESPACE) {
                            showObstacleMarker();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * RTK加点
     */
    private void addPointByRTK(RtkPoint rtkPoint, int pointType) {
        if (rtkPoint.isNull()) {
            return;
        }
        //没有收到过rtk信号
        if (!entityState.rtkFixStatus.equals("")) {
            // Any status other than "RTK" asks the user through showDialog before adding the
            // point; an empty status adds it directly.
            if (entityState.rtkFixStatus.equals("RTK")) {
                dot(pointType, rtkPoint);
            } else {
                //弹出提示框
                showDialog(pointType, rtkPoint);
            }
        } else {
            dot(pointType, rtkPoint);
        }
    }

    /**
     * 按RTK点加点
     */
    public void dot(int pointType, RtkPoint rtkPoint) {
        dot(pointType, rtkPoint.lat, rtkPoint.lon);
    }

    /**
     * 按坐标加点
     */
    private void dot(int pointType, double lat, double lon) {
        // Rally points and route points have their own branches. Every other type, fruit and cut
        // points included, goes through addSpaceData, and only the work-area and obstacle types
        // get redrawn after it.
        if (pointType == MapUtil.RALLYPOINT) {
            addRallyPointData(lat, lon);
        } else if (pointType == MapUtil.WAYPOINT) {
            addWaypoint(lat, lon);
            showMissionMarker();
        } else if (addSpaceData(new LatLong(lat, lon), pointType)) {
            addSpacePoint(pointType);
            if (pointType == MapUtil.WORKSPACE) {
                showWorkMarker();
            } else if (pointType == MapUtil.OBSTACLESPACE) {
                showObstacleMarker();
            }
        }
    }

    /**
     * RTK未固定时确认是否加点
     */
    void showDialog(int pointType, RtkPoint rtkPoint) {
        // The coordinates are copied before the dialog opens, because addPoint calls setNull on
        // the same RtkPoint right after this returns, before the user answers.
        final double lat = rtkPoint.lat;
        final double lon = rtkPoint.lon;
        TextMessageNormalDialog dialog = TextMessageNormalDialog.newInstance(mMapContractView.getStr(0),
                mMapContractView.getStr(1), 1);
        // The dialog cannot be cancelled, so the user has to pick a button, and only the positive
        // button adds the point.
        dialog.setCancelable(false);
        dialog.setTextMessageNormalDialogListerner(new TextMessageNormalDialog.TextMessageNormalDialogListernerImp() {
            @Override
            public void onClickPositive() {
                dot(pointType, lat, lon);
            }

            @Override
            public void onClickNegative() {
            }

            @Override
            public void onDismiss() {
            }
        });
        dialog.show(mMapContractView.getManager(), dialog.TAG);
    }

    /**
     * 连接飞控加点
     */
    private void addPointByFC(int pointType, LatLong latLng) {
        // A null position means the drone has reported no GPS position, so no point is added.
        if (latLng == null) {
            Toast.makeText(DroidPlannerApp.context, R.string.no_drone_location_data, Toast.LENGTH_SHORT).show();
        } else {
            switch (pointType) {
                case MapUtil.RALLYPOINT://添加集合点
                    addRallyPointData(latLng.getLatitude(), latLng.getLongitude());
                    break;
                case MapUtil.FRUIT://添加果实点
                    addFruitPoint(latLng.getLatitude(), latLng.getLongitude());
                    break;
                case MapUtil.WAYPOINT://添加航线点
                    addWaypoint(latLng.getLatitude(), latLng.getLongitude());
                    showMissionMarker();
                    break;
                default://添加作业区点或障碍区点
                    if(addSpaceData(latLng, pointType)){
                        addSpacePoint(pointType);
                        if (pointType == MapUtil.WORKSPACE) {
                            showWorkMarker();
                        } else if (pointType == MapUtil.OBSTACLESPACE) {
                            showObstacleMarker();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 获取航线中的航点和盘旋点
     */
    private List<MissionItem> getWaypoint() {
        // Keeps only Waypoint and Circle items, in proxy order. missionDragend and updateSpace use
        // a single position to index both this list and the model's mission item map built by
        // updateMarkers.
        List<MissionItem> waypoints = new ArrayList<>();
        List<MissionItemProxy> proxies = dpApp.getMissionProxy().getItems();
        int size = proxies.size();
        for (int i = 0; i < size; i++) {
            MissionItem missionItem = proxies.get(i).getMissionItem();
            if (missionItem instanceof Waypoint || missionItem instanceof Circle) {
                waypoints.add(missionItem);
            }
        }
        return waypoints;
    }

    /**
     * 添加果实点
     */
    private void addFruitPoint(double latitude, double longitude) {
        // addFruitPoint returns the new count, which is broadcast so that listeners can show it.
        int size = dpApp.getMissionProxy().addFruitPoint(latitude, longitude);
        Entity.broadcast.sendBroadcast(new Intent("ADD_FRUIT_POINT")
                .putExtra("ADD_FRUIT_POINT", size));
    }

    private void addRallyPointData(double latitude, double longitude) {
        // At most five rally points are allowed, so idx always runs from 0 to 4 in insertion
        // order.
        if (EntityState.getInstance().rallyPoints.size() < 5) {
            RallyPoint rallyPoint = new RallyPoint();
            rallyPoint.idx = (byte) EntityState.getInstance().rallyPoints.size();
            // Stored as fixed-point integers of degrees × 1e7. For example, 22.5431234 becomes
            // 225431234; any valid latitude or longitude fits in an int, since 180 × 1e7 = 1.8e9
            // is below 2,147,483,647.
            rallyPoint.lat = (int) (latitude * 1E7);
            rallyPoint.lng = (int) (longitude * 1E7);
            EntityState.getInstance().rallyPoints.add(rallyPoint);
            showRallyPoint();
            // dotType 3 files the positioning state under rullDep.
            addDevState(entityState.rtkType, 3);
        } else {
            Toast.makeText(DroidPlannerApp.context, R.string.up_to_five_points, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加航线点并刷新Marker
     */
    private void addwayPoint(double lat, double lon) {
        // New route points get an altitude of 1.5. The marker index is the number of markers so
        // far, so the new marker takes the next free index.
        Waypoint waypoint = new Waypoint();
        LatLongAlt coord3D = new LatLongAlt(lat, lon, 1.5);
        waypoint.setCoordinate(coord3D);
        dpApp.getMissionProxy().addWaypoint(waypoint);
        updateMarker(waypoint, paramPre.getIsDraggable(), mMapModel.getRoutePlanMarkerMap().keySet().size(), 0);
    }

    /**
     * 检查工作区和障碍区后加航线点
     */
    private void addWaypoint(double lat, double lon) {
        // latLng stays in stored coordinates for the work-area test. gcj02Lang is the display
        // point from transPosition, which matches obLalngList because updateObstacleSpace fills
        // that list with display points.
        LatLng latLng = new LatLng(lat, lon);
        LatLng gcj02Lang = transPosition(lat, lon);
        // The work area needs at least three points; otherwise no route point can be added.
        if (entityState.worklalngList.size() >= 3) {//工作区域有效
            boolean inner;
            inner = isPointInPolygon(entityState.missionWorkSpaceToRouteList, latLng);
            if (entityState.obLalngList.size() > 0) {//障碍物区域有效
                boolean inside = false;
                for (int i = 0; i < entityState.obLalngList.size(); i++) {
                    // Obstacles with fewer than three points are skipped, and the loop stops at
                    // the first obstacle that contains the point.
                    if (entityState.obLalngList.get(i).size() >= 3) {//考虑多个障碍区域的情况
                        List<LatLng> latLngList = entityState.obLalngList.get(i);
                        inside = MapUtil.PtInPolygon(gcj02Lang, latLngList);
                        if (inside) {//在障碍物范围内
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                //障碍区域内加点
                if (inner) {//在工作区域
                    if (!inside) {//不在所有障碍区域内
                        addwayPoint(lat, lon);
                    } else {
                        Toast.makeText(DroidPlannerApp.context, R.string.infor_obplace_rerbi, Toast.LENGTH_SHORT).show();
                    }
                } else {//不在工作区域
                    Toast.makeText(DroidPlannerApp.context, R.string.not_infor_workplce_rerbi, Toast.LENGTH_SHORT).show();
                }
            } else {//没有障碍区域
                if (inner) {//在工作区域里
                    addwayPoint(lat, lon);
                } else {//不在工作区域
                    Toast.makeText(DroidPlannerApp.context, R.string.not_infor_workplce_rerbi, Toast.LENGTH_SHORT).show();
                }
            }
        } else {//工作区域无效
            Toast.makeText(DroidPlannerApp.context, R.string.no_workplace_point, Toast.LENGTH_SHORT).show();
        }
    }

    private void addCutPoint(double latitude, double longitude) {
        Log.e("ida", "entitySta" + entityState.worklalngList.size());
        // Cut points need the same work area of at least three points as route points do.
        if (entityState.worklalngList.size() >= 3) {
            addCutPointToList(latitude, longitude);
        } else {
            Toast.makeText(DroidPlannerApp.context, R.string.no_workplace_point, Toast.LENGTH_SHORT).show();
        }
    }

    private void addCutPointToList(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // The view receives the coordinates exactly as addPoint stored them for type 4, with no
        // conversion.
        mMapContractView.addCutPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public void disconnected() {
        // Removes every drawing that depends on the drone and resets the breakpoint flag and the
        // cached region center, so both are rebuilt after a reconnect.
        mMapContractView.removeCilcleRegion();
        mMapContractView.removeHomePoint();
        Entity.isBreakPointShowing = false;
        mMapContractView.removeBreakPoint();
        mMapContractView.removeRtkPointBase();
        mMapContractView.clearRTKPoint();
        mMapContractView.removePlane();
        Entity.lastCircleLatLng = null;
    }

    @Override
    public void connect() {
        // Clears the old flight path, waits for a home point to draw the region, and drops the
        // last flight coordinate so the next position starts a fresh calculation.
        mMapContractView.clearFlightPath();
        showRegionView();
        mMapModel.setFlightCoord(null);
        Entity.isLost = false;
    }

    @Override
    public void heartbeatRestored() {
        Entity.isLost = false;
    }

    @Override
    public void unclockChanged() {
        isUnclock();
    }

    @Override
    public void heartbeatTimeout() {
        // Only the drawn path is removed; the distance counters on the drone object are left as
        // they are.
        mMapContractView.clearFlightPath();
    }

    @Override
    public void parametersRefreshEnded() {
        // Redraws the region limit first, because the refreshed parameters can change the home
        // point.
        checkRegion();
        // The connected drone's type-1 no-fly zones from the cloud: once parsed (200) the drone gets
        // zone 0 (MainPresenter.updateNoFlyZoneProgress sends the next on each ack) and the map shows them.
        try {
            new NoFlyZone().updataNoflyFile(dpApp, new Handler(Looper.getMainLooper(), msg -> {
                if (msg.what == 200) {
                    if (!entityState.noflyZoneMap.isEmpty()) {
                        MavLinkWaypoint.sendNoflyZone(entityState.myDrone, 0, 0);
                    }
                    addForbidFlyZone();
                }
                return true;
            }), 1, new File(dpApp.getFilesDir(), "nofly.txt"));
        } catch (Exception e) {
            // Any exception from the zone update is printed, and the map keeps whatever zones it
            // already showed.
            e.printStackTrace();
        }
    }

    @Override
    public void addFlightPathPoint() {
        // A null position means the drone has no fix yet, and nothing is recorded.
        LatLong position = getDroneApi().getGps().getPosition();
        if (position != null) {
            // Stored before the task is queued. The task reads the model's flight coordinate when
            // it runs, so it may see a later position than this one.
            mMapModel.setFlightCoord(position);
            startCalculationThread();
            // 画飞行路径
            updateFlightMarker(transPosition(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public void goToDroneLocation() {
        Drone drone = getDroneApi();
        // A drone that is not connected gets a toast and no camera move.
        if (!drone.isConnected()) {
            Toast.makeText(DroidPlannerApp.context, R.string.msg_connect_first, Toast.LENGTH_SHORT).show();
            return;
        }

        // 飞机当前位置
        final LatLong vehicleLocation = drone.getGps().getPosition();
        if (vehicleLocation == null || vehicleLocation.isNull()) {
            Toast.makeText(DroidPlannerApp.context, R.string.drone_no_location, Toast.LENGTH_SHORT).show();
        } else {
            LatLng latLng = transPosition(vehicleLocation.getLatitude(), vehicleLocation.getLongitude());
            LatLong latLong = new LatLong(latLng.latitude, latLng.longitude);
            // Zoom level 17 is also used by goToMyLocation.
            mMapContractView.updateCamera(latLong, 17);
        }
    }

    @Override
    public void goToMyLocation() {
        // openGPS is tried when GPS is off, but the method goes on with the saved location either
        // way.
        if (!isGPSOpen(DroidPlannerApp.context)) {
            openGPS(DroidPlannerApp.context);
        }
        if (mMapModel.getMyLocation() == null) {
            Toast.makeText(DroidPlannerApp.context, R.string.no_location_information, Toast.LENGTH_SHORT).show();
        } else {
            // The model already holds display coordinates, so no conversion is needed here.
            LatLong latLong = new LatLong(mMapModel.getMyLocationLat(), mMapModel.getMyLocationLng());
            mMapContractView.updateCamera(latLong, 17);
        }
    }


    @Override
    public HashSet<MissionItem> getMarkerInfoList() {

        // Returns a copy, so changes made by the caller do not alter the marker map.
        return new HashSet<>(mMapModel.getRoutePlanMarkerMap().keySet());
    }

    @Override
    public void updateMarkers(List<MissionItemProxy> proxies, boolean draggable) {
        // Both collections are rebuilt on every call, and updateMarker adds each drawn coordinate
        // back to missionList.
        mMapModel.getMissionItemMap().clear();
        EntityState.getInstance().missionList.clear();
        int missionItemCount = proxies.size();
        int missionItemOrder = 0;
        for (int i = 0; i < missionItemCount; i++) {//遍历航线上的点
            if (proxies.size() > i || proxies.get(i) == null) {
                MissionItem item = proxies.get(i).getMissionItem(); //拿到航线上的每一个点
                // Only spatial items of type WAYPOINT or CIRCLE are drawn, with drawable 0 or 1.
                // Other types are skipped and use up no order number.
                if (item instanceof MissionItem.SpatialItem) {
                    MissionItemType type = item.getType();
                    int drawable;
                    switch (type) {
                        case WAYPOINT://普通航点
                            drawable = 0;
                            break;
                        case CIRCLE: {
                            drawable = 1;
                            break;
                        }
                        default:
                            continue;
                    }
                    updateMarker(item, draggable, missionItemOrder, drawable);//刷新航线marker图标

                    if (!entityState.isAddWayPoint) {//在不添加航点的情况下进入
                        //只显示航道的第一个点和最后一个点，

                        if (missionItemOrder == 0 || missionItemOrder == ((missionItemCount - 4) / 2 - 1)) {
                            LatLong coord = ((MissionItem.SpatialItem) item).getCoordinate();
                            LatLng latLng = transPosition(coord.latitude, coord.longitude);
                            mMapContractView.showMissionMarker(missionItemOrder, latLng.latitude, latLng.longitude);
                        }
                    }
                    // Maps each order number to its item; missionDragend and updateSpace look
                    // items up by this position.
                    mMapModel.getMissionItemMap().put(missionItemOrder, item);
                    missionItemOrder++;
                }
            }
        }
    }

    @Override
    public void missionDragend(int position, double lat, double lon) {
        // An empty item map means no markers were built, so the drag is ignored.
        if (!mMapModel.getMissionItemMap().isEmpty()) {
            Entity.isDownloadMission = false;
            // The dropped point is converted back to stored coordinates before it is written.
            double[] doubles = reTransLocal(lat, lon);
            LatLongAlt coord3D = new LatLongAlt(doubles[0], doubles[1], 1);//高度先填写1米
            ((MissionItem.SpatialItem) mMapModel.getMissionItemMap().get(position)).setCoordinate(coord3D);
            ((MissionItem.SpatialItem) getWaypoint().get(position)).setCoordinate(coord3D);
        }
    }

    @Override
    public void clickMarker(int type, int position, double lat, double lon) {
        // Markers can be edited only while the drone is disarmed; clicks while armed do nothing.
        if (!dpApp.getDrone().getState().isArmed()) {//未解锁时才可编辑
            Entity.isDownloadMission = false;
            if (type == MapUtil.WAYPOINT) {//航点添加
                // Keeps the clicked waypoint's display coordinates; updateSpace reads them for the
                // WAYPOINT case.
                EntityState.getInstance().moveMarker = new double[]{lat, lon};
            }

            //更改页面
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SWITCH_EDIT_SET_PLAN).putExtra(MessageEventBusType.EDIT_FRAGMENT_SET, true).putExtra(MessageEventBusType.ADD_POINT_TYPE, type));
            // Posted as sticky, so a subscriber that registers after the page switch still
            // receives the point to move.
            EventBus.getDefault().postSticky(new MessageEventBus(MessageEventBusType.MOVE_POINT).putExtra(MessageEventBusType.MOVE_POINT_POSITON, position).putExtra(MessageEventBusType.ADD_POINT_TYPE, type));
        }
    }

    private Drone getDroneApi() {
        return dpApp.getDrone();
    }

    /**
     * 开启计算线程
     */
    private void startCalculationThread() {
        // Created lazily. Its single thread makes two queued calculations never run at the same
        // time.
        if (singleThreadExecutor == null)
            singleThreadExecutor = Executors.newSingleThreadExecutor();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LatLong preFlight = mMapModel.getFlightCoord();
                // connect sets the flight coordinate to null, and a null value skips the
                // calculation. A copy is taken so later model updates do not change the value
                // being used.
                if (preFlight != null) {
                    LatLong latLong = new LatLong(mMapModel.getFlightCoord());
                    startCalculation(latLong);
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * @param latLong
     */
    private void startCalculation(LatLong latLong) {
        // Flight length grows only while the unlock flag is set, which isUnclock sets when the
        // drone is armed; the home distance is updated in every case.
        if (mMapModel.isUnclock()) {
            calculationFlightLenght(latLong);
        }
        calculationHomeDistance(latLong);
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.FLIGHT_LENGHT));
    }

    /**
     * 计算距离
     *
     * @param latLong
     */
    private void calculationHomeDistance(LatLong latLong) {
        HomePoint homePoint = getDroneApi().getHomePoint();
        // A home point of 0,0 means no home is known, so the distance is cleared. A home with a
        // nonzero latitude but a longitude of 0 falls through both branches and leaves the
        // distance unchanged.
        if (homePoint.getLongitude() == 0.0 && homePoint.getLatitude() == 0.0) {
            getDroneApi().clearDistance();
        } else {
            double distance;
            if (homePoint.getLongitude() != 0) {
                // Both points get altitude 0, so only the horizontal distance is used.
                distance = MathUtils.getDistance(new LatLongAlt(homePoint.getLatitude(), homePoint.getLongitude(), 0), new LatLongAlt(latLong.getLatitude(), latLong.getLongitude(), 0));
                getDroneApi().setDistance(distance);
            }
        }
    }

    /**
     * 计算飞行距离
     *
     * @param latLong
     */
    private void calculationFlightLenght(LatLong latLong) {
        LatLongAlt newLatLongAlt = new LatLongAlt(latLong.getLatitude(), latLong.getLongitude(), 0);
        LatLongAlt oldLatLongAlt = mMapModel.getOldLatLongAlt();
        Double distance;
        // The baseline is null right after arming, because isUnclock resets it. The first point
        // then only becomes the baseline and adds no length.
        if (oldLatLongAlt != null) {
            distance = MathUtils.getDistance(new LatLongAlt(oldLatLongAlt.getLatitude(),
                    oldLatLongAlt.getLongitude(), 0), newLatLongAlt);
            // A NaN or non-positive distance returns before the baseline moves, so repeated
            // identical fixes keep the earlier baseline. For example, a 3 m step adds 3 and an
            // unchanged fix adds nothing.
            if (distance.isNaN() || !(distance > 0)) {
                return;
            }
            getDroneApi().addFlightLenght(distance);
        }
        mMapModel.setOldLatLongAlt(newLatLongAlt);
    }

    @Override
    public void clearMarkers() {
        clearFlightPath();
        removeAllMissionMarker();
    }

    /**
     * 清除航线Marker
     */
    private void removeAllMissionMarker() {
        // The model map is cleared before the view, so the next updateMarker creates new markers
        // instead of moving ones that were removed.
        mMapModel.getRoutePlanMarkerMap().clear();
        mMapContractView.removeAllMissionMarker();
    }

    @Override
    public void removeMarkers(Set<MissionItem> list) {
        //清理所有航线点然后重新添加
        removeAllMissionMarker();
    }

    @Override
    public void updateSpace(int spaceType, int position, boolean animate, boolean lastPoint) {

        switch (spaceType) {

            case MapUtil.WORKSPACE:// 工作区

                updateWorkSpace(entityState.missionWorkSpace, animate);
                break;
            case MapUtil.OBSTACLESPACE: // 更新障碍物区
                updateObstacleSpace(entityState.obSpaceList);
                break;
            case MapUtil.WAYPOINT:// 航点
                // A position of -1 means no point was moved, and only the clickable flag is reset.
                if (position != -1) {
                    //位置在Map中重新 生成Marker
                    JsMarker jsMarker = mMapModel.getRoutePlanMarkerMap().getValue(mMapModel.getMissionItemMap().get(position));
                    if (jsMarker != null) {
                        updateMarker(jsMarker, new LatLng(EntityState.getInstance().moveMarker[0], EntityState.getInstance().moveMarker[1]), paramPre.getIsDraggable(), position);
                        // The marker's display coordinates are converted with Gcj02ToWGS84
                        // whatever the coordinate type, then stored on the matching waypoint at
                        // altitude 1.
                        double[] doubles = coordinateUtil.Gcj02ToWGS84(EntityState.getInstance().moveMarker[0], EntityState.getInstance().moveMarker[1]);
                        BaseSpatialItem wayPoint = (BaseSpatialItem) getWaypoint().get(position);
                        wayPoint.setCoordinate(new LatLongAlt(doubles[0], doubles[1], 1));
                    }
                }
                Entity.clickable = true;
                break;
        }
        // Markers are redrawn only when the caller reports the last point.
        if (lastPoint) {
            mMapContractView.addAllMarker(spaceType);
        }
        Entity.isDownloadMission = false;
    }

    @Override
    public void updateSpace(Intent intent, int pointType) {
        // Missing extras default to the given pointType, position -1 and animation on, and markers
        // are never redrawn from this path.
        int spaceType = intent.getIntExtra("ADD_POINT_TYPE", pointType);
        int position = intent.getIntExtra("MOVE_POINT", -1);
        boolean animate = intent.getBooleanExtra("isDraggable", true);
        updateSpace(spaceType, position, animate, false);
    }

    /**
     * Clear space by type.
     *
     * @param spaceType type
     */
    @Override
    public void clearSpace(int spaceType) {
        mMapContractView.clearSpace(spaceType);
    }

    @Override
    public void clearObstacleSpace(int index) {
        // The view takes a list of indexes, so a single index is wrapped in one.
        List<Integer> list = new ArrayList<>();
        list.add(index);
        mMapContractView.clearObstacleSpace(list);
    }

    @Override
    public void clearWorkMarker() {

    }

    @Override
    public void clearObstacleMarker() {

    }

    /**
     * 重新绘制当前障碍区
     */
    @Override
    public void updateCurrentObstacle(int mIndex, int pointType, boolean animate, boolean lastPoint) {
        // Clears only this obstacle's drawing and rebuilds entityState.obLalng from the obstacle
        // being edited.
        mMapContractView.clearCurrentObstacleSpace(mIndex);
        entityState.obLalng.clear();
        List<LatLong> obpointLatLng = null;
        obpointLatLng = new ArrayList<>();
        lineList = new ArrayList<>();
        List<MissionItem> mMdata = entityState.obSpaceTemp.getMissionItems();
        for (int i = 0, size = mMdata.size(); i < size; i++) {
            LatLongAlt coord3D;
            try {
                // A non-spatial item ends the loop through the caught ClassCastException, so later
                // items are not drawn.
                coord3D = ((MissionItem.SpatialItem) mMdata.get(i)).getCoordinate();
            } catch (Exception e) {
                break;
            }
            LatLng point = transPosition(coord3D.getLatitude(), coord3D.getLongitude());
            lineList.add(i, point);
            obpointLatLng.add(new LatLong(point.latitude, point.longitude));
            entityState.obLalng.add(point);
        }
        showSpaceLines(MapUtil.OBSTACLESPACE, lineList, true, EntityState.getInstance().showSpaceLineType);
        Entity.clickable = true;
        if (lastPoint) {
            mMapContractView.addAllMarker(MapUtil.OBSTACLESPACE);
        }
        Entity.isDownloadMission = false;
    }

    @Override
    public void changeVehicleMode() {
        // A null mode leaves both the stored mode and the path color unchanged.
        VehicleMode mode = getDroneApi().getState().getVehicleMode();
        if (mode == null) {
            return;
        }
        // Starts at 7 so that LAND, which does not set modeInt, still gets 7. The mapping is
        // stabilize 1, altitude hold 2, auto 3, loiter 4, RTL 5, land 7, and any other mode 8.
        int modeInt = 7;
        switch (mode) {
            case COPTER_STABILIZE:
                EntityState.getInstance().Aircraft_mode = 1;
                modeInt = 1;
                break;
            case COPTER_ALT_HOLD:
                EntityState.getInstance().Aircraft_mode = 2;
                modeInt = 2;
                break;
            case COPTER_AUTO:
                EntityState.getInstance().Aircraft_mode = 3;
                modeInt = 3;
                break;
            case COPTER_LOITER:
                EntityState.getInstance().Aircraft_mode = 4;
                modeInt = 4;
                break;
            case COPTER_RTL:
                EntityState.getInstance().Aircraft_mode = 5;
                modeInt = 5;
                break;
            case COPTER_LAND:
                EntityState.getInstance().Aircraft_mode = 7;
                break;
            default:
                EntityState.getInstance().Aircraft_mode = 8;
                modeInt = 8;
                break;
        }
        mMapModel.setPathColor(modeInt);
    }

    /**
     * 移除空间中的点
     */
    @Override
    public void removeSpacePoint(int position, int type, int flag) {
        // -1 for either argument means nothing is selected, so nothing is removed.
        if (position == -1 || type == -1) return;
        // Removing a work-area point redraws the whole area from the mission; other types remove
        // one point in the view.
        if (type == MapUtil.WORKSPACE) {
            clearSpace(type);
            updateWorkSpace(entityState.missionWorkSpace, false);
            //重新添加Marker
            mMapContractView.addAllMarker(type);
        } else {
            if (position != -1)
                mMapContractView.removeSpacePoint(type, position, flag);
        }
    }

    /**
     * 加点成功后更新界面
     */
    @Override
    public void spacePointChanged(int pointType) {
        updateSpace(pointType, -1, true, false);
        // When an obstacle is selected, the view is told its index before the markers are redrawn.
        if (pointType == MapUtil.OBSTACLESPACE && EntityState.getInstance().obstacleIndex != -1) {
            mMapContractView.obstacleIndexChanged(EntityState.getInstance().obstacleIndex);
        }
        mMapContractView.addAllMarker(pointType);
    }

    /**
     * 显示断点
     */
    @Override
    public void addNewBreakWaypoint() {

        // The breakpoint is held as integers of degrees × 1e7; for example, 225431234 becomes
        // 22.5431234.
        double breakPointLat = EntityState.getInstance().breakPoint.x / 1e7;
        double breakPointLon = EntityState.getInstance().breakPoint.y / 1e7;

        if (breakPointLat != 0 && breakPointLon != 0) {
            Entity.isBreakPointShowing = true;
            LatLng latLng = transPosition(breakPointLat, breakPointLon);
            mMapContractView.showBreakPoint(latLng.latitude, latLng.longitude);
        }

    }

    @Override
    public void removeBreakPoint() {
        Entity.isBreakPointShowing = false;
        mMapContractView.removeBreakPoint();
    }

    @Override
    public void zoom() {
        // Zooms to fit the spatial items of the drone's mission; zoomToFit does nothing for an
        // empty list.
        List<LatLong> coords = new ArrayList<>();
        for (MissionItem item : getDroneApi().getMission().getMissionItems()) {
            if (item instanceof MissionItem.SpatialItem) {
                LatLongAlt coordinate = ((MissionItem.SpatialItem) item).getCoordinate();
                coords.add(new LatLong(coordinate.getLatitude(), coordinate.getLongitude()));
            }
        }
        zoomToFit(coords);
    }

    @Override
    public void removeRtkPointBase() {
        mMapContractView.removeRtkPointBase();
    }

    @Override
    public void clearRTKPoint() {
        mMapContractView.clearRTKPoint();
    }

    @Override
    public void addRtkPoint(RtkPoint point, int count) {
        // A null point is ignored. count is passed to the view along with the converted
        // coordinates.
        if (point != null) {
            LatLng latLng = transPosition(point.lat, point.lon);
            mMapContractView.addRtkPoint(count, latLng.latitude, latLng.longitude);
        }
    }

    /**
     * 添加RTK基站Marker
     *
     * @param point 坐标
     */
    @Override
    public void addRtkPointBase(RtkPoint point) {
        if (point != null) {
            LatLng latLng = transPosition(point.lat, point.lon);
            mMapContractView.addRtkPointBase(latLng.latitude, latLng.longitude);
        }
    }

    @Override
    public void clearFlightPath() {
        mMapContractView.clearFlightPath();
    }

    /**
     * 添加集合点
     */
    @Override
    public void showRallyPoint() {
        // With no rally points, the view's rally markers are cleared.
        if (EntityState.getInstance().rallyPoints.size() > 0) {
            clearAllRallyPoint();
            //不能直接迭代list，不然会报错
            List<RallyPoint> list = new ArrayList<>(EntityState.getInstance().rallyPoints);
            for (RallyPoint rallyPoint : list) {
                // The fixed-point values go back to degrees, the reverse of addRallyPointData,
                // before the display conversion.
                LatLng latLng = transPosition(rallyPoint.lat / 1E7, rallyPoint.lng / 1E7);
                mMapContractView.addRallyPoint(rallyPoint.idx, latLng.latitude, latLng.longitude);
            }
            mMapContractView.showRallyPoint();
        } else {
            mMapContractView.clearRallyPoint();
        }

    }

    /**
     * Clear all rally point.
     */
    @Override
    public void clearAllRallyPoint() {
        mMapContractView.clearRallyPoint();
    }

    @Override
    public void obstacleIndexChanged(int obstacleIndex) {
        // obstacleIndex must be a valid index into obSpaceList, otherwise get throws. The chosen
        // obstacle becomes obSpaceTemp, which addSpaceData and addSpacePoint then edit.
        entityState.obSpaceTemp = entityState.obSpaceList.get(obstacleIndex);
        entityState.obstacleIndex = obstacleIndex;
        mMapContractView.obstacleIndexChanged(obstacleIndex);
        mMapContractView.addAllMarker(MapUtil.OBSTACLESPACE);
    }

    /**
     * 显示返航点
     */
    @Override
    public void showHomePoint() {
        HomePoint homePoint = getDroneApi().getHomePoint();
        // The home is shown when either coordinate is nonzero, which is the same test checkRegion
        // uses.
        if (homePoint.getLatitude() != 0.0 || homePoint.getLongitude() != 0.0) {
            LatLng latLng = transPosition(homePoint.getLatitude(), homePoint.getLongitude());
            mMapContractView.showHome(latLng.latitude, latLng.longitude);
            checkRegion();
            // The display coordinates of the home are stored in the shared state as well.
            EntityState.getInstance().MyLocationLantitude = latLng.latitude;
            EntityState.getInstance().MyLocationLongtitude = latLng.longitude;
        }
    }

    /**
     * 添加文件中的飞行轨迹点
     */
    @Override
    public void addFileFlightPathPoint(String[] flightData) {
        // Field 1 is the latitude, 2 the longitude, 3 the yaw and 4 is passed on to the view;
        // field 0 is not read. Double.valueOf throws NumberFormatException on text that is not a
        // number.
        LatLng latLng = transPosition(Double.valueOf(flightData[1]), Double.valueOf(flightData[2]));
        mMapContractView.addFlightPath(latLng.latitude, latLng.longitude, flightData[3], flightData[4]);
        EntityState.getInstance().AircraftCoordinatesLatitude = latLng.latitude;
        EntityState.getInstance().AircraftCoordinatesLongtitude = latLng.longitude;
        EntityState.getInstance().droneYaw = Double.valueOf(flightData[3]);
    }

    /**
     * 显示AB点、AB线及AB断点
     */
    @Override
    public void showABpoint(ABLinePoint abLinePoint) {
        if (abLinePoint != null) {
            // The AB points are held as integers of degrees × 1e7, like the other stored points.
            double aLat = abLinePoint.aLat / 1E7;
            double aLng = abLinePoint.aLng / 1E7;
            double bLat = abLinePoint.bLat / 1E7;
            double bLng = abLinePoint.bLng / 1E7;
            // All zero removes the AB drawings; only A set shows marker 0; only B set shows marker
            // 1; both set draws the line. A mixed case, such as a nonzero aLat with aLng 0,
            // matches no branch and leaves the drawings as they were.
            if (aLat == 0.0 && aLng == 0.0 && bLat == 0.0 && bLng == 0.0) {
                mMapContractView.removeABpoint();
            } else if (aLat != 0.0 && aLng != 0.0 && bLat == 0.0 && bLng == 0.0) {
                LatLng latLng = transPosition(aLat, aLng);
                mMapContractView.showABpoint(0, latLng.latitude, latLng.longitude);
            } else if (aLat == 0.0 && aLng == 0.0 && bLat != 0.0 && bLng != 0.0) {
                LatLng latLng = transPosition(bLat, bLng);
                mMapContractView.showABpoint(1, latLng.latitude, latLng.longitude);
            } else if (aLat != 0.0 && aLng != 0.0 && bLat != 0.0 && bLng != 0.0) {
                LatLng aLatLng = transPosition(aLat, aLng);
                LatLng bLatLng = transPosition(bLat, bLng);
                mMapContractView.showABline(aLatLng.latitude, aLatLng.longitude, bLatLng.latitude, bLatLng.longitude);
            }
            double breakLat = abLinePoint.breakLat / 1E7;
            double breakLng = abLinePoint.breakLng / 1E7;
            if (breakLat != 0.0 && breakLng != 0.0) {
                // Redrawn only when the breakpoint moves. For example, two calls with the same
                // breakpoint draw it once, and a changed value redraws it and updates the cache.
                if (breakLat != breakABLat || breakABLng != breakLng) {
                    breakABLat = breakLat;
                    breakABLng = breakLng;
                    LatLng latLng = transPosition(breakLat, breakLng);
                    mMapContractView.showABbreakpoint(latLng.latitude, latLng.longitude);
                }
            } else {
                breakABLat = 0.0;
                breakABLng = 0.0;
                mMapContractView.removeABbreakpoint();
            }
        }
    }

    private void obstacleUpdate(int j) {
        // Tells the view which obstacle index the points that follow belong to.
        mMapContractView.obstacleIndexChanged(j);
    }

    /**
     * Update workspace path.
     *
     * @param obSpace    workspace
     * @param driving    animated
     */
    private void updateWorkSpace(Mission obSpace, boolean driving) {
        // clear workspace
        clearSpace(MapUtil.WORKSPACE);

        // An empty mission only clears the drawn area; entityState.worklalngList then keeps its
        // previous content.
        List<MissionItem> mMdata = obSpace.getMissionItems();
        if (mMdata.size() > 0) {
            int size = mMdata.size();
            List<LatLng> obpointLatLng = new ArrayList<>();

            //更新工作区域集合
            entityState.worklalngList.clear();
            for (int i = 0; i < size; i++) {
                LatLongAlt coord3D;
                try {
                    coord3D = ((MissionItem.SpatialItem) mMdata.get(i)).getCoordinate();
                } catch (Exception e) {
                    // A non-spatial item ends the loop, so the area is drawn only up to that item.
                    break;
                }
                LatLng point = transPosition(coord3D.getLatitude(), coord3D.getLongitude());
                obpointLatLng.add(i, point);
                entityState.worklalngList.add(point);
            }
            showSpaceLines(MapUtil.WORKSPACE, obpointLatLng, driving, EntityState.getInstance().showSpaceLineType);
            // The camera zooms to the area only when the area is drawn animated.
            if (driving)
                mMapContractView.zoomMapToFit(obpointLatLng);

            Entity.clickable = true;
        }
    }

    /**
     * Update obstacle space.
     *
     * @param obSpaceList obstacle space list
     */
    private void updateObstacleSpace(List<Mission> obSpaceList) {
        mMapContractView.clearAllObstacleSpace();

        if (obSpaceList.size() > 0) {
            // Both shared lists are rebuilt from scratch, in the order of obSpaceList.
            entityState.obLalng.clear();
            entityState.obLalngList.clear();
            List<LatLong> latLongs = new ArrayList<>();
            for (int j = 0; j < obSpaceList.size(); j++) {
                List<LatLng> obpointLatLng = new ArrayList<>();
                obstacleUpdate(j);
                List<MissionItem> mMdata = obSpaceList.get(j).getMissionItems();
                int size = mMdata.size();
                for (int i = 0; i < size; i++) {
                    LatLongAlt coord3D;
                    try {
                        coord3D = ((MissionItem.SpatialItem) mMdata.get(i)).getCoordinate();
                    } catch (Exception e) {
                        break;
                    }

                    LatLng point = transPosition(coord3D.getLatitude(), coord3D.getLongitude());
                    obpointLatLng.add(i, point);
                    latLongs.add(new LatLong(point.latitude, point.longitude));
                    entityState.obLalng.add(point);
                }

                showSpaceLines(MapUtil.OBSTACLESPACE, obpointLatLng, true, EntityState.getInstance().showSpaceLineType);
                // The current list is added and then replaced, so each obstacle owns its own list
                // and obLalng ends up empty and fresh.
                entityState.obLalngList.add(entityState.obLalng);
                entityState.obLalng = new ArrayList<>();
            }
            Entity.clickable = true;
        } else {// 没有障碍物时清除障碍物区域
            // With no obstacles, the drawn obstacle areas are cleared.
            clearAllObstacleSpace();
        }
    }

    /**
     * Generate marker.
     *
     * @param latLng position of marker
     */
    private void generateMarker(MissionItem item, LatLng latLng, boolean draggable, int position, int drawable) {

        // The view draws the marker first, then a JsMarker keyed by the mission item records it
        // for later moves.
        mMapContractView.generateMarker(latLng.latitude, latLng.longitude, draggable, position, drawable);
        mMapModel.getRoutePlanMarkerMap().put(item, new JsMarker(position, latLng, draggable));
    }

    /**
     * Update mission marker.
     */
    private void updateMarker(MissionItem item, boolean draggable, int position, int drawable) {

        // The item must be a SpatialItem; updateMarkers only passes WAYPOINT and CIRCLE items.
        LatLong coord3D = ((MissionItem.SpatialItem) item).getCoordinate();

        double lat = coord3D.getLatitude();
        double lon = coord3D.getLongitude();
        // A point at 0,0 is neither recorded nor drawn.
        if (lat == 0 && lon == 0) {
            return;
        }
        // missionList and mapPoint receive stored coordinates, while the marker itself uses
        // display coordinates.
        EntityState.getInstance().missionList.add(coord3D);
        EntityState.getInstance().mapPoint.put(position, new LatLng(lat, lon));

        JsMarker jsMarker = mMapModel.getRoutePlanMarkerMap().getValue(item);
        LatLng latLng = transPosition(lat, lon);
        // No marker for this item yet means one is created; otherwise the existing marker is moved
        // and re-indexed.
        if (jsMarker == null) {//为空时创建创建新的Marker
            generateMarker(item, latLng, draggable, position, drawable);
        } else {//不为空时修改Marker位置
            updateMarker(jsMarker, latLng, draggable, position);
        }
    }

    private void updateMarker(JsMarker jsMarker, LatLng latLng, boolean draggable, int position) {

        jsMarker.setPosition(latLng);
        jsMarker.setIsDraggable(draggable);
        jsMarker.setIndex(position);

        // marker update
        mMapContractView.updateMarker(latLng.latitude, latLng.longitude, draggable, position);
    }

    @Override
    public void zoomToFit(final List<LatLong> coords) {
        // An empty list leaves the camera where it is.
        if (!coords.isEmpty()) {
            final List<LatLng> points = new ArrayList<>();
            for (LatLong coord : coords) {
                LatLng latLng = DroneHelper.CoordToLatLang(coord);
                latLng = transPosition(latLng.latitude, latLng.longitude);
                points.add(latLng);
            }
            mMapContractView.zoomMapToFit(points);
        }
    }

    @Override
    public void showWorkMarker() {
        mMapContractView.addAllMarker(MapUtil.WORKSPACE);
    }

    @Override
    public void showObstacleMarker() {
        mMapContractView.addAllMarker(MapUtil.OBSTACLESPACE);
    }

    @Override
    public void showMissionMarker() {
        mMapContractView.showMissionMarker();
    }

    @Override
    public void hideMissionMarker() {
        mMapContractView.hideMissionMarker();
    }

    /**
     * Gates the wait loop in updaterNoflyzone: while it is false, the task returns at once if the
     * drone position is unknown.
     */
    private boolean checkDronePosition = false;

    /**
     * 显示飞机附近的禁飞区
     */
    @Override
    public void addForbidFlyZone() {
        // Set before queuing, so the task waits in 500 ms steps until the drone position is known
        // instead of giving up.
        checkDronePosition = true;
        boolean driving = true;
        updaterNoflyzone(EntityState.getInstance().noflyZoneMapToShow, driving);
    }

    @Override
    public void addNearAreaZone() {
        boolean driving = true;
        updateNearzone(EntityState.getInstance().nearAreaMapToShow, driving);
    }

    /**
     * 临近禁飞区域线程任务
     */
    public void updateNearzone(final Map<Integer, Mission> nearAreaMap, final boolean driving) {

        // Runs on Entity.executorService, so the view calls below come from that thread and not
        // from the caller's.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                mMapContractView.clearAllNearZone();

                Log.e("ida", "near" + nearAreaMap.size());
                if (nearAreaMap.size() > 0) {
                    // Reads the map with keys 0 to size − 1; a key that is absent returns null,
                    // and that entry is skipped.
                    for (int j = 0; j < nearAreaMap.size(); j++) {
                        Mission obPolygon = nearAreaMap.get(j);
                        mMapContractView.nearZoneIdChanged(j);

                        LatLng point;
                        if (obPolygon != null) {
                            List<MissionItem> mMdata = obPolygon.getMissionItems();
                            if (mMdata.size() > 0) {
                                // Only the size check needs the first item; coord3D is overwritten
                                // for each item in the loop.
                                LatLongAlt coord3D = ((MissionItem.SpatialItem) mMdata.get(0)).getCoordinate();
                                int size = mMdata.size();
                                List<LatLng> obpointLatLng = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    try {
                                        coord3D = ((MissionItem.SpatialItem) mMdata.get(i)).getCoordinate();
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    point = transPosition(coord3D.getLatitude(), coord3D.getLongitude());
                                    obpointLatLng.add(i, point);
                                }

                                showSpaceLines(MapUtil.NEARAERA, obpointLatLng, driving, EntityState.getInstance().showSpaceLineType);
                            }
                        }

                    }
                }
            }
        });

    }

    /**
     * 禁飞区域线程任务
     */
    public void updaterNoflyzone(final Map<Integer, Mission> noflyMap, final boolean driving) {
        // Clears all drawn zones and then redraws them on Entity.executorService.
        Entity.executorService.execute(new Runnable() {
            @Override
            public void run() {
                mMapContractView.clearAllNoFlyZone();

                if (noflyMap.size() > 0) {
                    LatLongAlt latLongAlt = null;
                    // Loops until a drone position is known, sleeping 500 ms between checks; when
                    // checkDronePosition is false it returns instead of waiting.
                    while (true) {// 等待飞机位置
                        if (EntityState.getInstance().dronePosition == null || EntityState.getInstance().dronePosition.isNull()) {
                            if (!checkDronePosition) {
                                return;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Altitude 0 keeps the distance test horizontal.
                            latLongAlt = new LatLongAlt(EntityState.getInstance().dronePosition.getLatitude(), EntityState.getInstance().dronePosition.getLongitude(), 0);
                            break;
                        }
                    }

                    LatLng point;
                    for (int j = 0; j < noflyMap.size(); j++) {
                        Mission obPolygon = noflyMap.get(j);
                        mMapContractView.noflyZoneIdChanged(j);
                        List<MissionItem> mMdata = obPolygon.getMissionItems();
                        if (mMdata.size() > 0) {
                            LatLongAlt coord3D = ((MissionItem.SpatialItem) mMdata.get(0)).getCoordinate();
                            // Measures from the drone to the zone's first vertex with distance <
                            // 50 000 m, so a zone whose first vertex is exactly 50 km away is
                            // skipped.
                            double distance = EntityState.getInstance().getDistance(latLongAlt, coord3D);
                            // 只显示50公里内的禁飞区
                            if (distance < 50 * 1000) {
                                int size = mMdata.size();
                                List<LatLng> obpointLatLng = new ArrayList<>();
                                for (int i = 0; i < size; i++) {
                                    try {
                                        coord3D = ((MissionItem.SpatialItem) mMdata.get(i)).getCoordinate();
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    point = transPosition(coord3D.getLatitude(), coord3D.getLongitude());
                                    obpointLatLng.add(i, point);
                                }
                                showSpaceLines(MapUtil.NOFLYZONE, obpointLatLng, driving, EntityState.getInstance().showSpaceLineType);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Add space line.
     *
     * @param spaceList spaceList
     * @param animated  animated
     */
    private void showSpaceLines(int type, List<LatLng> spaceList, boolean animated, int lineTopType) {

        // An empty list draws nothing and leaves the previous line of that type as it was.
        int size = spaceList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {

                LatLng latLng = spaceList.get(i);
                // Each point is handed over with its index, and showSpaceLine then draws all the
                // points it received.
                mMapContractView.addPointData(type, i, latLng.latitude, latLng.longitude);
            }
            mMapContractView.showSpaceLine(type, animated, lineTopType);
        }
    }

    /**
     * Used for AMap fixes: coord type 0 keeps the point as it is, and every other type converts
     * with Gcj02ToWGS84.
     */
    public LatLng transPosition2(double lat, double lon) {

        switch (getCoordType()) {
            case 0:
                return new LatLng(lat, lon);
            case 1:
                double[] doubles1 = coordinateUtil.Gcj02ToWGS84(lat, lon);
                return new LatLng(doubles1[0], doubles1[1]);
            default:
                double[] doubles = coordinateUtil.Gcj02ToWGS84(lat, lon);
                return new LatLng(doubles[0], doubles[1]);
        }
    }

    /**
     * Undoes transPosition for each coord type: 0 uses Gcj02ToWGS84, 1 keeps the point, and other
     * values use WGS84ToGcj02.
     */
    public double[] reTransLocal(double lat, double lon) {

        switch (getCoordType()) {
            case 0:
                return coordinateUtil.Gcj02ToWGS84(lat, lon);
            case 1:
                return new double[]{lat, lon};
            default:
                return coordinateUtil.WGS84ToGcj02(lat, lon);
        }
    }

    /**
     * Re-reads the preference on every call, so a changed setting takes effect on the next
     * conversion without a restart. The stored type is left as checkCoordType last set it.
     */
    private int getCoordType() {
        return paramPre.getCoordType();
    }

    private void checkCoordType() {
        int coordType = paramPre.getCoordType();
        // changeCoordType runs only when the stored type differs from the preference. The stored
        // type is then overwritten in both cases.
        if (mMapModel.getCoordType() != coordType) {
            changeCoordType();
        }
        mMapModel.setCoordType(coordType);
    }

    /**
     * 按当前坐标系重新绘制地图元素
     */
    private void changeCoordType() {
        // Redraws everything that depends on the coordinate system: the areas, the route markers
        // (when any exist, through the update event), the breakpoint, the flight path and the
        // phone marker.
        updateSpace(MapUtil.WORKSPACE, 0, true, false);
        updateSpace(MapUtil.OBSTACLESPACE, 0, true, false);
        if (!mMapModel.getRoutePlanMarkerMap().isEmpty()) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ACTION_MISSION_PROXY_UPDATE));
        }
        showBreakPoint(EntityState.getInstance().breakPoint);
        clearFlightPath();
        // The phone marker is redrawn only when a fix has been received.
        if (mMapModel.getMyCoord() != null) {
            EntityState.getInstance().myPosition = new double[]{mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()};
            mMapModel.setMyLocation(transPosition(mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()));
            mMapContractView.addMyLocationMarker(mMapModel.getMyLocation());
        }
    }

    /**
     * 画飞行路径
     */
    private void updateFlightMarker(LatLng latLng) {
        double lat = latLng.latitude;
        double lon = latLng.longitude;
        // Device 9 draws every position with path type -1, whatever the lost state and even at
        // 0,0.
        if (ParamEntity.getInstance(DroidPlannerApp.context).get_select_device() == 9) {
            mMapContractView.addFlightPath(lat, lon, getDroneApi().getAttitude().getYaw(), -1);
        } else if (!Entity.isLost && lat != 0.0 && lon != 0.0) {
            int pump = dpApp.getDrone().getDroidMessage().getPump();
            // Armed with a pump value above 0 gives path type 3, armed without gives 2, and
            // disarmed gives -1.
            int pathType = dpApp.getDrone().getState().isArmed() ? (pump > 0 ? 3 : 2) : -1;
            mMapContractView.addFlightPath(lat, lon, getDroneApi().getAttitude().getYaw(), pathType);
        }
    }

    /**
     * Same drawing as addNewBreakWaypoint, but takes the breakpoint as a parameter; a breakpoint
     * with either part at zero leaves the map as it is.
     */
    private void showBreakPoint(msg_mission_item_breakpoint breakPoint) {
        double breakPointLat = breakPoint.x / 1e7;
        double breakPointLon = breakPoint.y / 1e7;
        if (breakPointLat != 0.0 && breakPointLon != 0.0) {
            Entity.isBreakPointShowing = true;
            LatLng latLng = transPosition(breakPointLat, breakPointLon);
            mMapContractView.showBreakPoint(latLng.latitude, latLng.longitude);
        }
    }


    /**
     * 射线法判断点是否在多边形内
     *
     * @param pointList 多边形顶点集合
     * @return 包含返回true
     */
    private boolean isPointInPolygon(List<MissionItem> pointList, LatLng latLng) {
        List<MissionItem> arr_p = pointList;
        List<Line> relativePoly = new ArrayList<>(arr_p.size());
        //多边形外接矩形，同时生成多边形各边
        double[] range = getRect(arr_p, relativePoly);
        //外接矩形对角线长度，作为射线长度
        double rayLength = MathUtils.getDistance(new LatLong(range[0], range[1]), new LatLong(range[2], range[3]));
        //点P的墨卡托坐标
        double[] newPoint = lonLat_to_Mercator(latLng.latitude, latLng.longitude);
        //射线起点
        double[] rayStart = newport(newPoint[0], newPoint[1], 0, rayLength);
        //定义虚拟的线，终点在P点
        Line ray = new Line(new Point2D.Double(rayStart[1], rayStart[0]), new Point2D.Double(newPoint[1], newPoint[0]));
        int count = 0;
        for (Line poly : relativePoly) {
            if (getPointOfIntersection(ray, poly) != null) {
                count++;
            }
        }
        // An odd number of crossings means inside. For example, a point inside a convex
        // quadrilateral crosses one edge and returns true, while a point to the west of it crosses
        // two and returns false.
        return count % 2 != 0;
    }

    private double[] getRect(List<MissionItem> ladBorderPointsList, List<Line> lineSegments) {
        // The arrays are sized to the whole list, but only Waypoints fill them; x counts the
        // filled entries.
        double[] xpoints = new double[ladBorderPointsList.size()];
        double[] ypoints = new double[ladBorderPointsList.size()];
        int x = 0;
        x = createSegmentList(ladBorderPointsList, xpoints, ypoints, lineSegments);
        double west = xpoints[0];
        double north = ypoints[0];
        double east = xpoints[0];
        double south = ypoints[0];
        int index = 0;
        for (int i = 0; i < x; i++) {
            if (xpoints[i] > east) {
                east = xpoints[i];
            }
            if (xpoints[i] < west) {
                west = xpoints[i];
                // Tracks the westmost vertex, whose index is returned as rect[4].
                index = i;
            }
            if (ypoints[i] > north) {
                north = ypoints[i];
            }
            if (ypoints[i] < south) {
                south = ypoints[i];
            }
        }
        // Returns east, north, west, south, then the index of the westmost vertex as a double.
        double[] rect = new double[5];
        rect[0] = east;
        rect[1] = north;
        rect[2] = west;
        rect[3] = south;
        rect[4] = (double) index;
        return rect;
    }

    /**
     * 创建多边形传入的多边形的直线列表
     *
     * @param ladBorderPointsList
     * @param xpoints
     * @param ypoints
     * @param lineSegments
     * @return 航点数量
     */
    private int createSegmentList(List<MissionItem> ladBorderPointsList, double[] xpoints, double[] ypoints, List<Line> lineSegments) {
        int x;
        x = 0;
        for (MissionItem m : ladBorderPointsList) {
            // Only Waypoint items become vertices; other items are skipped and leave no gap.
            if (m instanceof Waypoint) {
                Waypoint waypoint = (Waypoint) m;
                LatLongAlt coordinate = waypoint.getCoordinate();
                double[] latLongToMercator = lonLat_to_Mercator(coordinate.getLatitude(), coordinate.getLongitude());
                // x holds the easting and y the northing, swapping the order that
                // lonLat_to_Mercator returns.
                xpoints[x] = latLongToMercator[1];
                ypoints[x] = latLongToMercator[0];
                ++x;
            }
        }
        // There is one edge between each pair of consecutive vertices, plus a closing edge from
        // the last vertex to vertex 0. For example, 4 vertices give 0–1, 1–2, 2–3 and 3–0.
        int n = x - 1;
        if (lineSegments != null) {
            int i;
            for (i = 0; i < n; ++i) {
                Point2D.Double pb = new Point2D.Double(xpoints[i], ypoints[i]);
                pb.index = i;
                Point2D.Double pe = new Point2D.Double(xpoints[i + 1], ypoints[i + 1]);
                pe.index = i + 1;
                Line s = createSegments(pb, pe);
                lineSegments.add(s);
            }
            i = n;
            n = 0;
            Point2D.Double pb = new Point2D.Double(xpoints[i], ypoints[i]);
            pb.index = i;
            Point2D.Double pe = new Point2D.Double(xpoints[n], ypoints[n]);
            pe.index = n;
            Line s = createSegments(pb, pe);
            lineSegments.add(s);
        }
        return x;
    }

    private Line createSegments(Point2D.Double pb, Point2D.Double pe) {
        return new Line(pb, pe);
    }

    /**
     * 将经纬度值转换成平面墨卡托投影值
     */
    private double[] lonLat_to_Mercator(double lat, double lon) {
        // Spherical Mercator: index 0 is the northing from the latitude and index 1 the easting
        // from the longitude.
        return new double[]{Math.log(Math.tan((lat + 90.0) * 3.141592653589793 / 360.0)) / 0.017453292519943295
                * 2.003750834789E07 / 180.0, lon * 2.0037508342789E07 / 180.0};
    }


    /**
     * 求两线段交点
     *
     * @param l1
     * @param l2
     * @return 交点，不相交时为null
     */
    private Point2D.Double getPointOfIntersection(Line l1, Line l2) {
        return getPointOfIntersection(l1.p1, l1.p2, l2.p1, l2.p2);
    }

    private Point2D.Double getPointOfIntersection(Point2D p1, Point2D p2, Point2D p3, Point2D p4) {
        double ua, ub;
        // A zero denominator means the segments are parallel or collinear, which returns null; a
        // collinear overlap therefore counts as no crossing.
        double denominator = (p2.getX() - p1.getX()) * (p4.getY() - p3.getY())
                - (p2.getY() - p1.getY()) * (p4.getX() - p3.getX());
        if (denominator == 0)
            return null;
        // ua is the position along the first segment and ub along the second. Both within 0 to 1
        // means the crossing lies on both segments, endpoints included.
        ua = ((p1.getY() - p3.getY()) * (p4.getX() - p3.getX()) - (p1.getX() - p3.getX()) * (p4.getY() - p3.getY()))
                / denominator;
        ub = ((p1.getY() - p3.getY()) * (p2.getX() - p1.getX()) - (p1.getX() - p3.getX()) * (p2.getY() - p1.getY()))
                / denominator;

        if ((ua < 0) || (ua > 1))
            return null;
        if ((ub < 0) || (ub > 1))
            return null;
        // The crossing point is p1 plus ua times the first segment's direction.
        return new Point2D.Double(p1.getX() + (p2.getX() - p1.getX()) * ua, p1.getY() + ua * (p2.getY() - p1.getY()));
    }

    /**
     * 判断两条航线线段是否相交
     */
    private boolean getPointOfIntersection(MissionLine line1, MissionLine line2) {
        // Same parametric test with longitude as x and latitude as y, returning only whether the
        // segments cross. Touching endpoints count, since 0 and 1 are accepted.
        double denominator = (line1.getP2().getLon() - line1.getP1().getLon()) * (line2.getP2().getLat() - line2.getP1().getLat())
                - (line1.getP2().getLat() - line1.getP1().getLat()) * (line2.getP2().getLon() - line2.getP1().getLon());
        if (denominator == 0.0) {
            return false;
        }
        double ua = ((line1.getP1().getLat() - line2.getP1().getLat()) * (line2.getP2().getLon() - line2.getP1().getLon())
                - (line1.getP1().getLon() - line2.getP1().getLon()) * (line2.getP2().getLat() - line2.getP1().getLat()))
                / denominator;
        double ub = ((line1.getP1().getLat() - line2.getP1().getLat()) * (line1.getP2().getLon() - line1.getP1().getLon())
                - (line1.getP1().getLon() - line2.getP1().getLon()) * (line1.getP2().getLat() - line1.getP1().getLat()))
                / denominator;
        return !(ua < 0.0) && !(ua > 1.0) && !(ub < 0.0) && !(ub > 1.0);
    }

    private double[] newport(double lng, double lat, double brng, double dist) {
        // Turns the bearing into a planar angle and moves dist units along it. Bearing 0 gives
        // (lng + about 0, lat + dist), and bearing 90 gives (lng + dist, lat).
        brng = 90 - brng;
        if (brng < 0) brng = brng + 360;
        double[] ss = new double[2];
        ss[0] = lng + Math.cos(brng * 0.01745329238474369) * dist;
        ss[1] = lat + dist * Math.sin(brng * 0.01745329238474369);
        return ss;
    }

    private boolean getPoint(List<LatLng> otherPoint) {
        List<MissionLine> line_1 = new ArrayList<>();
        List<MissionLine> line_2 = new ArrayList<>();
        // Builds the closed edges of the work area; the last vertex joins back to vertex 0.
        for (int i = 0; i < entityState.missionWorkSpaceToRouteList.size(); i++) {
            LatLongAlt coordinate = getCoordinate(i);
            MissionLine missionLine;
            if (i < entityState.missionWorkSpaceToRouteList.size() - 1) {
                LatLongAlt coordinate_1 = getCoordinate(i + 1);
                // Both polygons go through WGS84ToGcj02, so the edges are compared in the same
                // coordinates.
                double[] doubles = coordinateUtil.WGS84ToGcj02(coordinate.latitude, coordinate.longitude);
                double[] doubles_1 = coordinateUtil.WGS84ToGcj02(coordinate_1.latitude, coordinate_1.longitude);
                missionLine = new MissionLine(new NodePoint(doubles[0], doubles[1]), new NodePoint(doubles_1[0], doubles_1[1]));
            } else {
                LatLongAlt coordinate_1 = getCoordinate(0);
                double[] doubles = coordinateUtil.WGS84ToGcj02(coordinate.latitude, coordinate.longitude);
                double[] doubles_1 = coordinateUtil.WGS84ToGcj02(coordinate_1.latitude, coordinate_1.longitude);
                missionLine = new MissionLine(new NodePoint(doubles[0], doubles[1]), new NodePoint(doubles_1[0], doubles_1[1]));
            }
            line_1.add(missionLine);
        }

        for (int i = 0; i < otherPoint.size(); i++) {
            LatLng coordinate = otherPoint.get(i);
            MissionLine missionLine;
            // Consecutive points are joined, and the last point is joined back to vertex 0.
            if (i < otherPoint.size() - 1) {
                LatLng coordinate_1 = otherPoint.get(i + 1);
                double[] doubles = coordinateUtil.WGS84ToGcj02(coordinate.latitude, coordinate.longitude);
                double[] doubles_1 = coordinateUtil.WGS84ToGcj02(coordinate_1.latitude, coordinate_1.longitude);
                missionLine = new MissionLine(new NodePoint(doubles[0], doubles[1]), new NodePoint(doubles_1[0], doubles_1[1]));
            } else {
                LatLng coordinate_1 = otherPoint.get(0);
                double[] doubles = coordinateUtil.WGS84ToGcj02(coordinate.latitude, coordinate.longitude);
                double[] doubles_1 = coordinateUtil.WGS84ToGcj02(coordinate_1.latitude, coordinate_1.longitude);
                missionLine = new MissionLine(new NodePoint(doubles[0], doubles[1]), new NodePoint(doubles_1[0], doubles_1[1]));
            }
            line_2.add(missionLine);
        }

        boolean other = false;
        // Returns true at the first pair of edges that cross; false means no edge of otherPoint
        // crosses the work area.
        for (int i = 0; i < line_1.size(); i++) {
            for (int j = 0; j < line_2.size(); j++) {
                other = getPointOfIntersection(line_1.get(i), line_2.get(j));
                if (other) {
                    // With obstacle_area 0, the last point of otherPoint is dropped. In
                    // addSpaceData that is the obstacle point just added, so a rejected point does
                    // not stay in latLngs. Two points give the edges p0–p1 and p1–p0.
                    if (EntityState.getInstance().obstacle_area == 0) {
                        otherPoint.remove(otherPoint.size() - 1);
                    }
                    return other;
                }
            }
        }
        return other;
    }

    private static LatLongAlt getCoordinate(int i) {
        // Every item of the route list must be a SpatialItem, otherwise the cast throws.
        return ((MissionItem.SpatialItem) EntityState.getInstance().missionWorkSpaceToRouteList.get(i)).getCoordinate();
    }

    /**
     * 判断以该点为中心的正八边形是否与最近的工作区域线段相交
     *
     * @param edgeIndex  最近线段的序号
     * @param otherPoint 中心点
     * @return 相交返回true
     */
    public boolean getIntersection(int edgeIndex, com.amap.api.maps.model.LatLng otherPoint) {
        // Needs worklalngList filled by getDistanceInWorkSpace and the mission field set by
        // isInRoute or isInRoute1. edgeIndex must be a valid index into that list.
        boolean other = false;
        MissionLine line_1;
        // The nearest edge is vertex edgeIndex to edgeIndex + 1, or last to first when edgeIndex is the final
        // index. This matches the order in which getDistanceInWorkSpace built its distances.
        if (edgeIndex + 1 < worklalngList.size()) {
            double[] edgeStart = coordinateUtil.WGS84ToGcj02(worklalngList.get(edgeIndex).latitude, worklalngList.get(edgeIndex).longitude);
            double[] edgeEnd = coordinateUtil.WGS84ToGcj02(worklalngList.get(edgeIndex + 1).latitude, worklalngList.get(edgeIndex + 1).longitude);
            NodePoint nodePoint_1 = new NodePoint(edgeStart[0], edgeStart[1]);
            NodePoint nodePoint_2 = new NodePoint(edgeEnd[0], edgeEnd[1]);
            line_1 = new MissionLine(nodePoint_1, nodePoint_2);
        } else {
            double[] edgeStart = coordinateUtil.WGS84ToGcj02(worklalngList.get(edgeIndex).latitude, worklalngList.get(edgeIndex).longitude);
            double[] edgeEnd = coordinateUtil.WGS84ToGcj02(worklalngList.get(0).latitude, worklalngList.get(0).longitude);
            NodePoint nodePoint_1 = new NodePoint(edgeStart[0], edgeStart[1]);
            NodePoint nodePoint_2 = new NodePoint(edgeEnd[0], edgeEnd[1]);
            line_1 = new MissionLine(nodePoint_1, nodePoint_2);
        }

        List<LatLng> octagonPoints = new ArrayList<>();
        List<MissionLine> line_2 = new ArrayList<>();

        //构造正八边形
        NodePoint nodePoint = new NodePoint(otherPoint.latitude, otherPoint.longitude);
        // The same octagon as isInRoute: a circumradius of radius / cos 22.5° keeps the circle of
        // the obstacle's radius inside it.
        double radius = mission.getRadius() / Math.cos(Math.toRadians(22.5));
        Mission bordarLine = new Mission();
        for (int i = 0; i < 8; i++) {
            NodePoint borderPoint = newCoordFromBearingAndDistance(nodePoint, (i * 45) + 22.5, radius);
            bordarLine.addMissionItem(borderPoint.toWaypoint());
        }
        for (MissionItem missionItem : bordarLine.getMissionItems()) {
            LatLng vertex = new LatLng(new NodePoint(missionItem).getLat(), new NodePoint(missionItem).getLon());
            octagonPoints.add(vertex);
        }

        for (int i = 0; i < octagonPoints.size(); i++) {
            LatLng vertex = octagonPoints.get(i);

            MissionLine missionLine;
            if (i < octagonPoints.size() - 1) {
                LatLng coordinate_1 = octagonPoints.get(i + 1);
                double[] doubles = coordinateUtil.WGS84ToGcj02(vertex.latitude, vertex.longitude);
                double[] doubles_1 = coordinateUtil.WGS84ToGcj02(coordinate_1.latitude, coordinate_1.longitude);
                missionLine = new MissionLine(new NodePoint(doubles[0], doubles[1]), new NodePoint(doubles_1[0], doubles_1[1]));
            } else {
                LatLng coordinate_1 = octagonPoints.get(0);
                double[] doubles = coordinateUtil.WGS84ToGcj02(vertex.latitude, vertex.longitude);
                double[] doubles_1 = coordinateUtil.WGS84ToGcj02(coordinate_1.latitude, coordinate_1.longitude);
                missionLine = new MissionLine(new NodePoint(doubles[0], doubles[1]), new NodePoint(doubles_1[0], doubles_1[1]));
            }
            line_2.add(missionLine);
        }
        // Returns true as soon as any octagon edge crosses the nearest work-area edge.
        for (int i = 0; i < line_2.size(); i++) {
            other = getPointOfIntersection(line_1, line_2.get(i));
            if (other) {
                return other;
            }
        }

        return other;
    }

    /**
     * Distance in work space.
     *
     * @param latLng position
     * @param distance  distance
     * @return true or false
     */
    private boolean getDistanceInWorkSpace(com.amap.api.maps.model.LatLng latLng, double distance) {
        // All three field lists are rebuilt on each call, and getIntersection then reads
        // worklalngList.
        worklalngList.clear();
        distanceList.clear();
        unsortedDistanceList.clear();
        for (MissionItem missionItem : entityState.missionWorkSpaceToRouteList) {
            // Only Waypoint items become work-area vertices.
            if (missionItem instanceof Waypoint) {
                Waypoint waypoint = (Waypoint) missionItem;
                LatLongAlt coord3D = waypoint.getCoordinate();
                com.amap.api.maps.model.LatLng latLng1 = new com.amap.api.maps.model.LatLng(coord3D.getLatitude(), coord3D.getLongitude());
                worklalngList.add(latLng1);
            }
        }

        // Rounds to two decimals with US symbols, so the text always uses a dot and Double.valueOf
        // can parse it on any device locale; for example, 3.456 becomes 3.46.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        for (int i = 0; i < worklalngList.size(); i++) {
            // The last vertex is measured against the edge that closes back to vertex 0, then the
            // loop ends.
            if (i + 1 >= worklalngList.size()) {
                //构造距离进行排序--得到最短距离，选最短距离
                distanceList.add(Double.valueOf(df.format(pointToLine(worklalngList.get(i), worklalngList.get(0), latLng))));
                unsortedDistanceList.add(Double.valueOf(df.format(pointToLine(worklalngList.get(i), worklalngList.get(0), latLng))));
                break;
            } else {
                distanceList.add(Double.valueOf(df.format(pointToLine(worklalngList.get(i), worklalngList.get(i + 1), latLng))));
                unsortedDistanceList.add(Double.valueOf(df.format(pointToLine(worklalngList.get(i), worklalngList.get(i + 1), latLng))));
            }
        }
        //先对集合进行排序
        Collections.sort(distanceList);
        int max = 0;
        // max ends as the last index whose value equals the smallest distance. For example,
        // [12.34, 3.10, 3.10] gives 2.
        for (int i = 0; i < unsortedDistanceList.size(); i++) {
            if (Double.doubleToLongBits(distanceList.get(0)) == Double.doubleToLongBits(unsortedDistanceList.get(i))) {
                max = i;
            }
        }
        // The list is sorted in ascending order, so any distance below the limit means the
        // smallest is too. The test then comes down to whether the nearest edge is closer than the
        // limit and the octagon crosses it. A limit of 0 always returns true.
        for (int i = 0; i < distanceList.size(); i++) {
            if (distanceList.get(i) < distance && getIntersection(max, latLng)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Point to line.
     *
     * @param s1     start point
     * @param n1     end point
     * @param aPoint another point
     * @return point to line
     */
    private double pointToLine(com.amap.api.maps.model.LatLng s1, com.amap.api.maps.model.LatLng n1, com.amap.api.maps.model.LatLng aPoint) {
        // Heron's formula: a is the segment length and b and c the distances to the point, in
        // metres from AMapUtils.
        float a = AMapUtils.calculateLineDistance(s1, n1);
        float b = AMapUtils.calculateLineDistance(n1, aPoint);
        float c = AMapUtils.calculateLineDistance(aPoint, s1);

        float p = (a + b + c) / 2;
        // The result is the triangle's height on a, which is the distance to the infinite line
        // through s1 and n1. For example, a = 6 and b = c = 5 give p = 8, area 12 and height 4.
        return 2 / a * Math.sqrt((p - a) * p * (p - b) * (p - c));
    }

    private void checkRegion() {

        HomePoint homePoint = getDroneApi().getHomePoint();
        // Either coordinate being nonzero counts as a known home. The display point is cached in
        // lastCircleLatLng and passed with fromHome false, since it is already converted.
        if (homePoint.getLatitude() != 0 || homePoint.getLongitude() != 0) {
            Entity.lastCircleLatLng = transPosition(homePoint.getLatitude(), homePoint.getLongitude());
            boolean fromHome = false;
            showRegionCircle(Entity.lastCircleLatLng.latitude, Entity.lastCircleLatLng.longitude, fromHome);
        }
    }

    /**
     * 判断是否「解锁」，心跳信息变化时调用
     */
    private void isUnclock() {
        State state = getDroneApi().getState();
        if (state != null) {
            // Arming resets the flight length, the distance and the timer, and clears the path;
            // the null baseline makes the next point start a fresh length.
            if (state.isArmed()) {//已解锁
                mMapModel.setUnclock(true);
                mMapModel.setOldLatLongAlt(null);
                // clearLenght distance timer
                getDroneApi().clearLenght();
                getDroneApi().clearDistance();
                getDroneApi().resetFlightTimer();
                clearFlightPath();
            } else {
                mMapModel.setUnclock(false);
            }
        }
    }

    /**
     * 显示防区
     */
    private void showRegionCircle(double lat, double lon, boolean isFromHome) {
        // With the region limit disabled in preferences, any region drawing is cleared.
        if (paramPre.getRegionLimitedAble()) {
            // Raw home coordinates are converted and cached here; callers passing display
            // coordinates use false.
            if (isFromHome) {
                Entity.lastCircleLatLng = transPosition(lat, lon);
                lat = Entity.lastCircleLatLng.latitude;
                lon = Entity.lastCircleLatLng.longitude;
            }
            // Parsed as a float and then truncated, so "3.0" gives 3; text that is not a number
            // throws NumberFormatException.
            int showType = (int) Float.parseFloat(paramPre.getRegionLimitedType());
            if (showType == 0) {
                mMapContractView.clearRegion();
            } else {
                double radius = Double.valueOf(paramPre.getRegionLimitedRadius());

                // Types 2 and 3 draw the radius circle, types 1 and 3 the height limit, and type 0
                // clears both.
                if ((showType == 2) || (showType == 3)) {
                    mMapContractView.showCilcleRegion(radius, new LatLng(lat, lon));
                } else {
                    mMapContractView.removeCilcleRegion();
                }
                if ((showType == 1) || (showType == 3)) {
                    mMapContractView.showHightRegion(paramPre.getRegionLimitedHeight());
                } else {
                    mMapContractView.removeHightRegion();
                }

            }
        } else {
            mMapContractView.clearRegion();
        }
    }

    /**
     * 连接飞控后等待返航点再显示防区
     */
    private void showRegionView() {
        // new Handler() uses the looper of the calling thread, and each check runs 300 ms after it
        // is posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dpApp.getDrone().isConnected()) {
                    HomePoint homePoint = getDroneApi().getHomePoint();
                    // Here both coordinates must be nonzero, a stricter test than checkRegion
                    // uses.
                    if (homePoint.getLatitude() == 0 || homePoint.getLongitude() == 0) {
                        // Allows up to five re-posts: the first check plus five retries, about 1.8
                        // s in all, then it gives up and resets the counter.
                        if (tryTime < 5) {
                            tryTime++;
                            showRegionView();
                        } else {
                            tryTime = 0;
                        }
                    } else {
                        tryTime = 0;
                        boolean fromHome = true;
                        showRegionCircle(homePoint.getLatitude(), homePoint.getLongitude(), fromHome);
                    }
                }
            }
        }, 300);
    }


    private void addSpacePoint(int spaceType) {
        // Clears the drawn area and redraws the whole area from its source mission, not just the
        // new point.
        clearSpace(spaceType);
        Mission pathProvider = null;
        List<LatLng> latLngs = new ArrayList<>();
        switch (spaceType) {
            case MapUtil.WORKSPACE: {
                pathProvider = entityState.missionWorkSpace;
                break;
            }
            case MapUtil.OBSTACLESPACE: {
                pathProvider = entityState.obSpaceTemp;
                break;
            }
            default:
                // Any type other than work area or obstacle returns without drawing or
                // broadcasting.
                return;
        }

        for (MissionItem item : pathProvider.getMissionItems()) {
            // Every item of the source mission must be a Waypoint, otherwise the cast throws.
            Waypoint waypoint = (Waypoint) item;
            LatLongAlt coord3D = waypoint.getCoordinate();
            LatLng latLng = transPosition(coord3D.getLatitude(), coord3D.getLongitude());
            latLngs.add(latLng);
        }
        showSpaceLines(spaceType, latLngs, true, EntityState.getInstance().showSpaceLineType);
        if (spaceType == MapUtil.WORKSPACE) {
            // A changed work area refreshes the route list that the containment tests read, and
            // the start point goes back to 0.
            entityState.updateWorkSpaceToRouteList();
            ParamEntity.getInstance(DroidPlannerApp.context).setStartPoint(0);
        }
        Entity.broadcast.sendBroadcast(new Intent("ADD_POINT_COMPLATE"));
    }

    // 障碍区加点时的临时点集
    private List<LatLng> latLngs = null;

    private boolean addSpaceData(LatLong latLng, int pointType) {
        // Each call creates a fresh pending waypoint at the configured waypoint altitude.
        pendingWaypoint = new Waypoint();
        pendingWaypoint.setCoordinate(new LatLongAlt(latLng.getLatitude(), latLng.getLongitude(), EntityState.getInstance().waypointAltitude.floatValue()));
        // A work-area point is always accepted: it is added to the mission, its positioning state
        // is recorded, and the raw point is added to entityState.worklalngList.
        if (pointType == MapUtil.WORKSPACE) {
            entityState.missionWorkSpace.addMissionItem(pendingWaypoint);
            addDevState(entityState.rtkType, 0);
            entityState.worklalngList.add(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            return true;
        } else if (pointType == MapUtil.OBSTACLESPACE) {
            LatLng obPoint = new LatLng(latLng.getLatitude(), latLng.getLongitude());

            // With selection_type 0, obstacle_area picks polygon (0) or circle; other selection
            // types decide from obSpaceTemp.getIsCircle().
            if (EntityState.getInstance().selection_type == 0) {
                boolean valid;
                // With a work area of two points or fewer, an obstacle point under selection_type
                // 0 is accepted with no checks at all.
                if (EntityState.getInstance().missionWorkSpaceToRouteList.size() > 2) {
                    //判断该点和工作区域的两个线段的距离，如果距离都小于指定距离时则不允许加点
                    if (EntityState.getInstance().obstacle_area == 0) {

                        // An empty obstacle means a new one is starting, so the point list starts
                        // again.
                        if (EntityState.getInstance().obSpaceTemp.size() == 0)
                            latLngs = new ArrayList<>();
                        latLngs.add(obPoint);
                        // The first point gets a point-in-polygon test. From the second point on,
                        // the whole outline is tested for crossings with the work-area edges, and
                        // a crossing also drops the point from latLngs through getPoint.
                        if (latLngs.size() < 2) {
                            valid = isPointInPolygon(EntityState.getInstance().missionWorkSpaceToRouteList, obPoint);
                        } else {
                            boolean obstacle_area = getPoint(latLngs);
                            if (obstacle_area) {
                                valid = false;

                            } else {
                                valid = true;
                            }
                        }
                        //检查指定距离
                        if (valid) {
                            // A limit of 0 makes this check pass in every case.
                            valid = getDistanceInWorkSpace(new com.amap.api.maps.model.LatLng(obPoint.latitude, obPoint.longitude), 0);
                        }
                    } else {
                        latLngs = new ArrayList<>();
                        // A circular obstacle tests the octagon built with obSpaceTemp's radius
                        // around the point.
                        valid = isInRoute(latLngs, obPoint);
                        //检查指定距离
                        if (valid) {
                            // A limit of 5 rejects the point when the nearest edge is under 5 m
                            // and the octagon crosses it. removeObs then takes the whole circular
                            // obstacle back.
                            valid = getDistanceInWorkSpace(new com.amap.api.maps.model.LatLng(obPoint.latitude, obPoint.longitude), 5);
                            if (!valid) {
                                removeObs(obPoint);
                                EntityState.getInstance().isDotSuc = false;
                                Toast.makeText(activity, activity.getString(R.string.msg_10), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                    // Any other failure shows the second message. isDotSuc tells other code
                    // whether the last point was accepted.
                    if (!valid) {
                        EntityState.getInstance().isDotSuc = false;
                        Toast.makeText(activity, activity.getString(R.string.msg_11), Toast.LENGTH_SHORT).show();
                        return false;
                    } else {
                        EntityState.getInstance().isDotSuc = true;
                    }
                }
            } else {
                boolean valid;
                // A polygon obstacle tests only this point for containment, then applies the
                // distance check with limit 0.
                if (EntityState.getInstance().obSpaceTemp.getIsCircle() == 0) {

                    valid = isPointInPolygon(EntityState.getInstance().missionWorkSpaceToRouteList, obPoint);

                    if (valid) {
                        //检查指定距离
                        valid = getDistanceInWorkSpace(new com.amap.api.maps.model.LatLng(obPoint.latitude, obPoint.longitude), 0);
                    }
                } else {
                    latLngs = new ArrayList<>();
                    valid = isInRoute(latLngs, obPoint);
                    //检查指定距离
                    if (valid) {
                        valid = getDistanceInWorkSpace(new com.amap.api.maps.model.LatLng(obPoint.latitude, obPoint.longitude), 5);
                        if (!valid) {
                            removeObs(obPoint);
                            EntityState.getInstance().isDotSuc = false;
                            Toast.makeText(activity, activity.getString(R.string.msg_10), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                }
                if (!valid) {
                    EntityState.getInstance().isDotSuc = false;
                    Toast.makeText(activity, activity.getString(R.string.msg_11), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    EntityState.getInstance().isDotSuc = true;
                }
            }
            // An accepted obstacle point joins the obstacle being edited, its positioning state is
            // recorded, and the raw point goes into obLalng.
            entityState.obSpaceTemp.addMissionItem(pendingWaypoint);
            addDevState(entityState.rtkType, 1);
            entityState.obLalng.add(obPoint);
        }
        return true;
    }

    /**
     * 移除最后一个障碍区
     */
    private void removeObs(LatLng latLng) {
        // Expects at least one entry in both obSpaceList and obLalngList. The last of each is
        // removed, the center is posted with removeRound, and the obstacle being edited is
        // cleared.
        EntityState.getInstance().obSpaceList.remove(EntityState.getInstance().obSpaceList.size() - 1);
        EntityState.getInstance().obLalngList.remove(EntityState.getInstance().obLalngList.size() - 1);
        EventBus.getDefault().post(new MessageEventBus("removeRound").putExtra("latitude", latLng.latitude).putExtra("longitude", latLng.longitude));
        EntityState.getInstance().obSpaceTemp.clear();
    }


    private boolean isInRoute(List<LatLng> latLngs, LatLng lating) {
        // Also stores obSpaceTemp in the shared mission field, which getIntersection reads for the
        // radius.
        mission = EntityState.getInstance().obSpaceTemp;
        NodePoint nodePoint = new NodePoint(lating.latitude, lating.longitude);
        double radius = mission.getRadius() / Math.cos(Math.toRadians(22.5));
        Mission bordarLine = new Mission();
        for (int i = 0; i < 8; i++) {
            NodePoint borderPoint = newCoordFromBearingAndDistance(nodePoint, (i * 45) + 22.5, radius);
            bordarLine.addMissionItem(borderPoint.toWaypoint());
        }
        for (MissionItem missionItem : bordarLine.getMissionItems()) {
            latLngs.add(new LatLng(new NodePoint(missionItem).getLat(), new NodePoint(missionItem).getLon()));
        }
        boolean crosses = getPoint(latLngs);
        boolean accepted = true;
        if (!crosses) {
            boolean inner = isPointInPolygon(EntityState.getInstance().missionWorkSpaceToRouteList, lating);
            if (inner) {
                accepted = true;
            } else {
                accepted = false;
            }
        } else {
            accepted = false;
        }
        // On rejection the pending point is added first, so the obstacle has an item 0. That item
        // is read as the center sent with removeRound before removeObs clears the obstacle.
        if (!accepted) {
            EntityState.getInstance().isDotSuc = false;
            entityState.obSpaceTemp.addMissionItem(pendingWaypoint);
            addDevState(entityState.rtkType, 1);
            entityState.obLalng.add(lating);
            Waypoint missionItem = (Waypoint) mission.getMissionItem(0);
            double lat = missionItem.getCoordinate().latitude;
            double lon = missionItem.getCoordinate().longitude;
            removeObs(new LatLng(lat, lon));
        }
        return accepted;
    }

    private NodePoint newCoordFromBearingAndDistance(NodePoint initialCoord, double bearing, double distance) {
        // Great-circle destination on a sphere of radius 6378137 m, with bearing 0 north and 90
        // east. For example, 6378.137 m is 0.001 radians of arc.
        double distanceRadians = distance / 6378137.0;
        double bearingRadians = Math.toRadians(bearing);
        double initialLatRadians = Math.toRadians(initialCoord.getLat());
        double initialLongRadians = Math.toRadians(initialCoord.getLon());

        double newLatRadians = Math.asin(Math.sin(initialLatRadians) * Math.cos(distanceRadians) + Math.cos(initialLatRadians) * Math.sin(distanceRadians) * Math.cos(bearingRadians));
        double newLongRadians = initialLongRadians + Math.atan2(Math.sin(bearingRadians) * Math.sin(distanceRadians) * Math.cos(initialLatRadians), Math.cos(distanceRadians) - Math.sin(initialLatRadians) * Math.sin(newLatRadians));

        return new NodePoint(Math.toDegrees(newLatRadians), Math.toDegrees(newLongRadians));
    }

    /**
     * 记录打点时的定位状态
     */
    private void addDevState(int rtkType, int dotType) {
        Map<String, String> stringMap = new HashMap<>();
        // doPointMode 1 records fixed values. Otherwise connect mode 1 uses Entity.fixType, mode 2
        // uses rtkType and gpsTypeZHD, and mode 0 records only dep.
        if (EntityState.getInstance().doPointMode == 1) {
            stringMap.put("rtkType", "20");
            stringMap.put("dep", "-1");
        } else {
            switch (EntityState.getInstance().connect_Mode) {
                case 1:
                    // fixType 2 to 6 map to "32" to "36"; any other value records "-1".
                    switch (Entity.fixType) {
                        case 2:
                            stringMap.put("rtkType", "32");
                            break;
                        case 3:
                            stringMap.put("rtkType", "33");
                            break;
                        case 4:
                            stringMap.put("rtkType", "34");
                            break;
                        case 5:
                            stringMap.put("rtkType", "35");
                            break;
                        case 6:
                            stringMap.put("rtkType", "36");
                            break;
                        default:
                            stringMap.put("rtkType", "-1");

                    }
                    break;
                case 0:
                    break;
                case 2:
                    // Only rtkType 1 and 0 set an rtkType entry; other values leave it out.
                    switch (rtkType) {
                        case 1:
                            switch (EntityState.getInstance().gpsTypeZHD) {
                                case "1":
                                    stringMap.put("rtkType", "11");
                                    break;
                                case "2":
                                    stringMap.put("rtkType", "12");
                                    break;
                                case "4":
                                    stringMap.put("rtkType", "14");
                                    break;
                                case "5":
                                    stringMap.put("rtkType", "15");
                                    break;
                                default:
                                    stringMap.put("rtkType", "-1");
                            }
                            break;
                        case 0:
                            switch (EntityState.getInstance().gpsTypeZHD) {
                                case "3":
                                case "NA":
                                case "AN":
                                case "DA":
                                case "AA":
                                case "1":
                                case "2":
                                    stringMap.put("rtkType", "03");
                                    break;
                                case "4":
                                    stringMap.put("rtkType", "04");
                                    break;
                                default:
                                    stringMap.put("rtkType", "-1");
                            }
                            break;
                    }
                    break;
            }
            stringMap.put("dep", String.valueOf(Entity.dep));
        }

        // dotType 0 files the record under work, 1 under obstacle, 3 under rally; any other value
        // discards it.
        switch (dotType) {
            case 0:
                entityState.workDep.add(stringMap);
                break;
            case 1:
                entityState.obDep.add(stringMap);
                break;
            case 3:
                entityState.rullDep.add(stringMap);
                break;
        }
    }

    private void initLoc(Context context) {
        // Any earlier client is stopped and destroyed first, so only one AMap client delivers
        // fixes to this presenter.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //持续定位
        mLocationOption.setOnceLocation(false);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

        //启动定位
        mLocationClient.startLocation();
    }

    LocationManager mLocationManager;

    /**
     * Asks for GPS updates with no minimum time and a 1 m minimum distance. Without either
     * location permission it returns, and any exception is ignored.
     */
    private void intitLocationManager() {
        try {
            LocationManager locationManager = (LocationManager) DroidPlannerApp.context.getSystemService(Context.LOCATION_SERVICE);
            if (ActivityCompat.checkSelfPermission(dpApp, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(dpApp, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1, locationListener);
        } catch (Exception ex) {
        }
    }

    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Set by activate and cleared by deactivate.
     */
    private OnLocationChangedListener mListener = null;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null fix is ignored entirely.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //可在其中解析amapLocation获取相应内容。
                mMapModel.setMyCoord(aMapLocation);
                // myPosition keeps the raw fix; the display point goes through transPosition2,
                // because it comes from the AMap client.
                EntityState.getInstance().myPosition = new double[]{mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()};
                mMapModel.setMyLocation(transPosition2(mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()));
                EntityState.getInstance().Lantitude = mMapModel.getMyLocationLat();
                EntityState.getInstance().Longtitude = mMapModel.getMyLocationLng();
                // The point under the phone marker, converted back as map taps are, is kept for
                // phone points and for comparison with map taps, which addPoint uses to detect "no fix".
                mMapModel.setLocationll(reTransLocal(mMapModel.getMyLocationLat(), mMapModel.getMyLocationLng()));
                mMapContractView.addMyLocationMarker(mMapModel.getMyLocationLat(), mMapModel.getMyLocationLng(), getPhoneType());
            } else {
                //定位失败时显示之前保存的位置
                if (EntityState.getInstance().Lantitude != 0.0 && EntityState.getInstance().Longtitude != 0.0) {
                    mMapContractView.addMyLocationMarker(EntityState.getInstance().Lantitude, EntityState.getInstance().Longtitude, getPhoneType());
                }
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener is only stored here; updates start from initLoc and resume, not from
        // activate.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * 判断GPS是否打开
     *
     * @param context
     * @return
     */
    private boolean isGPSOpen(Context context) {
        // Reports only whether the GPS provider is enabled, not whether a fix exists.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }

    /**
     * 强制开启GPS定位
     *
     * @param context
     */
    private void openGPS(Context context) {
        Intent gpsIntent = new Intent();
        // Broadcasts to the settings widget provider through a PendingIntent. A cancelled intent
        // is printed and the GPS state is left as it was.
        gpsIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
        gpsIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private LocationListener locationListener = new LocationListener() {
        // 当坐标改变时触发此函数
        @Override
        public void onLocationChanged(Location location) {
            // The raw fix is kept whether or not it replaces the current best one.
            MapPresenter.this.location = location;
            // Compared with the model's current fix; a worse fix only redraws the last saved
            // marker.
            if (isBetterLocation(location, mMapModel.getMyCoord())) {
                mMapModel.setMyCoord(location);
                EntityState.getInstance().myPosition = new double[]{location.getLatitude(), location.getLongitude()};
                // LocationManager fixes go through transPosition, while AMap fixes go through
                // transPosition2.
                mMapModel.setMyLocation(transPosition(mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()));
                EntityState.getInstance().Lantitude = mMapModel.getMyLocationLat();
                EntityState.getInstance().Longtitude = mMapModel.getMyLocationLng();
                // Here locationll holds the raw fix, whereas the AMap path stores reTransLocal of
                // the display point.
                mMapModel.setLocationll(new double[]{mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()});

                mMapContractView.addMyLocationMarker(mMapModel.getMyLocationLat(), mMapModel.getMyLocationLng(), getPhoneType());
            } else {
                if (EntityState.getInstance().Lantitude != 0.0 && EntityState.getInstance().Longtitude != 0.0) {
                    mMapContractView.addMyLocationMarker(EntityState.getInstance().Lantitude, EntityState.getInstance().Longtitude, getPhoneType());
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    };

    /**
     * Used both as the time threshold in isBetterLocation and as the update interval in
     * getGPSOrNetWorkLocation.
     */
    private static final int TWO_SECONDS = 2000;

    /**
     * 获取到的GPS位置判断
     *
     * @param location
     * @param currentBestLocation 当前定位的后的最佳定位
     * @return 如果传入的定位比现在精度更高或者时间上更新则定义为实时的定位
     */
    protected boolean isBetterLocation(Location location, Location currentBestLocation) {
        //如果之前还没有定位这把当前的location赋值为实时定位
        if (currentBestLocation == null) {
            return true;
        }
        //存在之前的定位计算两次定位的时间差
        long timeDelta = location.getTime() - currentBestLocation.getTime();

        // More than 2 s newer is accepted whatever its accuracy, and more than 2 s older is
        // rejected.
        boolean isSignificantlyNewer = timeDelta > TWO_SECONDS;
        boolean isSignificantlyOlder = timeDelta < -TWO_SECONDS;
        //判断时间上是否更新
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        //判断精度
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;//定位精度更差
        boolean isMoreAccurate = accuracyDelta < 0;//定位精度更好
        // Worse by more than 200 m blocks even the same-provider rule below.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // 判断提供位置的providers是否一致
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        // 精度更高则采用；时间更新时，精度不差或同一provider且精度差得不多也采用
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * 根据provider字符串判断两次定位时候providers是否相同
     *
     * @param provider1 第一次定位的provider
     * @param provider2 第二次定位的provider
     */

    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider; a null and a named one do not.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private void getGPSOrNetWorkLocation(Context context) {
        try {

            String localtionProvider;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // 没有定位权限时申请权限
            if (ActivityCompat.checkSelfPermission(dpApp, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(dpApp, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Requests both permissions with code 1 and returns with no updates started; the
                // method does nothing more until it is called again with permission.
                ActivityCompat.requestPermissions(dpApp, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
            List<String> providers = locationManager.getProviders(true);
            // Prefers GPS, then network, then passive; with none enabled, it returns with no
            // updates.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                localtionProvider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                localtionProvider = LocationManager.NETWORK_PROVIDER;
            } else {
                if (providers.contains(LocationManager.PASSIVE_PROVIDER)) {
                    localtionProvider = LocationManager.PASSIVE_PROVIDER;
                } else
                    return;
            }


            Location location = locationManager.getLastKnownLocation(localtionProvider);
            // Without a last known fix, the AMap client is started instead.
            if (location != null) {
                mMapModel.setMyCoord(locationManager.getLastKnownLocation(localtionProvider));
                EntityState.getInstance().myPosition = new double[]{mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()};
                mMapModel.setMyLocation(transPosition(mMapModel.getMyCoordLat(), mMapModel.getMyCoordLng()));
            } else {
                //使用高德定位获取位置
                initLoc(context);
            }
            // GPS and network updates are both requested, every 2 s and 1 m, whichever provider
            // was chosen above; pause removes this listener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TWO_SECONDS, 1, locationListener);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TWO_SECONDS, 1, locationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
