/*
 * Runs a console demonstration of the DGraph API with String nodes and edges. A listener that
 * prints each node and edge event is registered first, a three-node cycle is built, and the query
 * methods are printed. A node removal and a clear then show how the node and edge sets change. The
 * listener must be added before the mutations, or the add and remove calls print no events.
 */
package net.sf.renvalix.test;

import net.sf.renvalix.dgraph.DGraph;
import net.sf.renvalix.dgraph.DGraphImpl;
import net.sf.renvalix.dgraph.DGraphListener;

public class DGraphTest {

	public static void main(String[] args) {
		DGraphTest m = new DGraphTest();
		m.test();
	}

	private void test() {

		DGraph<String, String> graph = new DGraphImpl<String, String>();

		graph.addGraphListener(new DGraphListener<String, String>() {

			@Override
			public void nodeAdded(String node) {
				System.out.println("nodeAdded: " + node);
			}

			@Override
			public void nodeRemoved(String node) {
				System.out.println("nodeRemoved: " + node);
			}

			@Override
			public void edgeAdded(String edge, String sourceNode,
					String targetNode) {
				System.out.println("edgeAdded: " + edge);
			}

			@Override
			public void edgeRemoved(String edge, String sourceNode,
					String targetNode) {
				System.out.println("edgeRemoved: " + edge);
			}

		});

		graph.addNode("eins");
		graph.addNode("zwei");
		graph.addNode("drei");

		// Arguments are source node, target node, then the edge value; both nodes were added
		// above, which gives the cycle eins, zwei, drei, eins.
		graph.addEdge("eins", "zwei", "eins->zwei");
		graph.addEdge("zwei", "drei", "zwei->drei");
		graph.addEdge("drei", "eins", "drei->eins");

		System.out.println("allNodes: " + graph.allNodes());
		System.out.println("allEdges: " + graph.allEdges());

		System.out.println("incomingEdges eins: "
				+ graph.incomingEdges("eins"));
		System.out
				.println("outgoingEdges eins: " + graph.outgoingEdges("eins"));
		System.out.println("betweenEdge eins zwei: "
				+ graph.betweenEdges("eins", "zwei"));

		System.out
				.println("sourceNode eins zwei: " + graph.sourceNode("eins->zwei"));
		System.out
				.println("targetNode eins zwei: " + graph.targetNode("eins->zwei"));

		System.out.println("removing node: eins");
		graph.removeNode("eins");

		System.out.println("allNodes: " + graph.allNodes());
		System.out.println("allEdges: " + graph.allEdges());

		System.out.println("clearing");
		graph.clear();

		System.out.println("allNodes: " + graph.allNodes());
		System.out.println("allEdges: " + graph.allEdges());

	}

}
