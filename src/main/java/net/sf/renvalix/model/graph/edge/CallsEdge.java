/*
 * Models one call-site calling a method; the edge points from the site to the callee.
 */
package net.sf.renvalix.model.graph.edge;

import net.sf.renvalix.model.graph.CallGraphEdge;
import net.sf.renvalix.model.graph.node.CallSiteNode;
import net.sf.renvalix.model.graph.node.MethodNode;

/**
 * A call-site calls a method.
 */
public final class CallsEdge extends CallGraphEdge {

	/**
	 * Constructor.
	 */
	public CallsEdge(CallSiteNode site, MethodNode callee) {
		// Source is the site and target the callee.
		super(site, callee);
	}

}
