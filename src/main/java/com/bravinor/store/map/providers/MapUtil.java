/*
 * Holds integer codes for the kinds of map object, static lists of AMap circles and round-obstacle
 * data shared by every caller, an array comparison and a point-in-polygon test on Google LatLng.
 */
package com.bravinor.store.map.providers;

import com.amap.api.maps.model.Circle;
import com.bravinor.store.lib.com.api.RoundObstacleSpaceInfo;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapUtil {
    public static final int WORKSPACE = 0; //工作边界
    public static final int OBSTACLESPACE = 1;//障碍物边界
    public static final int WAYPOINT = 2;//航线折点
    public static final int RALLYPOINT = 3;//集结点
    public static final int FRUIT = 4;//全彩
    public static final int NOFLYZONE = 5;//禁飞区
    public static final int CUTPOINT = 6;//裁剪
    public static final int NEARAERA = 7;//围栏

    /**
     * Delegates to Arrays.equals, which is true when both arrays are null, or when they have equal
     * length and elements equal under Double.equals.
     */
    public static boolean equesDouble(double[] m, double[] n){
        if (Arrays.equals(m, n)) {
            return true;
        } else {
            return false;
        }
    }
    
    public static List<Circle> circleList = new ArrayList<>();
    public static List<Circle> allCircleList = new ArrayList<>();
    public static List<RoundObstacleSpaceInfo> allObSpaceRoundList = new ArrayList<>();

    //点是否在多边形内
    public static boolean PtInPolygon(LatLng p,List<LatLng> mListLines)
    {
        // Counts crossings of a ray from p toward larger latitude, with longitude as the y axis;
        // an odd count means inside. Example with (lat,lon) square (0,0),(0,2),(2,2),(2,0) and
        // p=(1,1): the two constant-longitude edges are skipped, the edge from (0,0) gives x=0,
        // and the edge from (2,2) gives x=2>1, so the count is 1 and the result is true. An empty
        // list returns false.
        int nCross =0;
        for (int i=0;i < mListLines.size();i++)// 循环计算每条边的交点
        {
            LatLng p1 = mListLines.get(i);
            LatLng p2 = mListLines.get((i+1)%mListLines.size());

            // 求解 y=p.y 与 p1p2 的交点
            if ( p1.longitude==p2.longitude)// p1p2 与 y=p0.y平行
                continue;
            if ( p.longitude < Math.min(p1.longitude, p2.longitude))// 交点在p1p2延长线上
                continue;
            // The half-open range (min inclusive, max exclusive) keeps a shared vertex from being
            // counted on both of its edges.
            if ( p.longitude >= Math.max(p1.longitude, p2.longitude))// 交点在p1p2延长线上
                continue;
            // 求交点的 X 坐标
            double x=  (p.longitude - p1.longitude)*(p2.latitude-p1.latitude) /(p2.longitude-p1.longitude) + p1.latitude;

            if ( x > p.latitude )
                nCross ++;// 只统计单边交点
        }
        // 单边交点为偶数，点在多边形之外 ---
        return (nCross % 2 == 1);
    }
}
