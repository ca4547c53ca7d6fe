// Small stand-in for the Zest graph widgets, written for this plug-in because no reachable
// registry serves Zest. Only the members the plug-in calls are provided.
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.ExclusionSearch;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A scrollable canvas showing {@link GraphNode}s and the {@link GraphConnection}s between them.
 * A mouse press on a node selects it (with Ctrl it toggles the node in the selection); a press on
 * empty space clears the selection. Selected items are shown highlighted.
 */
public class Graph extends FigureCanvas {
	private final FreeformLayer nodeLayer = new FreeformLayer();
	private final ConnectionLayer connectionLayer = new ConnectionLayer();
	private final List<GraphNode> nodes = new ArrayList<>();
	private final List<GraphConnection> connections = new ArrayList<>();
	private final List<GraphItem> selection = new ArrayList<>();
	private boolean directed;

	/**
	 * Creates an empty graph canvas.
	 */
	public Graph(final Composite parent, final int style) {
		super(parent, style);
		final FreeformLayeredPane layers = new FreeformLayeredPane();
		// Connections lie below the boxes, so lines crossing a box do not hide its text.
		layers.add(connectionLayer);
		layers.add(nodeLayer);
		setViewport(new FreeformViewport());
		setContents(layers);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		// Registered here, so it runs before any mouse listener added by users of the graph.
		addListener(SWT.MouseDown, this::mousePressed);
		addListener(SWT.Dispose, event -> disposeItems());
	}

	/**
	 * Sets the connection style; {@link ZestStyles#CONNECTIONS_DIRECTED} draws arrowheads.
	 */
	public void setConnectionStyle(final int style) {
		directed = (style & ZestStyles.CONNECTIONS_DIRECTED) != 0;
		for (final GraphConnection connection : connections) connection.setDirected(directed);
	}

	/**
	 * Returns a copy of the list of nodes.
	 */
	public List<GraphNode> getNodes() {
		return new ArrayList<>(nodes);
	}

	/**
	 * Returns a copy of the list of connections.
	 */
	public List<GraphConnection> getConnections() {
		return new ArrayList<>(connections);
	}

	/**
	 * Returns a copy of the list of selected items.
	 */
	public List<GraphItem> getSelection() {
		return new ArrayList<>(selection);
	}

	/**
	 * Replaces the selection without notifying selection listeners.
	 */
	public void setSelection(final GraphItem[] items) {
		checkWidget();
		final List<GraphItem> newSelection = new ArrayList<>();
		for (final GraphItem item : items) {
			if (item != null && !item.isDisposed() && item.graph == this && !newSelection.contains(item)) {
				newSelection.add(item);
			}
		}
		changeSelection(newSelection);
	}

	/**
	 * Adds a listener told through widgetSelected when a mouse press changes the selection.
	 */
	public void addSelectionListener(final SelectionListener listener) {
		checkWidget();
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		addTypedListener(listener, SWT.Selection, SWT.DefaultSelection);
	}

	boolean isDirected() {
		return directed;
	}

	void addNode(final GraphNode node) {
		nodes.add(node);
		nodeLayer.add(node.getFigure());
	}

	void addConnection(final GraphConnection connection) {
		connections.add(connection);
		connectionLayer.add(connection.getFigure());
	}

	/**
	 * Drops the node and its connections from the lists and the selection and removes their
	 * figures. The connections stay undisposed, so their owners can still dispose them.
	 */
	void removeNode(final GraphNode node) {
		for (final GraphConnection connection : getConnections()) {
			if (connection.getSource() == node || connection.getDestination() == node) {
				removeConnection(connection);
			}
		}
		nodes.remove(node);
		selection.remove(node);
		removeFigure(nodeLayer, node.getFigure());
	}

	void removeConnection(final GraphConnection connection) {
		connections.remove(connection);
		selection.remove(connection);
		removeFigure(connectionLayer, connection.getFigure());
	}

	private static void removeFigure(final IFigure layer, final IFigure figure) {
		if (figure.getParent() == layer) layer.remove(figure);
	}

	private void changeSelection(final List<GraphItem> newSelection) {
		for (final GraphItem item : selection) {
			if (!newSelection.contains(item)) item.unhighlight();
		}
		for (final GraphItem item : newSelection) item.highlight();
		selection.clear();
		selection.addAll(newSelection);
	}

	private void mousePressed(final Event event) {
		final GraphNode node = nodeAt(event.x, event.y);
		final boolean toggle = (event.stateMask & SWT.MOD1) != 0;
		final List<GraphItem> newSelection = new ArrayList<>(toggle ? selection : List.of());
		if (node != null && toggle && newSelection.contains(node)) {
			newSelection.remove(node);
		} else if (node != null && !newSelection.contains(node)) {
			newSelection.add(node);
		}
		if (newSelection.equals(selection)) return;
		changeSelection(newSelection);
		final Event selected = new Event();
		selected.item = node;
		selected.x = event.x;
		selected.y = event.y;
		selected.stateMask = event.stateMask;
		notifyListeners(SWT.Selection, selected);
	}

	/**
	 * Returns the node whose box holds the point, in control coordinates, or null.
	 */
	private GraphNode nodeAt(final int x, final int y) {
		final IFigure root = getLightweightSystem().getRootFigure();
		IFigure figure = root.findFigureAt(x, y, new ExclusionSearch(Collections.singleton(connectionLayer)));
		for (; figure != null; figure = figure.getParent()) {
			for (final GraphNode node : nodes) {
				if (node.getFigure() == figure) return node;
			}
		}
		return null;
	}

	private void disposeItems() {
		for (final GraphConnection connection : getConnections()) connection.dispose();
		for (final GraphNode node : getNodes()) node.dispose();
	}
}
