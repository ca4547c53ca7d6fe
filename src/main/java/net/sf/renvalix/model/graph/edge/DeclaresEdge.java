package net.sf.renvalix.model.graph.edge;

import net.sf.renvalix.model.graph.CallGraphEdge;
import net.sf.renvalix.model.graph.node.MethodNode;

/**
 * A method of a supertype is implemented by a method of a subtype.
 */
public final class DeclaresEdge extends CallGraphEdge {

	/**
	 * Constructor.
	 */
	public DeclaresEdge(MethodNode declarator, MethodNode implementor) {
		super(declarator, implementor);
	}

}
