/*
 * init runs the whole search at once and fills distances and previous, and getResult later reads
 * them back to rebuild one path. init must therefore come before getResult, and each init wipes
 * the earlier results. The queue holds {node, distance} arrays ordered by distance, and old copies
 * of a node are dropped when they are polled.
 */
package com.bravinor.store.edit.util.pathfindernode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Shortest paths (Dijkstra) from one start node over a {@link Maps} graph. Nodes in the given
 * set of places are not passed through.
 */
public class MapSearcher<T> {
    private T start;
    private final Map<T, Double> distances = new HashMap<>();
    private final Map<T, T> previous = new HashMap<>();

    public void init(T start, Maps<T> map, Set<T> places) {
        this.start = start;
        distances.clear();
        previous.clear();
        // A blocked node still gets a distance and can end a path; it is only never expanded.
        Set<T> blocked = places == null ? Collections.<T>emptySet() : places;
        Set<T> done = new HashSet<>();
        PriorityQueue<Object[]> open = new PriorityQueue<>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        distances.put(start, 0d);
        open.add(new Object[]{start, 0d});
        while (!open.isEmpty()) {
            Object[] head = open.poll();
            @SuppressWarnings("unchecked") T id = (T) head[0];
            double dist = (Double) head[1];
            // A node can be queued several times, and only its first poll, which has the smallest
            // distance, is expanded.
            if (!done.add(id)) {
                continue;
            }
            Maps.Node<T> node = map.getNode(id);
            // Ids missing from the map are skipped, and the start is always expanded even when it
            // is in places.
            if (node == null || (blocked.contains(id) && !id.equals(start))) {
                continue;
            }
            for (Map.Entry<T, Double> e : node.getPaths().entrySet()) {
                double d = dist + e.getValue();
                Double old = distances.get(e.getKey());
                // Example: start A with edges A-B 5, A-C 2 and C-B 2; B first gets 5 through A,
                // then 4 through C, and previous[B] becomes C.
                if (old == null || d < old) {
                    distances.put(e.getKey(), d);
                    previous.put(e.getKey(), id);
                    open.add(new Object[]{e.getKey(), d});
                }
            }
        }
    }

    public SearchResult<T> getResult(T target) {
        List<T> path = new ArrayList<>();
        if (distances.containsKey(target)) {
            // Walks back through previous until it reaches start and then reverses the list, so
            // the path runs from start to target.
            for (T id = target; id != null; id = id.equals(start) ? null : previous.get(id)) {
                path.add(id);
            }
            Collections.reverse(path);
        }
        Double d = distances.get(target);
        // An unreached target gives an empty path and a distance of positive infinity.
        return new SearchResult<>(path, d == null ? Double.POSITIVE_INFINITY : d);
    }

    /**
     * Plane distance between two {x, y} points.
     */
    public static double getDistance(double[] a, double[] b) {
        // Each array needs at least two elements, x then y.
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    public static class SearchResult<T> {
        private final List<T> path;
        private final double distance;

        SearchResult(List<T> path, double distance) {
            this.path = path;
            this.distance = distance;
        }

        public List<T> getPath() {
            return path;
        }

        public double getDistance() {
            return distance;
        }
    }
}
