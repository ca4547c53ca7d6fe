/*
 * Drives the view through the workbench as a user would: a demo Java file is opened with the caret
 * at some text, an editor menu action runs, then nodes are clicked and the view's buttons and
 * checkboxes pressed by sending synthetic SWT events. Results are read back from the Zest Graph
 * widget as node texts and "source -> destination" strings. Everything that touches widgets runs
 * on the UI thread through Demo.ui, and settle waits for the delayed relayout after each search,
 * click or press. The view is closed before every test, and the graph field holds the widget found
 * by the latest search, so click, press, nodes and edges need a search first.
 */
package net.sf.renvalix.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.renvalix.action.SearchIncomingAction;
import net.sf.renvalix.controller.RenvaLixController;
import net.sf.renvalix.util.Updater;
import net.sf.renvalix.view.RenvaLixView;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphItem;
import org.eclipse.zest.core.widgets.GraphNode;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the view, run as a user runs them: the Java editor's actions, the view's buttons,
 * checkboxes and mouse gestures.
 */
public class ViewTest {

	/**
	 * Expected edges when searching callers of Pricing.price: two callers, each reaching it
	 * through a call-site node labelled with its line.
	 */
	private static final Set<String> INCOMING_PRICE = Set.of("Shop.base -> line 4", "line 4 -> Pricing.price()",
			"Shop.total(int) -> line 6", "line 6 -> Pricing.price()");

	/**
	 * Set by search and read by every helper that clicks or inspects the view; null until the
	 * first search of a test.
	 */
	private Graph graph;

	@BeforeEach
	public void closeView() throws Exception {
		Demo.project();
		Demo.ui(() -> {
			IWorkbenchPage page = page();
			// Hiding an open view means no nodes carry over from an earlier test into this one.
			IViewPart view = page.findView("renvalix.renvalixView");
			if (view != null) {
				page.hideView(view);
			}
			return null;
		});
	}

	@Test
	public void incomingShowsCallersCallSitesAndOverridesWithSeedSelected() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		assertEquals(INCOMING_PRICE, edges());
		// The searched method ends up as the selected node of the graph.
		assertEquals(List.of("Pricing.price()"), Demo.ui(() -> texts(graph.getSelection())));
	}

	@Test
	public void outgoingShowsCalleesButNoPlatformMembers() throws Exception {
		search("Shop", "System.out", "renvalix.searchOutgoing");
		assertEquals(Set.of("Shop.checkout() -> line 9", "line 9 -> Shop.total(int)"), edges());
		// The println call on System.out leaves no node, because the view's examine filter keeps
		// platform members out.
		assertEquals(Set.of("Shop.checkout()", "line 9", "Shop.total(int)"), nodes());
	}

	@Test
	public void searchingAgainAddsNothing() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		search("Pricing", "return 3", "renvalix.searchIncoming");
		assertEquals(INCOMING_PRICE, edges());
		// Five nodes: two callers, their two call sites and Pricing.price, each added only once
		// despite the second search.
		assertEquals(5, nodes().size());
	}

	@Test
	public void caretOutsideAnyMethodShowsAnError() throws Exception {
		IEditorPart editor = editorAt("Shop", "package demo");
		// asyncExec lets the action open its modal error dialog while this thread goes on to close
		// it; a synchronous run would wait on the dialog.
		Demo.display().asyncExec(() -> runAction(editor, "renvalix.searchIncoming"));
		assertTrue(Demo.closeDialog("user error", "no method selected"));
	}

	@Test
	public void editorWithoutJavaElementShowsAnError() throws Exception {
		IFile file = Demo.project().getProject().getFile("notes.txt");
		// A plain text file gives an editor with no Java element behind it.
		file.create(new java.io.ByteArrayInputStream("notes".getBytes()), true, null);
		IEditorPart editor = Demo.ui(() -> IDE.openEditor(page(), file));
		Demo.display().asyncExec(() -> {
			SearchIncomingAction action = new SearchIncomingAction();
			// The action is built by hand and bound to the text editor, then run with a null
			// argument.
			action.setActiveEditor(null, editor);
			action.run(null);
		});
		assertTrue(Demo.closeDialog("user error", "no element selected"));
	}

	@Test
	public void openShowsTheSelectedNodeInTheEditor() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		click("Shop.total(int)", 1, true);
		press("open");
		IMethod total = Demo.method("Shop", "total");
		ISourceRange range = total.getSourceRange();
		// Open selects the whole source range of Shop.total in an editor on its compilation unit.
		ITextSelection selection = Demo.ui(() -> (ITextSelection) ((ITextEditor) page().getActiveEditor())
				.getSelectionProvider().getSelection());
		assertEquals(total.getCompilationUnit(), Demo.ui(() -> JavaUI.getEditorInputJavaElement(
				page().getActiveEditor().getEditorInput())));
		assertEquals(range.getOffset(), selection.getOffset());
		assertEquals(range.getLength(), selection.getLength());
	}

	@Test
	public void expandingAddsToTheGraphAndOnlyMethodsExpand() throws Exception {
		search("Shop", "System.out", "renvalix.searchOutgoing");
		// A right click on the lower half of a method node expands it with the calls it makes.
		click("Shop.total(int)", 3, false);
		assertTrue(edges().containsAll(Set.of("Shop.total(int) -> line 6", "line 6 -> Pricing.price()")));
		// A left click on the upper half selects the node, and pressing incoming then adds its
		// callers.
		click("Shop.total(int)", 1, true);
		press("incoming");
		assertTrue(edges().containsAll(Set.of("ShopTest.testTotal() -> line 4", "line 4 -> Shop.total(int)",
				"Shop.checkout() -> line 9")));
		// A right click on a call-site node is refused with an error dialog, so the click runs
		// asynchronously while this thread closes the dialog.
		Demo.display().asyncExec(() -> mouse("line 9", 3, true));
		assertTrue(Demo.closeDialog("type mismatch", "only MethodNodes can be examined atm"));
	}

	@Test
	public void middleClickRemovesTheNodeAndItsEdges() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		search("Pricing", "return 3", "renvalix.searchOutgoing");
		// A middle click removes Pricing.price together with its edges, including the override
		// edge; SalePricing.price and the call sites stay behind.
		click("Pricing.price()", 2, true);
		assertEquals(Set.of("Shop.base -> line 4", "Shop.total(int) -> line 6"), edges());
		assertEquals(Set.of("Shop.base", "line 4", "Shop.total(int)", "line 6", "SalePricing.price()"), nodes());
	}

	@Test
	public void removeConnectedKeepConnectedAndKeep() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		search("Pricing", "return 3", "renvalix.searchOutgoing");
		click("Pricing.price()", 2, true);
		click("Shop.base", 1, true);
		press("remove connected");
		assertEquals(Set.of("Shop.total(int)", "line 6", "SalePricing.price()"), nodes());
		click("line 6", 1, true);
		press("keep connected");
		assertEquals(Set.of("Shop.total(int)", "line 6"), nodes());
		click("Shop.total(int)", 1, true);
		// Keep leaves only the selected node.
		press("keep");
		assertEquals(Set.of("Shop.total(int)"), nodes());
	}

	@Test
	public void deleteOrphansRemovesNodesWithoutEdges() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		search("Pricing", "return 3", "renvalix.searchOutgoing");
		click("Pricing.price()", 2, true);
		// After the middle click only SalePricing.price has no edge, so it alone goes.
		press("delete orphans");
		assertEquals(Set.of("Shop.base", "line 4", "Shop.total(int)", "line 6"), nodes());
	}

	@Test
	public void clearEmptiesTheView() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		press("clear");
		assertEquals(Set.of(), nodes());
		assertEquals(List.of(), Demo.ui(() -> graph.getConnections()));
		// With the graph empty, clear is switched off.
		assertFalse(enabled("clear"));
	}

	@Test
	public void uncheckingTestHidesTestTypesAndCheckingShowsThem() throws Exception {
		search("Shop", "return n", "renvalix.searchIncoming");
		Set<String> all = nodes();
		assertTrue(all.contains("ShopTest.testTotal()"));
		press("*Test");
		Set<String> hidden = new TreeSet<String>(all);
		hidden.removeAll(Set.of("ShopTest.testTotal()", "line 4"));
		assertEquals(hidden, nodes());
		press("*Test");
		assertEquals(all, nodes());
	}

	@Test
	public void closedViewNoLongerFollowsItsModel() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		RenvaLixController controller = Demo.ui(() -> ((RenvaLixView) page().findView("renvalix.renvalixView"))
				.getController());
		closeView();
		// The controller is used after its view closed; the test passes if clear returns without
		// throwing.
		controller.clear();
	}

	@Test
	public void burstOfRelayoutsRunsOnceOnOneTimerThread() throws Exception {
		long timers = timerThreads();
		AtomicInteger runs = new AtomicInteger();
		// Twenty calls to update in quick succession end in a single run within 600 ms and at most
		// one new Timer thread.
		Updater updater = new Updater(200, runs::incrementAndGet);
		for (int i = 0; i < 20; i++) {
			updater.update();
		}
		Thread.sleep(600);
		assertEquals(1, runs.get());
		assertTrue(timerThreads() <= timers + 1);
	}

	private static long timerThreads() {
		// java.util.Timer names its threads starting with Timer-, so this counts live timer
		// threads.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void buttonsFollowTheSelection() throws Exception {
		search("Pricing", "return 3", "renvalix.searchIncoming");
		// The entries follow the button order given in states().
		assertEquals(List.of(true, true, true, true, true, true, true, true, true), states());
		click("line 6", 1, true);
		assertEquals(List.of(true, false, false, true, true, false, true, true, true), states());
		Demo.ui(() -> {
			Event event = new Event();
			// A press near the widget's lower right corner, away from the nodes, clears the
			// selection; only delete orphans and clear stay on.
			event.x = graph.getSize().x - 2;
			event.y = graph.getSize().y - 2;
			graph.notifyListeners(SWT.MouseDown, event);
			return null;
		});
		assertEquals(List.of(false, false, false, false, false, false, false, true, true), states());
	}

	/**
	 * Opens the editor with the caret at the start of <code>text</code> and runs an editor action.
	 */
	private void search(String type, String text, String actionId) throws Exception {
		IEditorPart editor = editorAt(type, text);
		Demo.ui(() -> {
			runAction(editor, actionId);
			return null;
		});
		graph = Demo.ui(() -> find(page().getWorkbenchWindow().getShell(), Graph.class, null));
		settle();
	}

	private IEditorPart editorAt(String type, String text) throws Exception {
		// The caret goes to the first occurrence of text in the unit's source.
		int offset = Demo.unit(type).getSource().indexOf(text);
		ITextEditor editor = Demo.ui(() -> {
			ITextEditor opened = (ITextEditor) JavaUI.openInEditor(Demo.unit(type));
			opened.selectAndReveal(offset, 0);
			return opened;
		});
		// Polls up to 50 times, 100 ms apart, until the editor's highlight range covers the caret
		// offset; after about five seconds it returns anyway.
		for (int i = 0; i < 50; i++) {
			IRegion range = Demo.ui(() -> editor.getHighlightRange());
			if (range != null && range.getOffset() <= offset && offset < range.getOffset() + range.getLength()) {
				break;
			}
			Thread.sleep(100);
		}
		return editor;
	}

	private static void runAction(IEditorPart editor, String id) {
		// Contributions may come wrapped in SubContributionItem, hence unwrap on both the menu and
		// the action item.
		IMenuManager menu = (IMenuManager) unwrap(editor.getEditorSite().getActionBars().getMenuManager()
				.find("renvalix.menu"));
		((ActionContributionItem) unwrap(menu.find(id))).getAction().run();
	}

	private static IContributionItem unwrap(IContributionItem item) {
		return item instanceof SubContributionItem sub ? sub.getInnerItem() : item;
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * Lets the view's delayed relayout run.
	 */
	private static void settle() throws Exception {
		// The sleep outlasts the relayout delay, then one pass through the UI thread lets work
		// queued meanwhile run before the graph is read.
		Thread.sleep(800);
		Demo.ui(() -> null);
	}

	private Set<String> nodes() throws Exception {
		return Demo.ui(() -> new TreeSet<String>(texts(graph.getNodes())));
	}

	private Set<String> edges() throws Exception {
		return Demo.ui(() -> {
			Set<String> out = new TreeSet<String>();
			for (GraphConnection connection : graph.getConnections()) {
				out.add(connection.getSource().getText() + " -> " + connection.getDestination().getText());
			}
			return out;
		});
	}

	private static List<String> texts(List<? extends GraphItem> items) {
		List<String> out = new ArrayList<String>();
		for (GraphItem item : items) {
			out.add(item.getText());
		}
		return out;
	}

	/**
	 * Presses and releases a mouse button on the upper or lower half of a node.
	 */
	private void click(String node, int button, boolean upperHalf) throws Exception {
		Demo.ui(() -> {
			mouse(node, button, upperHalf);
			return null;
		});
		settle();
	}

	private void mouse(String node, int button, boolean upperHalf) {
		// If several nodes share the text, the last match is used.
		GraphNode nodeGr = null;
		for (GraphNode candidate : graph.getNodes()) {
			if (candidate.getText().equals(node)) {
				nodeGr = candidate;
			}
		}
		Point view = graph.getViewport().getViewLocation();
		Event event = new Event();
		event.button = button;
		// Event coordinates are relative to the visible area, so the viewport's scroll position is
		// subtracted. For example, a node at y 100 with height 40 is hit at 110 for the upper half
		// and 130 for the lower, less view.y.
		event.x = nodeGr.getLocation().x + nodeGr.getSize().width / 2 - view.x;
		event.y = nodeGr.getLocation().y + nodeGr.getSize().height * (upperHalf ? 1 : 3) / 4 - view.y;
		graph.notifyListeners(SWT.MouseDown, event);
		graph.notifyListeners(SWT.MouseUp, event);
	}

	/**
	 * Presses a button or toggles a checkbox of the view.
	 */
	private void press(String text) throws Exception {
		Demo.ui(() -> {
			Button button = find(graph.getParent(), Button.class, text);
			// A synthetic event does not flip a checkbox, so its state is toggled by hand before
			// the Selection event is sent.
			if ((button.getStyle() & SWT.CHECK) != 0) {
				button.setSelection(!button.getSelection());
			}
			button.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		settle();
	}

	private boolean enabled(String text) throws Exception {
		return Demo.ui(() -> find(graph.getParent(), Button.class, text).getEnabled());
	}

	/**
	 * The enabled states of open, incoming, outgoing, remove, remove connected, keep, keep
	 * connected, delete orphans and clear.
	 */
	private List<Boolean> states() throws Exception {
		List<Boolean> out = new ArrayList<Boolean>();
		for (String text : List.of("open", "incoming", "outgoing", "remove", "remove connected", "keep",
				"keep connected", "delete orphans", "clear")) {
			out.add(enabled(text));
		}
		return out;
	}

	/**
	 * Depth-first search of the widget tree returning the first match. A non-null text casts the
	 * match to Button, so text may only be given when searching for buttons.
	 */
	private static <T extends Control> T find(Composite composite, Class<T> type, String text) {
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child) && (text == null || ((Button) child).getText().equals(text))) {
				return type.cast(child);
			}
			if (child instanceof Composite inner) {
				T found = find(inner, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
