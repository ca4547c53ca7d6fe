/*
 * Stores a directed graph in memory as a set of nodes plus a map from each edge to its
 * source/target pair. Mutators check existence, update the structures, then announce the change to
 * registered listeners. Removing a node first removes and announces every edge touching it, then
 * the node itself. Edge queries scan all edges and compare ends with equals, and the result sets
 * they return are new sets.
 */
package net.sf.renvalix.dgraph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A HashSet-based graph implementation.
 */
public class DGraphImpl<NODE, EDGE> implements DGraph<NODE, EDGE> {
    private final Set<NODE> nodes;
    /**
     * Keyed by edge, so several distinct edges may join the same two nodes, and an edge may run
     * from a node to itself.
     */
    private final Map<EDGE, Relation> relations;
    private final DGraphAnnouncer<NODE, EDGE> announcer;

    public DGraphImpl() {
        this.nodes = new HashSet<NODE>();
        this.relations = new HashMap<EDGE, Relation>();
        this.announcer = new DGraphAnnouncer<NODE, EDGE>();
    }

    @Override
    public void addGraphListener(DGraphListener<NODE, EDGE> listener) {
        announcer.addGraphListener(listener);
    }

    @Override
    public void removeGraphListener(DGraphListener<NODE, EDGE> listener) {
        announcer.removeGraphListener(listener);
    }

    @Override
    public Set<NODE> allNodes() {
        // A new set, so callers can neither change internal state nor be affected by later edits.
        return new HashSet<NODE>(nodes);
    }

    @Override
    public Set<EDGE> allEdges() {
        return new HashSet<EDGE>(relations.keySet());
    }

    @Override
    public void clear() {
        // Empties both structures directly; the announcer is not called here.
        nodes.clear();
        relations.clear();
    }

    @Override
    public void addNode(NODE node) {
        // A duplicate node throws before anything changes, so no event is sent.
        if (containsNode(node)) {
            throw new IllegalStateException("node already exists: " + node);
        }
        nodes.add(node);
        announcer.nodeAdded(node);
    }

    @Override
    public void addEdge(NODE source, NODE target, EDGE edge) {
        // Duplicates are judged by the edge's equals/hashCode only; the source and target are
        // stored as given.
        if (containsEdge(edge)) {
            throw new IllegalStateException("edge already exists: " + edge);
        }
        relations.put(edge, new Relation(source, target));
        announcer.edgeAdded(edge, source, target);
    }

    @Override
    public void removeNode(NODE node) {
        if (!containsNode(node)) {
            throw new IllegalStateException("node does not exist: " + node);
        }
        // Edges go first, so listeners get each edgeRemoved while the node still exists. Example:
        // removing b with edges a→b and b→c sends two edgeRemoved events, in hash order, and then
        // nodeRemoved(b).
        removeAdjacentEdges(node);
        nodes.remove(node);
        announcer.nodeRemoved(node);
    }

    private void removeAdjacentEdges(NODE node) {
        // adjacentEdges returns a new set, which allows removing from the map inside this loop
        // without breaking the iteration.
        Set<EDGE> toRemove = adjacentEdges(node);
        for (EDGE edge : toRemove) {
            // remove returns the stored pair, which supplies the ends for the event after the edge
            // is gone.
            Relation relation = relations.remove(edge);
            announcer.edgeRemoved(edge, relation.source, relation.target);
        }
    }

    @Override
    public void removeEdge(EDGE edge) {
        if (!containsEdge(edge)) {
            throw new IllegalStateException("edge does not exist: " + edge);
        }
        Relation relation = relations.remove(edge);
        announcer.edgeRemoved(edge, relation.source, relation.target);
    }

    @Override
    public boolean containsNode(NODE node) {
        return nodes.contains(node);
    }

    @Override
    public boolean containsEdge(EDGE edge) {
        return relations.containsKey(edge);
    }

    @Override
    public NODE sourceNode(EDGE edge) {
        // An unknown edge throws instead of returning null; a stored Relation is never null.
        Relation relation = relations.get(edge);
        if (relation == null) {
            throw new IllegalStateException("edge does not exist: " + edge);
        }
        return relation.source;
    }

    @Override
    public NODE targetNode(EDGE edge) {
        Relation relation = relations.get(edge);
        if (relation == null) {
            throw new IllegalStateException("edge does not exist: " + edge);
        }
        return relation.target;
    }

    @Override
    public Set<EDGE> incomingEdges(NODE node) {
        // An unknown node throws; a known node with no incoming edges gives an empty set.
        if (!containsNode(node)) {
            throw new IllegalStateException("node does not exist: " + node);
        }

        Set<EDGE> out = new HashSet<EDGE>();
        for (Map.Entry<EDGE, Relation> entry : relations.entrySet()) {
            if (entry.getValue().target.equals(node)) {
                out.add(entry.getKey());
            }
        }
        return out;
    }

    @Override
    public Set<EDGE> outgoingEdges(NODE node) {
        if (!containsNode(node)) {
            throw new IllegalStateException("node does not exist: " + node);
        }

        Set<EDGE> out = new HashSet<EDGE>();
        for (Map.Entry<EDGE, Relation> entry : relations.entrySet()) {
            if (entry.getValue().source.equals(node)) {
                out.add(entry.getKey());
            }
        }
        return out;
    }

    @Override
    public Set<EDGE> betweenEdges(NODE source, NODE target) {
        // Both ends must exist, and the source is checked first. Passing the same node twice
        // returns its self-loops.
        if (!containsNode(source)) {
            throw new IllegalStateException("source node does not exist: " + source);
        }
        if (!containsNode(target)) {
            throw new IllegalStateException("target node does not exist: " + target);
        }

        Set<EDGE> out = new HashSet<EDGE>();
        for (Map.Entry<EDGE, Relation> entry : relations.entrySet()) {
            if (entry.getValue().source.equals(source) && entry.getValue().target.equals(target)) {
                out.add(entry.getKey());
            }
        }
        return out;
    }

    @Override
    public Set<EDGE> adjacentEdges(NODE node) {
        Set<EDGE> out = new HashSet<EDGE>();
        for (Map.Entry<EDGE, Relation> entry : relations.entrySet()) {
            if (entry.getValue().source.equals(node) || entry.getValue().target.equals(node)) {
                out.add(entry.getKey());
            }
        }
        return out;
    }

    /**
     * An immutable pair of end nodes for one edge.
     */
    private class Relation {
        private final NODE source;
        private final NODE target;

        public Relation(NODE source, NODE target) {
            this.source = source;
            this.target = target;
        }
    }
}
