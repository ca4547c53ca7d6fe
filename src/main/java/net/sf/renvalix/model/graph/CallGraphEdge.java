package net.sf.renvalix.model.graph;

import java.util.Objects;

/**
 * An edge of the call graph. Edges of the same class between the same nodes are equal.
 */
public abstract class CallGraphEdge {

	/**
	 * Start of the edge.
	 */
	public final CallGraphNode source;

	/**
	 * End of the edge.
	 */
	public final CallGraphNode target;

	protected CallGraphEdge(CallGraphNode source, CallGraphNode target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		CallGraphEdge other = (CallGraphEdge) obj;
		return source.equals(other.source) && target.equals(other.target);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(getClass(), source, target);
	}

}
