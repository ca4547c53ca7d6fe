package net.sf.renvalix.dgraph;

/**
 * The interface of graph changes' listeners.
 */
public interface DGraphListener<NODE, EDGE> {
    void nodeAdded(NODE node);

    void nodeRemoved(NODE node);

    void edgeAdded(EDGE edge, NODE source, NODE target);

    /**
     * The ends are passed along because the edge may already be gone from the graph.
     */
    void edgeRemoved(EDGE edge, NODE source, NODE target);
}
