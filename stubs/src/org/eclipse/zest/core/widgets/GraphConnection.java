// Small stand-in for the Zest graph widgets, written for this plug-in because no reachable
// registry serves Zest. Only the members the plug-in calls are provided.
package org.eclipse.zest.core.widgets;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * A connection of a {@link Graph}: a line from the source node's box to the destination node's
 * box, with an arrowhead when the graph's connection style is directed.
 */
public class GraphConnection extends GraphItem {
	private static final Color LINE_COLOR = ColorConstants.darkGray;

	private final GraphNode source;
	private final GraphNode destination;
	private final PolylineConnection figure = new PolylineConnection();
	private PolygonDecoration arrow;
	private double weight = 1.0;

	/**
	 * Creates a connection from source to destination and adds it to the graph.
	 */
	public GraphConnection(final Graph graph, final int style, final GraphNode source, final GraphNode destination) {
		super(graph, style);
		this.source = source;
		this.destination = destination;
		figure.setSourceAnchor(new ChopboxAnchor(source.getFigure()));
		figure.setTargetAnchor(new ChopboxAnchor(destination.getFigure()));
		figure.setForegroundColor(LINE_COLOR);
		setDirected(graph.isDirected());
		graph.addConnection(this);
	}

	PolylineConnection getFigure() {
		return figure;
	}

	void setDirected(final boolean directed) {
		arrow = directed ? new PolygonDecoration() : null;
		if (arrow != null) arrow.setBackgroundColor(figure.getForegroundColor());
		figure.setTargetDecoration(arrow);
	}

	/**
	 * Sets the line style: SWT.LINE_SOLID, SWT.LINE_DOT or SWT.LINE_DASH.
	 */
	public void setLineStyle(final int lineStyle) {
		figure.setLineStyle(lineStyle);
	}

	/**
	 * Sets the weight a layout may give this connection.
	 */
	public void setWeight(final double weight) {
		this.weight = weight;
	}

	/**
	 * Returns the weight set by {@link #setWeight(double)}; 1.0 by default.
	 */
	public double getWeightInLayout() {
		return weight;
	}

	/**
	 * Returns the node the connection starts at.
	 */
	public GraphNode getSource() {
		return source;
	}

	/**
	 * Returns the node the connection points to.
	 */
	public GraphNode getDestination() {
		return destination;
	}

	@Override
	void highlight() {
		setColor(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		figure.setLineWidth(2);
	}

	/**
	 * Shows the connection in its normal color and width.
	 */
	@Override
	public void unhighlight() {
		setColor(LINE_COLOR);
		figure.setLineWidth(1);
	}

	/**
	 * Removes the connection from the graph.
	 */
	@Override
	public void dispose() {
		if (isDisposed()) return;
		graph.removeConnection(this);
		super.dispose();
	}

	private void setColor(final Color color) {
		figure.setForegroundColor(color);
		if (arrow != null) arrow.setBackgroundColor(color);
	}
}
