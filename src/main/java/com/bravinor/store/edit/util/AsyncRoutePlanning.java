/*
 * Plans a back-and-forth survey route over a polygon work area on a background thread and, when
 * obstacle areas are present, reroutes it around them. doInBackground runs doRoutePlanning, which
 * checks and reorders the vertices, lays a grid of parallel lines at the configured spacing across
 * the area's bounding rectangle, intersects them with the area edges through RouteUtil, orders the
 * crossings into a zigzag with sortToBow and then applies routeObstacle. Each stage reads or
 * replaces the shared resultMapPoint, whose keys 0..n-1 give the flying order, and the obstacle
 * stages also refill EntityState's obstacleIndexList and obstacleIndexs. onPostExecute runs on the
 * UI thread, publishes the route to EntityState and posts ROUTE_PLANNING_COMPLTE or shows a
 * failure toast, then lists any edges recorded in mapError.
 */
package com.bravinor.store.edit.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.bravinor.store.R;
import com.bravinor.store.edit.util.pathfindernode.MapSearcher;
import com.bravinor.store.edit.util.pathfindernode.Maps;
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
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;
import com.bravinor.store.lib.ui.dialog.LoadingProgressDialog;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AsyncRoutePlanning extends AsyncTask<String, Void, Boolean> {

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the task,
     * so the task must be constructed on a thread that has a Looper.
     */
    Handler handler = new Handler();

    private Context context;
    /**
     * Shared helper that supplies segment building, intersection tests, the bounding rectangle,
     * the direction decision and the boundary polygon that sortToBow reads.
     */
    private RouteUtil routeUtil;
    private LoadingProgressDialog loadingProgressDialog = null;

    /**
     * Read for the obstacle method; checkFirstPoint and checkIsReverse fetch the same singleton
     * again instead of using this field.
     */
    private final ParamEntity prefs;

    /**
     * Private copy of the caller's vertices, so the rotation in checkFirstPoint and the reversal
     * in checkIsReverse never reorder the caller's list.
     */
    private List<MissionItem> workSpaceitems;
    /**
     * The vertex chosen as route start; checkIsReverse puts it back at index 0 and sortToBow casts
     * it to MissionItem.SpatialItem as the first reference point, so it must be a spatial item.
     */
    private MissionItem startPoint;
    /**
     * Handed to routeUtil.checkZoomSet; routeObstacle reads it afterwards and returns at once when
     * it is empty.
     */
    private List<Mission> obstacleSpacesList = new ArrayList<>();
    /**
     * Current route in flying order with keys 0..n-1; sortToBow, checkFirstLine, the obstacle
     * stages and movePoint each replace or rewrite it, and onPostExecute publishes it.
     */
    private Map<Integer, LatLng> resultMapPoint = new HashMap<>();
    /**
     * Filled by routeUtil.getRect; the boundary test in checkAddPoint(points) compares longitude
     * with x and latitude with y of these edges.
     */
    private List<Line> workSpaceLineList = new ArrayList<>();// Edge vectors of the closed planning area
    /**
     * Filled by routeUtil.getVectorRect; the four-argument routeMission intersects the grid with
     * each inner list and keys its result by that list's index, and those keys become the groups
     * sortToBow walks.
     */
    private List<List<Line>> workSpaceLineListList = new ArrayList<>();
    private String errorMsg = "";
    /**
     * Keys are indices of crossed area edges, written only by routeMission when isError is true;
     * onPostExecute prints each key k as the edge from vertex k+1 to the next vertex.
     */
    private Map<Integer, Integer> mapError = new HashMap<>();

    /**
     * Flight-line bearing in degrees, taken from the vehicle yaw at construction and turned by 180
     * in doRoutePlanning when decideDirection returns false.
     */
    private double angle;
    /**
     * Spacing between adjacent flight lines; it also sets the margin around the area and the
     * length threshold in checkAddPoint(points).
     */
    private double distance;
    /**
     * Scratch values overwritten by every getNearPoint and getFarPoint call.
     */
    private double firstRadius;
    private double secondRadius;
    private boolean isRotate;
    /**
     * Starts as the caller's item count and is replaced by routeUtil.checkWorkSpace; it bounds the
     * rotation in checkFirstPoint, the edge loop in the two-argument routeMission and the
     * wrap-around in onPostExecute.
     */
    private int workSpaceSize;
    /**
     * Index of the start vertex from settings, read by checkFirstPoint.
     */
    private int startPointIndex;

    public AsyncRoutePlanning(Context context, List<MissionItem> items, double distance, boolean isRotate) {
        this.context = context;
        this.workSpaceitems = new ArrayList<>(items);
        workSpaceSize = items.size();
        this.distance = distance;
        this.isRotate = isRotate;
        prefs = ParamEntity.getInstance(context);
        // Snapshot of the yaw at construction; later changes in EntityState do not affect this
        // run.
        this.angle = EntityState.getInstance().yaw;
        routeUtil = RouteUtil.getInstance(context);
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // Any exception thrown during planning, for example an index out of range from uneven
        // intersection lists, becomes false, which onPostExecute reports with the failure toast.
        try {
            return doRoutePlanning();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Take a point as a starting point
     */
    private void checkFirstPoint() {
        // Rotates the vertex list so the configured start index comes first while keeping cyclic
        // order; for five vertices and start index 2 the new order is 2,3,4,0,1. With
        // startPointIndex from 0 to workSpaceSize the result holds exactly workSpaceSize items.
        startPointIndex = ParamEntity.getInstance(context).getStartPoint();
        List<MissionItem> list = new ArrayList<>(workSpaceSize);
        for (int i = startPointIndex; i < workSpaceSize; i++) {
            list.add(workSpaceitems.get(i));
        }

        for (int i = 0; i < startPointIndex; i++) {
            list.add(workSpaceitems.get(i));
        }

        workSpaceitems = list;
        startPoint = workSpaceitems.get(0);
    }

    /**
     * Switch to reverse mode
     */
    private void checkIsReverse() {
        boolean isReverse = ParamEntity.getInstance(context).getIsReverse();
        if (isReverse) {
            // The start vertex is taken out so the reversal leaves it in place, then re-added at
            // the front; [A,B,C,D] becomes [A,D,C,B], walking the boundary the other way from the
            // same start.
            workSpaceitems.remove(0);
            MissionItem item;
            int left = 0;
            int right = this.workSpaceitems.size() - 1;
            while (left < right) {
                // Swap the elements from both ends
                item = workSpaceitems.get(right);
                workSpaceitems.set(right, workSpaceitems.get(left));
                workSpaceitems.set(left, item);
                left++;
                right--;
            }
            workSpaceitems.add(0, startPoint);
        }
    }

    /**
     * Route planning
     */
    private boolean doRoutePlanning() {
        obstacleSpacesList.clear();
        obstacleSpacesList = new ArrayList<>();
        // The returned count, not the list length, drives the later vertex and edge loops.
        workSpaceSize = routeUtil.checkWorkSpace(workSpaceitems);

        // A true result aborts before any route is built, leaving resultMapPoint empty so
        // onPostExecute shows the failure toast.
        if (routeUtil.checkZoomSet(workSpaceitems, workSpaceSize, obstacleSpacesList)) {
            return false;
        }
        //take a point as the starting point
        checkFirstPoint();
        //switch back to mode
        checkIsReverse();

        /**
         * Get the minimum rectangle area of the planning area
         */
        PlanningRect rect = routeUtil.getRect(workSpaceitems, workSpaceLineList);
        /**
         * Judge the overall direction of the map to be flown
         */
        boolean isDirection = routeUtil.decideDirection(workSpaceitems, workSpaceSize, rect.getPoisition());

        // When decideDirection returns false the bearing is reversed, so the grid below is built
        // and swept the opposite way.
        angle = isDirection ? angle : angle + 180.0;

        /***
         * Get the vector line segment format of the entire planning area based on the direction judged
         */
        routeUtil.getVectorRect(workSpaceitems, workSpaceLineListList, angle);
        //The diagonal length of the total planning area
        double diagonalLenght = rect.getDiagonalLenght();
        /**
         * Planning route
         * 1. Get the center point of the rectangular area
         * 2. Translate the center point based on the angle of the planning area
         */
        LatLong missionMidePoint = rect.getMidePoint();

        //Get the starting point for the task
        LatLong missionRightPonit = MathUtils.newCoordFromBearingAndDistance(missionMidePoint, angle - 90, distance + diagonalLenght / 2);

        // The two moves place the grid origin half the diagonal plus one spacing to the angle - 90
        // side of the centre, then the same amount back along the line. Lines are stepped toward
        // angle + 90, so with a diagonal of 100 and spacing 10 routeMission makes (100 + 20) / 10
        // = 12 lines at side offsets -60, -50 … +50, spanning the whole rectangle.
        LatLong missionStartPoint = MathUtils.newCoordFromBearingAndDistance(missionRightPonit, angle + 180, diagonalLenght / 2 + distance);

        //Plan the flight route
        Map<Integer, List<LatLng>> hashMapPoint = routeMission(missionStartPoint, false, mapError, diagonalLenght);
        // Counts every crossing in every group; fewer than three means no usable route. The loop
        // reads keys 0..size-1, which routeMission fills for every inner edge list.
        int size = 0;
        for (int i = 0; i < hashMapPoint.size(); i++) {
            size += hashMapPoint.get(i).size();
        }

        if (size < 3) return false;
        // The second argument only sizes the new map; ordering works from hashMapPoint alone.
        resultMapPoint = sortToBow(hashMapPoint, size);

        //translation
        movePoint(0, 0, isDirection);

        //Other, obstacle avoidance route planning
        routeObstacle(routeUtil);

        return true;
    }

    private void routeMission(LatLong point1, double missionLineLength) {
        // Builds the same grid of lines as the four-argument overload, but intersects each line
        // with the first workSpaceSize edges of workSpaceLineList and numbers the crossings 0,1,2…
        // in discovery order in a map local to this method; workSpaceLineList must hold at least
        // workSpaceSize edges.
        int lineMmount = (int) ((missionLineLength + distance * 2) / distance);
        Map<Integer, LatLng> linelatLng = new HashMap<>();
        LatLong startPoint = point1;
        int mapKey = 0;
        for (int i = 0; i < lineMmount; i++) {
            LatLong leftPoint = MathUtils.newCoordFromBearingAndDistance(startPoint, angle + 180, missionLineLength * 2);
            LatLong rigthPoint = MathUtils.newCoordFromBearingAndDistance(startPoint, angle, missionLineLength * 2);
            Line line = routeUtil.createSegments(leftPoint, rigthPoint);
            for (int h = 0; h < workSpaceSize; h++) {
                Line line1 = workSpaceLineList.get(h);
                Point2D.Double point2 = routeUtil.getPointOfIntersection(line, line1);
                if (point2 != null) {
                    linelatLng.put(mapKey, new LatLng(point2.getY(), point2.getX()));
                    mapKey++;
                }
            }
            startPoint = MathUtils.newCoordFromBearingAndDistance(startPoint, angle + 90, distance);
        }

    }

    /**
     * Plan the flight spacing
     */
    private Map<Integer, List<LatLng>> routeMission(LatLong point1, boolean isError, Map<Integer, Integer> mapError, double missionLineLength) {

        /**
         * 1. Calculate how many rows need to be planned
         * 2. Calculate the line intersection
         */

        int lineMmount = (int) ((missionLineLength + distance * 2) / distance);
        // Line count is (length + 2 · spacing) / spacing truncated, so a length of 95 and spacing
        // 10 give 11 lines; spacing must be positive for a finite count. Each line reaches twice
        // the length each way from its start point, past any chord of the area.
        Map<Integer, List<LatLng>> linelatLng = new HashMap<>();
        List<Line> list = new ArrayList<>();// Routing grid
        LatLong startPoint = point1;
        //Calculate the flight path first
        for (int i = 0; i < lineMmount; i++) {
            LatLong leftPoint = MathUtils.newCoordFromBearingAndDistance(startPoint, angle + 180, missionLineLength * 2);
            LatLong rigthPoint = MathUtils.newCoordFromBearingAndDistance(startPoint, angle, missionLineLength * 2);
            // Create the job path line segment
            Line line = routeUtil.createSegments(leftPoint, rigthPoint);
            //Repopulate the start position
            startPoint = MathUtils.newCoordFromBearingAndDistance(startPoint, angle + 90, distance);
            list.add(line);
        }

        // Calculate the intersection of the flight line of the mission and the planning area
        for (int j = 0; j < workSpaceLineListList.size(); j++) {
            // Each group collects the crossings of every grid line with one inner edge list, in
            // grid-line order and then edge order; sortToBow later takes them two at a time.
            List<LatLng> lineLocation = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Line missionLine = list.get(i);
                // How many times the flight path line segment has been intersected
                int num = 0;
                for (int k = 0; k < workSpaceLineListList.get(j).size(); k++) {

                    Line line1 = workSpaceLineListList.get(j).get(k);
                    Point2D.Double point = routeUtil.getPointOfIntersection(missionLine, line1);
                    if (point != null) {
                        num++;
                        // The counter is reset per grid line, so from the third crossing of one
                        // line onward each crossed edge index is recorded, and only when isError
                        // is set; repeated edges overwrite the same key.
                        if (num > 2 && isError) {
                            //records the index of the crossed area edge
                            mapError.put(k, 0);
                        }
                    }

                    if (point != null) {
                        lineLocation.add(new LatLng(point.getY(), point.getX()));
                    }
                }
            }
            linelatLng.put(j, lineLocation);

        }

        return linelatLng;
    }

    /**
     * Check the area of the first hatch
     */
    private void checkFirstLine(Line missionLine, LatLong startPoint, double missionLineLength) {
        //Distance of the first intersection point
        double firstSpace = getFirstLineDistance(resultMapPoint.get(0), missionLine);

        // A first point already within 0.01 of the target offset needs no adjustment.
        if (firstSpace < 0.01) return;
        // Candidate routes and their edge records keyed by their remaining offset; an equal offset
        // from a later attempt overwrites the earlier candidate.
        Map<Double, Map<Integer, LatLng>> treeMap = new HashMap<>();
        Map<Double, Map<Integer, Integer>> mapMapError = new HashMap<>();

        int attempts = 0;
        do {
            /**
             * Shift the start point by the current distance and plan again
             */
            startPoint = MathUtils.newCoordFromBearingAndDistance(startPoint, angle + (firstSpace > 0.0 ? 90 : -90), Math.abs(firstSpace));
            Map<Integer, Integer> mapError1 = new HashMap<>();
            // Each attempt moves the grid origin sideways by the remaining offset and rebuilds the
            // grid with edge recording on, using a fresh error map.
            Map<Integer, List<LatLng>> list = routeMission(startPoint, true, mapError1, missionLineLength);

            //Only sort when there are more than 3 rows
            int size = list.size();
            Map<Integer, LatLng> listPoint = new HashMap<>();
            // With three or fewer groups the map stays empty, its get(0) is null,
            // getFirstLineDistance returns 0 and the branch below adopts that empty map as the
            // result.
            if (size > 3) {
                listPoint = sortToBow(list, size);
            }
            //Find the distance of the first intersection point again
            firstSpace = getFirstLineDistance(listPoint.get(0), missionLine);
            if (firstSpace < 0.01) {
                resultMapPoint = listPoint;
                this.mapError = mapError1;
                return;
            } else {
                if (!listPoint.isEmpty()) {
                    treeMap.put(firstSpace, listPoint);
                    mapMapError.put(firstSpace, mapError1);
                }
            }

        } while (++attempts < 128);
        if (treeMap.isEmpty()) return;
        //Order ascending Map
        double[] arrays = new double[treeMap.size()];
        int i = 0;
        Iterator<Double> iterator = treeMap.keySet().iterator();
        while (iterator.hasNext()) {
            arrays[i] = iterator.next();
            i++;
        }
        Arrays.sort(arrays);
        //The minimum distance is taken as the current best result
        Map<Integer, LatLng> mapPoint = treeMap.get(arrays[0]);
        if (mapPoint != null && !mapPoint.isEmpty()) {
            resultMapPoint = mapPoint;
        }
        Map<Integer, Integer> error = mapMapError.get(arrays[0]);
        this.mapError = error;
    }

    /**
     * Get the distance from the center of the intersection point
     *
     * @param firstLatlng
     */
    private double getFirstLineDistance(LatLng firstLatlng, Line line) {

        // A missing first point counts as zero offset, which checkFirstLine treats as aligned.
        if (firstLatlng == null) return 0;
        Line missionLine = new Line(new Point2D.Double(line.p1.x, line.p1.y), new Point2D.Double(line.p2.x, line.p2.y));
        // p1 and p2 lie one spacing on either side of the first point, across the reference line,
        // giving a cross line of length 2 · spacing.
        LatLng p1 = MathUtils.newCoordFromBearingAndDistance(firstLatlng, missionLine.getAngle() + 90, distance);
        LatLng p2 = MathUtils.newCoordFromBearingAndDistance(firstLatlng, missionLine.getAngle() - 90, distance);
        //Vertical line through the first intersection
        Line line1 = new Line(p1, p2);
        Point2D.Double point = null;
        int num = 0;
        // The intersection is tried up to 17 times before the method gives up with 0.
        do {
            if (num > 16) break;
            point = routeUtil.getPointOfIntersection(line1, missionLine.extendDis(distance));
            num++;
        } while (point == null);

        if (point == null) return 0;

        // Returns how far the first point's distance to the line is from half a spacing: a point 3
        // from the line with spacing 10 gives |3 - 5| = 2.
        return Math.abs(MathUtils.getDistance(firstLatlng, point) - distance / 2);

    }

    //Arc processing
    private Map<Integer, LatLng> sortToBow(Map<Integer, List<LatLng>> hashMapPoint, int hashMapPointSize) {
        // Orders crossings into the flying sequence: points of each group are paired in list
        // order, each pair is one pass, and alternate pairs are reversed. Between groups, a link
        // that would leave the boundary polygon is replaced by the vertex path MapSearcher finds
        // around the polygon.
        Map<Integer, LatLng> sortMapPoint = new HashMap<>(hashMapPointSize);
        PolygonF polygonF = routeUtil.polygonF;

        // Vertices stay in the planar coordinates of routeUtil.polygonF, which is why link ends
        // are converted with GaussXYDeal before testing and path vertices are converted back.
        List<double[]> boundaryVertices = new ArrayList<>();
        for (int i = 0; i < polygonF.count(); i++) {
            PointF pointF = polygonF.get(i);
            double[] vertex = {pointF.getX(), pointF.getY()};
            boundaryVertices.add(vertex);
        }
        MapSearcher<String> searcher = new MapSearcher<>();
        HashSet<String> places = new HashSet<>();
        Maps.MapBuilder mapBuilder = new Maps.MapBuilder<>().create();
        // Graph nodes "0".."n-1" are polygon vertices joined around the ring with (i + 1) % n so
        // the last links back to the first; for n = 4 the paths are 0-1, 1-2, 2-3 and 3-0.
        for (int i = 0; i < boundaryVertices.size(); i++) {
            mapBuilder.addNode(Maps.Node.valueOf(i + ""));
        }
        for (int i = 0; i < boundaryVertices.size(); i++) {
            mapBuilder.addPath(i + "", (i + 1) % boundaryVertices.size() + "", MapSearcher.getDistance(boundaryVertices.get(i), boundaryVertices.get((i + 1) % boundaryVertices.size())));
        }


        // numberLine is the next key to write; isTravesal counts pairs across all groups, so the
        // near/far alternation carries on from one group into the next.
        int numberLine = 0;
        int isTravesal = 0;
        for (int key = 0; key < hashMapPoint.size(); key++) {
            // When the link between the previous row and the current row leaves the polygon, route it along the polygon boundary
            if (key != 0 && numberLine > 1) {

                // The link runs from the last point already written to the near-first point of
                // this group's first pair, so the group must hold at least two points.
                LatLng latLng = getNearPoint(hashMapPoint.get(key).get(0), hashMapPoint.get(key).get(1))[0];
                LatLng oldLatlng = sortMapPoint.get(numberLine - 1);

                double[] gauss1 = GaussXYDeal.GaussToBLToGauss(oldLatlng.longitude, oldLatlng.latitude);
                double[] gauss2 = GaussXYDeal.GaussToBLToGauss(latLng.longitude, latLng.latitude);
                if (!polysplitter.lineInPolygon(polygonF, gauss1, gauss2)) {
                    /**
                     * Set points
                     */
                    Set<Integer> startLines = polysplitter.pointToPolygon(polygonF, gauss1);
                    Set<Integer> endLines = polysplitter.pointToPolygon(polygonF, gauss2);
                    // Nodes "n" and "n+1" are temporary link ends, "4" and "5" for a four-vertex
                    // polygon; removing and re-adding them drops the paths attached for the
                    // previous link before the new ones are added.
                    mapBuilder.removeNode(boundaryVertices.size() + "");
                    mapBuilder.removeNode((boundaryVertices.size() + 1) + "");
                    mapBuilder.addNode(Maps.Node.valueOf(boundaryVertices.size() + ""));
                    mapBuilder.addNode(Maps.Node.valueOf((boundaryVertices.size() + 1) + ""));
                    for (Integer startindex : startLines) {
                        // Each end connects to the vertices that pointToPolygon returns for it,
                        // weighted by planar distance.
                        mapBuilder.addPath(boundaryVertices.size() + "", startindex + "", MapSearcher.getDistance(boundaryVertices.get(startindex), gauss1));
                    }
                    for (Integer endIndex : endLines) {
                        mapBuilder.addPath((boundaryVertices.size() + 1) + "", endIndex + "", MapSearcher.getDistance(boundaryVertices.get(endIndex), gauss2));
                    }
                    Maps map = mapBuilder.build();
                    searcher.init((boundaryVertices.size() + ""), map, places);

                    // Only vertex nodes from the path are kept; the link ends themselves are the
                    // last written point and this group's first point, which are already or about
                    // to be in the route.
                    List<String> path = searcher.getResult((boundaryVertices.size() + 1) + "").getPath();
                    List<double[]> dd = new ArrayList<>();
                    for (int i = 0; i < path.size(); i++) {
                        int index = Integer.valueOf(path.get(i));
                        if (index < boundaryVertices.size()) {
                            dd.add(boundaryVertices.get(index));
                        }
                    }
                    for (int i = 0; i < dd.size(); i++) {
                        // The code reads index 1 as latitude and index 0 as longitude when
                        // building each LatLng.
                        double[] lonLat = GaussXYDeal.GaussToBL(dd.get(i)[0], dd.get(i)[1]);

                        sortMapPoint.put(numberLine, new LatLng(lonLat[1], lonLat[0]));
                        numberLine++;
                    }
                }
            }

            // lastIndex marks where this group's points start in sortMapPoint.
            int lastIndex = sortMapPoint.size();
            int listSize = hashMapPoint.get(key).size();
            // Points are consumed two at a time, so an odd count makes get(i + 1) throw.
            // Even-numbered pairs overall are ordered nearer-to-(0,0) first and odd ones farther
            // first, which flips the direction on every other pass.
            for (int i = 0; i < listSize; i += 2) {
                LatLng[] latLngs = {};
                if (isTravesal % 2 == 0) {
                    latLngs = getNearPoint(hashMapPoint.get(key).get(i), hashMapPoint.get(key).get(i + 1));
                } else {
                    latLngs = getFarPoint(hashMapPoint.get(key).get(i), hashMapPoint.get(key).get(i + 1));
                }
                sortMapPoint.put(numberLine++, latLngs[0]);
                sortMapPoint.put(numberLine++, latLngs[1]);
                isTravesal++;
            }

            // The reference point is the start vertex for the first group and otherwise the last
            // point written before this group, including any boundary detour.
            LatLong myloc = null;
            if (key == 0) {
                myloc = ((MissionItem.SpatialItem) startPoint).getCoordinate();
            } else {
                LatLng previousEnd = sortMapPoint.get(lastIndex - 1);
                myloc = new LatLongAlt(previousEnd.latitude, previousEnd.longitude, 0);
            }

            double[] tempLatLng = new double[]{myloc.getLatitude(), myloc.getLongitude()};
            double tempDis = Double.MAX_VALUE;
            int firstPointIndex = 0;
            // k advances twice per iteration, once in the body and once in the header, so each
            // pair is measured once as a segment, and firstPointIndex ends at the start key of the
            // pair nearest the reference point.
            for (int k = lastIndex; k < lastIndex + listSize; k++) {
                LatLng rowStart = null;
                LatLng rowEnd = null;
                rowStart = sortMapPoint.get(k++);
                rowEnd = sortMapPoint.get(k);
                double x1 = rowStart.latitude;
                double x2 = rowEnd.latitude;
                double y1 = rowStart.longitude;
                double y2 = rowEnd.longitude;
                double x0 = myloc.getLatitude();
                double y0 = myloc.getLongitude();
                // This local shadows the spacing field inside the loop.
                double distance = pointToLine(x0, y0, x1, y1, x2, y2);
                if (distance < tempDis) {
                    tempDis = distance;
                    firstPointIndex = k - 1;
                }

            }
            for (int k = firstPointIndex; k < lastIndex + listSize; k += 2) {
                sortMapPoint.put(k, sortMapPoint.get(k));
                sortMapPoint.put(k + 1, sortMapPoint.get(k + 1));
            }

            for (int k = lastIndex; k < firstPointIndex; k += 2) {
                sortMapPoint.put(k, sortMapPoint.get(k));
                sortMapPoint.put(k + 1, sortMapPoint.get(k + 1));
            }

            // If the second point of the row is closer to the reference point than the first, swap each pair of the row
            if (getDistance(sortMapPoint.get(lastIndex + 1), tempLatLng) < getDistance(sortMapPoint.get(lastIndex), tempLatLng)) {
                // verfiy is incremented in the body and in the header, so each pair (lastIndex,
                // lastIndex+1), (lastIndex+2, lastIndex+3)… is swapped once; a group at keys 4-7
                // swaps 4 with 5 and 6 with 7.
                for (int verfiy = lastIndex + 1; verfiy < lastIndex + listSize; verfiy++) {
                    LatLng ver = sortMapPoint.get(verfiy);
                    sortMapPoint.put(verfiy, sortMapPoint.get(verfiy - 1));
                    sortMapPoint.put(verfiy - 1, ver);
                    verfiy++;
                }
            }
            // Keeps the next key equal to the map size, so keys stay 0..n-1 without gaps.
            numberLine = sortMapPoint.size();
        }

        return sortMapPoint;
    }

    /**
     * Route obstacle avoidance Planning
     */
    private void routeObstacle(RouteUtil routeUtil) {
        /**
         * 1. Build the flight path line segments
         * 2. Build the line segments of each obstacle area
         * 3. Insert obstacle avoidance points where a flight path segment crosses an obstacle area
         */
        if (obstacleSpacesList.isEmpty()) return;

        //get a new grid
        List<Line> missionLineList = new ArrayList<>(resultMapPoint.size());

        // Consecutive route points become segments with x = longitude and y = latitude, so n
        // points give n - 1 segments and segment i runs from key i to key i + 1.
        for (int i = 1; i < resultMapPoint.size(); i++) {
            LatLng latLng1 = resultMapPoint.get(i - 1);
            LatLng latLng2 = resultMapPoint.get(i);
            Line line = routeUtil.createSegments(new Point2D.Double(latLng1.longitude, latLng1.latitude),
                    new Point2D.Double(latLng2.longitude, latLng2.latitude));
            missionLineList.add(line);
        }

        //Get line data for each obstacle area
        Map<Integer, List<Line>> obstacleLines = new HashMap<>(obstacleSpacesList.size());

        // Obstacle edges are keyed by the obstacle's position in the list; null or empty missions
        // are skipped, so keys can have gaps.
        for (int i = 0; i < obstacleSpacesList.size(); i++) {
            Mission mission = obstacleSpacesList.get(i);

            if (mission == null || mission.isEmpty()) continue;
            int itemSize = mission.size();
            ArrayList<Line> lines = new ArrayList<>(itemSize);
            routeUtil.createSegmentList(mission.getMissionItems(), new double[itemSize], new double[itemSize], lines);

            obstacleLines.put(i, lines);
        }

        // Obstacle method 0: insert obstacle points into each flight path segment
        if (prefs.getObstacleMethod() == 0) {
            // num gains two for each obstacle a segment crosses exactly twice, and such segments
            // now carry the detour points added by calculateObstaclePoints; only then is the route
            // rebuilt from them.
            int num = 0;
            for (int i = 0; i < missionLineList.size(); i++) {
                Line missionLine = missionLineList.get(i);
                num += calculateObstaclePoints(obstacleLines, missionLine);
            }

            if (num > 0)
                saveRouteObstacleResult(missionLineList);

        } else {
            //Re-planning obstacle avoidance routes
            routeObstacleSpaceBy2(missionLineList, obstacleLines);
        }
    }

    /**
     * 2.0 route strategy
     */
    private void routeObstacleSpaceBy2(List<Line> missionLineList, Map<Integer, List<Line>> obstacleLines) {
        // A segment is marked when some obstacle crosses it exactly twice; if several obstacles
        // qualify, the one visited last in the map's iteration order replaces the others.
        int mMSize = missionLineList.size();
        Map<Integer, List<Point2D>> hasObPoint = new HashMap<>();
        for (int i = 0; i < mMSize; i++) {
            Line line = missionLineList.get(i);
            for (Map.Entry<Integer, List<Line>> linelist : obstacleLines.entrySet()) {
                List<Point2D> points = new ArrayList<>();
                for (Line ob : linelist.getValue()) {
                    Point2D.Double point = routeUtil.getPointOfIntersection(line, ob);
                    if (point != null) {
                        points.add(point);
                    }
                }
                // Only segments crossing an obstacle area at exactly two points are avoided
                if (points.size() == 2) {
                    hasObPoint.put(i, points);
                }
            }
        }

        // When no segment qualifies, neither the route nor the shared index lists change.
        if (hasObPoint.isEmpty()) return;
        EntityState.getInstance().obstacleIndexList.clear();
        EntityState.getInstance().obstacleIndexs.clear();

        // points is the outgoing route; obBackPoints keeps, for each crossed segment, its far end
        // and its far crossing, to be flown on a return pass after all outgoing segments.
        List<LatLng> points = new ArrayList<>();
        List<LatLng> obBackPoints = new ArrayList<>();

        boolean isNiZ = true;
        // Only segments 0, 2, 4… are taken; in the pairing from sortToBow the odd segments link
        // one pass to the next.
        for (int i = 0; i < mMSize; i += 2) {
            Line line = missionLineList.get(i);
            LatLng p1;
            LatLng p2;
            // isNiZ flips only after a crossed segment, so after an odd number of crossed segments
            // uncrossed passes are flown from their end to their start.
            if (isNiZ) {
                p1 = new LatLng(line.p1.getY(), line.p1.getX());
                p2 = new LatLng(line.p2.getY(), line.p2.getX());
            } else {
                p1 = new LatLng(line.p2.getY(), line.p2.getX());
                p2 = new LatLng(line.p1.getY(), line.p1.getX());
            }
            List<Point2D> obPoints = hasObPoint.get(i);
            if (obPoints == null) {
                //Add line
                points.add(p1);
                points.add(p2);
            } else {
                Point2D.Double ob0 = (Point2D.Double) obPoints.get(0);
                Point2D.Double ob1 = (Point2D.Double) obPoints.get(1);
                // When the first crossed segment comes before anything was added, the route starts
                // at its p1 and index 0 is flagged.
                boolean isStart = points.isEmpty();
                if (isStart) {

                    EntityState.getInstance().obstacleIndexList.add(0);
                    points.add(p1);
                    checkAddPoint(points, obstacleLines);

                }

                // Both distances are measured from p1, so after the swap obLat2 is always the
                // crossing nearer p1 and obLat1 the farther one; with ob0 at 20 and ob1 at 50 from
                // p1, obLat2 = ob0 and obLat1 = ob1.
                double p1Dis = MathUtils.getDistance(p1, ob0);
                double p2Dis = MathUtils.getDistance(p1, ob1);
                LatLng obLat1 = ob0.toLatLng();
                LatLng obLat2 = ob1.toLatLng();
                if (p1Dis < p2Dis) {
                    obLat1 = ob1.toLatLng();
                    obLat2 = ob0.toLatLng();
                }

                // Outgoing, the near part of the pass is flown from p1 to the near crossing, or
                // from the near crossing back to p1 when isNiZ is false; the part beyond the
                // obstacle waits for the return pass.
                if (isNiZ) {
                    if (!isStart) {
                        points.add(p1);
                        checkAddPoint(points, obstacleLines);
                    }

                    //Zigzag to avoid obstacle points, move forward to obstacle points
                    points.add(obLat2);
                    EntityState.getInstance().obstacleIndexList.add(points.size());


                } else {
                    points.add(obLat2);
                    checkAddPoint(points, obstacleLines);

                    //Z shape back to the obstacle avoidance point
                    points.add(p1);

                }
                checkAddPoint(points, obstacleLines);

                // The far end and the far crossing are stored as a pair in that order.
                obBackPoints.add(p2);
                obBackPoints.add(obLat1);

                isNiZ = !isNiZ;
            }
        }

        // The return pass walks the stored pairs from last to first: with six stored points i
        // takes 5, 3, 1, reading pairs (4,5), (2,3), (0,1), and alternates between flying far end
        // to far crossing and the reverse.
        int forSize = obBackPoints.size();
        boolean isOBNiZ = true;
        for (int i = forSize - 1; i > 0; i += -2) {
            if (isOBNiZ) {
                points.add(obBackPoints.get(i - 1));
                // After each added point, obstacle crossings on the new segment are inserted and
                // long boundary-to-boundary segments are flagged.
                checkAddPoint(points, obstacleLines);
                checkAddPoint(points);
                points.add(obBackPoints.get(i));
                EntityState.getInstance().obstacleIndexList.add(points.size());

            } else {
                points.add(obBackPoints.get(i));
                checkAddPoint(points, obstacleLines);
                checkAddPoint(points);
                points.add(obBackPoints.get(i - 1));

            }
            checkAddPoint(points);
            checkAddPoint(points, obstacleLines);
            isOBNiZ = !isOBNiZ;
        }
        // The outgoing and return points replace the route under keys 0..n-1.
        if (!points.isEmpty()) {
            resultMapPoint.clear();
            for (int i = 0; i < points.size(); i++) {
                resultMapPoint.put(i, points.get(i));
            }
        }

    }

    private void checkAddPoint(List<LatLng> points, Map<Integer, List<Line>> obstacleLines) {
        // Needs at least two points. The segment runs from the last point back to the one before
        // it, extended by 0.1, and any detour points calculateObstaclePoints adds to it are copied
        // in before the last point.
        int lastIndex = points.size() - 1;
        if (lastIndex < 1) return;


        LatLng lastLaL = points.get(lastIndex);

        LatLng firstLaL = points.get(lastIndex - 1);

        //Extend the last segment slightly and insert obstacle points where it crosses an obstacle area
        Line line = routeUtil.createSegments(new Point2D.Double(lastLaL.longitude, lastLaL.latitude),
                new Point2D.Double(firstLaL.longitude, firstLaL.latitude)).extendDis(0.1);

        int num = calculateObstaclePoints(obstacleLines, line);

        if (num > 0) {
            List<LatLng> latLngs = line.getCoord();
            // Entries from getCoord size - 2 down to 2 are inserted at the moving lastIndex,
            // reversing the segment's own order to match the direction from the earlier point to
            // the last one; with six entries, 4, 3 and 2 are inserted. The recorded index is one
            // past each insert position.
            for (int i = latLngs.size() - 2; i > 1; i--) {
                int index = lastIndex + 1;
                points.add(lastIndex, latLngs.get(i));
                EntityState.getInstance().obstacleIndexList.add(index);
                lastIndex++;
            }

        }
    }

    /**
     * Check the length of the airline line
     *
     * @param points
     */
    private void checkAddPoint(List<LatLng> points) {
        int lastIndex = points.size() - 1;// The index of the line connecting points

        //The index of the first line connecting point
        int fristIndex = lastIndex - 1;

        // fristIndex is used only after this check, so its value of -1 for a one-element list is
        // never read.
        if (lastIndex < 1) return;
        LatLng lastLaL = points.get(lastIndex);
        LatLng firstLaL = points.get(fristIndex);

        // Whether the point lies on a boundary segment of the work area
        boolean lastIsLine = false;
        // A point counts as on an edge when the cross product of (point - p1) and (p1 - p2) is
        // under 1e-10 in degree units and the point lies inside the edge's bounding box.
        for (Line lLine : workSpaceLineList) {
            if (Math.abs((lastLaL.longitude - lLine.p1.x) * (lLine.p1.y - lLine.p2.y)
                    - (lLine.p1.x - lLine.p2.x) * (lastLaL.latitude - lLine.p1.y)) < 1e-10
                    && lastLaL.longitude >= Math.min(lLine.p1.x, lLine.p2.x)
                    && lastLaL.longitude <= Math.max(lLine.p1.x, lLine.p2.x)
                    && lastLaL.latitude >= Math.min(lLine.p1.y, lLine.p2.y)
                    && lastLaL.latitude <= Math.max(lLine.p1.y, lLine.p2.y)) {
                lastIsLine = true;
                break;
            }
        }
        boolean firstIsLine = false;
        for (Line lLine : workSpaceLineList) {
            if (Math.abs((firstLaL.longitude - lLine.p1.x) * (lLine.p1.y - lLine.p2.y)
                    - (lLine.p1.x - lLine.p2.x) * (firstLaL.latitude - lLine.p1.y)) < 1e-10
                    && firstLaL.longitude >= Math.min(lLine.p1.x, lLine.p2.x)
                    && firstLaL.longitude <= Math.max(lLine.p1.x, lLine.p2.x)
                    && firstLaL.latitude >= Math.min(lLine.p1.y, lLine.p2.y)
                    && firstLaL.latitude <= Math.max(lLine.p1.y, lLine.p2.y)) {
                firstIsLine = true;
                break;
            }
        }
        /**
         * Both ends lie on the work area boundary and the segment is longer than twice the spacing
         */
        if (lastIsLine && firstIsLine) {
            double dis = MathUtils.getDistance(lastLaL, firstLaL);
            // Only a boundary-to-boundary segment longer than twice the spacing is flagged, by the
            // index of its end point; with spacing 10 a segment of 25 is flagged and one of 15 is
            // not.
            if (dis > (distance * 2)) {
                EntityState.getInstance().obstacleIndexList.add(lastIndex);
            }
        }

    }

    /**
     * After saving obstacle avoidance, the index of the avoidance point index is recorded in the routine
     */
    private void saveRouteObstacleResult(List<Line> missionLines) {
        // Rebuilds the route by joining each segment's coordinate list. For a segment with more
        // than two coordinates each coordinate after the first is flagged in obstacleIndexList,
        // and the second also in obstacleIndexs; segments of sizes 2 and 4 give keys 0-5, flags 3,
        // 4, 5 and 3, and key 6 gets the last segment's p2.
        EntityState.getInstance().obstacleIndexList.clear();
        EntityState.getInstance().obstacleIndexs.clear();
        resultMapPoint.clear();
        int index = 0;
        int i = 0;
        for (; i < missionLines.size(); i++) {
            Line line = missionLines.get(i);
            List<LatLng> lineCoord = line.getCoord();
            int lineCoordSize = lineCoord.size();
            for (int l = 0; l < lineCoordSize; l++) {
                if (lineCoordSize > 2) {
                    if (l > 0 && l < lineCoordSize) {
                        EntityState.getInstance().obstacleIndexList.add(index);
                        if (l == 1) {
                            EntityState.getInstance().obstacleIndexs.add(index);
                        }
                    }
                }

                resultMapPoint.put(index, lineCoord.get(l));
                index++;
            }

        }

        // missionLines must be non-empty for i - 1 to be valid; the caller only gets here when num
        // > 0, which needs at least one segment.
        resultMapPoint.put(index, missionLines.get(i - 1).getP2());
    }

    /**
     * Obtain the cross-point coordinates of the point
     */
    private int calculateObstaclePoints(Map<Integer, List<Line>> obstacleSpace, Line missionLine) {
        // Returns two for each obstacle the segment crosses exactly twice and adds a detour to the
        // segment through addObstaclePoint; obstacles crossed once or more than twice leave it
        // unchanged.
        int num = 0;
        for (Map.Entry<Integer, List<Line>> lines : obstacleSpace.entrySet()) {
            List<Line> lineList = lines.getValue();
            List<Point2D> interPoints = new ArrayList<>();
            int lineListSize = lineList.size();
            for (int i = 0; i < lineListSize; i++) {
                Line obstacleLine = lineList.get(i);
                //Judge the intersection point
                Point2D.Double interPoin = routeUtil.getPointOfIntersection(obstacleLine, missionLine);
                if (interPoin != null) {
                    // Each crossing remembers the edge it lies on, and the edge its position in
                    // the obstacle's list, so later steps can follow the outline.
                    obstacleLine.setIndex(i);
                    interPoin.line = obstacleLine;
                    interPoints.add(interPoin);

                }
            }

            //Only exactly two intersections are handled
            int size = interPoints.size();
            if (size >= 2 && size <= 2) {
                List<Point2D> newPoint = new ArrayList<>();

                Point2D.Double p1 = (Point2D.Double) interPoints.get(0);
                Point2D.Double p2 = (Point2D.Double) interPoints.get(1);

                Line p1Line = p1.line;
                Line p2Line = p2.line;

                //Judging group sequence for routing add
                LatLong latLong = new LatLong(missionLine.p1.getY(), missionLine.p1.getX());

                // The crossing nearer the segment's p1 goes first, so the detour follows the
                // segment's direction.
                boolean p1small = MathUtils.getDistance(latLong, new LatLong(p1.getY(), p1.getX()))
                        < MathUtils.getDistance(latLong, new LatLong(p2.getY(), p2.getX()));
                if (p1small) {
                    newPoint.add(p1);
                    newPoint.add(p2);
                } else {
                    newPoint.add(p2);
                    newPoint.add(p1);
                }

                //The two crossed edges share a vertex: insert it between the crossings
                if (p1Line.p1.equals(p2Line.p1) || p1Line.p1.equals(p2Line.p2)) {
                    newPoint.add(1, p1Line.p1);
                } else if (p1Line.p2.equals(p2Line.p1) || p1Line.p2.equals(p2Line.p2)) {
                    newPoint.add(1, p1Line.p2);
                } else {
                    //Otherwise walk the obstacle edges both ways and keep the shorter path
                    if (!p1small) {
                        Line tempLine = p1Line;
                        p1Line = p2Line;
                        p2Line = tempLine;
                    }
                    // newPoint1 keeps the original list for the p2 walk while newPoint becomes a
                    // copy for the p1 walk; lines2 holds the remaining edges and is shared by both
                    // calls, each removing the edges it follows.
                    List<Point2D> newPoint1 = newPoint;
                    newPoint = new ArrayList<>(newPoint);
                    List<Line> lines2 = new ArrayList<>(lineList);
                    lines2.remove(p1Line);
                    lines2.remove(p2Line);

                    // For a square with edges e0 = (A,B), e1 = (B,C), e2 = (C,D), e3 = (D,A) and
                    // crossings X on e0 and Y on e2, the first call walks A to D giving X, A, D,
                    // Y, the second walks B to C giving X, B, C, Y; the shorter is kept and a tie
                    // keeps the p1 walk.
                    double dis1 = calculateDistancs(newPoint, p1Line.p1, lines2);
                    double dis2 = calculateDistancs(newPoint1, p1Line.p2, lines2);
                    if (dis1 > dis2) newPoint = newPoint1;

                }

                //Make a two-point connection, changing the route planning Line
                missionLine.addObstaclePoint(newPoint);
                num += 2;
            }
        }
        return num;
    }

    /**
     * Inserts the given vertex after the first point, follows the connected obstacle edges from it
     * and returns the total length of the resulting path
     */
    private double calculateDistancs(List<Point2D> newPoint, Point2D index, List<Line> lines) {
        // The start vertex goes right after the first crossing and each linked vertex after the
        // previous one, so the list still ends with the far crossing.
        newPoint.add(1, index);

        int np = 2;
        Point2D lastPoint = index;

        // Runs at most lines.size() rounds; each round follows one edge that touches lastPoint by
        // exact equality and removes it, and a round with no match leaves the chain unchanged.
        // Each removal inside the for-each is followed by break, so the iterator is not used after
        // the list changes.
        for (int i = lines.size(); i > 0; i--) {
            for (Line line : lines) {
                if (lastPoint.equals(line.p1)) {
                    lastPoint = line.p2;
                    newPoint.add(np++, lastPoint);
                    lines.remove(line);
                    break;
                } else if (lastPoint.equals(line.p2)) {
                    lastPoint = line.p1;
                    newPoint.add(np++, lastPoint);
                    lines.remove(line);
                    break;
                }
            }
        }

        double dis1 = 0;
        // The result sums the leg lengths over the whole list, crossings included.
        for (int i = 0; i < newPoint.size() - 1; i++) {
            Point2D p1 = newPoint.get(i);
            Point2D p2 = newPoint.get(i + 1);
            dis1 += MathUtils.getDistance(new LatLong(p1.getY(), p1.getX()), new LatLong(p2.getY(), p2.getX()));
        }
        return dis1;

    }

    /**
     * Translation of all points in the collection of entities for formatting the points
     *
     * @param leftRight flight left and right distance
     * @param upDown    flight up-down distance
     */
    private void movePoint(double leftRight, double upDown, boolean isDirection) {

        // Returns unless at least one offset is positive, so the call in doRoutePlanning with 0
        // and 0 leaves the route unchanged.
        if (leftRight <= 0.0d && upDown <= 0.0d) return;

        // Offsets are negated when decideDirection chose the reversed bearing.
        if (!isDirection) {
            leftRight = -1 * leftRight;
            upDown = -1 * upDown;
        }

        int index = resultMapPoint.size();

        // A raw copy is shifted and then written back under keys 0..index-1.
        Map newResultPoint = new HashMap<>();
        for (int i = 0; i < index; i++) {
            newResultPoint.put(i, resultMapPoint.get(i));
        }

        if (leftRight != 0.0d) {
            // Left-right offsets move points 0, 2, 4… along the bearing by -d, +d, -d…; with d =
            // 5, point 0 moves -5, point 2 +5 and point 4 -5.
            translation(leftRight, newResultPoint, index, angle, 2, 0, 0);
        }
        if (upDown != 0.0d) {
            // Up-down offsets move points 1, 5, 9… by +d and points 3, 7, 11… by -d.
            translation(upDown, newResultPoint, index, angle, 4, 1, 1);
            translation(upDown, newResultPoint, index, angle, 4, 3, 2);
        }

        for (int i = 0; i < index; i++) {
            resultMapPoint.put(i, (LatLng) newResultPoint.get(i));
        }
    }

    /**
     * Set batch translation point
     *
     * @param distance  The translation distance of each route
     * @param resultMap Original point
     * @param index     total points
     * @param angle     Current Angle of flight direction
     * @param number    loop interval
     * @param start     loop start
     * @param isLeft    translation mode: 0 alternating, 1 forward, 2 backward
     */
    private void translation(double distance, Map<Integer, LatLng> resultMap, int index, double angle, int number, int start, int isLeft) {
        // In mode 0, isLocal alternates the sign starting with negative; an unknown mode returns
        // before moving any point.
        boolean isLocal = true;
        for (int i = start; i < index; i += number) {
            double signedDistance = distance;
            switch (isLeft) {
                case 0:
                    if (isLocal) {
                        signedDistance = -1 * signedDistance;
                        isLocal = false;
                    } else isLocal = true;
                    break;
                case 1:
                    signedDistance = distance;
                    break;
                case 2:
                    signedDistance = -1 * signedDistance;
                    break;
                default:
                    return;

            }
            LatLng point = MathUtils.newCoordFromBearingAndDistance(resultMap.get(i), angle, signedDistance);
            resultMap.put(i, point);
        }
    }

    private double getDistance(LatLng point, double[] latLon) {
        // Planar distance in degrees with latLon[0] as latitude and latLon[1] as longitude;
        // sortToBow uses it only to compare two distances.
        return Math.sqrt(Math.pow(point.latitude - latLon[0], 2) + Math.pow(point.longitude - latLon[1], 2));
    }

    private double pointToLine(double x0, double y0, double x1, double y1, double x2, double y2) {

        // Shortest distance from (x0,y0) to the segment (x1,y1)-(x2,y2): a is the segment length
        // and b, c the distances to its ends. If the angle at either end is right or obtuse that
        // end's distance is returned, otherwise the height 2 · area / a from Heron's formula; for
        // segment (0,0)-(4,0) and point (2,3), a = 4, b = c ≈ 3.606, area = 6, giving 3.
        double space = 0;
        double a, b, c;
        a = lineSpace(x1, y1, x2, y2);
        b = lineSpace(x1, y1, x0, y0);
        c = lineSpace(x2, y2, x0, y0);
        // A point at either end gives 0, and a zero-length segment returns the distance to its
        // single point.
        if (c <= 0.000001 || b <= 0.000001) {
            space = 0;
            return space;
        }
        if (a <= 0.000001) {
            space = b;
            return space;
        }
        if (c * c >= a * a + b * b) {
            space = b;
            return space;
        }
        if (b * b >= a * a + c * c) {
            space = c;
            return space;
        }
        double p = (a + b + c) / 2;
        double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));
        space = 2 * s / a;
        return space;
    }

    private double lineSpace(double x1, double y1, double x2, double y2) {
        double lineLength = 0;
        lineLength = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return lineLength;
    }

    /**
     * Orders the two points so that the one nearer to the origin comes first.
     *
     * @return LatLng[]
     */
    private LatLng[] getNearPoint(LatLng point1, LatLng point2) {

        // Compares sqrt(lat² + lng²) on raw degree values; on a tie point2 comes first.
        firstRadius = Math.sqrt(Math.pow(point1.latitude, 2) + Math.pow(point1.longitude, 2));
        secondRadius = Math.sqrt(Math.pow(point2.latitude, 2) + Math.pow(point2.longitude, 2));
        if (firstRadius < secondRadius) {
            LatLng[] latLngs = {point1, point2};
            return latLngs;
        } else {
            LatLng[] latLngs = {point2, point1};
            return latLngs;
        }
    }

    /**
     * Orders the two points so that the one farther from the origin comes first.
     *
     * @return LatLng[]
     */
    private LatLng[] getFarPoint(LatLng point1, LatLng point2) {

        // On a tie point2 comes first here as well.
        firstRadius = Math.sqrt(Math.pow(point1.latitude, 2) + Math.pow(point1.longitude, 2));
        secondRadius = Math.sqrt(Math.pow(point2.latitude, 2) + Math.pow(point2.longitude, 2));
        if (firstRadius > secondRadius) {
            LatLng[] latLngs = {point1, point2};
            return latLngs;
        } else {
            LatLng[] latLngs = {point2, point1};
            return latLngs;

        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        /*
         * 1. Route planning succeeded: set the result and send the routing planning completion notice
         * 2. Route planning failed: display the failure information
         * 3. The planned route crosses area lines: prompt the planning problem
         */
        if (aBoolean && resultMapPoint != null && !resultMapPoint.isEmpty()) {
            // EntityState now holds this same map object.
            EntityState.getInstance().mapPoint = resultMapPoint;

            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.ROUTE_PLANNING_COMPLTE));
        } else {
            Toast.makeText(context, R.string.waypoint_planning_failure, Toast.LENGTH_SHORT).show();
        }

        // The edge message is shown whether planning succeeded or failed.
        if (mapError != null && !mapError.isEmpty()) {
            StringBuilder errorLineMsg = new StringBuilder();
            errorLineMsg.append(context.getString(R.string.route_passes_through_area_line) + "\r\n");

            for (Integer key : mapError.keySet()) {
                errorLineMsg.append((key + 1) + "");
                errorLineMsg.append("-");
                // Each key k is shown as vertex k+1 to k+2, wrapping to 1 past the last vertex;
                // with five vertices key 1 gives "2-3" and key 4 gives "5-1". Entries keep a
                // trailing comma and follow HashMap order.
                int index = key + 2 > workSpaceSize ? 1 : key + 2;
                errorLineMsg.append(index);
                errorLineMsg.append(",");
            }

            errorLineMsg.append("\r\n" + context.getString(R.string.regional_re_planning_pay_observation));
            Toast.makeText(context, errorLineMsg.toString(), Toast.LENGTH_LONG).show();
        }
    }

    private void upside(int index, Map<Integer, LatLng> points) {
    }
}
