package net.sf.renvalix.model;

import java.util.Objects;

import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.ITypeRoot;

/**
 * A source range inside a member. Equal locations are the same place.
 */
public final class Location {

	/**
	 * Member that holds the range.
	 */
	public final IMember element;

	/**
	 * Start of the range in the source of the type root.
	 */
	public final int offset;

	/**
	 * Length of the range.
	 */
	public final int length;

	/**
	 * Constructor.
	 * 
	 * @param element
	 *            member that holds the range
	 * @param offset
	 *            start of the range
	 * @param length
	 *            length of the range
	 */
	public Location(IMember element, int offset, int length) {
		this.element = element;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * The compilation unit or class file of the member.
	 */
	public ITypeRoot getTypeRoot() {
		return element.getTypeRoot();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) {
			return false;
		}
		Location other = (Location) obj;
		return element.equals(other.element) && offset == other.offset
				&& length == other.length;
	}

	@Override
	public int hashCode() {
		return Objects.hash(element, offset, length);
	}

}
