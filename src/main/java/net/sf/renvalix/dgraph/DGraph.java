package net.sf.renvalix.dgraph;

/**
 * The interface of graphs.
 */
public interface DGraph<NODE, EDGE> extends DGraphView<NODE, EDGE>, DGraphEditor<NODE, EDGE> {
}
