/*
 * Plans a flight route over a work-area polygon on a background thread while avoiding polygonal
 * and circular obstacles. doInBackground runs routeMissionLine, which offsets the polygons, checks
 * areas and offsets, and reorders the vertices for the chosen start and direction. It then either
 * lays laps around the boundary or generates parallel passes across the bounding rectangle. Passes
 * are clipped to the area, put in back-and-forth order, split or detoured around obstacles, and
 * flattened into points that are checked again against obstacles and the boundary. The helpers
 * share workSpaceItems, obstacleSpacesList, the edge lists and msg/type, so the order of calls
 * matters. onPostExecute hands the results to EntityState and posts EventBus events.
 */
package com.bravinor.store.edit.util.newRoute;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.bravinor.store.edit.util.PlanningRect;
import com.bravinor.store.edit.util.RouteUtil;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.api.NodePoint;
import com.bravinor.store.lib.com.api.RoundObstacleSpaceInfo;
import com.bravinor.store.lib.com.coordinate.CoordinateUtil;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * An AsyncTask instance executes only once. The String arguments are not read, and the Boolean
 * result tells onPostExecute whether planning succeeded. Intersection and inside tests treat
 * latitude/longitude as a plane, while distances and offsets in meters are spherical.
 */
@SuppressLint("UseSparseArrays")
public class AsyncRouteMission2 extends AsyncTask<String, Void, Boolean> {

    /**
     * Equatorial Earth radius in meters. It is used by the haversine getDistance overload and by
     * both bearing-and-distance projections; the NodePoint getDistance overload uses the AMap
     * library instead.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Failure code sent with PLANNING_ERROR_TIPS. Each failing check sets it together with msg,
     * and its value (1 to 10) says which check rejected the plan.
     */
    private int type;
    /**
     * Spacing in meters between neighbouring passes. It is also the step between generated lines,
     * and half of it is the margin of the first pass.
     */
    private double lineSpace;
    /**
     * Bearing of the passes in degrees. routeMissionLine adds 180 when decideDirection returns
     * false.
     */
    private double angle;
    private boolean isRotate;
    private int sweepTimes;
    /**
     * Final waypoints keyed 0..n-1 in flight order; only setResultMap fills it.
     */
    private Map<Integer, LatLng> resultMap;
    /**
     * Working copy of the work-area vertices. zoomSpace overwrites its elements in place, and
     * checkFirstPoint and checkIsReverseRoute2 replace it with reordered lists.
     */
    private List<MissionItem> workSpaceItems;
    /**
     * Obstacle polygons. checkZoomSet replaces this with offset copies, and
     * routeRoundObstacleSpace appends an octagon for each circle.
     */
    private List<Mission> obstacleSpacesList;
    private List<RoundObstacleSpaceInfo> obSpaceRoundList;
    /**
     * Offset in meters for each work-area edge, keyed by the index of the edge's first vertex.
     * Zero or missing entries leave that edge in place.
     */
    private Map<Integer, Double> wsZoomMap;
    /**
     * Offsets keyed first by obstacle index, then by edge index.
     */
    private Map<Integer, Map<Integer, Double>> osZoomMap;
    private Map<Integer, Double> osRoundZoomMap;
    /**
     * Closed ring of work-area edges, filled by getRect. Edge j runs from vertex j to vertex j+1,
     * and that j is the boundary index stored on crossing points.
     */
    private List<MissionLine> workSpaceLineList;
    /**
     * Edge rings of each obstacle, keyed by the obstacle's position in obstacleSpacesList.
     */
    private Map<Integer, List<MissionLine>> obstacleSpacesLineMap;
    /**
     * Crossing points of the latest generated passes with the work boundary, mapped to the crossed
     * edge index; exported to EntityState.
     */
    private Map<NodePoint, Integer> wsPointMap;
    /**
     * Obstacle vertices and crossing points, mapped to the obstacle index; exported to
     * EntityState.
     */
    private Map<NodePoint, Integer> obstaclePointMap;
    /**
     * Points where the route jumps from one group of passes to the next; recorded by
     * optimizeRoutePath.
     */
    private List<NodePoint> transitionsPointList;
    /**
     * Zero splits passes into groups around obstacles (routeObstacleSpaceSide); any other value
     * detours each pass along obstacle edges.
     */
    private final int obstacleMethod;
    private final WeakReference<Context> weakReference;
    Context context;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Copy of the work area without offsets, kept so checkZoomSpace can compare the offset
     * vertices against it.
     */
    private List<MissionItem> originWorkSpaceItems;
    /**
     * Stays empty until the first failure. doInBackground writes its generic message only while
     * this is still empty, so a more specific message set earlier is kept.
     */
    private String msg = "";

    /**
     * Creates empty result collections, stores the inputs, and replaces the obstacle offsets with
     * the uniform obstacle offset from ParamEntity. workSpace and obSpaceRound are copied into new
     * lists. obstacles and the three offset maps are kept as the caller's own objects, so the
     * writes below reach the caller's maps.
     */
    public AsyncRouteMission2(Context context,
                              List<MissionItem> workSpace, List<Mission> obstacles,
                              int obstacleMethod, List<RoundObstacleSpaceInfo> obSpaceRound,
                              Map<Integer, Double> wsZoomMap,
                              Map<Integer, Map<Integer, Double>> osZoomMap,
                              Map<Integer, Double> osRoundZoomMap,
                              double lineSpace, boolean isRotate, double angle) {

        resultMap = new HashMap<>();
        workSpaceLineList = new ArrayList<>();
        obstacleSpacesLineMap = new HashMap<>();
        wsPointMap = new HashMap<>();
        obstaclePointMap = new HashMap<>();
        transitionsPointList = new ArrayList<>();
        this.context = context;

        weakReference = new WeakReference<>(context);

        // Two separate copies: this one is offset and reordered during planning, while
        // originWorkSpaceItems keeps the vertices as given.
        this.workSpaceItems = new ArrayList<>(workSpace);
        this.obstacleSpacesList = obstacles;
        this.obSpaceRoundList = new ArrayList<>(obSpaceRound);
        this.lineSpace = lineSpace;
        this.obstacleMethod = obstacleMethod;
        this.wsZoomMap = wsZoomMap;
        this.osZoomMap = osZoomMap;
        this.osRoundZoomMap = osRoundZoomMap;
        this.angle = angle;
        this.isRotate = isRotate;
        this.originWorkSpaceItems = new ArrayList<>(workSpace);

        // obstacles must be non-null, since its size is read here before the null check below.
        ParamEntity.getInstance(context).set_NUMBER_OF_OBSTACALS(obstacleSpacesList.size());

        // Number of boundary laps, used when EntityState.isSweep is 1.
        sweepTimes = ParamEntity.getInstance(context).get_SWEEP_TIMES();

        // For example, two obstacles with 4 and 5 vertices give osZoomMap {0: keys 0..3, 1: keys
        // 0..4}, with every value equal to getObstacleZoom().
        if (obstacles != null && obstacles.size() > 0) {
            for (int i = 0; i < obstacles.size(); i++) {
                Map<Integer, Double> map = new HashMap<>();
                // One offset entry per obstacle edge replaces whatever the caller passed.
                for (int j = 0; j < obstacles.get(i).size(); j++) {
                    map.put(j, ParamEntity.getInstance(context).getObstacleZoom());
                }
                osZoomMap.put(i, map);
            }
        }

        // Each circle gets the same obstacle offset as its extra radius; checkZoomSet adds it to
        // the circle's base radius from EntityState.obCircleList.
        if (obSpaceRound != null && obSpaceRound.size() > 0) {
            for (int i = 0; i < obSpaceRound.size(); i++) {
                osRoundZoomMap.put(i, ParamEntity.getInstance(context).getObstacleZoom());
            }
        }
    }

    /**
     * Fills the offset maps with fixed sample values and appends a sample circle of radius 10 m.
     */
    private void test() {
        wsZoomMap.put(0, 1.0);
        wsZoomMap.put(1, 0.0);
        wsZoomMap.put(3, 5.0);


        Map<Integer, Double> map = new HashMap<>();
        map.put(3, 2.6);
        map.put(1, 0.0);
        osZoomMap.put(0, map);

        Map<Integer, Double> map1 = new HashMap<>();
        map1.put(0, 2.6);
        map1.put(2, 0.0);
        osZoomMap.put(1, map1);
        obSpaceRoundList.add(new RoundObstacleSpaceInfo(new NodePoint(40.06225947464807, 116.33965801019625), 10.0));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            return routeMissionLine();
        } catch (Exception e) {
            e.printStackTrace();
            // Checks that throw after setting msg and type keep those values; only otherwise does
            // the generic type 6 apply. An exception with an empty or null message leaves type
            // unchanged, which is 0 if nothing set it.
            if (!TextUtils.isEmpty(e.getMessage()) && msg.equals("")) {
                msg = "规划失败";
                type = 6;
            }
            return false;
        }
    }

    /**
     * Results are published even after a failure, so EntityState may receive partly filled maps.
     * When an error event is sent, it goes out before the completion event.
     */
    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        EntityState.getInstance().mapPoint = resultMap;
        EntityState.getInstance().obstaclePointList = obstaclePointMap;
        EntityState.getInstance().wsPointList = wsPointMap;
        EntityState.getInstance().transitionsPointList = transitionsPointList;

        if (!b) {
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.PLANNING_ERROR_TIPS).putExtra("type", type));
        }
        EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_PLANNING_COMPLTE));
    }

    /**
     * The order of steps matters. Offsets are applied before the area checks, vertex reordering
     * happens before any pass is built, and getRect must fill workSpaceLineList before
     * routeMissionLine(start, max) indexes it. Every rejected case returns false with msg and type
     * set.
     */
    private boolean routeMissionLine() throws Exception {
        // Counts edge-pair contacts of the polygon before offsetting; the later getsNum call
        // compares against this count.
        int distance_minmum = getsNum(0);
        // Net area before offsetting: the work area minus every obstacle, using the obstacles as
        // passed in.
        double netArea = EntityState.getInstance().calculationAcreage(workSpaceItems);

        for (Mission mission : obstacleSpacesList) {
            Log.e("ida", "障碍区" + EntityState.getInstance().calculationAcreage(mission.getMissionItems()));
            netArea -= EntityState.getInstance().calculationAcreage(mission.getMissionItems());
        }

        // Applies all offsets. Codes 1 to 3 come from the clearance check in
        // getDistanceInWorkSpace.
        int flag = checkZoomSet(workSpaceItems, obstacleSpacesList);
        if (flag == 1) {
            msg = "障碍区超出工作区域,请重新规划";
            type = 2;
            return false;
        } else if (flag == 2) {
            msg = "障碍区外扩距离过大,请重新规划";
            type = 1;
            return false;
        } else if (flag == 3) {
            msg = "工作区内缩距离过大,请重新规划";
            type = 10;
            return false;
        }

        // Recomputed after checkZoomSet, which has changed workSpaceItems in place and replaced
        // obstacleSpacesList with the offset copies.
        double zoomedNetArea = EntityState.getInstance().calculationAcreage(workSpaceItems);
        for (Mission mission : obstacleSpacesList) {
            zoomedNetArea -= EntityState.getInstance().calculationAcreage(mission.getMissionItems());
        }
        // Locale.ROOT keeps the decimal separator a dot, so Double.parseDouble can read the text
        // back on any device locale.
        DecimalFormat areaFormat = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ROOT));
        String zoomedAreaText = areaFormat.format(zoomedNetArea);
        String areaText = areaFormat.format(netArea);
        double roundedZoomedArea = Double.parseDouble(zoomedAreaText);
        // The comparison uses the area rounded to four decimals; a value below 0.015 is rejected
        // with type 3.
        if (roundedZoomedArea < 0.015) {
            msg = "缩放后的面积小于0.01亩";
            type = 3;
            return false;
        } else {
            // Also assigns the preferences field, which isInCircle reads later.
            preferences = context.getSharedPreferences("ns", Context.MODE_PRIVATE);
            int num = preferences.getInt("num", 1);
            // When "num" is 1 and edge 0 has a nonzero offset, an offset area larger than the
            // original counts as an excessive offset (type 4). For example, 0.5000 before and
            // 0.5200 after is rejected.
            if (num == 1) {
                if (wsZoomMap.get(0) != null && wsZoomMap.get(0) != 0) {
                    if (Double.parseDouble(areaText) < Double.parseDouble(zoomedAreaText)) {
                        msg = "缩放距离过大";
                        type = 4;
                        return false;
                    }
                }
            }
        }
        // checkZoomSpace confirms that the offset vertices still lie within the original outline.
        if (!checkZoomSpace()) {
            msg = "内缩距离过大";
            type = 5;
            return false;
        }

        // For a simple polygon with no parallel neighbouring edges, getsNum equals the vertex
        // count. A higher count after offsetting means edges now cross, e.g. a square whose count
        // rises from 4 to 5.
        if (getsNum(0) > distance_minmum) {
            msg = "内缩距离过大";
            type = 5;
            return false;
        }

        // Rotates the vertices so the configured start vertex comes first. The returned point is
        // that vertex, and it serves as the reference for orienting passes; checkIsReverseRoute2
        // may then move it onto the second vertex.
        NodePoint endPoint = checkFirstPoint();
        checkIsReverseRoute2(endPoint);

        //环绕模式：沿工作区边界重复 sweepTimes 圈
        if (EntityState.getInstance().isSweep == 1) {
            // For example, sweepTimes 2 on a 4-vertex area gives 8 points, and one closing point
            // is appended below.
            List<NodePoint> list = new ArrayList<>();
            for (int i = 0; i < sweepTimes; i++) {
                for (int j = 0; j < workSpaceItems.size(); j++) {
                    list.add(new NodePoint(workSpaceItems.get(j)));
                }
            }
            // The closing segment from the first vertex to the last is shifted by half a line
            // spacing along the bearing from its getAngle. Its shifted start becomes the final
            // waypoint.
            NodePoint nodePoint1 = new NodePoint(workSpaceItems.get(0));
            NodePoint nodePoint2 = new NodePoint(workSpaceItems.get(workSpaceItems.size() - 1));
            MissionLine missionLine = new MissionLine(nodePoint1, nodePoint2);
            zoomLine(nodePoint1, nodePoint2, missionLine.getAngle(), (lineSpace / 2), missionLine);
            list.add(missionLine.getP1());
            setResultMap(list);
            return true;
        }

        // Computes the bounding rectangle and fills workSpaceLineList with the work edges.
        PlanningRect planningRect = getRect(workSpaceItems, workSpaceLineList);

        List<MissionItem> rect = workSpaceItems;

        // Uses the winding at the lowest-latitude vertex; when decideDirection returns false, the
        // passes run the opposite way.
        angle = decideDirection(rect, rect.size(), planningRect.getPoisition()) ? angle : angle + 180;
        double diagonal = planningRect.getDiagonalLenght();

        // Starts half a diagonal plus one spacing from the rectangle's centre, so the first line
        // lies outside the area. For example, a 200 m diagonal with 5 m spacing starts 105 m out,
        // and the lines then step toward angle + 90.
        NodePoint startPoint = newCoordFromBearingAndDistance(new NodePoint(planningRect.getMidePoint()), angle - 90, (diagonal / 2) + lineSpace);
        // Generates the passes, puts them in back-and-forth order beginning near endPoint, then
        // picks the cheapest pass to start from.
        List<MissionLine> routeMissionLine = routeMissionLine(startPoint, diagonal);
        List<MissionLine> sortToBow = sortToBow(routeMissionLine, endPoint);
        List<MissionLine> missionLines = changeFirstLine(sortToBow, endPoint);

        if (missionLines.size() == 0) {
            msg = "规划失败";
            type = 6;
            return false;
        }

        // Without rotation, the passes are regenerated so that the first one sits half a spacing
        // from endPoint.
        if (!isRotate) {
            missionLines = checkFirstLineDistance(startPoint, endPoint, diagonal, missionLines);
        }

        checkFirstLinePoint(missionLines, endPoint);

        routeConcave(missionLines, endPoint);

        // Splits or detours passes around obstacles according to obstacleMethod; the circles are
        // first turned into octagons inside obstacleSpacesList.
        routeObstacleSpace(missionLines, obstacleSpacesList, obSpaceRoundList, obstacleMethod);
        List<NodePoint> pointList = lineToPoint(missionLines);
        // The obstacle check runs twice: once on the flattened route, and again after
        // checkMissionCrossWs, because the boundary detours it inserts can cross an obstacle.
        checkResultCrossObstacleSpace(pointList);
        checkMissionCrossWs(pointList);
        checkResultCrossObstacleSpace(pointList);

        //判断是否有航线穿过圆形障碍区
        for (int i = 0; i < obSpaceRoundList.size(); i++) {
            // Radius and distance are both rounded to one decimal, so a segment is rejected only
            // when it clearly enters a circle. For example, radius 10.04 and distance 9.96 both
            // become 10.0 and pass.
            double tempObRadius = obSpaceRoundList.get(i).getRadius();
            double formatObRadius = Double.parseDouble(String.format(Locale.ROOT, "%.1f", tempObRadius));
            NodePoint mindPoint = obSpaceRoundList.get(i).getMindPoint();

            for (int j = 0; j < pointList.size(); j++) {
                if (j != pointList.size() - 1) {
                    NodePoint p1 = pointList.get(j);
                    NodePoint p2 = pointList.get(j + 1);
                    MissionLine missionLine = new MissionLine(p1, p2);
                    // pointToLine measures to the segment, so only the stretch between the two
                    // waypoints counts.
                    double tempPointToLine = pointToLine(mindPoint, missionLine);
                    double formatPointToLine = Double.parseDouble(String.format(Locale.ROOT, "%.1f", tempPointToLine));

                    if (formatPointToLine < formatObRadius) {
                        msg = "航线穿过障碍区,请重新规划";
                        type = 7;
                        return false;
                    }
                }
            }
        }
        setResultMap(pointList);
        return true;
    }


    //统计多边形各边之间的交点数量
    private int getsNum(int minmum_pointNum) {
        // Each unordered pair of edges is tested once. Intersections include segment ends, so
        // neighbouring edges meet at their shared vertex unless they are parallel; a simple
        // quadrilateral started at 0 returns 4. Counts beyond that mean edges cross.
        for (int i = 0; i < workSpaceItems.size(); i++) {
            NodePoint getPoint_i1;
            NodePoint getPoint_i2 = new NodePoint(workSpaceItems.get(i));
            if (i == workSpaceItems.size() - 1) {
                getPoint_i1 = new NodePoint(workSpaceItems.get(0));
            } else {
                getPoint_i1 = new NodePoint(workSpaceItems.get(i + 1));
            }
            MissionLine missionLine_i = new MissionLine(getPoint_i2, getPoint_i1);
            for (int j = i + 1; j < workSpaceItems.size(); j++) {
                NodePoint getPoint_j1;
                NodePoint getPoint_j2 = new NodePoint(workSpaceItems.get(j));
                if (j == workSpaceItems.size() - 1) {
                    getPoint_j1 = new NodePoint(workSpaceItems.get(0));
                } else {
                    getPoint_j1 = new NodePoint(workSpaceItems.get(j + 1));
                }
                MissionLine missionLine_j = new MissionLine(getPoint_j2, getPoint_j1);
                NodePoint c = getPointOfIntersection(missionLine_i, missionLine_j);
                if (c != null) {
                    minmum_pointNum++;
                }
            }
        }
        return minmum_pointNum;
    }

    /**
     * Must be called after routeMissionLine has assigned preferences. Returns true when the first
     * point lies less than 0.095 m outside the circle or at least 0.3 m inside it. For example,
     * with radius 10, distance 10.05 gives true, 9.8 gives false and 9.6 gives true. With "num"
     * equal to 1, the test runs only while edge 0 has a nonzero offset.
     */
    public boolean isInCircle(double lat1, double lng1, double lat2, double lon2, double rad) {
        com.amap.api.maps.model.LatLng p1 = new com.amap.api.maps.model.LatLng(lat1, lng1);
        com.amap.api.maps.model.LatLng p2 = new com.amap.api.maps.model.LatLng(lat2, lon2);
        float distance = AMapUtils.calculateLineDistance(p1, p2);

        int num = preferences.getInt("num", 1);
        if (num == 1) {
            if (wsZoomMap.get(0) != 0) {
                if (distance > rad) {
                    double newDistance = distance - rad;
                    if (newDistance < 0.095) {
                        return true;
                    }
                } else if (rad > distance) {
                    if ((rad - distance) >= 0.3) {
                        return true;
                    }
                }
            }
        } else {
            if (distance > rad) {
                double newDistance = distance - rad;
                if (newDistance < 0.095) {
                    return true;
                }
            } else if (rad > distance) {
                if ((rad - distance) >= 0.3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the offset vertices against the original outline. Returns true when the check passes
     * or does not apply.
     */
    private boolean checkZoomSpace() {
        Context context = this.context;
        boolean flag = false;
        SharedPreferences preferences = context.getSharedPreferences("ns", Context.MODE_PRIVATE);
        int num = preferences.getInt("num", 1);
        // When "num" is 1 and edge 0 has a nonzero offset, posts CHECK_POINT and requires every
        // offset vertex to lie inside originWorkSpaceItems, stopping at the first vertex outside.
        // When "num" is 1 without that offset, the method falls through to true.
        if (num == 1) {
            if (wsZoomMap.get(0) != null && wsZoomMap.get(0) != 0.0) {
                EventBus.getDefault().post(new MessageEventBus("CHECK_POINT"));
                for (int i = 0; i < workSpaceItems.size(); i++) {
                    NodePoint p = new NodePoint(workSpaceItems.get(i));
                    flag = isPointInPolygon(originWorkSpaceItems, p);
                    if (!flag) break;
                }
                return flag;
            }
        } else {
            // Any "num" other than 0 or 1 returns false here, which routeMissionLine reports as
            // type 5; only 0 runs the single-vertex check below.
            if (num != 0) {
                return flag;
            }
            // "distance" is read as a vertex index, and its neighbours t0 and t1 wrap around. For
            // example, index 0 in a 5-vertex area uses vertices 4 and 1.
            int distance = preferences.getInt("distance", 0);
            Log.e("ida", "内缩的哪条边" + distance);
            NodePoint t1;
            NodePoint _t1;
            if (distance == workSpaceItems.size() - 1) {
                t1 = new NodePoint(workSpaceItems.get(0));
                _t1 = new NodePoint(originWorkSpaceItems.get(0));
            } else {
                t1 = new NodePoint(workSpaceItems.get(distance + 1));
                _t1 = new NodePoint(originWorkSpaceItems.get(distance + 1));
            }
            NodePoint t0;
            NodePoint _t0;
            if (distance == 0) {
                t0 = new NodePoint(workSpaceItems.get(workSpaceItems.size() - 1));
                _t0 = new NodePoint(originWorkSpaceItems.get(originWorkSpaceItems.size() - 1));
            } else {
                t0 = new NodePoint(workSpaceItems.get(distance - 1));
                _t0 = new NodePoint(originWorkSpaceItems.get(distance - 1));
            }
            NodePoint s0 = new NodePoint(workSpaceItems.get(distance));
            NodePoint _s0 = new NodePoint(originWorkSpaceItems.get(distance));
            MissionLine s0t1 = new MissionLine(s0, t1);
            MissionLine s0t0 = new MissionLine(s0, t0);

            log(String.format(Locale.getDefault(), "createLine(%f, %f, %f, %f);",
                    s0.getLat(), s0.getLon(), t0.getLat(), t0.getLon()));
            log(String.format(Locale.getDefault(), "createLine2(%f, %f, %f, %f);",
                    s0.getLat(), s0.getLon(), t1.getLat(), t1.getLon()));
            log(String.format(Locale.getDefault(), "createLine2(%f, %f, %f, %f);",
                    _s0.getLat(), _s0.getLon(), _t0.getLat(), _t0.getLon()));
            // Both segments start at s0, so any intersection found is s0 itself (ua = ub = 0).
            // Null occurs only when they are parallel in latitude/longitude, and that returns
            // false.
            NodePoint p3 = getPointOfIntersection(s0t1, s0t0);
            if (p3 == null) {
                return flag;
            }
            // A vertex outside the original outline is still accepted when it lies on the original
            // edge to _t1 within 0.1 m, or on the edge to _t0 within 0.5 m. This is judged by how
            // much the sum of its two distances exceeds the edge length: for a 20 m edge,
            // distances 12 and 8.05 exceed it by 0.05 and pass.
            if (!isPointInPolygon(originWorkSpaceItems, p3)) {
                double lenT1 = getDistance(_s0, _t1);
                double lenP3 = getDistance(p3, _s0) + getDistance(p3, _t1);
                Log.d("ida", "总线段长度***" + lenT1 + "距离之和" + lenP3);
                if (!(lenP3 - lenT1 < 0.1)) {
                    double lenT0 = getDistance(_s0, _t0);
                    double _lenP3 = getDistance(p3, _s0) + getDistance(p3, _t0);
                    Log.d("ida", "总线段长度" + lenT0 + "距离之和" + _lenP3);
                    if (_lenP3 - lenT0 > 0.5) {
                        return flag;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Logs every edge, including the closing edge, as createLine calls inside a function named
     * after name. Every item must be a Waypoint for the casts.
     */
    private void logPoint(String name, List<MissionItem> workSpaceItems) {
        log("//---" + name + "-------------------------------------------------------------------");
        log("function test" + name + "()");
        log("{");
        for (int i = 0; i < workSpaceItems.size() - 1; i++) {
            Waypoint waypoint1 = (Waypoint) workSpaceItems.get(i);
            Waypoint waypoint2 = (Waypoint) workSpaceItems.get(i + 1);
            log(String.format(Locale.getDefault(),
                    "createLine(%f, %f, %f, %f);",
                    waypoint1.getCoordinate().getLatitude(), waypoint1.getCoordinate().getLongitude(),
                    waypoint2.getCoordinate().getLatitude(), waypoint2.getCoordinate().getLongitude()));
        }
        Waypoint waypoint1 = (Waypoint) workSpaceItems.get(workSpaceItems.size() - 1);
        Waypoint waypoint2 = (Waypoint) workSpaceItems.get(0);
        log(String.format(Locale.getDefault(),
                "createLine(%f, %f, %f, %f);",
                waypoint1.getCoordinate().getLatitude(), waypoint1.getCoordinate().getLongitude(),
                waypoint2.getCoordinate().getLatitude(), waypoint2.getCoordinate().getLongitude()));
        log("}");
    }

    private void log(String str) {
        Log.i("RouteLog", str);
    }

    /**
     * Applies the work-area offsets, checks obstacle clearance, then offsets copies of the
     * obstacles and resizes the circles. Returns 0 on success or the first nonzero code from
     * getDistanceInWorkSpace. Throws with msg and type set when the area has fewer than 3 points
     * or an offset obstacle vertex leaves the work area.
     */
    private int checkZoomSet(List<MissionItem> workSpaceItems, List<Mission> obstacleSpacesList) throws Exception {
        //工作区数据
        double obsRad;
        // zoomSpace writes into this list in place, so the field workSpaceItems changes too. The
        // point-count check follows the offset, which replaces vertices but keeps their number.
        if (!wsZoomMap.isEmpty() && workSpaceItems != null && !workSpaceItems.isEmpty()) {
            zoomSpace(workSpaceItems, wsZoomMap, null);
        }

        //如果工作区点数量小于3 直接报错
        if (workSpaceItems == null || workSpaceItems.size() < 3) {
            msg = "工作区点数量必须大于2";
            type = 8;
            throw new Exception("工作区点数量必须大于2");
        }

        // Only obstacles with a positive radius from Mission.getRadius are tested. Each vertex is
        // checked on its own, and the first vertex that gets a nonzero code decides the result.
        for (int i = 0; i < obstacleSpacesList.size(); i++) {
            Mission m = obstacleSpacesList.get(i);
            obsRad = m.getRadius();
            if (obsRad > 0) {
                for (int j = 0; j < m.getMissionItems().size(); j++) {
                    Waypoint item = (Waypoint) m.getMissionItems().get(j);
                    double lat1 = item.getCoordinate().latitude;
                    double lon2 = item.getCoordinate().longitude;
                    int flag = getDistanceInWorkSpace(new com.amap.api.maps.model.LatLng(lat1, lon2), obsRad);
                    if (flag == 1) {
                        return 1;
                    } else if (flag == 2) {
                        return 2;
                    }
                    else if (flag == 3){
                        return 3;
                    }
                }
            }
        }

        //障碍区数据
        List<Mission> newObstacleSpaceList = new ArrayList<>();
        // Obstacles are offset on fresh Waypoint copies at altitude 0, so the caller's missions
        // keep their coordinates.
        if (!obstacleSpacesList.isEmpty()) {
            initObstacleSpaceData(obstacleSpacesList, newObstacleSpaceList);
        }

        if (!osZoomMap.isEmpty() && !newObstacleSpaceList.isEmpty()) {
            for (int i = 0; i < newObstacleSpaceList.size(); i++) {
                Mission m = newObstacleSpaceList.get(i);
                // osZoomMap is keyed by list position, matching the order the constructor used.
                Map<Integer, Double> thisMap = osZoomMap.get(i);
                if (m != null && !m.isEmpty() && thisMap != null && !thisMap.isEmpty()) {
                    // Passing the work area makes zoomSpace offset to the opposite side from the
                    // work area and reject any vertex that leaves it.
                    zoomSpace(m.getMissionItems(), thisMap, workSpaceItems);
                }
            }
        }

        this.obstacleSpacesList = newObstacleSpaceList;

        // Each radius is reset to its base value from EntityState.obCircleList plus the offset,
        // rather than grown from its current value, so that list must hold a base radius for every
        // circle.
        if (!obSpaceRoundList.isEmpty() && !osRoundZoomMap.isEmpty()) {
            List<Double> roundList = EntityState.getInstance().obCircleList;
            for (int i = 0; i < obSpaceRoundList.size(); i++) {
                Double zoomOffset = osRoundZoomMap.get(i);
                if (zoomOffset != null) {
                    obSpaceRoundList.get(i).changeRadius(roundList.get(i) + zoomOffset);
                }
            }
        }

        return 0;
    }

    /**
     * If the first pass starts farther from endPoint than it ends, every pass is reversed. This
     * keeps their alternation intact while making the route begin near endPoint.
     */
    private void checkFirstLinePoint(List<MissionLine> lines, NodePoint endPoint) {
        MissionLine firstLine = lines.get(0);
        double lenP1 = getDistance(firstLine.getP1(), endPoint);
        double lenP2 = getDistance(firstLine.getP2(), endPoint);
        if (lenP1 > lenP2) {
            for (MissionLine m : lines) {
                m.reversal();
            }
        }
    }

    /**
     * Drops a point when the next one is within 0.1 m and always keeps the last, so the keys stay
     * contiguous. For example, A, then A' 0.05 m from A, then B gives {0: A', 1: B}. pointList
     * must not be empty.
     */
    private void setResultMap(List<NodePoint> pointList) {
        int j = 0;
        for (int i = 0; i < pointList.size() - 1; i++) {
            NodePoint n1 = pointList.get(i);
            NodePoint n2 = pointList.get(i + 1);

            double meterDis = getDistance(n1, n2);
            if (meterDis > 0.1) {
                resultMap.put(j, n1.toLatLng());
                j++;
            }
        }
        resultMap.put(j, pointList.get(pointList.size() - 1).toLatLng());
    }

    /**
     * Same log format as logPoint, but with seven decimals and no closing edge.
     */
    private void logList(String name, List<NodePoint> pointList) {
        log("\r\n//---" + name + "-------------------------------------------------------------------");
        log("function test" + name + "()");
        log("{");
        for (int i = 0; i < pointList.size() - 1; i++) {
            NodePoint p1 = pointList.get(i);
            NodePoint p2 = pointList.get(i + 1);
            log(String.format(Locale.getDefault(), "createLine(%.7f, %.7f, %.7f, %.7f);", p1.getLat(), p1.getLon(), p2.getLat(), p2.getLon()));
        }
        log("}\r\n");
    }

    /**
     * Splices obstacle detours into pointList for segments that cross an obstacle. Segments that
     * run along a single obstacle's outline are left as they are.
     */
    private void checkResultCrossObstacleSpace(List<NodePoint> pointList) {
        Map<Integer, List<NodePoint>> missionMap = new HashMap<>();
        // k is always i + 1, so a detour is stored under the index of its segment's end point and
        // inserted just before that point. For [A, B, C] with detour [X, Y] on A-B, the list
        // becomes [A, X, Y, B, C].
        for (int i = 0, k = 1; i < pointList.size() - 1; i++, k++) {
            NodePoint tempP1 = pointList.get(i);
            NodePoint tempP2 = pointList.get(i + 1);
            int tempOsIndex1 = tempP1.getObstacleIndex();
            int tempOsIndex2 = tempP2.getObstacleIndex();
            int tempLineIndex1 = tempP1.getObstacleLineIndex();
            int tempLineIndex2 = tempP2.getObstacleLineIndex();

            boolean useLine = true;
            // When both points lie on the same obstacle, sharing an edge or having neighbouring
            // vertex indices means the segment follows the outline, so it is skipped. When neither
            // point carries a vertex index, useLine becomes false and the length adjustment below
            // uses the opposite sign.
            if (tempOsIndex1 != -1 && tempLineIndex1 != -1 && tempOsIndex1 == tempOsIndex2) {     //两点在同一障碍区上
                if (tempLineIndex1 != tempLineIndex2) {                                            //交点点在不同的边
                    int tempOsPoint1 = tempP1.getOsPointIndex();
                    int tempOsPoint2 = tempP2.getOsPointIndex();
                    int obstacleLineCount = obstacleSpacesList.get(tempOsIndex1).size(); //多边形边的数量
                    if (tempOsPoint1 != -1 && tempOsPoint2 != -1) {
                        if (isOnSameLine(tempOsPoint1, tempOsPoint2, obstacleLineCount)) {
                            continue;
                        }
                    } else if (tempOsPoint1 != -1) {
                        if (isOnSameLine(tempOsPoint1, tempLineIndex2, obstacleLineCount)) {
                            continue;
                        }
                    } else if (tempOsPoint2 != -1) {
                        if (isOnSameLine(tempLineIndex1, tempOsPoint2, obstacleLineCount)) {
                            continue;
                        }
                    } else {
                        useLine = false;
                    }
                } else {
                    continue;
                }
            }
            MissionLine missionLine = new MissionLine(tempP1, tempP2);
            if (useLine) {
                // The adjustment is applied before the bypass search, and the opposite amount is
                // applied afterwards.
                missionLine.extendDis(-0.01);
            } else {
                missionLine.extendDis(0.01);
            }
            routeObstacleSpaceBypass(missionLine);
            if (useLine) {
                missionLine.extendDis(0.01);
            } else {
                missionLine.extendDis(-0.01);
            }

            List<NodePoint> list = missionLine.getMiddleNodePointList();
            if (!list.isEmpty()) {
                missionMap.put(k, list);
            }
        }

        List<NodePoint> tempPointList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            List<NodePoint> obstacleList = missionMap.get(i);
            if (obstacleList != null) {
                tempPointList.addAll(obstacleList);
            }
            tempPointList.add(pointList.get(i));
        }

        pointList.clear();
        pointList.addAll(tempPointList);
    }

    /**
     * True for equal indices, indices one apart, or the wrap-around pair 0 and count - 1. For
     * example, with 8 edges, 7 and 0 give true, while 2 and 4 give false.
     */
    private boolean isOnSameLine(int tempOsPoint1, int tempOsPoint2, int obstacleLineCount) {
        return Math.abs(tempOsPoint1 - tempOsPoint2) < 2 ||
                (tempOsPoint1 == 0 && tempOsPoint2 == obstacleLineCount - 1) ||
                (tempOsPoint2 == 0 && tempOsPoint1 == obstacleLineCount - 1);
    }

    /**
     * Total path length in meters; zero for fewer than two points.
     */
    private double getDistanceTotal(List<NodePoint> pointList1) {
        double dis = 0;
        for (int i = 0; i < pointList1.size() - 1; i++) {
            NodePoint p1 = pointList1.get(i);
            NodePoint p2 = pointList1.get(i + 1);
            dis += getDistance(p1, p2);
        }
        return dis;
    }

    /**
     * First converts circles into octagons in the same list, then rebuilds each obstacle's edge
     * ring and registers its vertices before handling the passes.
     */
    private void routeObstacleSpace(List<MissionLine> missionLines, List<Mission> obstacleSpaceList,
                                    List<RoundObstacleSpaceInfo> obSpaceRoundList, int method) throws Exception {
        routeRoundObstacleSpace(obSpaceRoundList, obstacleSpaceList);

        if (obstacleSpaceList.isEmpty()) return;

        //更新 obstacleSpacesLineMap
        for (int i = 0; i < obstacleSpaceList.size(); i++) {
            Mission m = obstacleSpaceList.get(i);
            if (m == null || m.isEmpty()) continue;
            int size = m.size();
            List<MissionLine> missionLineList = new ArrayList<>(size);
            // The two arrays are scratch space sized to the vertex count; only the edge list is
            // kept.
            createSegmentList(m.getMissionItems(), new double[size], new double[size], missionLineList);
            obstacleSpacesLineMap.put(i, missionLineList);

            for (MissionItem item : m.getMissionItems()) {
                obstaclePointMap.put(new NodePoint(item), i);
            }
        }

        if (method == 0) {
            routeObstacleSpaceSide(missionLines);
        } else {
            for (MissionLine ml : missionLines) {
                routeObstacleSpaceBypass(ml);
            }
        }
    }

    /**
     * minIndex ends as the last polygon's index (or -1 when there is none), so each octagon is
     * inserted right after it, which appends the octagons in circle order.
     */
    private void routeRoundObstacleSpace(List<RoundObstacleSpaceInfo> obSpaceRoundList, List<Mission> obstacleSpaceList) {
        if (obSpaceRoundList.isEmpty()) return;
        //经过循环判断，得到当前可以插入多边形障碍区域的下标
        int minIndex = -1;
        for (int i = 0; i < obstacleSpaceList.size(); i++) {
            if (minIndex < i) {
                minIndex = i;
            }
        }
        int[] angle = {0, 45, 90, 135, 180, 225, 270, 315};
        for (int i = 0; i < obSpaceRoundList.size(); i++) {
            RoundObstacleSpaceInfo info = obSpaceRoundList.get(i);
            NodePoint minPoint = info.getMindPoint();
            double radius = info.getRadius();
            Mission mission = new Mission();
            // Circumradius of an octagon whose inscribed circle has the given radius, so the
            // octagon encloses the circle. For example, radius 10 gives about 10.82 m, with
            // vertices at bearings 22.5, 67.5, ... 337.5.
            double altitude = radius / Math.cos(Math.toRadians(22.5));
            for (int j = 0; j < angle.length; j++) {
                NodePoint nodePoint = newCoordFromBearingAndDistance(minPoint, angle[j] + 22.5f, altitude);
                mission.addMissionItem(nodePoint.toWaypoint());
            }
            minIndex += 1;
            obstacleSpaceList.add(minIndex, mission);
        }
    }

    /**
     * Passes with extra crossing points are cut into pieces that go into separate groups, while
     * plain passes join the group chosen by isEndLine. The groups are then chained: each is sorted
     * by distance from the end of group 0, made to alternate, and joined to the route built so
     * far.
     */
    private void routeConcave(List<MissionLine> missionLines, NodePoint endPoint) {
        Map<Integer, List<MissionLine>> missionMap = new HashMap<>();
        for (int i = 0; i < missionLines.size(); i++) {
            MissionLine ml = missionLines.get(i);
            int key = ml.isEndLine() ? 1 : 0;
            // Middle points here are the inner crossings kept by sortToBow. A pass without them
            // joins its group, turned to start at the end nearer the group's last pass.
            List<NodePoint> list = ml.getMiddleNodePointList();
            if (list.isEmpty()) {
                List<MissionLine> mlList = missionMap.get(key);
                if (mlList == null) {
                    mlList = new ArrayList<>();
                    missionMap.put(key, mlList);
                } else {
                    MissionLine l = mlList.get(mlList.size() - 1);
                    checkMissionReverse(l.getP2(), ml);
                }
                mlList.add(ml);
                continue;
            }

            NodePoint nPoint;
            // Pieces are ordered by nearness to endPoint for the first pass or when no group
            // exists yet; otherwise they are ordered by nearness to the end of group 0's last
            // pass.
            if (i == 0 || missionMap.isEmpty()) {
                nPoint = endPoint;
            } else {
                List<MissionLine> mlList = missionMap.get(0);
                if (mlList == null || mlList.isEmpty()) {
                    nPoint = endPoint;
                } else {
                    nPoint = mlList.get(mlList.size() - 1).getP2();
                }
            }

            List<NodePoint> tempList = new ArrayList<>();
            tempList.add(ml.getP1());
            tempList.addAll(list);
            tempList.add(ml.getP2());

            List<MissionLine> lList = new ArrayList<>();
            // Points are taken in pairs (P1 with the first middle point, and so on), so the middle
            // list must have an even length; each pair is one piece inside the area.
            for (int j = 0; j < tempList.size(); j += 2) {
                MissionLine ml1 = new MissionLine(tempList.get(j), tempList.get(j + 1));
                lList.add(ml1);
            }

            sortPointList(nPoint, tempList);

            // The piece containing the nearest remaining point goes to the current group key and
            // is removed along with its points. The key then increases, so successive pieces of
            // one pass land in successive groups.
            for (int j = 0; j < tempList.size(); j++) {
                NodePoint tp = tempList.get(j);
                for (int m = 0; m < lList.size(); m++) {
                    MissionLine l = lList.get(m);
                    if (l.getP1().equals(tp) || l.getP2().equals(tp)) {
                        List<MissionLine> mll = missionMap.get(key);
                        if (mll == null) {
                            mll = new ArrayList<>();
                            missionMap.put(key, mll);
                        } else {
                            MissionLine ll = mll.get(mll.size() - 1);
                            checkMissionReverse(ll.getP2(), l);
                        }
                        mll.add(l);

                        lList.remove(l);

                        tempList.remove(l.getP1());
                        tempList.remove(l.getP2());
                        key++;
                        j = 0;
                        break;
                    }
                }
            }
        }

        if (missionMap.isEmpty()) return;

        missionLines.clear();

        // Group 0 must exist here, because the end of its last line is the reference for sorting
        // the other groups.
        List<MissionLine> l = missionMap.get(0);
        NodePoint lPoint = l.get(l.size() - 1).getP2();

        Iterator<List<MissionLine>> iterator = missionMap.values().iterator();
        while (iterator.hasNext()) {
            List<MissionLine> list = iterator.next();
            if (!missionLines.isEmpty()) {
                // Distances are truncated to whole meters, so lines within 1 m of each other
                // compare equal and keep their order under the stable sort. For example, 3.7 m and
                // 4.2 m compare as equal.
                Collections.sort(list, new Comparator<MissionLine>() {
                    @Override
                    public int compare(MissionLine o1, MissionLine o2) {
                        return (int) (pointToLine(lPoint, o1) - pointToLine(lPoint, o2));
                    }
                });
                if (!list.isEmpty()) {
                    for (int i = 1; i < list.size(); i++) {
                        MissionLine ml1 = list.get(i - 1);
                        MissionLine ml2 = list.get(i);
                        checkMissionReverse(ml1.getP2(), ml2);
                    }
                }

                MissionLine lastLine = missionLines.get(missionLines.size() - 1);
                NodePoint lastLineEnd = lastLine.getP2();
                MissionLine groupFirstLine = list.get(0);
                double len1 = getDistance(groupFirstLine.getP1(), lastLineEnd);
                double len2 = getDistance(groupFirstLine.getP2(), lastLineEnd);
                // If the new group's first line is nearer the route end through its P2, the whole
                // route built so far is reversed.
                if (len1 > len2) {
                    for (MissionLine m : missionLines) {
                        m.reversal();
                    }
                }
            }
            missionLines.addAll(list);
        }
        checkFirstLinePoint(missionLines, endPoint);
    }

    /**
     * Turns the line to start at the end nearer nodePoint; equal distances leave it unchanged.
     */
    private void checkMissionReverse(NodePoint nodePoint, MissionLine missionLine) {
        double p1Len = getDistance(nodePoint, missionLine.getP1());
        double p2Len = getDistance(nodePoint, missionLine.getP2());
        if (p1Len > p2Len) {
            missionLine.reversal();
        }
    }

    /**
     * Finds segments between points on different boundary edges that leave the work area, and
     * inserts boundary vertices so the route follows the outline instead.
     */
    private void checkMissionCrossWs(List<NodePoint> pointList) {
        for (int i = 0; i < pointList.size() - 1; i++) {
            NodePoint p1 = pointList.get(i);
            NodePoint p2 = pointList.get(i + 1);

            int index1 = p1.getWsIndex();
            int index2 = p2.getWsIndex();
            if (index1 == index2) {
                continue;
            }

            MissionLine missionLine = new MissionLine(p1, p2);
            // The segment is shortened slightly and restored at the end of the iteration, so that
            // its own ends on the boundary are not counted as crossings; the edges index1 and
            // index2 are skipped as well.
            missionLine.extendDis(-0.01);

            List<NodePoint> tempPointList = new ArrayList<>();
            for (int j = 0; j < workSpaceLineList.size(); j++) {
                NodePoint tempP = getPointOfIntersection(workSpaceLineList.get(j), missionLine);
                if (tempP == null || j == index1 || j == index2) {
                    continue;
                }
                tempP.setWsIndex(j);
                tempPointList.add(tempP);
            }

            int crossNum = tempPointList.size();
            boolean tempPoint1 = isPointInPolygon(workSpaceItems, missionLine.getP1());
            boolean tempPoint2 = isPointInPolygon(workSpaceItems, missionLine.getP2());
            // No crossing with both ends outside: detour along the outline from edge index1 to
            // edge index2. One crossing: each end that lies inside is given the crossed edge's
            // index before the detour.
            if (crossNum == 0) {
                if (!tempPoint1 && !tempPoint2) {
                    int plusNum = addNewWsPoint(index1, index2, pointList, i, p1, p2);
                    // Skips past the inserted points so they are not examined again.
                    i += plusNum;
                }
            } else if (crossNum == 1) {
                int pIndex = tempPointList.get(0).getWsIndex();
                if (tempPoint1) {
                    index1 = pIndex;
                }
                if (tempPoint2) {
                    index2 = pIndex;
                }
                int plusNum = addNewWsPoint(index1, index2, pointList, i, p1, p2);
                i += plusNum;
            } else {
                // Two or more crossings: the endpoints and crossings are sorted by distance from
                // p1, and for each consecutive pair a detour with its two end points is inserted.
                // Crossings at exactly equal distances share one map entry.
                tempPointList.add(0, p1);
                tempPointList.add(p2);

                double[] doubles = new double[tempPointList.size()];
                Map<Double, NodePoint> doubleNodePointMap = new HashMap<>();
                for (int k = 0; k < tempPointList.size(); k++) {
                    NodePoint nodePoint = tempPointList.get(k);
                    double distance = getDistance(p1, nodePoint);
                    doubleNodePointMap.put(distance, nodePoint);
                    doubles[k] = distance;
                }
                Arrays.sort(doubles);
                for (int j = 0; j < tempPointList.size() - 1; j++) {
                    NodePoint pointA = doubleNodePointMap.get(doubles[j]);
                    NodePoint pointB = doubleNodePointMap.get(doubles[j + 1]);
                    List<NodePoint> newPointList = addNewPoint(Objects.requireNonNull(pointA).getWsIndex(),
                            Objects.requireNonNull(pointB).getWsIndex(), p1, p2, workSpaceLineList, 0, true);
                    newPointList.add(0, pointA);
                    newPointList.add(pointB);
                    pointList.addAll(i + 1, newPointList);
                    i += newPointList.size();
                }
            }
            missionLine.extendDis(0.01);
        }
    }

    /**
     * Splits passes that cross obstacles into groups of parallel pieces. The part before the first
     * crossing stays in the main pass, the part after the last crossing goes to group 0, and each
     * piece between two obstacles goes to group 1, 2 and so on. optimizeRoutePath then appends the
     * groups after the main route.
     */
    private void routeObstacleSpaceSide(List<MissionLine> missionLines) throws Exception {
        // Returns early when no pass crosses any obstacle.
        if (addObstaclePoint(missionLines)) {
            return;
        }

        boolean flag = true;
        //分组后的平行线
        Map<Integer, List<MissionLine>> parallelLineMap = new HashMap<>();
        for (int i = 0; i < missionLines.size(); i++) {
            MissionLine ml = missionLines.get(i);
            List<NodePoint> obstaclePointList = ml.getObstaclePointList();

            if (obstaclePointList.isEmpty()) {
                checkObstacleEndMissionLine(parallelLineMap, i, missionLines, ml);
                continue;
            }
            // flag toggles only on crossing passes, and it picks the end that distances are
            // measured from.
            NodePoint p0 = (flag) ? ml.getP1() : ml.getP2();
            //求得航线起点到各障碍交点的距离
            double[] dList = new double[obstaclePointList.size()];
            Map<Double, NodePoint> obDoubleNodePointMap = new HashMap<>(obstaclePointList.size());
            for (int j = 0; j < obstaclePointList.size(); j++) {
                NodePoint p = obstaclePointList.get(j);
                double distance = getDistance(p0, p);
                dList[j] = distance;
                obDoubleNodePointMap.put(distance, p);
            }

            //Obstacle的交点距离数组排序
            Arrays.sort(dList);

            List<MissionLine> plmList = parallelLineMap.get(0); //0是第一个,1是第二个分组
            if (plmList == null) {
                plmList = new ArrayList<>();
                parallelLineMap.put(0, plmList);
            }

            int lineIndex = 1;
            // For example, with crossings 10, 20, 30 and 40 m from p0, the tail beyond 40 m goes
            // to group 0, the piece from 20 to 30 m goes to group 1, and the pass itself is cut
            // back to end at 10 m.
            plmList.add(new MissionLine(flag ? ml.getP2() : obDoubleNodePointMap.get(dList[dList.length - 1]),
                    (flag) ? obDoubleNodePointMap.get(dList[dList.length - 1]) : ml.getP1()));

            for (int j = 1; j < dList.length - 1; j += 2) {
                NodePoint p3 = obDoubleNodePointMap.get((flag) ? dList[j] : dList[j + 1]);
                NodePoint p4 = obDoubleNodePointMap.get((flag) ? dList[j + 1] : dList[j]);

                plmList = parallelLineMap.get(lineIndex);
                if (plmList == null) {
                    plmList = new ArrayList<>();
                    parallelLineMap.put(lineIndex, plmList);
                }
                plmList.add(new MissionLine(p3, p4));
                lineIndex++;
            }

            // Truncates the pass at its nearest crossing.
            if (flag) {
                ml.updateP2(obDoubleNodePointMap.get(dList[0]));
            } else {
                ml.updateP1(obDoubleNodePointMap.get(dList[0]));
            }
            flag = !flag;
        }

        optimizeRoutePath(missionLines, parallelLineMap);
    }

    /**
     * For the first pass without crossings that follows a crossing pass, reverses that pass and
     * all later ones together if it would otherwise start at the end farther from where the
     * previous pass ends. startIndex is at least 1 whenever the map is non-empty, because only a
     * crossing pass adds groups.
     */
    private void checkObstacleEndMissionLine(Map<Integer, List<MissionLine>> parallelLineMap,
                                             int startIndex, List<MissionLine> missionLines, MissionLine ml) {
        if (parallelLineMap.isEmpty()) return;
        MissionLine preMissionLine = missionLines.get(startIndex - 1);
        if (preMissionLine.getObstaclePointList().isEmpty()) return;
        NodePoint nodePoint = preMissionLine.getP2();
        double len1 = getDistance(ml.getP1(), nodePoint);
        double len2 = getDistance(ml.getP2(), nodePoint);
        if (len1 > len2) {
            for (int i = startIndex; i < missionLines.size(); i++) {
                MissionLine l = missionLines.get(i);
                l.reversal();
            }
        }
    }

    /**
     * Stores crossing points on each pass for every obstacle it enters, and returns true only when
     * no pass crosses any obstacle. An odd number of crossings with one obstacle throws; msg stays
     * empty, so doInBackground reports type 6.
     */
    private boolean addObstaclePoint(List<MissionLine> missionLines) throws Exception {
        boolean noObstacleCrossed = true;

        for (MissionLine ml : missionLines) {
            for (Map.Entry<Integer, List<MissionLine>> entry : obstacleSpacesLineMap.entrySet()) {
                List<NodePoint> list = getObstacleNodePointList(entry, ml);
                int size = list.size();
                if (size > 1 && size % 2 == 0) {
                    //经过障碍区
                    ml.addObstaclePoint(list);
                    noObstacleCrossed = false;
                }
                if (size % 2 != 0) {
                    throw new Exception("航线与障碍区有奇数个交点");
                }
            }
        }

        return noObstacleCrossed;
    }

    /**
     * Appends the groups after the main passes, ordered by the distance from the end of the last
     * main pass to each group's first line, nearest first. That end point and each group's end are
     * recorded as transition points.
     */
    private void optimizeRoutePath(List<MissionLine> missionLines, Map<Integer, List<MissionLine>> opLineMap) {
        if (opLineMap.isEmpty()) return;

        NodePoint newP2 = missionLines.get(missionLines.size() - 1).getP2();
        transitionsPointList.add(newP2);

        List<List<MissionLine>> list = new ArrayList<>(opLineMap.values());
        for (List<MissionLine> ss : list) {
            if (ss.isEmpty()) {
                list.remove(ss);
                continue;
            }
            // Inside a group, lines are ordered by their distance from newP2, truncated to whole
            // meters.
            Collections.sort(ss, new Comparator<MissionLine>() {
                @Override
                public int compare(MissionLine o1, MissionLine o2) {
                    return (int) (pointToLine(newP2, o1) - pointToLine(newP2, o2));
                }
            });
        }
        Collections.sort(list, new Comparator<List<MissionLine>>() {
            @Override
            public int compare(List<MissionLine> o1, List<MissionLine> o2) {
                return (int) (getDistance(newP2, o1.get(0).getP1()) - getDistance(newP2, o2.get(0).getP1()));
            }
        });

        // Each appended line is turned to start at the end nearer the current end of the route.
        for (List<MissionLine> ss : list) {
            for (MissionLine l : ss) {
                NodePoint nodePoint = missionLines.get(missionLines.size() - 1).getP2();
                double len1 = getDistance(nodePoint, l.getP1());
                double len2 = getDistance(nodePoint, l.getP2());
                if (len1 > len2) {
                    l.reversal();
                }
                missionLines.add(l);
            }
            transitionsPointList.add(missionLines.get(missionLines.size() - 1).getP2());
        }
    }

    /**
     * Collects detours for every obstacle the pass crosses and adds them to the pass in order of
     * the distance from P1 to each detour's first point. The local map shadows the field of the
     * same name and only links each detour to its first point.
     */
    private void routeObstacleSpaceBypass(MissionLine ml) {
        Map<NodePoint, List<NodePoint>> obstaclePointMap = new HashMap<>();
        List<NodePoint> pointList = new ArrayList<>();
        for (Map.Entry<Integer, List<MissionLine>> entry : obstacleSpacesLineMap.entrySet()) {
            List<NodePoint> list = addObstacleBypassPoints(entry, ml);
            if (list.isEmpty()) {
                continue;
            }
            NodePoint firstPoint = list.get(0);
            obstaclePointMap.put(firstPoint, list);
            pointList.add(firstPoint);
        }

        if (pointList.isEmpty()) {
            return;
        }

        sortPointList(ml.getP1(), pointList);
        for (NodePoint p : pointList) {
            List<NodePoint> list = obstaclePointMap.get(p);
            ml.updateMiddleNodePointList(list);
        }
    }

    /**
     * Returns 0 or 1 point unchanged. Otherwise sorts the crossings by distance from P1 and lets
     * sortObstacleNodePointList insert outline vertices between pairs that pass through the
     * obstacle. Points at exactly equal distance share one map entry.
     */
    private List<NodePoint> addObstacleBypassPoints(Map.Entry<Integer, List<MissionLine>> entry, MissionLine ml) {
        List<NodePoint> list = getObstacleNodePointList(entry, ml);
        int size = list.size();
        if (size < 2) {
            //不经过障碍区
            return list;
        }
        double[] dList = new double[size];
        NodePoint p1 = ml.getP1();
        Map<Double, NodePoint> pointMap = new HashMap<>(size);
        for (int j = 0; j < size; j++) {
            NodePoint p = list.get(j);
            double distance = getDistance(p1, p);
            dList[j] = distance;
            pointMap.put(distance, p);
        }
        Arrays.sort(dList);

        //按到航线起点的距离排序
        for (int j = 0; j < size; j++) {
            list.set(j, pointMap.get(dList[j]));
        }

        int oIndex = entry.getKey();
        List<MissionLine> missionLineList = entry.getValue();

        sortObstacleNodePointList(oIndex, missionLineList, list);

        return list;
    }

    /**
     * Returns how many points were inserted so the caller can skip past them.
     */
    private int addNewWsPoint(int index1, int index2, List<NodePoint> pointList, int i, NodePoint p1, NodePoint p2) {
        List<NodePoint> newPointList = addNewPoint(index1, index2, p1, p2, workSpaceLineList, 0, true);
        pointList.addAll(i + 1, newPointList);
        return newPointList.size();
    }

    /**
     * Builds two walks around a closed edge ring from edge index1 to edge index2: forward through
     * each edge's end vertex, and backward through each edge's start vertex. Keeps the shorter
     * walk (the backward one on a tie) and removes the two given end points. With 6 edges, index1
     * 1 and index2 4, the forward walk visits vertices 2, 3, 4 and the backward walk 1, 0, 5.
     */
    private List<NodePoint> addNewPoint(int index1, int index2, NodePoint tempP1, NodePoint tempP2,
                                        List<MissionLine> obstaclePointList, int oIndex, boolean isWs) {
        List<NodePoint> pointList1;
        List<NodePoint> pointList2;

        if (index1 < index2) {
            pointList1 = new ArrayList<>();
            pointList1.add(tempP1);
            for (int j = index1; j < index2; j++) {
                NodePoint p = obstaclePointList.get(j).getP2();
                // Each added vertex is tagged by setIndexParam with the edge index it came from.
                pointList1.add(setIndexParam(p, isWs, j, oIndex, false, obstaclePointList.size()));
            }
            pointList1.add(tempP2);

            pointList2 = new ArrayList<>();
            pointList2.add(tempP1);
            for (int j = index1; j >= 0; j--) {
                NodePoint p = obstaclePointList.get(j).getP1();
                pointList2.add(setIndexParam(p, isWs, j, oIndex, true, obstaclePointList.size()));
            }
            for (int j = obstaclePointList.size() - 1; j > index2; j--) {
                NodePoint p = obstaclePointList.get(j).getP1();
                pointList2.add(setIndexParam(p, isWs, j, oIndex, true, obstaclePointList.size()));
            }
            pointList2.add(tempP2);

            double pointList1Distance = getDistanceTotal(pointList1);
            double pointList2Distance = getDistanceTotal(pointList2);

            if (!(pointList1Distance < pointList2Distance)) {
                pointList1 = pointList2;
            }
        } else {
            // Case index1 >= index2: for example, with 6 edges, index1 4 and index2 1, the forward
            // walk visits vertices 5, 0, 1 and the backward walk 4, 3, 2.
            pointList1 = new ArrayList<>();
            pointList1.add(tempP1);
            for (int j = index1; j < obstaclePointList.size(); j++) {
                NodePoint p = obstaclePointList.get(j).getP2();
                pointList1.add(setIndexParam(p, isWs, j, oIndex, false, obstaclePointList.size()));
            }
            for (int j = 0; j < index2; j++) {
                NodePoint p = obstaclePointList.get(j).getP2();
                pointList1.add(setIndexParam(p, isWs, j, oIndex, false, obstaclePointList.size()));
            }
            pointList1.add(tempP2);

            pointList2 = new ArrayList<>();
            pointList2.add(tempP1);
            for (int j = index1; j > index2; j--) {
                NodePoint p = obstaclePointList.get(j).getP1();
                pointList2.add(setIndexParam(p, isWs, j, oIndex, true, obstaclePointList.size()));
            }
            pointList2.add(tempP2);

            double pointList1Distance = getDistanceTotal(pointList1);
            double pointList2Distance = getDistanceTotal(pointList2);

            if (!(pointList1Distance < pointList2Distance)) {
                pointList1 = pointList2;
            }
        }
        pointList1.remove(pointList1.size() - 1);
        pointList1.remove(0);
        return pointList1;
    }

    /**
     * For the work area, only the edge index is stored. For an obstacle, the obstacle index and
     * edge index are stored, plus a vertex index: the edge's start when walking backward,
     * otherwise its end wrapped to 0. For example, edge 7 of 8 walking forward gives vertex 0.
     */
    private NodePoint setIndexParam(NodePoint p, boolean isInWsSpace, int index1, int oIndex, boolean isReverse, int size) {
        if (isInWsSpace) {
            p.setWsIndex(index1);
        } else {
            p.setObstacleIndex(oIndex, index1);
            p.setOsPointIndex((isReverse) ? index1 : (index1 + 1 >= size) ? 0 : index1 + 1);
        }
        return p;
    }

    /**
     * Examines crossing points in entry/exit pairs (0-1, 2-3, ...). When the pair's segment,
     * shortened by 0.5 m, has an end inside the obstacle, the shorter outline walk between the two
     * crossed edges is inserted between them. The index skips the inserted points to keep the
     * pairs aligned.
     */
    private void sortObstacleNodePointList(int oIndex, List<MissionLine> missionLines, List<NodePoint> list) {
        Mission m = obstacleSpacesList.get(oIndex);
        List<MissionItem> miList = m.getMissionItems();

        for (int i = 0; i < list.size() - 1; i += 2) {
            NodePoint p1 = list.get(i);
            NodePoint p2 = list.get(i + 1);

            // Fresh copies feed the adjusted segment, so p1 and p2 themselves stay out of
            // extendDis.
            NodePoint rP1 = new NodePoint(p1.getLat(), p1.getLon());
            NodePoint rP2 = new NodePoint(p2.getLat(), p2.getLon());
            MissionLine missionLine = new MissionLine(rP1, rP2).extendDis(-0.5);

            boolean b1 = isPointInPolygon(miList, missionLine.getP1());
            boolean b2 = isPointInPolygon(miList, missionLine.getP2());
            if (b1 || b2) {
                //航线段穿过障碍区内部，沿障碍区边界绕行
                List<NodePoint> pointList = addNewPoint(p1.getObstacleLineIndex(), p2.getObstacleLineIndex(),
                        p1, p2, missionLines, oIndex, false);
                list.addAll(i + 1, pointList);
                i += pointList.size();
            }
        }
    }

    /**
     * Tags each crossing with the obstacle key and the crossed edge index, and registers it in the
     * field obstaclePointMap.
     */
    private List<NodePoint> getObstacleNodePointList(Map.Entry<Integer, List<MissionLine>> entry, MissionLine ml) {
        List<NodePoint> pointList = new ArrayList<>();
        List<MissionLine> lineMapEntryValue = entry.getValue();
        for (int i = 0; i < lineMapEntryValue.size(); i++) {
            MissionLine ml1 = lineMapEntryValue.get(i);
            NodePoint tempPoint = getPointOfIntersection(ml1, ml);
            if (tempPoint != null) {
                tempPoint.setObstacleIndex(entry.getKey(), i);
                pointList.add(tempPoint);
                obstaclePointMap.put(tempPoint, entry.getKey());
            }
        }

        return pointList;
    }

    /**
     * Moves each pass's start along angle - 180 and its end along angle, alternating the sign from
     * one pass to the next.
     */
    private void movePoint(List<MissionLine> missionLines, double vertical, double horizontal) {
        if (vertical != 0.0) {
            int j = 0;
            for (MissionLine ml : missionLines) {
                NodePoint p1 = ml.getP1();
                double _angle = angle - 180;

                NodePoint newLat = newCoordFromBearingAndDistance(p1, _angle, (j++ % 2 == 0) ? vertical : -vertical);
                ml.updateP1(newLat);
            }
        }
        if (horizontal != 0.0) {
            int j = 0;
            for (MissionLine ml : missionLines) {
                NodePoint p2 = ml.getP2();
                double _angle = angle;
                NodePoint newLat = newCoordFromBearingAndDistance(p2, _angle, (j++ % 2 == 0) ? horizontal : -horizontal);
                ml.updateP2(newLat);
            }
        }
    }

    /**
     * Measures how far the first pass lies from endPoint beyond half a spacing. If it is off by 1
     * cm or more, all passes are regenerated from a start shifted by that amount along angle - 90;
     * for example, 6 m spacing with the first pass 5 m away gives a 2 m shift. An empty
     * regenerated plan keeps firstList.
     */
    private List<MissionLine> checkFirstLineDistance(NodePoint startPoint, NodePoint endPoint, double maxDistance, List<MissionLine> firstList) throws Exception {
        double firstMissionLineDistance = pointToLine(endPoint, firstList.get(0)) - (lineSpace / 2);
        if (Math.abs(firstMissionLineDistance) < 0.01) {
            return firstList;
        }

        NodePoint newStartPoint = newCoordFromBearingAndDistance(startPoint, angle - 90, firstMissionLineDistance);
        List<MissionLine> routeMissionLine = routeMissionLine(newStartPoint, maxDistance);
        List<MissionLine> bowList = sortToBow(routeMissionLine, endPoint);
        List<MissionLine> list = changeFirstLine(bowList, endPoint);
        return (list.isEmpty()) ? firstList : list;
    }

    /**
     * Finds the route point nearest endPoint and the first pass containing it according to onLine.
     * If that is not the first pass, compares four orders that begin at that pass, each run with
     * the other block either direct or reversed, and returns the shortest.
     */
    private List<MissionLine> changeFirstLine(List<MissionLine> list, NodePoint endPoint) {
        if (list.isEmpty()) {
            return list;
        }
        List<NodePoint> nodePointList = lineToPoint(list);
        Collections.sort(nodePointList, new Comparator<NodePoint>() {
            @Override
            public int compare(NodePoint o1, NodePoint o2) {
                return (int) (getDistance(endPoint, o1) - getDistance(endPoint, o2));
            }
        });

        int index = -1;
        NodePoint nodePoint = nodePointList.get(0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).onLine(nodePoint)) {
                index = i;
                break;
            }
        }

        //index >  0就意味着,第一个点不是靠近第一行点
        if (index != -1 && index != 0) {
            int size = list.size();

            RouteInfo firstNext = calculateMissionDistanceByBlock(true, index, size, index - 1, 0, list, false);
            RouteInfo firstPrevious = calculateMissionDistanceByBlock(true, index, list.size(), index - 1, 0, list, true);

            RouteInfo indexNext = calculateMissionDistanceByBlock(false, index, 0, index + 1, size, list, false);
            RouteInfo indexPrevious = calculateMissionDistanceByBlock(false, index, 0, index + 1, list.size(), list, true);

            double[] doubles = new double[]{firstNext.getDistance(), firstPrevious.getDistance(),
                    indexNext.getDistance(), indexPrevious.getDistance()};

            // Ties resolve in the order listed, so firstNext wins over the others at equal length.
            Arrays.sort(doubles);
            if (doubles[0] == firstNext.getDistance()) {
                return firstNext.getList();
            } else if (doubles[0] == firstPrevious.getDistance()) {
                return firstPrevious.getList();
            } else if (doubles[0] == indexNext.getDistance()) {
                return indexNext.getList();
            } else {
                return indexPrevious.getList();
            }
        }
        return list;
    }

    private double pointToLine(NodePoint point, MissionLine ml) {
        return pointToLine(point.getLat(), point.getLon(), ml.getP1().getLat(), ml.getP1().getLon(), ml.getP2().getLat(), ml.getP2().getLon());
    }

    private RouteInfo calculateMissionDistanceByBlock(boolean isFirst, int index, int firstNextToSize,
                                                      int indexPreviousToIndex, int secondNextToSize, List<MissionLine> missionLines, boolean isReverse) {
        RouteInfo routeInfo = new RouteInfo();
        List<MissionLine> firstList = new ArrayList<>();
        List<MissionLine> indexList = new ArrayList<>();
        if (isFirst) {
            for (int j = index; j < firstNextToSize; j++) {
                firstList.add(missionLines.get(j));
            }
            for (int j = indexPreviousToIndex; j >= secondNextToSize; j--) {
                MissionLine ml = new MissionLine(missionLines.get(j));
                if (isReverse) {
                    List<NodePoint> mll = new ArrayList<>(ml.getMiddleNodePointList());
                    Collections.reverse(mll);
                    ml = new MissionLine(ml.getP2(), ml.getP1());
                    ml.setMiddleNodePointList(mll);
                }
                indexList.add(ml.setIsEndLine());
            }
        } else {
            for (int j = index; j >= firstNextToSize; j--) {
                firstList.add(missionLines.get(j));
            }
            for (int j = indexPreviousToIndex; j < secondNextToSize; j++) {
                MissionLine ml = new MissionLine(missionLines.get(j));
                if (isReverse) {
                    List<NodePoint> mll = new ArrayList<>(ml.getMiddleNodePointList());
                    Collections.reverse(mll);
                    ml = new MissionLine(ml.getP2(), ml.getP1());
                    ml.setMiddleNodePointList(mll);
                }
                indexList.add(ml.setIsEndLine());
            }
        }

        routeInfo.setList(firstList, indexList);

        if (routeInfo.isEmpty()) {
            return routeInfo.setDistance(Double.MAX_VALUE);
        }

        double distance = 0;
        List<MissionLine> ml = routeInfo.getList();
        for (int j = 0; j < ml.size(); j++) {
            MissionLine missionLine = ml.get(j);
            distance += getDistance(missionLine.getP1(), missionLine.getP2());
            if (j == ml.size() - 1) {
                continue;
            }
            MissionLine l = ml.get(j + 1);
            distance += getDistance(missionLine.getP2(), l.getP1());
        }
        return routeInfo.setDistance(distance);
    }

    //求点到线段的距离
    private double pointToLine(double x, double y, double x1, double y1, double x2, double y2) {
        // Works from the three haversine side lengths. Returns 0 when the point is within 1e-6 m
        // of an endpoint. Returns the distance to the nearer endpoint when the angle at that end
        // is obtuse. Otherwise returns twice the Heron area divided by the base; for example, base
        // 5 with sides 3 and 4 gives 2.4.
        double d2 = 0;
        d2 = getDistance(x1, y1, x2, y2);  // 线段的长度

        double da = getDistance(x1, y1, x, y);
        double db = getDistance(x2, y2, x, y);

        if (db <= 1E-6 || da <= 1E-6)
            return 0.000000;
        if (d2 <= 1E-6) {
            return da;
        }
        if (db * db >= d2 * d2 + da * da)  // 钝角
        {
            return da;
        }
        if (da * da >= d2 * d2 + db * db)  // 钝角
        {
            return db;
        }
        double s = (d2 + da + db) / 2;
        double ss = Math.sqrt(s * (s - d2) * (s - da) * (s - db));
        return 2 * ss / d2;
    }

    /**
     * Flattens passes into P1, the middle points, then P2, pass by pass.
     */
    private List<NodePoint> lineToPoint(List<MissionLine> missionLines) {
        List<NodePoint> pointList = new ArrayList<>();
        for (MissionLine ml : missionLines) {
            pointList.add(ml.getP1());
            pointList.addAll(ml.getMiddleNodePointList());
            pointList.add(ml.getP2());
        }
        return pointList;
    }

    /**
     * Turns raw crossing lists into passes. Two crossings form the pass directly; with more, the
     * farthest-apart pair spans the pass and the rest stay as middle points ordered from P1. Each
     * pass is turned to start nearer the previous pass's end (endPoint for the first pass). For
     * example, crossings at 0, 10, 30 and 50 m keep 0-50 with 10 and 30 inside.
     */
    private List<MissionLine> sortToBow(List<MissionLine> missionLineList, NodePoint endPoint) {
        List<MissionLine> newMissionLineList = new ArrayList<>(missionLineList.size());

        int lineIndex = 0;
        for (MissionLine missionLine : missionLineList) {
            List<NodePoint> middleNodePointList = missionLine.getMiddleNodePointList();
            if (middleNodePointList.size() == 2) {
                missionLine = new MissionLine(middleNodePointList.get(0), middleNodePointList.get(1));
            } else {
                List<MissionLine> tempList = new ArrayList<>();
                for (int i = 0, k = 1; i < middleNodePointList.size() - 1; i++, k++) {
                    NodePoint nodePoint = middleNodePointList.get(i);
                    for (int j = k; j < middleNodePointList.size(); j++) {
                        MissionLine tempMissionLine = new MissionLine(nodePoint, middleNodePointList.get(j));
                        tempList.add(tempMissionLine);
                    }
                }

                double[] doubles = new double[tempList.size()];
                Map<Double, MissionLine> missionMap = new HashMap<>(tempList.size());
                for (int i = 0; i < tempList.size(); i++) {
                    MissionLine ml = tempList.get(i);
                    double distance = getDistance(ml.getP1(), ml.getP2());
                    doubles[i] = distance;
                    missionMap.put(distance, ml);
                }
                Arrays.sort(doubles);
                // Pairs with exactly equal lengths share one map entry.
                missionLine = missionMap.get(doubles[doubles.length - 1]);
            }

            if (!newMissionLineList.isEmpty()) {
                endPoint = newMissionLineList.get(newMissionLineList.size() - 1).getP2();
            }

            double p1Len = getDistance(endPoint, missionLine.getP1());
            double p2Len = getDistance(endPoint, missionLine.getP2());
            if (p1Len > p2Len) {
                missionLine.reversal();
            }
            if (middleNodePointList.size() > 2) {
                middleNodePointList.remove(missionLine.getP1());
                middleNodePointList.remove(missionLine.getP2());

                if(middleNodePointList.size() == 1){
                    missionLine.addMiddleNodePoint(middleNodePointList.get(0));
                }else {
                    sortPointList(missionLine.getP1(), middleNodePointList);
                    missionLine.setMiddleNodePointList(middleNodePointList);
                }
            }
            newMissionLineList.add(missionLine.setLineIndex(lineIndex++));
        }
        logLine("sortToBow", newMissionLineList);
        return newMissionLineList;
    }

    private void logLine(String str, List<MissionLine> missionLineList) {
    }

    private void logResult(Map<Integer, LatLng> mapPoint) {
    }

    /**
     * Sorts by distance from startPoint, truncated to whole meters, so points whose distances
     * differ by less than 1 m keep their order.
     */
    private void sortPointList(final NodePoint startPoint, List<NodePoint> pointList) {
        Collections.sort(pointList, new Comparator<NodePoint>() {
            @Override
            public int compare(NodePoint o1, NodePoint o2) {
                return (int) (getDistance(startPoint, o1) - getDistance(startPoint, o2));
            }
        });
    }

    /**
     * Distance in meters from the AMap library, returned as a float and widened to double.
     */
    private double getDistance(NodePoint p1, NodePoint p2) {
        com.amap.api.maps.model.LatLng gPoint1 = new com.amap.api.maps.model.LatLng(p1.getLat(), p1.getLon());
        com.amap.api.maps.model.LatLng gPoint2 = new com.amap.api.maps.model.LatLng(p2.getLat(), p2.getLon());
        return AMapUtils.calculateLineDistance(gPoint1, gPoint2);
    }

    /**
     * Lines are 4 × maxDistance long and centred on lineCentre along angle; the centre steps one
     * spacing toward angle + 90 for each line. Each line keeps its crossings with every work edge
     * as middle points. Lines with fewer than 2 crossings are dropped, and an odd count throws.
     */
    private List<MissionLine> routeMissionLine(NodePoint startPoint, double maxDistance) throws Exception {
        List<MissionLine> missionLineList = new ArrayList<>();
        //最长航线/航线间距 + 2 (2表示最左边和最右边的两边线)
        int missionLineCount = (int) ((2 * lineSpace + maxDistance) / lineSpace);
        // For example, maxDistance 200 m and spacing 5 m give (10 + 200) / 5 = 42 lines. The map
        // is cleared so only the latest generation remains when checkFirstLineDistance regenerates
        // the lines.
        wsPointMap.clear();
        NodePoint lineCentre = startPoint;
        for (int i = 0; i < missionLineCount; i++) {
            NodePoint p1 = newCoordFromBearingAndDistance(lineCentre, angle + 180, 2 * maxDistance);
            NodePoint p2 = newCoordFromBearingAndDistance(lineCentre, angle, 2 * maxDistance);

            MissionLine tempMissionLine = new MissionLine(p1, p2);
            List<NodePoint> pointList = new ArrayList<>();
            for (int j = 0; j < workSpaceItems.size(); j++) {
                NodePoint nodePoint1 = getPointOfIntersection(tempMissionLine, workSpaceLineList.get(j));
                if (nodePoint1 != null) {
                    nodePoint1.setWsIndex(j);
                    pointList.add(nodePoint1);
                    wsPointMap.put(nodePoint1, j);
                }
            }
            if (pointList.size() > 1) {
                if (pointList.size() % 2 == 0) {
                    tempMissionLine.setMiddleNodePointList(pointList);
                } else {
                    throw new Exception("有奇数个中间点");
                }
                missionLineList.add(tempMissionLine);
            }
            lineCentre = newCoordFromBearingAndDistance(lineCentre, angle + 90, lineSpace);
        }
        logLine("routeMissionLine", missionLineList);
        return missionLineList;
    }

    /**
     * Haversine distance in meters, rounded to four decimals (0.1 mm).
     */
    private double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;//change the unit from rad to Meters
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * Spherical destination point: moves distance meters from nodePoint along bearing, in degrees
     * clockwise from north. Longitude is not wrapped back into -180..180.
     */
    private NodePoint newCoordFromBearingAndDistance(NodePoint nodePoint,
                                                     double bearing,
                                                     double distance) {
        double currLatRad = Math.toRadians(nodePoint.getLat());
        double currLonRad = Math.toRadians(nodePoint.getLon());
        bearing = Math.toRadians(bearing);

        double dc = distance / EARTH_RADIUS;
        double aLat = Math.asin(Math.sin(currLatRad) * Math.cos(dc) + Math.cos(currLatRad) * Math.sin(dc) * Math.cos(bearing));

        double aLon = currLonRad + Math.atan2(Math.sin(bearing) * Math.sin(dc) * Math.cos(currLatRad),
                Math.cos(dc) - Math.sin(currLatRad) * Math.sin(aLat));
        return new NodePoint(Math.toDegrees(aLat), Math.toDegrees(aLon));
    }

    /**
     * Same computation as newCoordFromBearingAndDistance; zoomLine uses this one.
     */
    private NodePoint newCoordFromBearingAndDistance2(NodePoint nodePoint,
                                                      double bearing,
                                                      double distance) {
        double currLatRad = Math.toRadians(nodePoint.getLat());
        double currLonRad = Math.toRadians(nodePoint.getLon());
        bearing = Math.toRadians(bearing);

        double dc = distance / EARTH_RADIUS;
        double aLat = Math.asin(Math.sin(currLatRad) * Math.cos(dc) + Math.cos(currLatRad) * Math.sin(dc) * Math.cos(bearing));

        double aLon = currLonRad + Math.atan2(Math.sin(bearing) * Math.sin(dc) * Math.cos(currLatRad),
                Math.cos(dc) - Math.sin(currLatRad) * Math.sin(aLat));
        return new NodePoint(Math.toDegrees(aLat), Math.toDegrees(aLon));
    }

    /**
     * Sign of the cross product of the neighbours around pointLowestIndex, with latitude as x and
     * longitude as y; at the lowest-latitude vertex this reflects the winding of the whole
     * polygon. For example, vertices (0,0), (0,1), (1,1), (1,0) at index 0 give -1, so the result
     * is false; collinear neighbours also give false.
     */
    private boolean decideDirection(List<MissionItem> missionItems,
                                    int missionItemsSize, int pointLowestIndex) {
        int rightIndex = (pointLowestIndex < missionItemsSize - 1) ? pointLowestIndex + 1 : 0;
        //前一个点
        MissionItem.SpatialItem count = (MissionItem.SpatialItem) missionItems.get((pointLowestIndex > 0) ? pointLowestIndex - 1 : missionItemsSize - 1);
        //当前的点
        MissionItem.SpatialItem curr = (MissionItem.SpatialItem) missionItems.get(pointLowestIndex);
        //右侧的点
        MissionItem.SpatialItem rightMissionItems = (MissionItem.SpatialItem) missionItems.get(rightIndex);

        LatLongAlt countCoordinate = count.getCoordinate();
        LatLongAlt currCoordinate = curr.getCoordinate();
        LatLongAlt rightSpatialItem = rightMissionItems.getCoordinate();

        //叉积判断三点的旋转方向
        double discriminant = (countCoordinate.getLatitude() - rightSpatialItem.getLatitude()) *
                (currCoordinate.getLongitude() - rightSpatialItem.getLongitude()) -
                (currCoordinate.getLatitude() - rightSpatialItem.getLatitude()) *
                        (countCoordinate.getLongitude() - rightSpatialItem.getLongitude());
        return discriminant > 0;
    }

    /**
     * Segment intersection with latitude/longitude treated as a plane. Parallel or collinear
     * segments give null. The parameter bounds are inclusive, so segments touching at an end do
     * intersect.
     */
    private NodePoint getPointOfIntersection(MissionLine missionLine1, MissionLine missionLine2) {
        double denominator = (missionLine1.getP2().getLon() - missionLine1.getP1().getLon()) *
                (missionLine2.getP2().getLat() - missionLine2.getP1().getLat()) -
                (missionLine1.getP2().getLat() - missionLine1.getP1().getLat()) *
                        (missionLine2.getP2().getLon() - missionLine2.getP1().getLon());
        if (denominator == 0) {
            return null;
        }

        double ua = ((missionLine1.getP1().getLat() - missionLine2.getP1().getLat()) * (missionLine2.getP2().getLon() - missionLine2.getP1().getLon()) -
                (missionLine1.getP1().getLon() - missionLine2.getP1().getLon()) * (missionLine2.getP2().getLat() - missionLine2.getP1().getLat())) / denominator;
        double ub = ((missionLine1.getP1().getLat() - missionLine2.getP1().getLat()) * (missionLine1.getP2().getLon() - missionLine1.getP1().getLon()) -
                (missionLine1.getP1().getLon() - missionLine2.getP1().getLon()) * (missionLine1.getP2().getLat() - missionLine1.getP1().getLat())) / denominator;
        if (ua < 0 || ua > 1 || ub < 0 || ub > 1) {
            return null;
        }
        double x = missionLine1.getP1().getLat() + ua * (missionLine1.getP2().getLat() - missionLine1.getP1().getLat());
        double y = missionLine1.getP1().getLon() + ua * (missionLine1.getP2().getLon() - missionLine1.getP1().getLon());
        return new NodePoint(x, y);
    }

    /**
     * Rotates the vertex order to begin at ParamEntity's start index. For example, 5 vertices with
     * start 2 give the order 2, 3, 4, 0, 1. The index must be between 0 and the vertex count.
     */
    private NodePoint checkFirstPoint() {
        int firstIndex = ParamEntity.getInstance(context).getStartPoint();
        List<MissionItem> list = new ArrayList<>();
        for (int i = firstIndex; i < workSpaceItems.size(); i++) {
            list.add(workSpaceItems.get(i));
        }
        for (int i = 0; i < firstIndex; i++) {
            list.add(workSpaceItems.get(i));
        }
        workSpaceItems = list;
        return new NodePoint(workSpaceItems.get(0));
    }

    /**
     * Drops the first vertex, reverses the rest in place, puts startPoint back at the front and
     * updates the work-area yaw. For example, A, B, C, D becomes start, D, C, B.
     */
    private void checkIsReverseRoute(NodePoint startPoint) {
        boolean isReverse = ParamEntity.getInstance(context).getIsReverse();

        if (isReverse) {
            workSpaceItems.remove(0);
            int k = workSpaceItems.size() - 1;
            for (int j = 0; j < k; j++, k--) {
                MissionItem tempPoint = workSpaceItems.get(k);
                workSpaceItems.set(k, workSpaceItems.get(j));
                workSpaceItems.set(j, tempPoint);
            }
            workSpaceItems.add(0, startPoint.toWaypoint());
            RouteUtil.getInstance(context).setWorkSpaceYaw(context);
        }
    }

    private void checkIsReverseRoute2(NodePoint startPoint) {
        boolean isReverse = ParamEntity.getInstance(context).getIsReverse();

        if (isReverse) {
            //新顺序：第2点、第1点，其余点倒序；第2点作为起点
            List<MissionItem> list = new ArrayList<>(workSpaceItems.size());
            // For example, A, B, C, D, E becomes B, A, E, D, C; this needs at least 2 vertices.
            list.add(workSpaceItems.get(1));
            LatLongAlt fistCoordinate = ((Waypoint) workSpaceItems.get(1)).getCoordinate();
            // startPoint is changed in place, so the endPoint held by routeMissionLine follows to
            // the new first vertex.
            startPoint.setCoord(fistCoordinate.getLatitude(), fistCoordinate.getLongitude());
            list.add(workSpaceItems.get(0));
            for (int i = workSpaceItems.size() - 1; i >= 2; i--) {
                list.add(workSpaceItems.get(i));
            }
            workSpaceItems = list;
        }
    }

    /**
     * Every item must be a Waypoint for the cast.
     */
    private void initObstacleSpaceData(List<Mission> obstacleSpaceList, List<Mission> newObstacleSpaceList) {
        for (Mission m : obstacleSpaceList) {
            List<MissionItem> mList = m.getMissionItems();
            Mission newMission = new Mission();
            for (MissionItem mi : mList) {
                LatLongAlt c = ((Waypoint) mi).getCoordinate();
                Waypoint item = new Waypoint();
                item.setCoordinate(new LatLongAlt(c.latitude, c.longitude, 0));
                newMission.addMissionItem(item);
            }
            newObstacleSpaceList.add(newMission);
        }
    }

    /**
     * Moves each edge to one side by its offset, then rebuilds every vertex as the intersection of
     * its two moved edges and writes it back into missionItems. With workSpaceItems null the
     * polygon is the work area. Otherwise it is an obstacle, and each new vertex must lie inside
     * workSpaceItems.
     */
    private void zoomSpace(List<MissionItem> missionItems, Map<Integer, Double> ciliMap, List<MissionItem> workSpaceItems) throws Exception {
        int missionItemsSize = missionItems.size();

        List<MissionLine> missionLineList = new ArrayList<>(missionItemsSize);
        PlanningRect planningRect = getRect(missionItems, missionLineList);
        // The winding at the lowest-latitude vertex decides which side of each edge the offset
        // goes to.
        boolean direction = decideDirection(missionItems, missionItemsSize, planningRect.getPoisition());

        int yaw = 0;
        //工作区(workSpaceItems 为空)与障碍区的偏移方向相反
        if (workSpaceItems == null) {
            yaw = (direction) ? 90 : -90;
        } else {
            yaw = (direction) ? -90 : 90;
        }

        for (int i = 0; i < missionItemsSize; i++) {
            // zoomLine replaces temp's points through updatePoint, so missionLineList holds the
            // moved edges for the vertex pass below.
            MissionLine temp = missionLineList.get(i);
            NodePoint p1 = new NodePoint(temp.getP1().getLat(), temp.getP1().getLon());  //为了不修改temp里面的对象 复制一份
            NodePoint p2 = new NodePoint(temp.getP2().getLat(), temp.getP2().getLon());
            Double _ciLi = ciliMap.get(i);
            if (_ciLi == null || _ciLi == 0) {
                continue;
            }

            zoomLine(p1, p2, temp.getAngle() + yaw, _ciLi, temp);
        }

        // Vertex next lies between edge i - 1, which ends there, and edge next, which starts
        // there. i runs from 1 to n, so the last iteration handles vertex 0 between edge n-1 and
        // edge 0.
        for (int i = 1; i < missionItemsSize + 1; i++) {
            int next = (i < missionItemsSize) ? i : 0;
            //P1原始点所在的线，P2原始点所在的线

            MissionLine p1OriginLine = missionLineList.get(i - 1);
            MissionLine p2OriginLine = missionLineList.get(next);

            // Estimates by similar triangles how far the moved edges must be lengthened to meet,
            // using the gap at the corner and the gap at their far ends, and takes the larger
            // estimate. For example, gaps of 1 and 21 m with edge lengths 20 and 30 m give 1 and
            // 1.5, so the extension is (int) 3 + 1 = 4 m.
            double dis1 = getDistance(p1OriginLine.getP2(), p2OriginLine.getP1());
            double dis2 = getDistance(p1OriginLine.getP1(), p2OriginLine.getP2());
            double dLen1 = getDistance(p1OriginLine.getP1(), p1OriginLine.getP2());
            double dLen2 = getDistance(p2OriginLine.getP1(), p2OriginLine.getP2());
            double dis = (dis1 * dLen1) / (dis2 - dis1);
            double dis3 = (dLen2 * dis1) / (dis2 - dis1);
            if (!(dis > dis3)) {
                dis = dis3;
            }

            int extension = (int) (dis * 2) + 1;

            p1OriginLine.extendDis(extension);
            p2OriginLine.extendDis(extension);

            NodePoint point = getPointOfIntersection(p1OriginLine, p2OriginLine);

            // Lengths are restored so the next vertex sees these edges unchanged.
            p1OriginLine.extendDis(extension * -1);
            p2OriginLine.extendDis(extension * -1);
            // Edges that do not meet leave the vertex at the moved start of edge next.
            if (point == null) {
                Waypoint waypoint = missionLineList.get(next).getP1().toWaypoint();
                missionItems.set(next, waypoint);
            } else {

                if (workSpaceItems != null) {
                    if (!isPointInPolygon(workSpaceItems, point)) {
                        msg = "障碍区点在工作区外";
                        type = 9;
                        throw new Exception("障碍区外扩错误，障碍区点在工作区外:" + i);
                    }
                }
                missionItems.set(next, point.toWaypoint());
            }
        }
    }


    /**
     * Returns a nonzero code when a clearance octagon around p0 reaches the nearest edge of
     * EntityState's missionWorkSpaceToRouteList, otherwise 0. The clearance is rad plus the
     * obstacle and work-area offsets. Both offsets zero or both nonzero give 1, only the obstacle
     * offset gives 2, and only the work-area offset gives 3.
     */
    private int getDistanceInWorkSpace(com.amap.api.maps.model.LatLng p0, double rad) {

        List<com.amap.api.maps.model.LatLng> list = new ArrayList<>();
        List<Double> distance = new ArrayList<>();
        List<Double> oldDistance = new ArrayList<>();
        for (MissionItem item : EntityState.getInstance().missionWorkSpaceToRouteList) {
            if (item instanceof Waypoint) {
                LatLongAlt coordinate = ((Waypoint) item).getCoordinate();
                list.add(new com.amap.api.maps.model.LatLng(coordinate.getLatitude(), coordinate.getLongitude()));
            }
        }
        // Distances are measured to each edge's full line and rounded to two decimals with a dot
        // separator.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        for (int i = 0; i < list.size(); i++) {
            if (i + 1 >= list.size()) {
                distance.add(Double.valueOf(df.format(pointToLineDisTance(list.get(i), list.get(0), p0))));
                oldDistance.add(Double.valueOf(df.format(pointToLineDisTance(list.get(i), list.get(0), p0))));
                break;
            }
            distance.add(Double.valueOf(df.format(pointToLineDisTance(list.get(i), list.get(i + 1), p0))));
            oldDistance.add(Double.valueOf(df.format(pointToLineDisTance(list.get(i), list.get(i + 1), p0))));
        }
        Collections.sort(distance);
        //找出距离最近的边的下标
        int i = 0;
        // Picks the last edge whose rounded distance equals the minimum.
        for (int j = 0; j < oldDistance.size(); j++) {
            if (Double.doubleToLongBits(distance.get(0)) == Double.doubleToLongBits(oldDistance.get(j))) {
                i = j;
            }
        }
        double newDouble = 0;
        newDouble = rad + ParamEntity.getInstance(context).getObstacleZoom() + ParamEntity.getInstance(context).getWorkSpaceZoom();
        // The octagon test always uses the nearest edge i, so its result is the same for every k;
        // the loop only requires some edge to be nearer than the clearance.
        for (int k = 0; k < distance.size(); k++) {
            // For non-negative doubles, comparing raw bit patterns orders them the same way as
            // their values.
            if (Double.doubleToLongBits(distance.get(k)) < Double.doubleToLongBits(newDouble)) {
                boolean isIntersection = false;
                if (ParamEntity.getInstance(context).getObstacleZoom() == 0 && ParamEntity.getInstance(context).getWorkSpaceZoom() == 0) {
                    //判断是否相交
                    isIntersection = getIntersection(i, p0, list, newDouble);
                    if (isIntersection) {
                        return 1;
                    }
                } else if (ParamEntity.getInstance(context).getWorkSpaceZoom() == 0 && ParamEntity.getInstance(context).getObstacleZoom() != 0) {
                    //判断是否相交
                    isIntersection = getIntersection(i, p0, list, newDouble);
                    if (isIntersection) {
                        return 2;
                    }

                } else if (ParamEntity.getInstance(context).getWorkSpaceZoom() != 0 && ParamEntity.getInstance(context).getObstacleZoom() == 0) {
                    isIntersection = getIntersection(i, p0, list, newDouble);
                    if (isIntersection) {
                        return 3;
                    }
                } else if (ParamEntity.getInstance(context).getWorkSpaceZoom() != 0 && ParamEntity.getInstance(context).getObstacleZoom() != 0) {
                    isIntersection = getIntersection(i, p0, list, newDouble);
                    if (isIntersection) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Tests edge i of the outline, with the last edge wrapping to vertex 0, against an octagon
     * around p0 whose inscribed radius is rad. The edge and the octagon vertices are converted
     * from WGS-84 to GCJ-02 first. Returns true only when the edge crosses or touches an octagon
     * side, so an edge lying wholly inside the octagon gives false.
     */
    public boolean getIntersection(int i, com.amap.api.maps.model.LatLng p0, List<com.amap.api.maps.model.LatLng> list, double rad) {
        MissionLine missionLine2 = null;
        CoordinateUtil coordinateUtil = new CoordinateUtil();
        if (i + 1 < list.size()) {
            double[] g1 = coordinateUtil.WGS84ToGcj02(list.get(i).latitude, list.get(i).longitude);
            double[] g2 = coordinateUtil.WGS84ToGcj02(list.get(i + 1).latitude, list.get(i + 1).longitude);
            NodePoint nodePoint = new NodePoint(g1[0], g1[1]);
            NodePoint nodePoint1 = new NodePoint(g2[0], g2[1]);
            missionLine2 = new MissionLine(nodePoint, nodePoint1);
        } else {
            double[] g1 = coordinateUtil.WGS84ToGcj02(list.get(i).latitude, list.get(i).longitude);
            double[] g2 = coordinateUtil.WGS84ToGcj02(list.get(0).latitude, list.get(0).longitude);
            NodePoint nodePoint = new NodePoint(g1[0], g1[1]);
            NodePoint nodePoint1 = new NodePoint(g2[0], g2[1]);
            missionLine2 = new MissionLine(nodePoint, nodePoint1);
        }


        List<LatLng> mlist = new ArrayList<>();
        List<MissionLine> ml2 = new ArrayList<>();
        NodePoint point = new NodePoint(p0.latitude, p0.longitude);
        //防止刚好切边
        double d3 = rad / Math.cos(Math.toRadians(22.5));
        Mission m = new Mission();
        for (int l = 0; l < 8; l++) {
            //以45度为间隔生成正八边形的顶点
            NodePoint nodePoint = newCoordFromBearingAndDistance(point, 45 * l + 22.5, d3);
            m.addMissionItem(nodePoint.toWaypoint());
        }
        for (MissionItem mi : m.getMissionItems()) {
            mlist.add(new LatLng(new NodePoint(mi).getLat(), new NodePoint(mi).getLon()));
        }
        for (int k = 0; k < mlist.size(); k++) {
            LatLng latLng = mlist.get(k);
            MissionLine missionLine;
            if (k < mlist.size() - 1) {
                LatLng latLng1 = mlist.get(k + 1);
                double[] g1 = coordinateUtil.WGS84ToGcj02(latLng.latitude, latLng.longitude);
                double[] g2 = coordinateUtil.WGS84ToGcj02(latLng1.latitude, latLng1.longitude);

                NodePoint nodePoint = new NodePoint(g1[0], g1[1]);
                NodePoint nodePoint1 = new NodePoint(g2[0], g2[1]);
                missionLine = new MissionLine(nodePoint, nodePoint1);
                ml2.add(missionLine);
            } else {
                LatLng latLng2 = mlist.get(0);
                double[] g1 = coordinateUtil.WGS84ToGcj02(latLng.latitude, latLng.longitude);
                double[] g2 = coordinateUtil.WGS84ToGcj02(latLng2.latitude, latLng2.longitude);

                NodePoint nodePoint = new NodePoint(g1[0], g1[1]);
                NodePoint nodePoint1 = new NodePoint(g2[0], g2[1]);
                missionLine = new MissionLine(nodePoint, nodePoint1);
                ml2.add(missionLine);
            }
        }

        for (int k = 0; k < ml2.size(); k++) {
            NodePoint nodePoint1 = getPointOfIntersection(missionLine2, ml2.get(k));
            if (nodePoint1 != null) {
                return true;
            }
        }
        return false;
    }


    /**
     * Heron's formula on AMap distances gives the triangle's height over ab, which is the distance
     * from c to the full line through a and b; a and b must differ.
     */
    private double pointToLineDisTance(com.amap.api.maps.model.LatLng a, com.amap.api.maps.model.LatLng b,
                                       com.amap.api.maps.model.LatLng c) {
        //计算点c到直线ab的距离
        float l1 = AMapUtils.calculateLineDistance(a, b);
        float l2 = AMapUtils.calculateLineDistance(b, c);
        float l3 = AMapUtils.calculateLineDistance(c, a);
        float p = (l1 + l2 + l3) / 2;
        return 2.0f / l1 * Math.sqrt(p * (p - l1) * (p - l2) * (p - l3));
    }

    /**
     * Casts a ray from p toward increasing X and counts the edges it crosses; an odd count means
     * inside. Horizontal edges are skipped, and each edge covers Y in [min, max), so a ray through
     * a vertex is counted once. For example, the centre of a unit square crosses exactly one edge.
     */
    private boolean isPointInPolygon(List<MissionItem> polygonPoint, NodePoint p) {
        int intersectCount = 0;//cross points count of x
        NodePoint p1, p2;//neighbour bound vertices
        int count = polygonPoint.size();

        for (int i = 0; i < count; i++) {
            p1 = new NodePoint(polygonPoint.get(i));
            p2 = new NodePoint(polygonPoint.get((i + 1) % polygonPoint.size()));

            if (p1.getY() == p2.getY()) {//在水平线上 两点的纬度相等
                continue;
            }

            if (p.getY() < Math.min(p1.getY(), p2.getY())) {
                continue;
            }

            if (p.getY() >= Math.max(p1.getY(), p2.getY())) {
                continue;
            }
            //经过P点的水平线和另一个线段的交点
            double x = (p.getY() - p1.getY()) * (p2.getX() - p1.getX()) / ((p2.getY() - p1.getY())) + p1.getX();
            //如果交点在p点右侧，则相交点数量+1
            if (x > p.getX()) {
                intersectCount++; //射线穿过多边形的边界
            }
        }
        return (intersectCount % 2 == 1); //奇数在多边形内
    }

    /**
     * Bounding box of the Waypoint vertices, plus the index of the first vertex with the lowest
     * latitude, which decideDirection uses. Also fills missionLineList with the closed edge ring.
     */
    private PlanningRect getRect(List<MissionItem> missionItems, List<MissionLine> missionLineList) {
        int missionItemsSize = missionItems.size();
        double[] maxMinLat = new double[missionItemsSize];
        double[] maxMinLon = new double[missionItemsSize];

        int listSize = createSegmentList(missionItems, maxMinLat, maxMinLon, missionLineList);

        int newMaxIndex = 0;
        double lat = maxMinLat[0];
        double lon = maxMinLon[0];
        double maxLat = lat, minLat = lat;
        double maxLon = lon, minLon = lon;

        for (int i = 0; i < listSize; i++) {
            if (maxMinLat[i] > maxLat) {
                maxLat = maxMinLat[i];
            }
            if (maxMinLat[i] < minLat) {
                minLat = maxMinLat[i];
                newMaxIndex = i;
            }
            if (maxMinLon[i] > maxLon) {
                maxLon = maxMinLon[i];
            }
            if (maxMinLon[i] < minLon) {
                minLon = maxMinLon[i];
            }
        }
        return new PlanningRect(maxLat, maxLon, minLat, minLon, newMaxIndex);
    }

    /**
     * Copies Waypoint coordinates into the arrays, which must hold one slot per item. Items that
     * are not Waypoints are skipped, so indexes count Waypoints only. Adds n edges forming a
     * closed ring, the last running from vertex n-1 back to 0. Needs at least one Waypoint, and
     * returns the Waypoint count.
     */
    private int createSegmentList(List<MissionItem> missionItems, double[] maxMinLat, double[] maxMinLon,
                                  List<MissionLine> missionLineList) {
        int listSize = 0;
        for (MissionItem missionItem : missionItems) {
            if (missionItem instanceof Waypoint) {
                Waypoint waypoint = (Waypoint) missionItem;
                LatLongAlt coordinate = waypoint.getCoordinate();
                maxMinLat[listSize] = coordinate.getLatitude();
                maxMinLon[listSize] = coordinate.getLongitude();
                listSize += 1;
            }
        }
        int sizeMinus = listSize - 1;
        if (missionLineList != null) {
            for (int i = 0; i < sizeMinus; i++) {
                missionLineList.add(new MissionLine(new NodePoint(maxMinLat[i], maxMinLon[i]),
                        new NodePoint(maxMinLat[i + 1], maxMinLon[i + 1])));
            }
            missionLineList.add(new MissionLine(new NodePoint(maxMinLat[sizeMinus], maxMinLon[sizeMinus]),
                    new NodePoint(maxMinLat[0], maxMinLon[0])));
        }
        return listSize;
    }

    /**
     * Moves both ends ci_li meters along yaw and stores them in missionLine, so the edge shifts
     * parallel to itself when yaw is perpendicular to it.
     */
    private void zoomLine(NodePoint p1, NodePoint p2, double yaw, double ci_li, MissionLine missionLine) {
        NodePoint newP1 = newCoordFromBearingAndDistance2(p1, yaw, ci_li);
        NodePoint newP2 = newCoordFromBearingAndDistance2(p2, yaw, ci_li);
        missionLine.updatePoint(newP1, newP2);
    }
}
