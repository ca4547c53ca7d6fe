package net.sf.renvalix.model.find;

import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * A call-site.
 * 
 */
public final class DigMatch {

	/**
	 * Method in which the call-site appears.
	 */
	public final IMethod source;

	/**
	 * Node in the AST representing the call-site.
	 */
	public final ASTNode node;
	
	/**
	 * IMethodBinding from the AST.
	 */
	public final IMethodBinding binding;

	/**
	 * Constructor.
	 * 
	 * @param source call-source
	 * @param node AST representation of the call-source
	 * @param binding resolved binding
	 */
	public DigMatch(IMethod source, ASTNode node, IMethodBinding binding) {
		// FindCall logs and skips matches whose binding is null, so null is allowed here.
		this.source = source;
		this.node = node;
		this.binding = binding;
	}

}
