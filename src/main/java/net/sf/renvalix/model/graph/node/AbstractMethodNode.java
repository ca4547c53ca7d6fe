package net.sf.renvalix.model.graph.node;

import org.eclipse.jdt.core.IMethod;

/**
 * A node for a method without body: abstract, or declared by an interface.
 */
public final class AbstractMethodNode extends MethodNode {

	/**
	 * Constructor.
	 */
	public AbstractMethodNode(IMethod element) {
		super(element);
	}

}
