/*
 * Defines plane vertices with value equality, so they can be map keys, and a directed
 * adjacency-list graph. existingEdgedFrom turns the out-edges of a vertex into NodeAndDist
 * records. Each record holds the edge length and an A*-style score, which is that length plus the
 * target's straight line to the goal set by setGoalNode.
 */
package com.bravinor.store.edit.util.pathfinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Graph types for {@link HeapQueue#modifiedAStar}: plane vertices and a directed graph whose
 * heuristic is the straight-line distance to the goal.
 */
class HelperClasses {

    static class Vertex {
        final double x;
        final double y;

        Vertex(double x, double y) {
            this.x = x;
            this.y = y;
        }

        double distanceTo(Vertex o) {
            return Math.hypot(x - o.x, y - o.y);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Vertex)) return false;
            Vertex v = (Vertex) o;
            // Double.compare matches Double.hashCode, so NaN equals NaN and 0.0 differs from -0.0,
            // and equals and hashCode agree for HashMap keys.
            return Double.compare(x, v.x) == 0 && Double.compare(y, v.y) == 0;
        }

        @Override
        public int hashCode() {
            return Double.hashCode(x) * 31 + Double.hashCode(y);
        }
    }

    static class DirectedHeuristicGraph {
        private final Map<Vertex, List<Vertex>> edges = new HashMap<>();
        private Vertex goal;

        void addEdge(Vertex from, Vertex to) {
            List<Vertex> list = edges.get(from);
            // The neighbour list is created on the first edge from a vertex, and a repeated edge
            // is stored again as a separate entry.
            if (list == null) {
                list = new ArrayList<>();
                edges.put(from, list);
            }
            list.add(to);
        }

        void setGoalNode(Vertex goal) {
            this.goal = goal;
        }

        List<NodeAndDist> existingEdgedFrom(Vertex from) {
            List<NodeAndDist> result = new ArrayList<>();
            List<Vertex> list = edges.get(from);
            if (list != null) {
                for (Vertex to : list) {
                    double d = from.distanceTo(to);
                    // With no goal set the estimate is 0; for example, from (0,0) to (3,4) with
                    // goal (3,8) gives d = 5 and a score of 5 + 4 = 9.
                    result.add(new NodeAndDist(to, d, d + (goal == null ? 0 : to.distanceTo(goal))));
                }
            }
            return result;
        }
    }
}
