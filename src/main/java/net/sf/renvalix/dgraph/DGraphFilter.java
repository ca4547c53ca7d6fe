package net.sf.renvalix.dgraph;

/**
 * The interface of graphs' filters.
 */
public interface DGraphFilter<NODE, EDGE> {
    boolean acceptNode(NODE node);

    /**
     * DGraphFilterView shows an edge only if both its end nodes are accepted too.
     */
    boolean acceptEdge(EDGE edge);
}
