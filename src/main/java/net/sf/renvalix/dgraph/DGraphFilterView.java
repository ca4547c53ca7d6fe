/*
 * Wraps another graph view and exposes only what a DGraphFilter accepts: a node passes on its own,
 * and an edge passes only if it and both its end nodes pass. Queries ask the wrapped view and
 * filter its answer into a new HashSet, while sourceNode and targetNode pass straight through.
 * Changes in the wrapped graph arrive through an inner adapter, which relays only accepted
 * elements to this view's listeners. Replacing the filter compares the visible sets before and
 * after and announces the differences.
 */
package net.sf.renvalix.dgraph;

import java.util.HashSet;
import java.util.Set;

/**
 * The class that represents a dynamically filterable graph viewer.
 */
public class DGraphFilterView<NODE, EDGE> implements DGraphView<NODE, EDGE> {
    private final DGraphView<NODE, EDGE> delegate;
    private final DGraphAnnouncer<NODE, EDGE> announcer;

    /**
     * Starts as an accept-everything filter; only setFilter replaces it.
     */
    private DGraphFilter<NODE, EDGE> filter;

    /**
     * Creates a new graph viewer.
     *
     * @param graphView the original graph viewer to be filtered.
     */
    public DGraphFilterView(DGraphView<NODE, EDGE> graphView) {
        this.delegate = graphView;
        this.announcer = new DGraphAnnouncer<NODE, EDGE>();
        this.filter = new AllFilter();
        // Without this registration, listeners of this view would hear only about filter changes
        // and never about edits to the wrapped graph.
        graphView.addGraphListener(new ListenerAdapter());
    }

    @Override
    public Set<NODE> allNodes() {
        return acceptedNodes(delegate.allNodes());
    }

    @Override
    public Set<EDGE> allEdges() {
        return acceptedEdges(delegate.allEdges());
    }

    @Override
    public boolean containsNode(NODE node) {
        // A node rejected by the filter reports false even when the wrapped graph holds it.
        if (acceptNode(node) && delegate.containsNode(node)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean containsEdge(EDGE edge) {
        // the end nodes can only be looked up for an existing edge
        if (!delegate.containsEdge(edge)) {
            return false;
        }

        // The end nodes are needed because an edge is visible only if both of its ends are
        // accepted.
        NODE source = sourceNode(edge);
        NODE target = targetNode(edge);

        if (acceptEdge(edge, source, target)) {
            return true;
        }
        return false;
    }

    @Override
    public NODE sourceNode(EDGE edge) {
        // Not filtered: the end node is returned even when the filter hides it.
        return delegate.sourceNode(edge);
    }

    @Override
    public NODE targetNode(EDGE edge) {
        return delegate.targetNode(edge);
    }

    @Override
    public Set<EDGE> incomingEdges(NODE node) {
        // The node itself is not checked against the filter. For a hidden node, every incoming
        // edge has that node as its rejected target, so the result is empty; the same holds for
        // the other edge queries.
        return acceptedEdges(delegate.incomingEdges(node));
    }

    @Override
    public Set<EDGE> outgoingEdges(NODE node) {
        return acceptedEdges(delegate.outgoingEdges(node));
    }

    @Override
    public Set<EDGE> betweenEdges(NODE source, NODE target) {
        return acceptedEdges(delegate.betweenEdges(source, target));
    }

    @Override
    public Set<EDGE> adjacentEdges(NODE node) {
        return acceptedEdges(delegate.adjacentEdges(node));
    }

    @Override
    public void addGraphListener(DGraphListener<NODE, EDGE> listener) {
        announcer.addGraphListener(listener);
    }

    @Override
    public void removeGraphListener(DGraphListener<NODE, EDGE> listener) {
        announcer.removeGraphListener(listener);
    }

    /**
     * Gets the current filter.
     *
     * @return the filter.
     */
    public DGraphFilter<NODE, EDGE> getFilter() {
        return filter;
    }

    /**
     * Sets a new filter.
     * Note that the old filtering parameters get lost.
     *
     * @param filter the new filter.
     */
    public void setFilter(DGraphFilter<NODE, EDGE> filter) {
        // Snapshots under the old filter. Example: the old filter shows nodes {a,b} and edge e
        // from a to b, and the new one hides b. This gives removed nodes {b} and removed edges
        // {e}, so the events are edgeRemoved(e) followed by nodeRemoved(b).
        Set<NODE> oldNodes = allNodes();
        Set<EDGE> oldEdges = allEdges();

        this.filter = filter;

        Set<NODE> newNodes = allNodes();
        Set<EDGE> newEdges = allEdges();

        filterUpdate(oldNodes, newNodes, oldEdges, newEdges);
    }

    /*
     * Returns a NEW set that is the difference between a and b: a-b
     */
    private <TYPE> Set<TYPE> difference(Set<TYPE> a, Set<TYPE> b) {
        // Copies a before removing, so neither input is changed. Example: a={1,2,3} and b={2,4}
        // give {1,3}.
        Set<TYPE> out = new HashSet<TYPE>();
        out.addAll(a);
        out.removeAll(b);
        return out;
    }

    /**
     * The order edges-out, nodes-out, nodes-in, edges-in keeps listeners from ever seeing an edge
     * whose end node is absent from their view.
     */
    private void filterUpdate(Set<NODE> oldNodes, Set<NODE> newNodes, Set<EDGE> oldEdges, Set<EDGE> newEdges) {
        Set<NODE> removedNodes = difference(oldNodes, newNodes);
        Set<NODE> addedNodes = difference(newNodes, oldNodes);

        Set<EDGE> removedEdges = difference(oldEdges, newEdges);
        Set<EDGE> addedEdges = difference(newEdges, oldEdges);

        // edges that become unvisible have to be removed
        for (EDGE edge : removedEdges) {
            // A filter change removes nothing from the wrapped graph, so the edge's ends can still
            // be looked up there.
            NODE source = sourceNode(edge);
            NODE target = targetNode(edge);
            announcer.edgeRemoved(edge, source, target);
        }

        // nodes that become unvisible must be removed
        for (NODE node : removedNodes) {
            announcer.nodeRemoved(node);
        }

        // nodes that become visible must be added first
        for (NODE node : addedNodes) {
            announcer.nodeAdded(node);
        }

        // only now edges that become visible can be added
        for (EDGE edge : addedEdges) {
            NODE source = sourceNode(edge);
            NODE target = targetNode(edge);
            announcer.edgeAdded(edge, source, target);
        }
    }

    private Set<NODE> acceptedNodes(Set<NODE> nodes) {
        Set<NODE> out = new HashSet<NODE>();
        for (NODE node : nodes) {
            if (acceptNode(node)) {
                out.add(node);
            }
        }
        return out;
    }

    private Set<EDGE> acceptedEdges(Set<EDGE> edges) {
        Set<EDGE> out = new HashSet<EDGE>();
        for (EDGE edge : edges) {
            // Two lookups in the wrapped view for each edge, so every filtered edge query costs in
            // proportion to the input set.
            NODE source = sourceNode(edge);
            NODE target = targetNode(edge);

            if (acceptEdge(edge, source, target)) {
                out.add(edge);
            }
        }
        return out;
    }

    private boolean acceptNode(NODE node) {
        return filter.acceptNode(node);
    }

    private boolean acceptEdge(EDGE edge, NODE source, NODE target) {
        // All three checks must pass; a rejected end node hides an edge even when the filter
        // accepts the edge itself.
        if (acceptNode(source) && acceptNode(target) && filter.acceptEdge(edge)) {
            return true;
        }
        return false;
    }

    /**
     * Checks each event against the filter current at the moment the event arrives, not the filter
     * in place when the element was added.
     */
    private class ListenerAdapter implements DGraphListener<NODE, EDGE> {
        @Override
        public void nodeAdded(NODE node) {
            if (!acceptNode(node)) {
                return;
            }
            announcer.nodeAdded(node);
        }

        @Override
        public void nodeRemoved(NODE node) {
            if (!acceptNode(node)) {
                return;
            }
            announcer.nodeRemoved(node);
        }

        @Override
        public void edgeAdded(EDGE edge, NODE source, NODE target) {
            // The ends are taken from the event arguments rather than from the wrapped view. On
            // edgeRemoved the edge may already be gone there, since DGraphImpl removes it before
            // announcing, so a lookup could throw.
            if (!acceptEdge(edge, source, target)) {
                return;
            }
            announcer.edgeAdded(edge, source, target);
        }

        @Override
        public void edgeRemoved(EDGE edge, NODE source, NODE target) {
            if (!acceptEdge(edge, source, target)) {
                return;
            }
            announcer.edgeRemoved(edge, source, target);
        }
    }

    private class AllFilter implements DGraphFilter<NODE, EDGE> {
        @Override
        public boolean acceptNode(NODE node) {
            return true;
        }

        @Override
        public boolean acceptEdge(EDGE edge) {
            return true;
        }
    }
}
