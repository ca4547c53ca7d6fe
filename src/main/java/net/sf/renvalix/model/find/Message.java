package net.sf.renvalix.model.find;

import java.util.Objects;

import net.sf.renvalix.model.Location;

import org.eclipse.jdt.core.IMethod;

/**
 * A call: a call-site that calls a method.
 * 
 */
public final class Message {

	/**
	 * Call-site, in the calling member.
	 */
	public final Location location;

	/**
	 * Called method.
	 */
	public final IMethod callee;

	/**
	 * Constructor.
	 * 
	 * @param location call-site
	 * @param callee called method
	 */
	public Message(Location location, IMethod callee) {
		this.location = location;
		this.callee = callee;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Message)) {
			return false;
		}
		Message other = (Message) obj;
		return location.equals(other.location) && callee.equals(other.callee);
	}

	@Override
	public int hashCode() {
		return Objects.hash(location, callee);
	}

}
