/*
 * Checks the directed graph library three ways: by capturing what the demo program prints to
 * standard output, by recording the events a graph sends on duplicate adds, node removal and
 * clear, and by recording what a filtered view announces when its filter changes. The Recorder
 * listener turns each event into a sign and a name, so a run of events can be compared as a plain
 * list of strings. Each test builds its own graph and listener, so no state passes between tests.
 */
package net.sf.renvalix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sf.renvalix.dgraph.DGraphFilter;
import net.sf.renvalix.dgraph.DGraphFilterView;
import net.sf.renvalix.dgraph.DGraphImpl;
import net.sf.renvalix.dgraph.DGraphListener;
import net.sf.renvalix.test.DGraphTest;

import org.junit.jupiter.api.Test;

/**
 * The graph library that the call model and the view rest on.
 */
public class GraphLibraryTest {

	/**
	 * Records the events it is told, one string each.
	 */
	private static final class Recorder implements DGraphListener<String, String> {
		/**
		 * Events in arrival order; tests compare or clear this list directly. Edge events drop the
		 * source and target, so "+ab" only says that edge ab was added.
		 */
		final List<String> events = new ArrayList<String>();

		public void nodeAdded(String node) {
			events.add("+" + node);
		}

		public void nodeRemoved(String node) {
			events.add("-" + node);
		}

		public void edgeAdded(String edge, String source, String target) {
			events.add("+" + edge);
		}

		public void edgeRemoved(String edge, String source, String target) {
			events.add("-" + edge);
		}
	}

	@Test
	public void programPrintsEventsAndQueriesOfTheCycle() {
		// System.out is swapped for an in-memory stream while the demo runs and restored in
		// finally, so a failing main cannot leave later output going into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DGraphTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// \R splits on any line break, so the checks hold whether the platform writes \n or \r\n.
		List<String> lines = List.of(printed.toString().split("\\R"));
		assertEquals(List.of("nodeAdded: eins", "nodeAdded: zwei", "nodeAdded: drei", "edgeAdded: eins->zwei",
				"edgeAdded: zwei->drei", "edgeAdded: drei->eins"), lines.subList(0, 6));
		// The query lines are only checked for presence, not for position.
		assertTrue(lines.containsAll(List.of("incomingEdges eins: [drei->eins]", "outgoingEdges eins: [eins->zwei]",
				"betweenEdge eins zwei: [eins->zwei]", "sourceNode eins zwei: eins", "targetNode eins zwei: zwei")));
		int removing = lines.indexOf("removing node: eins");
		// Removing eins announces its two edges first, in an order the test leaves open by
		// comparing sets, and the node event last. For example, with the removing line at index
		// 11, the edges are at 12 and 13 and nodeRemoved at 14.
		assertEquals(Set.of("edgeRemoved: eins->zwei", "edgeRemoved: drei->eins"),
				Set.copyOf(lines.subList(removing + 1, removing + 3)));
		assertEquals("nodeRemoved: eins", lines.get(removing + 3));
		// removing + 5 skips one line after nodeRemoved whose text is not checked; from there to
		// the end the output must match exactly.
		assertEquals(List.of("allEdges: [zwei->drei]", "clearing", "allNodes: []", "allEdges: []"),
				lines.subList(removing + 5, lines.size()));
	}

	@Test
	public void duplicatesThrowAndNodeRemovalAnnouncesItsEdgesFirst() {
		DGraphImpl<String, String> graph = new DGraphImpl<String, String>();
		Recorder recorder = new Recorder();
		graph.addGraphListener(recorder);
		graph.addNode("a");
		graph.addNode("b");
		graph.addEdge("a", "b", "ab");
		assertThrows(IllegalStateException.class, () -> graph.addNode("a"));
		// Reusing the edge name ab fails even with another source and target, so edge names must
		// be unique, not just node pairs.
		assertThrows(IllegalStateException.class, () -> graph.addEdge("b", "a", "ab"));
		graph.removeNode("b");
		// Edge ab is reported removed before its end node b.
		assertEquals(List.of("+a", "+b", "+ab", "-ab", "-b"), recorder.events);
		graph.clear();
		// clear sends no event to the listener, although node a was still in the graph.
		assertEquals(5, recorder.events.size());
		assertTrue(graph.allNodes().isEmpty());
	}

	@Test
	public void filterChangeAnnouncesOnlyWhatTurnsVisibleOrHidden() {
		DGraphImpl<String, String> graph = new DGraphImpl<String, String>();
		graph.addNode("a");
		graph.addNode("b");
		graph.addNode("c");
		graph.addEdge("a", "b", "ab");
		graph.addEdge("b", "c", "bc");
		DGraphFilterView<String, String> view = new DGraphFilterView<String, String>(graph);
		Recorder recorder = new Recorder();
		view.addGraphListener(recorder);
		view.setFilter(new DGraphFilter<String, String>() {
			public boolean acceptNode(String node) {
				return !node.equals("a");
			}

			public boolean acceptEdge(String edge) {
				return true;
			}
		});
		// Hiding a hides the edge ab first, then a; bc stays because both its ends are still
		// accepted.
		assertEquals(List.of("-ab", "-a"), recorder.events);
		// ca touches the hidden node a, so the view announces nothing for it.
		graph.addEdge("c", "a", "ca");
		assertEquals(2, recorder.events.size());
		// Setting the same filter again changes no visibility and so announces nothing.
		view.setFilter(view.getFilter());
		assertEquals(2, recorder.events.size());
		recorder.events.clear();
		view.setFilter(new DGraphFilter<String, String>() {
			public boolean acceptNode(String node) {
				return true;
			}

			public boolean acceptEdge(String edge) {
				return true;
			}
		});
		// Node a comes back before its edges ab and ca, whose order between themselves is left
		// open.
		assertEquals("+a", recorder.events.get(0));
		assertEquals(Set.of("+ab", "+ca"), Set.copyOf(recorder.events.subList(1, recorder.events.size())));
	}

}
