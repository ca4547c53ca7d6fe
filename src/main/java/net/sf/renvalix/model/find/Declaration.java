package net.sf.renvalix.model.find;

import java.util.Objects;

import org.eclipse.jdt.core.IMethod;

/**
 * An override: a method declared in a type and implemented in a subtype.
 * 
 */
public final class Declaration {

	/**
	 * Method in the supertype.
	 */
	public final IMethod declarator;

	/**
	 * Method in the subtype.
	 */
	public final IMethod implementor;

	/**
	 * Constructor.
	 * 
	 * @param declarator method in the supertype
	 * @param implementor method in the subtype
	 */
	public Declaration(IMethod declarator, IMethod implementor) {
		this.declarator = declarator;
		this.implementor = implementor;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Declaration)) {
			return false;
		}
		Declaration other = (Declaration) obj;
		return declarator.equals(other.declarator)
				&& implementor.equals(other.implementor);
	}

	@Override
	public int hashCode() {
		return Objects.hash(declarator, implementor);
	}

}
