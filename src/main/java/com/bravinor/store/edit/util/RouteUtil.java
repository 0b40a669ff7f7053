/*
 * Edits and checks polygon areas built from mission waypoints: it nudges markers a fixed step in
 * one of four directions, measures bounding boxes and edge lists, tests whether a point lies
 * inside a polygon, drops near-duplicate vertices, and offsets a work area and its obstacles edge
 * by edge. Positions arrive as latitude/longitude and become Line segments with x as longitude and
 * y as latitude. They are moved with MathUtils bearing-and-distance steps and come back as new
 * Waypoints. Settings come from ParamEntity, SharedPreferences and the shared EntityState, all
 * read through the static context that getInstance stores, so getInstance must run before any
 * method that reads settings. Marker moves are announced to other components through EventBus
 * posts.
 */
package com.bravinor.store.edit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravinor.store.edit.util.topology.GaussXYDeal;
import com.bravinor.store.edit.util.topology.PointF;
import com.bravinor.store.edit.util.topology.PolygonF;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.api.Line;
import com.bravinor.store.lib.com.api.Point2D;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.Mission;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import com.bravinor.store.map.providers.MapUtil;

public class RouteUtil {

    /**
     * Overwritten by every getInstance call and shared by all callers, so the settings reads in
     * changePoint, checkZoomSet and zoomSpace use whichever context was passed last.
     */
    private static Context context;
    /**
     * Both fields are reassigned on each getVectorRect call; the singleton keeps the last splitter
     * and source polygon between calls.
     */
    polysplitter polySplitter;
    PolygonF polygonF;

    public static RouteUtil getInstance(Context context) {
        RouteUtil.context = context;
        return RouteUtilHolder.sInstance;
    }

    private RouteUtil() {
    }

    /**
     * The JVM initialises the nested holder only on first access to sInstance, which gives one
     * lazily created instance without explicit locking.
     */
    private static class RouteUtilHolder {
        private static final RouteUtil sInstance = new RouteUtil();
    }

    /**
     * Reads from missionWorkSpaceToRouteList, not missionWorkSpace; the item at startPoint must be
     * a SpatialItem or the cast throws ClassCastException.
     */
    private static LatLongAlt getCoordinate(int startPoint) {
        return ((MissionItem.SpatialItem) EntityState.getInstance().missionWorkSpaceToRouteList.get(startPoint)).getCoordinate();
    }

    // 根据点的类型移动点的位置//////
    public void moveSpaceMarker(final int pointType, final int pointPosition, final Mission mMission, final int direction) {

        // The edit runs on a new background thread, so the EventBus posts below come from that
        // thread and the waypoint coordinate is changed off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MissionItem item = mMission.getMissionItem(pointPosition);
                if (item != null) {
                // The item must be a Waypoint; its coordinate object is changed in place, so the
                // mission sees the new position without being given a new item.
                final LatLongAlt coord = ((Waypoint) item).getCoordinate();

                double[] dd = changePoint(coord.getLatitude(), coord.getLongitude(), direction);
                    coord.setLatitude(dd[0]);
                    coord.setLongitude(dd[1]);
                    // The area refresh is posted before SEND_COORD, so subscribers get the redraw
                    // request first and then the new latitude, longitude and direction of the
                    // moved point.
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE)
                            .putExtra(MessageEventBusType.ADD_POINT_TYPE, pointType)
                            .putExtra(MessageEventBusType.IS_DRAGGABLE, false)
                            .putExtra(MessageEventBusType.EXTERN_SHOW_POINT, true));

                    //移动点的view
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_COORD)
                            .putExtra(MessageEventBusType.LONGITUDE,dd[1])
                            .putExtra(MessageEventBusType.LATITUDE,dd[0])
                            .putExtra(MessageEventBusType.DIRECTION,direction));
                }
            }
        }).start();

    }

    // 根据点的类型移动点的位置//////
    public void moveObstacleMarker(final int pointType, final int pointPosition, final Mission mMission, final int direction) {
        // Same steps as moveSpaceMarker, but the first post is UPDATE_OBSTACLE so the obstacle
        // layer is refreshed instead of the work area.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MissionItem item = mMission.getMissionItem(pointPosition);
                if (item != null) {
                    final LatLongAlt coord = ((Waypoint) item).getCoordinate();
                    double[] dd = changePoint(coord.getLatitude(), coord.getLongitude(), direction);
                    coord.setLatitude(dd[0]);
                    coord.setLongitude(dd[1]);
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_OBSTACLE)
                            .putExtra(MessageEventBusType.ADD_POINT_TYPE, pointType)
                            .putExtra(MessageEventBusType.IS_DRAGGABLE, false)
                            .putExtra(MessageEventBusType.EXTERN_SHOW_POINT, true));


                    //移动点的view
                    EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_COORD)
                            .putExtra(MessageEventBusType.LONGITUDE,dd[1])
                            .putExtra(MessageEventBusType.LATITUDE,dd[0])
                            .putExtra(MessageEventBusType.DIRECTION,direction));


                }
            }
        }).start();
    }

    /**
     * 四个方向移动点位
     *
     * @param latitude     lat
     * @param longitude    lon
     * @param direction 方向
     */
    private double[] changePoint(double latitude, double longitude, int direction) {
        // The step length is read from the stored flight-distance text on every call and also
        // written into EntityState.move_interval; Float.parseFloat throws NumberFormatException if
        // that text is not a number.
        EntityState.getInstance().move_interval = Float.parseFloat(ParamEntity.getInstance(context).get_FLIGHT_DISTANCE());
        // Going through String.valueOf turns the float into its shortest decimal text before
        // widening, so a stored 0.1 becomes 0.1 rather than the float's longer binary value.
        double distance = Double.valueOf(String.valueOf(EntityState.getInstance().move_interval));
        double headingFromCoordinates;
        // Direction codes map to bearings in degrees: 1 to 180, 2 to 270, 3 to 90, and every other
        // value, including 0 or negative codes, to 0.
        switch (direction) {
            case 1:
                headingFromCoordinates = 180d;
                break;
            case 2:
                headingFromCoordinates = 270d;
                break;
            case 3:
                headingFromCoordinates = 90d;
                break;
            default:
                headingFromCoordinates = 0d;
                break;
        }

        LatLong latLong = new LatLong(latitude, longitude);
        // Example: direction 3 with a stored distance of 5 gives a point 5 MathUtils distance
        // units along bearing 90 from the start; the result is returned as {latitude, longitude}.
        latLong = MathUtils.newCoordFromBearingAndDistance(latLong, headingFromCoordinates, distance);
        return new double[]{latLong.getLatitude(), latLong.getLongitude()};
    }

    // 航点移动
    public void moveWaypoint(int direction, int pointPosition) {
        // moveMarker holds {latitude, longitude}; with no marker set the call does nothing. Unlike
        // the two methods above, this runs on the caller's thread.
        if (EntityState.getInstance().moveMarker != null) {
            // A fresh array replaces moveMarker, so any earlier reference to the old array keeps
            // the previous position.
            EntityState.getInstance().moveMarker = changePoint(EntityState.getInstance().moveMarker[0], EntityState.getInstance().moveMarker[1], direction);
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.SEND_COORD)
                    .putExtra(MessageEventBusType.LONGITUDE,EntityState.getInstance().moveMarker[1])
                    .putExtra(MessageEventBusType.LATITUDE,EntityState.getInstance().moveMarker[0])
                    .putExtra(MessageEventBusType.DIRECTION,direction));
            // MOVE_POINT_POSITON carries which waypoint of the area the moved marker belongs to,
            // with MapUtil.WAYPOINT as the point type.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.UPDATE_SPACE)
                    .putExtra(MessageEventBusType.ADD_POINT_TYPE, MapUtil.WAYPOINT)
                    .putExtra(MessageEventBusType.MOVE_POINT_POSITON, pointPosition));
        }
    }


    /**
     * Converts the waypoint polygon into Gauss plane coordinates and lets polysplitter cut it into
     * pieces at the given heading. It then appends one closed ring of Lines per piece to lineList,
     * converted back with GaussToBL. Items that are not Waypoints are skipped.
     */
    void getVectorRect(List<MissionItem> spaceItems, List<List<Line>> lineList, double heading) {
        polygonF = new PolygonF();
        for (MissionItem mi : spaceItems) {
            if (mi instanceof Waypoint) {
                Waypoint wp = (Waypoint) mi;
                LatLongAlt coord = wp.getCoordinate();
                double[] XY = GaussXYDeal.GaussToBLToGauss(coord.getLongitude(), coord.getLatitude());
                polygonF.append(new PointF(XY[0], XY[1]));
            }
        }
        // The heading is handed to splitPolygon unchanged, with no unit conversion.
        double angle_rad = heading;
        polySplitter = new polysplitter();
        Vector<PolygonF> partition = polySplitter.splitPolygon(polygonF, angle_rad);
        for (int k = 0; k < partition.size(); ++k) {

            PolygonF po = partition.get(k);

            List<Line> line = new ArrayList<>();
            // Edges join each point to the next; their endpoint index values are positions inside
            // the piece, not in spaceItems.
            for (int i = 0; i < po.count() - 1; i++) {
                PointF pf = po.get(i);
                PointF ps = po.get(i + 1);
                double[] bl = GaussXYDeal.GaussToBL(pf.getX(), pf.getY());
                double[] ble = GaussXYDeal.GaussToBL(ps.getX(), ps.getY());
                Point2D.Double p1 = new Point2D.Double(bl[0], bl[1]);
                p1.index = i;
                Point2D.Double p2 = new Point2D.Double(ble[0], ble[1]);
                p2.index = i + 1;
                line.add(createSegments(p1, p2));
            }
            // The closing edge from the last point back to point 0 completes the ring, so a piece
            // with n points yields n Lines; each piece needs at least one point for this read.
            PointF pf = po.get(po.count() - 1);
            PointF ps = po.get(0);
            double[] bl = GaussXYDeal.GaussToBL(pf.getX(), pf.getY());
            double[] ble = GaussXYDeal.GaussToBL(ps.getX(), ps.getY());
            Point2D.Double p1 = new Point2D.Double(bl[0], bl[1]);
            p1.index = po.count() - 1;
            Point2D.Double p2 = new Point2D.Double(ble[0], ble[1]);
            p2.index = 0;
            line.add(createSegments(p1, p2));
            lineList.add(line);
        }

    }

    /**
     * Finds the bounding box of the waypoints in longitude (x) and latitude (y) and, as a side
     * effect, fills segments with the closed edge list. At least one Waypoint is required, since
     * element 0 seeds the extremes.
     */
    public PlanningRect getRect(List<MissionItem> spaceItems, List<Line> segments) {
        int pointSize = spaceItems.size();
        double x_original_edge[] = new double[pointSize];
        double y_original_edge[] = new double[pointSize];
        int pointCount = createSegmentList(spaceItems, x_original_edge, y_original_edge, segments);
        double t_right_xo = x_original_edge[0];
        double t_right_yo = y_original_edge[0];
        double t_left_xo = x_original_edge[0];
        double t_left_yo = y_original_edge[0];
        // poi tracks the vertex with the smallest x; the strict comparison keeps the first one on
        // ties, so x values {5, 3, 3, 7} give poi 1. decideDirection later uses that vertex.
        int poi = 0;
        for (int i = 0; i < pointCount; i++) {
            if (x_original_edge[i] > t_right_xo) {
                t_right_xo = x_original_edge[i];
            }
            if (x_original_edge[i] < t_left_xo) {
                t_left_xo = x_original_edge[i];
                poi = i;
            }
            if (y_original_edge[i] > t_right_yo) {
                t_right_yo = y_original_edge[i];
            }
            if (y_original_edge[i] < t_left_yo) {
                t_left_yo = y_original_edge[i];
            }
        }

        // Arguments go in as max x, max y, min x, min y, then the leftmost vertex index.
        return new PlanningRect(t_right_xo, t_right_yo, t_left_xo, t_left_yo, poi);

    }


    /**
     * Copies Waypoint positions into the two arrays, skipping other item types, and returns how
     * many were copied; the arrays must hold at least that many entries.
     */
    public int createSegmentList(List<MissionItem> points, double x_original_edge[], double y_original_edge[], List<Line> res) {
        int pointCount = 0;
        for (MissionItem item : points) {
            if (item instanceof Waypoint) {
                final LatLongAlt coord = ((Waypoint) item).getCoordinate();
                double[] dd = {coord.getLatitude(), coord.getLongitude()};
                // x holds longitude and y latitude, the same order that createSegments and Point2D
                // use everywhere else here.
                x_original_edge[pointCount] = dd[1];
                y_original_edge[pointCount] = dd[0];
                pointCount++;
            }
        }
        // With res given, the edge list is closed: k points give k Lines, and one point gives a
        // single zero-length edge from the point to itself. Zero points make lastIndex -1 and fail
        // with ArrayIndexOutOfBoundsException.
        int lastIndex = pointCount - 1;
        if (res != null) {
            for (int i = 0; i < lastIndex; i++) {
                Point2D.Double p1 = new Point2D.Double(x_original_edge[i], y_original_edge[i]);
                p1.index = i;
                Point2D.Double p2 = new Point2D.Double(x_original_edge[i + 1], y_original_edge[i + 1]);
                p2.index = i + 1;
                res.add(createSegments(p1, p2));
            }
            Point2D.Double p1 = new Point2D.Double(x_original_edge[lastIndex], y_original_edge[lastIndex]);
            p1.index = lastIndex;
            Point2D.Double p2 = new Point2D.Double(x_original_edge[0], y_original_edge[0]);
            p2.index = 0;
            res.add(createSegments(p1, p2));
        }
        return pointCount;
    }

    public Line createSegments(Point2D.Double p0, Point2D.Double p1) {
        return new Line(p0, p1);
    }

    /**
     * Swaps each LatLong into x = longitude, y = latitude so the Line matches the segments built
     * by createSegmentList.
     */
    public Line createSegments(LatLong c1, LatLong c2) {
        return new Line(new Point2D.Double(c1.getLongitude(), c1.getLatitude()), new Point2D.Double(c2.getLongitude(), c2.getLatitude()));
    }

    // 计算解锁航向值
    public double setWorkSpaceYaw(Context context) {
        // Returns the bearing from the start point to its neighbour in flight order, or -1 when
        // the work area is missing or has fewer than three points. The context parameter shadows
        // the static field.
        if (EntityState.getInstance().missionWorkSpace != null) {
            int size = EntityState.getInstance().missionWorkSpace.size();
            if (size > 2) {
                boolean isReverse = ParamEntity.getInstance(context).getIsReverse();
                int startPoint = ParamEntity.getInstance(context).getStartPoint();
                int endIndexPoint = 0;
                // The neighbour wraps around the ring: with 5 points, reverse order from start 0
                // picks 4, forward order from start 4 picks 0, and otherwise it is start - 1 or
                // start + 1.
                if (isReverse) {
                    if (startPoint == 0) {
                        endIndexPoint = size - 1;
                    } else {
                        endIndexPoint = startPoint - 1;
                    }
                } else {
                    if (startPoint == size - 1) {
                        endIndexPoint = 0;
                    } else {
                        endIndexPoint = startPoint + 1;
                    }
                }
                // The count comes from missionWorkSpace, but both coordinates are read from
                // missionWorkSpaceToRouteList through getCoordinate, so both indexes must be valid
                // in that list.
                return MathUtils.getHeadingFromCoordinates(getCoordinate(startPoint), getCoordinate(endIndexPoint));
            }
        }
        return -1;
    }


    /**
     * Ray casting: a segment runs from the test point along bearing 0 for the bounding box's
     * diagonal length, and the number of polygon edges it crosses decides the result.
     */
    public boolean isPointInPolygon(List<MissionItem> polygonPts, LatLng testPoint) {
        List<Line> segments = new ArrayList<Line>(polygonPts.size());
        // getRect also fills segments with the polygon's edges, so the box and the edge list come
        // from the same call.
        LatLng extreme = MathUtils.newCoordFromBearingAndDistance(testPoint, 0, getRect(polygonPts, segments).getDiagonalLenght());
        Line line = new Line(new Point2D.Double(extreme.longitude, extreme.latitude), new Point2D.Double(testPoint.longitude, testPoint.latitude));
        int count = 0;
        for (Line segment : segments) {
            Point2D.Double pointOfIntersection = getPointOfIntersection(line, segment);
            if (pointOfIntersection != null) {
                count++;
            }
        }
        // An odd crossing count means inside; edges parallel to the ray return null from the
        // intersection test and add no crossing.
        return count % 2 != 0;
    }

    public Point2D.Double getPointOfIntersection(Line l1, Line l2) {
        Point2D p1 = l1.p1;
        Point2D p2 = l1.p2;
        Point2D q1 = l2.p1;
        Point2D q2 = l2.p2;
        return getPointOfIntersection(p1, p2, q1, q2);
    }

    /**
     * Solves p1 + r(p2 - p1) = q1 + s(q2 - q1), where r and s are fractions along each segment.
     * Example: p (0,0)-(2,2) and q (0,2)-(2,0) give denominator -8 and both numerators -4, so r =
     * s = 0.5 and the result is (1,1).
     */
    public Point2D.Double getPointOfIntersection(Point2D p1, Point2D p2, Point2D q1, Point2D q2) {
        double denominator = (((p2.getX() - p1.getX()) * (q2.getY() - q1.getY())) - ((p2.getY() - p1.getY()) * (q2.getX() - q1.getX())));
        // A zero denominator means the segments are parallel or collinear; both cases return null,
        // even when collinear segments overlap.
        if (denominator == 0) {
            return null;
        }
        double numerator1 = (((p1.getY() - q1.getY()) * (q2.getX() - q1.getX())) - ((p1.getX() - q1.getX()) * (q2.getY() - q1.getY())));
        double numerator2 = (((p1.getY() - q1.getY()) * (p2.getX() - p1.getX())) - ((p1.getX() - q1.getX()) * (p2.getY() - p1.getY())));
        double r = numerator1 / denominator;
        double s = numerator2 / denominator;
        // The limits are inclusive, so segments that only touch at an endpoint still count as
        // intersecting.
        if (r < 0 || r > 1 || s < 0 || s > 1) {
            return null;
        }
        return new Point2D.Double(p1.getX() + (r * (p2.getX() - p1.getX())), p1.getY() + (r * (p2.getY() - p1.getY())));
    }


    private Point2D.Double getPointOfIntersecion(Line l1, Line l2) {
        Point2D p1 = l1.p1;
        Point2D p2 = l1.p2;
        Point2D q1 = l2.p1;
        Point2D q2 = l2.p2;
        double d = (((p1.getX() - q1.getX()) * (q2.getY() - q1.getY())) - ((q2.getX() - q1.getX()) * (p1.getY() - q1.getY())))
                * (((q2.getX() - q1.getX()) * (p2.getY() - q1.getY())) - ((p2.getX() - q1.getX()) * (q2.getY() - q1.getY())));
        if (!(d >= 0)) {
            return null;
        }


        double r = (((p1.getY() - q1.getY()) * (q2.getX() - q1.getX())) - ((p1.getX() - q1.getX()) * (q2.getY() - q1.getY())))
                / (((p2.getX() - p1.getX()) * (q2.getY() - q1.getY())) - ((p2.getY() - p1.getY()) * (q2.getX() - q1.getX())));
        return new Point2D.Double(p1.getX() + (r * (p2.getX() - p1.getX())), p1.getY() + (r * (p2.getY() - p1.getY())));

    }


    /**
     * Deep-copies each mission into finishSpaceList with new Waypoints at altitude 0, so zooming
     * the copies leaves the originals untouched. Every item must be a Waypoint, and
     * finishSpaceList is appended to, not cleared.
     */
    public void initObstacleSpaceData(List<Mission> spaceList, List<Mission> finishSpaceList) {
        for (int a = 0; a < spaceList.size(); a++) {
            List<MissionItem> spaceItemList = spaceList.get(a).getMissionItems();
            Mission mSpace = new Mission();
            for (MissionItem mi : spaceItemList) {
                LatLongAlt coord = ((Waypoint) mi).getCoordinate();
                Waypoint wp = new Waypoint();
                wp.setCoordinate(new LatLongAlt(coord.latitude, coord.longitude, 0));
                mSpace.addMissionItem(wp);
            }
            finishSpaceList.add(mSpace);
        }
    }

    //检测工作区域
    public int checkWorkSpace(List<MissionItem> list) {
        // Lists under three points are returned unchanged. Otherwise any point closer than 0.5 to
        // its successor (the last point is compared to the first) is removed in place, and the new
        // size is returned.
        if (list.size() < 3) {
            return list.size();
        }
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                if (MathUtils.getDistance(((MissionItem.SpatialItem) list.get(i)).getCoordinate(), ((MissionItem.SpatialItem) list.get(i + 1)).getCoordinate()) < 0.5) {
                    list.remove(i);
                    // The decrement makes the next pass look at slot i again, which now holds the
                    // element that followed the removed one, so runs of close points are all
                    // caught.
                    --i;
                }
            } else {
                if (MathUtils.getDistance(((MissionItem.SpatialItem) list.get(i)).getCoordinate(), ((MissionItem.SpatialItem) list.get(0)).getCoordinate()) < 0.5) {
                    list.remove(i);
                    --i;
                }
            }

        }
        return list.size();
    }

    //工作区域与障碍物的缩放
    public boolean checkZoomSet(List<MissionItem> spaceList, int spaceListSize, List<Mission> finishSpaceList) {
        // Obstacle missions are copied into finishSpaceList first so the zoom below works on the
        // copies.
        if (!EntityState.getInstance().obSpaceList.isEmpty()) {
            initObstacleSpaceData(EntityState.getInstance().obSpaceList, finishSpaceList);
        }
        int[] params = ParamEntity.getInstance(context).getWorkSpaceZoom2();
        if (params != null) {
            if (!spaceList.isEmpty()) {
                // The work area is zoomed with isinout true and the stored workspace edge indices;
                // the boolean that zoomSpace returns for it is ignored.
                zoomSpace(spaceList, spaceListSize, params, true, null, ParamEntity.getInstance(context).getZoomWsIndex());
            }
        }
        // With fewer than three work-area points the method reports true and no obstacle is
        // zoomed.
        if (spaceList.size() < 3) {
            return true;
        }
        params = ParamEntity.getInstance(context).getObstacleZoom2();
        if (params != null) {
            if (!finishSpaceList.isEmpty()) {
                // With no stored index map every obstacle uses the default edge selection;
                // otherwise obstacle i uses mMap.get(i), which may be null and then acts the same
                // as no map.
                Map<Integer, int[]> mMap = ParamEntity.getInstance(context).getZoomOsIndex();
                for (int i = 0; i < finishSpaceList.size(); i++) {
                    if (mMap == null) {
                        Mission mission = finishSpaceList.get(i);
                        if (!mission.isEmpty()) {
                            // Obstacles are zoomed against the work area. The first obstacle whose
                            // new vertex falls outside it ends the loop with true, leaving later
                            // obstacles unzoomed.
                            if (zoomSpace(mission.getMissionItems(), mission.size(), params, false, spaceList, null)) {
                                return true;
                            }
                        }
                    } else {
                        Mission mission = finishSpaceList.get(i);
                        if (!mission.isEmpty()) {
                            if (zoomSpace(mission.getMissionItems(), mission.size(), params, false, spaceList, mMap.get(i))) {
                                return true;
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    //进出放大
    private boolean zoomSpace(List<MissionItem> spaceList, int spaceListSize, int params[], boolean isinout, List<MissionItem> comSpaceList, int zoomIndexList[]) {
        // getRect puts one edge per waypoint into lineList: edge i runs from point i to point i+1,
        // and the last edge runs back to point 0.
        List<Line> lineList = new ArrayList<>(spaceListSize);
        PlanningRect planningRect = getRect(spaceList, lineList);
        // The winding is tested at the leftmost vertex; obstacles flip it, so the ±90 offset below
        // points the other way for them than for the work area.
        boolean isCw = decideDirection(spaceList, spaceListSize, planningRect.getPoisition());
        boolean isInOut = isinout;
        if (!isInOut) {
            isCw = !isCw;
        }
        int direction = isCw ? 90 : -90;

        // The preferences file ns selects the mode: num 1 offsets every edge (or only the listed
        // ones), and any other value offsets just the edge whose index equals the stored distance
        // value.
        SharedPreferences share = context.getSharedPreferences("ns", Context.MODE_PRIVATE);
        int num = share.getInt("num", 0);
        int distance = share.getInt("distance", 0);

        if (num == 1) {
            for (int i = 0; i < spaceListSize; i++) {
                Line line = lineList.get(i);
                LatLong c1 = new LatLong(line.p1.getY(), line.p1.getX());
                LatLong c2 = new LatLong(line.p2.getY(), line.p2.getX());
                double h = MathUtils.getHeadingFromCoordinates(c1, c2);
                line.setAngle(h);
                if (zoomIndexList == null) {
                    // Without an index list every edge moves by params[0] / 100. For example, a
                    // stored 250 moves each edge 2.5 along its heading plus the ±90 turn.
                    zoomLine(c1, c2, h + direction, params[0] / 100.0, line);
                } else {
                    // With an index list, only edges whose index appears in it move, each by its
                    // own params[i] / 100.
                    for (int i1 : zoomIndexList) {
                        if (i == i1)
                            zoomLine(c1, c2, h + direction, params[i] / 100.0, line);
                    }
                }
            }
        } else {
            for (int i = 0; i < spaceListSize; i++) {
                if (i == distance) {
                    Line line = lineList.get(i);
                    LatLong c1 = new LatLong(line.p1.getY(), line.p1.getX());
                    LatLong c2 = new LatLong(line.p2.getY(), line.p2.getX());
                    double h = MathUtils.getHeadingFromCoordinates(c1, c2);
                    line.setAngle(h);
                    // params needs an entry for every edge index reached, since params[i] is read
                    // here and params[index0] and params[index1] below.
                    zoomLine(c1, c2, h + direction, params[i] / 100.0, line);
                }
            }
        }

        // Each pass rebuilds the vertex shared by edge i-1 and edge i; when i equals the size the
        // second edge wraps to 0, so vertex 0 is rebuilt from the last and first edges.
        for (int i = 1; i < spaceListSize + 1; i++) {
            int index0 = i - 1;
            int index1 = i < spaceListSize ? i : 0;
            Line l1 = lineList.get(index0);
            Line l2 = lineList.get(index1);
            Point2D.Double interPoint = null;
            // 逐步延长两条边直到相交
            for (int k = 0; interPoint == null; k++) {
                if (k >= 8192) {
                    break;
                }
                // extendDis is called on both lines on each pass with their offset distances;
                // after 8192 passes the search gives up, and that vertex stays unchanged.
                interPoint = getPointOfIntersection(l1.extendDis(params[index0] / 100.0, false), l2.extendDis(params[index1] / 100.0, false));
            }
            if (interPoint != null) {
                Waypoint newwp = new Waypoint();
                newwp.setCoordinate(new LatLongAlt(interPoint.getY(), interPoint.getX(), 0));
                // For the work area the new vertex always replaces the old one. An obstacle vertex
                // is replaced only if it lies inside comSpaceList, and the first one outside
                // returns true with earlier vertices already changed.
                if (isInOut) {
                    spaceList.set(index1, newwp);
                } else {
                    if (isPointInPolygon(comSpaceList, new LatLng(interPoint.getY(), interPoint.getX()))) {
                        spaceList.set(index1, newwp);
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moving both endpoints by the same bearing and distance shifts the edge sideways while
     * keeping its heading; the new points are then written back into line.
     */
    private void zoomLine(LatLong c1, LatLong c2, double h, double distance, Line line) {
        c1 = MathUtils.newCoordFromBearingAndDistance(c1, h, distance);
        c2 = MathUtils.newCoordFromBearingAndDistance(c2, h, distance);
        line.setPoint(c1, c2);
    }

    //判断多边形顺时针还是逆时针
    public boolean decideDirection(List<MissionItem> spaceList, int spaceListSize, int minShape) {
        // Neighbours of minShape wrap at both ends, so vertex 0 pairs with the last point and the
        // last point pairs with vertex 0.
        int i = minShape + 1 < spaceListSize ? minShape + 1 : 0;
        int j = minShape > 0 ? minShape - 1 : spaceListSize - 1;

        LatLongAlt la0 = ((MissionItem.SpatialItem) spaceList.get(j)).getCoordinate();
        LatLongAlt la1 = ((MissionItem.SpatialItem) spaceList.get(minShape)).getCoordinate();
        LatLongAlt la2 = ((MissionItem.SpatialItem) spaceList.get(i)).getCoordinate();

        // rs is a cross product with latitude as the first and longitude as the second coordinate;
        // callers treat a positive value as clockwise. Example: points (lat 1, lon 1), (0, 0),
        // (-1, 1) give rs = 2 × -1 - 1 × 0 = -2, so false.
        double rs = (la0.getLatitude() - la2.getLatitude()) * (la1.getLongitude() - la2.getLongitude()) - (la1.getLatitude() - la2.getLatitude())
                * (la0.getLongitude() - la2.getLongitude());
        return rs > 0;
    }

}
