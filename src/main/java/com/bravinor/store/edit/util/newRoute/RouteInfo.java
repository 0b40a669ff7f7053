/*
 * Holds a route as two line lists, merged before-then-after into one list, plus a separately set
 * distance. setList appends to the merged list rather than replacing it, so a second call
 * accumulates lines; isEmpty checks the merged list.
 */
package com.bravinor.store.edit.util.newRoute;

import java.util.ArrayList;
import java.util.List;

public class RouteInfo {
    private List<MissionLine> list = new ArrayList<>();

    private List<MissionLine> beforeList;
    private List<MissionLine> afterList;

    private double distance;

    public void setList(List<MissionLine> beforeList, List<MissionLine> afterList) {
        this.beforeList = beforeList;
        this.afterList = afterList;
        list.addAll(beforeList);
        list.addAll(afterList);
    }

    public List<MissionLine> getList() {
        return list;
    }

    public double getDistance() {
        return distance;
    }

    public RouteInfo setDistance(double distance) {
        this.distance = distance;
        return this;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
