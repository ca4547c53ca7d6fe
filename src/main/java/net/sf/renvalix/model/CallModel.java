package net.sf.renvalix.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.renvalix.dgraph.DGraphImpl;
import net.sf.renvalix.model.find.Declaration;
import net.sf.renvalix.model.find.Find;
import net.sf.renvalix.model.find.FindResult;
import net.sf.renvalix.model.find.Message;
import net.sf.renvalix.model.graph.CallGraphEdge;
import net.sf.renvalix.model.graph.CallGraphNode;
import net.sf.renvalix.model.graph.CallGraphView;
import net.sf.renvalix.model.graph.edge.CallsEdge;
import net.sf.renvalix.model.graph.edge.ContainsEdge;
import net.sf.renvalix.model.graph.edge.DeclaresEdge;
import net.sf.renvalix.model.graph.node.AbstractMethodNode;
import net.sf.renvalix.model.graph.node.CallSiteNode;
import net.sf.renvalix.model.graph.node.ConcreteMethodNode;
import net.sf.renvalix.model.graph.node.FieldNode;
import net.sf.renvalix.model.graph.node.InitializerNode;
import net.sf.renvalix.model.graph.node.MemberNode;
import net.sf.renvalix.model.graph.node.MethodNode;
import net.sf.renvalix.model.graph.node.TypeNode;
import net.sf.renvalix.util.Filter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IInitializer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

/**
 * The call graph of the examined methods: one node per member and per call-site, with the
 * calls and overrides found between them. Seeding and examining are synchronized, so that
 * searches run from several worker threads change the graph one at a time.
 * 
 */
public final class CallModel {

	/**
	 * The graph. Each node maps to itself in <code>nodes</code>, so a node equal to one in the
	 * graph is replaced by the instance of the graph.
	 */
	private final Graph graph = new Graph();

	private final Map<CallGraphNode, CallGraphNode> nodes = new HashMap<CallGraphNode, CallGraphNode>();

	private final List<CallModelListener> listeners = new ArrayList<CallModelListener>();

	private Filter<IJavaElement> examineFilter = element -> true;

	/**
	 * Sets which members are added and searched; by default all are.
	 * 
	 * @param examineFilter
	 *            accepts the members to examine
	 */
	public void setExamineFilter(Filter<IJavaElement> examineFilter) {
		this.examineFilter = examineFilter;
	}

	/**
	 * The call graph, whose listeners are told of each node and edge added or removed.
	 */
	public CallGraphView getCallGraphView() {
		return graph;
	}

	/**
	 * Adds a listener, told after each change of the model.
	 */
	public void addCallModelListener(CallModelListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes a listener added by {@link #addCallModelListener(CallModelListener)}.
	 */
	public void removeCallModelListener(CallModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the node of a method, adding it first when absent.
	 * 
	 * @param method
	 *            the method
	 * @return its node in the graph
	 */
	public synchronized MethodNode seed(IMethod method) {
		MethodNode node = node(methodNode(method));
		fireChanged();
		return node;
	}

	/**
	 * Adds the callers of a method and the methods it overrides.
	 * 
	 * @param node
	 *            the method to examine; nothing is searched if the examine filter rejects it
	 * @param monitor
	 *            progress and cancellation
	 */
	public synchronized void examineIncoming(MethodNode node, IProgressMonitor monitor)
			throws CoreException {
		if (examineFilter.accept(node.element)) {
			add(new Find().incomingReferences(Collections.singleton(node.element), monitor));
		}
		fireChanged();
	}

	/**
	 * Adds the methods that a method calls and the methods that override it.
	 * 
	 * @param node
	 *            the method to examine; nothing is searched if the examine filter rejects it
	 * @param monitor
	 *            progress and cancellation
	 */
	public synchronized void examineOutgoing(MethodNode node, IProgressMonitor monitor)
			throws CoreException {
		if (examineFilter.accept(node.element)) {
			add(new Find().outgoingReferences(Collections.singleton(node.element), monitor));
		}
		fireChanged();
	}

	/**
	 * Removes a node and its edges.
	 * 
	 * @param node
	 *            the node, or <code>null</code> for none
	 */
	public void delete(CallGraphNode node) {
		if (node == null) {
			return;
		}
		remove(node);
		fireChanged();
	}

	/**
	 * Removes nodes and their edges.
	 */
	public void deleteMultiple(Set<? extends CallGraphNode> nodesToDelete) {
		for (CallGraphNode node : nodesToDelete) {
			remove(node);
		}
		fireChanged();
	}

	/**
	 * Removes all nodes and edges.
	 */
	public void clear() {
		for (CallGraphNode node : graph.allNodes()) {
			remove(node);
		}
		fireChanged();
	}

	/**
	 * The nodes without any edge.
	 */
	public Set<CallGraphNode> findOrphanNodes() {
		Set<CallGraphNode> out = new HashSet<CallGraphNode>();
		for (CallGraphNode node : graph.allNodes()) {
			if (graph.adjacentEdges(node).isEmpty()) {
				out.add(node);
			}
		}
		return out;
	}

	/**
	 * The nodes connected to the given ones, edge directions ignored, the given ones included.
	 */
	public Set<CallGraphNode> findNodesInSubgraphs(Set<? extends CallGraphNode> start) {
		Set<CallGraphNode> out = new HashSet<CallGraphNode>();
		Deque<CallGraphNode> todo = new ArrayDeque<CallGraphNode>(start);
		while (!todo.isEmpty()) {
			CallGraphNode node = todo.pop();
			if (!graph.containsNode(node) || !out.add(node)) {
				continue;
			}
			for (CallGraphEdge edge : graph.adjacentEdges(node)) {
				todo.push(graph.sourceNode(edge));
				todo.push(graph.targetNode(edge));
			}
		}
		return out;
	}

	/**
	 * All nodes but the given ones.
	 */
	public Set<CallGraphNode> findAllNodesExcept(Set<? extends CallGraphNode> except) {
		Set<CallGraphNode> out = graph.allNodes();
		out.removeAll(except);
		return out;
	}

	/**
	 * The nodes that are instances of a class.
	 */
	public <T extends CallGraphNode> Set<T> filterByClass(Class<T> type,
			Set<? extends CallGraphNode> nodesToFilter) {
		Set<T> out = new HashSet<T>();
		for (CallGraphNode node : nodesToFilter) {
			if (type.isInstance(node)) {
				out.add(type.cast(node));
			}
		}
		return out;
	}

	/**
	 * Adds the calls and overrides found whose members the examine filter accepts.
	 */
	private void add(FindResult result) {
		for (Message message : result.messages) {
			IMember caller = message.location.element;
			if (!examineFilter.accept(caller) || !examineFilter.accept(message.callee)) {
				continue;
			}
			MemberNode<?> callerNode = node(memberNode(caller));
			CallSiteNode site = node(new CallSiteNode(message.location));
			MethodNode callee = node(methodNode(message.callee));
			link(new ContainsEdge(callerNode, site));
			link(new CallsEdge(site, callee));
		}
		for (Declaration declaration : result.declarations) {
			if (!examineFilter.accept(declaration.declarator)
					|| !examineFilter.accept(declaration.implementor)) {
				continue;
			}
			MethodNode declarator = node(methodNode(declaration.declarator));
			MethodNode implementor = node(methodNode(declaration.implementor));
			link(new DeclaresEdge(declarator, implementor));
		}
	}

	/**
	 * Returns the graph's node equal to <code>node</code>, adding <code>node</code> when absent.
	 */
	@SuppressWarnings("unchecked")
	private <T extends CallGraphNode> T node(T node) {
		CallGraphNode existing = nodes.get(node);
		if (existing != null) {
			return (T) existing;
		}
		graph.addNode(node);
		nodes.put(node, node);
		return node;
	}

	/**
	 * Adds an edge unless an equal one exists.
	 */
	private void link(CallGraphEdge edge) {
		if (!graph.containsEdge(edge)) {
			graph.addEdge(edge.source, edge.target, edge);
		}
	}

	/**
	 * Removes the graph's node equal to <code>node</code>, if any, with its edges.
	 */
	private void remove(CallGraphNode node) {
		CallGraphNode existing = nodes.remove(node);
		if (existing != null) {
			graph.removeNode(existing);
		}
	}

	private void fireChanged() {
		CallModelEvent event = new CallModelEvent();
		for (CallModelListener listener : new ArrayList<CallModelListener>(listeners)) {
			listener.changed(event);
		}
	}

	/**
	 * A new node for a member, of the class matching its kind.
	 */
	private static MemberNode<?> memberNode(IMember member) {
		if (member instanceof IMethod) {
			return methodNode((IMethod) member);
		}
		if (member instanceof IField) {
			return new FieldNode((IField) member);
		}
		if (member instanceof IInitializer) {
			return new InitializerNode((IInitializer) member);
		}
		if (member instanceof IType) {
			return new TypeNode((IType) member);
		}
		throw new UnexpectedTypeException(member);
	}

	/**
	 * A new node for a method: abstract when it has no body.
	 */
	private static MethodNode methodNode(IMethod method) {
		if (hasNoBody(method)) {
			return new AbstractMethodNode(method);
		}
		return new ConcreteMethodNode(method);
	}

	/**
	 * Abstract methods and interface methods that are neither default, static nor private have
	 * no body.
	 */
	private static boolean hasNoBody(IMethod method) {
		try {
			int flags = method.getFlags();
			if (Flags.isAbstract(flags)) {
				return true;
			}
			return method.getDeclaringType().isInterface() && !Flags.isDefaultMethod(flags)
					&& !Flags.isStatic(flags) && !Flags.isPrivate(flags);
		} catch (JavaModelException e) {
			// a method that is not in the Java model, e.g. an implicit default constructor
			return false;
		}
	}

	/**
	 * The graph type, seen as a {@link CallGraphView}.
	 */
	private static final class Graph extends DGraphImpl<CallGraphNode, CallGraphEdge>
			implements CallGraphView {
	}

}
