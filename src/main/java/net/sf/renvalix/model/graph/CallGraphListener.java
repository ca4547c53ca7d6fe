package net.sf.renvalix.model.graph;

import net.sf.renvalix.dgraph.DGraphListener;

/**
 * A listener of call graph changes.
 */
public interface CallGraphListener extends DGraphListener<CallGraphNode, CallGraphEdge> {
}
