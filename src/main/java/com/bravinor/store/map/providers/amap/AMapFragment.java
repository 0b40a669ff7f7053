package com.bravinor.store.map.providers.amap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.ApiListenerFragment;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.api.NodePoint;
import com.bravinor.store.lib.com.api.RoundObstacleSpaceInfo;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.property.HomePoint;
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;
import com.bravinor.store.lib.util.api.Entity;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.file.DirectoryPath;
import com.bravinor.store.lib.util.file.FileStream;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.bravinor.store.map.providers.DPMapProvider;
import com.bravinor.store.map.providers.MapContract;
import com.bravinor.store.map.providers.MapPresenter;
import com.bravinor.store.map.providers.MapUtil;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The main screen's map on AMap: draws what MapPresenter asks for (drone, home, phone, work area,
 * obstacles, route, breakpoint, AB points, zones, flight path), turns map taps and marker drags
 * into presenter calls, and hands the drone broadcasts and edit events on to the presenter.
 */
public class AMapFragment extends ApiListenerFragment implements MapContract.View {

    private static final String EVENT = "com.o3dr.services.android.lib.attribute.event.";
    private static final int PATH_DISARMED = -1;
    /** Stroke and fill colours of each space type (MapUtil constants). */
    private static final Map<Integer, int[]> SPACE_COLORS = new HashMap<>();

    static {
        SPACE_COLORS.put(MapUtil.WORKSPACE, new int[]{0xFF00C853, 0x3300C853});
        SPACE_COLORS.put(MapUtil.OBSTACLESPACE, new int[]{0xFFFF1744, 0x33FF1744});
        SPACE_COLORS.put(MapUtil.NOFLYZONE, new int[]{0xFFD50000, 0x55D50000});
        SPACE_COLORS.put(MapUtil.NEARAERA, new int[]{0xFFFF9100, 0x00000000});
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private MapContract.Presenter presenter;
    private TextureMapView mapView;
    private AMap aMap;
    private TextView tvHeightLimit;

    private Marker droneMarker, homeMarker, myLocationMarker, breakPointMarker, breakPointFileMarker;
    private Marker rtkBaseMarker, abBreakMarker;
    private final Marker[] abMarkers = new Marker[2];
    private Polyline abLine, routeLine, flightPath;
    private int flightPathType = Integer.MIN_VALUE;
    private final List<Polyline> flightPaths = new ArrayList<>();
    private final List<LatLng> flightCache = new ArrayList<>();
    private Circle regionCircle;
    private final List<Circle> obstacleCircles = new ArrayList<>();

    /** Current sub-index of obstacles, no-fly zones and fences, keyed by space type. */
    private final Map<Integer, Integer> spaceIndex = new HashMap<>();
    /** Points pushed by addPointData, keyed by "type:index", waiting for showSpaceLine. */
    private final Map<String, List<LatLng>> spacePoints = new HashMap<>();
    private final Map<String, Polygon> spacePolygons = new HashMap<>();
    private final Map<String, Polyline> spaceLines = new HashMap<>();
    private final Map<Integer, List<Marker>> vertexMarkers = new HashMap<>();
    private final Map<Integer, Marker> missionMarkers = new HashMap<>();
    private final List<Marker> routeEndMarkers = new ArrayList<>();
    private final List<Marker> rallyMarkers = new ArrayList<>();
    private final List<Marker> rtkMarkers = new ArrayList<>();
    private final List<Marker> cutMarkers = new ArrayList<>();
    private double lastHomeLat, lastHomeLon;

    private final BroadcastReceiver droneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction().substring(EVENT.length())) {
                case "STATE_CONNECTED":
                    presenter.connect();
                    presenter.showHomePoint();
                    break;
                case "STATE_DISCONNECTED":
                    presenter.disconnected();
                    lastHomeLat = lastHomeLon = 0;
                    break;
                case "HEARTBEAT_TIMEOUT":
                    presenter.heartbeatTimeout();
                    break;
                case "HEARTBEAT_RESTORED":
                    presenter.heartbeatRestored();
                    break;
                case "STATE_ARMING":
                    presenter.unclockChanged();
                    break;
                case "STATE_VEHICLE_MODE":
                    presenter.changeVehicleMode();
                    break;
                case "PARAMETERS_REFRESH_ENDED":
                    presenter.parametersRefreshEnded();
                    break;
                case "MISSION_RECEIVED":
                    updateMarkers(getMissionProxy().getItems(), false);
                    break;
                case "GPS_POSITION":
                    presenter.addFlightPathPoint();
                    // No home event reaches the screens: a changed home point is drawn with the fix.
                    HomePoint home = getDrone().getHomePoint();
                    if (home.getLatitude() != lastHomeLat || home.getLongitude() != lastHomeLon) {
                        lastHomeLat = home.getLatitude();
                        lastHomeLon = home.getLongitude();
                        presenter.showHomePoint();
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amap, container, false);
        mapView = view.findViewById(R.id.amap_map_view);
        tvHeightLimit = view.findViewById(R.id.tv_map_height_limit);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.setMapType(ParamEntity.getInstance(getContext()).get_MAP() == 1 ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapClickListener(latLng -> onMapTap(latLng.latitude, latLng.longitude));
        aMap.setOnMapLongClickListener(latLng -> presenter.longClickMap(latLng.latitude, latLng.longitude));
        aMap.setOnMarkerClickListener(this::onMarkerTap);
        aMap.setOnMarkerDragListener(new AMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                Object tag = marker.getObject();
                if (tag instanceof int[] && ((int[]) tag)[0] == MapUtil.WAYPOINT) {
                    presenter.missionDragend(((int[]) tag)[1], marker.getPosition().latitude, marker.getPosition().longitude);
                    drawRoute();
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new MapPresenter(this, requireActivity());
        EventBus.getDefault().register(this);
        onMapStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        presenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        presenter.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        // overlays belong to the destroyed map: a new view draws its own
        droneMarker = homeMarker = myLocationMarker = null;
        lastHomeLat = lastHomeLon = 0;
        flightPaths.clear();
        flightPath = null;
        flightPathType = Integer.MIN_VALUE;
    }

    @Override
    public void onApiConnected() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"STATE_CONNECTED", "STATE_DISCONNECTED", "HEARTBEAT_TIMEOUT", "HEARTBEAT_RESTORED",
                "STATE_ARMING", "STATE_VEHICLE_MODE", "PARAMETERS_REFRESH_ENDED", "MISSION_RECEIVED", "GPS_POSITION"}) {
            filter.addAction(EVENT + action);
        }
        getBroadcastManager().registerReceiver(droneReceiver, filter);
        if (getDrone().isConnected()) {
            presenter.connect();
        }
    }

    @Override
    public void onApiDisconnected() {
        getBroadcastManager().unregisterReceiver(droneReceiver);
    }

    /**
     * Edit screens' requests to the map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(MessageEventBus event) {
        String type = event.getMessage();
        if (type == null || presenter == null) {
            return;
        }
        int pointType = event.getIntExtra(MessageEventBusType.ADD_POINT_TYPE, 0);
        if (type.equals(MessageEventBusType.ACTION_MISSION_PROXY_UPDATE)) {
            updateMarkers(getMissionProxy().getItems(), ParamEntity.getInstance(getContext()).getIsDraggable());
        } else if (type.equals(MessageEventBusType.ADD_POINT)) {
            // The add button takes the point from the source the edit screen chose (phone, drone or RTK).
            presenter.updateCenterLaln(pointType);
            com.amap.api.maps.model.LatLng center = aMap.getCameraPosition().target;
            presenter.addPoint(1, center.latitude, center.longitude);
        } else if (type.equals(MessageEventBusType.SPACE_POINT_CHANGED)) {
            presenter.spacePointChanged(pointType);
        } else if (type.equals(MessageEventBusType.REMOVE_SPACE_POINT)) {
            presenter.removeSpacePoint(event.getIntExtra(MessageEventBusType.REMOVE_SPACE_POINT_POSITION, -1), pointType, 0);
        } else if (type.equals(MessageEventBusType.CLEAR_ALL_OBSTACLE_SPACE)) {
            // a new or loaded plot: no obstacle drawn (its circles follow obSpaceList), taps add work-area points (a new map's type)
            presenter.clearAllObstacleSpace();
            showObstacleCircles();
            presenter.updateCenterLaln(MapUtil.WORKSPACE);
        } else if (type.equals("deleteRouteLine")) {
            // a new or another plot: the last plot's route and landing points go
            getMissionProxy().clearRouteMission();
            EntityState.getInstance().rallyPoints.clear();
            EntityState.getInstance().rullDep.clear();
            presenter.clearAllRallyPoint();
        } else if (type.equals("deleteRouteAll")) {
            // Cancel, or a plot list about to read the next plot: the plot shown leaves the map. Only what is
            // drawn goes: a plot read meanwhile (on a worker) keeps its state and is drawn after this.
            presenter.removeMarkers(presenter.getMarkerInfoList());
            presenter.clearAllRallyPoint();
            presenter.clearSpace(MapUtil.WORKSPACE);
            presenter.clearAllObstacleSpace();
            removeObstacleCircles();
        } else if (type.equals("clear_all_near")) {
            clearAllNearZone();
        } else if (type.equals("update_near_space")) {
            // the Near page's plots around the user, in nearAreaMapToShow
            presenter.addNearAreaZone();
        } else if (type.equals("near_space_zoom")) {
            // posted once the near plots are drawn: they fill the map
            List<LatLong> near = new ArrayList<>();
            for (Mission zone : EntityState.getInstance().nearAreaMapToShow.values()) {
                for (MissionItem item : zone.getMissionItems()) {
                    near.add(((MissionItem.SpatialItem) item).getCoordinate());
                }
            }
            presenter.zoomToFit(near);
        } else if (type.equals(MessageEventBusType.ADD_BREAK_FILE_POINT)) {
            // the breakpoint saved with the plot (degrees x 1e7; an empty one is 0, 0)
            if (EntityState.breakPointFile.x != 0 && EntityState.breakPointFile.y != 0) {
                LatLng p = presenter.transPosition(EntityState.breakPointFile.x / 1e7, EntityState.breakPointFile.y / 1e7);
                showBreakPointFile(p.latitude, p.longitude);
            }
        } else if (type.equals(MessageEventBusType.REMOVE_BREAK_FILE_POINT)) {
            removeBreakPointFile();
        } else if (type.equals(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS) || type.equals(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS1)) {
            // an edit ends or starts over: the corner markers of the field and its obstacles go
            clearAllMarker(MapUtil.WORKSPACE);
            clearAllMarker(MapUtil.OBSTACLESPACE);
        } else if (type.equals(MessageEventBusType.DELETE_ALL_BOUNDARY_POINTS2)) {
            // another obstacle is taken up: the last one's corner markers go
            clearAllMarker(MapUtil.OBSTACLESPACE);
        } else if (type.equals(MessageEventBusType.CLEAR_OBSTACLE_SPACE)) {
            presenter.clearObstacleSpace(event.getIntExtra(MessageEventBusType.CLEAR_OBSTACLE_SPACE_POSITION, -1));
        } else if (type.equals(MessageEventBusType.MAP_GO_TO_OBSTACLE)) {
            int index = event.getIntExtra(MessageEventBusType.MAP_CURRENT_OBSTACLE_POSITION, -1);
            if (index >= 0 && index < EntityState.getInstance().obSpaceList.size()) {
                presenter.obstacleIndexChanged(index);
            }
        } else if (type.equals(MessageEventBusType.MAP_SHOW_WORK_MARKER) || type.equals(MessageEventBusType.MAP_SHOW_WORK_MARKER1)) {
            presenter.showWorkMarker();
        } else if (type.equals(MessageEventBusType.RELOAD_WORK_AREA)) {
            presenter.updateSpace(MapUtil.WORKSPACE, -1, false, true);
        } else if (type.equals(MessageEventBusType.UPDATE_SPACE)) {
            // a loaded, moved or finished space is redrawn from the shared state
            presenter.updateSpace(pointType, event.getIntExtra(MessageEventBusType.MOVE_POINT_POSITON, -1),
                    event.getBooleanExtra(MessageEventBusType.IS_DRAGGABLE, true), event.getBooleanExtra(MessageEventBusType.EXTERN_SHOW_POINT, false));
        } else if (type.equals(MessageEventBusType.IS_IT_IN_THE_WORK_AREA)) {
            // the work area must lie inside the region-limit circle while one is shown
            boolean inside = true;
            if (regionCircle != null) {
                for (LatLng p : EntityState.getInstance().worklalngList) {
                    inside &= AMapUtils.calculateLineDistance(toAMap(p), regionCircle.getCenter()) <= regionCircle.getRadius();
                }
            }
            EntityState.getInstance().isInWorkArea = inside;
        } else if (type.equals(MessageEventBusType.WAYPOINT_IS_IN_WORKSPACE)) {
            boolean inside = true;
            // the markers are in map coordinates: so is the work area they are tested against
            List<LatLng> work = new ArrayList<>();
            for (MissionItem item : EntityState.getInstance().missionWorkSpace.getMissionItems()) {
                LatLong c = ((MissionItem.SpatialItem) item).getCoordinate();
                work.add(presenter.transPosition(c.getLatitude(), c.getLongitude()));
            }
            if (work.size() >= 3) {
                for (Marker m : missionMarkers.values()) {
                    LatLng p = new LatLng(m.getPosition().latitude, m.getPosition().longitude);
                    // the planner puts pass ends on the border: a waypoint within 0.1 m of the work area is in it
                    boolean in = MapUtil.PtInPolygon(p, work);
                    for (int bearing = 0; bearing < 360 && !in; bearing += 45) {
                        in = MapUtil.PtInPolygon(MathUtils.newCoordFromBearingAndDistance(p, bearing, 0.1), work);
                    }
                    inside &= in;
                }
            }
            EntityState.getInstance().WayPointisInWorkArea = inside;
        } else if (type.equals(MessageEventBusType.MAP_CLEAR_WORK_MARKER)) {
            clearAllMarker(MapUtil.WORKSPACE);
        } else if (type.equals(MessageEventBusType.MAP_SHOW_OBSTACLE_MARKER)) {
            presenter.showObstacleMarker();
        } else if (type.equals(MessageEventBusType.MAP_CLEAR_OBSTACLE_MARKER)) {
            clearAllMarker(MapUtil.OBSTACLESPACE);
        } else if (type.equals(MessageEventBusType.MAP_SHOW_MISSION_MARKER)) {
            presenter.showMissionMarker();
        } else if (type.equals(MessageEventBusType.MAP_CLEAR_MISSION_MARKER)) {
            presenter.hideMissionMarker();
        } else if (type.equals(MessageEventBusType.MAP_SHOW_RALLY_POINT)) {
            presenter.showRallyPoint();
        } else if (type.equals(MessageEventBusType.REMOVE_ALL_RALLY_POINT)) {
            presenter.clearAllRallyPoint();
        } else if (type.equals(MessageEventBusType.MAP_CLEAR_WORK_SPACE)) {
            presenter.clearSpace(MapUtil.WORKSPACE);
        } else if (type.equals(MessageEventBusType.REMOVE_RTK_BASE)) {
            presenter.removeRtkPointBase();
        } else if (type.equals(MessageEventBusType.ADD_RTK_POINT_BASE)) {
            presenter.addRtkPointBase(EntityState.getInstance().rtkBasePoint);
        } else if (type.equals("map_clear")) {
            // leaving the plot split: its cut points go with the points MAP_CLEAR_CUT cleared
            ui(() -> removeAll(cutMarkers));
        } else if (type.equals("showOneMission")) {
            // the route just uploaded, back on the flight screen (the editor hid its markers on pausing)
            presenter.showMissionMarker();
        } else if (type.equals(MessageEventBusType.CLEARPATHLINE)) {
            presenter.clearFlightPath();
        } else if (type.equals(MessageEventBusType.GO_TO_DRONE_LOCATION)) {
            presenter.goToDroneLocation();
        } else if (type.equals(MessageEventBusType.GO_TO_LOCAL_LOCATION)) {
            presenter.goToMyLocation();
        } else if (type.equals(MessageEventBusType.SAVE_SCREEN_SHOT)) {
            // a local plot's preview: its time and land name, as the plot list matches them
            saveScreenShot(FileStream.getTime() + EntityState.getInstance().LandName, null);
        } else if (type.equals(MessageEventBusType.SAVE_CLOUD_SCREEN_SHOT)) {
            // a cloud plot's preview, uploaded by the edit screen on "save_cloud"
            saveScreenShot(event.getStringExtra("cloudName"), "save_cloud");
        } else if (type.equals("setObCircleList") || type.equals("setCloudObCircle") || type.equals("showCircleLine")) {
            // a plot read, loaded or saved: its round obstacles are counted and drawn
            showObstacleCircles();
        } else if (type.equals("deleteCircularBarrier") || type.equals("deleteRouteCircle")) {
            removeObstacleCircles();
        } else if (type.equals("removeRound")) {
            // the round obstacle being edited goes: its centre, the one point a circle has
            EntityState.getInstance().obSpaceTemp.clear();
            presenter.updateCurrentObstacle(index(MapUtil.OBSTACLESPACE), MapUtil.OBSTACLESPACE, true, true);
            showObstacleCircles();
        } else if (type.equals(MessageEventBusType.UPDATE_OBSTACLE)) {
            // the obstacle being edited has a point moved, or (a circle) a new radius
            EntityState.getInstance().obSpaceTemp.setRadius(event.getFloatExtra("circleProgress", EntityState.getInstance().obSpaceTemp.getRadius()));
            presenter.updateCurrentObstacle(index(MapUtil.OBSTACLESPACE), MapUtil.OBSTACLESPACE,
                    event.getBooleanExtra(MessageEventBusType.IS_DRAGGABLE, true), event.getBooleanExtra(MessageEventBusType.EXTERN_SHOW_POINT, false));
            showObstacleCircles();
        } else if (type.equals(MessageEventBusType.PHONE_TAKE_POINT_TYPE)) {
            presenter.setPhoneType(event.getIntExtra(MessageEventBusType.PHONE_TAKE_POINT_NUMBER, 0));
        }
    }

    /**
     * The plot's round obstacles (isCircle 1: a centre and a radius): the planner's obSpaceRoundList and,
     * in the same order, their radii in obCircleList (its base radii, and what the obstacle area counts),
     * and their circles on the map.
     */
    private void showObstacleCircles() {
        EntityState.getInstance().obSpaceRoundList.clear();
        EntityState.getInstance().obCircleList.clear();
        removeObstacleCircles();
        int[] colors = SPACE_COLORS.get(MapUtil.OBSTACLESPACE);
        for (Mission m : EntityState.getInstance().obSpaceList) {
            if (m.getIsCircle() == 1 && m.size() > 0) {
                LatLong c = ((MissionItem.SpatialItem) m.getMissionItem(0)).getCoordinate();
                EntityState.getInstance().obSpaceRoundList.add(new RoundObstacleSpaceInfo(new NodePoint(c.getLatitude(), c.getLongitude()), m.getRadius()));
                EntityState.getInstance().obCircleList.add((double) m.getRadius());
                obstacleCircles.add(aMap.addCircle(new CircleOptions().center(toAMap(presenter.transPosition(c.getLatitude(), c.getLongitude())))
                        .radius(m.getRadius()).strokeColor(colors[0]).fillColor(colors[1]).strokeWidth(4).zIndex(5)));
            }
        }
    }

    private void removeObstacleCircles() {
        for (Circle c : obstacleCircles) {
            c.remove();
        }
        obstacleCircles.clear();
    }

    /**
     * Writes the map as shown to the plot folder as name.png, then posts next (if any).
     */
    private void saveScreenShot(String name, String next) {
        aMap.getMapScreenShot(bitmap -> Entity.executorService.execute(() -> {
            File dir = new File(DirectoryPath.getSavepointsPath());
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (next != null) {
                EventBus.getDefault().post(new MessageEventBus(next));
            }
        }));
    }

    /**
     * A tap adds a point while an edit screen takes points by hand (phone or map mode).
     */
    private void onMapTap(double lat, double lon) {
        int mode = EntityState.getInstance().doPointMode;
        if ((mode == 0 || mode == 1) && Entity.clickable) {
            presenter.addPoint(0, lat, lon);
        }
    }

    private boolean onMarkerTap(Marker marker) {
        Object tag = marker.getObject();
        if (tag instanceof int[]) {
            int[] t = (int[]) tag;
            presenter.clickMarker(t[0], t[1], marker.getPosition().latitude, marker.getPosition().longitude);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ drawing helpers

    /** Runs on the main thread; the presenter draws zones from worker threads. */
    private void ui(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (isAdded()) {
                r.run();
            }
        } else {
            uiHandler.post(() -> ui(r));
        }
    }

    private static com.amap.api.maps.model.LatLng toAMap(double lat, double lon) {
        return new com.amap.api.maps.model.LatLng(lat, lon, false);
    }

    private static com.amap.api.maps.model.LatLng toAMap(LatLng p) {
        return toAMap(p.latitude, p.longitude);
    }

    /** A round label icon. */
    private BitmapDescriptor label(String text, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(11);
        tv.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        tv.setBackground(bg);
        int size = (int) (22 * getResources().getDisplayMetrics().density);
        tv.setMinWidth(size);
        tv.setMinHeight(size);
        return BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(tv));
    }

    private Marker addMarker(double lat, double lon, BitmapDescriptor icon, float zIndex, Object tag, boolean draggable) {
        Marker m = aMap.addMarker(new MarkerOptions().position(toAMap(lat, lon)).icon(icon).anchor(0.5f, 0.5f)
                .zIndex(zIndex).draggable(draggable));
        m.setObject(tag);
        return m;
    }

    private static void remove(Marker m) {
        if (m != null) {
            m.remove();
        }
    }

    private static void removeAll(List<Marker> markers) {
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
    }

    private int index(int type) {
        Integer i = spaceIndex.get(type);
        return i == null ? 0 : i;
    }

    private static String key(int type, int index) {
        return type + ":" + index;
    }

    private void removeSpaceOverlay(String key) {
        Polygon polygon = spacePolygons.remove(key);
        if (polygon != null) {
            polygon.remove();
        }
        Polyline line = spaceLines.remove(key);
        if (line != null) {
            line.remove();
        }
        spacePoints.remove(key);
    }

    private void removeSpaceType(int type) {
        for (String k : new ArrayList<>(spacePoints.keySet())) {
            if (k.startsWith(type + ":")) {
                removeSpaceOverlay(k);
            }
        }
        for (String k : new ArrayList<>(spacePolygons.keySet())) {
            if (k.startsWith(type + ":")) {
                removeSpaceOverlay(k);
            }
        }
        clearAllMarker(type);
    }

    private void drawSpace(int type, int index) {
        String k = key(type, index);
        List<LatLng> points = spacePoints.get(k);
        if (points == null) {
            return;
        }
        List<com.amap.api.maps.model.LatLng> ps = new ArrayList<>();
        for (LatLng p : points) {
            ps.add(toAMap(p));
        }
        int[] colors = SPACE_COLORS.containsKey(type) ? SPACE_COLORS.get(type) : new int[]{Color.WHITE, 0};
        Polygon polygon = spacePolygons.remove(k);
        if (polygon != null) {
            polygon.remove();
        }
        Polyline line = spaceLines.remove(k);
        if (line != null) {
            line.remove();
        }
        if (ps.size() >= 3 && type != MapUtil.NEARAERA) {
            spacePolygons.put(k, aMap.addPolygon(new PolygonOptions().addAll(ps).strokeColor(colors[0])
                    .fillColor(colors[1]).strokeWidth(4).zIndex(5)));
        } else {
            if (type == MapUtil.NEARAERA && ps.size() >= 3) {
                ps.add(ps.get(0));
            }
            spaceLines.put(k, aMap.addPolyline(new PolylineOptions().addAll(ps).color(colors[0]).width(4).zIndex(5)));
        }
    }

    private void drawRoute() {
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        List<com.amap.api.maps.model.LatLng> ps = new ArrayList<>();
        for (int i = 0; missionMarkers.containsKey(i); i++) {
            ps.add(missionMarkers.get(i).getPosition());
        }
        if (ps.size() >= 2) {
            routeLine = aMap.addPolyline(new PolylineOptions().addAll(ps).color(0xFFFFEB3B).width(3).zIndex(8));
        }
    }

    /**
     * Draws a view into a bitmap of its measured size (marker icons, plot thumbnails).
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ------------------------------------------------------------------ MapContract.View

    @Override
    public void setPresenter(MapContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public FragmentManager getManager() {
        return requireActivity().getSupportFragmentManager();
    }

    @Override
    public HashSet<MissionItem> getMarkerInfoList() {
        return presenter.getMarkerInfoList();
    }

    @Override
    public DPMapProvider getProvider() {
        return DPMapProvider.AMAP;
    }

    @Override
    public String getStr(int resId) {
        return getString(resId == 0 ? R.string.map_rtk_not_fixed_title : R.string.map_rtk_not_fixed_message);
    }

    @Override
    public void onMapStart() {
        presenter.initData();
    }

    @Override
    public void addRallyPoint(int index, double latitude, double longitude) {
        ui(() -> rallyMarkers.add(addMarker(latitude, longitude, label("R" + (index + 1), 0xFF2962FF), 9,
                new int[]{MapUtil.RALLYPOINT, index}, false)));
    }

    @Override
    public void showRallyPoint() {
        ui(() -> {
            for (Marker m : rallyMarkers) {
                m.setVisible(true);
            }
        });
    }

    @Override
    public void clearRallyPoint() {
        ui(() -> removeAll(rallyMarkers));
    }

    @Override
    public void removeMarkers(Set<MissionItem> markerInfos) {
        presenter.removeMarkers(markerInfos);
    }

    @Override
    public void addFlightPath(double lat, double lng, String label, String snippet) {
        addFlightPath(lat, lng, Double.parseDouble(label), 3);
    }

    @Override
    public void clearFlightPath() {
        ui(() -> {
            for (Polyline p : flightPaths) {
                p.remove();
            }
            flightPaths.clear();
            flightPath = null;
            flightPathType = Integer.MIN_VALUE;
            flightCache.clear();
        });
    }

    @Override
    public void goToDroneLocation() {
        presenter.goToDroneLocation();
    }

    @Override
    public void goToMyLocation() {
        presenter.goToMyLocation();
    }

    @Override
    public void clearFlightCacheList() {
        ui(flightCache::clear);
    }

    @Override
    public void updateCamera(LatLong coord, float zoomLevel) {
        ui(() -> aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(toAMap(coord.getLatitude(), coord.getLongitude()), zoomLevel)));
    }

    @Override
    public void moveCamera(double lattitude, double longtitude) {
        ui(() -> aMap.moveCamera(CameraUpdateFactory.newLatLng(toAMap(lattitude, longtitude))));
    }

    @Override
    public void zoomMapToFit(List<LatLng> markersCoordinates) {
        if (markersCoordinates.isEmpty()) {
            return;
        }
        ui(() -> {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng p : markersCoordinates) {
                builder.include(toAMap(p));
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        });
    }

    @Override
    public void zoomToFit(List<LatLong> coords) {
        presenter.zoomToFit(coords);
    }

    @Override
    public void clearAllMarker(int type) {
        ui(() -> {
            List<Marker> list = vertexMarkers.remove(type);
            if (list != null) {
                removeAll(list);
            }
        });
    }

    @Override
    public void saveCameraPosition() {
    }

    @Override
    public void addMyLocationMarker(double latitude, double longtitude, int index) {
        ui(() -> {
            if (myLocationMarker == null) {
                myLocationMarker = addMarker(latitude, longtitude, label("", 0xFF2979FF), 12, null, false);
            } else {
                myLocationMarker.setPosition(toAMap(latitude, longtitude));
            }
        });
    }

    @Override
    public void addMyLocationMarker(LatLng mylocation) {
        addMyLocationMarker(mylocation.latitude, mylocation.longitude, presenter.getPhoneType());
    }

    @Override
    public void showSpaceLine(int state, boolean isShow, int object) {
        ui(() -> drawSpace(state, index(state)));
    }

    @Override
    public void updateMarkers(List<MissionItemProxy> itemsList, boolean panMap) {
        ui(() -> {
            presenter.removeMarkers(presenter.getMarkerInfoList());
            presenter.updateMarkers(itemsList, panMap);
            drawRoute();
        });
    }

    @Override
    public void updataCamera(LatLng position) {
        if (position != null) {
            ui(() -> aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(toAMap(position), 17)));
        }
    }

    @Override
    public void showHome(double latitude, double longtitude) {
        ui(() -> {
            if (homeMarker == null) {
                homeMarker = addMarker(latitude, longtitude, label(getString(R.string.map_home), 0xFF6200EA), 11, null, false);
            } else {
                homeMarker.setPosition(toAMap(latitude, longtitude));
            }
        });
    }

    @Override
    public void removeHomePoint() {
        ui(() -> {
            remove(homeMarker);
            homeMarker = null;
        });
    }

    @Override
    public void nearZoneIdChanged(int id) {
        ui(() -> spaceIndex.put(MapUtil.NEARAERA, id));
    }

    @Override
    public void noflyZoneIdChanged(int id) {
        ui(() -> spaceIndex.put(MapUtil.NOFLYZONE, id));
    }

    @Override
    public void clearAllNearZone() {
        ui(() -> removeSpaceType(MapUtil.NEARAERA));
    }

    @Override
    public void clearAllNoFlyZone() {
        ui(() -> removeSpaceType(MapUtil.NOFLYZONE));
    }

    @Override
    public void updateMarker(double aLat, double aLon, boolean isAddMarker, int index) {
        ui(() -> {
            Marker m = missionMarkers.get(index);
            if (m == null) {
                generateMarker(aLat, aLon, isAddMarker, index, 0);
            } else {
                m.setPosition(toAMap(aLat, aLon));
                m.setDraggable(isAddMarker);
                drawRoute();
            }
        });
    }

    @Override
    public void generateMarker(double aLat, double aLon, boolean isDrag, int object, int index) {
        ui(() -> {
            remove(missionMarkers.get(object));
            // object is the waypoint's order, index its kind (0 waypoint, 1 circle)
            missionMarkers.put(object, addMarker(aLat, aLon, label(String.valueOf(object + 1), index == 1 ? 0xFF00B8D4 : 0xFFFFAB00),
                    10, new int[]{MapUtil.WAYPOINT, object}, isDrag));
        });
    }

    @Override
    public void addPointData(int state, int index, double log, double lat) {
        // the presenter hands latitude first, then longitude
        ui(() -> {
            String k = key(state, index(state));
            List<LatLng> points = spacePoints.get(k);
            if (points == null || index == 0) {
                points = new ArrayList<>();
                spacePoints.put(k, points);
            }
            points.add(new LatLng(log, lat));
        });
    }

    @Override
    public boolean PtInPolygon(List<com.amap.api.maps.model.LatLng> polygon, com.amap.api.maps.model.LatLng p) {
        List<LatLng> ps = new ArrayList<>();
        for (com.amap.api.maps.model.LatLng q : polygon) {
            ps.add(new LatLng(q.latitude, q.longitude));
        }
        return MapUtil.PtInPolygon(new LatLng(p.latitude, p.longitude), ps);
    }

    @Override
    public void removeSpacePoint(int type, int position, int flag) {
        ui(() -> {
            String k = key(type, index(type));
            List<LatLng> points = spacePoints.get(k);
            if (points != null && position >= 0 && position < points.size()) {
                points.remove(position);
                drawSpace(type, index(type));
            }
            clearAllMarker(type);
            addAllMarker(type);
        });
    }

    @Override
    public void clearCurrentObstacleSpace(int id) {
        ui(() -> {
            removeSpaceOverlay(key(MapUtil.OBSTACLESPACE, id));
            clearAllMarker(MapUtil.OBSTACLESPACE);
        });
    }

    @Override
    public void clearObstacleSpace(List<Integer> selected) {
        ui(() -> {
            for (int id : selected) {
                removeSpaceOverlay(key(MapUtil.OBSTACLESPACE, id));
            }
            clearAllMarker(MapUtil.OBSTACLESPACE);
        });
    }

    @Override
    public void clearAllObstacleSpace() {
        ui(() -> removeSpaceType(MapUtil.OBSTACLESPACE));
    }

    @Override
    public void addFlightPath(double latitude, double longtitude, double yaw, int index) {
        // yaw is the drone's heading; index the path style (-1 disarmed, 2 armed, 3 spraying)
        ui(() -> {
            com.amap.api.maps.model.LatLng p = toAMap(latitude, longtitude);
            if (droneMarker == null) {
                droneMarker = aMap.addMarker(new MarkerOptions().position(p).anchor(0.5f, 0.5f).zIndex(15)
                        .icon(BitmapDescriptorFactory.fromBitmap(convertViewToBitmap(
                                LayoutInflater.from(getContext()).inflate(R.layout.view_flight_marker, null)))));
            }
            droneMarker.setPosition(p);
            droneMarker.setRotateAngle((float) -yaw + aMap.getCameraPosition().bearing);
            EntityState.getInstance().AircraftCoordinatesLatitude = latitude;
            EntityState.getInstance().AircraftCoordinatesLongtitude = longtitude;
            if (index == PATH_DISARMED) {
                flightPath = null;
                flightPathType = index;
                return;
            }
            flightCache.add(new LatLng(latitude, longtitude));
            if (flightPath == null || flightPathType != index) {
                List<com.amap.api.maps.model.LatLng> start = new ArrayList<>();
                if (flightPath != null) {
                    List<com.amap.api.maps.model.LatLng> last = flightPath.getPoints();
                    start.add(last.get(last.size() - 1));
                }
                flightPath = aMap.addPolyline(new PolylineOptions().addAll(start)
                        .color(index == 3 ? 0xFF00E676 : 0xFFFFFFFF).width(4).zIndex(14));
                flightPaths.add(flightPath);
                flightPathType = index;
            }
            List<com.amap.api.maps.model.LatLng> points = flightPath.getPoints();
            points.add(p);
            flightPath.setPoints(points);
        });
    }

    @Override
    public void clearSpace(int object) {
        ui(() -> {
            if (object == MapUtil.OBSTACLESPACE) {
                removeSpaceOverlay(key(object, index(object)));
                clearAllMarker(object);
            } else {
                removeSpaceType(object);
            }
        });
    }

    @Override
    public void showABline(double log, double lat, double ablog, double ablat) {
        showABpoint(0, log, lat);
        showABpoint(1, ablog, ablat);
        ui(() -> {
            if (abLine != null) {
                abLine.remove();
            }
            abLine = aMap.addPolyline(new PolylineOptions().add(toAMap(log, lat), toAMap(ablog, ablat)).color(0xFF00B0FF).width(4).zIndex(9));
        });
    }

    @Override
    public void removeABpoint() {
        ui(() -> {
            remove(abMarkers[0]);
            remove(abMarkers[1]);
            abMarkers[0] = abMarkers[1] = null;
            if (abLine != null) {
                abLine.remove();
                abLine = null;
            }
        });
    }

    @Override
    public void showABpoint(int index, double lat, double log) {
        ui(() -> {
            remove(abMarkers[index]);
            abMarkers[index] = addMarker(lat, log, label(getString(index == 0 ? R.string.map_a_point : R.string.map_b_point), 0xFF00B0FF), 10, null, false);
        });
    }

    @Override
    public void removeABbreakpoint() {
        ui(() -> {
            remove(abBreakMarker);
            abBreakMarker = null;
        });
    }

    @Override
    public void showABbreakpoint(double lat, double log) {
        ui(() -> {
            remove(abBreakMarker);
            abBreakMarker = addMarker(lat, log, label(getString(R.string.map_breakpoint), 0xFFDD2C00), 10, null, false);
        });
    }

    @Override
    public void showBreakPoint(double lat, double log) {
        ui(() -> {
            remove(breakPointMarker);
            breakPointMarker = addMarker(lat, log, label(getString(R.string.map_breakpoint), 0xFFDD2C00), 10, null, false);
        });
    }

    @Override
    public void removeBreakPoint() {
        ui(() -> {
            remove(breakPointMarker);
            breakPointMarker = null;
        });
    }

    @Override
    public void updateCenterLaln(int callbackId) {
    }

    @Override
    public void obstacleIndexChanged(int isShow) {
        ui(() -> spaceIndex.put(MapUtil.OBSTACLESPACE, isShow));
    }

    @Override
    public void removeAllMissionMarker() {
        ui(() -> {
            for (Marker m : missionMarkers.values()) {
                m.remove();
            }
            missionMarkers.clear();
            removeAll(routeEndMarkers);
            drawRoute();
        });
    }

    @Override
    public void showMissionMarker() {
        ui(() -> {
            for (Marker m : missionMarkers.values()) {
                m.setVisible(true);
            }
        });
    }

    @Override
    public void hideMissionMarker() {
        ui(() -> {
            for (Marker m : missionMarkers.values()) {
                m.setVisible(false);
            }
        });
    }

    @Override
    public List<LatLong> projectPathIntoMap(List<LatLong> path) {
        List<LatLong> projected = new ArrayList<>();
        for (LatLong p : path) {
            LatLng q = presenter.transPosition(p.getLatitude(), p.getLongitude());
            projected.add(new LatLong(q.latitude, q.longitude));
        }
        return projected;
    }

    @Override
    public void addCutPoint(double lat, double lon) {
        ui(() -> cutMarkers.add(addMarker(lat, lon, label(String.valueOf(cutMarkers.size() + 1), 0xFFAA00FF), 10,
                new int[]{MapUtil.CUTPOINT, cutMarkers.size()}, false)));
    }

    /**
     * Numbered vertex markers on the drawn work area (0), current obstacle (1) or other space.
     */
    @Override
    public void addAllMarker(int spaceType) {
        ui(() -> {
            clearAllMarker(spaceType);
            List<LatLng> points = spacePoints.get(key(spaceType, index(spaceType)));
            if (points == null) {
                return;
            }
            int[] colors = SPACE_COLORS.containsKey(spaceType) ? SPACE_COLORS.get(spaceType) : new int[]{0xFF9E9E9E};
            List<Marker> list = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                list.add(addMarker(points.get(i).latitude, points.get(i).longitude, label(String.valueOf(i + 1), colors[0]),
                        10, new int[]{spaceType, i}, false));
            }
            vertexMarkers.put(spaceType, list);
        });
    }

    @Override
    public void addRtkPoint(int baseIndex, double lat, double log) {
        ui(() -> rtkMarkers.add(addMarker(lat, log, label(String.valueOf(baseIndex), 0xFF00BFA5), 10, null, false)));
    }

    @Override
    public void addRtkPointBase(double lat, double log) {
        ui(() -> {
            remove(rtkBaseMarker);
            rtkBaseMarker = addMarker(lat, log, label("B", 0xFF004D40), 11, null, false);
        });
    }

    @Override
    public void clearRTKPoint() {
        ui(() -> removeAll(rtkMarkers));
    }

    @Override
    public void removeBreakPointFile() {
        ui(() -> {
            remove(breakPointFileMarker);
            breakPointFileMarker = null;
        });
    }

    @Override
    public void showMissionMarker(int sequence, double latitude, double longitude) {
        // start and end of the route
        ui(() -> routeEndMarkers.add(addMarker(latitude, longitude, label(sequence == 0 ? "S" : "E", 0xFF43A047), 11, null, false)));
    }

    @Override
    public void removeCilcleRegion() {
        ui(() -> {
            if (regionCircle != null) {
                regionCircle.remove();
                regionCircle = null;
            }
        });
    }

    @Override
    public void showCilcleRegion(double radius, LatLng center) {
        ui(() -> {
            if (regionCircle != null) {
                regionCircle.remove();
            }
            regionCircle = aMap.addCircle(new CircleOptions().center(toAMap(center)).radius(radius)
                    .strokeColor(0xFFFF6D00).strokeWidth(3).fillColor(0x11FF6D00).zIndex(4));
        });
    }

    @Override
    public void showHightRegion(String path) {
        ui(() -> {
            tvHeightLimit.setText(getString(R.string.map_height_limit, path));
            tvHeightLimit.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void removeHightRegion() {
        ui(() -> tvHeightLimit.setVisibility(View.GONE));
    }

    @Override
    public void clearRegion() {
        removeCilcleRegion();
        removeHightRegion();
    }

    @Override
    public void showBreakPointFile(double lat, double log) {
        ui(() -> {
            remove(breakPointFileMarker);
            breakPointFileMarker = addMarker(lat, log, label(getString(R.string.map_breakpoint), 0xFFFF6F00), 10, null, false);
        });
    }

    @Override
    public void clearMarkers() {
        presenter.clearMarkers();
    }

    @Override
    public void removeRtkPointBase() {
        ui(() -> {
            remove(rtkBaseMarker);
            rtkBaseMarker = null;
        });
    }

    @Override
    public void removePlane() {
        ui(() -> {
            remove(droneMarker);
            droneMarker = null;
        });
    }
}
