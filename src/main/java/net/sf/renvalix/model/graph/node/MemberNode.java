package net.sf.renvalix.model.graph.node;

import net.sf.renvalix.model.Location;
import net.sf.renvalix.model.graph.CallGraphNode;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.SourceRange;

/**
 * A node for a Java member. Nodes of the same member are equal.
 */
public abstract class MemberNode<T extends IMember> extends CallGraphNode {

	/**
	 * The member.
	 */
	public final T element;

	/**
	 * Constructor.
	 */
	protected MemberNode(T element) {
		this.element = element;
	}

	/**
	 * The source range of the member, else its name range, else the start of its file.
	 */
	@Override
	public Location getLocation() {
		try {
			ISourceRange range = element.getSourceRange();
			if (!SourceRange.isAvailable(range)) {
				range = element.getNameRange();
			}
			if (SourceRange.isAvailable(range)) {
				return new Location(element, range.getOffset(), range.getLength());
			}
		} catch (JavaModelException e) {
			// the member does not exist, e.g. an implicit default constructor
		}
		return new Location(element, 0, 0);
	}

	/**
	 * The member.
	 */
	@Override
	public IJavaElement getOwner() {
		return element;
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof MemberNode<?>)) {
			return false;
		}
		return element.equals(((MemberNode<?>) obj).element);
	}

	@Override
	public final int hashCode() {
		return element.hashCode();
	}

	/**
	 * Name of the type that declares the member, with its enclosing types.
	 */
	protected final String declaringTypeName() {
		return element.getDeclaringType().getTypeQualifiedName('.');
	}

}
