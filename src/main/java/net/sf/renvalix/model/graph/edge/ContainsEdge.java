/*
 * Links a member to a call-site inside it; any member node kind can hold sites, such as field
 * initializers.
 */
package net.sf.renvalix.model.graph.edge;

import net.sf.renvalix.model.graph.CallGraphEdge;
import net.sf.renvalix.model.graph.node.CallSiteNode;
import net.sf.renvalix.model.graph.node.MemberNode;

/**
 * A member holds a call-site.
 */
public final class ContainsEdge extends CallGraphEdge {

	/**
	 * Constructor.
	 */
	public ContainsEdge(MemberNode<?> member, CallSiteNode site) {
		// The member is the source and the site the target.
		super(member, site);
	}

}
