package net.sf.renvalix.model.graph;

import net.sf.renvalix.dgraph.DGraphView;

/**
 * A viewer of the call graph.
 */
public interface CallGraphView extends DGraphView<CallGraphNode, CallGraphEdge> {
}
