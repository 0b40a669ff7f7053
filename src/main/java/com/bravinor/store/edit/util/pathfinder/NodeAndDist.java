/*
 * A mutable record filled by DirectedHeuristicGraph.existingEdgedFrom. Its two numbers differ only
 * by the target-to-goal estimate, which is zero when no goal is set.
 */
package com.bravinor.store.edit.util.pathfinder;

/**
 * An edge seen from its source: the target vertex, the edge length, and the edge length plus the
 * estimate from the target to the goal.
 */
class NodeAndDist {
    HelperClasses.Vertex vertex;
    double distances;
    double distancesHeutistic;

    NodeAndDist(HelperClasses.Vertex vertex, double distances, double distancesHeutistic) {
        this.vertex = vertex;
        this.distances = distances;
        this.distancesHeutistic = distancesHeutistic;
    }
}
