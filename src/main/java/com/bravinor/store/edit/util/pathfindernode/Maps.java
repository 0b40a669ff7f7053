/*
 * MapBuilder collects nodes in insertion order and links each path both ways, and build copies the
 * node table into a Maps that only answers lookups. The copy holds the same Node objects, so path
 * changes made through the builder after build also show in the built map. create must be called
 * before any other builder call, because nodes is null until then.
 */
package com.bravinor.store.edit.util.pathfindernode;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An undirected weighted graph of nodes named by T, built with {@link MapBuilder}.
 */
public class Maps<T> {
    private final Map<T, Node<T>> nodes;

    private Maps(Map<T, Node<T>> nodes) {
        this.nodes = nodes;
    }

    public Node<T> getNode(T id) {
        return nodes.get(id);
    }

    public Collection<Node<T>> getNodes() {
        // The collection is read-only, but each Node's path map stays mutable through getPaths.
        return Collections.unmodifiableCollection(nodes.values());
    }

    public static class Node<T> {
        private final T id;
        /**
         * Insertion order of neighbours is the order in which MapSearcher relaxes them.
         */
        private final Map<T, Double> paths = new LinkedHashMap<>();

        private Node(T id) {
            this.id = id;
        }

        public static <T> Node<T> valueOf(T id) {
            return new Node<>(id);
        }

        public T getId() {
            return id;
        }

        /**
         * Neighbour ids and the length of the path to each.
         */
        public Map<T, Double> getPaths() {
            return paths;
        }
    }

    public static class MapBuilder<T> {
        private Map<T, Node<T>> nodes;

        public MapBuilder<T> create() {
            nodes = new LinkedHashMap<>();
            return this;
        }

        public MapBuilder<T> addNode(Node<T> node) {
            nodes.put(node.getId(), node);
            return this;
        }

        public MapBuilder<T> addPath(T from, T to, double distance) {
            Node<T> a = nodes.get(from);
            Node<T> b = nodes.get(to);
            if (a == null || b == null) {
                throw new IllegalArgumentException("no node " + (a == null ? from : to));
            }
            // A second addPath between the same pair overwrites the length in both directions.
            a.paths.put(to, distance);
            b.paths.put(from, distance);
            return this;
        }

        public MapBuilder<T> removeNode(T id) {
            Node<T> node = nodes.remove(id);
            if (node != null) {
                // Removes the back links, so no remaining node keeps a path to the removed id.
                for (T other : node.paths.keySet()) {
                    Node<T> n = nodes.get(other);
                    if (n != null) {
                        n.paths.remove(id);
                    }
                }
            }
            return this;
        }

        public Maps<T> build() {
            // The copy is a HashMap, so getNodes iterates in hash order and not in the builder's
            // insertion order.
            return new Maps<>(new HashMap<>(nodes));
        }
    }
}
