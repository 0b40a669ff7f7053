/*
 * One pending edge for the search: its target vertex and length, the iterator over the source's
 * remaining edges, and the path and cost up to that source.
 */
package com.bravinor.store.edit.util.pathfinder;

import java.util.List;
import java.util.ListIterator;

class HeapQueueItem {
	HelperClasses.Vertex next;
	double dist;
	ListIterator<NodeAndDist> generator;
	List<HelperClasses.Vertex> path;
	double costSoFar;

	HeapQueueItem(HelperClasses.Vertex next, double dist, ListIterator<NodeAndDist> generator,
			List<HelperClasses.Vertex> path, double costSoFar) {
		this.next = next;
		this.dist = dist;
		this.generator =generator;
		this.path = path;
		this.costSoFar = costSoFar;
	}
}
