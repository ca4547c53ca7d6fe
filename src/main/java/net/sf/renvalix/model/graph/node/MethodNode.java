package net.sf.renvalix.model.graph.node;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.Signature;

/**
 * A node for a method or constructor.
 */
public abstract class MethodNode extends MemberNode<IMethod> {

	/**
	 * Constructor.
	 */
	protected MethodNode(IMethod element) {
		super(element);
	}

	/**
	 * Type, method name and simple parameter types, e.g. <code>Type.method(String, int)</code>.
	 */
	@Override
	public final String getLabel() {
		StringBuilder label = new StringBuilder();
		label.append(declaringTypeName()).append('.').append(element.getElementName()).append('(');
		String[] parameterTypes = element.getParameterTypes();
		for (int i = 0; i < parameterTypes.length; i++) {
			if (i > 0) {
				label.append(", ");
			}
			label.append(Signature.getSimpleName(Signature.toString(parameterTypes[i])));
		}
		return label.append(')').toString();
	}

}
