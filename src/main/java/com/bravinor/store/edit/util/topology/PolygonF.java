/*
 * Keeps an append-only list of vertex references; count and size return the same number, and get
 * throws outside 0 to size-1.
 */
package com.bravinor.store.edit.util.topology;

import java.util.ArrayList;
import java.util.List;

/**
 * A plane polygon: its vertices in order, the closing edge implied.
 */
public class PolygonF {
    private final List<PointF> points = new ArrayList<>();

    public void append(PointF p) {
        points.add(p);
    }

    public PointF get(int i) {
        return points.get(i);
    }

    public int count() {
        return points.size();
    }

    public int size() {
        return points.size();
    }
}
