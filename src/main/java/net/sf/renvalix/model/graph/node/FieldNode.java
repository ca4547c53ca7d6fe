package net.sf.renvalix.model.graph.node;

import org.eclipse.jdt.core.IField;

/**
 * A node for a field, whose initializer may hold calls.
 */
public final class FieldNode extends MemberNode<IField> {

	/**
	 * Constructor.
	 */
	public FieldNode(IField element) {
		super(element);
	}

	/**
	 * Type and field name, e.g. <code>Type.field</code>.
	 */
	@Override
	public String getLabel() {
		return declaringTypeName() + "." + element.getElementName();
	}

}
