package net.sf.renvalix.model.graph.node;

import org.eclipse.jdt.core.IInitializer;

/**
 * A node for an initializer block.
 */
public final class InitializerNode extends MemberNode<IInitializer> {

	/**
	 * Constructor.
	 */
	public InitializerNode(IInitializer element) {
		super(element);
	}

	/**
	 * Type and a block, e.g. <code>Type{...}</code>.
	 */
	@Override
	public String getLabel() {
		return declaringTypeName() + "{...}";
	}

}
