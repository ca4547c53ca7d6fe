/*
 * Checks the call model against a demo workspace project that Demo.project sets up before all
 * tests: a method is seeded, its incoming or outgoing calls are examined, and the resulting graph
 * is read back as "source -> target" label pairs. Call sites appear as nodes labelled by line,
 * sitting between caller and callee, while overrides appear as direct edges from the overridden
 * method to the override. Further tests cover the examine filter the view installs, DOT export of
 * a filtered view, the node tooltip and the type-name filters. Each test gets a fresh CallModel
 * from model(), so graphs never share nodes between tests.
 */
package net.sf.renvalix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import net.sf.renvalix.controller.ExportDot;
import net.sf.renvalix.dgraph.DGraphImpl;
import net.sf.renvalix.model.CallModel;
import net.sf.renvalix.model.Location;
import net.sf.renvalix.model.UnexpectedTypeException;
import net.sf.renvalix.model.filter.ElementFilterAdapter;
import net.sf.renvalix.model.filter.TypeNameRegexpFilter;
import net.sf.renvalix.model.filter.TypeNameSuffixFilter;
import net.sf.renvalix.model.graph.CallGraphEdge;
import net.sf.renvalix.model.graph.CallGraphFilterView;
import net.sf.renvalix.model.graph.CallGraphNode;
import net.sf.renvalix.model.graph.CallGraphView;
import net.sf.renvalix.model.graph.node.MethodNode;
import net.sf.renvalix.util.Filters;
import net.sf.renvalix.view.ErrorDisplay;
import net.sf.renvalix.view.NodeTooltip;
import net.sf.renvalix.view.RenvaLixView;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.Label;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The call model with the searches, filters, export and tooltip that the view joins to it.
 */
public class ModelTest {

	@BeforeAll
	public static void project() throws Exception {
		Demo.project();
	}

	/**
	 * A model as the view makes it.
	 */
	private static CallModel model() {
		CallModel model = new CallModel();
		// Without this filter platform members such as PrintStream.println are searched too, as
		// examineFilterKeepsPlatformMembersUnsearched shows by running both kinds of model.
		model.setExamineFilter(RenvaLixView.EXAMINE_FILTER);
		return model;
	}

	private static Set<String> edges(CallGraphView view) {
		// A sorted set makes the comparison ignore edge order and merges edges whose end labels
		// are the same.
		Set<String> out = new TreeSet<String>();
		for (CallGraphEdge edge : view.allEdges()) {
			out.add(view.sourceNode(edge).getLabel() + " -> " + view.targetNode(edge).getLabel());
		}
		return out;
	}

	@Test
	public void outgoingOfAnOverriddenMethodAddsItsOverride() throws Exception {
		CallModel model = model();
		// The only outgoing edge found is the one to the override; no call-site node appears.
		model.examineOutgoing(model.seed(Demo.method("Pricing", "price")), new NullProgressMonitor());
		assertEquals(Set.of("Pricing.price() -> SalePricing.price()"), edges(model.getCallGraphView()));
	}

	@Test
	public void overrideEdgesPointFromTheOverriddenMethodToTheOverride() throws Exception {
		CallModel incoming = model();
		// The override edge appears when searching callers of the override, but neither among
		// callers of the overridden method nor among callees of the override, which fixes its
		// direction as Pricing.price to SalePricing.price.
		incoming.examineIncoming(incoming.seed(Demo.method("SalePricing", "price")), new NullProgressMonitor());
		assertTrue(edges(incoming.getCallGraphView()).contains("Pricing.price() -> SalePricing.price()"));
		CallModel overridden = model();
		overridden.examineIncoming(overridden.seed(Demo.method("Pricing", "price")), new NullProgressMonitor());
		assertFalse(edges(overridden.getCallGraphView()).toString().contains("SalePricing"));
		CallModel outgoing = model();
		outgoing.examineOutgoing(outgoing.seed(Demo.method("SalePricing", "price")), new NullProgressMonitor());
		assertEquals(Set.of(), edges(outgoing.getCallGraphView()));
	}

	@Test
	public void overridesMatchParametersOfABoundedTypeVariable() throws Exception {
		CallModel model = model();
		model.examineIncoming(model.seed(Demo.method("IntBox", "put")), new NullProgressMonitor());
		// IntBox.put(Integer) is matched as an override of Box.put(T) although the parameter types
		// differ as text, through the type variable T.
		assertEquals(Set.of("Box.put(T) -> IntBox.put(Integer)"), edges(model.getCallGraphView()));
	}

	@Test
	public void outgoingSkipsDeclarationsWithUnresolvedTypes() throws Exception {
		CallModel model = model();
		model.examineOutgoing(model.seed(Demo.method("Till", "close")), new NullProgressMonitor());
		assertEquals(Set.of("Till.close(Shop) -> line 6", "line 6 -> Shop.checkout()"),
				edges(model.getCallGraphView()));
	}

	@Test
	public void outgoingFindsCallsInsideLambdas() throws Exception {
		CallModel model = model();
		model.examineOutgoing(model.seed(Demo.method("Register", "open")), new NullProgressMonitor());
		assertEquals(Set.of("Register.open(Shop) -> line 4", "line 4 -> Shop.checkout()"),
				edges(model.getCallGraphView()));
	}

	@Test
	public void examineFilterKeepsPlatformMembersUnsearched() throws Exception {
		IMethod println = null;
		// Picks the println overload taking one int, whose parameter type signature is the letter
		// I.
		for (IMethod method : Demo.project().findType("java.io.PrintStream").getMethods()) {
			if (method.getElementName().equals("println") && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0].equals("I")) {
				println = method;
			}
		}
		CallModel filtered = model();
		filtered.examineIncoming(filtered.seed(println), new NullProgressMonitor());
		// With the filter the seed stays the only node: no callers of the platform method are
		// searched.
		assertEquals(1, filtered.getCallGraphView().allNodes().size());
		CallModel unfiltered = new CallModel();
		unfiltered.examineIncoming(unfiltered.seed(println), new NullProgressMonitor());
		assertTrue(edges(unfiltered.getCallGraphView()).contains("Shop.checkout() -> line 9"));
	}

	@Test
	public void exportWritesTheVisibleGraphAsDot() throws Exception {
		CallModel model = model();
		model.examineIncoming(model.seed(Demo.method("Shop", "total")), new NullProgressMonitor());
		CallGraphFilterView view = new CallGraphFilterView(model.getCallGraphView());
		// Hides elements whose enclosing type name ends in Test, so the exported file must not
		// mention ShopTest.
		view.setFilter(new ElementFilterAdapter(Filters.not(Filters.or(new TypeNameSuffixFilter("Test")))));
		File file = File.createTempFile("graph", ".dot");
		new ExportDot(new ErrorDisplay(null)).exportDot(view, file.getPath());
		String dot = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		assertTrue(dot.startsWith("digraph CallGraph {\n"));
		assertTrue(dot.endsWith("}"));
		// Methods are written as boxes and call sites as ellipses, each under an id of n followed
		// by digits.
		assertTrue(dot.matches("(?s).*n\\d+  \\[ label=\"Shop.checkout\\(\\)\" shape=\"box\" \\];.*"));
		assertTrue(dot.matches("(?s).*n\\d+  \\[ label=\"line 9\" shape=\"ellipse\" \\];.*"));
		assertFalse(dot.contains("ShopTest"));
		// Three shape attributes mean three nodes survive the filter, joined by two edges, one of
		// weight 20.0 and one of weight 1.0.
		assertEquals(3, count(dot, "shape="));
		assertEquals(1, count(dot, "weight=20.0"));
		assertEquals(1, count(dot, "weight=1.0"));
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty strings, so a part at the very end is still counted;
		// for example "a,b," split on "," gives three pieces, so the count is 2.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void exportOfAnUnknownNodeKindFailsBeforeWritingTheFile() throws Exception {
		// A plain DGraphImpl that satisfies CallGraphView, so the exporter can be handed a node of
		// an anonymous kind it does not know.
		class Graph extends DGraphImpl<CallGraphNode, CallGraphEdge> implements CallGraphView {
		}
		Graph graph = new Graph();
		graph.addNode(new CallGraphNode() {
			public String getLabel() {
				return "other";
			}

			public Location getLocation() {
				return null;
			}

			public IJavaElement getOwner() {
				return null;
			}

			public IResource getOwnerResource() {
				return null;
			}
		});
		// The extra suffix gives a path that does not exist yet, so the final check shows the
		// exporter created no file before it threw.
		File file = new File(File.createTempFile("graph", ".dot").getPath() + ".none");
		assertThrows(UnexpectedTypeException.class,
				() -> new ExportDot(new ErrorDisplay(null)).exportDot(graph, file.getPath()));
		assertFalse(file.exists());
	}

	@Test
	public void tooltipShowsLabelSignatureAndFile() throws Exception {
		MethodNode node = model().seed(Demo.method("Shop", "total"));
		// Tooltip figures are built on the UI thread inside Demo.ui, which hands the collected
		// values back to the test thread.
		Object[] texts = Demo.ui(() -> {
			NodeTooltip tooltip = new NodeTooltip(Demo.display(), node);
			Object[] children = tooltip.getChildren().toArray();
			// A second tooltip for the same node lets the test compare fonts across two instances.
			Object[] again = new NodeTooltip(Demo.display(), node).getChildren().toArray();
			return new Object[] { ((Label) children[0]).getText(), ((Label) children[1]).getText(),
					((Label) children[0]).getFont(), ((Label) again[0]).getFont() };
		});
		assertEquals("Shop.total(int)", texts[0]);
		// The second label holds the signature with its return type and, on the next line, the
		// workspace path of the source file.
		assertEquals("total(int) : int" + System.lineSeparator() + "/demo/src/demo/Shop.java", texts[1]);
		// one bold font serves every tooltip
		assertSame(texts[2], texts[3]);
	}

	@Test
	public void typeNameFiltersJudgeTheEnclosingType() throws Exception {
		IJavaElement shop = Demo.method("Shop", "total");
		IJavaElement shopTest = Demo.method("ShopTest", "testTotal");
		// Any method of java.lang.String serves as a platform member here.
		IJavaElement string = Demo.project().findType("java.lang.String").getMethods()[0];
		// The suffix and regexp filters judge the type enclosing the method, not the method's own
		// name.
		assertTrue(new TypeNameSuffixFilter("Test").accept(shopTest));
		assertFalse(new TypeNameSuffixFilter("Test").accept(shop));
		assertTrue(new TypeNameRegexpFilter("demo\\.Shop").accept(shop));
		assertFalse(new TypeNameRegexpFilter("demo\\.Shop").accept(shopTest));
		assertFalse(RenvaLixView.EXAMINE_FILTER.accept(string));
		assertTrue(RenvaLixView.EXAMINE_FILTER.accept(shop));
	}

}
