/*
 * Turns a filter over Java elements into a call-graph filter. A call-site node is judged by the
 * element of its location, a member node by its own element, and every edge passes.
 */
package net.sf.renvalix.model.filter;

import net.sf.renvalix.model.UnexpectedTypeException;
import net.sf.renvalix.model.graph.CallGraphEdge;
import net.sf.renvalix.model.graph.CallGraphFilter;
import net.sf.renvalix.model.graph.CallGraphNode;
import net.sf.renvalix.model.graph.node.CallSiteNode;
import net.sf.renvalix.model.graph.node.MemberNode;
import net.sf.renvalix.util.Filter;

import org.eclipse.jdt.core.IJavaElement;

/**
 * Interprets a filter on {@link IJavaElement} as a filter for a
 * {@link CallGraphNode}.
 * 
 */
public final class ElementFilterAdapter implements CallGraphFilter {

	private final Filter<IJavaElement> delegate;

	/**
	 * Constructor.
	 * 
	 * @param delegate
	 *            filter for {@link IJavaElement}s.
	 */
	public ElementFilterAdapter(Filter<IJavaElement> delegate) {
		this.delegate = delegate;
	}

	/**
	 * CallSiteNode is tested before MemberNode. Any other node type throws UnexpectedTypeException
	 * instead of returning a default, so a new node kind must be added here.
	 */
	public boolean acceptNode(CallGraphNode node) {
		if (node instanceof CallSiteNode) {
			CallSiteNode callSiteNode = (CallSiteNode) node;
			return delegate.accept(callSiteNode.getLocation().element);
		}
		if (node instanceof MemberNode<?>) {
			MemberNode<?> elementNode = (MemberNode<?>) node;
			return delegate.accept(elementNode.element);
		}
		throw new UnexpectedTypeException(node);
	}

	public boolean acceptEdge(CallGraphEdge edge) {
		// Edges are never rejected by this adapter, whatever their endpoints.
		return true;
	}

}
