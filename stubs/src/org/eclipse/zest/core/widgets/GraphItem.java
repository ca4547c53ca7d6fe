// Small stand-in for the Zest graph widgets, written for this plug-in because no reachable
// registry serves Zest. Only the members the plug-in calls are provided.
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.widgets.Item;

/**
 * Common type of the nodes and connections of a {@link Graph}. Data, dispose and disposed state
 * come from the SWT {@link Item}.
 */
public abstract class GraphItem extends Item {
	/** The graph this item belongs to. */
	final Graph graph;

	GraphItem(final Graph graph, final int style) {
		super(graph, style);
		this.graph = graph;
	}

	/** Shows the item in its selected look. */
	abstract void highlight();

	/**
	 * Shows the item in its normal, not selected look.
	 */
	public abstract void unhighlight();

	@Override
	protected void checkSubclass() {
		// subclassing Item is intended here
	}
}
