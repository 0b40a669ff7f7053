/*
 * Declares the map screen's model-view-presenter pairing as two nested interfaces. View carries
 * drawing and camera work on the map: markers, boundaries, obstacles, flight paths, A-B lines, RTK
 * points and clipping regions. Presenter receives lifecycle calls, vehicle link events and map
 * touches. View is typed on Presenter through BaseView<Presenter>, and both sides expose
 * getMarkerInfoList with the same HashSet<MissionItem> type. Coordinates cross the boundary as raw
 * doubles, LatLong, Google LatLng and AMap LatLng, so implementations handle several coordinate
 * types.
 */
package com.bravinor.store.map.providers;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.util.ABLinePoint;
import com.bravinor.store.lib.util.RtkPoint;
import com.bravinor.store.lib.util.api.BasePresenter;
import com.bravinor.store.lib.util.api.BaseView;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapContract {
    /**
     * getProvider hands out the DPMapProvider, getManager a FragmentManager, and getStr turns a
     * string resource id into text.
     */
    public interface View extends BaseView<Presenter> {

        FragmentManager getManager();
        HashSet<MissionItem> getMarkerInfoList();
        DPMapProvider getProvider();
        String getStr(int resId);

        void onMapStart();

        void addRallyPoint(int index, double latitude, double longitude);
        void showRallyPoint();
        void clearRallyPoint();
        void removeMarkers(Set<MissionItem> markerInfos);
        /**
         * Overloaded by the four-argument addFlightPath further down: this one takes label and
         * snippet text, the other a yaw and an index.
         */
        void addFlightPath(double lat, double lng, String label, String snippet);
        void clearFlightPath();
        void goToDroneLocation();
        void goToMyLocation();

        void clearFlightCacheList();

        void updateCamera(LatLong coord, float zoomLevel);
        /**
         * Takes bare coordinates, unlike updateCamera, which also takes a zoom level, and
         * updataCamera, which takes a Google LatLng.
         */
        void moveCamera(double lattitude, double longtitude);
        /**
         * zoomMapToFit takes Google LatLng values, while zoomToFit takes LatLong values.
         */
        void zoomMapToFit(List<LatLng> markersCoordinates);
        void zoomToFit(List<LatLong> coords);
        void clearAllMarker(int type);
        void saveCameraPosition();

        void addMyLocationMarker(double latitude, double longtitude, int index);

        void showSpaceLine(int state, boolean isShow, int object);

        void updateMarkers(List<MissionItemProxy> itemsList, boolean panMap);
        void updataCamera(LatLng position);

        void showHome(double latitude, double longtitude);//显示起点位置
        void removeHomePoint();//去除起点位置
        void nearZoneIdChanged(int id);//当前边界位置
        void noflyZoneIdChanged(int id);//当前禁飞区位置
        void clearAllNearZone();
        void clearAllNoFlyZone();
        void updateMarker(double aLat, double aLon, boolean isAddMarker, int index);//更新标注
        void generateMarker(double aLat, double aLon, boolean isDrag, int object, int index);//生成网格标注点
        void addPointData(int state, int index, double log, double lat);//添加边界

        /**
         * The only View method that takes AMap LatLng values rather than Google LatLng or LatLong,
         * so both the polygon and the point must be built in that type.
         */
        boolean PtInPolygon(List<com.amap.api.maps.model.LatLng> polygon, com.amap.api.maps.model.LatLng p);//计算某点是否在多边形内
        /**
         * Parameters come in the order type, position, flag here, while Presenter.removeSpacePoint
         * takes position, type, flag, so the two signatures do not line up argument for argument.
         */
        void removeSpacePoint(int type, int position, int flag);//去除某个边界
        void clearCurrentObstacleSpace(int id);
        void clearObstacleSpace(List<Integer> selected);//去除多边形障碍物
        void clearAllObstacleSpace();
        void addFlightPath(double latitude, double longtitude, double yaw, int index);
        void clearSpace(int object);

        void showABline(double log, double lat, double ablog, double ablat);//两点导航，显示路线
        void removeABpoint();
        void showABpoint(int index, double lat, double log);
        void removeABbreakpoint();
        void showABbreakpoint(double lat, double log);

        void showBreakPoint(double lat, double log);//显示断点marker
        void removeBreakPoint();//移除断点marker

        void updateCenterLaln(int callbackId);

        void obstacleIndexChanged(int isShow);//多边形障碍物是否显示

        void removeAllMissionMarker();//删除所有航点
        void showMissionMarker();
        void hideMissionMarker();

        List<LatLong> projectPathIntoMap(List<LatLong> path);

        void addCutPoint(double lat, double lon);

        void addAllMarker(int spaceType);

        void addRtkPoint(int baseIndex, double lat, double log);
        void addRtkPointBase(double lat, double log);
        void clearRTKPoint();

        void removeBreakPointFile();//移除断点文件marker
        /**
         * Overloads the no-argument showMissionMarker above with a sequence number and a position.
         */
        void showMissionMarker(int sequence, double latitude, double longitude);

        void removeCilcleRegion();
        void showCilcleRegion(double radius, LatLng center);//显示裁剪区域圆形

        void showHightRegion(String path);//显示裁剪区域多边形
        void removeHightRegion();//移除裁剪区域多边形
        void clearRegion();

        void showBreakPointFile(double lat, double log);//显示断点文件
        void clearMarkers();//清理marker

        /**
         * Overload of addMyLocationMarker that takes one Google LatLng instead of separate
         * coordinates plus an index.
         */
        void addMyLocationMarker(LatLng mylocation);//添加用户位置标记
        void removeRtkPointBase();//移除基站
        void removePlane();
    }

    /**
     * Its calls fall into three groups: lifecycle (resume, pause), vehicle link events (connect,
     * disconnected, heartbeatTimeout, heartbeatRestored) and map gestures (addPoint, clickMarker,
     * longClickMap, missionDragend).
     */
    public interface Presenter extends BasePresenter {
        void unclockChanged();
        void setPhoneType(int phoneType);

        HashSet<MissionItem> getMarkerInfoList();

        void addPoint(int object, double latitude, double longitude);
        void addFlightPathPoint();
        void clearFlightPath();

        void clickMarker(int object, int index, double latitude, double longitude);
        void zoom();

        void goToDroneLocation();
        void goToMyLocation();
        void zoomToFit(List<LatLong> coords);
        void showMissionMarker();
        void hideMissionMarker();

        void updateMarkers(List<MissionItemProxy> itemsList, boolean panMap);

        void connect();
        void disconnected();
        void heartbeatTimeout();
        void heartbeatRestored();
        void changeVehicleMode();
        void parametersRefreshEnded();
        void resume();
        void pause();
        void clearObstacleMarker();
        void addForbidFlyZone();//添加禁飞区
        void showRallyPoint();//显示集结点
        void clearAllRallyPoint();//清理集结点
        void initData();
        void spacePointChanged(int object);//某行边界有改变
        void showHomePoint();//显示起点位置
        void addNearAreaZone();//添加边界
        int getPhoneType();
        void removeMarkers(Set<MissionItem> markerInfos);
        void missionDragend(int sequence,double latitude, double longitude);
        LatLng transPosition(double latitude, double longitude);
        void showObstacleMarker();//显示多边形障碍物的marker

        void clearWorkMarker();
        void clearMarkers();//删除marker
        /**
         * Two overloads: one reads from an Intent and takes a renewMission code, the other takes a
         * space type, a position and two flags for adding a point and for a click.
         */
        void updateSpace(Intent intent,int renewMission);//更新边界数据和marker
        void updateSpace(int type, int position, boolean isAddPoint, boolean isClick);//更新marker点击事件

        void addFileFlightPathPoint(String[] items);//导入航点文件

        void addNewBreakWaypoint();
        void showWorkMarker();
        void updateCurrentObstacle(int object, int state, boolean needObstacle, boolean center);

        void clearObstacleSpace(int id);//去除多边形障碍物
        void clearAllObstacleSpace();

        void showABpoint(ABLinePoint aBLinePoint);//两点导航，显示两点marker

        void clearSpace(int id);//清除边界

        void addRtkPoint(RtkPoint point, int count);
        void addRtkPointBase(RtkPoint point);
        void clearRTKPoint();
        void updateCenterLaln(int type);

        //移除断点
        void removeBreakPoint();

        /**
         * Removes the point at position from the space of the given type and passes flag on to
         * View.removeSpacePoint; the work area (type 0) is redrawn in full instead.
         */
        void removeSpacePoint(int position, int type, int flag);

        /**
         * Takes a Google LatLng, whereas View.PtInPolygon takes AMap LatLng values, so one cannot
         * be called with the other's arguments without conversion.
         */
        boolean isObsPointInPolygon(List<MissionItem> obsList, LatLng latLng);

        void longClickMap(double latitude, double longitude);

        void obstacleIndexChanged(int id);//多边形障碍物是否显示

        void removeRtkPointBase();
    }
}
