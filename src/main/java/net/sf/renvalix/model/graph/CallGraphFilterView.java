package net.sf.renvalix.model.graph;

import net.sf.renvalix.dgraph.DGraphFilterView;

/**
 * A filterable viewer of a call graph.
 */
public final class CallGraphFilterView extends DGraphFilterView<CallGraphNode, CallGraphEdge>
		implements CallGraphView {

	/**
	 * Constructor.
	 * 
	 * @param callGraphView the viewer to filter
	 */
	public CallGraphFilterView(CallGraphView callGraphView) {
		super(callGraphView);
	}

}
