package net.sf.renvalix.model.filter;

import net.sf.renvalix.util.Filter;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;

/**
 * Filters members of a type based on the fully qualified name of the
 * enclosing type.
 * 
 */
public abstract class TypeNameFilter implements Filter<IJavaElement> {

	/**
	 * Implements {@link Filter#accept(Object)} by calling the
	 * {@link #acceptNamedType(String)} on the fully qualified name of the
	 * type that encloses the specified {@link IJavaElement}.
	 * 
	 * @param element
	 *            an {@link IJavaElement}.
	 * 
	 * @return
	 * 		<code>true</code> if <code>element</code> matched or
	 *          <code>false</code> otherwise.
	 */
	public boolean accept(IJavaElement element) {
		// getAncestor returns the element itself when it is a type, so a type is judged by its own
		// name. The element must lie within a type.
		IType containerType = (IType) element.getAncestor(IJavaElement.TYPE);
		// Nested types use '$', e.g. a member of Inner nested in p.Outer is judged by
		// "p.Outer$Inner".
		String containerTypeName = containerType.getFullyQualifiedName();
		return acceptNamedType(containerTypeName);
	}

	/**
	 * Subclasses should implement this to give criteria under which the
	 * named type should be accepted. 
	 */
	protected abstract boolean acceptNamedType(String containerTypeName);

}
