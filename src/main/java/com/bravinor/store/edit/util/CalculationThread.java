/*
 * Runs on its own thread to work out figures for a work area and post them on the EventBus. The
 * figures are the area in mu or hectares, the row spacing, an estimated flight time from the given
 * mission items, and the area taken by obstacles. run copies the shared route and obstacle lists
 * from EntityState, and falls back to the work-space mission when the route list is empty. It then
 * passes each part to a helper. The results travel as one CALCULATION_THREAD message carrying the
 * text lines, the display flag and both numeric areas.
 */
package com.bravinor.store.edit.util;

import android.content.Context;

import com.bravinor.store.R;
import com.bravinor.store.lib.com.api.EntityState;
import com.bravinor.store.lib.com.mission.item.MissionItemProxy;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.MissionItem;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Circle;
import com.bravinor.store.lib.com.o3dr.android.service.drone.mission.item.spatial.Waypoint;
import com.bravinor.store.lib.util.eventbus.MessageEventBus;
import com.bravinor.store.lib.util.eventbus.MessageEventBusType;
import com.bravinor.store.lib.util.prefs.ParamEntity;
import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CalculationThread extends Thread {
    private Context context;
    /**
     * Read only inside run; a null list ends the run before anything is posted.
     */
    public List<MissionItemProxy> items;
    private Boolean display;//显示页面是否控制台
    public List<LatLongAlt> listWaypoint = new ArrayList<LatLongAlt>();
    /**
     * Leaves context and items null. run then never posts, but the public helpers that need no
     * context can still be called.
     */
    public CalculationThread(){

    }

    public CalculationThread(Context lcontext, List<MissionItemProxy> lmissionItemFragment, Boolean display) {
        context = lcontext;
        items = lmissionItemFragment;
        this.display = display;
    }

    public void run() {
        /** 用于记录作业面*/
        List<MissionItem> missionWorkSpaceToRoute = new ArrayList<>(EntityState.getInstance().missionWorkSpaceToRouteList);
        List<List<LatLng>> obLalng = new ArrayList(EntityState.getInstance().obLalngList);
        List<List<LatLng>> polygonList = new ArrayList<>();
        List<List<LatLng>> circleList = new ArrayList<>();
        List<Integer> pointSize = new ArrayList<>();
        // An empty route list falls back to the work-space mission items. The fallback returns
        // null when there is no work space, which ends the run.
        if (missionWorkSpaceToRoute.size() == 0) {
            missionWorkSpaceToRoute = updateWorkSpaceToRouteList(missionWorkSpaceToRoute);
        }
        if (missionWorkSpaceToRoute == null) {
            return;
        }
        int missionWorkSpaceToRouteSize = missionWorkSpaceToRoute.size();
        // With one point or none, nothing is computed and no message is posted.
        if (missionWorkSpaceToRouteSize > 1) {
            List<String> list = new ArrayList<String>(5);
            double calculationAcreage = 0;
            // Area needs at least three vertices. With exactly two it stays 0 and is still
            // reported as a 0.000 line.
            if (missionWorkSpaceToRouteSize > 2) {
                calculationAcreage = calculationAcreage(missionWorkSpaceToRoute, missionWorkSpaceToRouteSize);
            }
            if (calculationAcreage >= 0 && context != null) {
                // Unit 1 shows hectares by dividing the mu value by 15, so 30 mu becomes 2.000.
                // Any other unit prints the mu value directly.
                if (ParamEntity.getInstance(context).get_DATA_UNIT() == 1) {//判断计算的单位状态
                    list.add(context.getString(R.string.number_of_hectare) + new DecimalFormat("#0.000").format(calculationAcreage / 15) + context.getString(R.string.hectare));
                } else {
                    list.add(context.getString(R.string.number_of_acres) + new DecimalFormat("#0.000").format(calculationAcreage) + context.getString(R.string.acres));
                }
            }

            double calculationLenght = calculationLenght(missionWorkSpaceToRoute);
            if (items == null) {
                return;
            }
            // A null entry stops the whole run without posting anything; it is not simply skipped.
            for (int cInt = 0; cInt < items.size(); cInt++) {
                MissionItemProxy item = items.get(cInt);
                if (item == null) {
                    return;
                }
                MissionItem missionItem = item.getMissionItem();
                // Only Waypoint and Circle items add coordinates, and other item types are
                // ignored.
                if (missionItem instanceof Waypoint) {
                    listWaypoint.add(((Waypoint) missionItem).getCoordinate());
                } else if (missionItem instanceof Circle) {
                    listWaypoint.add(((Circle) missionItem).getCoordinate());
                }
            }
            int listSize = listWaypoint.size();
            // The time line is added for any non-empty point list. A single point has no legs, so
            // its time is 0.
            if (listSize > 0 && context != null) {
                list.add(context.getString(R.string.row_spacing) + ParamEntity.getInstance(context).get_SPRAY_PAINTING() + "m");
                list.add(context.getString(R.string.estimated_time_flight) + String.format("%.1f" + context.getString(R.string.unit_of_time_second), calculationTime(listWaypoint, listSize)));
            }
            double obsAcreage = 0.0;
            if (obLalng.size() > 0) {
                for (int i = 0; i < obLalng.size(); i++) {
                    // Obstacles with more than one point are treated as polygons, and their sizes
                    // go into pointSize in the same order. Single-point obstacles are counted as
                    // circles.
                    if (obLalng.get(i).size() > 1) {
                        polygonList.add(obLalng.get(i));
                        pointSize.add(obLalng.get(i).size());
                    } else {
                        circleList.add(obLalng.get(i));
                    }
                }
                obsAcreage = calculationObs(polygonList, circleList, pointSize);
            }
            // This is the only post, so listeners hear nothing when the route has fewer than two
            // points, items is null or items holds a null entry. The cast is valid because list
            // was created as an ArrayList.
            EventBus.getDefault().post(new MessageEventBus(MessageEventBusType.CALCULATION_THREAD).
            putStringArrayListExtra(MessageEventBusType.CALCULATION_THREAD_LIST, (ArrayList<String>) list).
            putExtra(MessageEventBusType.IF_DISPLAY_LAYOUT,display).
            putExtra(MessageEventBusType.CALCULATION_MU_AREA,calculationAcreage).
            putExtra(MessageEventBusType.OBSTACLE_AREA,obsAcreage));
        }
    }


    /**
     * 更新作业区域
     */
    private List<MissionItem> updateWorkSpaceToRouteList(List<MissionItem> missionWorkSpaceToRoute) {

        // Returns null rather than an empty list so run can stop early.
        if (EntityState.getInstance().missionWorkSpace == null || EntityState.getInstance().missionWorkSpace.size() <= 0) {
            return null;
        }
        missionWorkSpaceToRoute.clear();
        for (MissionItem task : EntityState.getInstance().missionWorkSpace.getMissionItems()) {
            missionWorkSpaceToRoute.add(task);
        }
        return missionWorkSpaceToRoute;
    }

    /**
     * Uses the shoelace formula on a flat projection. Latitude degrees become metres at 111194.93
     * m per degree (6371 km × π/180), and longitude is further scaled by cos(latitude). Half the
     * absolute sum is square metres, and multiplying by 1.5/1000 converts to mu. For example, a
     * 100 m square is 10000 m², which gives 15 mu. Every item must be a Waypoint or the cast
     * throws.
     */
    public double calculationAcreage(List<MissionItem> listPoint, int number) {
        double Area = 0.0;//面积
        double longitude[] = new double[number];
        double latitudes[] = new double[number];
        for (int cInt = 0; cInt < number; cInt++) {
            LatLongAlt coordinate = ((Waypoint) listPoint.get(cInt)).getCoordinate();
            latitudes[cInt] = coordinate.getLatitude();
            longitude[cInt] = coordinate.getLongitude();
        }
        int k = latitudes.length;
        for (int i = 0; i < k; i++) {
            // j wraps to 0 on the last vertex, which closes the polygon.
            int j = (i + 1) % k;
            double xi = longitude[i] * 111194.92664455873 * Math.cos((latitudes[i]) * (Math.PI / 180));
            double yi = (latitudes[i]) * 111194.92664455873;
            double xj = longitude[j] * 111194.92664455873 * Math.cos((latitudes[j]) * (Math.PI / 180));
            double yj = (latitudes[j]) * 111194.92664455873;
            Area += (xi * yj - xj * yi);
        }
        //1个亩=666.6667平方米
        return Math.abs(Area / 2) * (1.5 / 1000);

    }

    /**
     * Polygon obstacles use the same shoelace conversion as calculationAcreage. Circle obstacles
     * take 3.14·r² from the radii in EntityState.obCircleList, and the total is multiplied by
     * 3/2000, the same 1.5/1000 mu factor. For example, r = 10 gives 314 m², or 0.471 mu.
     */
    public double calculationObs(List<List<LatLng>> polygonList, List<List<LatLng>> circleList, List<Integer> pointSize) {
        List<Double> obCircleList = EntityState.getInstance().obCircleList;
        List<Double> obPolygonList = new ArrayList<>();
        List<Double> obCircletList = new ArrayList<>();
        for (int i = 0; i < polygonList.size(); i++) {
            double polygonArea = 0.0;//面积
            // pointSize.get(i) must equal polygonList.get(i).size(); run keeps them in step by
            // adding both together.
            double longitude[] = new double[pointSize.get(i)];
            double latitudes[] = new double[pointSize.get(i)];
            for (int cInt = 0; cInt < pointSize.get(i); cInt++) {
                latitudes[cInt] = polygonList.get(i).get(cInt).latitude;
                longitude[cInt] = polygonList.get(i).get(cInt).longitude;
            }
            int k = latitudes.length;
            for (int s = 0; s < k; s++) {
                int j = (s + 1) % k;
                double xi = longitude[s] * 111194.92664455873 * Math.cos((latitudes[s]) * (Math.PI / 180));
                double yi = (latitudes[s]) * 111194.92664455873;
                double xj = longitude[j] * 111194.92664455873 * Math.cos((latitudes[j]) * (Math.PI / 180));
                double yj = (latitudes[j]) * 111194.92664455873;
                polygonArea += (xi * yj - xj * yi);
            }
            obPolygonList.add(Math.abs(polygonArea / 2) * (1.5 / 1000));
        }
        // When more radii are stored than there are circles, only the last circleList.size() radii
        // are used, taken from the end. Otherwise every stored radius is used.
        if(obCircleList.size() > circleList.size()){
            for (int i = 0;i<circleList.size();i++){
                obCircletList.add(3.14 * obCircleList.get(obCircleList.size() - i - 1 ) * obCircleList.get(obCircleList.size() - i - 1) );
            }
        }else{
            for(int i = 0;i<obCircleList.size();i++){
                obCircletList.add(3.14 * obCircleList.get(i) * obCircleList.get(i));
            }

        }

        double obsAcresTotal = 0.0;
        double obsCircleTotal = 0.0;
        for (int i = 0; i < obPolygonList.size(); i++) {
            obsAcresTotal += obPolygonList.get(i);
        }
        for (int i = 0; i < obCircletList.size(); i++) {
            obsCircleTotal += obCircletList.get(i);
        }
        double obsAcres = obsAcresTotal + obsCircleTotal * 3 / 2000;//圆形障碍物面积换算
        return obsAcres;
    }

    /**
     * Measures only the distance between the first two route points, so it needs at least two
     * Waypoint items.
     */
    public double calculationLenght(List<MissionItem> listPoint) {
        LatLongAlt coordinate1 = ((Waypoint) listPoint.get(0)).getCoordinate();
        LatLongAlt coordinate2 = ((Waypoint) listPoint.get(1)).getCoordinate();
        return EntityState.getInstance().getDistance(coordinate1, coordinate2);
    }

    /**
     * Adds the distances between consecutive points and divides the total by the planning speed.
     * Legs of 100 m and 50 m at speed 5 give 30, which run labels as seconds. A speed of 0 gives
     * Infinity, or NaN when there are no legs.
     */
    private double calculationTime(List<LatLongAlt> listWaypoint, int listSize) {
        double TimeFlighting = 0;
        if (listSize > 0) {
            for (int i = 0; i < listSize - 1; i++) {
                TimeFlighting += EntityState.getInstance().getDistance(listWaypoint.get(i), listWaypoint.get(i + 1));
            }
        }
        return TimeFlighting / ParamEntity.getInstance(context).get_SPEED_PLANNING();
    }
}
