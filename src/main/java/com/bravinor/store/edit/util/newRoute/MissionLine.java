/*
 * Models one straight route leg between two latitude/longitude points and keeps its bearing in
 * step with them. Every endpoint change goes through updatePoint, and reversal recomputes the
 * bearing itself, so getAngle matches the current p1-to-p2 direction. extendDis lengthens the leg
 * with great-circle formulas. The leg also carries ordered intermediate points and possible
 * obstacle points, can stamp a line index onto its points, and can test whether a point belongs to
 * it.
 */
package com.bravinor.store.edit.util.newRoute;

import androidx.annotation.NonNull;

import com.bravinor.store.lib.com.api.NodePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MissionLine {

    // 线起点
    private NodePoint p1;
    // 线终点
    private NodePoint p2;
    // 方向
    private double angle;
    // 中间需要经过的点
    private List<NodePoint> middleNodePointList = new ArrayList<>();
    // 可能与障碍物相交的点
    private List<NodePoint> obstaclePointList = new ArrayList<>();
    // 是否是最后一条线
    private boolean isEndLine = false;

    /**
     * The copy holds the same middle and obstacle list objects as the source, so points added
     * through either line appear in both; only the end-line flag is reset to false.
     */
    public MissionLine(MissionLine line){
        updatePoint(line.getP1(), line.getP2());
        this.isEndLine = false;
        this.middleNodePointList = line.middleNodePointList;
        this.obstaclePointList = line.obstaclePointList;
    }

    public MissionLine(NodePoint p1, NodePoint p2) {
        updatePoint(p1, p2);
    }

    /**
     * Returns this so callers can chain, as extendDis does with its result.
     */
    public MissionLine updatePoint(NodePoint p1, NodePoint p2) {
        this.p1 = p1;
        this.p2 = p2;
        angle = getHeadingFromCoordinates(p1, p2);
        return this;
    }

    public NodePoint getP1() {
        return p1;
    }

    public void updateP1(NodePoint p1) {
        updatePoint(p1, p2);
    }

    public void updateP2(NodePoint p2) {
        updatePoint(p1, p2);
    }

    public NodePoint getP2() {
        return p2;
    }

    public double getAngle() {
        return angle;
    }

    /**
     * Middle points are reversed as well so they stay ordered from the new p1 towards the new p2.
     */
    public void reversal() {
        NodePoint t = p1;
        p1 = p2;
        p2 = t;
        angle = getHeadingFromCoordinates(p1, p2);
        if (!middleNodePointList.isEmpty())
            Collections.reverse(middleNodePointList);
    }

    /**
     * Pushes p1 back along the opposite bearing and p2 forward along the bearing, each by dis, so
     * a leg grows by 2 × dis in total; the bearing is then recomputed from the moved points.
     */
    public MissionLine extendDis(double dis) {
        NodePoint p1, p2;
        double angle = this.angle + 180;
        p1 = newCoordFromBearingAndDistance(this.p1, angle, dis);
        angle = this.angle;
        p2 = newCoordFromBearingAndDistance(this.p2, angle, dis);
        return updatePoint(p1, p2);
    }

    /**
     * Initial great-circle bearing from p1 to p2 in degrees, clockwise from north.
     */
    private double getHeadingFromCoordinates(NodePoint p1, NodePoint p2) {
        double f1 = Math.toRadians(p1.getLat());    // Current lat point converted to radians
        double l1 = Math.toRadians(p1.getLon());    // Current long point converted to radians
        double f2 = Math.toRadians(p2.getLat());    // Target lat point converted to radians
        double l2 = Math.toRadians(p2.getLon());    // Target long point converted to radians

        double y = Math.sin(l2 - l1) * Math.cos(f2);
        double x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(l2 - l1);
        double brng = Math.toDegrees(Math.atan2(y, x)); // Calculate the bearing in degrees

        // atan2 yields -180..180, so for example -90 becomes 270, and 0 stays 0.
        return brng >= 0 ? brng : (360 + brng);         // Normalize to the range 0..360
    }

    private NodePoint newCoordFromBearingAndDistance(NodePoint p, double bearing, double distance) {
        double lat = p.getLat();
        double lon = p.getLon();

        lat = Math.toRadians(lat);
        lon = Math.toRadians(lon);
        bearing = Math.toRadians(bearing);
        // Dividing by the Earth's equatorial radius in metres turns distance, taken in metres,
        // into an angular distance in radians.
        double d = distance / (6378137f);

        double lat2 = Math.asin(Math.sin(lat) * Math.cos(d) + Math.cos(lat) * Math.sin(d) * Math.cos(bearing));
        double lon2 = lon + Math.atan2(Math.sin(bearing) * Math.sin(d) * Math.cos(lat), Math.cos(d) - Math.sin(lat) * Math.sin(lat2));

        lat2 = Math.toDegrees(lat2);
        lon2 = Math.toDegrees(lon2);

        return p.setCoord(lat2, lon2);
    }

    @Override
    @NonNull
    public String toString() {
        // Locale.US keeps a dot as the decimal separator whatever the device locale, and 16
        // decimals keep full double precision.
        return format("createLine(%.16f, %.16f, %.16f, %.16f, true);", p1.getLat(), p1.getLon(), p2.getLat(), p2.getLon());
    }

    public static String format(String fmt, Object... args) {
        return String.format(Locale.US, fmt, args);
    }

    public void addMiddleNodePoint(NodePoint nodePoint) {
        middleNodePointList.add(nodePoint);
    }

    public List<NodePoint> getMiddleNodePointList() {
        return middleNodePointList;
    }

    /**
     * Keeps the given list object itself rather than a copy, so later changes to it show up here.
     */
    public MissionLine setMiddleNodePointList(List<NodePoint> middleNodePointList) {
        this.middleNodePointList = middleNodePointList;
        return this;
    }

    public void updateMiddleNodePointList(List<NodePoint> list) {
        middleNodePointList.addAll(list);
    }

    public void addObstaclePoint(List<NodePoint> nodePointList) {
        obstaclePointList.addAll(nodePointList);
    }

    public List<NodePoint> getObstaclePointList() {
        return obstaclePointList;
    }

    public MissionLine setIsEndLine() {
        isEndLine = true;
        return this;
    }

    public boolean isEndLine() {
        return isEndLine;
    }

    /**
     * Only the endpoints and middle points are stamped; obstacle points keep their own index.
     */
    public MissionLine setLineIndex(int index) {
        p1.setLineIndex(index);
        p2.setLineIndex(index);
        for (NodePoint nodePoint : middleNodePointList)
            nodePoint.setLineIndex(index);
        return this;
    }

    /**
     * Membership is by equals on the endpoints and middle points, not by distance from the
     * segment.
     */
    public boolean onLine(NodePoint nodePoint) {
        if (p1.equals(nodePoint) || p2.equals(nodePoint))
            return true;
        for (NodePoint node : middleNodePointList)
            if (node.equals(nodePoint))
                return true;
        return false;
    }
}
