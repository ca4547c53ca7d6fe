// Small stand-in for the Zest graph widgets, written for this plug-in because no reachable
// registry serves Zest. Only the members the plug-in calls are provided.
package org.eclipse.zest.core.widgets;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * A node of a {@link Graph}: a labelled box with a border, sized to its text.
 */
public class GraphNode extends GraphItem {
	/** Border plus margin are 4 pixels on each side in both looks, so the size never changes. */
	private static final int BORDER = 4;

	private final Label figure;
	private Color background = ColorConstants.white;
	private Color foreground = ColorConstants.black;
	private boolean highlighted;

	/**
	 * Creates a node with the given text and adds it to the graph at (0, 0).
	 */
	public GraphNode(final Graph graph, final int style, final String text) {
		super(graph, style);
		setText(text);
		figure = new Label(text);
		figure.setOpaque(true);
		applyLook();
		graph.addNode(this);
		figure.setBounds(new Rectangle(new Point(0, 0), figure.getPreferredSize()));
	}

	IFigure getFigure() {
		return figure;
	}

	/**
	 * Sets the box's fill color shown while the node is not highlighted.
	 */
	public void setBackgroundColor(final Color color) {
		background = color;
		applyLook();
	}

	/**
	 * Sets the text and border color shown while the node is not highlighted.
	 */
	public void setForegroundColor(final Color color) {
		foreground = color;
		applyLook();
	}

	/**
	 * Sets the figure shown while the mouse hovers over the node.
	 */
	public void setTooltip(final IFigure tooltip) {
		figure.setToolTip(tooltip);
	}

	/**
	 * Returns a copy of the top-left corner, in graph coordinates.
	 */
	public Point getLocation() {
		return figure.getBounds().getLocation();
	}

	/**
	 * Returns a copy of the box's size.
	 */
	public Dimension getSize() {
		return figure.getBounds().getSize();
	}

	/**
	 * Moves the top-left corner to (x, y), in graph coordinates.
	 */
	public void setLocation(final int x, final int y) {
		figure.setLocation(new Point(x, y));
	}

	/**
	 * Returns whether the node is shown; false once disposed.
	 */
	public boolean isVisible() {
		return !isDisposed() && figure.isVisible();
	}

	@Override
	void highlight() {
		highlighted = true;
		applyLook();
	}

	/**
	 * Shows the node in its normal colors.
	 */
	@Override
	public void unhighlight() {
		highlighted = false;
		applyLook();
	}

	/**
	 * Removes the node, and the figures of its connections, from the graph.
	 */
	@Override
	public void dispose() {
		if (isDisposed()) return;
		graph.removeNode(this);
		super.dispose();
	}

	private void applyLook() {
		if (highlighted) {
			final Color selection = getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
			figure.setBackgroundColor(selection);
			figure.setForegroundColor(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			figure.setBorder(new CompoundBorder(new LineBorder(ColorConstants.black, 2), new MarginBorder(BORDER - 2)));
		} else {
			figure.setBackgroundColor(background);
			figure.setForegroundColor(foreground);
			figure.setBorder(new CompoundBorder(new LineBorder(foreground, 1), new MarginBorder(BORDER - 1)));
		}
	}
}
