/*
 * Mutation side of a graph: adds and removes nodes and edges, each edge running from a source to a
 * target node.
 */
package net.sf.renvalix.dgraph;

/**
 * The interface of graphs' editors.
 */
public interface DGraphEditor<NODE, EDGE> {
    void clear();

    void addNode(NODE node);

    void addEdge(NODE source, NODE target, EDGE edge);

    void removeNode(NODE node);

    void removeEdge(EDGE edge);
}
