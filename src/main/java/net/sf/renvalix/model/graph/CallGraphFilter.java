package net.sf.renvalix.model.graph;

import net.sf.renvalix.dgraph.DGraphFilter;

/**
 * A filter of call graph nodes and edges.
 */
public interface CallGraphFilter extends DGraphFilter<CallGraphNode, CallGraphEdge> {
}
