/*
 * Models a segment between two geographic points, stored as Point2D with longitude as x and
 * latitude as y, and caches the heading from p1 to p2. extendDis pushes both ends outward along
 * the cached heading and changes this line in place. getCoord builds a path that starts at p1 and
 * appends the attached obstacle point lists, ordered by how far each list's first point lies from
 * p1.
 */
package com.bravinor.store.lib.com.api;

import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLong;
import com.bravinor.store.lib.com.o3dr.android.service.coordinate.LatLongAlt;
import com.bravinor.store.lib.com.o3dr.android.service.util.MathUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 由两个点确定的一条直线，点坐标以经度为x、纬度为y
 */
public class Line {
    private int index;
    public Point2D.Double p1;
    public Point2D.Double p2;
    private double angle;
    private List<List<Point2D>> obstacleList = new ArrayList<>();

    public Line(Point2D.Double p1, Point2D.Double p2){
        this.p1 = p1;
        this.p2 = p2;
        // The heading is computed once here. setPoint keeps it unchanged, so after moving the
        // points, call extendDis(distance, true) or setAngle to bring it up to date.
        this.angle = MathUtils.getHeadingFromCoordinates(new LatLong(p1.y,p1.x),new LatLong(p2.y,p2.x));
    }

    public Line(LatLng p1,LatLng p2){
        this.p1 = new Point2D.Double(p1.longitude,p1.latitude);
        this.p2 = new Point2D.Double(p2.longitude,p2.latitude);
        this.angle = MathUtils.getHeadingFromCoordinates(new LatLong(this.p1.y,this.p1.x),new LatLong(this.p2.y,this.p2.x));
    }

    public Line setPoint(LatLong p1,LatLong p2){
        this.p1 = new Point2D.Double(p1.longitude,p1.latitude);
        this.p2 = new Point2D.Double(p2.longitude,p2.latitude);
        return this;
    }

    @Override
    public String toString() {
        return "p1=[" + p1.getX() + "," + p1.getY() + "]/p2=[" + p2.getX() + "," + p2.getY() + "]";
    }

    public void addObstaclePoint(List<Point2D> point2Ds){
        obstacleList.add(point2Ds);
    }

    public List<LatLng> getCoord(){
        List<LatLng> coordList = new ArrayList<>();
        coordList.add(new LatLng(p1.getY(),p1.getX()));

        LatLongAlt latLongAlt = new LatLongAlt(p1.getY(),p1.getX(),0);


        int n = obstacleList.size();

        if(n>0){
            double[] distances = new double[n];
            // Each obstacle list is ranked by the distance from p1 to its first point, so every
            // list added with addObstaclePoint must hold at least one point.
            for(int i=0;i<n;i++){
                Point2D obPoint2d = obstacleList.get(i).get(0);
                LatLongAlt obLatLongAlt = new LatLongAlt(obPoint2d.getY(),obPoint2d.getX(),0);
                distances[i] = MathUtils.getDistance(latLongAlt,obLatLongAlt);
            }
            //排序
            double[]  sortedDistances = Arrays.copyOf(distances,n);
            Arrays.sort(sortedDistances);
            // Walks the sorted copy from nearest to farthest and, for each distance, appends the
            // points of each list whose distance matches. p2 is never added; getP2 returns it
            // separately.
            for(int k=0;k<n;k++){
                double t = sortedDistances[k];

                for(int m=0;m<n;m++){

                    if(t == distances[m]){
                        for(Point2D p2D : obstacleList.get(m)){
                            coordList.add(new LatLng(p2D.getY(),p2D.getX()));
                        }
                    }
                }


            }


        }

        return coordList;
    }

    public LatLng getP2(){
        return new LatLng(p2.getY(),p2.getX());
    }

    public double getLenght() {
        return MathUtils.getDistance(new LatLong(p1.getY(),p1.getX()),new LatLong(p2.getY(),p2.getX()));
    }

    /**
     * Moves p1 back along angle+180 and p2 forward along angle, each by distance metres, so a 100
     * m line extended by 10 becomes about 120 m. It uses the cached angle and returns this line,
     * not a copy.
     */
    public Line extendDis(double distance){
        return this.setPoint(MathUtils.newCoordFromBearingAndDistance(new LatLong(this.p1.getY(),this.p1.getX()),this.angle + 180,distance),
                MathUtils.newCoordFromBearingAndDistance(new LatLong(this.p2.getY(),this.p2.getX()),this.angle,distance));
    }

    public Line extendDis(double distance,boolean isReNewAngle){
        // With isReNewAngle true, the heading is first recomputed from the current points, which
        // is needed after setPoint. The extension then matches the one-argument form.
        if(isReNewAngle){
            this.angle = MathUtils.getHeadingFromCoordinates(new LatLong(this.p1.y,this.p1.x),new LatLong(this.p2.y,this.p2.x));
        }
        return this.setPoint(MathUtils.newCoordFromBearingAndDistance(new LatLong(this.p1.getY(),this.p1.getX()),this.angle + 180,distance),
                MathUtils.newCoordFromBearingAndDistance(new LatLong(this.p2.getY(),this.p2.getX()),this.angle,distance));
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void log(int ZLTYPE) {

    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }
}
