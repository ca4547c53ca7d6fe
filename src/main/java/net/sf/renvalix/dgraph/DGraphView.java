/*
 * Read-only queries over a directed graph where each edge has one source and one target node, plus
 * listener registration for change events.
 */
package net.sf.renvalix.dgraph;

import java.util.Set;

/**
 * The interface of graphs' viewers.
 */
public interface DGraphView<NODE, EDGE> extends DGraphTalker<NODE, EDGE> {
    Set<NODE> allNodes();

    Set<EDGE> allEdges();

    boolean containsNode(NODE node);

    boolean containsEdge(EDGE edge);

    NODE sourceNode(EDGE edge);

    NODE targetNode(EDGE edge);

    Set<EDGE> incomingEdges(NODE node);

    Set<EDGE> outgoingEdges(NODE node);

    Set<EDGE> betweenEdges(NODE source, NODE target);

    Set<EDGE> adjacentEdges(NODE node);
}
