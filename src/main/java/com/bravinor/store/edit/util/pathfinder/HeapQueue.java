/*
 * Finds a path through a directed graph with an A*-style search over a queue of pending edges.
 * Each queued item carries an iterator over its source's remaining outgoing edges, so only one
 * edge per source waits in the queue at a time. Popping an item first queues its next sibling,
 * then, if the target is new, extends the path and queues the target's first edge. The result
 * includes start, or is null once the queue empties.
 */
package com.bravinor.store.edit.util.pathfinder;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * PriorityQueue pops the lowest priority first, as ordered by PrioritizedItem.compareTo.
 */
public class HeapQueue extends PriorityQueue<HeapQueue.PrioritizedItem> {

   public void add(HeapQueueItem packet, double priotity) {
      super.add(new PrioritizedItem(packet, priotity));
   }

   private HeapQueueItem removeHead() {
      return super.remove().packet;
   }


    /**
     * Example: start S has edges to A (length 2, heuristic 5) then B (length 1, heuristic 3); only
     * A is queued at 0+5. Popping A queues B at 0+3, settles A with cost 2 and path [S, A], and
     * queues A's first edge at 2 plus its heuristic.
     */
    static List<HelperClasses.Vertex> modifiedAStar(HelperClasses.DirectedHeuristicGraph graphByX,
            HelperClasses.Vertex start, HelperClasses.Vertex goal) {
        graphByX.setGoalNode(goal);

        List<HelperClasses.Vertex> path = new ArrayList<>();

        HeapQueue open = new HeapQueue();
        ListIterator<NodeAndDist> iterator = graphByX.existingEdgedFrom(start).listIterator();
        path.add(start);
        putInQueue(iterator, path, 0, open);
        Set<HelperClasses.Vertex> done = new HashSet<>();

        HeapQueueItem iterationTemp;

        while (!open.isEmpty()) {
            iterationTemp = open.removeHead();
            path = iterationTemp.path;
            double costSoFar = iterationTemp.costSoFar;

            // The sibling is queued before the settled check, so an edge to an already settled
            // vertex still lets the rest of its siblings be explored.
            putInQueue(iterationTemp.generator, path, costSoFar, open);

            if (done.contains(iterationTemp.next))
                continue;

            done.add(iterationTemp.next);

            // Queued items carry only the cost to their source; the edge length is added once the
            // item is popped.
            costSoFar += iterationTemp.dist;
            List<HelperClasses.Vertex> newPath = new ArrayList<>(path);
            newPath.add(iterationTemp.next);

            if (iterationTemp.next.equals(goal)) {
                Log.d(HeapQueue.class.getSimpleName(), String.valueOf(costSoFar));
                return newPath;
            }

            putInQueue(graphByX.existingEdgedFrom(iterationTemp.next).listIterator(), newPath, costSoFar, open);
        }
        return null;
    }

    /**
     * Priority is the path cost so far plus the edge's heuristic value; an exhausted iterator
     * queues nothing.
     */
    private static void putInQueue(ListIterator<NodeAndDist> iterator, List<HelperClasses.Vertex> path, double dist,
                                   HeapQueue open) {
        if (iterator.hasNext()) {
            NodeAndDist node = iterator.next();
            open.add(new HeapQueueItem(node.vertex, node.distances, iterator, path,
                    dist), dist + node.distancesHeutistic);
        }
    }

    class PrioritizedItem implements Comparable<PrioritizedItem> {

        double priotity;
        public HeapQueueItem packet;

        public PrioritizedItem(HeapQueueItem packet, double priotity) {
            this.packet = packet;
            this.priotity = priotity;
        }

        /**
         * Equal priorities compare as 0, and PriorityQueue gives no order among such ties.
         */
        @Override
        public int compareTo(PrioritizedItem other) {

            if (this.priotity > other.priotity)
                return 1;

            else if (this.priotity < other.priotity)
                return -1;

            else
                return 0;
        }
    }
}
