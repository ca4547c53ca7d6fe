package net.sf.renvalix.model.graph.node;

import net.sf.renvalix.model.Location;
import net.sf.renvalix.model.graph.CallGraphNode;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;

/**
 * A node for a call-site. Nodes of the same location are equal.
 */
public final class CallSiteNode extends CallGraphNode {

	private final Location location;

	/**
	 * Constructor.
	 * 
	 * @param location the call-site, in the member that holds it
	 */
	public CallSiteNode(Location location) {
		this.location = location;
	}

	/**
	 * The line of the call, e.g. <code>line 42</code>, or its offset when there is no source.
	 */
	@Override
	public String getLabel() {
		try {
			String source = location.getTypeRoot().getSource();
			if (source != null) {
				return "line " + line(source, location.offset);
			}
		} catch (JavaModelException e) {
			// no source
		}
		return "offset " + location.offset;
	}

	/**
	 * The call-site.
	 */
	@Override
	public Location getLocation() {
		return location;
	}

	/**
	 * The member that holds the call.
	 */
	@Override
	public IJavaElement getOwner() {
		return location.element;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CallSiteNode)) {
			return false;
		}
		return location.equals(((CallSiteNode) obj).location);
	}

	@Override
	public int hashCode() {
		return location.hashCode();
	}

	/**
	 * Line number, counted from 1, of <code>offset</code> in <code>source</code>; "\r\n", "\r"
	 * and "\n" each end a line.
	 */
	private static int line(String source, int offset) {
		int line = 1;
		int end = Math.min(offset, source.length());
		for (int i = 0; i < end; i++) {
			char c = source.charAt(i);
			if (c == '\n' || (c == '\r' && (i + 1 >= source.length() || source.charAt(i + 1) != '\n'))) {
				line++;
			}
		}
		return line;
	}

}
