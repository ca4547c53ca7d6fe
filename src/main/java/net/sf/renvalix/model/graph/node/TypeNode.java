package net.sf.renvalix.model.graph.node;

import org.eclipse.jdt.core.IType;

/**
 * A node for a type.
 */
public final class TypeNode extends MemberNode<IType> {

	/**
	 * Constructor.
	 */
	public TypeNode(IType element) {
		super(element);
	}

	/**
	 * Type name with its enclosing types, e.g. <code>Outer.Inner</code>.
	 */
	@Override
	public String getLabel() {
		return element.getTypeQualifiedName('.');
	}

}
