/*
 * Describes a reference station by name, type, description, latitude, longitude and a distance
 * field, with a comparator that orders stations by distance from a reference position. The
 * comparator recomputes both distances with Geometry.getDistance on every comparison and never
 * reads or writes Dist.
 */
package com.torbetra.model;

import com.torbetra.util.Geometry;

import java.util.Comparator;

public class CorsNode {
    //点名称
    public String Name = "";
    //点类型
    public String RefType = "";
    //点描述
    public String Description = "";
    //纬度(B)
    public double B = 0.0;
    //经度(L)
    public double L = 0.0;
    //距离参考坐标的距离
    public double Dist = -1.0;

    public CorsNode() {
    }

    public double getB() {
        return B;
    }

    public String getDescription() {
        return Description;
    }

    public double getDist() {
        return Dist;
    }

    public double getL() {
        return L;
    }

    public String getName() {
        return Name;
    }

    public String getRefType() {
        return RefType;
    }

    public void setB(double b) {
        this.B = b;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setDist(double dist) {
        Dist = dist;
    }

    public void setL(double l) {
        this.L = l;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setRefType(String refType) {
        RefType = refType;
    }

    @Override
    public String toString() {
        return "CorsNode{" +
                "Name='" + Name + '\'' +
                ", RefType='" + RefType + '\'' +
                ", Description='" + Description + '\'' +
                ", B=" + B +
                ", L=" + L +
                ", Dist=" + Dist +
                '}';
    }

    // 按到参考坐标的距离排序
    public static class DistComparator implements Comparator<CorsNode> {

        /**
         * Reference used for every comparison; a null argument is replaced by BLH() at zero
         * latitude and longitude.
         */
        private BLH mRefPos;

        public DistComparator(BLH refPos) {
            if (refPos == null) {
                refPos = new BLH();
            }
            mRefPos = refPos;
        }

        @Override
        public int compare(CorsNode lhs, CorsNode rhs) {
            double lhsD, rhsD;

            lhsD = 0.0;
            rhsD = 0.0;

            // A null node keeps distance 0, so it sorts ahead of every node that lies any distance
            // from the reference.
            if (lhs != null) {
                lhsD = Geometry.getDistance(mRefPos.B, mRefPos.L, lhs.B, lhs.L);
            }

            if (rhs != null) {
                rhsD = Geometry.getDistance(mRefPos.B, mRefPos.L, rhs.B, rhs.L);
            }

            // The sign of the difference gives ascending order: distances 5.2 and 3.1 give a diff
            // of 2.1 and return 1, so rhs sorts first.
            double diff = lhsD - rhsD;

            if (diff > 0) {
                return 1;
            }

            if (diff < 0) {
                return -1;
            }

            return 0;
        }

    }
}
