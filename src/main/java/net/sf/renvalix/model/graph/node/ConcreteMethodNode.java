package net.sf.renvalix.model.graph.node;

import org.eclipse.jdt.core.IMethod;

/**
 * A node for a method or constructor with a body.
 */
public final class ConcreteMethodNode extends MethodNode {

	/**
	 * Constructor.
	 */
	public ConcreteMethodNode(IMethod element) {
		super(element);
	}

}
