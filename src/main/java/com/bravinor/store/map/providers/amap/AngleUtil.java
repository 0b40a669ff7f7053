/*
 * Converts metre distances into latitude/longitude offsets on an ellipsoid approximation, and
 * finds where two straight segments cross. The constructor fixes a reference point and derives two
 * radii from it. The static getMyLatLng reads those radii to move that point a distance along a
 * heading. The instance getMyLatLng and getPointOfIntersection use no instance state.
 */
package com.bravinor.store.map.providers.amap;

import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.bravinor.store.edit.util.newRoute.MissionLine;
import com.bravinor.store.lib.com.api.NodePoint;

public class AngleUtil {
    private static final double Rc = 6378137;// 赤道半径
    private static final double Rj = 6356725;// 极半径
    private double m_RadLo;// 东经的弧度
    private double m_RadLa;// 北纬的弧度
    private double Ec;// 轨道半径
    private double Ed;// 卯酉圈半径


    /**
     *  以 angle（弧度）为方向，在 init_lla 上直接叠加长度为 double_angle 的偏移
     * @param distance  未使用
     * @param angle      方向，弧度
     * @return    输出经纬度
     */
    public LatLng getMyLatLng(int distance, LatLng init_lla,double double_angle, double angle ){
        double tx,ty;
        // An angle of 0 changes only latitude and an angle of PI/2 only longitude; the offset is
        // added in degrees, with no metre conversion.
        tx = init_lla.latitude + Math.cos(angle) * double_angle;
        ty = init_lla.longitude + double_angle * Math.sin(angle);
        return new LatLng(tx, ty);
    }

    /**
     * Ec 纬度方向  Ed经度方向
     * @param lon 模拟定位点经度
     * @param lat 模拟定位点纬度
     */
    public AngleUtil(double lon, double lat) {
        // 换算经纬度到弧度
        m_RadLo = lon * Math.PI / 180.;
        m_RadLa = lat * Math.PI / 180.;
        // Interpolates linearly in metres, from Rj at latitude 90 to Rj + 21412 = 6378137, which
        // equals Rc, at latitude 0.
        Ec = Rj + ((90 - lat) * 21412) / 90;
        // Scaling by cos(latitude) gives the radius of the circle of latitude, which is used for
        // east-west moves.
        Ed = Ec * Math.cos(m_RadLa);
    }

    /**
     *
     * @param angle 航向角
     * @param distance 移动距离
     * @return
     */
    public static LatLng getMyLatLng(AngleUtil t, double distance, double angle) {
        // The angle is in degrees from north toward east: sin gives the east part and cos the
        // north part. Each part is divided by the matching radius to get radians. Example at
        // latitude 0 with angle 90 and distance 100: longitude grows by 100/6378137 rad, about
        // 0.0009 degrees.
        double de = Math.sin(Math.toRadians(angle)) * distance;
        double dn = Math.cos(Math.toRadians(angle)) * distance;
        double lon = (de / t.Ed + t.m_RadLo) * 180 / Math.PI;
        double lat = (dn / t.Ec + t.m_RadLa) * 180. / Math.PI;
        return new LatLng(lat, lon);
    }


    /**
     * 判断两个线段之间是否有焦点
     * @param p1 线段1的起点
     * @param p2 线段1的终点
     * @param p3 线段2的起点
     * @param p4 线段2的终点
     * @return 返回焦点值，未反回null
     */
    public NodePoint getPointOfIntersection(NodePoint p1, NodePoint p2, NodePoint p3, NodePoint p4){
        MissionLine missionLine1 = new MissionLine(p1,p2);
        MissionLine missionLine2 = new MissionLine(p3,p4);

        double a = (missionLine1.getP2().getLon() - missionLine1.getP1().getLon()) * (missionLine2.getP2().getLat() - missionLine2.getP1().getLat()) -
                (missionLine1.getP2().getLat() - missionLine1.getP1().getLat()) * (missionLine2.getP2().getLon() - missionLine2.getP1().getLon());
        // a is the cross product of the two direction vectors; zero means the segments are
        // parallel or collinear, and the method returns null.
        if (a == 0) return null;
        double t1 = ((missionLine1.getP1().getLat() - missionLine2.getP1().getLat()) * (missionLine2.getP2().getLon() - missionLine2.getP1().getLon()) - (missionLine1.getP1().getLon() - missionLine2.getP1().getLon()) * (missionLine2.getP2().getLat() - missionLine2.getP1().getLat())) / a;
        double t2 = ((missionLine1.getP1().getLat() - missionLine2.getP1().getLat()) * (missionLine1.getP2().getLon() - missionLine1.getP1().getLon()) - (missionLine1.getP1().getLon() - missionLine2.getP1().getLon()) * (missionLine1.getP2().getLat() - missionLine1.getP1().getLat())) / a;
        // t1 and t2 are the crossing's fractions along segments 1 and 2. Both must lie in [0, 1],
        // ends included, so that the segments themselves meet, not just their extensions.
        if (t1 < 0.0 || t1 > 1.0 || t2 < 0.0 || t2 > 1.0) {
            Log.e("lzw","不相交");
            return null;
        } else {
            Log.e("lzw","相交");
            return new NodePoint(missionLine1.getP1().getLat() + t1 * (missionLine1.getP2().getLat() - missionLine1.getP1().getLat()), missionLine1.getP1().getLon() + t1 * (missionLine1.getP2().getLon() - missionLine1.getP1().getLon()));
        }
    }

}
