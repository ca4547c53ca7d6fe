package net.sf.renvalix.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import net.sf.renvalix.model.UnexpectedTypeException;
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
import net.sf.renvalix.model.graph.node.TypeNode;
import net.sf.renvalix.util.ObjectIdGenerator;
import net.sf.renvalix.view.ErrorDisplay;

/**
 * Exports an ordinary call graph as Graphviz DOT language file.
 */
public final class ExportDot
{
	/**
	 * Error display.
	 */
	private final ErrorDisplay errorDisplay;

	/**
	 * Creates the exporter with a certain error display.
	 * 
	 * @param errorDisplay the error display to use, not <code>null</code>
	 */
	public ExportDot(ErrorDisplay errorDisplay) {
		this.errorDisplay = errorDisplay;
	}

	/**
	 * Exports graph.
	 * 
	 * @param callGraph the call graph, not <code>null</code>
	 * @param savePath the path of the save location, not <code>null</code>
	 */
	public void exportDot(CallGraphView callGraph, String savePath) {
		// Rendering happens before the file is opened. An unexpected node or edge type therefore
		// throws before any file is created or overwritten.
		String dotStr= renderDot(callGraph);
		File file= new File(savePath);
		Writer w= null;
		try {
			// The encoding is UTF-8 regardless of the platform default, so labels keep their
			// characters.
			w= new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			w.write(dotStr);
		}
		catch (IOException e) {
			errorDisplay.showError(e);
		}
		finally {
			// w is still null if opening the file failed, so only the write error is shown.
			if (w != null) {
				try {
					w.close();
				}
				catch (Exception e) {
					errorDisplay.showError(e);
				}
			}
		}
	}

	/**
	 * Renders the call graph in Graphviz DOT language format.
	 * 
	 * @param callGraph the call graph, not <code>null</code>
	 * @return Graphviz DOT language file, not <code>null</code>
	 */
	private String renderDot(CallGraphView callGraph) {
		// One generator serves both loops, so each edge line must name the same ids given to its
		// endpoint nodes above.
		ObjectIdGenerator gen= new ObjectIdGenerator();
		String str= "";
		for (CallGraphNode node: callGraph.allNodes()) {
			String shape= dotNodeShape(node);
			str+= gen.id(node) + "  [ label=\"" + node.getLabel() + "\" shape=\"" + shape + "\" ];\n";
		}
		for (CallGraphEdge edge: callGraph.allEdges()) {
			float weight= dotEdgeWeight(edge);
			str+= gen.id(callGraph.sourceNode(edge)) + " -> " + gen.id(callGraph.targetNode(edge)) + " [ weight=" + weight + " ];\n";
		}
		return "digraph CallGraph {\n" + str + "}";
	}

	/**
	 * Shape of node in Graphviz DOT language format.
	 * 
	 * @param node the node
	 * @return shape in Graphviz DOT language format
	 */
	private String dotNodeShape(CallGraphNode node) {
		// Exact class comparison, not instanceof: a subclass of any listed type ends in
		// UnexpectedTypeException. Call sites are drawn as ellipses, everything else as boxes.
		Class<? extends CallGraphNode> clazz= node.getClass();
		if (clazz == TypeNode.class)
			return "box";
		if (clazz == InitializerNode.class)
			return "box";
		if (clazz == FieldNode.class)
			return "box";
		if (clazz == AbstractMethodNode.class)
			return "box";
		if (clazz == ConcreteMethodNode.class)
			return "box";
		if (clazz == CallSiteNode.class)
			return "ellipse";
		throw new UnexpectedTypeException(node);
	}
	
	/**
	 * Weight of edge in Graphviz DOT language format.
	 * 
	 * @param edge the edge
	 * @return weight
	 */
	private float dotEdgeWeight(CallGraphEdge edge) {
		Class<?> clazz= edge.getClass();
		// Higher Graphviz weight pulls an edge shorter and straighter. Containment (20) pulls
		// twice as hard as declaration (10), and calls (1) are the loosest. The float is printed
		// as e.g. "weight=20.0".
		if (clazz == CallsEdge.class)
			return 1;
		if (clazz == DeclaresEdge.class)
			return 10;
		if (clazz == ContainsEdge.class)
			return 20;
		throw new UnexpectedTypeException(edge);
	}
}
